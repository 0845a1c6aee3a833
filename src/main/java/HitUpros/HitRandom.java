package HitUpros;

import java.util.Random;

/**
 * Reproduzierbare Zufallszahlen im Bereich min..max (beide eingeschlossen).
 */
public class HitRandom {

  private Random objThisRandom;
  private int intThisMin;
  private int intThisMax;

  public HitRandom(long lngSeed, int intMin, int intMax) {
    objThisRandom = new Random(lngSeed);
    intThisMin = intMin;
    intThisMax = intMax;
  }

  /** Ganzzahlig gezogen. */
  public int intNext() {
    return intThisMin + objThisRandom.nextInt(intThisMax - intThisMin + 1);
  }

  /** Über einen Gleitkommawert gezogen. */
  public int intNextI() {
    return intThisMin + (int) (objThisRandom.nextDouble() * (intThisMax - intThisMin + 1));
  }
}
