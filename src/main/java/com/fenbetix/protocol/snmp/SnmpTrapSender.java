/*
 * Sends SNMP traps over UDP from one shared, unbound DatagramSocket that is created when the class
 * loads. v1 traps are BER-encoded directly with a community string. v2c and v3 traps go through
 * sendPdu, which gets the bytes from buildTransport and then sends them. For v3, a UsmUser must
 * first be registered with addV3Params under the same "ip:port" key the send uses, and the static
 * session and engine hold the USM state the encoding reads.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.core.network.TransportData;
import com.fenbetix.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * SnmpTrapSender is a simple application tool used to send SNMPv1/v2c/v3
 * Trap/Notification.
 *  
 */
public class SnmpTrapSender {

    /**
     * Shared by every send: holds the USM users and the engine that v3 encoding looks up.
     */
    static SnmpEngineSession v3Manager = new SnmpEngineSession();
    /**
     * Maps keys built by trapKey to the UsmUser used when sending v3 to that destination.
     */
    static Hashtable v3Params = new Hashtable();
    /**
     * Created by whichever of addV3Params or setSnmpEngine runs first; later calls reuse it.
     */
    static SnmpEngine engine;

    static DatagramSocket socket;

    static {
        try {
            socket = new DatagramSocket(); // Socket used to send traps
        } catch (Exception e) {
        }
    }

    private SnmpTrapSender() {
    }

    /**
     * Sends an SNMPv2c Trap/Notification in either plain text or
     * encrypted/authenticated version. In case of encrypt/authenticated
     * versions (v3), the v3Params must be setup with
     * <code>addV3Params(...)</code> first.
     *  
     */
    public static void sendTrap(String destIP, int destPort, SnmpTrap trap, boolean viaV3)
            throws SnmpEncodingException, UnknownHostException {
        // Community strings are case sensitive, so the default is exactly "public".
        sendTrap(destIP, destPort, trap, viaV3, "public");
    }

    /**
     * Sends an SNMPv2c Trap/Notification in either plain text or
     * encrypted/authenticated version. In case of encrypt/authenticated
     * versions (v3), the v3Params must be setup with
     * <code>addV3Params(...)</code> first.
     *  
     */
    public static void sendTrap(String destIP, int destPort, SnmpTrap trap, boolean viaV3, String community)
            throws SnmpEncodingException, UnknownHostException {

        UsmUser u = null;
        // The trap's version is changed in place, so the caller's object stays v3 afterwards. If
        // no params were registered for this destination, u stays null and buildTransport uses
        // plain community encoding instead.
        if (viaV3) {
            trap.version = SnmpConst.SNMPV3;
            u = (UsmUser) v3Params.get(trapKey(destIP, destPort));
        }

        sendPdu(destIP, destPort, trap, u, community);

    }

    /**
     * Sends an SNMPv1 Trap with the community "public".
     *  
     */
    public static void sendTrap(String destIP, int destPort, SnmpV1Trap trap) throws SnmpEncodingException,
            UnknownHostException {
        // This overload takes the trap first and the address after it, unlike the one calling it.
        sendTrap(trap, destIP, destPort, "public");
    }

