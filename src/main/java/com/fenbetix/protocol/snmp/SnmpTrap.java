package com.fenbetix.protocol.snmp;

import java.util.Hashtable;

/**
 * SnmpTrap represents an SNMPv2c Trap or V2 Notification. Syntax of SNMPv2c Trap
 * is exactly the same as SNMPv2 Notification, so this class extends the
 * <code>SnmpV2Notification</code> class and provides a conversion mechanism
 * from SnmpTrap to <code>SnmpV1Trap</code>.
 *  
 */
public class SnmpTrap extends SnmpV2Notification {
    /**
     * This is an instance initializer, so every construction refills the static table; put
     * replaces equal keys, so the contents stay the same.
     */
    static Hashtable trapCodes = new Hashtable();

    {
        trapCodes.put(SnmpV2Notification.COLD_START_TRAP_OID, new Integer(SnmpV1Trap.COLD_START_TRAP));
        trapCodes.put(SnmpV2Notification.WARM_START_TRAP_OID, new Integer(SnmpV1Trap.WARM_START_TRAP));
        trapCodes.put(SnmpV2Notification.LINK_DOWN_TRAP_OID, new Integer(SnmpV1Trap.LINK_DOWN_TRAP));
        trapCodes.put(SnmpV2Notification.LINK_UP_TRAP_OID, new Integer(SnmpV1Trap.LINK_UP_TRAP));
        trapCodes.put(SnmpV2Notification.AUTHENTICATION_FAILURE_TRAP_OID, new Integer(SnmpV1Trap.AUTHENTICATION_FAILURE_TRAP));
        trapCodes.put(SnmpV2Notification.EGPNEIGHBOR_LOSS_OID, new Integer(SnmpV1Trap.EGPNEIGHBOR_LOSS_TRAP));
    }

    SnmpTrap() {
        super();
        // In the SNMP message version field, 1 means SNMPv2c.
        version = SnmpConst.SNMPV2;
        // -89 is 0xA7 read as a signed byte, the SNMPv2-Trap PDU tag; getType returns the same
        // value.
        setCommand(SnmpConst.V2TRAP);
    }

    /**
     * Constructs a SnmpTrap with SysUpTime, SnmpTrapOID oid and some items.
     *  
     */
    public SnmpTrap(long timeStamp, SnmpOID oid, SnmpVarBind[] binds) {
        super(timeStamp, oid, binds);
        setCommand(SnmpConst.V2TRAP);
    }

    /**
     * Constructs a SnmpTrap with SysUpTime, SnmpTrapOID oid.
     *  
     */
    public SnmpTrap(long timeStamp, SnmpOID oid) {
        this(timeStamp, oid, null);
    }

    /**
     * Constructs a clone of this SnmpTrap.
     *  
     */
    public SnmpTrap(SnmpTrap trap) {
        super(trap);
    }

    public int getType() {
        return SnmpConst.V2TRAP;
    }

    public String getTypeString() {
        return "V2Trap";
    }

    /**
     * Enterprise OID used by toV1Trap when the trap OID is not enterprise specific and no
     * snmpTrapEnterprise varbind is present.
     */
    static final SnmpOID snmpTrapsOid = new SnmpOID(".1.3.6.1.6.3.1.1.5");

    // convert this SnmpTrap to SnmpV1Trap using my ipAddress as the
    // agent-addr field in the v1Trap
    public SnmpV1Trap toV1Trap() {
        // The v1 agent-addr is taken from this trap's own address.
        return toV1Trap(getIpAddress());
    }

    // convert this SnmpTrap to SnmpV1Trap using the specified 'ipAddress' as
    // the
    // agent-addr field in the v1Trap
    public SnmpV1Trap toV1Trap(String ipAddress) {

        int flag = VarBindContainer.flag;
        SnmpV1Trap v1Trap = null;
        SnmpVarBind[] vbs = this.getObjects();

        // denote if v2trap varBind[i] has been handled(sorted into v1trap)
        boolean[] varBindHandled = new boolean[vbs.length];

        // Varbind 1 must hold the snmpTrapOID value as an SnmpOID; any other value type throws
        // ClassCastException.
        SnmpOID trapOid = (SnmpOID) varBindList.get(1).getValue();
        // Only an exact match with one of the six standard trap OIDs yields a generic code; every
        // other OID is treated as enterprise specific.
        Integer trapGeneric = (Integer) trapCodes.get(trapOid);
        int trapSpecific = 0;

        if (trapGeneric == null) { // not generic trap so we are looking for
            // last non zero element in the trapOid
            int lengthOfOid = trapOid.getLength();
            // With enterprise E, both E.0.7 and E.7 give enterprise E and specific 7, which
            // reverses SnmpV1Trap.toV2Trap.
            if (trapOid.get(lengthOfOid - 2) == 0) { // trapOid is like
                // 1.3.6.0.xxx.0.y so
                // remove two last components
                v1Trap = new SnmpV1Trap(trapOid.suboid(0, lengthOfOid - 2));
            } else {
                v1Trap = new SnmpV1Trap(trapOid.suboid(0, lengthOfOid - 1));
            }
            trapSpecific = trapOid.get(lengthOfOid - 1);
        }

        for (int i = 0; (flag != 0 && i == 0) || i < vbs.length; i++) {
            // The first snmpTrapEnterprise varbind is used only when the trap OID has not already
            // set the enterprise.
            if (v1Trap == null && vbs[i].getName().equals(SnmpV2Notification.SNMP_TRAP_ENTERPRISE_OID)) {
                // snmpTrapEnterprise is present
                v1Trap = new SnmpV1Trap((SnmpOID) vbs[i].getValue());
                // Marked so the enterprise varbind is not copied into the v1 varbind list as well.
                varBindHandled[i] = true;

                // Skips the Counter64 check for the varbind just consumed.
                if (flag == 0) {
                    continue;
                }
            }
            // Marking it handled keeps the copy loop below from adding it.
            if (vbs[i].getValue().getType() == 70) {
                // VarBinds with Counter64 value are not allowed in Version 1
                varBindHandled[i] = true;
            }
        }

        if (v1Trap == null) { // no snmpTrapEnterprise found
            v1Trap = new SnmpV1Trap(snmpTrapsOid); // use snmpTraps as
            // enterprise oid
        }

        for (int i = 0; (flag != 0 && i == 0) || i < vbs.length; i++) {
            if (!varBindHandled[i]) {
                v1Trap.addVarBind(vbs[i]);
            }
        }

        // Varbind 0 must hold sysUpTime as SnmpTimeTicks, which becomes the v1 timestamp.
        v1Trap.setTimestamp(((SnmpTimeTicks) varBindList.get(0).getValue()).getValue());

        v1Trap.setIpAddress(ipAddress);

        if (trapGeneric == null) {
            // setSpecific forces generic to 6; calling setGeneric with a value below 6 afterwards
            // would reset specific to 0.
            v1Trap.setSpecific(trapSpecific);
            v1Trap.setGeneric(6);

            if (flag != 0) {
                v1Trap.setGeneric(trapGeneric.intValue());
            }

        } else {
            // setGeneric with a value below 6 also resets specific to 0.
            v1Trap.setGeneric(trapGeneric.intValue());
        }

        // The v1 trap keeps this trap's community.
        v1Trap.setCommunity(getCommunity());

        return v1Trap;
    }

    public SnmpDataType copy() {
        return new SnmpTrap(this);
    }

}
