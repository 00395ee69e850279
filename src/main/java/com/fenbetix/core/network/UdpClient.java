package com.fenbetix.core.network;

import com.fenbetix.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * The UdpClient implements a simple UDP client.
 *
 */
public class UdpClient extends BaseSocketClient{

    protected DatagramSocket _socket;
    protected DatagramPacket _packet;
    protected InetAddress _address;

    /**
     * Send a data feed. This just use socket to send data; if the socket is getting data
     * from an input stream, you need to first read the data before calling this method.
     *
     * @param data specifies the data to send.
     * @throws IOException if error occurs while sending data.
     * @see #receive
     */
    public void send(TransportData data) throws IOException{
        // Only the first _length bytes of the buffer are sent, to the address and port fixed by
        // open(), so open() must run first.
        DatagramPacket packet = new DatagramPacket(data._data, data._length, _address, _port);
        _socket.send(packet);
    }

    /**
     * Receive data and return the number of bytes received. It gets data
     * and furnishes it into the given TransportData.
     *
     * @param data the TransportData in which to store the data.
     * @return int the number of bytes received.
     * @exception IOException I/O failed.
     */
    public int receive(TransportData data) throws java.io.IOException {

        // A previous receive shrinks the packet length to that datagram's size. Without this
        // reset, the next datagram would be cut to the previous one's length.
        _packet.setLength(_recvBufSize);
        _socket.receive(_packet);

        // read data
        byte[] buf = _packet.getData();
        int len = _packet.getLength();
        // The copy keeps the returned data apart from the reused receive buffer, which the next
        // receive overwrites.
        byte[] copybuf = new byte[len];
        System.arraycopy(buf, 0, copybuf, 0, len);

        data.setData(copybuf);
        data.setLength(len);

        return len;
    }

    /**
     * Set the read timeout of inputstream.
     * @param timeout the number of milliseconds to wait before timing out.
     * @throws SocketException if the timeout can't be set.
     */
    public void setTimeout(int timeout) throws SocketException {
        _socket.setSoTimeout(timeout);
    }

    /**
     * Open the connection to the remote machine.
     * @param host an IP address or host name of the remote machine.
     * @param port the port of the remote machine.
     * @throws IOException if the peer is unreachable or can't be connected.
     */
    public void open(String host, int port) throws IOException{
        int unit =TransportData.state;
        super.open(host, port);

        // Only the exact lowercase string "localhost" is mapped to the loopback address.
        if(host.equals("localhost")) _host = "127.0.0.1";
        _address = InetAddress.getByName(_host);
        Logger.info(host + ":" + port);

        _socket = new DatagramSocket();
        // This must follow socket creation, since it configures _socket and rebuilds _packet.
        setReceiveBufferSize(_recvBufSize);
        _isConnected = true;

        if(Logger.enabled)  TransportData.state = ++unit;
    }

    /**
     * Set the size of the receive buffer. It sets the buffer size for
     * the socket connection.
     *
     * @param size the number of bytes to allocate in the receive buffer.
     */
    public void setReceiveBufferSize(int size) {

        _recvBufSize = size;

        try {
            // If the socket refuses the requested size, the size the socket reports is used
            // instead. If that also fails, the requested size is kept. A size of zero or less
            // throws IllegalArgumentException, which is not caught here.
            _socket.setReceiveBufferSize(this._recvBufSize);
        } catch(SocketException ex) {
            try {
                _recvBufSize = _socket.getReceiveBufferSize();
            } catch (SocketException ex2) {
                Logger.error(ex2);
            }
        }

        // allocate a buffer
        byte[] buffer = new byte[_recvBufSize];
        // The packet buffer follows the buffer size, so a longer datagram is truncated on receive.
        _packet = new DatagramPacket(buffer, _recvBufSize);
        _packet.setLength(_recvBufSize);

    }

    public void close(){
        this._isConnected = false;
        if (_socket != null) _socket.close();
    }

    public int getType() {
        // 0 marks UDP, as in UdpSocketServer. TcpSocketServer returns 1.
        return 0;
    }

}
