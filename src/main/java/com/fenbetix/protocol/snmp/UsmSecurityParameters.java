/*
 * Carries the USM security fields of an SNMPv3 message, encodes them through a BerEncoder as an
 * octet string wrapping a sequence, and formats them as text.
 */
package com.fenbetix.protocol.snmp;

import java.io.Serializable;

// USM security parameters of an SNMPv3 message.
class UsmSecurityParameters implements Serializable
{
	byte[] engineId;
	int engineBoots;
	int engineTime;
	String userName;
	byte[] authParameters;
	byte[] privParameters;
	
	int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		// Octet string (tag 4) wrapping the sequence of parameters
		encoder.beginTlv(4);
		// Both TLVs close in the finally block, which keeps the encoder's nesting balanced if a
		// write throws.
		encoder.beginSequence();
		try
		{
			encoder.writeOctetString(engineId);
			encoder.writeInteger(engineBoots);
			encoder.writeInteger(engineTime);
			encoder.writeOctetString(userName.getBytes());
			encoder.writeOctetString(authParameters);
			encoder.writeOctetString(privParameters);
		}
		finally
		{
			encoder.endTlv();
			encoder.endTlv();
		}
		return encoder.getLength();
	}
	
	public String toString()
	{
		String ret = "";
		try
		{
			// ISO-8859-1 turns each byte into one character; if a field is null, the text built so
			// far is returned.
			ret += "_msgAuthoritativeEngineID=" + new String(engineId, "ISO-8859-1") + "\r\n";
			ret += "_msgAuthoritativeEngineBoots=" + engineBoots + "\r\n";
			ret += "_msgAuthoritativeEngineTime=" + engineTime + "\r\n";
			ret += "_msgUserName=" + userName + "\r\n";
			ret += "_msgAuthenticationParameters=" + new String(authParameters) + "\r\n";
			ret += "_msgPrivacyParameters=" + new String(privParameters) + "\r\n";
		}
		catch (Exception e)
		{
	
		}
		return ret;

	}
}
