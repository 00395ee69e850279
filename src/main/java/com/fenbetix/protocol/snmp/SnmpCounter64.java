package com.fenbetix.protocol.snmp;

import java.math.BigInteger;

/**
 * A class which encapsulate SnmpCounter64 data type. Register wrap-up will show itself
 * as a circular series.
 *
 */
public class SnmpCounter64 implements SnmpDataType
{
	/**
	 * Holds the unsigned count as a non-negative BigInteger in the range 0 to MAX_VALUE.
	 */
	BigInteger value;
	boolean readOnly = false;
	
	/**
	 * The maximum unsigned 64-bit value, 18446744073709551615.
	 */
	public static final SnmpCounter64 MAX_VALUE = new SnmpCounter64("18446744073709551615");

	/**
	 * The flag is set after construction, so the constructor can still assign the value;
	 * afterwards inc and setValue throw for this shared constant.
	 */
	static
	{
		MAX_VALUE.readOnly = true;
	}
	
	public SnmpCounter64()
	{
		value = BigInteger.valueOf(0);
		value.clearBit(65);
	}

	public SnmpCounter64(long value)
	{
		// The mask drops the sign bit: -1 becomes 9223372036854775807, not MAX_VALUE. Counts of
		// 2^63 or more must come in as a BigInteger or String.
		this.value = BigInteger.valueOf(value & Long.MAX_VALUE);
		this.value.clearBit(65);
	}
	
    public SnmpCounter64(BigInteger value)
	{
		this.value = value;
		this.value.clearBit(65);
	}

	public SnmpCounter64(String value)
	{
		this.value = new BigInteger(value);
		this.value.clearBit(65);
	}

	public SnmpCounter64(SnmpCounter64 value)
	{
		// Rebuilds from the byte array, so the copy is a separate BigInteger with the same numeric
		// value.
		this.value = new BigInteger(value.value.toByteArray());
		this.value.clearBit(65);
	}

	/**
	 * Gets a BigInteger representing unsigned 64-bit interger value
	 */
	public BigInteger getValue()
	{
		return value;
	}

	/**
	 * Increases value by the passed value. If passed value is greater than 0x7FFFFFFFFFFFFFFF, it will be treated as
	 * value & 0x7FFFFFFFFFFFFFFF.
	 *
	 * @param value The value to increase by.
	 *
	 */
	public void inc(long value)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("This method is not supported for SnmpCounter64.MAX_VALUE");
		}

		this.value = this.value.add(BigInteger.valueOf(value & Long.MAX_VALUE));
		// Going past MAX_VALUE resets to zero without keeping the remainder: MAX_VALUE - 1 plus 5
		// gives 0, not 3.
		if (this.value.compareTo(MAX_VALUE.value) > 0)
		{
			this.value = BigInteger.ZERO;
		}
		
		this.value.clearBit(65);
	}

	/**
	 * Increases value by 1.
	 */
	public void inc()
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("This method is not supported for SnmpCounter64.MAX_VALUE");
		}

		value = value.add(BigInteger.ONE);
		if (value.compareTo(MAX_VALUE.value) > 0)
		{
			value = BigInteger.ZERO;
		}
		value.clearBit(65);
	}

	/**
	 * Sets the value for this SnmpCounter64.
	 *
	 * @param value value & Long.MAX_VALUE is used. Therefore, the effective range of
	 * value is [0, 9223372036854775807(0x7FFFFFFFFFFFFFFF)].
	 *
	 */
	public void setValue(long value)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("This method is not supported for SnmpCounter64.MAX_VALUE");
		}

		this.value = BigInteger.valueOf(value & Long.MAX_VALUE);
		this.value.clearBit(65);
	}

	/**
	 * Sets the value for this SnmpCounter64
	 *
	 * @param value The value used to assign for this SnmpCounter64, it should >= 0.
	 *
	 */
	public void setValue(BigInteger value)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("This method is not supported for SnmpCounter64.MAX_VALUE");
		}

		this.value = new BigInteger(value.toByteArray());
		this.value.clearBit(65);
	}

	/**
	 * Gets the string representation of this SnmpCounter64.
	 */
	public String toString()
	{
		return "" + getValue();
	}

	/**
	 * Gets the SNMP type code. value.
	 */
	public int getType()
	{
		// 70 is 0x46, the Counter64 application tag.
		return 70;
	}

	/**
	 * Gets a textual representation of this type.
	 */
	 public String getTypeString()
	{
		return "Counter64";
	}

	 /**
	 * Gets a deep copy of this instance.
	 */
	public SnmpDataType copy()
	{
		return new SnmpCounter64(this);
	}

	/**
	 * Encodes this type into the stream
	 *
	 * @return number of bytes encoded
	 */
	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeCounter64(this);
	}

	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (o == null || ! (o instanceof SnmpCounter64))
		{
			return false;
		}
		// Equality is by numeric value, so copies compare equal, and hashCode follows the same
		// value.
		return value.equals(((SnmpCounter64) o).value);
	}

	public int hashCode()
	{
		return value.hashCode();
	}
}
