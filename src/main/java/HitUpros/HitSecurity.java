package HitUpros;

/**
 * SHELL (issue 5 completes it): Verschlüsselung der Übertragung.
 */
public class HitSecurity {

  public static byte[] getRandomArray(int intLen) { return new byte[intLen]; }
  public static String encodeAsymmetric(String strText, HitSecurityKey objKey) throws HitException { return strText; }
  public static String encodeSymmetric(String strText, HitSecurityKey objKey) throws HitException { return strText; }
  public static String decodeSymmetric(String strText, HitSecurityKey objKey) throws HitException { return strText; }
}
