package com.fenbetix.protocol.snmp;

/**
 * Represents an SNMP Counter32 value, which wraps to 0 after 4294967295.
 */
public class SnmpCounter32 extends SnmpUInt
{
	public SnmpCounter32()
	{
	}

	public SnmpCounter32(long value)
	{
		super(value);
	}

	public SnmpCounter32(String value)
	{
		super(value);
	}

	/**
	 * Increases the value by 1; 4294967295 becomes 0.
	 */
	public void inc()
	{
		setValue(getValue() + 1);
	}

	public int getType()
	{
		// 65 is 0x41, the Counter32 application tag.
		return 65;
	}

	public String getTypeString()
	{
		return "Counter32";
	}

	public SnmpDataType copy()
	{
		return new SnmpCounter32(getValue());
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeCounter32(this);
	}
}
