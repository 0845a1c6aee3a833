package HitUpros;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Iterator ueber eine Datei: jede Zeile eine Zeile, Spalten an ';' getrennt; mit intHeader 1 ist
 * die erste Zeile ein Kopf und wird uebersprungen.
 */
public class InputIteratorFile extends InputIterator {

  private String strThisFile;
  private int intThisHeader;
  private BufferedReader objThisReader = null;

  public InputIteratorFile(String strFile) {
    this(strFile, 0);
  }

  public InputIteratorFile(String strFile, int intHeader) {
    strThisFile = strFile;
    intThisHeader = intHeader;
  }

  public void voidOpen() throws Exception {
    objThisReader = new BufferedReader(new FileReader(strThisFile));
    if (intThisHeader == 1) {
      objThisReader.readLine();
    }
  }

  public String[] astrNext() throws Exception {
    String strLine = objThisReader == null ? null : objThisReader.readLine();
    if (strLine == null) {
      return null;
    }
    return new CsvTokenizer(strLine).astrGetStringArray();
  }

  public void voidClose() throws Exception {
    if (objThisReader != null) {
      objThisReader.close();
      objThisReader = null;
    }
  }
}
