package com.fenbetix.core.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

import javax.management.MBeanServer;

/**
 * The common interface of the TCP and UDP socket servers.
 *
 */
public interface SocketServer {

    /**
     * Start listening on the specified port of all local addresses.
     * @param portNum the port to listen to.
     * @param num the connection limit (TCP) or the packet buffer size (UDP).
     * @throws IOException if error occurs while binding on the specified port.
     */
    public void open(int portNum, int num) throws IOException;

    /**
     * Start listening on the specified port.
     * @param portNum the port to listen to.
     * @param num the connection limit (TCP) or the packet buffer size (UDP).
     * @param address the local address to listen to, or null for all.
     * @throws IOException if error occurs while binding on the specified port.
     */
    public void open(int portNum, int num, InetAddress address) throws IOException;

    public void setDataHandlerFactory(DataHandlerFactory factory);

    public void setDataHandler(DataHandler handler);

    public Object getServerSocket();

    public void setMaxConnections(int maxConnections);

    public void setTimeout(int timeout) throws SocketException;

    /**
     * Run the process loop of the server until it is closed.
     * @return int result should be ignored.
     * @throws IOException if error occurs while processing requests.
     */
    public int process() throws IOException;

    public void close();

    public int getActiveClientCount();

    public void setMBeanServer(MBeanServer mbeanServer);

    public MBeanServer getMBeanServer();

    /**
     * @return int 0 for UDP, 1 for TCP.
     */
    public int getType();
}
