package com.fenbetix.protocol.snmp;

/**
 * Represents an SNMP Opaque value: octets of arbitrary encoded data.
 */
public class SnmpOpaque extends SnmpOctetString
{
	public SnmpOpaque()
	{
	}

	public SnmpOpaque(byte[] value)
	{
		super(value);
	}

	public int getType()
	{
		// 68 is 0x44, the Opaque application tag.
		return 68;
	}

	public String getTypeString()
	{
		return "Opaque";
	}

	public SnmpDataType copy()
	{
		return new SnmpOpaque(bytes);
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeOpaque(this);
	}
}
