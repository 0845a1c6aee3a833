package DraveVex;

import HitStandIn.HitServerStandIn;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Hilfen für Tests: den HIT-Stand-in auf einem freien Port 2000..2999 starten, Dateien schreiben.
 */
class StandInSupport {

  /** Startet den Stand-in (Logins "BNR15:PIN") auf dem ersten freien Port ab einem zufälligen. */
  static HitServerStandIn sobjStart(String strKeyFile, String... astrLogins) throws Exception {
    int intStart = (int) (Math.random() * 1000);
    for (int intI = 0; intI < 1000; intI++) {
      try {
        HitServerStandIn objServer = new HitServerStandIn(2000 + (intStart + intI) % 1000, astrLogins, strKeyFile);
        objServer.voidStart();
        return objServer;
      } catch (java.io.IOException e) {
        // Port belegt, nächster
      }
    }
    throw new Exception("kein freier Port in 2000..2999");
  }

  /** Schreibt text (Standard-Zeichensatz, wie FileReader ihn liest) als Datei name in dir. */
  static File sobjWrite(File objDir, String strName, String strText) throws Exception {
    File objFile = new File(objDir, strName);
    FileOutputStream objOut = new FileOutputStream(objFile);
    objOut.write(strText.getBytes());
    objOut.close();
    return objFile;
  }
}
