package HitUpros;

import java.io.PrintWriter;

/**
 * SHELL (issue 8 completes it): schreibt eine ADIS-Datei.
 */
public class HitAdisWriter {

  public HitAdisWriter(PrintWriter objWriter) {
  }

  public void voidWriteHeader() {
  }

  public void voidSetHeaderWritten(boolean blnWritten) {
  }

  public void voidWriteAdisLine(String strLine) {
  }

  public void voidWriteAdisLine(HitAdisLine objLine, int intSchwere) {
  }

  public void voidWriteAdisLine(HitAdisQuery objQuery, int intSchwere, boolean blnFirst) {
  }

  public void voidWriteAdisLine(int intSchwere, int intCode, String strText) {
  }

  public void voidWriteBlockTerminator() {
  }

  public void close() {
  }

  public void close(boolean blnHasData) {
  }
}
