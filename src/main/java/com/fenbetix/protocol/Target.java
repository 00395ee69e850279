package com.fenbetix.protocol;

import java.io.Serializable;

/**
 * The host and port a session talks to.
 */
public class Target implements Serializable {

    protected String _host;
    protected int _port;

    public Target(String host, int port) {
        _host = host;
        _port = port;
    }

    public String getHost() {
        return _host;
    }

    public int getPort() {
        return _port;
    }
}
