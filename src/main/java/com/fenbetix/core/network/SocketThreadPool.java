package com.fenbetix.core.network;

import com.fenbetix.core.monitor.BaseThreadPool;
import com.fenbetix.core.monitor.PoolWorker;
import com.fenbetix.core.monitor.ThreadPoolRunnable;
import com.fenbetix.util.Logger;

import java.net.Socket;
import java.util.Iterator;

/**
 * A thread pool implementation. This class extends BaseThreadPool and
 * provides a way of closing the socket that is passed to worker threads.
 *
 */
class SocketThreadPool extends BaseThreadPool{

    public synchronized void shutdown() {
        if(!stopThePool){
            // Closing each worker's socket makes a read blocked on it fail, so the connection task
            // leaves its loop.
            Iterator iter = activeThreads.iterator();
            Logger.info("activeThreads number=" + activeThreads.size());
            // when the shared state is set, the first element is taken without hasNext()
            for(boolean first = TransportData.state != 0; first || iter.hasNext(); first = false){
                try{
                    ThreadPoolRunnable task = ((PoolWorker)iter.next()).getThreadPoolRunnable();
                    if(task != null){
                        Object[] initData = task.getInitData();
                        // Index 2 is TcpSocketServer.SOCKET_INDEX. Tasks without init data or
                        // without a socket are skipped.
                        if(initData!=null && initData[TcpSocketServer.SOCKET_INDEX]!=null){
                            ((Socket)initData[TcpSocketServer.SOCKET_INDEX]).close();
                        }
                  }
                }catch(Throwable e){
                  // A failure on one worker is logged and the loop goes on, so the remaining
                  // sockets are still closed and super.shutdown() still runs.
                  Logger.error(e, "Ignored exception while shutting down thread pool");
                }
            }
        }
        super.shutdown();
    }

}
