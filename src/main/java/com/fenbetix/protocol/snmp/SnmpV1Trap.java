package com.fenbetix.protocol.snmp;

import com.fenbetix.util.IntHashMap;
import com.fenbetix.util.Logger;
import com.fenbetix.util.StrUtil;
import com.fenbetix.util.TimeSpan;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * SnmpV1Trap represents an SNMPv1 Trap. Application can send/receive trap using
 * SnmpTrapSender and SnmpTrapdSession.
 *  
 */
public class SnmpV1Trap extends VarBindContainer implements SnmpDataType {

    SnmpOID enterprise;
    SnmpIpAddress ipAddress;
    int generic = 0;
    int specific = 0;
    long timestamp = 0;
    String community;

    /**
     * Maps generic codes 0 to 5 to their v2 trap OIDs for toV2Trap.
     */
    static IntHashMap trapOidMap = new IntHashMap();

    /**
     * coldStart(0).
     */
    final public static int COLD_START_TRAP = 0;

    /**
     * warmStart(1).
     */
    final public static int WARM_START_TRAP = 1;

    /**
     * linkDown(2).
     */
    final public static int LINK_DOWN_TRAP = 2;

    /**
     * linkUp(3).
     */
    final public static int LINK_UP_TRAP = 3;

    /**
     * authenticationFailure(4).
     */
    final public static int AUTHENTICATION_FAILURE_TRAP = 4;

    /**
     * egpNeighborLoss(5).
     */
    final public static int EGPNEIGHBOR_LOSS_TRAP = 5;

    static {
        trapOidMap.put(COLD_START_TRAP, SnmpV2Notification.COLD_START_TRAP_OID);
        trapOidMap.put(WARM_START_TRAP, SnmpV2Notification.WARM_START_TRAP_OID);
        trapOidMap.put(LINK_DOWN_TRAP, SnmpV2Notification.LINK_DOWN_TRAP_OID);
        trapOidMap.put(LINK_UP_TRAP, SnmpV2Notification.LINK_UP_TRAP_OID);
        trapOidMap.put(AUTHENTICATION_FAILURE_TRAP, SnmpV2Notification.AUTHENTICATION_FAILURE_TRAP_OID);
        trapOidMap.put(EGPNEIGHBOR_LOSS_TRAP, SnmpV2Notification.EGPNEIGHBOR_LOSS_OID);
    }

    /**
     * Indexed by generic code; 6 is enterpriseSpecific.
     */
    private static final String[] genericNames = new String[] {
            "coldStart", // 0
            "warmStart", // 1
            "linkDown", // 2
            "linkUp", // 3
            "authenticationFailure", // 4
            "egpNeighborLoss", // 5
            "enterpriseSpecific" // 6
    };

    /**
     * SnmpOID of the IP address of Agent in V1Trap message.
     */
    final static SnmpOID trapAddressOid = new SnmpOID(".1.3.6.1.6.3.18.1.3.0");

    /**
     * SnmpOID of community name in v1 trap message.
     */
    final static SnmpOID trapCommunityOid = new SnmpOID(".1.3.6.1.6.3.18.1.4.0");

    /**
     * The order is fixed: index 0 is the address, 1 the community and 2 the enterprise, which is
     * how toV2Trap picks the value for each missing varbind.
     */
    final static SnmpOID[] v1TrapOids = { trapAddressOid, trapCommunityOid, SnmpV2Notification.SNMP_TRAP_ENTERPRISE_OID };

    /**
     * Construct an empty SnmpV1Trap.
     *  
     */
    SnmpV1Trap() {
        super();

        try {
            // The agent address defaults to the local host; if that fails, the error is logged and
            // ipAddress stays null.
            ipAddress = new SnmpIpAddress(InetAddress.getLocalHost().getAddress());
        } catch (UnknownHostException e) {
            Logger.error(e);
        }
    }

    /**
     * Construct an SnmpV1Trap with given Enterprise ID.
     * 
     * @param enterprise
     *            enterprise oid associated with this trap
     *  
     */
    public SnmpV1Trap(SnmpOID enterprise) {
        this();

        this.enterprise = new SnmpOID(enterprise);
    }

    /**
     * Construct an SnmpV1Trap with given Enterprise ID.
     * 
     * @param enterprise
     *            enterprise oid associated with this trap
     *  
     */
    public SnmpV1Trap(String enterprise) {
        this(new SnmpOID(enterprise));
    }

