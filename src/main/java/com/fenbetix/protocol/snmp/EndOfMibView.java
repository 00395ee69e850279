package com.fenbetix.protocol.snmp;

/**
 * The endOfMibView exception value of SNMPv2: a GetNext or GetBulk went past the last object of
 * the agent's MIB view.
 */
public class EndOfMibView implements SnmpDataType
{
	public int getType()
	{
		// 130 is 0x82, the context tag of endOfMibView.
		return 130;
	}

	public String getTypeString()
	{
		return "EndOfMibView";
	}

	public String toString()
	{
		return "endOfMibView";
	}

	public SnmpDataType copy()
	{
		return new EndOfMibView();
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeEndOfMibView(this);
	}

	/**
	 * All instances are equal.
	 */
	public boolean equals(Object o)
	{
		return o instanceof EndOfMibView;
	}

	public int hashCode()
	{
		return 130;
	}
}
