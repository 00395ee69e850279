/*
 * Tests a trap receiver session against the net-snmp snmptrap and snmpinform command-line tools,
 * and against the project's own SnmpSession. One session on a local port is started once for the
 * class. It gets the receiver engine ID and the same v3 user under both engine IDs, and runs
 * waitForTrap on a background thread. Every message it passes to its listener lands in a shared
 * queue, which each test clears first and then reads with next(); run() launches a tool and
 * target() aims it at the session's port. The last tests build their own sessions to check
 * closing, and call DiscoveryHandler.checkDiscovery directly on encoded messages.
 */
package com.fenbetix.protocol.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbetix.Snmpd;
import com.fenbetix.protocol.Listener;
import com.fenbetix.protocol.Msg;

import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SnmpTrapdSession receiving from net-snmp's snmptrap and snmpinform. */
public class TrapdSessionTest {

    /**
     * Engine IDs as hex, turned into bytes by bytes(); the receiver's is set on the session, and
     * the sender's is passed with -e to snmptrap so that v3 traps are keyed under it.
     */
    static final String RECEIVER_ENGINE = "8000b983040102030405";
    static final String SENDER_ENGINE = "8000b983040a0b0c0d0e";

    static SnmpTrapdSession trapd;
    static Thread loop;
    static final BlockingQueue<Msg> received = new LinkedBlockingQueue<Msg>();

    @BeforeClass
    public static void start() throws Exception {
        trapd = new SnmpTrapdSession(Snmpd.freePort(), InetAddress.getByName("127.0.0.1"));
        // Informs are checked against this engine ID, so snmpinform has to discover it before it
        // can send.
        trapd.setEngineID(bytes(RECEIVER_ENGINE));
        // informs: the receiver is authoritative; traps: the sender is
        trapd.addV3Params("trapuser", SnmpConst.MD5, "trappassword", "trapprivpass", bytes(RECEIVER_ENGINE));
        trapd.addV3Params("trapuser", SnmpConst.MD5, "trappassword", "trapprivpass", bytes(SENDER_ENGINE));
        // Called on the receive thread; the blocking queue hands each message to the test thread
        // waiting in next().
        trapd.addListener(new Listener() {
            public void handleMsg(Object source, Msg msg) {
                received.add(msg);
            }
        });
        // waitForTrap blocks until the session is closed, so it runs on its own thread and stop()
        // ends it.
        loop = new Thread() {
            public void run() {
                trapd.waitForTrap();
            }
        };
        loop.start();
    }

    @Before
    public void clear() {
        // Drops messages left over from an earlier test, such as one that arrived after its next()
        // had timed out, so each test reads only its own.
        received.clear();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closing first makes waitForTrap return; the join waits at most 2 s, so a stuck loop
        // cannot hang the run.
        trapd.close();
        loop.join(2000);
    }

    /**
     * Parses two hex digits per byte: "8000" gives {(byte) 0x80, 0x00}, where 0x80 becomes -128
     * after the cast. An odd last digit is ignored, since the length is halved and rounded down.
     */
    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Runs a net-snmp command line aimed at the session and returns its exit code. */
    static int run(String program, String... args) throws Exception {
        // -r 0 -t 2 asks net-snmp for no retries and a 2 s timeout, so an unanswered inform fails
        // well within the 5 s wait below.
        List<String> cmd = new ArrayList<String>(Arrays.asList("/usr/bin/" + program, "-r", "0", "-t", "2"));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // A fresh persistent directory for each call keeps net-snmp from reusing state saved by an
        // earlier run.
        pb.environment().put("SNMP_PERSISTENT_DIR", Files.createTempDirectory("snmpapp").toString());
        pb.environment().put("MIBS", "");
        Process p = pb.start();
        // Fails the test if the tool is still running after 5 s; exitValue() would throw on a live
        // process.
        assertTrue(p.waitFor(5, TimeUnit.SECONDS));
        return p.exitValue();
    }

    static String target() {
        // The port is read from the session's socket because it was only chosen when the class
        // started.
        return "127.0.0.1:" + trapd.getSocket().getLocalPort();
    }

    static <T> T next(Class<T> type) throws InterruptedException {
        // poll returns null after 3 s without a message; isInstance(null) is false, so the assert
        // fails with "received null".
        Msg m = received.poll(3, TimeUnit.SECONDS);
        assertTrue("received " + m, type.isInstance(m));
        return type.cast(m);
    }

