package HitUpros;

import java.util.Vector;

/**
 * Die Antworten zu einem Befehl, als Vector von HitAntwort.
 */
public class HitAntwortListe extends Vector {

  private boolean blnThisAbgeschlossen  = false;   // '=' Antwort erhalten

  public HitAntwortListe(int intBefehlsNr) {
  }

  public void voidReInit(int intBefehlsNr) {
    removeAllElements();
    blnThisAbgeschlossen = false;
  }

  public void voidAddAntwort(HitAntwort objAntwort, boolean blnFlag) {
    addElement(objAntwort);
    if (objAntwort.chrGetAntwortKenner() == '=') blnThisAbgeschlossen = true;
  }

  /** -99 bei leerer Liste. */
  public int intGetMaxSchwere() {
    HitAntwort objMax = objGetMaxSchwere();
    return objMax == null ? -99 : objMax.intGetAntwortSchwere();
  }

  /** Die erste Antwort mit der höchsten Schwere, null bei leerer Liste. */
  public HitAntwort objGetMaxSchwere() {
    HitAntwort objMax = null;
    for (int intI = 0; intI < size(); intI++) {
      if (objMax == null || objGetAntwortAt(intI).intGetAntwortSchwere() > objMax.intGetAntwortSchwere()) objMax = objGetAntwortAt(intI);
    }
    return objMax;
  }

  public HitAntwort objGetAntwortAt(int intIndex) { return (HitAntwort) elementAt(intIndex); }
  public int intGetAnzahl() { return size(); }
  public boolean blnAntwortenAbgeschlossen() { return blnThisAbgeschlossen; }

  public String toStringWithNewline(boolean blnStrict) {
    return toStringWithNewline(blnStrict, 0, size() - 1);
  }

  /** Die Antworten intFirst..intLast, je eine Zeile, ohne Zeilenende nach der letzten. */
  public String toStringWithNewline(boolean blnStrict, int intFirst, int intLast) {
    StringBuffer sbText = new StringBuffer();
    for (int intI = Math.max(intFirst, 0); intI <= intLast && intI < size(); intI++) {
      if (sbText.length() > 0) sbText.append('\n');
      sbText.append(objGetAntwortAt(intI).toString(blnStrict));
    }
    return sbText.toString();
  }
}
