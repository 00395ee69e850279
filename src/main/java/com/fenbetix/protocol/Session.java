/*
 * Abstract base for a client session over a UDP or TCP transport, with listener delivery inherited
 * from ListenerManager. open sets _state to 0 while the transport opens and to 1 once it has, and
 * close sets it to 3. startThread runs a MessageReceiver that loops on the subclass's
 * receiveObject and passes each message, or array of messages, to the listeners.
 */
package com.fenbetix.protocol;

import com.fenbetix.core.jmx.State;
import com.fenbetix.core.network.TcpClient;
import com.fenbetix.core.network.UdpClient;
import com.fenbetix.core.network.TransportLayer;
import com.fenbetix.util.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;

public abstract class Session extends ListenerManager implements Serializable,State {
    public final static int UDP = 0;
    public final static int TCP = 1;

    public static final int DEFAULT_TIME_OUT = 60000;

    protected Target _target = null;
    protected TransportLayer _transportLayer = null;
    protected int _timeout = DEFAULT_TIME_OUT;
    /**
     * Total attempts including the first, so the default of 3 means two retries.
     */
    protected int _tries = 3;

    /**
     * Index into State.STATES. It starts at 3, the value close sets, and the receiver checks for
     * that value so it stays quiet about errors after closing.
     */
    protected int _state=3;

    /**
     * Written by startThread and cleared by the receiver thread on an IOException, hence volatile.
     */
    volatile Thread thread = null;

    protected Session(){

    }

    protected Session(int transportType) {
        _transportLayer = getTransportLayer(transportType);
    }

    protected Session(TransportLayer transportLayer) {
        this._transportLayer = transportLayer;
    }

    protected Session(String host, int port, int transportType) throws IOException {
        _transportLayer = getTransportLayer(transportType);
        open(host, port);
    }

    protected Session(Target target, int transportType) throws IOException {
        // open runs inside the delegated constructor, so _target is set only after the open
        // succeeds.
        this(target.getHost(), target.getPort(), transportType);
        this._target = target;
    }

    protected void open(String host, int port) throws IOException {
        // Only an already open session returns early. After a failed open, _state stays 0 and a
        // later call opens again.
        if (_state == 1){
            return;
        }
        _state = 0;
        _transportLayer.open(host, port);
        try {
            // A SocketException from setTimeout is only logged, and the session still becomes
            // open.
            setTimeout(_timeout);
        } catch (SocketException e) {
            Logger.error(e);
        }
        _state = 1;
    }

    protected void open(Target target) throws IOException {
        open(target.getHost(), target.getPort());
        _target = target;
    }

    public void setTransportLayer(int transportType) {
        _transportLayer = getTransportLayer(transportType);
    }

    public int getTimeout() {
        return _timeout;
    }

    public void setTimeout(int t) throws SocketException {
        _timeout = t;
    }

    public int getRetries() {
        // Example: _tries of 3 gives 2, and setRetries(0) leaves a single attempt.
        return _tries - 1;
    }

    public void setRetries(int retries) {
        _tries = retries + 1;
    }

    public void close() {
        if (_transportLayer != null) {
            _transportLayer.close();
        }
        // The state becomes 3 even when no transport was ever set.
        _state = 3;
    }

    public Target getTarget() {
        return _target;
    }

    public void setTarget(Target target) {
        _target = target;
    }

    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    public int getState() {
        return _state;
    }
    public String getStateString() {
        return State.STATES[_state];
    }

    /**
     * Wait for a message from the system. This method is blocked until a message
     * arrives.
     */
    protected abstract Object receiveObject() throws IOException;

    protected TransportLayer getTransportLayer(int transportType) {
        // 0 selects UDP and 1 selects TCP; any other value throws IllegalArgumentException.
        if (transportType == UDP) {
            return new UdpClient();
        } else if (transportType == TCP) {
            return new TcpClient();
        } else {
            throw new IllegalArgumentException("Unknown transport layer");
        }
    }

    public void startThread() {
        // At most one receiver thread runs at a time. A new one starts when the previous one has
        // ended or, on an IOException such as a receive timeout, has let go of the session.
        if (thread == null || !thread.isAlive()) {
            thread = new MessageReceiver(this);
            thread.start();
        }
    }


}
