/*
 * Tests BaseAgent's starting and stopping of adaptor servers through its MBean server. The tests
 * use EchoAdaptor, a minimal AdaptorServer whose EchoHandler answers each message as <message>.
 * Each test starts an adaptor with startAdaptorServer and reads its attributes from the MBean
 * registered under AdaptorServer.getObjectName("echo", port). It then exchanges data over loopback
 * and stops the adaptor with stopAdaptorServer. tearDown unregisters any adaptor MBeans still
 * present and the agent's helper MBeans.
 */
package com.fenbetix.core.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenbetix.core.network.DataHandler;
import com.fenbetix.core.network.DataHandlerFactory;
import com.fenbetix.core.network.EchoHandler;
import com.fenbetix.util.config.ConfigFileManager;
import com.fenbetix.util.config.LoggerConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;

public class BaseAgentTest {

    /**
     * BaseAgent is extended only to get a concrete instance; nothing is overridden.
     */
    static class TestAgent extends BaseAgent {
    }

    static class EchoAdaptor extends AdaptorServer {
        EchoAdaptor(int type, EchoHandler echo) {
            // EchoHandler is both a DataHandler and a DataHandlerFactory, so the cast picks the
            // constructor that takes a factory and keeps the call from being ambiguous.
            super(null, 0, type, (DataHandlerFactory) echo);
        }

        EchoAdaptor(EchoHandler echo) {
            // A UDP adaptor gets one shared handler instead of a factory.
            super(null, 0, UDP, (DataHandler) echo);
        }

        public String getProtocol() {
            return "echo";
        }
    }

    TestAgent agent = new TestAgent();
    /**
     * The tests expect the config and logger helper MBeans to be registered in this server as soon
     * as the agent exists.
     */
    MBeanServer mbs = agent._mbeanServer;

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is closed so the adaptor can
        // bind that port.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static String read(Socket s, int n) throws IOException {
        // With a three-second timeout, a missing reply fails the test with an exception instead of
        // hanging it.
        s.setSoTimeout(3000);
        InputStream in = s.getInputStream();
        StringBuilder sb = new StringBuilder();
        int c;
        while (sb.length() < n && (c = in.read()) >= 0) sb.append((char) c);
        // Reads byte by byte until n characters arrive or the stream ends, so a closed connection
        // returns whatever arrived.
        return sb.toString();
    }

    Object attr(int port, String name) throws Exception {
        return mbs.getAttribute(new ObjectName(AdaptorServer.getObjectName("echo", port)), name);
    }

    @After
    public void tearDown() throws Exception {
        for (ObjectName name : mbs.queryNames(new ObjectName("Adaptor:*"), null)) {
            mbs.unregisterMBean(name); // stops the service
        }
        // This removes the helper MBeans whose registration the first test checks.
        agent.unregisterHelperMBeans();
    }

    @Test
    public void agentStartsTcpAdaptorAndRestartsItOnNewPort() throws Exception {
        assertTrue(mbs.isRegistered(ConfigFileManager.OBJECT_NAME));
        assertTrue(mbs.isRegistered(LoggerConfigManager.OBJECT_NAME));
        EchoHandler echo = new EchoHandler();
        int port = freePort();
        EchoAdaptor adaptor = new EchoAdaptor(AdaptorServer.TCP, echo);
        agent.startAdaptorServer(adaptor, "echo", port, InetAddress.getByName("127.0.0.1"));
        assertEquals("running", attr(port, "StateString"));
        long uptime = (Long) attr(port, "Uptime");
        assertTrue(uptime >= 0 && uptime < 10000);

        Socket client = new Socket("127.0.0.1", port);
        client.getOutputStream().write('x');
        assertEquals("<x>", read(client, 3));
        // The handler copy that served the connection received the agent's MBean server, which
        // shows the adaptor passes its server on to the connections it serves.
        assertSame(mbs, echo.copies.get(0).mbeanServer);
        assertEquals(1, attr(port, "ActiveClientCount"));

        int port2 = freePort();
        ServerSocket old = (ServerSocket) adaptor.getServerSocket();
        // Changing Port through the MBean is expected to close the old server socket and its open
        // connection and to bind the new port; the next four asserts check each of these.
        mbs.setAttribute(new ObjectName(AdaptorServer.getObjectName("echo", port)), new Attribute("Port", port2));
        // A read of -1 means the server closed this connection.
        assertEquals(-1, client.getInputStream().read());
        client.close();
        assertTrue(old.isClosed());
        assertEquals(port2, ((ServerSocket) adaptor.getServerSocket()).getLocalPort());
        client = new Socket("127.0.0.1", port2);
        client.getOutputStream().write("hi".getBytes());
        assertEquals("<hi>", read(client, 4));
        client.close();

        agent.stopAdaptorServer("echo", port);
        assertFalse(mbs.isRegistered(new ObjectName(AdaptorServer.getObjectName("echo", port))));
        assertEquals("stopped", adaptor.getStateString());
        assertEquals(0, adaptor.getActiveClientCount());
    }

    @Test
    public void tl1LineModeAndUdpAdaptors() throws Exception {
        int port = freePort();
        agent.startAdaptorServer(new EchoAdaptor(AdaptorServer.TCP_TL1, new EchoHandler()), "echo", port,
                InetAddress.getByName("127.0.0.1"));
        Socket client = new Socket("127.0.0.1", port);
        client.getOutputStream().write("a\r\nb\nquit\n".getBytes());
        // Reading 100 characters can end early only because the connection ends after quit. CRLF
        // and LF both split lines, which gives exactly three replies.
        assertEquals("<a><b><quit>", read(client, 100));
        client.close();
        agent.stopAdaptorServer("echo", port);

        // The port freed by stopping the TCP adaptor is reused for UDP.
        agent.startAdaptorServer(new EchoAdaptor(new EchoHandler()), "echo", port, InetAddress.getByName("127.0.0.1"));
        DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            udp.setSoTimeout(3000);
            // The reply goes back to the datagram's source address and port, which is this socket.
            udp.send(new DatagramPacket("u".getBytes(), 1, InetAddress.getByName("127.0.0.1"), port));
            DatagramPacket p = new DatagramPacket(new byte[10], 10);
            udp.receive(p);
            assertEquals("<u>", new String(p.getData(), 0, p.getLength()));
        } finally {
            udp.close();
        }
        agent.stopAdaptorServer("echo", port);
    }
}
