package com.fenbetix.protocol.snmp;

/**
 * Thrown when the encoded message does not fit in the encoder's buffer.
 */
public class SnmpBufferOverflowException extends SnmpEncodingException
{
	public SnmpBufferOverflowException()
	{
		super("Buffer overflow");
	}

	public SnmpBufferOverflowException(String message)
	{
		super(message);
	}
}
