package HitUpros;

/**
 * Gemeinsame Basis der Input-Iteratoren: voidOpen, dann astrNext bis null (Ende), dann voidClose.
 */
public abstract class InputIterator {

  public abstract void voidOpen() throws Exception;

  /** Die Spalten der naechsten Zeile, null am Ende. */
  public abstract String[] astrNext() throws Exception;

  public abstract void voidClose() throws Exception;
}
