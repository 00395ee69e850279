package com.fenbetix.protocol.snmp;

/**
 * The noSuchObject exception value of SNMPv2: the agent has no such object.
 */
public class NoSuchObject implements SnmpDataType
{
	public int getType()
	{
		// 128 is 0x80, the context tag of noSuchObject.
		return 128;
	}

	public String getTypeString()
	{
		return "NoSuchObject";
	}

	public String toString()
	{
		return "noSuchObject";
	}

	public SnmpDataType copy()
	{
		return new NoSuchObject();
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeNoSuchObject(this);
	}

	/**
	 * All instances are equal.
	 */
	public boolean equals(Object o)
	{
		return o instanceof NoSuchObject;
	}

	public int hashCode()
	{
		return 128;
	}
}
