/*
 * Runs SNMPv3 requests with USM users against the local snmpd, and adds one message check that
 * needs no agent. The users range from one with no authentication, through MD5 and SHA
 * authentication, to a user with a privacy password. The session helper sets version 3 and the
 * user's protocol and passwords before the first request, so discovery of the agent's engine
 * happens inside that first request. The tests cover reads and writes at each level, the engine
 * values that discovery stores, and report PDUs for refused users. They also cover recovery from a
 * stale engine time and digest checking on the receiving side.
 */
package com.fenbetix.protocol.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenbetix.Snmpd;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SNMPv3 requests through USM against snmpd. */
public class SnmpV3Test {

    static Snmpd agent;

    @BeforeClass
    public static void start() throws Exception {
        agent = Snmpd.agent();
    }

    @AfterClass
    public static void stop() throws Exception {
        agent.stop();
    }

    /** A v3 session; the second argument of setV3Params is the auth protocol. */
    static SnmpSession session(String user, String protocol, String authPassword, String privPassword) throws IOException {
        // Version 3 with 2 as the last argument; the community strings are given but USM carries
        // the user.
        SnmpSession s = new SnmpSession("127.0.0.1", agent.port, "public", "private", 3, 2);
        s.setTimeout(1500);
        s.setV3Params(user, protocol, authPassword, privPassword);
        return s;
    }

    static String sysName(SnmpSession s) throws IOException {
        SnmpPdu r = s.snmpGetRequest(".1.3.6.1.2.1.1.5.0");
        assertEquals(0, r.getErrorStatus());
        return r.getVarBind(0).getValue().toString();
    }

    @Test
    public void getAtEverySecurityLevel() throws Exception {
        // A null protocol and null passwords make an unauthenticated request.
        assertEquals("fenbetix-test", sysName(session("noauthuser", null, null, null)));
        assertEquals("fenbetix-test", sysName(session("md5user", SnmpConst.MD5, "md5password", null)));
        assertEquals("fenbetix-test", sysName(session("shauser", SnmpConst.SHA, "shapassword", null)));
        SnmpSession des = session("desuser", SnmpConst.MD5, "despassword", "desprivpass");
        assertEquals("fenbetix-test", sysName(des));
        // A GetNext with privacy must also decode, returning sysName.0 for the bare column.
        assertEquals(new SnmpOID(".1.3.6.1.2.1.1.5.0"), des.snmpGetNextRequest(".1.3.6.1.2.1.1.5").getVarBind(0).getName());
    }

    @Test
    public void discoveryLearnsTheAgentsEngine() throws Exception {
        SnmpSession s = session("md5user", SnmpConst.MD5, "md5password", null);
        SnmpPdu r = s.snmpGetRequest(".1.3.6.1.6.3.10.2.1.1.0"); // snmpEngineID.0
        // The engine ID stored by discovery must equal the one the agent reports about itself.
        assertArrayEquals(((SnmpOctetString) r.getVarBind(0).getValue()).getValue(), s.engine.getEngineID());
        // Discovery also stored the agent's boot count, which a running agent keeps above zero.
        assertTrue(s.engine.getEngineBoots() > 0);
    }

    @Test
    public void setWithPrivacyReadsBack() throws Exception {
        SnmpSession s = session("desuser", SnmpConst.MD5, "despassword", "desprivpass");
        SnmpPdu set = new SnmpPdu(-93, new SnmpVarBind[] {
                new SnmpVarBind(".1.3.6.1.2.1.1.4.0", new SnmpOctetString("v3 contact")) });
        assertEquals(0, s.snmpSetRequest(set).getErrorStatus());
        assertEquals("v3 contact", s.snmpGetRequest(".1.3.6.1.2.1.1.4.0").getVarBind(0).getValue().toString());
    }

    /** The agent answers a wrong password or an unknown user with a report instead of the value. */
    @Test
    public void refusedUsersGetAReport() throws Exception {
        SnmpPdu r = session("md5user", SnmpConst.MD5, "wrongpassword", null).snmpGetRequest(".1.3.6.1.2.1.1.5.0");
        // The reply is the report PDU, not an answer carrying the value.
        assertEquals(-88, r.getCommand());
        assertEquals(new SnmpOID(".1.3.6.1.6.3.15.1.1.5.0"), r.getVarBind(0).getName()); // usmStatsWrongDigests
        r = session("nosuchuser", SnmpConst.MD5, "md5password", null).snmpGetRequest(".1.3.6.1.2.1.1.5.0");
        assertEquals(new SnmpOID(".1.3.6.1.6.3.15.1.1.3.0"), r.getVarBind(0).getName()); // usmStatsUnknownUserNames
    }

    /** A reply outside the 150 s window is refused (code 1003); the next try discovers the engine again. */
    @Test
    public void outOfTimeWindowRediscovers() throws Exception {
        SnmpSession s = session("shauser", SnmpConst.SHA, "shapassword", null);
        sysName(s);
        // Moves the stored engine time 1000 s ahead, far outside the window. The next request is
        // refused, discovery runs again, and the retry must still return the value.
        s.engine.setEngineTime(s.engine.getEngineTime() + 1000);
        assertEquals("fenbetix-test", sysName(s));
    }

    /** A receiver (the trap daemon's path) refuses a message whose digest was made with another password. */
    @Test
    public void receiverVerifiesTheDigest() throws Exception {
        // Called before any USM user is made here.
        UsmCrypto.ensureCryptoProvider();
        byte[] id = { (byte) 0x80, 0, 0, 0, 1 };
        SnmpEngineSession receiver = new SnmpEngineSession();
        receiver.addUsmUser(new UsmUser("md5user", SnmpConst.MD5, "md5password", null, id));
        // Encoded with the same user and password the receiver knows, so its digest matches.
        SnmpMessage good = new SnmpMessage(new SnmpTrap(1, new SnmpOID(".1.3.6.1.4.1.99.0.1")));
        int n = good.encodeForEngineId(id, 1, 1, receiver, new UsmUser("md5user", SnmpConst.MD5, "md5password", null, id));
        // The good message decodes to the trap it carried.
        assertTrue(SnmpMessage.decodePduMsg(-1, good.getResult(), n, receiver, 2, id).getResultPdu() instanceof SnmpTrap);
        SnmpMessage forged = new SnmpMessage(new SnmpTrap(1, new SnmpOID(".1.3.6.1.4.1.99.0.1")));
        // The same user name with another password gives a digest the receiver cannot verify.
        n = forged.encodeForEngineId(id, 1, 1, receiver, new UsmUser("md5user", SnmpConst.MD5, "wrongpassword", null, id));
        try {
            // Decoding must throw SnmpSecurityException rather than hand over the forged trap.
            SnmpMessage.decodePduMsg(-1, forged.getResult(), n, receiver, 2, id);
            fail("forged digest accepted");
        } catch (SnmpSecurityException expected) {
        }
    }
}
