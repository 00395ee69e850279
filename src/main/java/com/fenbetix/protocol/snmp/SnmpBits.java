package com.fenbetix.protocol.snmp;

/**
 * Represents an SNMP BITS value. Bit 0 is the high-order bit (0x80) of the first octet, bit 8 the
 * high-order bit of the second, and so on. It is sent as an OCTET STRING.
 */
public class SnmpBits extends SnmpOctetString
{
	public SnmpBits()
	{
	}

	public SnmpBits(SnmpBits value)
	{
		super(value);
	}

	public String getTypeString()
	{
		return "Bits";
	}

	/**
	 * Lists the numbers of the set bits in braces: {0x80, 0x01} gives "{0, 15}", no set bit gives
	 * "{}".
	 */
	public String toString()
	{
		StringBuffer s = new StringBuffer("{");
		for (int i = 0; i < bytes.length * 8; i++)
		{
			if ((bytes[i / 8] & (0x80 >>> (i % 8))) != 0)
			{
				if (s.length() > 1)
					s.append(", ");
				s.append(i);
			}
		}
		return s.append("}").toString();
	}

	public SnmpDataType copy()
	{
		return new SnmpBits(this);
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeBits(this);
	}
}
