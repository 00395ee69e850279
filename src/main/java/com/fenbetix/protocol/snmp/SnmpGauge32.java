package com.fenbetix.protocol.snmp;

/**
 * Represents an SNMP Gauge32 (Unsigned32) value.
 */
public class SnmpGauge32 extends SnmpUInt
{
	public SnmpGauge32()
	{
	}

	public SnmpGauge32(long value)
	{
		super(value);
	}

	public SnmpGauge32(String value)
	{
		super(value);
	}

	public int getType()
	{
		// 66 is 0x42, the Gauge32 application tag, shared with Unsigned32.
		return 66;
	}

	public String getTypeString()
	{
		return "Gauge32";
	}

	public SnmpDataType copy()
	{
		return new SnmpGauge32(getValue());
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeGauge32(this);
	}
}
