package HitUpros;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Eine POP-Definition: schreibt eine Ausgabezeile um (Spalten ab 1, ';'-CSV; das Trennzeichen
 * gilt nur für die Argumente).
 * Typ = Platz in scstrTypes (0 = RD ... 22 = CN), wie HitTest ihn aus POP_xx berechnet.
 * Die Kopfzeile (erste Zeile in eine leere Ausgabe) ändern nur CD, CC und CI.
 * Ein Wert, der nicht die erwartete Form hat, bleibt wie er ist.
 */
public class HitPop {

  private static final String scstrTypes = "RDCDRCCCTSDATINUUCLCLOBNCECOSULERIHKDEDLDRCICN";
  // Anzahl der Argumente je Typ, Spalte mitgezählt
  private static final int[] scaintArgs = {2,1,2,1,1,1,1,1,1,1,1,1,3,2,3,2,2,1,2,2,2,2,3};

  private int intThisType;
  private int intThisCol;               // Spalte ab 1
  private String strThisArg1 = null;    // value, from, text, chars, char, n, start
  private String strThisArg2 = null;    // to, length
  private int intThisNum1, intThisNum2; // SU start/length, LE/RI n
  private boolean blnThisFirst = true;  // die nächste Zeile ist die erste (Kopfzeile)

  public HitPop(int intType, String strArgs, char chrSep) throws HitException {
    intThisType = intType;
    String[] astrArgs = new CsvTokenizer(strArgs, chrSep).astrGetStringArray();
    if (astrArgs.length != scaintArgs[intType]) {
      throw new HitException(2, strName() + ": " + scaintArgs[intType] + " Argument(e) erwartet <" + strArgs + ">");
    }
    intThisCol = intNumber(astrArgs[0], 1, strArgs);
    if (astrArgs.length > 1) strThisArg1 = astrArgs[1];
    if (astrArgs.length > 2) strThisArg2 = astrArgs[2];
    switch (intType) {
      case 14: // SU start;length
        intThisNum1 = intNumber(strThisArg1, 1, strArgs);
        intThisNum2 = intNumber(strThisArg2, 0, strArgs);
        break;
      case 15: case 16: // LE, RI n
        intThisNum1 = intNumber(strThisArg1, 0, strArgs);
        break;
    }
  }

  private String strName() {
    return "POP_" + scstrTypes.substring(2 * intThisType, 2 * intThisType + 2);
  }

  private int intNumber(String strValue, int intMin, String strArgs) throws HitException {
    Integer objInt = HitHelpers.sobjInteger(strValue);
    if (objInt == null || objInt.intValue() < intMin) {
      throw new HitException(2, strName() + ": <" + strValue + "> ist keine gültige Zahl in <" + strArgs + ">");
    }
    return objInt.intValue();
  }

  /**
   * Die umgeschriebene Zeile, null: Zeile entfällt. Fehlt die Spalte, gibt es eine HitException
   * (Zeilenfilter: eine fehlende Spalte ist ungleich).
   */
  public String strCookString(String strLine) throws HitException {
    boolean blnFirst = blnThisFirst;
    blnThisFirst = false;
    if (blnFirst && intThisType != 1 && intThisType != 3 && intThisType != 21) return strLine;
    String[] astrCols = new CsvTokenizer(strLine, ';', new char[] {'"', '"'}, false).astrGetStringArray();
    int intIdx = intThisCol - 1;
    String strValue = intIdx < astrCols.length ? astrCols[intIdx] : null;
    if (intThisType == 0) return strThisArg1.equals(strValue) ? null : strLine; // RD
    if (intThisType == 2) return strThisArg1.equals(strValue) ? strLine : null;  // RC
    if (strValue == null && !(intThisType == 21 && intIdx == astrCols.length)) {
      throw new HitException(3, strName() + ": keine Spalte " + intThisCol + " in <" + strLine + ">");
    }
    Vector objCols = new Vector(astrCols.length + 1);
    for (int i = 0; i < astrCols.length; i++) objCols.addElement(astrCols[i]);
    switch (intThisType) {
      case 1:  objCols.removeElementAt(intIdx); break;                 // CD
      case 3:  objCols.addElement(strValue); break;                    // CC
      case 21: objCols.insertElementAt(strThisArg1, intIdx); break;    // CI
      default: objCols.setElementAt(strCookValue(strValue), intIdx);
    }
    StringBuffer sbLine = new StringBuffer(strLine.length() + 20);
    for (int i = 0; i < objCols.size(); i++) {
      if (i > 0) sbLine.append(';');
      sbLine.append((String) objCols.elementAt(i));
    }
    return sbLine.toString();
  }

