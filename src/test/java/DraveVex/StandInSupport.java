package DraveVex;

import HitStandIn.HitServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Basis der Tests: je Test ein Ordner d und der HIT-Stand-in auf einem freien Port 2000..2999, Dateien lesen und schreiben.
 */
abstract class StandInSupport {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  HitServerStandIn server;
  String d;

  @Before
  public void start() throws Exception {
    d = tmp.getRoot().getPath() + "/";
    server = sobjStart(strKeyFile(), "276090000000001:900001", "276090000000002:900002");
  }

  @After
  public void stop() {
    server.voidStop();
  }

  /** Schlüsseldatei des Stand-ins, null: ohne Verschlüsselung. */
  String strKeyFile() {
    return null;
  }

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

  /** Schreibt text (Standard-Zeichensatz, wie FileReader ihn liest) als Datei name in d. */
  File write(String strName, String strText) throws Exception {
    File objFile = new File(d + strName);
    FileOutputStream objOut = new FileOutputStream(objFile);
    objOut.write(strText.getBytes());
    objOut.close();
    return objFile;
  }

  /** Inhalt der Datei name in d (Standard-Zeichensatz), null wenn es sie nicht gibt. */
  String read(String strName) throws Exception {
    File objFile = new File(d + strName);
    return objFile.exists() ? new String(Files.readAllBytes(objFile.toPath())) : null;
  }
}
