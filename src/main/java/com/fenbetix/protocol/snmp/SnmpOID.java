package com.fenbetix.protocol.snmp;

import com.fenbetix.util.StringList;

/**
 * A wrapper-class for Sub-Object Identifier. Object Identifiers are the mechanism used to uniquely identify all
 * manageable objects in the network. A SnmpOID is simply a sequence of non-negative integers used to identify a
 * specific resource.
 *
 */
public class SnmpOID implements SnmpDataType, Comparable
{
	/**
	 * Never null in the constructors shown; an empty array is the zero-length OID.
	 */
	protected int[] _value = new int[0];

	/**
	 * Maximum number of sub-identifiers in an object identifier
	 */
	public static final int MAX_LENGTH = 128;

	public SnmpOID()
	{
	}

	/**
	 * Construct SnmpOID from its string representation.
	 */
	public SnmpOID(String value)
	{
		if (value == null)
		{
			return;
		}
		_value = parseOid(value);
	}

	public SnmpOID(int[] value, int length)
	{
		this(value, 0, length);
	}

	public SnmpOID(int[] value, int from, int numSubOids)
	{
		this();
		// Throws unless the range lies inside the array. The one exemption is from == 0 on an
		// empty array, so an empty range at the end of a non-empty array (from == value.length)
		// still throws.
		if (from >= value.length || from < 0 || from + numSubOids > value.length)
		{
			if (from != value.length || from != 0)
			{
				throw new IndexOutOfBoundsException("offset: " + from + ", length: " + numSubOids +
													", data length: " + value.length);
			}
		}

		// The 128 limit is checked only by the range constructors; append and setValue do not
		// check it.
		if (numSubOids > MAX_LENGTH)
		{
			throw new IllegalArgumentException("OID containts too many sub-identifiers");
		}

		if (value != null)
		{
			_value = new int[numSubOids];
			// Copies, so later changes to the caller's array do not reach this OID.
			System.arraycopy(value, from, _value, 0, numSubOids);
		}
	}

	public SnmpOID(int[] value)
	{
		this(value, value.length);
	}

	public SnmpOID(long[] value, int numSubOids)
	{
		this(value, 0, numSubOids);
	}

	public SnmpOID(long[] value, int from, int numSubOids)
	{
		this();

		// Here an overlong length fails inside the bounds test, so it throws
		// IndexOutOfBoundsException rather than IllegalArgumentException.
		if (from >= value.length || from < 0 || from + numSubOids > value.length || numSubOids > MAX_LENGTH)
		{
			if (from != value.length || from != 0)
			{
				throw new IndexOutOfBoundsException("offset: " + from + ", length: " + numSubOids +
													", data length: " + value.length);
			}
		}

		if (value != null)
		{
			_value = new int[numSubOids];
			copyLongs(value, from, _value, 0, numSubOids);
		}
	}

	/**
	 * Constructs an instance of oid1 + oid2.
	 *
	 */
	public SnmpOID(SnmpOID oid1, SnmpOID oid2)
	{
		_value = new int[oid1._value.length + oid2._value.length];
		System.arraycopy(oid1._value, 0, _value, 0, oid1._value.length);
		System.arraycopy(oid2._value, 0, _value, oid1._value.length, oid2._value.length);
	}

	public SnmpOID(int[] oid1, int[] oid2)
	{
		_value = new int[oid1.length + oid2.length];
		System.arraycopy(oid1, 0, _value, 0, oid1.length);
		System.arraycopy(oid2, 0, _value, oid1.length, oid2.length);
	}

	private static void copyLongs(long[] source, int srcOffset, int[] destination, int dstOffset, int length)
	{
		for(int i=0;i<length;i++)
		{
			// The narrowing cast keeps the low 32 bits: 4294967295L becomes -1, which formatOid
			// prints back as 4294967295.
			destination[dstOffset++]=(int)source[srcOffset++];
		}
	}

	/**
	 * Convert an array of longs to a SnmpOID
	 *
	 */
	public SnmpOID(long[] value)
	{
		this(value, value.length);
	}

	/**
	 * Copy constructor.
	 */
	public SnmpOID(SnmpOID value)
	{
		this(value._value);
	}

