package com.fenbetix.protocol.snmp;

/**
 * Byte buffer and cursor shared by the BER encoder and decoder.
 */
class AsnReader
{
	/**
	 * The encoder writes into it and the decoder reads from it. The decoder replaces it with the
	 * received data.
	 */
	byte[] buffer;
	/**
	 * Next position to write or read.
	 */
	int offset;

	/**
	 * Allocates 16384 bytes, the msgMaxSize an SNMPv3 message advertises.
	 */
	AsnReader()
	{
		buffer = new byte[16384];
	}

	void reset()
	{
		offset = 0;
	}

	/**
	 * Returns the number of bytes written or read so far.
	 */
	int getLength()
	{
		return offset;
	}

	int getOffset()
	{
		return offset;
	}

	/**
	 * Returns a copy of the bytes before the cursor.
	 */
	byte[] toByteArray()
	{
		byte[] result = new byte[offset];
		System.arraycopy(buffer, 0, result, 0, offset);
		return result;
	}

	/**
	 * Returns the buffer itself, which can be longer than the bytes written.
	 */
	byte[] getBytes()
	{
		return buffer;
	}

	byte[] getBuffer()
	{
		return buffer;
	}
}