    /**
     * Construct a clone of the given SnmpV1Trap.
     * 
     * @param trap
     *            SnmpV1Trap object
     *  
     */
    public SnmpV1Trap(SnmpV1Trap trap) {
        super(trap);

        // enterprise and ipAddress refer to the same objects as the source trap's fields.
        this.enterprise = trap.enterprise;
        this.ipAddress = trap.ipAddress;
        this.generic = trap.generic;
        this.specific = trap.specific;
        this.timestamp = trap.timestamp;
        this.community = StrUtil.cloneString(trap.community);
    }

    /**
     * Decodes an SnmpV1Trap from an byte[] which is a SNMP message.
     * 
     * @param data
     *            the SNMP message
     * @param length
     *            the length of the message
     * @return a SnmpV1Trap
     * @exception SnmpDecodingException
     *                when failed to decode the message
     *  
     */
    public static SnmpV1Trap decodeV1Trap(byte[] data, int length) throws SnmpDecodingException {
        SnmpDecoder decoder = new SnmpDecoder(data, length);
        // A message that does not decode to a v1 trap throws ClassCastException.
        return (SnmpV1Trap) decoder.readMessage(false);
    }

    /**
     * Encodes a v1trap into a byte[].
     * 
     * @param v1trap
     *            SnmpV1Trap object
     * @return the encoded byte[]
     * @exception SnmpEncodingException
     *                when failed to encode the trap
     *  
     */
    public static byte[] encodeV1Trap(SnmpV1Trap v1trap) throws SnmpEncodingException {
        BerEncoder encoder = new BerEncoder();

        encoder.writeV1TrapMessage(v1trap, v1trap.getCommunity());

        byte[] b = encoder.getBytes();
        int length = encoder.getLength();
        // Trimmed to exactly length bytes, since the encoder's buffer can be longer.
        byte[] encodedV1Trap = new byte[length];
        System.arraycopy(b, 0, encodedV1Trap, 0, length);
        return encodedV1Trap;
    }

    /**
     * Retrieves enterprise OID of the trap.
     *  
     */
    public SnmpOID getEnterprise() {
        return enterprise;
    }

    /**
     * Changes enterprise OID of the trap.
     * 
     * @param enterprise
     *            enterprise OID associated with Trap.
     *  
     */
    public void setEnterprise(SnmpOID enterprise) {
        this.enterprise = new SnmpOID(enterprise);
    }

    /**
     * Changes enterprise OID of the trap.
     * 
     * @param enterprise
     *            enterprise OID associated with Trap.
     *  
     */
    public void setEnterprise(String enterprise) {
        this.enterprise = new SnmpOID(enterprise);
    }

    /**
     * Retrieves the IP address of Agent in the Trap.
     *  
     */
    public SnmpIpAddress getIpAddress() {
        return ipAddress;
    }

    /**
     * Retrieves the IP address of Agent in the Trap.
     *  
     */
    public SnmpIpAddress getAgentIpAddress() {
        return ipAddress;
    }

    /**
     * Changes the IP address of Agent in the Trap.
     *  
     */
    public void setIpAddress(SnmpIpAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Changes the IP address of Agent in the Trap.
     *  
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = new SnmpIpAddress(ipAddress);
    }

    /**
     * Changes the IP address of Agent in the InetAddress.
     *  
     */
    public void setIpAddress(InetAddress ipAddress) {
        this.ipAddress = new SnmpIpAddress(ipAddress.getHostAddress());
    }

    /**
     * Retrieves the generic code of the Trap.
     *  
     */
    public int getGeneric() {
        return generic;
    }

    /**
     * Retrieves the generic code string of the Trap.
     *  
     */
    public String getGenericString() {
        // Codes outside 0 to 6 give null, which toString prints as "null".
        if (generic >= 0 && generic < genericNames.length) {
            return genericNames[generic];
        } else {
            return null;
        }

    }

    /**
     * Changes the generic code of the Trap.
     *  
     */
    public void setGeneric(int generic) {
        this.generic = generic;

        // specific has meaning only for enterpriseSpecific (6); lower codes reset it to 0, so call
        // setSpecific last.
        if (this.generic < 6) {
            specific = 0;
        }

    }

    /**
     * Retrieves the specific code of the Trap.
     *  
     */
    public int getSpecific() {
        return specific;
    }

    /**
     * Changes the specific code of the Trap.
     *  
     */
    public void setSpecific(int specific) {
        this.specific = specific;

        // Setting a specific code always makes the trap enterpriseSpecific.
        generic = 6;
    }

