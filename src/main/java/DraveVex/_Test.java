/*
 * Prints 100 side-by-side values from two HitRandom objects built with the same seed and bounds.
 * One uses intNext and the other intNextI, so the two sequences can be compared.
 */
package DraveVex;

import HitUpros.HitRandom;

/**
 * Test der Zufallsfolgen von HitRandom.
 */
class _Test {

  public static void main(String[] strArgs) throws Exception {

    try {
      HitRandom objHitRandom = new HitRandom(12345L, 0, 3);
      HitRandom objHitRandomI = new HitRandom(12345L, 0, 3);

      for (int i = 0; i < 100; i++) {
        System.out.print("i="); System.out.print(i); System.out.print(" 1="); System.out.print(objHitRandom.intNext()); System.out.print(" 2="); System.out.println(objHitRandomI.intNextI());
      }
    }
    catch (Exception exc) {
      System.out.println("_Test - " + "Exception"     + exc.toString());
    }
  }
}