	/**
	 * Determines the index at which the passed OID occurs in this OID.
	 *
	 * @return The index in this OID at which the searched OID has been found or -1.
	 *
	 */
	public int indexOf(SnmpOID soid)
	{
		// The search OID must be non-empty; searchValue[0] is read unconditionally.
		int[] searchValue = soid._value;
		if (searchValue.length > _value.length)
		{
			return -1;
		}
		// Equal lengths can only match at index 0, so a differing first sub-id settles it early.
		if (searchValue.length == _value.length && searchValue[0] != _value[0])
		{
			return -1;
		}

		for (int outer = 0; outer < _value.length; outer++)
		{
			if (_value[outer] == searchValue[0])
			{
				boolean allEqual = true;
				for (int inner = 1; inner < searchValue.length; inner++)
				{
					// Running past the end means no later start fits either, so the search stops.
					if (outer + inner >= _value.length)
					{
						return -1;
					}
					if (searchValue[inner] != _value[outer + inner])
					{
						allEqual = false;
						break;
					}
				}
				if (allEqual)
				{
					return outer;
				}
			}
		}
		return -1;
	}

	/**
	 * Gets a suboid of this SnmpOID. Sub-identifier is the sequence of sub-identifiers from the input parameter start
	 * up to the last sub-identifier in this instance.
	 *
	 * @param start Starting index for suboid.
	 *
	 */
	public SnmpOID suboid(int start)
	{
		// suboid(getLength()) on a non-empty OID throws; see the range check in the constructor.
		return new SnmpOID(_value, start, _value.length - start);
	}

	/**
	 * Gets a suboid of this SnmpOID. Sub-identifier is the sequence of sub-identifiers from the input parameter start
	 * up to the end-th sub-identifier in this instance, exclusive.
	 *
	 * @param start Starting index for suboid.
	 * @param end The last index of suboid, exclusive.
     *
	 */
	public SnmpOID suboid(int start, int end)
	{
		return new SnmpOID(_value, start, end - start);
	}

	/**
	 * Gets length of this instance.
	 *
	 */
	public int getLength()
	{
		return _value.length;
	}

	/**
	 * Gets the sub-identifiers of this instance.
	 *
	 */
	public int[] getValue()
	{
		// Returns the internal array: changing it changes this OID and its hash code.
		return _value;
	}

	/**
	 * Gets a sub-identifier specified by the index.
	 *
     * @param index index of sub-identifier.
	 */
	public int get(int index)
	{
		return _value[index];
	}

	/**
	 * Sets value of this instance.
	 *
	 * @param value A copy on this array is not made, therefore it should not be changed outside.
	 *
	 */
	public void setValue(int[] value)
	{
		// The caller's array is shared, not copied.
		_value = value;
	}

	/**
	 * Sets value of this instance.
	 *
	 * @param value new value of this SnmpOID
	 */
	public void setValue(long[] value)
	{
		_value = new int[value.length];

		for (int i = 0; i < value.length; i++)
		{
			_value[i] = (int) value[i];
		}
	}

	/**
	 * Sets value of this SnmpOID.
	 *
	 * @param value String representation of new value, the same as the one accepted by the constructor.
	 *
	 */
	public void setValue(String value)
	{
		_value = parseOid(value);
	}

	/**
	 * Sets value of this SnmpOID.
	 *
	 */
	public void setValue(SnmpOID value)
	{
		// Afterwards both instances share one array until either one appends or is set again.
		setValue(value._value);
	}

	/**
	 * Return true if this instance ends with the given String.
	 * For example: SnmpOID("1.2.3.4").endsWith("3.4") == true.
	 *
	 */
	public boolean endsWith(String ending)
	{
		if (_value.length == 0)
		{
			return false;
		}
		// A suffix longer than this OID does not match. An empty suffix matches.
		return matchesSuffix(parseOid(ending));
	}

    private boolean matchesSuffix(int[] sufValue)
    {
        if (sufValue.length > _value.length)
        {
            return false;
        }
        int i = _value.length - 1;
		int j = sufValue.length - 1;
		for (; j >= 0; i--, j--)
		{
			if (_value[i] != sufValue[j])
			{
				return false;
			}
		}
		return true;
    }

	/**
	 * Return true if this instance ends with the given SnmpOID.
	 *
	 */
	public boolean endsWith(SnmpOID ending)
	{
		if (_value.length == 0)
		{
			return false;
		}

		return matchesSuffix(ending._value);
	}

	/**
	 * Return true if this instance ends with the given array of sub-ids.
	 *
	 */
	public boolean endsWith(int[] ending)
	{
		if (_value.length == 0)
		{
			return false;
		}
		return matchesSuffix(ending);
	}

