package com.fenbetix.core.network;

import com.fenbetix.util.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * The TcpClient implements a simple TCP client. Each receive returns one
 * whole BER encoded message.
 *
 */
public class TcpClient extends BaseSocketClient{

    protected Socket _socket;
    protected DataInputStream _iStream;
    protected OutputStream _oStream;
    protected int _timeout = 0;

    /**
     * Open the connection to the remote machine. It may be called again after
     * close(); the timeout set before is applied to each new connection.
     * @param host an IP address or host name of the remote machine.
     * @param port the port of the remote machine.
     * @throws IOException if the peer is unreachable or can't be connected.
     */
    public void open(String host, int port) throws IOException{
        super.open(host, port);
        // An open connection is dropped first, so its socket is not left behind.
        if(_isConnected) close();
        Logger.info(host + ":" + port);

        _socket = new Socket(_host, _port);
        _socket.setSoTimeout(_timeout);
        _iStream = new DataInputStream(new BufferedInputStream(_socket.getInputStream()));
        _oStream = _socket.getOutputStream();
        _isConnected = true;
    }

    /**
     * Send a data feed: the first _length bytes of the buffer.
     *
     * @param data specifies the data to send.
     * @throws IOException if error occurs while sending data.
     */
    public void send(TransportData data) throws IOException{
        _oStream.write(data._data, 0, data._length);
        _oStream.flush();
    }

    /**
     * Receive one BER encoded message (tag, length and contents) into the
     * given TransportData; its buffer is replaced when it is too small.
     *
     * @param data the TransportData in which to store the data.
     * @return int the number of bytes received.
     * @exception java.io.InterruptedIOException if the timeout expires.
     * @exception IOException I/O failed or the peer closed the connection.
     */
    public int receive(TransportData data) throws IOException{
        byte[] header = new byte[6];
        int pos = 0;
        header[pos++] = readByte();

        // Short form: one byte below 0x80. Long form: 0x80 plus the number of length octets
        // (at most 4 here), followed by the length most significant octet first.
        int first = readByte() & 0xff;
        header[pos++] = (byte)first;
        int length = first;
        if((first & 0x80) != 0){
            int octets = first & 0x7f;
            if(octets > 4) throw new IOException("BER length of " + octets + " octets not supported");
            length = 0;
            for(int i = 0; i < octets; i++){
                int b = readByte() & 0xff;
                header[pos++] = (byte)b;
                length = (length << 8) | b;
            }
            if(length < 0) throw new IOException("Invalid BER length");
        }

        int total = pos + length;
        if(data._data == null || data._data.length < total) data._data = new byte[total];
        System.arraycopy(header, 0, data._data, 0, pos);
        _iStream.readFully(data._data, pos, length);
        data._length = total;
        return total;
    }

    /**
     * Read one byte; the end of stream means the peer closed the connection.
     */
    private byte readByte() throws IOException{
        int b = _iStream.read();
        if(b < 0){
            close();
            throw new EOFException("Connection closed by peer");
        }
        return (byte)b;
    }

    /**
     * Set the read timeout. It is kept for later connections as well.
     * @param timeout the number of milliseconds to wait before timing out.
     * @throws SocketException if the timeout can't be set.
     */
    public void setTimeout(int timeout) throws SocketException {
        _timeout = timeout;
        if(_isConnected) _socket.setSoTimeout(timeout);
    }

    public void close(){
        _isConnected = false;
        if(_socket != null){
            try{
                _socket.close();
            }catch(IOException e){}
        }
        _socket = null;
        _iStream = null;
        _oStream = null;
    }

    public int getType() {
        // 1 marks TCP, as in TcpSocketServer.
        return 1;
    }

}
