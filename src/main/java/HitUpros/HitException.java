/*
 * Carries an error number alongside the exception message; the number stays -1 when only text is
 * given, and toString puts it in parentheses before the message.
 */
package HitUpros;

/**
 * Fehler der HIT-Verarbeitung mit Fehlernummer und Text. Ohne Nummer gilt -1.
 */
public class HitException extends Exception {

  private int intThisNumber = -1;

  public HitException(int intNumber) {
    super("");
    intThisNumber = intNumber;
  }

  public HitException(int intNumber, String strText) {
    super(strText);
    intThisNumber = intNumber;
  }

  public HitException(String strText) {
    super(strText);
  }

  public int intToNumber() {
    return intThisNumber;
  }

  public String toString() {
    return "(" + intThisNumber + ") " + getMessage();
  }
}