	/**
	 * Parse OID string.
	 */
	private static int[] parseOid(String str)
	{
		int length = 0;
		char[] chars = str.toCharArray();

		if (chars.length == 0)
		{
			return new int[0];
		}
		// 1.2.3 = ".1.2.3"
		if (chars[0] != '.')
		{
			length++;
		}
        for(int i = 0; i < chars.length; i++)
        {
            if(chars[i] == '.')
            {
                 length++;
            }
        }

		if (length == 0)
		{
			return new int[0];
		}

		int[] oidValue = new int[length];

		length = 0; // index of the current place in data for field
		int num = 0; // value of the current field

		int i = 0;
		if (chars[0] == '.')
		{
			i++;    // start from first completed field..
		}
        for(; i < chars.length; i++)
        {
            if(chars[i] == '.')
            {
                oidValue[length++] = num;
                num = 0;                                    //reset for the next cycle
            }
            else
            {
                // Decimal accumulation: "135" goes 1, 13, 135.
                num = num * 10 + (chars[i] - '0');
            }
        }
		// store last calculated value as the last element in oid
		oidValue[length++] = num;
		return oidValue;
	}

	/**
	 * Appends the passed value to this instance.
	 *
	 * @return This instance after appending the passed value.
	 *
	 */
	public SnmpOID append(int[] value)
	{
		if (value == null || value.length == 0)
		{
			return this;
		}
		// append always builds a new array, so an array previously shared through getValue or
		// setValue is left untouched.
		int[] newval = new int[_value.length + value.length];
		System.arraycopy(_value, 0, newval, 0, _value.length);
		System.arraycopy(value, 0, newval, _value.length, value.length);
		_value = newval;

		return this;
	}

	/**
	 * Appends the passed value to this instance.
	 *
	 * @return This instance after appending the passed value.
	 *
	 */
	public SnmpOID append(long[] value)
	{
		if (value == null || value.length == 0)
		{
			return this;
		}
		int[] newval = new int[_value.length + value.length];
		System.arraycopy(_value, 0, newval, 0, _value.length);
		copyLongs(value, 0, newval, _value.length, value.length);
		_value = newval;

		return this;
	}

	/**
	 * Appends the passed value to this instance.
	 *
	 */
	public SnmpOID append(String value)
	{
		if (value == null || value.length() == 0)
		{
			return this;
		}
		return append(parseOid(value));
	}

	/**
	 * Appends the passed value to this instance.
	 *
	 */
	public SnmpOID append(SnmpOID value)
	{
		return append(value._value);
	}

	private int compareValues(int[] value)
	{
		for(int i=0,j=0, cmp=0;;)
		{
			if (i<_value.length || j<value.length)
			{
				// Each sub-id is read as unsigned and shifted by +1 so a missing one (0) sorts first:
				// .1.2 comes before .1.2.0. Equal arrays return 0.
				long first = (i<_value.length) ? ((_value[i++]&0xFFFFFFFFL)+1) : 0;
				long second = (j<value.length) ? ((value[j++]&0xFFFFFFFFL)+1) : 0;
				if ((cmp=Long.compare(first, second))!=0)
					return cmp;
			}
			else
			{
				break;
			}
		}
		return 0;
	}

	private int compareUpTo(int[] value, int maxlength)
	{
		for(int i=0, j=0, cmp=0;;)
		{
			// Only the first maxlength sub-ids of each side count. startsWith passes the prefix
			// length, so the rest of this OID is ignored.
			if ((i<maxlength && i<_value.length) || (j<maxlength && j<value.length))
			{
                // values are compared with +1 so that a missing sub-identifier
                // sorts before any present one
				long first = (i<_value.length) ? ((_value[i++]&0xFFFFFFFFL)+1) : 0;
				long second = (j<value.length) ? ((value[j++]&0xFFFFFFFFL)+1) : 0;
				if ((cmp=Long.compare(first, second))!=0)
					return cmp;
			}
			else
			{
				break;
			}
		}
		return 0;
	}

    /**
	 * Compares this object with the specified object for order.  An empty OID
	 * is before any other OIDs.
	 *
	 */
	public int compareTo(Object valueObj)
	{
		// A non-SnmpOID argument throws ClassCastException.
		return compareTo((SnmpOID) valueObj);
	}

