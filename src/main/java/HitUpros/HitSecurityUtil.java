/*
 * Converts between bytes and lowercase hex text with java.util.HexFormat, for keys and cipher
 * text.
 */
package HitUpros;

import java.util.HexFormat;

/**
 * Hex-Darstellung von Bytes.
 */
public class HitSecurityUtil {

  public static String hexEncode(byte[] abytData) { return HexFormat.of().formatHex(abytData); }

  // kein Hex-Text: IllegalArgumentException
  static byte[] abytHexDecode(String strHex) { return HexFormat.of().parseHex(strHex); }
}
