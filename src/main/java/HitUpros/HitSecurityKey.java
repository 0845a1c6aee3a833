package HitUpros;

/**
 * SHELL (issue 5 completes it): ein Schlüssel als Bytes.
 */
public class HitSecurityKey {

  public HitSecurityKey(byte[] abytKey) {
  }

  public HitSecurityKey(String strHexKey) {
  }

  public String getAsHex() { return ""; }
}
