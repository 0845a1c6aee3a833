/*
 * Holds one command line as lead, number, optional sub-number and count, command, object and data.
 * strParseString and voidReInit fill the fields, and toString rebuilds the line in the same
 * layout.
 */
package HitUpros;

/**
 * Ein Befehl an die HIT-Zentrale, als Zeile:
 * <lead><nr>[/<sub>/<anzahl>]:<befehl>:<objekt>:<daten>
 * lead '*' erwartet Antworten, '+' keine.
 */
public class HitBefehl {

  private char   chrThisLead     = '*';
  private int    intThisNr       = 0;
  private int    intThisSub      = 0;     // 0: kein Blockteil
  private int    intThisAnzahl   = 0;
  private String strThisBefehl   = "";
  private String strThisObjekt   = "";
  private String strThisDaten    = "";

  public HitBefehl() {
  }

  public void voidReInit(int intNr, String strBefehl, String strObjekt, String strDaten) {
    voidReInit(intNr, 0, 0, strBefehl, strObjekt, strDaten);
  }

  public void voidReInit(int intNr, int intSub, int intAnzahl, String strBefehl, String strObjekt, String strDaten) {
    chrThisLead   = '*';
    intThisNr     = intNr;
    intThisSub    = intSub;
    intThisAnzahl = intAnzahl;
    // A null becomes "", so toString never writes "null".
    strThisBefehl = strBefehl == null ? "" : strBefehl;
    strThisObjekt = strObjekt == null ? "" : strObjekt;
    strThisDaten  = strDaten  == null ? "" : strDaten;
  }

  /**
   * Zerlegt eine Befehlszeile; liefert null oder den Fehlertext. Die ersten drei ':' trennen,
   * fehlende Daten gelten als leer.
   */
  public String strParseString(String strLine) {
    if (strLine == null || strLine.length() < 2 || (strLine.charAt(0) != '*' && strLine.charAt(0) != '+')) {
      return "Falsche Einleitung";
    }
    // A limit of 4 leaves any ':' inside the data: "+7/2/5:IS:OBJ:a:b" gives data "a:b".
    String[] astrTeile = strLine.substring(1).split(":", 4);
    if (astrTeile.length < 3) {
      return "Zu wenige Teile";
    }
    // Only one part ("7") or three parts ("7/2/5") are accepted, so "7/2" returns the number
    // error.
    String[] astrNr = astrTeile[0].split("/", -1);
    int intNr, intSub = 0, intAnzahl = 0;
    try {
      intNr = Integer.parseInt(astrNr[0]);
      if (astrNr.length == 3) {
        intSub    = Integer.parseInt(astrNr[1]);
        intAnzahl = Integer.parseInt(astrNr[2]);
      } else if (astrNr.length != 1) {
        return "Falsche Befehlsnummer";
      }
    } catch (NumberFormatException e) {
      return "Falsche Befehlsnummer";
    }
    voidReInit(intNr, intSub, intAnzahl, astrTeile[1], astrTeile[2], astrTeile.length > 3 ? astrTeile[3] : "");
    // voidReInit resets the lead to '*', so the parsed lead must be set after it.
    chrThisLead = strLine.charAt(0);
    return null;
  }

  public int intGetHauptNummer() {
    return intThisNr;
  }

  public String toString() {
    StringBuffer sbLine = new StringBuffer(128);
    sbLine.append(chrThisLead).append(intThisNr);
    // A sub-number of 0 leaves out both the sub-number and the count.
    if (intThisSub > 0) {
      sbLine.append('/').append(intThisSub).append('/').append(intThisAnzahl);
    }
    sbLine.append(':').append(strThisBefehl).append(':').append(strThisObjekt).append(':').append(strThisDaten);
    return sbLine.toString();
  }
}
