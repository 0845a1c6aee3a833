package HitUpros;

/**
 * SHELL (issue 7 completes it).
 */
public class InputIteratorList extends InputIterator {
  public InputIteratorList(String strList, char chrSep) { }
  public InputIteratorList(String strList, char chrSep, int intMode) { }
  public void voidOpen() { }
  public String[] astrNext() { return null; }
  public void voidClose() { }
}
