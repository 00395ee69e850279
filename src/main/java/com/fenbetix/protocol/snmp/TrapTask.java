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
	/* Starting offset of the trap data. */
	int offset;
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
	 * @param d
	 *            the trap data.
	 * @param o
	 *            the starting offset in the trap data.
	 * @param source
	 *            the source IP address
	 * @param port
	 *            the source port
	 */
	public TrapTask(SnmpTrapdSession session, byte d[], int o, InetAddress source, int port) {
		this.session = session;
		data = d;
		offset = o;
		sourceAddress = source;
		sourcePort = port;
	}

	/**
	 * Executes this task.
	 */
	public void run() {
		// Dumps the whole data array, not only from offset.
		if (Logger.getLevelInt() == 0) {
			Logger.hexDump(data);
		}
		SnmpDataType msg = null;
		try {
			// The version picks the decoder: SNMPv3 goes through the session's engine ID, other
			// versions through SnmpDecoder.
			int version = SnmpDecoder.getSnmpVersion(data, offset);
			SnmpMessage m2 = null;
			if (version == SnmpConst.SNMPV3) {
				m2 = SnmpMessage.decodePduMsg(-1, data, offset, session, 2, session.engineId);
				msg = m2.getResultPdu();
			} else {
				msg = new SnmpDecoder(data, offset).readMessage(false);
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
					int r = DiscoveryHandler.checkDiscovery(m2, session.engineId, SnmpTrapdSession.getEngineTime(),
							SnmpTrapdSession._engineBoots, SnmpTrapdSession.socketOf(session), sourceAddress, sourcePort, session,
							SnmpTrapdSession.getTrapCounter(), SnmpTrapdSession.getDroppedCounter());
					// A positive result means the packet was handled as discovery, so it never
					// reaches the listeners.
					if (r > 0)
						return;
				}

				SnmpPdu result = (SnmpPdu) msg;
				if (result.getCommand() == SnmpConst.INFORM) {
					Logger.debug("handle snmpv2 inform request");
					result.setCommand(SnmpConst.RESPONSE);
					if (version == SnmpConst.SNMPV3) {
						PduSender.sendPdu(result, m2, SnmpTrapdSession.socketOf(session), sourceAddress, sourcePort, session.engineId,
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
