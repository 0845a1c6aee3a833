package HitUpros;

/**
 * SHELL (issue 7 completes it).
 */
public class InputIteratorFile extends InputIterator {
  public InputIteratorFile(String strFile) { }
  public InputIteratorFile(String strFile, int intHeader) { }
  public void voidOpen() { }
  public String[] astrNext() { return null; }
  public void voidClose() { }
}
