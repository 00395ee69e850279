package com.fenbetix.protocol.snmp;

/**
 * SnmpInform represents an SNMPv2 InformRequest: a notification with the same varbinds as an
 * SnmpTrap that the receiver acknowledges with a Response.
 */
public class SnmpInform extends SnmpV2Notification
{
	SnmpInform()
	{
		super();
		// In the SNMP message version field, 1 means SNMPv2c.
		version = SnmpConst.SNMPV2;
		// -90 is 0xA6 read as a signed byte, the InformRequest PDU tag.
		setCommand(SnmpConst.INFORM);
	}

	/**
	 * Constructs a SnmpInform with SysUpTime, SnmpTrapOID oid and some items.
	 */
	public SnmpInform(long timeStamp, SnmpOID oid, SnmpVarBind[] binds)
	{
		super(timeStamp, oid, binds);
		setCommand(SnmpConst.INFORM);
	}

	/**
	 * Constructs a clone of this SnmpInform.
	 */
	public SnmpInform(SnmpInform inform)
	{
		super(inform);
	}

	public int getType()
	{
		return SnmpConst.INFORM;
	}

	public String getTypeString()
	{
		return "Inform";
	}

	public SnmpDataType copy()
	{
		return new SnmpInform(this);
	}
}
