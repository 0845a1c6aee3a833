package HitUpros;

/**
 * SHELL (issue 7 completes it).
 */
public class IteratorSet {
  public InputIterator objThisIterator = null;
  public String[] astrThisIteratorCols = null;
  public int intThisIteratorRows = 0;
  public int intThisIteratorStart = 0;
}
