package com.fenbetix.protocol.snmp;

import java.io.Serializable;

// Header data (msgGlobalData) of an SNMPv3 message.
class SnmpMsgHeader implements Serializable
{
	int msgID;
	int maxSize;
	/**
	 * 0 noAuthNoPriv, 1 authNoPriv, 3 authPriv: the auth and priv bits of msgFlags.
	 */
	byte securityLevel;
	/**
	 * The reportable bit (4) of msgFlags.
	 */
	boolean reportable;
	int securityModel;

	/**
	 * Writes the header as a sequence of msgID, msgMaxSize, msgFlags as a one-octet string and
	 * msgSecurityModel, and returns the encoder's length afterwards.
	 */
	int encode(BerEncoder encoder) throws SnmpEncodingException
	{
		encoder.beginSequence();
		try
		{
			encoder.writeInteger(msgID);
			encoder.writeInteger(maxSize);
			byte flags = securityLevel;
			if (reportable)
				flags |= 4;
			encoder.writeOctetString(new byte[] { flags });
			encoder.writeInteger(securityModel);
		}
		finally
		{
			encoder.endTlv();
		}
		return encoder.getLength();
	}

	public String toString()
	{
		return "_msgID=" + msgID + "\r\n" + "_msgMaxSize=" + maxSize + "\r\n" + "_msgFlags=" + securityLevel
				+ (reportable ? ", reportable" : "") + "\r\n" + "_msgSecurityModel=" + securityModel + "\r\n";
	}
}
