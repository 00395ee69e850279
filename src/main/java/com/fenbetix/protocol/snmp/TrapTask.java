package com.fenbetix.protocol.snmp;

import com.fenbetix.protocol.Msg;
import com.fenbetix.util.Logger;

import java.net.InetAddress;

/**
 * The <code>TrapTask</code> Class decodes trap packets and sends it to trap
 * listeners.
 * 
 */

class TrapTask implements Runnable {
	/* The trap data. */
	byte data[];
	/* Length of the trap data. */
	int length;
	/* The source address that trap comes from */
	InetAddress sourceAddress;
	/* Source port */
	int sourcePort;

	/* The session to which the trap listener belongs */
	private final SnmpTrapdSession session;

	/**
	 * Constructs a <code>TrapTask</code>.
	 * 
	 * @param session
	 *            the session to which the trap listener belongs.
	 * @param data
	 *            the trap data.
	 * @param length
	 *            the length of the trap data.
	 * @param source
	 *            the source IP address
	 * @param port
	 *            the source port
	 */
	public TrapTask(SnmpTrapdSession session, byte data[], int length, InetAddress source, int port) {
		this.session = session;
		this.data = data;
		this.length = length;
		sourceAddress = source;
		sourcePort = port;
	}

	/**
	 * Executes this task.
	 */
	public void run() {
		// Dumps the whole data array, not only its first length bytes.
		if (Logger.getLevelInt() == 0) {
			Logger.hexDump(data);
		}
		SnmpDataType msg = null;
		try {
			// The version picks the decoder: SNMPv3 goes through the session's engine ID, other
			// versions through SnmpDecoder.
			int version = SnmpDecoder.getSnmpVersion(data, length);
			SnmpMessage message = null;
			if (version == SnmpConst.SNMPV3) {
				message = SnmpMessage.decodePduMsg(-1, data, length, session, 2, session.engineId);
				msg = message.getResultPdu();
			} else {
				msg = new SnmpDecoder(data, length).readMessage(false);
			}
			// Types 320 and -90 take the reply path. Only command -90 is answered, by rewriting it
			// to -94 and sending it back to the source address and port.
			if (msg.getType() == 320 || msg.getType() == SnmpConst.INFORM) {
				if (version == SnmpConst.SNMPV3) {
					// v3 check discovery request and send reponse
					if (session.engineId == null) {
						Logger.warn("Can't receive SNMPv3 inform because engineID is not provided.");
						return;
					}
					int reportKind = DiscoveryHandler.checkDiscovery(message, session.engineId, SnmpTrapdSession.getEngineTime(),
							SnmpTrapdSession._engineBoots, SnmpTrapdSession.socketOf(session), sourceAddress, sourcePort, session,
							SnmpTrapdSession.getTrapCounter(), SnmpTrapdSession.getDroppedCounter());
					// A positive result means the packet was handled as discovery, so it never
					// reaches the listeners.
					if (reportKind > 0)
						return;
				}

				SnmpPdu result = (SnmpPdu) msg;
				if (result.getCommand() == SnmpConst.INFORM) {
					Logger.debug("handle snmpv2 inform request");
					result.setCommand(SnmpConst.RESPONSE);
					if (version == SnmpConst.SNMPV3) {
						PduSender.sendPdu(result, message, SnmpTrapdSession.socketOf(session), sourceAddress, sourcePort, session.engineId,
								SnmpTrapdSession.getEngineTime(), SnmpTrapdSession._engineBoots, session, false);
					} else {
						PduSender.sendPdu(result, SnmpTrapdSession.socketOf(session), sourceAddress, sourcePort, false);
					}
				}
			}// inform
			int msgType = msg.getType();
			if (msgType == SnmpConst.V1TRAP) {
				session.notifyListeners(new Msg[] { msg });
			} // v1 trap
			if (msgType == SnmpConst.V2TRAP || msgType == SnmpConst.INFORM) {
				SnmpV2Notification v2notif = (SnmpV2Notification) msg;
				// The datagram's sender address is attached before listeners see the notification.
				v2notif.setIpAddress(sourceAddress);
				session.notifyListeners(new Msg[] { v2notif });
			}
		} catch (Exception ex) {
			// run cannot throw checked exceptions, so any failure is logged and ends only this
			// task.
			Logger.error(ex);
			return;
		}

	}
}
