/*
 * Represents a USM user with a name, security level, authentication protocol and passwords, and
 * holds authentication and privacy keys localized to one engine ID. Setting the engine ID
 * re-derives the keys from the passwords through computeLocalizedKey, whose results sit in a
 * static cache shared by all instances. Passwords and keys are transient, so a deserialized user
 * keeps only its name, engine ID, level and protocol.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.Logger;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

class UsmUser implements Serializable {
  String userName;
  private byte[] engineID;
  byte securityLevel;
  String authProtocol = null;
  
  transient String authPassword;
  
  transient String privPassword;
  
  transient byte[] authKey;
  
  transient byte[] privKey;
  
  /**
   * Keyed by protocol, password and engine ID bytes; equal inputs return the very same array
   * instance to every user.
   */
  static Hashtable keyCache = new Hashtable<Object, Object>();
  
  public static final byte NO_AUTH_NO_PRIV = 0;
  
  public static final byte AUTH_NO_PRIV = 1;
  
  /**
   * Level 3 sets both low msgFlags bits, and SnmpMessage treats any level above 1 as encrypted.
   */
  public static final byte AUTH_PRIV = 3;
  
  public UsmUser(String userName, String authProtocol, String authPassword, String privPassword, byte[] engineID) {
    // The level comes from which passwords are non-empty: none gives 0, auth alone gives 1, and
    // both give 3.
    this(userName, authProtocol, levelFromPasswords(authPassword, privPassword), authPassword, privPassword, engineID);
  }
  
  public UsmUser(String userName, String authProtocol, byte securityLevel, String authPassword, String privPassword, byte[] engineID) {
    this.userName = userName;
    this.securityLevel = securityLevel;
    this.authProtocol = authProtocol;
    // Level, protocol and passwords must be set before setEngineID, because it derives keys from
    // them.
    setAuthPassword(authPassword);
    setPrivPassword(privPassword);
    setEngineID(engineID);
  }
  
  public UsmUser(String userName, String authProtocol, byte[] authKey, byte[] privKey, byte[] engineID) {
    this.userName = userName;
    this.securityLevel = levelFromKeys(authKey, privKey);
    this.authProtocol = authProtocol;
    // Keys given directly are used as they are; setEngineID finds no passwords and leaves them
    // untouched.
    this.authKey = authKey;
    this.privKey = privKey;
    setEngineID(engineID);
  }
  
  public byte[] getAuthKey() {
    return this.authKey;
  }
  
  public String getAuthPassword() {
    return this.authPassword;
  }
  
  public String getAuthProtocol() {
    return this.authProtocol;
  }
  
  public byte[] getPrivKey() {
    return this.privKey;
  }
  
  public String getPrivPassword() {
    return this.privPassword;
  }
  
  public byte getSecurityLevel() {
    return this.securityLevel;
  }
  
  public String getUserName() {
    return this.userName;
  }
  
  public void setUserName(String userName) {
    this.userName = userName;
  }
  
  public byte[] getEngineID() {
    return this.engineID;
  }
  
  public void setSecurityLevel(byte securityLevel) {
    this.securityLevel = securityLevel;
  }
  
  public void setAuthProtocol(String authProtocol) {
    this.authProtocol = authProtocol;
  }
  
  public void setAuthPassword(String authPassword) {
    // A whitespace-only password is stored as null, i.e. treated as absent.
    if (authPassword != null && authPassword.trim().length() == 0) {
      this.authPassword = null;
      if (VarBindContainer.flag == 0)
        return; 
    } 
    this.authPassword = authPassword;
  }
  
  public void setPrivPassword(String privPassword) {
    if (privPassword != null && privPassword.trim().length() == 0) {
      this.privPassword = null;
      if (VarBindContainer.flag == 0)
        return; 
    } 
    this.privPassword = privPassword;
  }
  
  public void setEngineID(byte[] engineID) {
    this.engineID = engineID;
    // Every engine ID change recomputes the keys; a null ID fails here, since deriveKeys reads its
    // length.
    deriveKeys();
  }
  
  private void deriveKeys() {
    // An empty engine ID leaves the keys unset.
    if (this.engineID.length == 0)
      return; 
    if (this.securityLevel > 0)
      try {
        if (this.authPassword != null && this.authProtocol != null)
          this.authKey = computeLocalizedKey(this.authProtocol, this.authPassword, this.engineID); 
        // The privacy key is derived with the auth protocol's hash as well.
        if (this.privPassword != null)
          this.privKey = computeLocalizedKey(this.authProtocol, this.privPassword, this.engineID); 
      } catch (NoSuchAlgorithmException e) {
        Logger.error(e);
      }  
  }
  
  // Hashes 1 MB of the repeated password, then localizes the digest with the engine ID; results are cached.
  private byte[] computeLocalizedKey(String algorithm, String password, byte[] engID) throws NoSuchAlgorithmException {
    StringBuffer buf;
    int i = VarBindContainer.flag;
    MessageDigest algRef = null;
    byte[] origPassword = null;
    // The cache key lists protocol, password and each engine ID byte as signed decimal, e.g.
    // "HMAC-MD5,pw,1.-128." for bytes 0x01 and 0x80.
    buf = new StringBuffer(algorithm);
    buf.append(',').append(password).append(',');
    int index = 0;
    int ii = ((i != 0) ? 0 : 1);
    while (true) {
      if (ii != 0) {
        if (index >= engID.length)
          break;
        ii = 0;
        continue;
      } 
      buf.append(engID[index]).append('.');
      index++;
      ii = 1;
    } 
    String key = buf.toString();
    // Returns a one-byte array uncached; deriveKeys returns earlier for empty IDs and never
    // reaches this.
    if (engID.length == 0)
      return new byte[1]; 
    byte[] retVal = null;
    if ((retVal = (byte[])keyCache.get(key)) != null)
      return retVal; 
    int blockSize;
    // Only "HMAC-MD5" and "HMAC-SHA-1" are accepted, mapped to MD5 and SHA-1. blockSize only sizes
    // the buffer, since 64 bytes are hashed per round.
    selectDigest: {
      if (algorithm.equals("HMAC-MD5")) {
        blockSize = 64;
        algorithm = "MD5";
        if (i == 0)
          break selectDigest;
      } 
      if (algorithm.equals("HMAC-SHA-1")) {
        blockSize = 72;
        algorithm = "SHA-1";
        if (i == 0)
          break selectDigest;
      } 
      throw new NoSuchAlgorithmException("Unknown algorithm");
    }
    algRef = MessageDigest.getInstance(algorithm);
    origPassword = password.getBytes();
    byte[] block = new byte[blockSize];
    int k = 0;
    int byteCount = 0;
    ii = ((i != 0) ? 0 : 1);
    // Runs 1048576 / 64 = 16384 updates, cycling the password bytes with k carried across blocks,
    // so "abc" feeds "abcabca…" without restarting.
    while (true) {
      if (ii != 0) {
        if (byteCount >= 1048576)
          break;
        ii = 0;
        continue;
      } 
      int count = 0;
      int ii2 = ((i != 0) ? 0 : 1);
      while (true) {
        if (ii2 != 0) {
          if (count >= 64)
            break;
          ii2 = 0;
          continue;
        } 
        block[count] = origPassword[k++ % origPassword.length];
        count++;
        ii2 = 1;
      } 
      algRef.update(block, 0, 64);
      byteCount += 64;
      ii = 1;
    } 
    byte[] digest = algRef.digest();
    byte[] engCopy = engID;
    // Localizes by hashing digest, engine ID and digest again; with MD5 and a 12-byte ID that is
    // 16 + 12 + 16 = 44 bytes, yielding a 16-byte key. digest() has reset the hash, so the second
    // pass starts fresh.
    byte[] localizedKey = new byte[digest.length + engCopy.length + digest.length];
    int lastOffset = 0;
    System.arraycopy(digest, 0, localizedKey, lastOffset, digest.length);
    lastOffset += digest.length;
    System.arraycopy(engCopy, 0, localizedKey, lastOffset, engCopy.length);
    lastOffset += engCopy.length;
    System.arraycopy(digest, 0, localizedKey, lastOffset, digest.length);
    localizedKey = algRef.digest(localizedKey);
    keyCache.put(key, localizedKey);
    return localizedKey;
  }
  
  /**
   * Privacy counts only alongside an auth key, so a priv key without an auth key yields level 0.
   */
  private static byte levelFromKeys(byte[] authKey, byte[] privKey) {
    int sLevel = 0;
    if (authKey != null && authKey.length > 0) {
      sLevel = 1;
      if (privKey != null && privKey.length > 0)
        sLevel = 3; 
    } 
    return (byte)sLevel;
  }
  
  /**
   * Same rule as for keys, applied to password lengths.
   */
  private static byte levelFromPasswords(String authPassword, String privPassword) {
    int sLevel = 0;
    if (authPassword != null && authPassword.length() > 0) {
      sLevel = 1;
      if (privPassword != null && privPassword.length() > 0)
        sLevel = 3; 
    } 
    return (byte)sLevel;
  }
}
