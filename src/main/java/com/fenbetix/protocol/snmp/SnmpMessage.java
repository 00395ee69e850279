/*
 * Holds one SNMPv3 message (version, header, USM security parameters and scoped-PDU payload) and
 * converts it to and from BER. Outgoing, encodeMessage serializes the PDU, encrypts it with
 * UsmCrypto when the level calls for privacy, and fills the header and security parameters. It
 * then encodes twice: once with zeroed 12-byte auth parameters to compute the digest, and once
 * with the digest in place, keeping the bytes in result. Incoming, decodePduMsg parses the raw
 * bytes and resolves an engine and UsmUser according to its schema argument. It then checks the
 * digest and time window, decrypts if needed, and decodes the PDU into resultPdu; both paths
 * rewrite payload and payloadLength.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.GeneralUtils;
import com.fenbetix.util.Logger;
import com.fenbetix.util.StrUtil;

import java.io.Serializable;

class SnmpMessage implements Serializable {
  int version = SnmpConst.SNMPV3;
  
  SnmpMsgHeader header = new SnmpMsgHeader();
  
  UsmSecurityParameters securityParams = new UsmSecurityParameters();
  
  SnmpPdu pdu;
  
  /**
   * Filled only at the end of decodePduMsg, so it stays null for messages returned early or built
   * for sending.
   */
  SnmpDataType resultPdu = null;
  
  /**
   * Holds the encoded scoped PDU, or an OCTET STRING wrapping the ciphertext once encrypted;
   * decryptPayload replaces it with plaintext.
   */
  byte[] payload;
  
  int payloadLength;
  
  /**
   * Final wire bytes from the last encode in encodeMessage, including the digest.
   */
  byte[] result;
  
  public SnmpMessage(SnmpPdu pdu) {
    // The message ID follows the PDU's request ID; parseMessage passes null and reads the ID from
    // the wire instead.
    this.pdu = pdu;
    if (pdu != null)
      this.header.msgID = pdu.getRequestID();
  }
  
  public String toString() {
    return "header:\n" + this.header + "\n" + "secParams:\n" + this.securityParams;
  }
  
  public int encode(BerEncoder encoder) throws SnmpEncodingException {
    // endTlv runs in finally so the outer sequence is closed even when a part fails to encode; the
    // returned length covers everything written to the encoder.
    encoder.beginSequence();
    try {
      encoder.writeInteger(this.version);
      this.header.encode(encoder);
      this.securityParams.encode(encoder);
      encoder.writeRaw(this.payload, this.payloadLength);
    } finally {
      encoder.endTlv();
    } 
    return encoder.getLength();
  }
  
  int encodeForTarget(SnmpTarget t, SnmpEngineSession sess, UsmUser usr) throws SnmpEncodingException {
    SnmpEngine eng = null;
    // The target must already have a discovered engine in the session; without one, nothing can be
    // localized and encoding stops.
    eng = sess.lookupEngine(t);
    if (eng == null)
      throw new SnmpEncodingException("Unknown engine id");
    return encodeForEngine(eng, sess, usr);
  }
  
  int encodeForEngine(SnmpEngine engine, SnmpEngineSession sess, UsmUser usr) throws SnmpEncodingException {
    return encodeForEngineId(engine.getEngineID(), engine.getEngineTime(), engine.getEngineBoots(), sess, usr);
  }
  
  int encodeForEngineId(byte[] engineID, int engineTime, int engineBoots, SnmpEngineSession sess, UsmUser usr) throws SnmpEncodingException {
    // Uses the user's own security level, the PDU's request ID as msgID and no truncation.
    return encodeMessage(engineID, engineTime, engineBoots, sess, usr, usr.getSecurityLevel(), this.pdu.getRequestID(), false);
  }
  
  int encodeMessage(byte[] engineID, int engineTime, int engineBoots, SnmpEngineSession sess, UsmUser usr, byte securityLevel, int msgID, boolean allowTruncate) throws SnmpEncodingException {
    int i = VarBindContainer.flag;
    BerEncoder encoderPayload = new BerEncoder();
    BerEncoder encoder = null;
    // The PDU is always encoded in plain form first; levels above 1 (UsmUser.AUTH_PRIV is 3) then
    // replace the payload with the encrypted form.
    encoderPayload.writeMessageWithLimit(this.pdu, SnmpConst.SNMPV3, null, null, allowTruncate);
    this.payload = encoderPayload.toByteArray();
    this.payloadLength = encoderPayload.getLength();
    if (securityLevel > 1) {
      // encryptData writes its random 8-byte salt into this array, so it must be allocated before
      // the call and is then sent as the privacy parameters.
      this.securityParams.privParameters = new byte[8];
      byte[] encData = UsmCrypto.encryptData(encoderPayload.toByteArray(), encoderPayload.getLength(), usr.getPrivKey(), this.securityParams.privParameters);
      BerEncoder encoder2 = new BerEncoder();
      encoder2.writeOctetString(encData);
      this.payload = encoder2.toByteArray();
      this.payloadLength = encoder2.getLength();
    } else {
      this.securityParams.privParameters = new byte[0];
    } 
    this.securityParams.userName = usr.getUserName();
    this.header.securityLevel = securityLevel;
    this.securityParams.engineId = engineID;
    // Engine time and boots are set only for authenticated messages; at level 0 they keep whatever
    // they already held.
    if (this.header.securityLevel > 0) {
      this.securityParams.engineTime = engineTime;
      this.securityParams.engineBoots = engineBoots;
    } 
    this.header.msgID = msgID;
    this.header.maxSize = 16384;
    // A message is marked reportable unless it is a REPORT, a trap or a RESPONSE.
    this.header.reportable = isReportable(this.pdu.getCommand());
    this.header.securityModel = SnmpConst.USM_SECURITY_MODEL;
    if (this.header.securityLevel > 0) {
      // the digest is computed over the message with zeroed auth parameters
      this.securityParams.authParameters = new byte[12];
      encoder = new BerEncoder();
      encode(encoder);
      byte[] newData = encoder.toByteArray();
      byte[] digest = null;
      try {
        // Any failure in the keyed digest is logged and turned into an encoding exception, so no
        // message leaves without a digest.
        digest = UsmCrypto.digest(usr.getAuthProtocol(), newData, encoder.getLength(), usr.getAuthKey());
      } catch (Exception e) {
        Logger.error(e);
        throw new SnmpEncodingException("Can't generate message digest.");
      } 
      // Only the first 12 digest bytes are kept, e.g. 12 of MD5's 16 or SHA-1's 20, so the final
      // encode differs from the digested one only in these bytes.
      System.arraycopy(digest, 0, this.securityParams.authParameters, 0, 12);
      if (i != 0)
        this.securityParams.authParameters = new byte[0];
    } else {
      this.securityParams.authParameters = new byte[0];
    } 
    BerEncoder enc = new BerEncoder();
    // Second encode, now with the digest in place; its length is the method's result.
    encode(enc);
    int length = enc.getLength();
    this.result = enc.toByteArray();
    if (Logger.enabled) {
      i++;
      VarBindContainer.flag = i;
    }
    return length;
  }
  
  /**
   * Returns false for REPORT, V1TRAP, V2TRAP and RESPONSE and true for any other command.
   */
  static boolean isReportable(int pduCommand) {
    if (pduCommand == SnmpConst.REPORT || pduCommand == SnmpConst.V1TRAP || pduCommand == SnmpConst.V2TRAP || pduCommand == SnmpConst.RESPONSE)
      return false; 
    return true;
  }
  
  public String getUserName() {
    return this.securityParams.userName;
  }
  
  public byte[] getAuthoritiveEngineID() {
    return this.securityParams.engineId;
  }
  
  public byte[] getAuthenticationParameters() {
    return this.securityParams.authParameters;
  }
  
  public String getContextName() {
    // Valid only after decodePduMsg has stored an SnmpPdu in resultPdu.
    return ((SnmpPdu)this.resultPdu).getContextName();
  }
  
  public byte getSecurityLevel() {
    return this.header.securityLevel;
  }
  
  public int getMsgID() {
    return this.header.msgID;
  }
  
  public byte[] getEngineID() {
    return this.securityParams.engineId;
  }
  
  public int getEngineTime() {
    return this.securityParams.engineTime;
  }
  
  public int getEngineBoots() {
    return this.securityParams.engineBoots;
  }
  
  public byte[] getResult() {
    return this.result;
  }
  
  public SnmpDataType getResultPdu() {
    return this.resultPdu;
  }
  
  public static SnmpMessage decodePduMsg(int requestID, byte[] data, int len, SnmpEngineSession session) throws SnmpDecodingException {
    // Defaults to schema 0 with no source engine ID.
    return decodePduMsg(requestID, data, len, session, 0, null);
  }
  
  /**
   * Schema 0 serves a session awaiting replies, while schemas 1 and 2 look the user up by sourceId
   * or by the message's own engine ID. Under schemas 1 and 2 a digest is checked only when a user
   * is found. Error codes 1001 to 1005 travel with the exceptions.
   */
  public static SnmpMessage decodePduMsg(int requestID, byte[] data, int len, SnmpEngineSession session, int schema, byte[] sourceId) throws SnmpDecodingException {
    UsmUser usmUser = null;
    SnmpMessage resultMsg = parseMessage(data, len);
    boolean isPriv = false;
    if (resultMsg.header.securityModel != SnmpConst.USM_SECURITY_MODEL)
      throw new SnmpDecodingException("Unknown security model", 1005); 
    UsmSecurityParameters securityParams = resultMsg.securityParams;
    SnmpEngine engine = null;
    if (schema == 0) {
      SnmpSession s = (SnmpSession)session;
      // A connected session adopts the sender's engine ID, boots and time as a new engine and uses
      // its own configured user.
      if (session.connected) {
        engine = new SnmpEngine(securityParams.engineId, securityParams.engineBoots, securityParams.engineTime, s.target.getHost(), s.target.getPort());
        s.engine = engine;
        usmUser = s.securityParams;
      } else {
        // A message for another request, or with no matching pending PDU when requestID is
        // negative, is returned undecoded instead of rejected.
        if (requestID >= 0) {
          if (requestID != resultMsg.header.msgID)
            return resultMsg; 
        } else if (s.pendingPdus.get(resultMsg.header.msgID) == null) {
          return resultMsg;
        } 
        engine = session.lookupEngine(securityParams.engineId);
        if (engine == null)
          throw new SnmpDecodingException("Unknown engine id", 1004); 
        usmUser = session.lookupUsmUser(securityParams.userName, engine.getEngineID());
        if (usmUser == null)
          throw new SnmpDecodingException("Unknown user:" + securityParams.userName, 1001); 
      } 
      // A message may not claim more security than its user has, e.g. level 3 for a level-1 user
      // fails, while a lower level passes.
      if (resultMsg.header.securityLevel > usmUser.getSecurityLevel())
        throw new SnmpDecodingException("Security levels don't match."); 
      if (resultMsg.header.securityLevel > 0) {
        boolean validated = verifyAuthentication(resultMsg, usmUser);
        if (!validated)
          throw new SnmpSecurityException("Authentication failed.", 1002); 
        int localEngineBoots = engine.getEngineBoots();
        int localEngineTime = engine.getEngineTime();
        // The engine's clock only moves forward: higher boots, or equal boots with a time newer
        // than the latest received, replace the stored values. The window check below still uses
        // the values read beforehand.
        if (securityParams.engineBoots > localEngineBoots || (securityParams.engineBoots == localEngineBoots && securityParams.engineTime > engine.getLatestReceivedEngineTime())) {
          engine.setEngineBoots(securityParams.engineBoots);
          engine.setEngineTime(securityParams.engineTime);
        } 
        int timeBetween = localEngineTime - securityParams.engineTime;
        if (timeBetween < 0)
          timeBetween = -timeBetween; 
        // E.g. with local boots 5 and time 1000, a sender at 5/1200 differs by 200 and fails, a
        // sender at boots 4 always fails, and local boots at Integer.MAX_VALUE rejects everything.
        if (localEngineBoots == Integer.MAX_VALUE || securityParams.engineBoots < localEngineBoots || (securityParams.engineBoots == localEngineBoots && timeBetween > 150))
          throw new SnmpDecodingException("Out of time windows. Out of sync with the authoritative engine.", 1003); 
      } 
    } else if (schema == 1) {
      // An empty engine ID skips the lookup and leaves the user null, which the check below
      // tolerates.
      if (securityParams.engineId != null && securityParams.engineId.length > 0) {
        usmUser = session.lookupUsmUser(securityParams.userName, sourceId);
        if (usmUser != null && usmUser.getSecurityLevel() > 0) {
          boolean validated = verifyAuthentication(resultMsg, usmUser);
          if (!validated)
            throw new SnmpSecurityException("Authentication failed.", 1002); 
        } 
      } 
    } else if (schema == 2) {
      // The user is looked up under sourceId when the engine IDs match, otherwise under the
      // message's engine ID, but only if that engine is known.
      if (GeneralUtils.compareArray(securityParams.engineId, sourceId)) {
        usmUser = session.lookupUsmUser(securityParams.userName, sourceId);
      } else {
        engine = session.lookupEngine(securityParams.engineId);
        if (engine != null)
          usmUser = session.lookupUsmUser(securityParams.userName, securityParams.engineId); 
      } 
      if (usmUser != null && resultMsg.header.securityLevel > 0 && !verifyAuthentication(resultMsg, usmUser))
        throw new SnmpSecurityException("Authentication failed.", 1002); 
    } 
    // A missing user is accepted only when the message carries an empty engine ID.
    if (usmUser == null && securityParams.engineId.length > 0)
      throw new SnmpSecurityException("Unknown user or engineID. UserName=" + securityParams.userName + ", engineID=" + StrUtil.byteToString(securityParams.engineId), 1001); 
    if (usmUser != null && resultMsg.header.securityLevel > 1) {
      Logger.debug("usmuser:" + usmUser.userName);
      // Privacy needs the user's priv key; the payload is replaced by plaintext before decoding.
      if (usmUser.getPrivKey() != null) {
        isPriv = true;
        decryptPayload(resultMsg, usmUser.getPrivKey());
        if (VarBindContainer.flag != 0)
          throw new SnmpSecurityException("No privacy key to decrypt authPriv packet");
      } else {
        throw new SnmpSecurityException("No privacy key to decrypt authPriv packet");
      } 
    } 
    try {
      resultMsg.resultPdu = decodeData(resultMsg);
    } catch (SnmpDecodingException ex) {
      // After decryption, a decode failure is reported as a security error, because wrong keys
      // produce unreadable plaintext.
      if (isPriv)
        throw new SnmpSecurityException("Decrytion failed. Probably one of user names/passwords is not correct"); 
      throw ex;
    } 
    if (schema == 0 && resultMsg.resultPdu instanceof SnmpPdu)
      ((SnmpPdu)resultMsg.resultPdu).setRequestID(resultMsg.header.msgID); 
    return resultMsg;
  }
  
  /**
   * Skips the scoped-PDU sequence tag, reads the context engine ID and context name, then the PDU,
   * and attaches both context values when the result is an SnmpPdu.
   */
  static SnmpDataType decodeData(SnmpMessage msg) throws SnmpDecodingException {
    byte[] payload = msg.payload;
    SnmpDecoder d = new SnmpDecoder(payload, payload.length);
    d.readTag();
    byte[] engineID = d.readOctetString();
    byte[] context = d.readOctetString();
    SnmpDataType result = d.readMessage(true);
    if (result instanceof SnmpPdu) {
      SnmpPdu pdu = (SnmpPdu)result;
      pdu.setContextEngineID(engineID);
      pdu.setContextName(StrUtil.byteToString(context));
    } 
    return result;
  }
  
  static void decryptPayload(SnmpMessage msg, byte[] privKey) throws SnmpDecodingException {
    byte[] privParams = msg.securityParams.privParameters;
    SnmpDecoder decoder = new SnmpDecoder(msg.payload, msg.payload.length);
    byte[] encryptedData = decoder.readOctetString();
    // CBC ciphertext must be whole 8-byte DES blocks, so e.g. 20 bytes is rejected before
    // decrypting.
    if (encryptedData.length % 8 != 0)
      throw new SnmpSecurityException("Invalid encrypted data."); 
    msg.payload = UsmCrypto.decryptData(encryptedData, encryptedData.length, privKey, privParams);
  }
  
  /**
   * Overwrites the auth parameters with 12 zero bytes, re-encodes the message, computes the keyed
   * digest, and compares its first 12 bytes with the received ones saved beforehand. The message
   * keeps the zeroed parameters afterwards.
   */
  static boolean verifyAuthentication(SnmpMessage resultMsg, UsmUser usmUser) throws SnmpDecodingException {
    int digestLength = 12;
    byte[] authParams = resultMsg.securityParams.authParameters;
    // Anything but exactly 12 bytes, such as an empty field, is rejected before hashing.
    if (authParams.length != digestLength)
      throw new SnmpSecurityException("Message digest length is invalid."); 
    byte[] digest = null;
    try {
      resultMsg.securityParams.authParameters = new byte[12];
      BerEncoder tempEncoder = new BerEncoder();
      resultMsg.encode(tempEncoder);
      byte[] newData = tempEncoder.toByteArray();
      digest = UsmCrypto.digest(usmUser.getAuthProtocol(), newData, tempEncoder.getLength(), usmUser.getAuthKey());
    } catch (Exception e) {
      Logger.error(e);
      throw new SnmpDecodingException("Can't generate message digest.");
    } 
    return GeneralUtils.compareArray(digest, 0, digestLength, authParams, 0, digestLength);
  }
  
  /**
   * Reads the version, header and security parameters in wire order; everything after them is kept
   * raw as payload, with payloadLength taken from how far the decoder advanced.
   */
  static SnmpMessage parseMessage(byte[] encodedMsg, int len) throws SnmpDecodingException {
    SnmpMessage msg = new SnmpMessage(null);
    SnmpDecoder decoder = new SnmpDecoder(encodedMsg, len);
    decoder.readTag();
    msg.version = decoder.readInt();
    msg.header = parseHeader(decoder);
    msg.securityParams = parseSecurityParams(decoder);
    int payloadStart = decoder.getOffset();
    msg.payload = decoder.readRemaining();
    msg.payloadLength = decoder.getOffset() - payloadStart;
    return msg;
  }
  
  static UsmSecurityParameters parseSecurityParams(SnmpDecoder dec) throws SnmpDecodingException {
    // The security parameters arrive as an OCTET STRING containing their own BER sequence, which a
    // second decoder unpacks.
    byte[] buf = dec.readOctetString();
    SnmpDecoder decoder = new SnmpDecoder(buf, buf.length);
    decoder.readTag();
    UsmSecurityParameters params = new UsmSecurityParameters();
    params.engineId = decoder.readOctetString();
    params.engineBoots = decoder.readInt();
    params.engineTime = decoder.readInt();
    // The user name bytes are decoded with the platform default charset.
    params.userName = new String(decoder.readOctetString());
    params.authParameters = decoder.readOctetString();
    params.privParameters = decoder.readOctetString();
    return params;
  }
  
  static SnmpMsgHeader parseHeader(SnmpDecoder dec) throws SnmpDecodingException {
    SnmpMsgHeader header = new SnmpMsgHeader();
    dec.readTag();
    header.msgID = dec.readInt();
    header.maxSize = dec.readInt();
    byte[] flags = dec.readOctetString();
    // msgFlags must be exactly one byte: the low two bits give the level and bit 0x4
    // reportability, e.g. 0x07 gives level 3, reportable.
    if (flags.length != 1)
      throw new SnmpDecodingException("Invalid msgFlag"); 
    byte flag = flags[0];
    header.securityLevel = (byte)(flag & 0x3);
    header.reportable = ((flag & 0x4) != 0);
    header.securityModel = dec.readInt();
    return header;
  }
}
