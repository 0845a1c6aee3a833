/*
 * Holds a PIN string exactly as passed and hands it back unchanged.
 */
package HitUpros;

/**
 * Hält eine PIN.
 */
public class HitPin {

  protected String strThisPin = null;

  public HitPin(String strPin) {
    strThisPin = strPin;
  }

  public String getPinOriginal() {
    return strThisPin;
  }
}
