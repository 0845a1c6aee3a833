package HitUpros;

/**
 * Eine offene LOOP in HitTest: der Iterator, die Spalten der aktuellen Zeile, der Zeilenzaehler
 * (#[0]) und der Index der LOOP-Zeile (Ruecksprung bei LOOPNEXT).
 */
public class IteratorSet {
  public InputIterator objThisIterator = null;
  public String[] astrThisIteratorCols = null;
  public int intThisIteratorRows = 0;
  public int intThisIteratorStart = 0;
}
