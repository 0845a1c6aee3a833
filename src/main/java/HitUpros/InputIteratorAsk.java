package HitUpros;

/**
 * Iterator ueber die Standardeingabe: zeigt den Prompt und liest eine Zeile (Byte fuer Byte, damit
 * nichts darueber hinaus verbraucht wird), Spalten an chrSep getrennt; eine leere Zeile oder das
 * Ende der Eingabe beendet die Schleife.
 */
public class InputIteratorAsk extends InputIterator {

  private String strThisPrompt;
  private char chrThisSep;
  private boolean blnThisEnde = false;

  public InputIteratorAsk(String strPrompt, char chrSep) {
    strThisPrompt = strPrompt;
    chrThisSep = chrSep;
  }

  public void voidOpen() { }

  public String[] astrNext() throws Exception {
    if (blnThisEnde) {
      return null;
    }
    System.out.print(strThisPrompt + " ");
    System.out.flush();
    String strLine = HitHelpers.sstrReadLine(System.in);
    if (strLine == null || strLine.length() == 0) {
      blnThisEnde = true;
      return null;
    }
    return new CsvTokenizer(strLine, chrThisSep).astrGetStringArray();
  }

  public void voidClose() { }
}
