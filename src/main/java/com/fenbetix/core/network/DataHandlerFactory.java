package com.fenbetix.core.network;

/**
 * Creates the data handlers of a socket server.
 *
 */
public interface DataHandlerFactory {

    public DataHandler newDataHandler();
}
