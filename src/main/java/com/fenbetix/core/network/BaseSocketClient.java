package com.fenbetix.core.network;

import java.io.IOException;

/**
 * The common part of the socket based transports.
 *
 */
public abstract class BaseSocketClient implements TransportLayer {

    protected String _host;
    protected int _port;
    protected int _recvBufSize = 128 * 1024;
    protected boolean _isConnected = false;

    /**
     * Store the host and port of the remote machine. Subclasses open the
     * socket itself.
     * @param host an IP address or host name of the remote machine.
     * @param port the port of the remote machine.
     * @throws IOException if the peer is unreachable or can't be connected.
     */
    public void open(String host, int port) throws IOException {
        _host = host;
        _port = port;
    }

    public boolean isConnected() {
        return _isConnected;
    }
}
