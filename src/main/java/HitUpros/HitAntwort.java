package HitUpros;

/**
 * SHELL (issue 3 completes it): eine Antwortzeile der HIT-Zentrale.
 */
public class HitAntwort {

  public HitAntwort() {
  }

  public String strParseString(String strLine) {
    return "not implemented";
  }

  public int intGetAntwortSchwere() { return 0; }
  public int intGetAntwortCode() { return 0; }
  public int intGetAntwortNummer() { return 0; }
  public int intGetUnterNummer() { return 0; }
  public char chrGetAntwortKenner() { return '='; }
  public String strGetAntwortText(boolean blnStrict) { return ""; }
  public String[] astrGetAntwortText(boolean blnStrict) { return new String[0]; }
  public String[] astrGetFeldname() { return null; }
  public String strGetFeldnameCsv() { return ""; }
  public String strGetFeldnameCsvOhneFunktionen() { return ""; }
  public String strGetMeldung() { return ""; }
  public String toString(boolean blnStrict) { return ""; }

  /** SHELL (issue 8 completes it). */
  public String strFillAdisLine(HitAdisLine objLine) { return ""; }
}