    @Test
    public void v1Trap() throws Exception {
        // After the target come the enterprise OID, the agent address, generic trap 6, specific
        // trap 17, an empty uptime, and then one string binding.
        assertEquals(0, run("snmptrap", "-v", "1", "-c", "public", target(), ".1.3.6.1.4.1.99", "127.0.0.1", "6", "17",
                "", ".1.3.6.1.4.1.99.1", "s", "hello"));
        SnmpV1Trap t = next(SnmpV1Trap.class);
        assertEquals(new SnmpOID(".1.3.6.1.4.1.99"), t.getEnterprise());
        assertEquals(17, t.getSpecific());
        assertEquals("127.0.0.1", t.getIpAddress().toString());
        assertEquals("hello", t.getVarBind(0).getValue().toString());
    }

    @Test
    public void v2cTrap() throws Exception {
        // For v2c the empty argument is the uptime and the next one is the trap OID; the integer
        // binding reads back as "5".
        assertEquals(0, run("snmptrap", "-v", "2c", "-c", "public", target(), "", ".1.3.6.1.4.1.99.0.1",
                ".1.3.6.1.4.1.99.1", "i", "5"));
        SnmpTrap t = next(SnmpTrap.class);
        assertEquals(new SnmpOID(".1.3.6.1.4.1.99.0.1"), t.getSnmpTrapOID());
        assertEquals("5", t.getObjects()[0].getValue().toString());
        assertEquals("127.0.0.1", t.getIpAddress());
    }

    @Test
    public void v2cInformIsAcknowledged() throws Exception {
        // snmpinform exits 0 only once the receiver has answered the inform, so this checks the
        // acknowledgement as well as the delivery.
        assertEquals(0, run("snmpinform", "-v", "2c", "-c", "public", target(), "", ".1.3.6.1.4.1.99.0.2",
                ".1.3.6.1.4.1.99.1", "s", "ack"));
        assertEquals("ack", next(SnmpInform.class).getObjects()[0].getValue().toString());
    }

    @Test
    public void snmpInformRequestIsAnswered() throws Exception {
        // A second client in this JVM sends through the project's own session, so the reply is
        // checked as a PDU and not as an exit code.
        SnmpSession s = new SnmpSession("127.0.0.1", trapd.getSocket().getLocalPort(), "public", "public", 1, 1);
        s.setTimeout(2000);
        SnmpPdu r = s.snmpInformRequest(1, new SnmpOID(".1.3.6.1.4.1.99.0.2"), new SnmpVarBind[] {
                new SnmpVarBind(".1.3.6.1.4.1.99.1", new SnmpOctetString("session")) });
        assertEquals(-94, r.getCommand());
        // The value sent comes back in the answer at index 2, and the session also hands the
        // inform to its listener.
        assertEquals("session", r.getVarBind(2).getValue().toString());
        assertEquals("session", next(SnmpInform.class).getObjects()[0].getValue().toString());
    }

    /** snmptrap or snmpinform as an authPriv user (MD5, DES); the options go before the target. */
    static int v3(String program, String user, String privPassword, String value, String... options) throws Exception {
        // Options such as -e have to come before -u and the target, so they go right after -v 3.
        // All users share MD5, DES and the auth password; only the privacy password varies.
        List<String> args = new ArrayList<String>(Arrays.asList("-v", "3"));
        args.addAll(Arrays.asList(options));
        args.addAll(Arrays.asList("-u", user, "-l", "authPriv", "-a", "MD5", "-A", "trappassword", "-x", "DES", "-X",
                privPassword, target(), "", ".1.3.6.1.4.1.99.0.4", ".1.3.6.1.4.1.99.1", "s", value));
        return run(program, args.toArray(new String[0]));
    }

    /** snmpinform first discovers the receiver's engine (a report answers it), then informs. */
    @Test
    public void v3InformAfterDiscoveryIsAcknowledged() throws Exception {
        // No -e is given, so the tool must learn the receiver's engine ID first; exit code 0 means
        // both the discovery and the inform were answered.
        assertEquals(0, v3("snmpinform", "trapuser", "trapprivpass", "v3"));
        assertEquals("v3", next(SnmpInform.class).getObjects()[0].getValue().toString());
    }

    /** A v3 trap of a known user arrives; one of an unknown user is dropped. */
    @Test
    public void v3TrapOnlyFromKnownUsers() throws Exception {
        // snmptrap expects no answer, so it exits 0 for the stranger too. The drop shows when
        // next() then returns the trapuser's trap and not one holding "dropped".
        assertEquals(0, v3("snmptrap", "stranger", "trapprivpass", "dropped", "-e", "0x" + SENDER_ENGINE));
        assertEquals(0, v3("snmptrap", "trapuser", "trapprivpass", "secret", "-e", "0x" + SENDER_ENGINE));
        assertEquals("secret", next(SnmpTrap.class).getObjects()[0].getValue().toString());
    }

