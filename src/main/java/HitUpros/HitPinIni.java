package HitUpros;

import java.io.IOException;

/**
 * PIN aus einer Ini-Angabe; '?' fragt die PIN an der Konsole ab.
 */
public class HitPinIni extends HitPin {

  public HitPinIni(String strPin) {
    super(strPin);
  }

  /**
   * Null ergibt keine PIN, '?' liest sie nach dem Prompt von der Standardeingabe.
   */
  public static HitPinIni fromParam(String strValue, String strPrompt) throws IOException {
    if (strValue == null) {
      return null;
    }
    if (!strValue.trim().equals("?")) {
      return new HitPinIni(strValue);
    }
    System.out.print(strPrompt);
    System.out.flush();
    String strPin = HitHelpers.sstrReadLine(System.in);
    return strPin == null ? null : new HitPinIni(strPin.trim());
  }
}
