/*
 * Splits one response line into number, sub-number, count, response number, severity, code, text,
 * message and field names, and hands them back either as strict CSV or as readable CSV through
 * CsvTokenizer. strParseString fills the shared fields and must run before the getters, toString
 * and strFillAdisLine, which otherwise see the defaults. Number fields are set while they are
 * parsed, so an error return can leave them changed while kenner, text and names keep their
 * earlier values.
 */
package HitUpros;

/**
 * Eine Antwortzeile der HIT-Zentrale:
 * <kenner><nr>[/<sub>[/<anzahl>]][%<antwortnr>]:<schwere>/<code>:<text>[:<Meldung>/<namen>]
 * kenner '%': weitere Antworten folgen, '=': letzte Antwort. Der Text ist striktes CSV.
 */
public class HitAntwort {

  private char     chrThisKenner     = '=';
  private int      intThisNr         = 0;
  private int      intThisSub        = 0;     // 0: ohne Unternummer
  private int      intThisAnzahl     = 0;     // 0: ohne Anzahl
  private int      intThisAntwortNr  = 0;     // 0: ohne Antwortnummer
  private int      intThisSchwere    = 0;
  private int      intThisCode       = 0;
  private String   strThisText       = "";
  private String   strThisMeldung    = "";
  private String[] astrThisFeldname  = null;  // null: ohne Namen

  public HitAntwort() {
  }

  /**
   * Zerlegt eine Antwortzeile; liefert null oder den Fehlertext.
   */
  public String strParseString(String strLine) {
    if (strLine == null || strLine.length() < 2 || (strLine.charAt(0) != '%' && strLine.charAt(0) != '=')) {
      return "Falsche Antwort <" + strLine + ">";
    }
    // A limit of 4 keeps any further ':' in the names part. For "%12/1/3%2:1/105:Text:M/a;b" the
    // parts are "12/1/3%2", "1/105", "Text" and "M/a;b".
    String[] astrTeile = strLine.substring(1).split(":", 4);
    if (astrTeile.length < 2) {
      return "Falsche Antwort <" + strLine + ">";
    }
    try {
      String strNr = astrTeile[0];
      int intPos = strNr.indexOf('%');
      intThisAntwortNr = 0;
      if (intPos >= 0) {
        intThisAntwortNr = Integer.parseInt(strNr.substring(intPos + 1));
        strNr = strNr.substring(0, intPos);
      }
      // A limit of -1 keeps empty parts, so "12/" yields an empty sub-number that parseInt
      // rejects, and the method returns the number error.
      String[] astrNr = strNr.split("/", -1);
      if (astrNr.length > 3) {
        return "Falsche Antwortnummer <" + strLine + ">";
      }
      intThisNr     = Integer.parseInt(astrNr[0]);
      intThisSub    = astrNr.length > 1 ? Integer.parseInt(astrNr[1]) : 0;
      intThisAnzahl = astrNr.length > 2 ? Integer.parseInt(astrNr[2]) : 0;
      String[] astrSchwere = astrTeile[1].split("/", -1);
      intThisSchwere = Integer.parseInt(astrSchwere[0].trim());
      // An empty or missing code after '/' counts as 0, so "1/" and "1" both give code 0.
      intThisCode    = astrSchwere.length > 1 && astrSchwere[1].length() > 0 ? Integer.parseInt(astrSchwere[1].trim()) : 0;
    } catch (NumberFormatException e) {
      return "Falsche Zahl in Antwort <" + strLine + ">";
    }
    chrThisKenner  = strLine.charAt(0);
    strThisText    = astrTeile.length > 2 ? astrTeile[2] : "";
    strThisMeldung = "";
    astrThisFeldname = null;
    // Meldung/Namen nur bei Datenzeilen, die welche tragen
    if (astrTeile.length > 3 && astrTeile[3].length() > 0) {
      int intPos = astrTeile[3].indexOf('/');
      strThisMeldung = intPos < 0 ? astrTeile[3] : astrTeile[3].substring(0, intPos);
      if (intPos >= 0) {
        // The names are split at ';' with no quote handling, so "a;b" gives two names.
        astrThisFeldname = new CsvTokenizer(astrTeile[3].substring(intPos + 1)).astrGetStringArray();
      }
    }
    return null;
  }

