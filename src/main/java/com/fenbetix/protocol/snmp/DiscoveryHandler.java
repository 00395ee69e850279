/*
 * Checks a decoded incoming SNMPv3 message against the local authoritative engine's ID, boots and
 * time, and when they disagree answers the sender with a REPORT PDU carrying an incremented
 * counter. The returned code tells the caller whether a report went out and why: 0 for none, 1 for
 * an engine ID mismatch, 2 for a time-window mismatch.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.GeneralUtils;
import com.fenbetix.util.Logger;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

class DiscoveryHandler {
  public static int checkDiscovery(SnmpMessage msg, byte[] engineID, int engineTime, int engineBoots, DatagramSocket socket, InetAddress sockAddr, int sockPort, SnmpEngineSession session, SnmpCounter32 unknownEngineCounter, SnmpCounter32 timeWndCounter) {
    if (msg == null)
      return 0;
    byte[] AuthEngID = msg.getAuthoritiveEngineID();
    SnmpPdu requestPdu = (SnmpPdu)msg.getResultPdu();
    int reportKind = 0;
    SnmpVarBindList vblist = null;
    // An empty or different engine ID wins over the time check, so a request carrying a
    // zero-length ID always yields kind 1.
    if (AuthEngID.length == 0 || !GeneralUtils.compareArray(AuthEngID, engineID)) {
      reportKind = 1;
      vblist = new SnmpVarBindList();
      if (unknownEngineCounter == null)
        unknownEngineCounter = new SnmpCounter32();
      unknownEngineCounter.inc();
      vblist.add(new SnmpVarBind(".1.3.6.1.6.3.15.1.1.4.0", unknownEngineCounter));
    } else if (Math.abs(msg.getEngineTime() - engineTime) > 150 || msg.getEngineBoots() != engineBoots) {
      reportKind = 2;
      vblist = new SnmpVarBindList();
      if (timeWndCounter == null)
        timeWndCounter = new SnmpCounter32();
      timeWndCounter.inc();
      vblist.add(new SnmpVarBind(".1.3.6.1.6.3.15.1.1.2.0", timeWndCounter));
    }
    if (reportKind > 0) {
      // The report reuses the request ID so the sender can match it; a send failure is only
      // logged, and the kind is still returned.
      SnmpPdu reports = new SnmpPdu(SnmpConst.REPORT, vblist.toArray(), requestPdu.getRequestID());
      try {
        PduSender.sendPdu(reports, msg, socket, sockAddr, sockPort, engineID, engineTime, engineBoots, session, false);
      } catch (IOException e) {
        Logger.error(e);
      }
    }
    return reportKind;
  }
}
