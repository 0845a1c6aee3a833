/*
 * Encrypts text for transmission and decrypts symmetric replies, always working on the UTF-8 bytes
 * of the text and on hex text outside. encodeAsymmetric turns the X.509 key bytes into an RSA
 * public key and encrypts the text in chunks. encodeSymmetric and decodeSymmetric share one
 * layout, a random 16-byte IV followed by the AES/CBC cipher text, which is why decodeSymmetric
 * splits its input at byte 16. Every failure, including malformed hex or a wrong key, is rethrown
 * as HitException number 4.
 */
package HitUpros;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verschlüsselung der Übertragung (Zeile als UTF-8, Ergebnis als Hex):
 * asymmetrisch ('$'-Zeilen) RSA PKCS#1 v1.5 mit dem Public Key des Servers, in Stücken, die in
 * den Schlüssel passen; symmetrisch ('#'-Zeilen) AES/CBC mit dem Session-Key, zufälliger IV vor
 * dem Cipher-Text.
 */
public class HitSecurity {

  /**
   * One SecureRandom is shared by all calls; it supplies the fresh IV for each encodeSymmetric
   * call.
   */
  private static final SecureRandom sobjRandom = new SecureRandom();

  public static byte[] getRandomArray(int intLen) {
    byte[] abytReturn = new byte[intLen];
    sobjRandom.nextBytes(abytReturn);
    return abytReturn;
  }

  public static String encodeAsymmetric(String strText, HitSecurityKey objKey) throws HitException {
    try {
      RSAPublicKey objPub = (RSAPublicKey) KeyFactory.getInstance("RSA")
          .generatePublic(new X509EncodedKeySpec(objKey.abytThisKey));
      Cipher objCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      objCipher.init(Cipher.ENCRYPT_MODE, objPub);
      // PKCS#1 v1.5 braucht 11 Bytes je Block
      int intChunk = (objPub.getModulus().bitLength() + 7) / 8 - 11;
      byte[] abytText = strText.getBytes(StandardCharsets.UTF_8);
      ByteArrayOutputStream objOut = new ByteArrayOutputStream();
      // Each chunk gets its own doFinal and the blocks are concatenated; empty text never enters
      // the loop and yields an empty hex string.
      for (int intPos = 0; intPos < abytText.length; intPos += intChunk) {
        objOut.write(objCipher.doFinal(abytText, intPos, Math.min(intChunk, abytText.length - intPos)));
      }
      return HitSecurityUtil.hexEncode(objOut.toByteArray());
    } catch (Exception exc) {
      throw new HitException(4, "Fehler bei asymmetrischer Verschlüsselung:" + exc);
    }
  }

  public static String encodeSymmetric(String strText, HitSecurityKey objKey) throws HitException {
    try {
      byte[] abytIv = getRandomArray(16);
      Cipher objCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      objCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(objKey.abytThisKey, "AES"), new IvParameterSpec(abytIv));
      // The IV comes first, as 32 hex characters, so the receiver can take it off before the
      // cipher text.
      return HitSecurityUtil.hexEncode(abytIv)
          + HitSecurityUtil.hexEncode(objCipher.doFinal(strText.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception exc) {
      throw new HitException(4, "Fehler bei symmetrischer Verschlüsselung:" + exc);
    }
  }

  /** Falscher Schlüssel: Padding stimmt nicht, HitException. */
  public static String decodeSymmetric(String strText, HitSecurityKey objKey) throws HitException {
    try {
      byte[] abytData = HitSecurityUtil.abytHexDecode(strText);
      Cipher objCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      objCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(objKey.abytThisKey, "AES"),
                     new IvParameterSpec(abytData, 0, 16));
      byte[] abytText = objCipher.doFinal(abytData, 16, abytData.length - 16);
      return new String(abytText, StandardCharsets.UTF_8);
    } catch (Exception exc) {
      throw new HitException(4, "Fehler bei symmetrischer Entschlüsselung:" + exc);
    }
  }
}
