package com.fenbetix.protocol.snmp;

import com.fenbetix.protocol.Msg;

/**
 * A value, PDU or trap that can be BER encoded into an SNMP message.
 */
public interface SnmpDataType extends Msg
{
	/**
	 * Returns the type code, the BER tag the encoder writes for it (PDUs and traps return their
	 * own codes).
	 */
	int getType();

	String getTypeString();

	/**
	 * Returns a deep copy.
	 */
	SnmpDataType copy();

	/**
	 * Encodes this object with the encoder.
	 */
	int encode(BerEncoder encoder) throws SnmpEncodingException;
}
