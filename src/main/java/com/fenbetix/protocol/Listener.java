package com.fenbetix.protocol;

/**
 * Receives the messages of a session it was added to.
 */
public interface Listener {

    /**
     * Handles a message.
     *
     * @param source the session the message comes from.
     * @param msg the message.
     */
    void handleMsg(Object source, Msg msg);
}
