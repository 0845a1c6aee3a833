package HitUpros;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Zerlegt eine Zeile an einem Trennzeichen (Vorgabe ';') und wandelt zwischen striktem und
 * lesbarem CSV.
 * strikt:  Felder mit ';' getrennt, '%', ';', ':', '"' und Zeichen unter 0x20 als %XX, %-- für
 *          einen fehlenden Wert.
 * lesbar:  Felder mit ';' getrennt, ein Feld darf in '"' stehen und dann ';', ':' und '""'
 *          enthalten, keine %-Codes.
 * Leere Felder sind Tokens, ein leerer String ist ein leeres Feld.
 */
public class CsvTokenizer {

  private String strThisText;
  private char chrThisSep;
  private char[] achrThisQuotes;    // null: Anführungszeichen ohne Bedeutung
  private int intThisPos;           // Beginn des nächsten Tokens, > Länge am Ende

  public CsvTokenizer(String strText) {
    this(strText, ';');
  }

  public CsvTokenizer(String strText, char chrSep) {
    this(strText, chrSep, null, false);
  }

  /**
   * achrQuotes: öffnendes und schließendes Anführungszeichen, innerhalb trennt chrSep nicht.
   * blnUnquote: ohne Wirkung, die Tokens kommen so, wie sie stehen.
   */
  public CsvTokenizer(String strText, int intSep, char[] achrQuotes, boolean blnUnquote) {
    strThisText = strText == null ? "" : strText;
    chrThisSep = (char) intSep;
    achrThisQuotes = achrQuotes;
    intThisPos = 0;
  }

  public boolean boolHasMoreTokens() {
    return intThisPos <= strThisText.length();
  }

  public String strNextToken() {
    if (!boolHasMoreTokens()) {
      throw new NoSuchElementException("CsvTokenizer: kein weiteres Token in <" + strThisText + ">");
    }
    int intEnd = intTokenEnd(intThisPos);
    String strToken = strThisText.substring(intThisPos, intEnd);
    intThisPos = intEnd + 1;
    return strToken;
  }

  public int intCountTokens() {
    int intCount = 0;
    for (int intPos = intThisPos; intPos <= strThisText.length(); intPos = intTokenEnd(intPos) + 1) {
      intCount++;
    }
    return intCount;
  }

  public String[] astrGetStringArray() {
    Vector objTokens = new Vector();
    while (boolHasMoreTokens()) {
      objTokens.addElement(strNextToken());
    }
    String[] astrTokens = new String[objTokens.size()];
    objTokens.copyInto(astrTokens);
    return astrTokens;
  }

  /** Die Zeile als striktes CSV gelesen und lesbar zurückgegeben. */
  public String strReadableFromStrictCsv(boolean blnCheck) throws HitException {
    return strConvert(true, blnCheck);
  }

  /** Die Zeile als lesbares CSV gelesen und strikt zurückgegeben. */
  public String strStrictFromReadableCsv(boolean blnCheck) throws HitException {
    return strConvert(false, blnCheck);
  }

  // jedes Feld von strikt nach lesbar (blnToReadable) oder von lesbar nach strikt, mit ';' verbunden
  private String strConvert(boolean blnToReadable, boolean blnCheck) throws HitException {
    CsvTokenizer objParser = new CsvTokenizer(strThisText, ';', blnToReadable ? null : new char[] {'"', '"'}, false);
    StringBuffer sbReturn = new StringBuffer(strThisText.length() + 10);
    while (objParser.boolHasMoreTokens()) {
      String strToken = objParser.strNextToken();
      sbReturn.append(blnToReadable ? sstrStringToReadable(sstrStringFromStrict(strToken, blnCheck))
          : sstrStringToStrict(sstrStringFromReadable(strToken, blnCheck)));
      if (objParser.boolHasMoreTokens()) {
        sbReturn.append(';');
      }
    }
    return sbReturn.toString();
  }

  /** Ein lesbares Feld als Text: umschließende Anführungszeichen weg, '""' wird '"'. */
  public static String sstrStringFromReadable(String strField, boolean blnCheck) throws HitException {
    String strValue = strUnquote(strField, blnCheck);
    if (strValue == null) {
      throw new HitException(3, "Kein lesbares CSV-Feld: <" + strField + ">");
    }
    return strValue;
  }

  /** Ein striktes Feld als Text: %XX wird das Zeichen, %-- ein leerer Wert. */
  public static String sstrStringFromStrict(String strField, boolean blnCheck) throws HitException {
    if (strField.equals("%--")) {
      return "";
    }
    // geprüft wird, was nach dem Entfernen der %XX-Codes bleibt
    if (blnCheck && !strField.replaceAll("%[0-9A-Fa-f]{2}", "").matches("[^%:\"\\x00-\\x1F]*")) {
      throw new HitException(3, "Kein striktes CSV-Feld: <" + strField + ">");
    }
    return HitHelpers.sstrHexUnquote(strField);
  }

  /** Ein Text als striktes Feld. */
  public static String sstrStringToStrict(String strValue) {
    StringBuffer sbReturn = new StringBuffer(strValue.length() + 10);
    for (int intI = 0; intI < strValue.length(); intI++) {
      char chr = strValue.charAt(intI);
      if (chr == '%' || chr == ';' || chr == ':' || chr == '"' || chr < 0x20) {
        sbReturn.append('%').append(Character.toUpperCase(Character.forDigit(chr >> 4, 16)))
            .append(Character.toUpperCase(Character.forDigit(chr & 15, 16)));
      } else {
        sbReturn.append(chr);
      }
    }
    return sbReturn.toString();
  }

  /** Ein Text als lesbares Feld, in Anführungszeichen, wo es sie braucht. */
  public static String sstrStringToReadable(String strValue) {
    boolean blnQuote = false;
    for (int intI = 0; intI < strValue.length() && !blnQuote; intI++) {
      char chr = strValue.charAt(intI);
      blnQuote = chr == ';' || chr == ':' || chr == '"' || chr < 0x20;
    }
    return blnQuote ? '"' + strValue.replace("\"", "\"\"") + '"' : strValue;
  }

  // Ende des Tokens ab intPos: das nächste Trennzeichen außerhalb von Anführungszeichen
  private int intTokenEnd(int intPos) {
    boolean blnInQuote = false;
    for (int intI = intPos; intI < strThisText.length(); intI++) {
      char chr = strThisText.charAt(intI);
      if (achrThisQuotes != null && (blnInQuote ? chr == achrThisQuotes[1] : chr == achrThisQuotes[0])) {
        blnInQuote = !blnInQuote;
      } else if (chr == chrThisSep && !blnInQuote) {
        return intI;
      }
    }
    return strThisText.length();
  }

  // null, wenn blnCheck und das Feld nicht sauber gequotet ist
  private static String strUnquote(String strField, boolean blnCheck) {
    if (strField.length() > 0 && strField.charAt(0) == '"') {
      boolean blnClosed = strField.length() > 1 && strField.charAt(strField.length() - 1) == '"';
      String strInner = strField.substring(1, blnClosed ? strField.length() - 1 : strField.length());
      if (blnCheck && (!blnClosed || strInner.replace("\"\"", "").indexOf('"') >= 0)) {
        return null;
      }
      return strInner.replace("\"\"", "\"");
    }
    if (blnCheck && strField.indexOf('"') >= 0) {
      return null;
    }
    return strField;
  }
}
