package HitUpros;

/**
 * SHELL (issue 3 completes it): ein Befehl an die HIT-Zentrale.
 */
public class HitBefehl {

  public HitBefehl() {
  }

  public void voidReInit(int intNr, String strBefehl, String strObjekt, String strDaten) {
  }

  public void voidReInit(int intNr, int intSub, int intAnzahl, String strBefehl, String strObjekt, String strDaten) {
  }

  public String strParseString(String strLine) {
    return "not implemented";
  }

  public int intGetHauptNummer() {
    return 0;
  }

  public String toString() {
    return "";
  }
}
