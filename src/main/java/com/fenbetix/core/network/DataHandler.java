package com.fenbetix.core.network;

import java.io.IOException;
import java.net.Socket;

/**
 * Handles the data a socket server receives. A TCP server works on one copy
 * per connection; a UDP server uses one handler for every packet.
 *
 */
public interface DataHandler {

    /**
     * @return DataHandler a handler for one new connection.
     */
    public DataHandler copy();

    /**
     * Called once for a new TCP connection, before initialize().
     * @return int a negative value rejects the connection.
     * @throws IOException if error occurs while talking to the peer.
     */
    public int handleNewConnection(SocketServer server, Socket socket) throws IOException;

    /**
     * Called before the first data is handled.
     */
    public void initialize();

    /**
     * Handle the data received. Only the first getLength() bytes are valid, and
     * the buffer is reused afterwards.
     * @param server the server that received the data.
     * @param peer the Socket of a TCP connection, or an UdpSocketData.
     * @param data the data received.
     * @throws IOException if error occurs while talking to the peer.
     */
    public void handleData(SocketServer server, Object peer, TransportData data) throws IOException;

    /**
     * @return boolean true when the handler wants to stop receiving.
     */
    public boolean shouldExit();

    /**
     * Called after the last data of a TCP connection.
     */
    public void cleanup();
}
