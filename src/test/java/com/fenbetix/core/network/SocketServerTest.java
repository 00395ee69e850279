/*
 * Tests TcpSocketServer and UdpSocketServer directly, with an EchoHandler as handler or factory.
 * serve opens the server on a system-chosen loopback port and runs process on its own thread until
 * the socket is closed or the handler exits. The tests then talk to the server over loopback and
 * inspect the events the handler recorded. For TCP each connection is expected to run on a copy of
 * the handler, so the assertions read handler.copies.get(0).events while the original's list stays
 * empty.
 */
package com.fenbetix.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class SocketServerTest {

    SocketServer server;
    Thread serverThread;
    EchoHandler handler = new EchoHandler();

    void serve(SocketServer s, int num) throws IOException {
        server = s;
        // Port 0 lets the system choose; tests read the chosen port back from getServerSocket.
        server.open(0, num, InetAddress.getByName("127.0.0.1"));
        serverThread = new Thread() {
            public void run() {
                try {
                    // process blocks on this thread until the server closes or the handler ends
                    // it.
                    server.process();
                } catch (IOException e) {
                    // ends when the server socket is closed
                }
            }
        };
        serverThread.start();
    }

    Socket tcp(boolean lineMode) throws IOException {
        TcpSocketServer tcp = new TcpSocketServer(lineMode);
        tcp.setDataHandlerFactory(handler);
        serve(tcp, 2);
        Socket client = new Socket("127.0.0.1", ((ServerSocket) server.getServerSocket()).getLocalPort());
        client.setSoTimeout(3000);
        return client;
    }

    static String read(Socket s, int n) throws IOException {
        InputStream in = s.getInputStream();
        StringBuilder sb = new StringBuilder();
        int c;
        while (sb.length() < n && (c = in.read()) >= 0) sb.append((char) c);
        return sb.toString();
    }

    @After
    public void tearDown() throws Exception {
        // close runs only if a server socket is still present, and join gives process up to three
        // seconds to finish.
        if (server.getServerSocket() != null) server.close();
        serverThread.join(3000);
    }

    /**
     * Collects live threads by name from the JVM's full thread list.
     */
    static Set<Thread> monitors() {
        Set<Thread> set = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("MonitorRunnable")) set.add(t);
        }
        return set;
    }

    @Test
    public void tcpConnectionRunsOnHandlerCopyAndCloseEndsItThePoolAndMonitor() throws Exception {
        // Monitor threads are counted before and after connecting, so the difference is the one
        // this server started.
        Set<Thread> before = monitors();
        Socket client = tcp(false);
        Set<Thread> mine = monitors();
        mine.removeAll(before);
        assertEquals(1, mine.size());
        client.getOutputStream().write("hello".getBytes());
        assertEquals("<hello>", read(client, 7));
        assertEquals(1, server.getActiveClientCount());
        // The connection's copy saw new, init and then the data, in that order, while the factory
        // handler itself got no calls.
        assertEquals("[new, init, hello]", handler.copies.get(0).events.toString());
        assertTrue(handler.events.isEmpty());

        server.close();
        // Closing the server is expected to close client connections that are still open.
        assertEquals(-1, client.getInputStream().read());
        client.close();
        serverThread.join(3000);
        assertFalse(serverThread.isAlive());
        Thread monitor = mine.iterator().next();
        monitor.join(3000);
        assertFalse(monitor.isAlive());
        assertEquals(0, server.getActiveClientCount());
    }

    @Test
    public void tcpLineModeHandsOverLinesUntilShouldExit() throws Exception {
        Socket client = tcp(true);
        client.getOutputStream().write("one\r\ntwo\nquit\nlost\n".getBytes());
        // lost follows quit and must not reach the handler, because shouldExit ends the
        // connection, and cleanup follows quit.
        assertEquals("<one><two><quit>", read(client, 100));
        client.close();
        assertEquals("[new, init, one, two, quit, cleanup]", handler.copies.get(0).events.toString());
    }

    @Test
    public void tcpNegativeHandleNewConnectionRefusesIt() throws Exception {
        handler.reject = true;
        Socket client = tcp(false);
        // A negative result from handleNewConnection makes the server close the socket without
        // calling initialize.
        assertEquals(-1, client.getInputStream().read());
        client.close();
        assertEquals("[new]", handler.copies.get(0).events.toString());
    }

    String udp(String send) throws IOException {
        DatagramSocket client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            client.setSoTimeout(3000);
            // send.length() equals the byte count only because these strings are ASCII.
            client.send(new DatagramPacket(send.getBytes(), send.length(), InetAddress.getByName("127.0.0.1"),
                    ((DatagramSocket) server.getServerSocket()).getLocalPort()));
            DatagramPacket p = new DatagramPacket(new byte[100], 100);
            client.receive(p);
            return new String(p.getData(), 0, p.getLength());
        } finally {
            client.close();
        }
    }

    @Test
    public void udpHandlerAnswersEachDatagramToItsSenderUntilClosed() throws Exception {
        UdpSocketServer udp = new UdpSocketServer();
        // With setDataHandler one handler serves every datagram, so its own list records init once
        // followed by each message.
        udp.setDataHandler(handler);
        serve(udp, 4096);
        assertEquals("<one>", udp("one"));
        assertEquals("<two>", udp("two"));
        server.close();
        serverThread.join(3000);
        assertFalse(serverThread.isAlive());
        assertEquals("[init, one, two]", handler.events.toString());
    }

    @Test
    public void udpFactoryHandlerEndsProcessWhenItAsksToExit() throws Exception {
        UdpSocketServer udp = new UdpSocketServer();
        // With a factory, the handler's shouldExit after quit ends process without any call to
        // close.
        udp.setDataHandlerFactory(handler);
        serve(udp, 4096);
        assertEquals("<quit>", udp("quit"));
        serverThread.join(3000);
        assertFalse(serverThread.isAlive());
    }
}
