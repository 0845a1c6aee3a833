package HitUpros;

/**
 * Plausibilitätsnummern, die diese Version der Bibliothek zu einer Konstanten kennt.
 */
public class HitPlausi {

  /**
   * Liefert die Plausinummer zur Konstanten, Short.MAX_VALUE für eine unbekannte Konstante.
   */
  public static int sintGetPlausiNrForConst(int intConst) {
    if (intConst == 125) {  // Anmeldung angenommen
      return 125;
    }
    return Short.MAX_VALUE;
  }
}
