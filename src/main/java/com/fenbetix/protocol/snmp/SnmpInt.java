package com.fenbetix.protocol.snmp;

/**
 * Represents an SNMP INTEGER (Integer32) value.
 */
public class SnmpInt implements SnmpDataType
{
	int value = 0;

	/**
	 * Constructs a SnmpInt with its value initialized with 0.
	 */
	public SnmpInt()
	{
	}

	public SnmpInt(int value)
	{
		this.value = value;
	}

	/**
	 * Non-numeric text throws NumberFormatException.
	 */
	public SnmpInt(String value)
	{
		this(Integer.parseInt(value));
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public int getType()
	{
		// 2 is the BER universal tag for INTEGER.
		return 2;
	}

	public String getTypeString()
	{
		return "Integer";
	}

	public String toString()
	{
		return "" + value;
	}

	public SnmpDataType copy()
	{
		return new SnmpInt(value);
	}

	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeSnmpInt(this);
	}

	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (o == null || !(o instanceof SnmpInt))
			return false;
		return ((SnmpInt) o).value == value;
	}

	public int hashCode()
	{
		return value;
	}
}