  private String strCookValue(String strValue) {
    int intLen = strValue.length();
    switch (intThisType) {
      case 4:  return strValue.replaceFirst("^(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)$", "$3.$2.$1 $4:$5:$6"); // TS
      case 5:  return strValue.replaceFirst("^(\\d{4})(\\d\\d)(\\d\\d)$", "$3.$2.$1");                 // DA
      case 6:  return strValue.replaceFirst("^(\\d\\d)(\\d\\d)(\\d\\d)$", "$1:$2:$3")                   // TI
                              .replaceFirst("^(\\d\\d)(\\d\\d)$", "$1:$2");
      case 7:  return strValue.matches("[-+]?\\d+(\\.\\d+)?") ? strValue.replaceFirst("^([-+]?)0+(?=\\d)", "$1") : strValue; // NU
      case 8:  return strValue.toUpperCase();                                                         // UC
      case 9:  return strValue.toLowerCase();                                                         // LC
      case 10: return strValue.replaceFirst("^276(\\d{12})$", "DE $1").replaceFirst("^040(\\d{12})$", "AT $1"); // LO
      case 11: return strValue.replaceFirst("^\\d{3}(\\d\\d)(\\d{3})(\\d{4})(\\d{3})$", "$1 $2 $3 $4"); // BN
      case 12: return strValue.equals(strThisArg1) ? strThisArg2 : strValue;                         // CE
      case 13: return strThisArg1;                                                                    // CO
      case 14: return strValue.substring(Math.min(intThisNum1 - 1, intLen), Math.min(intThisNum1 - 1 + intThisNum2, intLen)); // SU
      case 15: return strValue.substring(0, Math.min(intThisNum1, intLen));                          // LE
      case 16: return strValue.substring(Math.max(0, intLen - intThisNum1));                         // RI
      case 17: return "\"" + strValue + "\"";                                                         // HK
      case 18: {                                                                                      // DE
        StringBuffer sb = new StringBuffer(intLen);
        for (int i = 0; i < intLen; i++) if (strThisArg1.indexOf(strValue.charAt(i)) < 0) sb.append(strValue.charAt(i));
        return sb.toString();
      }
      case 19: while (strValue.startsWith(strThisArg1)) strValue = strValue.substring(1); return strValue; // DL
      case 20: while (strValue.endsWith(strThisArg1)) strValue = strValue.substring(0, strValue.length() - 1); return strValue; // DR
      default: return strValue.replace(strThisArg1, strThisArg2);                                     // CN
    }
  }

  /** Jeder HitPop in objVect: die nächste Zeile ist die Kopfzeile, wenn objOut noch leer ist. */
  public static void svoidSetFirst(Vector objVect, FileOutputStream objOut) {
    long lngSize = 1;
    try { lngSize = objOut.getChannel().size(); } catch (IOException exc) {}
    for (int i = 0; objVect != null && i < objVect.size(); i++) ((HitPop) objVect.elementAt(i)).blnThisFirst = lngSize == 0;
  }

  /**
   * Liest eine PopFile (Zeilen `POP_xx args`, Trennzeichen ';'; leere Zeilen und Zeilen mit ';'
   * oder '--' am Anfang zählen nicht) und hängt je Zeile einen HitPop an objVect (neu, wenn null).
   */
  public static Vector sobjVectReadPopFile(String strFileName, Vector objVect) throws HitException {
    if (strFileName == null) return objVect;
    if (objVect == null) objVect = new Vector();
    int intLineNr = 0;
    String strLine;
    try {
      BufferedReader objReader = new BufferedReader(new FileReader(strFileName));
      try {
        while ((strLine = objReader.readLine()) != null) {
          intLineNr++;
          strLine = strLine.trim();
          if (strLine.length() == 0 || strLine.startsWith(";") || strLine.startsWith("--")) continue;
          int intType = -1;
          if (strLine.indexOf(' ') == 6 && strLine.toUpperCase().startsWith("POP_")) {
            for (int i = 0; i < scaintArgs.length && intType < 0; i++) {
              if (scstrTypes.startsWith(strLine.substring(4, 6).toUpperCase(), 2 * i)) intType = i;
            }
          }
          if (intType < 0) throw new HitException(2, "unbekannte POP-Definition");
          objVect.addElement(new HitPop(intType, strLine.substring(7), ';'));
        }
      } catch (HitException exc) {
        throw new HitException(2, "PopFile <" + strFileName + "> Zeile " + intLineNr + ": " + exc.getMessage());
      } finally {
        objReader.close();
      }
    } catch (IOException exc) {
      throw new HitException(2, "Kann PopFile <" + strFileName + "> nicht lesen: " + exc.toString());
    }
    return objVect;
  }
}
