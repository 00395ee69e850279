package com.fenbetix.protocol.snmp;

/**
 * Thrown when an SNMPv3 message fails its security checks (authentication or privacy).
 */
public class SnmpSecurityException extends SnmpDecodingException
{
	public SnmpSecurityException(String message)
	{
		super(message);
	}

	public SnmpSecurityException(String message, int errorCode)
	{
		super(message, errorCode);
	}
}
