package com.fenbetix.protocol.snmp;

/**
 * The NULL value, sent as the value of each variable in a request.
 */
public class SnmpNull implements SnmpDataType
{
	public int getType()
	{
		// 5 is the BER universal tag for NULL.
		return 5;
	}

	public String getTypeString()
	{
		return "Null";
	}

	public String toString()
	{
		return "NULL";
	}

	public SnmpDataType copy()
	{
		return new SnmpNull();
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeSnmpNull(this);
	}

	/**
	 * All null values are equal.
	 */
	public boolean equals(Object o)
	{
		return o instanceof SnmpNull;
	}

	public int hashCode()
	{
		return 5;
	}
}