    @Test
    public void reAddedUserTakesNewPasswords() throws Exception {
        // Both calls use the same user and engine ID. The trap below is encrypted with the second
        // privacy password, so it decodes only if the second call replaced the first.
        trapd.addV3Params("rekeyuser", SnmpConst.MD5, "trappassword", "oldprivpass", bytes(SENDER_ENGINE));
        trapd.addV3Params("rekeyuser", SnmpConst.MD5, "trappassword", "newprivpass", bytes(SENDER_ENGINE));
        assertEquals(0, v3("snmptrap", "rekeyuser", "newprivpass", "rekeyed", "-e", "0x" + SENDER_ENGINE));
        assertEquals("rekeyed", next(SnmpTrap.class).getObjects()[0].getValue().toString());
    }

    /** A session closed before it listened lets go of its port, and does not start listening. */
    @Test(timeout = 5000)
    public void closeWithoutListeningReleasesThePort() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the socket.
        SnmpTrapdSession s = new SnmpTrapdSession(0, InetAddress.getByName("127.0.0.1"));
        int port = s.getSocket().getLocalPort();
        s.close();
        // Must return at once on a closed session; if it blocked instead, the 5 s test timeout
        // would fail the test.
        s.waitForTrap();
        // Binding the same port again succeeds only if close() released it.
        new SnmpTrapdSession(port, InetAddress.getByName("127.0.0.1")).close();
    }

    @Test
    public void closeEndsTheLoop() throws Exception {
        final SnmpTrapdSession s = new SnmpTrapdSession(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                s.waitForTrap();
            }
        };
        t.start();
        // Waits up to 100 × 10 ms = 1 s, so that close() hits a session already in its loop rather
        // than one that has not started.
        for (int i = 0; i < 100 && s.getState() != 1; i++)
            Thread.sleep(10); // waitForTrap has started listening
        s.close();
        // After close the thread must leave waitForTrap within the 2 s join.
        t.join(2000);
        assertFalse(t.isAlive());
    }

    /**
     * The receiver's check: an inform over 150 s behind its engine time is out of the time window;
     * a report that cannot be encoded (an unknown user asking for authentication) is dropped.
     */
    @Test
    public void discoveryRefusesStaleTimesAndDropsUnencodableReports() throws Exception {
        byte[] id = bytes(RECEIVER_ENGINE);
        SnmpMessage sent = new SnmpMessage(new SnmpPdu(-90, new SnmpVarBind[0], 1));
        // Encoded with 100 as the engine time. Against a receiver time of 200 it is 100 s behind,
        // inside the 150 s window, and gives 0; against 400 it is 300 s behind and gives 2.
        int n = sent.encodeMessage(id, 100, 0, trapd, new UsmUser("trapuser", SnmpConst.MD5, "trappassword", null, id), (byte) 1, 1, false);
        // Decoding with the receiver's engine ID gives the message as the receiver itself would
        // see it.
        SnmpMessage m = SnmpMessage.decodePduMsg(-1, sent.getResult(), n, trapd, 2, id);
        assertEquals(0, DiscoveryHandler.checkDiscovery(m, id, 200, 0, null, null, 0, trapd, null, null));
        assertEquals(2, DiscoveryHandler.checkDiscovery(m, id, 400, 0, null, null, 0, trapd, null, null));

        SnmpMessage probe = new SnmpMessage(new SnmpPdu(-90, new SnmpVarBind[0], 2));
        // Built like a discovery probe: an empty engine ID, from a user that was never added to
        // the session.
        n = probe.encodeMessage(new byte[0], 0, 0, trapd, new UsmUser("stranger", SnmpConst.MD5, new byte[16], null, new byte[0]), (byte) 1, 2, false);
        m = SnmpMessage.decodePduMsg(-1, probe.getResult(), n, trapd, 2, id);
        // The socket, address and port give checkDiscovery somewhere to send a report. Since no
        // report can be encoded for this user, the result 1 is the dropped case.
        assertEquals(1, DiscoveryHandler.checkDiscovery(m, id, 0, 0, trapd.getSocket(), InetAddress.getByName("127.0.0.1"),
                Snmpd.freePort(), trapd, null, null));
    }
}
