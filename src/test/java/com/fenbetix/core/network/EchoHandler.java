/*
 * A test DataHandler that sends each received message back to its sender wrapped in angle brackets
 * and records every call it gets. As a factory, newDataHandler returns this handler itself. copy
 * makes a new handler that inherits reject and is kept in copies, so tests can inspect the handler
 * that served a connection. The lists are synchronized and mbeanServer is volatile because server
 * threads write them while the test thread reads them.
 */
package com.fenbetix.core.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.management.MBeanServer;

/**
 * Test handler: answers "&lt;data&gt;" to the TCP or UDP peer and records its calls; "quit" asks
 * to exit; with reject set, new connections are refused. It is its own factory.
 */
public class EchoHandler implements DataHandler, DataHandlerFactory {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<EchoHandler> copies = Collections.synchronizedList(new ArrayList<EchoHandler>());
    public volatile MBeanServer mbeanServer;
    /**
     * reject makes handleNewConnection return -1, and exit reflects only the most recent message.
     */
    boolean reject, exit;

    public DataHandler newDataHandler() {
        return this;
    }

    public DataHandler copy() {
        EchoHandler h = new EchoHandler();
        h.reject = reject;
        copies.add(h);
        return h;
    }

    public int handleNewConnection(SocketServer server, Socket socket) {
        events.add("new");
        return reject ? -1 : 0;
    }

    public void initialize() {
        events.add("init");
    }

    public void handleData(SocketServer server, Object peer, TransportData data) throws IOException {
        mbeanServer = server.getMBeanServer();
        // ISO-8859-1 maps each byte to exactly one char, so any bytes survive both conversions
        // unchanged.
        String s = new String(data.getData(), 0, data.getLength(), "ISO-8859-1");
        events.add(s);
        exit = s.equals("quit");
        byte[] b = ("<" + s + ">").getBytes("ISO-8859-1");
        if (peer instanceof Socket) {
            ((Socket) peer).getOutputStream().write(b);
        } else {
            // For UDP the peer holds the server's socket and the sender's address, so the reply
            // leaves from the server's port.
            UdpSocketData from = (UdpSocketData) peer;
            from.getSocket().send(new DatagramPacket(b, b.length, from.getAddress(), from.getPort()));
        }
    }

    public boolean shouldExit() {
        return exit;
    }

    public void cleanup() {
        events.add("cleanup");
    }
}