	/**
	 * Compares this SnmpOID with the specified SnmpOID for order .
	 *
	 */
	public int compareTo(SnmpOID oValue)
	{
		return compareValues(oValue._value);
	}

	/**
	 * Compares only first <tt>maxlength</tt> sub-identifiers of this instance with the specified SnmpOID for order .
	 *
	 */
	public int compareTo(SnmpOID oValue, int maxlength)
	{
		return compareUpTo(oValue._value, maxlength);
	}

	/**
	 * Return true if this instance starts with given String.
	 * For example: SnmpOID("1.2.3.4").startsWith("1.2") == true.
	 *
	 */
	public boolean startsWith(String prefix)
	{
		return startsWith(new SnmpOID(prefix));
	}

	/**
	 * Return true if this instance starts with given SnmpOID.
	 *
	 */
	public boolean startsWith(SnmpOID prefix)
	{
		if (prefix == null)
		{
			return false;
		}
		// An empty prefix compares zero sub-ids and so always matches.
		if (compareTo(prefix, prefix._value.length) == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Compares this object against some other object. The result is true if and only if the argument is not null and is a
	 * SnmpOID object that has the same array of sub-identifiers as this object.
	 *
	 */
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		else if (o instanceof SnmpOID)
		{
			return compareValues( ((SnmpOID) o)._value) == 0;
		}
		else if (o instanceof String)
		{
			// Strings are parsed as in the constructor, so "1.2" and ".1.2" both match.
			return compareValues(parseOid( (String) o)) == 0;
		}
		else if (o instanceof int[])
		{
			return compareValues( (int[]) o) == 0;
		}
		return false;
	}

	/**
	 * Gets String representation for this SnmpOID.
	 *
	 */
	public String toString()
	{
		return formatOid(_value);
	}

	/**
	 * Formats the passed OID data.
	 *
	 */
	private static String formatOid(int[] value)
	{
		StringBuffer sb = new StringBuffer();
		sb.ensureCapacity(value.length * 3);  // rough estimate of 3 characters per sub-identifier
		for (int i = 0; i < value.length; i++)
		{
			sb.append('.');
			// Prints sub-ids as unsigned 32-bit values, so negative ints show as 2^31..2^32-1.
			sb.append(Long.toString(value[i] & 0xFFFFFFFFL));
		}
		return sb.toString();
	}

	/**
	 * Returns a hash code value for this object.
	 *
	 */
	public int hashCode()
	{
		int h=0;
	      // Same factor 31 as Arrays.hashCode(int[]) but starting from 0, not 1; equal SnmpOIDs hash alike.
	      for (int i=0; i<_value.length; i++)
	        h = 31*h + _value[i];
		return h;
	}

	/**
	 * Gets the SNMP type code.
	 *
	 */
	public int getType()
	{
		// 6 is the universal OBJECT IDENTIFIER tag.
		return 6;
	}

	/**
	 * Gets a textual representation of this type.
	 *
	 */
	public String getTypeString()
	{
		return "OID";
	}


	 /**
	 * Gets a deep copy of this instance.
	 *
	 */
	public SnmpDataType copy()
	{
		return new SnmpOID(this);
	}

	/**
	 * Encodes this type into the stream
	 *
	 * @return number of bytes encoded
	 */
	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeSnmpOid(this);
	}

	/**
	 * Gets the common suffix for the given two oids.
	 * @param oid1
	 * @param oid2
	 * @return
	 */
	public static String getCommonSuffix(SnmpOID oid1, SnmpOID oid2)
	{
		// Walks both OIDs from the end: .1.2.3.4 and .9.3.4 give ".3.4". Returns "" when the last
		// sub-ids differ.
		int[] v1 = oid1.getValue();
		int[] v2 = oid2.getValue();
		int index1 = v1.length - 1;
		int index2 = v2.length - 1;
		StringList common = new StringList();
		while (index1 >= 0 && index2 >= 0)
		{
			if (v1[index1] != v2[index2])
			{
				break;
			}
			common.add(v1[index1] + "");
			index1--;
			index2--;
		}
		if (common.isEmpty())
		{
			return "";
		}
		else
		{
			String[] vs = common.toArray();
			String s = ".";
			// Sub-ids were collected last-first, so they are emitted in reverse.
			for (int i = vs.length - 1; i >= 0; i--)
			{
				s += vs[i];
				if (i != 0)
				{
					s += ".";
				}
			}
			return s;
		}
	}
}