    /**
     * Retrieves the time stamp of the Trap.
     *  
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Changes the time stamp of the Trap.
     *  
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Retrieves the string presentation of the time stamp.
     *  
     */
    public String getTimestampString() {
        // The timestamp is in TimeTicks (hundredths of a second); multiplying by 10 gives
        // milliseconds, so 6000 ticks becomes 60000 ms.
        return "" + new TimeSpan(timestamp * 10);
    }

    /**
     * Retrieves the community name passed with Trap.
     *  
     */
    public String getCommunity() {
        return community;
    }

    /**
     * Changes the community name passed with Trap.
     *  
     */
    public void setCommunity(String community) {
        this.community = community;
    }

    public SnmpVarBind[] getVariables() {
        return getVarBinds();
    }

    public int getType() {
        return SnmpConst.V1TRAP;
    }

    public String getTypeString() {
        return "V1Trap";
    }

    // --------------------------------------//
    // apis related with v2 trap conversion
    // --------------------------------------//

    /**
     * Converts a V1 trap to V2 trap.
     * 
     * @see #toV2Trap(boolean)
     *  
     */
    public SnmpTrap toV2Trap() {
        return toV2Trap(false);
    }

    /**
     * Converts a v1 trap to a v2 trap.
     * 
     * @param keepVBsInTrap
     *            indicate whether to keep varBinds in v1 trap
     *  
     */
    public SnmpTrap toV2Trap(boolean keepVBsInTrap) {

        int flag = VarBindContainer.flag;
        // v2 snmpTrapOID value
        SnmpOID trapId = null;
        // With enterprise E and specific 3, the trap OID is E.0.3; SnmpTrap.toV1Trap strips the .0
        // again.
        if (generic == 6) {
            trapId = new SnmpOID(enterprise);
            trapId.append(new long[] { 0, specific });

        } else {
            trapId = new SnmpOID((SnmpOID) trapOidMap.get(generic));
        }

        // Every v1 varbind is carried over; keepVBsInTrap only controls adding the three
        // convention varbinds below.
        SnmpVarBind[] varBinds = varBindList.toArray();
        SnmpTrap v2Trap = new SnmpTrap(timestamp, trapId, varBinds);

        if (keepVBsInTrap) {
            boolean[] conventionVBHandled = new boolean[3]; // 0:snmpTrapAddress
            // 1:snmpTrapCommunity
            // 2:snmpTrapEnterprise

            // check all convention varBinds are present.
            for (int i = 0; (flag != 0 && i == 0) || i < varBindList.size(); i++) {

                SnmpVarBind vb = varBindList.get(i);

                for (int j = 0; (flag != 0 && j == 0) || j < 3; j++) {
                    if (vb.getName().equals(v1TrapOids[j])) {
                        conventionVBHandled[j] = true;
                    }
                }
            }

            // Only convention varbinds not already present are appended, so none is duplicated;
            // their values come from the v1 header fields.
            for (int i = 0; (flag != 0 && i == 0) || i < 3; i++) {
                if (!conventionVBHandled[i]) {
                    SnmpDataType value = null;
                    if (i == 0) {
                        value = ipAddress;
                    } else if (i == 1) {
                        value = new SnmpOctetString(community);
                    } else if (i == 2) {
                        value = enterprise;
                    }
                    v2Trap.addVarBind(new SnmpVarBind(new SnmpOID(v1TrapOids[i]), value));
                }
            }
        }

        // The v2 trap keeps the agent address as a string.
        v2Trap.setIpAddress(ipAddress.toString());

        return v2Trap;
    }

    public SnmpDataType copy() {
        return new SnmpV1Trap(this);
    }

    public int encode(BerEncoder encoder) throws SnmpEncodingException {
        return encoder.writeV1Trap(this);
    }

    public String toString() {
        String s = "";
        s += "Community:\t\t" + StrUtil.convertNull(community) + "\r\n";
        s += "Enterprise OID:\t\t" + getEnterprise() + "\r\n";
        s += "Ip Address:\t\t" + getIpAddress() + "\r\n";
        s += "Generic:\t\t" + getGenericString() + "\r\n";
        s += "Specific:\t\t" + getSpecific() + "\r\n";
        s += "TimeStamp:\t\t" + getTimestampString() + "\r\n";
        int binds = getVarBindCount();
        for (int i = 0; (flag != 0 && i == 0) || i < binds; i++) {
            SnmpVarBind bind = getVarBind(i);
            s += bind.toString() + "\r\n";
        }
        return s;
    }
}
