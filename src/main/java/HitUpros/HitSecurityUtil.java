package HitUpros;

/**
 * SHELL (issue 5 completes it).
 */
public class HitSecurityUtil {

  public static String hexEncode(byte[] abytData) { return ""; }
}
