package HitUpros;

/**
 * SHELL (issue 7 completes it): gemeinsame Basis der Input-Iteratoren.
 */
public abstract class InputIterator {

  public abstract void voidOpen() throws Exception;
  public abstract String[] astrNext() throws Exception;
  public abstract void voidClose() throws Exception;
}
