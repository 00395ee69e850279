package com.fenbetix.protocol.snmp;

/**
 * Thrown when an SNMP message cannot be encoded.
 */
public class SnmpEncodingException extends Exception
{
	public SnmpEncodingException(String message)
	{
		super(message);
	}
}
