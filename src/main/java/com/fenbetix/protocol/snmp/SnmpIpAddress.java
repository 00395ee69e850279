package com.fenbetix.protocol.snmp;

import com.fenbetix.util.StringSplitter;

import java.net.InetAddress;

/**
 * A wrapper class for IP Address
 *
 */
public class SnmpIpAddress extends SnmpOctetString
{
	/**
	 * Default constructor.
	 * Initializes ip address to "0.0.0.0".
	 */
	public SnmpIpAddress()
	{
		setValue(new byte[]
				 {0, 0, 0, 0});
	}

	/**
	 * Constructs an instance of SnmpIpAddress from the passed value.
	 *
	 * @param value 4-octet value of IP address.
	 *
	 */
	public SnmpIpAddress(byte[] value)
	{
		super(value);
	}

	/**
	 * Constructs an instance of SnmpIpAddress from the passed instance of SnmpIPAddress.
	 *
	 * @param value the value to use for initialization
	 *
	 */
	public SnmpIpAddress(SnmpIpAddress value)
	{
		super(value);
	}

	/**
	 * Constructs an instance of SnmpIpAddress.
	 *
	 * @param value ip address in the format aaa.bbb.ccc.ddd
	 *
	 */
	public SnmpIpAddress(String value)
	{
		parseAddress(value);
	}

	public SnmpIpAddress(InetAddress address)
	{
		if (address == null)
		{
			setValue(new byte[]
					 {0, 0, 0, 0});
			return;
		}

		setValue(address.getAddress());
	}

	/**
	 * Parses the passed String to a 4-octet byte-array.
	 *
	 */
	private void parseAddress(String value)
	{
		// Null, empty or whitespace-only input gives 0.0.0.0.
		if (value == null || value.trim().length() == 0)
		{
			setValue(new byte[]
					 {0, 0, 0, 0});
			return;
		}

		String[] tokens = StringSplitter.parse(value, '.', true);
		byte[] octets = new byte[4];
		// Exactly four dotted fields are required. A non-numeric field makes parseInt throw
		// NumberFormatException, which is also an IllegalArgumentException.
		if (tokens.length != 4)
		{
			throw new IllegalArgumentException("Passed ip address is invalid");
		}
		for (int i = 0; i < octets.length; i++)
		{
			int octet = Integer.parseInt(tokens[i]);
			if (octet > 255 || octet < 0)
			{
				throw new IllegalArgumentException("Passed ip address is invalid");
			}
			// Values 128..255 are stored as negative bytes; formatAddress adds 256 back when
			// printing.
			octets[i] = (byte) octet;
		}
		setValue(octets);
	}

	/**
	 * Gets the SNMP type code. value.
	 */
	public int getType()
	{
		// 64 is 0x40, the IpAddress application tag.
		return 64;
	}

	/**
	 * Gets a String representation for this instance.
	 */
	public String toString()
	{
		return formatAddress("");
	}

	/**
	 * Returns a String containing this IP address.
	 */
	private String formatAddress(String type)
	{
		StringBuffer s = new StringBuffer();
		// Prints every stored byte, so the output length follows the array length.
		for (int i = 0; i < bytes.length; i++)
		{
			int value = bytes[i];
			// don't forget: bytes in java are signed! so we need this conversion:
			if (value < 0)
			{
				value += 256;
			}
			s.append(value);
			if (i != bytes.length - 1)
			{
				s.append(".");
			}
		}

		return s.toString();
	}

	/**
	 * Converts this instance to InetAddress.
	 *
	 * @return InetAddress object representing this IP address or null, if address is invalid.
	 *
	 */
	public InetAddress toInetAddress()
	{
		try
		{
			// Any failure is swallowed, and the caller gets null.
			return InetAddress.getByName(toString());
		}

	    catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Gets the string representation for this type.
	 */
	public String getTypeString()
	{
		return "IpAddress";
	}

	/**
	 * Performs a deep copy of this instance.
	 */
	public SnmpDataType copy()
	{
		return new SnmpIpAddress(this);
	}

	/**
	 * Encodes this type into the stream
	 *
	 * @return number of bytes encoded
	 */
	public int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		return encoder.writeIpAddress(this);
	}
}
