package com.fenbetix.protocol.snmp;

import com.fenbetix.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends SNMP PDUs.
 */
class PduSender {
	/**
	 * Builds an SNMPv3 reply that reuses refMessage's user name, security level, message ID and
	 * context name, together with the given local engine values.
	 */
	public static void sendPdu(SnmpPdu pdu, SnmpMessage refMessage, DatagramSocket socket, InetAddress address,
			int port, byte[] engineId, int engineTime, int engineBoots, SnmpEngineSession session, boolean allowTruncate)
			throws IOException {
		if (socket == null)
			return;
		// engineId, engineTime, engineBoots and session are the local ones used
		// to respond to the request from the remote side

		byte[] responsePacket = null;
		int packetLength = 0;
		// a reply keeps the request's contextEngineID; a new PDU (a report) gets the local one
		if (pdu.getContextEngineID() == null)
			pdu.setContextEngineID(engineId);
		String contextName = refMessage.getContextName(); // same as user requested
		if (contextName == null)
			contextName = "";
		pdu.setContextName(contextName);

		// snmpv3 message
		SnmpMessage message = new SnmpMessage(pdu);

		UsmUser user = session.lookupUsmUser(refMessage.getUserName(), engineId);

		// Without a stored user, the reply is encoded for a user with no authentication or privacy
		// keys.
		if (user == null) {
			// fall back to a user without authentication or privacy
			user = new UsmUser(refMessage.getUserName(), null, (byte) 0, null, null, engineId);
		}
		try {
			// Engine time and boots are set on the security parameters as well as passed to
			// encodeMessage.
			message.securityParams.engineTime = engineTime;
			message.securityParams.engineBoots = engineBoots;

			packetLength = message.encodeMessage(engineId, engineTime, engineBoots, session, user,
					refMessage.getSecurityLevel(), refMessage.getMsgID(), allowTruncate);

			// get byte array of message
			responsePacket = message.getResult();
		} catch (SnmpEncodingException e) {
			Logger.error(e);
			return;
		}

		// The hex dump happens only at log level 0.
		if (Logger.getLevelInt() == 0) {
			Logger.debug("SEND data length = " + packetLength + ", to " + address);
			Logger.hexDump(responsePacket, 0, packetLength);
		}

		DatagramPacket pkt = new DatagramPacket(responsePacket, packetLength, address, port);
		if (socket != null) {
			socket.send(pkt);
		}
	}

	/**
	 * Sends a PDU using the specific DatagramSocket, over the specified
	 * InetAddress and port. The snmpVersion and snmpCommunity fields of the PDU
	 * must be set correctly.
	 * 
	 * If the varbinds overflow the buffer, they are dropped and a tooBig error
	 * is sent instead. If another encoding error happens, a genErr status is
	 * encoded back to the remote side.
	 */
	protected static void sendPdu(SnmpPdu pdu, DatagramSocket socket, InetAddress address, int port,
			boolean allowTruncate) throws IOException {
		if (socket == null)
			return;
		//
		// Create a UDP packet to send out.

		byte[] buffer = null;
		int offset = 0;

		int version = pdu.getVersion();
		String community = pdu.getCommunity();

		// A fresh encoder is used for each call. allowTruncate is passed as the truncation
		// flag, so when it is set, varbinds past the limit are dropped instead of raising an
		// overflow.
		BerEncoder encoder = new BerEncoder();
		try {
			encoder.writeMessageWithLimit(pdu, version, community, null, allowTruncate);
		}// if buffer is not enough to encode varbinds, just drop them
		catch (SnmpBufferOverflowException e) {
			// The retry sends no varbinds and uses error status 1. If even that fails, nothing is
			// sent.
			pdu.removeAllVarBinds();
			pdu.setErrorStatus(1);
			try {
				// reset clears the TLV stack and the superclass state so the retry starts over.
				encoder.reset();
				encoder.writeMessageWithLimit(pdu, version, community, null, allowTruncate);
			} catch (SnmpEncodingException e1) {
				Logger.error(e1);
				return;
			}
		}// if exception happens, also send a respond to notify the error
		catch (SnmpEncodingException e) {
			Logger.error(e);
			try {
				// Other encoding failures are answered with error status 5, keeping the same
				// varbinds.
				pdu.setErrorStatus(5);
				encoder.reset();
				encoder.writeMessageWithLimit(pdu, version, community, null, allowTruncate);
			} catch (Exception e1) {
				Logger.error(e1);
			}
		}
		buffer = encoder.getBytes();
		int length = encoder.getLength();

		if (Logger.getLevelInt() == 0) {
			Logger.debug("SEND data length = " + length + ", to " + address);
			Logger.hexDump(buffer, offset, length);
		}

		DatagramPacket pkt = new DatagramPacket(buffer, length, address, port);
		if (socket != null) {
			socket.send(pkt);
		}
	}
}
