package com.fenbetix.core.network;

import java.io.IOException;
import java.net.SocketException;

/**
 * The client side transport of a session.
 *
 */
public interface TransportLayer {

    /**
     * Open the connection to the remote machine.
     * @param host an IP address or host name of the remote machine.
     * @param port the port of the remote machine.
     * @throws IOException if the peer is unreachable or can't be connected.
     */
    public void open(String host, int port) throws IOException;

    /**
     * Close the connection.
     */
    public void close();

    /**
     * Send the first getLength() bytes of data.
     * @throws IOException if error occurs while sending data.
     */
    public void send(TransportData data) throws IOException;

    /**
     * Receive one message into data.
     * @return int the number of bytes received.
     * @throws java.io.InterruptedIOException if the timeout expires.
     * @throws IOException if error occurs while receiving data.
     */
    public int receive(TransportData data) throws IOException;

    /**
     * Set the read timeout.
     * @param timeout the number of milliseconds to wait before timing out.
     * @throws SocketException if the timeout can't be set.
     */
    public void setTimeout(int timeout) throws SocketException;

    public boolean isConnected();

    /**
     * @return int 0 for UDP, 1 for TCP.
     */
    public int getType();
}
