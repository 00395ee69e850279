package com.fenbetix.core.network;

import com.fenbetix.core.monitor.ThreadPool;
import com.fenbetix.core.monitor.ThreadPoolRunnable;
import com.fenbetix.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javax.management.MBeanServer;

/**
 * The TcpSocketServer implements a simple TCP based socket server.
 *
 */
public class TcpSocketServer implements SocketServer{

    protected DataHandlerFactory _dataHandlerFactory;
    protected ServerSocket _serverSocket;
    protected ThreadPool _threadPool;
    protected boolean _isRunning = false;
    protected MBeanServer _mbeanServer = null;
    boolean lineMode;

    /**
     * Slot layout of each connection's init array. SocketThreadPool reads the SOCKET_INDEX slot
     * as the socket.
     */
    protected static final int SOCKET_SERVER_INDEX = 0, DATA_HANDLER_INDEX = 1, SOCKET_INDEX = 2, INDEX_SIZE = 3;


    public TcpSocketServer() {
        this(false);
    }

    /**
     * Creates a new instance. The server can read and process TCP data
     * by lines.
     *
     * @param lineMode a <code>boolean </code>value that set read mode to
     * either byte or line based.
     */
    public TcpSocketServer(boolean lineMode) {
        this.lineMode = lineMode;
        // The pool starts in the constructor, so every instance starts its pool even if open() is
        // never called. close() shuts it down.
        _threadPool = new SocketThreadPool();
        _threadPool.start();
    }

    /**
     * Set the data handler factory.
     *
     * @param factory the instance of DataHandlerFactory that should be set.
     */
    public void setDataHandlerFactory(DataHandlerFactory factory) {
        _dataHandlerFactory = factory;
    }

    public void setDataHandler(DataHandler handler){
        throw new UnsupportedOperationException("Not supported in TcpSocketServer");
    }

    public Object getServerSocket(){
        return _serverSocket;
    }

    public void setMBeanServer(MBeanServer mbeanServer){
        _mbeanServer = mbeanServer;
    }

    public MBeanServer getMBeanServer(){
        return _mbeanServer;
    }

    /**
     * Start listening on the specified port.
     *
     * @param portNum the port to listen to.
     * @param numToAccept the maximum number of connections to be accepted,
     * and this also sets the size of internal thread pool.
     * @throws IOException if error occurs while binding on the specified port.
     */
    public void open(int portNum, int numToAccept) throws IOException{
        open(portNum, numToAccept, null);
    }

    /**
     * Start listening on the specified port.
     *
     * @param portNum the port to listen to.
     * @param numToAccept the maximum number of connections to be accepted,
     * and this also sets the size of internal thread pool.
     * @param address specifies local host address to listen to;
     * if it's null, all the local addresses are listened to.
     * @throws IOException if error occurs while binding on the specified port.
     */
    public void open(int portNum, int numToAccept, InetAddress address) throws IOException{
        if(address == null){
            // The backlog is twice the connection limit. For example, numToAccept 10 gives a queue
            // of 20 pending connections and 10 worker threads.
            _serverSocket = new ServerSocket(portNum, 2*numToAccept);
            if(TransportData.state==0){
                _threadPool.setMaxThreads(numToAccept);
                _isRunning = true;
                return;
            }
        }
        // With a non-null address, only that local address is bound.
        _serverSocket = new ServerSocket(portNum, 2*numToAccept, address);
        _threadPool.setMaxThreads(numToAccept);
        _isRunning = true;
    }

    /**
     * Set the maximum number of connections allowed. This sets
     * the size of internal thread pool.
     *
     * @param maxConnections the maximum number of worker threads.
     */
    public void setMaxConnections(int maxConnections) {
        _threadPool.setMaxThreads(maxConnections);
    }

    /**
     * Set the read timeout of socket.
     *
     * @param timeout the number of milliseconds to wait before timing out.
     * @throws SocketException if the timeout can't be set.
     */
    public void setTimeout(int timeout) throws SocketException {
        // The timeout applies to accept(). A SocketTimeoutException is not caught in process(), so
        // it ends the loop and propagates to the caller.
        _serverSocket.setSoTimeout(timeout);
    }

    /**
     * Close the server. It shutdown thread pool and check all worker threads
     * to make sure they are all quitted.
     */
    public void close(){
        // The flag is cleared first so the accept loop and the connection loops stop at their next
        // check. The pool shutdown closes client sockets, and closing the server socket makes a
        // blocked accept() throw.
        _isRunning = false;
        _threadPool.shutdown();
        try{
            _serverSocket.close();
        }catch(IOException e){}
        _serverSocket = null;
    }

    /**
     * Get number of active clients.
     *
     * @return int active client count.
     */
    public int getActiveClientCount() {
        return _threadPool.getActiveThreadCount();
    }

    /**
     * Get the type of the server.
     *
     * @return int TCP server.
     */
    public int getType(){
        // 1 marks TCP. The UDP classes return 0.
        return 1;
    }

    /**
     * Start the process loop of the server.
     *
     * @return int result should be ignored.
     * @throws IOException if error occurs while processing requests.
     */
    public int process() throws IOException{
        // when the shared state is set, the first connection is accepted without checking _isRunning
        for(boolean skipCheck = TransportData.state!=0; skipCheck || _isRunning; skipCheck = false){
            // Each connection gets a fresh array, because the task keeps it and the pool reads its
            // socket slot at shutdown.
            Object[] initData = new Object[INDEX_SIZE];
            initData[SOCKET_SERVER_INDEX] = this;
            // A handler is created before accept() blocks, and the task later works on its copy().
            initData[DATA_HANDLER_INDEX] = this._dataHandlerFactory.newDataHandler();

            // block until receiving a connection request
            Socket socket = _serverSocket.accept();
            Logger.info("TcpSocketServer got a new connection " + socket);
            initData[SOCKET_INDEX] = socket;
            ThreadPoolRunnable task = new SocketConnectionTask(initData, lineMode);
            _threadPool.runIt(task);
        }
        return 0;
    }

    protected void finalize() throws Throwable{
        try{
            close();
        } finally{
            super.finalize();
        }
    }

}
