package HitUpros;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Schreibt eine ADIS-Datei (Ausgabe oder Log); ohne Writer auf System.out.
 * Header: DH/VH der Entität 990001 mit Erstellungsdatum (DDI 9001, JJJJMMTT) und -zeit
 * (DDI 9002, HHMMSS). Antworten im Log als Kommentar: ZN<schwere>/<code>:<text>.
 */
public class HitAdisWriter {

  private PrintWriter objThisWriter;
  private boolean     blnThisHeaderWritten = false;
  private String      strThisLastDef       = null;   // zuletzt geschriebene D-Zeile

  public HitAdisWriter(PrintWriter objWriter) {
    objThisWriter = objWriter;
  }

  /** Der Header, wenn er nicht schon geschrieben ist (voidSetHeaderWritten). */
  public void voidWriteHeader() {
    if (blnThisHeaderWritten) {
      return;
    }
    voidWriteAdisLine("DH9900010000900108000009002060");
    voidWriteAdisLine("VH990001" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    blnThisHeaderWritten = true;
  }

  public void voidSetHeaderWritten(boolean blnWritten) {
    blnThisHeaderWritten = blnWritten;
  }

  public void voidWriteAdisLine(String strLine) {
    if (objThisWriter == null) {
      System.out.println(strLine);
    } else {
      objThisWriter.println(strLine);
    }
  }

  /** Ein Satz, davor seine D-Zeile, wenn sie sich geändert hat; Status F ab Schwere 2. */
  public void voidWriteAdisLine(HitAdisLine objLine, int intSchwere) {
    String strDef = objLine.strBuildAdisLine('D', 'N');
    if (!strDef.equals(strThisLastDef)) {
      voidWriteAdisLine(strDef);
      strThisLastDef = strDef;
    }
    voidWriteAdisLine(objLine.strBuildAdisLine('V', intSchwere >= 2 ? 'F' : objLine.chrThisStatus));
  }

  /** Eine Abfrage wie gelesen, Status F ab Schwere 2; blnFirst: beginnt einen Block (TN davor). */
  public void voidWriteAdisLine(HitAdisQuery objQuery, int intSchwere, boolean blnFirst) {
    if (blnFirst) {
      voidWriteBlockTerminator();
    }
    for (int intI = 0; intI < objQuery.vecThisLines.size(); intI++) {
      String strLine = (String) objQuery.vecThisLines.elementAt(intI);
      voidWriteAdisLine(strLine.charAt(0) + (intSchwere >= 2 ? "F" : strLine.substring(1, 2)) + strLine.substring(2));
    }
  }

  /** Eine Antwort als Kommentar-Zeile. */
  public void voidWriteAdisLine(int intSchwere, int intCode, String strText) {
    voidWriteAdisLine("ZN" + intSchwere + "/" + intCode + ":" + strText);
  }

  public void voidWriteBlockTerminator() {
    voidWriteAdisLine("TN");
  }

  public void close() {
    if (objThisWriter == null) {
      System.out.flush();
    } else {
      objThisWriter.close();
    }
  }

  /** blnHasData: die Ausgabe hat Daten; der Header kam schon mit der ersten Zeile. */
  public void close(boolean blnHasData) {
    close();
  }
}
