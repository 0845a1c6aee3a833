package HitUpros;

/**
 * Iterator ueber eine Liste: jeder Eintrag eine Zeile mit einer Spalte, oder (intMode 1) die ganze
 * Liste eine Zeile, die Eintraege ihre Spalten.
 */
public class InputIteratorList extends InputIterator {

  private String strThisList;
  private char chrThisSep;
  private int intThisMode;
  private CsvTokenizer objThisTokenizer = null;

  public InputIteratorList(String strList, char chrSep) {
    this(strList, chrSep, 0);
  }

  public InputIteratorList(String strList, char chrSep, int intMode) {
    strThisList = strList;
    chrThisSep = chrSep;
    intThisMode = intMode;
  }

  public void voidOpen() {
    objThisTokenizer = new CsvTokenizer(strThisList, chrThisSep);
  }

  public String[] astrNext() {
    if (objThisTokenizer == null || !objThisTokenizer.boolHasMoreTokens()) {
      return null;
    }
    if (intThisMode == 1) {
      return objThisTokenizer.astrGetStringArray();
    }
    return new String[] { objThisTokenizer.strNextToken() };
  }

  public void voidClose() {
    objThisTokenizer = null;
  }
}
