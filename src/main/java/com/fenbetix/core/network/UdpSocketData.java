package com.fenbetix.core.network;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The peer of a packet received by UdpSocketServer: the server socket, and
 * the sender's address and port. The address and port are taken from the
 * packet when this is created, since the server reuses the packet.
 *
 */
public class UdpSocketData {

    protected DatagramSocket _socket;
    protected InetAddress _address;
    protected int _port;

    public UdpSocketData(DatagramSocket socket, DatagramPacket packet) {
        _socket = socket;
        _address = packet.getAddress();
        _port = packet.getPort();
    }

    /**
     * @return DatagramSocket the socket to reply through.
     */
    public DatagramSocket getSocket() {
        return _socket;
    }

    /**
     * @return InetAddress the sender's address.
     */
    public InetAddress getAddress() {
        return _address;
    }

    /**
     * @return int the sender's port.
     */
    public int getPort() {
        return _port;
    }
}
