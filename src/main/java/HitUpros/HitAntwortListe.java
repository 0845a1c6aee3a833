package HitUpros;

import java.util.Vector;

/**
 * SHELL (issue 3 completes it): die Antworten zu einem Befehl.
 */
public class HitAntwortListe extends Vector {

  public HitAntwortListe(int intBefehlsNr) {
  }

  public void voidReInit(int intBefehlsNr) {
    removeAllElements();
  }

  public void voidAddAntwort(HitAntwort objAntwort, boolean blnFlag) {
    addElement(objAntwort);
  }

  public int intGetMaxSchwere() { return -99; }
  public HitAntwort objGetMaxSchwere() { return null; }
  public HitAntwort objGetAntwortAt(int intIndex) { return (HitAntwort) elementAt(intIndex); }
  public int intGetAnzahl() { return size(); }
  public boolean blnAntwortenAbgeschlossen() { return false; }
  public String toStringWithNewline(boolean blnStrict) { return ""; }
  public String toStringWithNewline(boolean blnStrict, int intFirst, int intLast) { return ""; }
}
