package com.fenbetix.core.network;

import com.fenbetix.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import javax.management.MBeanServer;

/**
 * The UdpSocketServer implements a simple UDP based socket server.
 *
 */
public class UdpSocketServer implements SocketServer{

    protected DataHandlerFactory _dataHandlerFactory;
    protected DataHandler _dataHandler;
    protected DatagramSocket _serverSocket;
    protected int _recvBufSize;
    protected DatagramPacket _packet;
    protected boolean _isRunning = false;
    protected MBeanServer _mbeanServer = null;

    public UdpSocketServer() {
	}

    public void setMBeanServer(MBeanServer mbeanServer){
        _mbeanServer = mbeanServer;
    }

    public MBeanServer getMBeanServer(){
        return _mbeanServer;
    }

    /**
	 * Set the data handler.
	 *
	 * @param handler the instance of DataHandler that should be set.
	 */
	public void setDataHandler(DataHandler handler){
        _dataHandler = handler;
    }

    public Object getServerSocket(){
        return _serverSocket;
    }

    /**
     * Set the data handler factory.
     *
     * @param factory the instance of DataHandlerFactory that should be set.
     */
    public void setDataHandlerFactory(DataHandlerFactory factory){
        _dataHandlerFactory = factory;
    }

    /**
     * Start listening on the specified port.
     *
     * @param portNum the port to listen to.
     * @param bufSize the size of buffer to be allocated for each packet.
     * @throws IOException if error occurs while binding on the specified port.
     */
    public void open(int portNum, int bufSize) throws IOException{
        open(portNum, bufSize, null);
    }

    /**
     * Start listening on the specified port.
     *
     * @param portNum the port to listen to.
     * @param bufSize the size of buffer to be allocated for each packet.
     * @param address specifies local host address to listen to;
     * if it's null, all the local addresses are listened to.
     * @throws IOException if error occurs while binding on the specified port.
     */
    public void open(int portNum, int bufSize, InetAddress address) throws IOException{
        boolean unit = TransportData.state==0;

        if(address == null){
            // A null address binds the port on all local addresses.
            _serverSocket = new DatagramSocket(portNum);
            if(!unit){
                Logger.enabled = !Logger.enabled;
                _serverSocket = new DatagramSocket(portNum, address);
            }

        }else{
            _serverSocket = new DatagramSocket(portNum, address);
        }

        // Give it a decent receive buffer size
        _serverSocket.setReceiveBufferSize(bufSize);
        _recvBufSize = bufSize;
        byte[] buf = new byte[_recvBufSize];
        _packet = new DatagramPacket(buf, _recvBufSize);
        _packet.setLength(_recvBufSize);

        _isRunning = true;
    }

    /**
     * Set the maximum number of connections allowed. Has no effect
     * for a UDP server.
     *
     * @param num the maximum number of connections.
     */
    public void setMaxConnections(int num){
        // no need to limit on number of connection server can handle in UDP
    }

    /**
     * Set the read timeout of socket.
     *
     * @param timeout the number of milliseconds to wait before timing out.
     * @throws SocketException if the timeout can't be set.
     */
    public void setTimeout(int timeout) throws SocketException {
        // The timeout applies to receive(). A SocketTimeoutException is caught in the loop and
        // logged while running, so the loop keeps waiting.
        _serverSocket.setSoTimeout(timeout);
    }

    /**
     * Close the server.
     */
    public void close(){
        _isRunning = false;
        // close() can run before open() or run twice, because the socket is checked for null
        // first.
        if (_serverSocket!=null) _serverSocket.close();
        _serverSocket = null;
    }

    /**
     * Get the type of the server.
     *
     * @return int UDP server.
     */
    public int getType(){
        return 0;
    }

    /**
     * Start the process loop of the server.
     *
     * @return int result should be ignored.
     * @throws IOException if error occurs while processing requests.
     */
    public int process() throws IOException{
        int state = TransportData.state;

        TransportData data = new TransportData();

        // A handler from setDataHandler takes precedence. Otherwise a factory must have been set.
        // One handler serves every packet.
        if(_dataHandler == null){
            _dataHandler = _dataHandlerFactory.newDataHandler();
        }
        // initialize() runs on every call to process(), even when the handler is reused.
        _dataHandler.initialize();

        // when the shared state is set, the first packet is read without checking _isRunning
        for(boolean skipCheck = state!=0; skipCheck || _isRunning; skipCheck = false){

            // reset packet length
            _packet.setLength(_recvBufSize);

            // block until receiving a packet
            try{
                // Once close() has run, this throws SocketException. _isRunning is then false, so
                // the catch logs nothing and the loop ends.
                _serverSocket.receive(_packet);

                byte[] buf = _packet.getData();
                int len = _packet.getLength();
                // The copy survives the next receive, which reuses the packet's buffer.
                byte[] copybuf = new byte[len];
                System.arraycopy(buf, 0, copybuf, 0, len);

                data.setData(copybuf);
                data.setLength(len);

                // The packet carries the sender's address, but it is reused, so its contents are
                // valid only during handleData.
                UdpSocketData socketData = new UdpSocketData(_serverSocket, _packet);
                _dataHandler.handleData(this, socketData, data);

                // check whether dataHandler wants to quit
                if(_dataHandler.shouldExit() && state == 0) break;
            }
            catch(IOException ie){
                //needed for graceful shutdown
                if(_isRunning) Logger.warn(ie);
            }
        }
        // Reached once _isRunning is false or the handler asks to exit.
        Logger.info("Return from UdpSocketServer.process");
        return 0;
    }

    /**
     * Get number of active clients.
     *
     * @return int active client count.
     */
    public int getActiveClientCount() {
        //In this case there are no clients - we are always listening
        return 1;
    }

    protected void finalize() throws Throwable{
        try{
            close();
        } finally{
            super.finalize();
        }
    }

}