  public int intGetAntwortSchwere() { return intThisSchwere; }
  public int intGetAntwortCode() { return intThisCode; }
  public int intGetAntwortNummer() { return intThisAntwortNr; }
  public int intGetUnterNummer() { return intThisSub; }
  public char chrGetAntwortKenner() { return chrThisKenner; }
  public String strGetMeldung() { return strThisMeldung; }
  public String[] astrGetFeldname() { return astrThisFeldname; }

  /** true: striktes CSV wie auf der Leitung, false: lesbar. */
  public String strGetAntwortText(boolean blnStrict) {
    if (blnStrict) {
      return strThisText;
    }
    try {
      // The check is off, so malformed %-codes do not throw here; the raw text is the fallback if
      // an exception still occurs.
      return new CsvTokenizer(strThisText).strReadableFromStrictCsv(false);
    } catch (HitException e) {
      return strThisText;
    }
  }

  public String[] astrGetAntwortText(boolean blnStrict) {
    String[] astrWerte = new CsvTokenizer(strThisText).astrGetStringArray();
    // In strict mode the condition fails at once, and the array is returned as split.
    for (int intI = 0; !blnStrict && intI < astrWerte.length; intI++) {
      try {
        // If decoding throws, the field stays in its strict form.
        astrWerte[intI] = CsvTokenizer.sstrStringToReadable(CsvTokenizer.sstrStringFromStrict(astrWerte[intI], false));
      } catch (HitException e) {
      }
    }
    return astrWerte;
  }

  public String strGetFeldnameCsv() {
    return strFeldnamen(true);
  }

  /** Die Namen ohne Funktionen (Namen mit '#'). */
  public String strGetFeldnameCsvOhneFunktionen() {
    return strFeldnamen(false);
  }

  private String strFeldnamen(boolean blnFunktionen) {
    StringBuffer sbNamen = new StringBuffer();
    for (int intI = 0; astrThisFeldname != null && intI < astrThisFeldname.length; intI++) {
      // Names that start with '#' are skipped only when blnFunktionen is false.
      if (blnFunktionen || !astrThisFeldname[intI].startsWith("#")) {
        if (sbNamen.length() > 0) sbNamen.append(';');
        sbNamen.append(astrThisFeldname[intI]);
      }
    }
    return sbNamen.toString();
  }

  /** Die Zeile wie auf der Leitung, der Text strikt oder lesbar. */
  public String toString(boolean blnStrict) {
    StringBuffer sbLine = new StringBuffer(128);
    // Sub-number, count and response number are written only when greater than 0, so a parsed
    // value of 0 is dropped. The ':' after the text is always written, and the message and names
    // follow only when names were parsed.
    sbLine.append(chrThisKenner).append(intThisNr);
    if (intThisSub > 0) sbLine.append('/').append(intThisSub);
    if (intThisAnzahl > 0) sbLine.append('/').append(intThisAnzahl);
    if (intThisAntwortNr > 0) sbLine.append('%').append(intThisAntwortNr);
    sbLine.append(':').append(intThisSchwere).append('/').append(intThisCode);
    sbLine.append(':').append(strGetAntwortText(blnStrict)).append(':');
    if (astrThisFeldname != null) sbLine.append(strThisMeldung).append('/').append(strGetFeldnameCsv());
    return sbLine.toString();
  }

  /** Füllt die Kopie der R-Definition mit den Werten dieser Datenzeile: die VN-Zeile. */
  public String strFillAdisLine(HitAdisLine objLine) {
    // The values are passed in strict form, and strFillHitData decodes them itself.
    return objLine.strFillHitData(astrGetAntwortText(true));
  }
}
