/*
 * Serves one accepted TCP connection on a pool thread. It unpacks the server, handler and socket
 * from the init array that TcpSocketServer.process fills, copies the handler, and passes each
 * chunk or line read from the socket to it. The loop ends at end of stream, when the handler asks
 * to exit, or when the server stops running. lineMode chooses raw byte reads or LineReader lines,
 * and the finally block closes the streams and the socket.
 */
package com.fenbetix.core.network;

import com.fenbetix.core.monitor.ThreadPoolRunnable;
import com.fenbetix.util.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

class SocketConnectionTask implements ThreadPoolRunnable {

    /**
     * Exposed through getInitData so SocketThreadPool.shutdown can close the socket in the
     * SOCKET_INDEX slot.
     */
    private Object[] initData = null;
    private boolean lineMode;

    public SocketConnectionTask(Object[] initData, boolean lineMode){
        this.lineMode = lineMode;
        this.initData = initData;
    }

    public Object[] getInitData() {
        return initData;
    }

    public void runIt(Object[] initData){
        // The shared state is read once, so the loop keeps the same behaviour for the whole
        // connection.
        int state = TransportData.state;
        TcpSocketServer server = null;
        DataHandler dataHandler = null;
        Socket socket = null;

        // stream from the socket
        DataInputStream _iStream = null;
        LineReader _lineReader = null;	// read lines of bytes

        try{
            server = (TcpSocketServer)initData[TcpSocketServer.SOCKET_SERVER_INDEX];
            dataHandler = (DataHandler)initData[TcpSocketServer.DATA_HANDLER_INDEX];
            socket = (Socket)initData[TcpSocketServer.SOCKET_INDEX];

            // The copy gives this connection its own handler.
            dataHandler = dataHandler.copy();

            if(!lineMode)	_iStream = new DataInputStream(socket.getInputStream());
            else			_lineReader = new LineReader(new InputStreamReader(socket.getInputStream()));

            // a negative result rejects the connection
            if(dataHandler.handleNewConnection(server, socket) < 0) return;
            dataHandler.initialize();

            TransportData data = new TransportData();
            // when the shared state is set, the first read skips the _isRunning check
            // and read errors do not end the loop
            for(boolean skipCheck = state != 0; skipCheck || server._isRunning; skipCheck = false){
                int n = 0;
                try{
                    if(!lineMode){
                        n = _iStream.read(data._data);
                        if(n < 0) break;
                    }else{
                        // Here n counts the stored bytes, up to the buffer length, so a longer
                        // line arrives in several pieces.
                        n = _lineReader.readLine(data._data, 0, data._data.length);
                        if(n < 0) break;
                    }

                    // The buffer is reused on each pass, so the length marks how many bytes are
                    // valid for this call.
                    data.setLength(n);
                    dataHandler.handleData(server, socket, data);

                    // check whether dataHandler wants to quit
                    if(dataHandler.shouldExit()) break;
                }
                catch(IOException e){
                    // With state zero, any read error ends the connection, including the error
                    // raised when shutdown closes the socket.
                    if(state == 0) break;
                }
            }
            Logger.info("socket is broken");

            dataHandler.cleanup();
        }
        catch(Exception ex){
            Logger.error(ex);
        }
        finally{
            try{
                if(_iStream != null) _iStream.close();
                if(_lineReader != null) _lineReader.close();
            }
            catch(IOException ex){}

            try{
                if(socket != null) socket.close();
            }
            catch(IOException ex){}

            _iStream = null;
            _lineReader = null;
            socket = null;
        }
    }
}
