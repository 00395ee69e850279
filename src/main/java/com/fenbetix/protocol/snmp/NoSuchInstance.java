package com.fenbetix.protocol.snmp;

/**
 * The noSuchInstance exception value of SNMPv2: the agent has no such instance of the object.
 */
public class NoSuchInstance implements SnmpDataType
{
	public int getType()
	{
		// 129 is 0x81, the context tag of noSuchInstance.
		return 129;
	}

	public String getTypeString()
	{
		return "NoSuchInstance";
	}

	public String toString()
	{
		return "noSuchInstance";
	}

	public SnmpDataType copy()
	{
		return new NoSuchInstance();
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeNoSuchInstance(this);
	}

	/**
	 * All instances are equal.
	 */
	public boolean equals(Object o)
	{
		return o instanceof NoSuchInstance;
	}

	public int hashCode()
	{
		return 129;
	}
}
