package HitUpros;

/**
 * Ein ADIS-Datensatz (ISO 11787, Teilmenge): die Definition einer Entität
 * (D- oder R-Zeile: <entity 6>(<DDI 8><länge 2><auflösung 1>)...) und die Werte einer V-Zeile.
 * Auf der Leitung: Meldung = Entität, Feldnamen = DDIs, beide ohne führende Nullen; Werte
 * getrimmt, bei Auflösung > 0 mit Dezimalpunkt.
 */
public class HitAdisLine {

  char             chrThisStatus  = 'N';   // Status der V-Zeile: N normal, D löschen
  private String   strThisDef;             // Entität und Felddefinitionen (D-Zeile ab Stelle 3)
  private String   strThisEntity;
  private String[] astrThisDDI;
  private int[]    aintThisLen;
  private int[]    aintThisRes;
  private String[] astrThisValue;          // Werte in voller Breite

  HitAdisLine(String strDef) {
    strThisDef    = strDef;
    strThisEntity = strDef.substring(0, 6);
    int intCount  = (strDef.length() - 6) / 11;
    astrThisDDI   = new String[intCount];
    aintThisLen   = new int[intCount];
    aintThisRes   = new int[intCount];
    astrThisValue = new String[intCount];
    for (int intI = 0; intI < intCount; intI++) {
      int intPos = 6 + 11 * intI;
      astrThisDDI[intI] = strDef.substring(intPos, intPos + 8);
      aintThisLen[intI] = Integer.parseInt(strDef.substring(intPos + 8, intPos + 10).trim());
      aintThisRes[intI] = Integer.parseInt(strDef.substring(intPos + 10, intPos + 11).trim());
      astrThisValue[intI] = "";
    }
  }

  /** Übernimmt Status und Werte einer V-Zeile nach den Breiten der Definition. */
  void voidSetAdisValues(String strLine) {
    chrThisStatus = strLine.charAt(1);
    int intPos = 8;
    for (int intI = 0; intI < astrThisDDI.length; intI++) {
      astrThisValue[intI] = strLine.substring(intPos, intPos + aintThisLen[intI]);
      intPos += aintThisLen[intI];
    }
  }

  /** Der Befehl aus der Ini, wenn er zum Status passt (N zu I..., D zu D...), sonst null. */
  public String strGetHitAction(String strBefehl) {
    if (strBefehl != null && strBefehl.length() > 0
        && ((chrThisStatus == 'N' && strBefehl.charAt(0) == 'I') || (chrThisStatus == 'D' && strBefehl.charAt(0) == 'D'))) {
      return strBefehl;
    }
    return null;
  }

  public String strGetDDE() {
    return sstrCompress(strThisEntity);
  }

  /** Die DDIs ohne führende Nullen, mit ';' getrennt. */
  public String strBuildHitObjectOhneMeldung() {
    StringBuffer sbReturn = new StringBuffer();
    for (int intI = 0; intI < astrThisDDI.length; intI++) {
      if (intI > 0) sbReturn.append(';');
      sbReturn.append(sstrCompress(astrThisDDI[intI]));
    }
    return sbReturn.toString();
  }

  /** Die Werte als striktes CSV. */
  public String strBuildHitData() {
    StringBuffer sbReturn = new StringBuffer();
    for (int intI = 0; intI < astrThisDDI.length; intI++) {
      if (intI > 0) sbReturn.append(';');
      sbReturn.append(CsvTokenizer.sstrStringToStrict(sstrFromAdis(astrThisValue[intI], aintThisRes[intI])));
    }
    return sbReturn.toString();
  }

  /** chrTyp 'V': Werte-Zeile, sonst Definitions-Zeile dieses Typs (D, R). */
  String strBuildAdisLine(char chrTyp, char chrStatus) {
    StringBuffer sbReturn = new StringBuffer(128);
    sbReturn.append(chrTyp).append(chrStatus);
    if (chrTyp != 'V') {
      return sbReturn.append(strThisDef).toString();
    }
    sbReturn.append(strThisEntity);
    for (int intI = 0; intI < astrThisValue.length; intI++) {
      sbReturn.append(astrThisValue[intI]);
    }
    return sbReturn.toString();
  }

  /**
   * Füllt die Felder der Reihe nach mit den (strikten) Werten einer Antwortzeile, überzählige
   * Werte (S-Felder der Abfrage) fallen weg, und liefert die VN-Zeile.
   */
  String strFillHitData(String[] astrStrict) {
    for (int intI = 0; intI < astrThisValue.length; intI++) {
      String strValue = "";
      if (intI < astrStrict.length) {
        try {
          strValue = CsvTokenizer.sstrStringFromStrict(astrStrict[intI], false);
        } catch (HitException e) {
          strValue = astrStrict[intI];
        }
      }
      astrThisValue[intI] = sstrToAdis(strValue, aintThisLen[intI], aintThisRes[intI]);
    }
    return strBuildAdisLine('V', 'N');
  }

  /** "00000800" wird "800", lauter Nullen "0". */
  static String sstrCompress(String strNumber) {
    int intPos = 0;
    while (intPos < strNumber.length() - 1 && strNumber.charAt(intPos) == '0') intPos++;
    return strNumber.substring(intPos);
  }

  /** ADIS-Wert für die Leitung: getrimmt, bei Auflösung > 0 mit Dezimalpunkt ("12345",2 -> "123.45"). */
  static String sstrFromAdis(String strValue, int intRes) {
    strValue = strValue.trim();
    if (intRes <= 0 || strValue.length() == 0) {
      return strValue;
    }
    String strSign = strValue.startsWith("-") ? "-" : "";
    strValue = strValue.substring(strSign.length());
    while (strValue.length() <= intRes) strValue = "0" + strValue;
    return strSign + strValue.substring(0, strValue.length() - intRes) + "." + strValue.substring(strValue.length() - intRes);
  }

  /**
   * Wert von der Leitung in ADIS-Breite: Texte (Auflösung 0) linksbündig, Zahlen mit Auflösung
   * ohne Punkt mit genau intRes Nachkommastellen rechtsbündig, mit Blanks aufgefüllt, zu lange
   * Werte abgeschnitten.
   */
  static String sstrToAdis(String strValue, int intLen, int intRes) {
    if (intRes > 0 && strValue.length() > 0) {
      int intPoint = strValue.indexOf('.');
      String strFrac = intPoint < 0 ? "" : strValue.substring(intPoint + 1);
      strValue = intPoint < 0 ? strValue : strValue.substring(0, intPoint);
      while (strFrac.length() < intRes) strFrac += "0";
      strValue = strValue + strFrac.substring(0, intRes);
    }
    StringBuffer sbReturn = new StringBuffer(intLen);
    if (intRes > 0) {
      for (int intI = strValue.length(); intI < intLen; intI++) sbReturn.append(' ');
    }
    sbReturn.append(strValue);
    while (sbReturn.length() < intLen) sbReturn.append(' ');
    return sbReturn.substring(0, intLen);
  }
}
