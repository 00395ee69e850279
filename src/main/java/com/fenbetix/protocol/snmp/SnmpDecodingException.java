package com.fenbetix.protocol.snmp;

/**
 * Thrown when an SNMP message cannot be decoded. The error code tells the SNMPv3 failures apart:
 * 1001 unknown user, 1002 authentication failed, 1003 out of the time window, 1004 unknown engine,
 * 1005 unknown security model; 0 for any other failure.
 */
public class SnmpDecodingException extends Exception
{
	private int errorCode;

	public SnmpDecodingException(String message)
	{
		super(message);
	}

	public SnmpDecodingException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
