/*
 * Provides USM cryptography through the Cryptix provider: DES-CBC encryption and decryption of
 * scoped PDUs, keyed message digests, and a check that the provider is installed. Both cipher
 * paths split the 16- or 20-byte localized privacy key into a DES key (bytes 0 to 7) and a pre-IV
 * (bytes 8 to 15), then XOR the pre-IV with an 8-byte salt to form the IV. Encryption generates
 * that salt and writes it into the caller's privParam, and decryption reads it back from the
 * message.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.Logger;
import com.fenbetix.util.SecurityProviderInstaller;

import cryptix.provider.key.RawSecretKey;

import java.security.KeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import xjava.security.Cipher;
import xjava.security.FeedbackCipher;
import xjava.security.Parameterized;

class UsmCrypto {
  /**
   * privParam must hold at least 8 bytes; it receives the fresh random salt that the receiver
   * needs for decryption.
   */
  static byte[] encryptData(byte[] data, int dataLength, byte[] privKey, byte[] privParam) throws SnmpEncodingException {
    if (privKey.length != 16 && privKey.length != 20)
      throw new SnmpEncodingException("Key length is not correct.");
    byte[] keyDes = copyRange(privKey, 0, 8);
    byte[] keyIV = copyRange(privKey, 8, 8);
    byte[] iv = new byte[8];
    (new SecureRandom()).nextBytes(iv);
    System.arraycopy(iv, 0, privParam, 0, 8);
    iv = xorBlocks(keyIV, iv);
    String str = "DES/CBC/PKCS#5";
    Cipher cipher = null;
    try {
      // Cipher lookup by name in the Cryptix provider; any failure becomes an encoding exception.
      cipher = Cipher.getInstance(str, "Cryptix");
    } catch (Exception e) {
      throw new SnmpEncodingException("DES encryption is not supported by the service provider.");
    }
    RawSecretKey secretKey = null;
    try {
      secretKey = new RawSecretKey(str, keyDes);
    } catch (NullPointerException ne) {
      throw new SnmpEncodingException("Can't generate RawSecretKey");
    }
    // Only a FeedbackCipher accepts an IV, so any other cipher type ends in the exception below.
    if (cipher instanceof FeedbackCipher) {
      ((FeedbackCipher)cipher).setInitializationVector(iv);
      if (VarBindContainer.flag == 0) {
        try {
          cipher.initEncrypt(secretKey);
        } catch (KeyException e) {
          throw new SnmpEncodingException("Key is not correct.");
        }
        return cipher.crypt(data, 0, dataLength);
      }
    }
    throw new SnmpEncodingException("Not a right cipher");
  }

  static byte[] decryptData(byte[] data, int privOctetStringLength, byte[] privKey, byte[] privParam) throws SnmpDecodingException {
    // A null key or one of any other length, e.g. 32 bytes, is rejected.
    if (privKey == null || privKey.length != 16 && privKey.length != 20)
      throw new SnmpDecodingException("Key length is not correct.");
    byte[] keyDes = copyRange(privKey, 0, 8);
    byte[] keyIV = copyRange(privKey, 8, 8);
    // Rebuilds the sender's IV from the same pre-IV and the salt carried in the message.
    byte[] iv = xorBlocks(keyIV, privParam);
    String str = "DES/CBC";
    Cipher cipher = null;
    try {
      cipher = Cipher.getInstance(str, "Cryptix");
    } catch (Exception e) {
      throw new SnmpDecodingException("DES encryption is not supported by the service provider.");
    }
    RawSecretKey secretKey = null;
    try {
      secretKey = new RawSecretKey(str, keyDes);
    } catch (NullPointerException ne) {
      throw new SnmpDecodingException("Can't generate RawSecretKey");
    }
    if (cipher instanceof FeedbackCipher) {
      ((FeedbackCipher)cipher).setInitializationVector(iv);
      if (VarBindContainer.flag == 0) {
        try {
          cipher.initDecrypt(secretKey);
        } catch (KeyException e) {
          throw new SnmpDecodingException("Key is not correct.");
        }
        // The caller has already checked that the length is a multiple of 8.
        return cipher.crypt(data, 0, privOctetStringLength);
      }
    }
    throw new SnmpDecodingException("Not a right cipher");
  }

  /**
   * The key is passed to the provider's digest as a parameter, so the result is a keyed MAC over
   * the first length bytes, not a plain hash. Callers catch any exception, including a provider
   * lacking Parameterized.
   */
  static byte[] digest(String authNameStr, byte[] newdata, int length, byte[] authKey) throws Exception {
    MessageDigest algorithm = MessageDigest.getInstance(authNameStr, "Cryptix");
    ((Parameterized)algorithm).setParameter("key", authKey);
    algorithm.update(newdata, 0, length);
    return algorithm.digest();
  }

  /**
   * src must hold at least srcPos plus length bytes.
   */
  private static byte[] copyRange(byte[] src, int srcPos, int length) {
    byte[] dest = new byte[length];
    System.arraycopy(src, srcPos, dest, 0, length);
    return dest;
  }

  // XORs the first 8 bytes of both blocks (pre-IV with salt)
  private static byte[] xorBlocks(byte[] a, byte[] b) {
    byte[] result = new byte[8];
    int index = 0;
    // The loop alternates between a bound check and one XOR step and returns once index reaches 8.
    int i = ((VarBindContainer.flag != 0) ? 0 : 1);
    while (true) {
      if (i != 0) {
        if (index >= 8)
          return result;
        i = 0;
        continue;
      }
      result[index] = (byte)(a[index] ^ b[index]);
      index++;
      i = 1;
    }
  }

  /**
   * A false result from doIt means the provider was just added and this JVM cannot use it yet, so
   * it throws. A SecurityException from editing java.security becomes a RuntimeException too.
   */
  static void ensureCryptoProvider() {
    try {
      if (!SecurityProviderInstaller.doIt()) {
        String msg = "\r\nSecurity provider for SNMPV3 is just installed, program has to be restarted for that installation to take effect.\r\n";
        System.err.println(msg);
        Logger.fatal(msg);
        throw new RuntimeException(msg);
      }
    } catch (SecurityException e) {
      String str = "Unable to modify java.security file, which is required to add necessary security provider. Please check the ";
      str = String.valueOf(str) + "permission or attributes of that file, make sure it is writable.\r\n";
      throw new RuntimeException(str);
    }
  }
}
