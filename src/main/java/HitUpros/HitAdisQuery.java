package HitUpros;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Eine ADIS-Abfrage: S-Zeilen <entity>(<DDI 8><len 2><res 1><von><bis>)...<max 6> und eine
 * R-Zeile <entity>(<DDI 8><len 2><res 1>)... Gesendet wird RS: Felder sind die DDIs der R-Zeile
 * und danach die nur in S-Zeilen genannten, Daten die Bedingungen (von, oder von..bis).
 * Mehrere Abfragen eines Blocks werden mit ',' verbunden.
 */
public class HitAdisQuery {

  Vector              vecThisLines   = new Vector();   // die Zeilen wie gelesen (S..., R)
  private HitAdisLine objThisRetrieve;
  private Vector      vecThisSDDI    = new Vector();   // DDIs der S-Zeilen
  private Vector      vecThisSCond   = new Vector();   // ihre Bedingungen für die Leitung

  HitAdisQuery(Vector vecSLines, String strRLine) {
    for (Enumeration objEnum = vecSLines.elements(); objEnum.hasMoreElements(); ) {
      String strLine = (String) objEnum.nextElement();
      vecThisLines.addElement(strLine);
      int intPos = 8;
      while (intPos + 11 <= strLine.length() - 6) {
        int intLen = Integer.parseInt(strLine.substring(intPos + 8, intPos + 10).trim());
        int intRes = Integer.parseInt(strLine.substring(intPos + 10, intPos + 11).trim());
        String strVon = HitAdisLine.sstrFromAdis(strLine.substring(intPos + 11, intPos + 11 + intLen), intRes);
        String strBis = HitAdisLine.sstrFromAdis(strLine.substring(intPos + 11 + intLen, intPos + 11 + 2 * intLen), intRes);
        vecThisSDDI.addElement(HitAdisLine.sstrCompress(strLine.substring(intPos, intPos + 8)));
        vecThisSCond.addElement(CsvTokenizer.sstrStringToStrict(strVon)
            + (strBis.length() == 0 || strBis.equals(strVon) ? "" : ".." + CsvTokenizer.sstrStringToStrict(strBis)));
        intPos += 11 + 2 * intLen;
      }
    }
    vecThisLines.addElement(strRLine);
    objThisRetrieve = new HitAdisLine(strRLine.substring(2));
  }

  public String strGetAction() {
    return "RS";
  }

  public String strGetDDE() {
    return objThisRetrieve.strGetDDE();
  }

  public String strGetDDEcompressed() {
    return objThisRetrieve.strGetDDE();
  }

  /** Die Felder: DDIs der R-Zeile, dann die nur in S-Zeilen. */
  public String strBuildHitObjects() {
    return strBuild(true);
  }

  /** Die Bedingungen passend zu strBuildHitObjects, leer für Felder ohne Bedingung. */
  public String strBuildHitData() {
    return strBuild(false);
  }

  // die Felder (blnObjects) oder ihre Bedingungen: DDIs der R-Zeile, dann die nur in S-Zeilen
  private String strBuild(boolean blnObjects) {
    Vector vecFelder = new Vector(Arrays.asList(objThisRetrieve.strBuildHitObjectOhneMeldung().split(";")));
    StringBuffer sbReturn = new StringBuffer();
    for (int intI = 0; intI < vecThisSDDI.size(); intI++) {
      if (!vecFelder.contains(vecThisSDDI.elementAt(intI))) vecFelder.addElement(vecThisSDDI.elementAt(intI));
    }
    for (int intI = 0; intI < vecFelder.size(); intI++) {
      if (intI > 0) sbReturn.append(';');
      int intS = vecThisSDDI.indexOf(vecFelder.elementAt(intI));
      sbReturn.append(blnObjects ? vecFelder.elementAt(intI) : intS < 0 ? "" : vecThisSCond.elementAt(intS));
    }
    return sbReturn.toString();
  }

  public String strGetAction(Vector objQueries) {
    return "RS";
  }

  public String strGetDDE(Vector objQueries) {
    return sstrJoin(objQueries, 0);
  }

  public String strBuildHitObjects(Vector objQueries) {
    return sstrJoin(objQueries, 1);
  }

  public String strBuildHitData3(Vector objQueries) {
    return sstrJoin(objQueries, 2);
  }

  // 0 Meldung, 1 Felder, 2 Bedingungen aller Abfragen, mit ',' verbunden
  private static String sstrJoin(Vector objQueries, int intWas) {
    StringBuffer sbReturn = new StringBuffer();
    for (int intI = 0; intI < objQueries.size(); intI++) {
      HitAdisQuery objQuery = (HitAdisQuery) objQueries.elementAt(intI);
      if (intI > 0) sbReturn.append(',');
      sbReturn.append(intWas == 0 ? objQuery.strGetDDE() : intWas == 1 ? objQuery.strBuildHitObjects() : objQuery.strBuildHitData());
    }
    return sbReturn.toString();
  }

  /** Die R-Zeile mit diesem Status. */
  public String strBuildAdisRetrieve(char chrStatus) {
    return objThisRetrieve.strBuildAdisLine('R', chrStatus);
  }

  /** Eine neue, leere Zeile mit der Definition der R-Zeile (für strFillAdisLine). */
  public HitAdisLine objCloneRetrieve() {
    return new HitAdisLine(strBuildAdisRetrieve('N').substring(2));
  }
}
