package HitUpros;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Liest eine ADIS-Datei: D-Zeilen definieren Entitäten, eine V-Zeile ist ein Satz (1), S-Zeilen
 * und eine R-Zeile sind eine Abfrage (2), Dateiende 3. T beendet einen Block, Z-Zeilen
 * (Kommentar) und Zeilen mit Status H (Header) werden übergangen.
 */
public class HitAdisReader {

  private BufferedReader objThisReader;
  private Hashtable      objThisDefs       = new Hashtable();   // Entität -> Definition
  private String         strThisPeek       = null;              // die nächste Zeile, schon gelesen
  private boolean        blnThisBlockEnded = true;
  private HitAdisLine    objThisData       = null;
  private HitAdisQuery   objThisQuery      = null;

  public HitAdisReader(BufferedReader objReader) {
    objThisReader = objReader;
  }

  public int intGetNext() throws HitException {
    String strLine = null;
    try {
      Vector vecSLines = new Vector();
      while ((strLine = strNextLine()) != null) {
        switch (strLine.charAt(0)) {
        case 'D':
          objThisDefs.put(strLine.substring(2, 8), strLine.substring(2));
          break;
        case 'V':
          String strDef = (String) objThisDefs.get(strLine.substring(2, 8));
          if (strDef == null) {
            throw new HitException(3, "ADIS: keine D-Zeile zu <" + strLine + ">");
          }
          objThisData = new HitAdisLine(strDef);
          objThisData.voidSetAdisValues(strLine);
          voidPeek();
          return 1;
        case 'S':
          vecSLines.addElement(strLine);
          break;
        case 'R':
          objThisQuery = new HitAdisQuery(vecSLines, strLine);
          voidPeek();
          blnThisBlockEnded = blnThisBlockEnded || strThisPeek.charAt(0) != 'S';
          return 2;
        case 'T':
          break;
        default:
          throw new HitException(3, "ADIS: unbekannte Zeile <" + strLine + ">");
        }
      }
    } catch (HitException exc) {
      throw exc;
    } catch (Exception exc) {
      throw new HitException(3, "ADIS: fehlerhafte Zeile <" + strLine + "> " + exc.toString());
    }
    return 3;
  }

  public HitAdisLine objGetData() {
    return objThisData;
  }

  public HitAdisQuery objGetQuery() {
    return objThisQuery;
  }

  /** true, wenn auf den gelesenen Eintrag T oder das Dateiende folgt, auf eine Abfrage keine weitere. */
  public boolean boolBlockEnded() {
    return blnThisBlockEnded;
  }

  public void close() {
    try {
      objThisReader.close();
    } catch (Exception exc) {
    }
  }

  private void voidPeek() throws Exception {
    strThisPeek = strNextLine();
    blnThisBlockEnded = strThisPeek == null || strThisPeek.charAt(0) == 'T';
  }

  // die nächste Zeile ohne Leerzeilen, Kommentare und Header
  private String strNextLine() throws Exception {
    String strLine = strThisPeek;
    strThisPeek = null;
    if (strLine != null) {
      return strLine;
    }
    while ((strLine = objThisReader.readLine()) != null
        && (strLine.trim().length() == 0 || strLine.charAt(0) == 'Z' || (strLine.length() > 1 && strLine.charAt(1) == 'H'))) {
    }
    return strLine;
  }
}
