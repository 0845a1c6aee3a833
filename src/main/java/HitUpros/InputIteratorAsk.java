package HitUpros;

/**
 * SHELL (issue 7 completes it).
 */
public class InputIteratorAsk extends InputIterator {
  public InputIteratorAsk(String strPrompt, char chrSep) { }
  public void voidOpen() { }
  public String[] astrNext() { return null; }
  public void voidClose() { }
}
