package HitUpros;

/**
 * Plausibilitätsnummern, die diese Version der Bibliothek zu einer Konstanten kennt.
 */
public class HitPlausi {

  // je Eintrag: Konstante, Plausinummer
  private static final int[][] saintPlausi = {
    {125, 125}  // Anmeldung angenommen
  };

  /**
   * Liefert die Plausinummer zur Konstanten, Short.MAX_VALUE für eine unbekannte Konstante.
   */
  public static int sintGetPlausiNrForConst(int intConst) {
    for (int intI = 0; intI < saintPlausi.length; intI++) {
      if (saintPlausi[intI][0] == intConst) {
        return saintPlausi[intI][1];
      }
    }
    return Short.MAX_VALUE;
  }
}