    // send trap with given community.
    public static void sendTrap(SnmpV1Trap trap, String destIpAddr, int destPort, String community)
            throws SnmpEncodingException, UnknownHostException {
        BerEncoder encoder = new BerEncoder();
        DatagramPacket sendPacket = null;
        encoder.reset();
        encoder.writeV1TrapMessage(trap, community);
        byte[] buf = encoder.getBytes();
        int length = encoder.getLength();

        // Only the first length bytes of the encoder's buffer are sent.
        sendPacket = new DatagramPacket(buf, length);
        sendPacket.setAddress(InetAddress.getByName(destIpAddr));
        sendPacket.setPort(destPort);

        try {
            // The hex dump is built only when the logger level is 0.
            if (Logger.getLevelInt() == 0) {
                Logger.debug("SEND SNMPv1 trap data length = " + length + ", to " + destIpAddr + ":" + destPort);
                Logger.hexDump(buf, 0, length);
            }
            socket.send(sendPacket);
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    /**
     * Add parameters for sending an encrypted Trap. The destPort is also
     * provided, just to uniquely identify this set of params.
     *  
     */
    public static synchronized void addV3Params(String user, String authProtocol, String authPassword,
            String privPassword, byte[] engineID, String destIP, int destPort) {

        // The crypto provider is ensured before any user is configured with passwords.
        UsmCrypto.ensureCryptoProvider();
        UsmUser usmUser = null;
        usmUser = v3Manager.lookupUsmUser(user, engineID);
        // An existing user for this name and engine ID is reconfigured with the new protocols and
        // passwords; when VarBindContainer.flag is 0 it is mapped to this destination and no new
        // user is made.
        if (usmUser != null) {
            v3Manager.configureUsmUser(usmUser, authProtocol, authPassword, privPassword);
            if (VarBindContainer.flag == 0) {
                v3Params.put(trapKey(destIP, destPort), usmUser);
                return;
            }
        }

        usmUser = new UsmUser(user, authProtocol, authPassword, privPassword, engineID);
        v3Manager.addUsmUser(usmUser);
        // Only the first call creates the engine, with host "localhost" and this call's engine ID;
        // later calls with other engine IDs leave it unchanged.
        if (engine == null) {
            engine = new SnmpEngine("localhost", 0, engineID);
            v3Manager.addEngine(engine);
        }

        v3Params.put(trapKey(destIP, destPort), usmUser);

    }

    /**
     * Creates the shared engine if needed, then overwrites its host, ID, time and boots, so it
     * also replaces what addV3Params set; a null host becomes "localhost".
     */
    public static synchronized void setSnmpEngine(String host, byte[] engineId, int engineTime, int engineBoots) {
        if (host == null) {
            host = "localhost";
        }
        if (engine == null) {
            engine = new SnmpEngine(host, 0, engineId);
            v3Manager.addEngine(engine);
        }
        engine.setHost(host);
        engine.setEngineID(engineId);
        engine.setEngineTime(engineTime);
        engine.setEngineBoots(engineBoots);
    }

    /**
     * For example trapKey("h", 162) gives "h:162"; the same host written another way gives a
     * different key and so no match.
     */
    private static String trapKey(String ip, int port) {
        return ip + ":" + port;
    }

    /**
     * Build TransportData from SnmpPdu.
     */
    static TransportData buildTransport(String destIP, int destPort, SnmpPdu pdu, UsmUser usmUser, String community)
            throws SnmpEncodingException {

        SnmpMessage message;
        byte[] data = null;
        int length = 0;
        // The one community serves as both read and write community for the v2c encoding below.
        SnmpTarget trapTarget = new SnmpTarget(destIP, destPort, community, community);

        if (usmUser != null) {
            // encode with USM params
            pdu.setContextEngineID(usmUser.getEngineID());
            message = new SnmpMessage(pdu);
            length = message.encodeForEngine(engine, v3Manager, usmUser);

            data = message.getResult();
        } else {

            BerEncoder encoder = new BerEncoder();
            // The version passed to the encoder here is always SNMPV2.
            encoder.writeMessage(pdu, SnmpConst.SNMPV2, trapTarget.getReadCommunity(), trapTarget
                    .getWriteCommunity());
            data = encoder.getBytes();
            length = encoder.getLength();
        }

        return new TransportData(data, length);

    }

    static void sendPdu(String destIP, int destPort, SnmpPdu pdu, UsmUser usmUser, String community)
            throws SnmpEncodingException {
        try {
            DatagramPacket sendPacket = null; // Packet to be sent
            // Encoding errors propagate to the caller; only I/O failures, including an
            // unresolvable host, are caught and logged.
            TransportData transport = buildTransport(destIP, destPort, pdu, usmUser, community);

            sendPacket = new DatagramPacket(transport.getData(), transport.getLength());

            sendPacket.setAddress(InetAddress.getByName(destIP));
            sendPacket.setPort(destPort);

            if (Logger.getLevelInt() == 0) {
                Logger.debug("SEND v2c/v3 trap data length = " + transport.getLength() + ", to " + destIP + ":"
                        + destPort);
                Logger.hexDump(transport.getData(), 0, transport.getLength());
            }
            socket.send(sendPacket);

        } catch (IOException e) {
            Logger.error(e);
        }
    }

}
