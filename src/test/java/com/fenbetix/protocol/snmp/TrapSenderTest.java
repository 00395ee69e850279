/*
 * Sends v1, v2c and v3 traps with SnmpTrapSender, and v2c and v3 informs with SnmpSession, to an
 * snmptrapd started from its config file. It then checks the daemon's log for the values sent. The
 * daemon logs on its own schedule, so assertLogged reads the log repeatedly instead of once. One
 * test receives on its own UDP socket instead, and decodes the packets to read the community that
 * the default overloads put in.
 */
package com.fenbetix.protocol.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbetix.Snmpd;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SnmpTrapSender and snmpInformRequest, received by snmptrapd. */
public class TrapSenderTest {

    /**
     * The same engine bytes go to addV3Params and setSnmpEngine, so the v3 sender's user and
     * engine refer to one engine.
     */
    static final byte[] ENGINE = TrapdSessionTest.bytes("8000b98304aabbccdd");

    static Snmpd trapd;

    @BeforeClass
    public static void start() throws Exception {
        trapd = Snmpd.trapReceiver("snmptrapd.conf");
    }

    @AfterClass
    public static void stop() throws Exception {
        trapd.stop();
    }

    /** Waits a few seconds for snmptrapd to log every given text. */
    static void assertLogged(String... texts) throws Exception {
        String log = "";
        // Tries 60 times with 50 ms pauses, about 3 s, re-reading the whole log each time.
        for (int i = 0; i < 60; i++) {
            log = trapd.received();
            boolean all = true;
            for (String t : texts)
                all &= log.contains(t);
            if (all)
                return;
            Thread.sleep(50);
        }
        // Fails with the whole log in the message, so a missing line can be seen.
        assertTrue("not all of the texts in:\n" + log, false);
    }

    static SnmpTrap v2Trap(String value) {
        // One octet-string var bind whose value lets each test find its own trap in the shared
        // log.
        return new SnmpTrap(1234, new SnmpOID(".1.3.6.1.4.1.99.0.2"), new SnmpVarBind[] {
                new SnmpVarBind(".1.3.6.1.4.1.99.1", new SnmpOctetString(value)) });
    }

    @Test
    public void v1Trap() throws Exception {
        SnmpV1Trap trap = new SnmpV1Trap(".1.3.6.1.4.1.99");
        trap.setSpecific(17);
        trap.addVarBind(new SnmpVarBind(".1.3.6.1.4.1.99.1", new SnmpOctetString("v1 default")));
        SnmpTrapSender.sendTrap("127.0.0.1", trapd.port, trap);
        // The value is changed so the second trap can be told apart from the first in the log.
        trap.getVarBind(0).setValue(new SnmpOctetString("v1 community"));
        SnmpTrapSender.sendTrap(trap, "127.0.0.1", trapd.port, "public");
        assertLogged("\"v1 default\"", "community public", "\"v1 community\"",
                "Enterprise Specific Trap (17)");
    }

    @Test
    public void v2cTrap() throws Exception {
        SnmpTrapSender.sendTrap("127.0.0.1", trapd.port, v2Trap("v2c default"), false);
        SnmpTrapSender.sendTrap("127.0.0.1", trapd.port, v2Trap("v2c community"), false, "public");
        // The log must show the trap OID carried in the snmpTrapOID.0 var bind.
        assertLogged("\"v2c default\"", "\"v2c community\"", ".1.3.6.1.6.3.1.1.4.1.0 = OID: .1.3.6.1.4.1.99.0.2");
    }

    /** The community of the next message that the socket receives. */
    static String community(DatagramSocket receiver) throws Exception {
        // A 1500-byte buffer holds one of these small traps in a single datagram.
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        receiver.receive(p);
        SnmpDataType m = new SnmpDecoder(p.getData(), p.getLength()).readMessage(false);
        // v1 traps decode as SnmpV1Trap, and others as SnmpPdu, each with its own community
        // getter.
        return m instanceof SnmpV1Trap ? ((SnmpV1Trap) m).getCommunity() : ((SnmpPdu) m).getCommunity();
    }

    /** The overloads that take no community send the standard default one. */
    @Test
    public void defaultCommunityIsPublic() throws Exception {
        DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            // The 2 s timeout makes a missing packet fail the test instead of blocking it.
            receiver.setSoTimeout(2000);
            SnmpTrapSender.sendTrap("127.0.0.1", receiver.getLocalPort(), new SnmpV1Trap(".1.3.6.1.4.1.99"));
            assertEquals("public", community(receiver));
            SnmpTrapSender.sendTrap("127.0.0.1", receiver.getLocalPort(), v2Trap("v2c default"), false);
            assertEquals("public", community(receiver));
        } finally {
            receiver.close();
        }
    }

    @Test
    public void v3Trap() throws Exception {
        SnmpTrapSender.addV3Params("senderuser", SnmpConst.MD5, "senderpassword", "senderprivpass", ENGINE,
                "127.0.0.1", trapd.port);
        SnmpTrapSender.setSnmpEngine("127.0.0.1", ENGINE, 100, 1);
        // true selects v3, using the user and engine registered above.
        SnmpTrapSender.sendTrap("127.0.0.1", trapd.port, v2Trap("v3 secret"), true);
        assertLogged("\"v3 secret\"");
    }

    static void inform(SnmpSession s, String value) throws Exception {
        s.setTimeout(2000);
        SnmpPdu r = s.snmpInformRequest(4321, new SnmpOID(".1.3.6.1.4.1.99.0.3"), new SnmpVarBind[] {
                new SnmpVarBind(".1.3.6.1.4.1.99.1", new SnmpOctetString(value)) });
        // An inform, unlike a trap, is answered; the reply's command is checked before the log.
        assertEquals(-94, r.getCommand());
        assertLogged("\"" + value + "\"");
    }

    @Test
    public void informIsAnswered() throws Exception {
        // Both communities are "public" here, since the daemon's config is used for reads and
        // informs alike.
        inform(new SnmpSession("127.0.0.1", trapd.port, "public", "public", 1, 1), "v2c inform");
        SnmpSession v3 = new SnmpSession("127.0.0.1", trapd.port, "public", "public", 3, 1);
        v3.setV3Params("informuser", SnmpConst.MD5, "informpassword", "informprivpass");
        inform(v3, "v3 inform");
    }
}
