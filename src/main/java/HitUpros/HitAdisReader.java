package HitUpros;

import java.io.BufferedReader;

/**
 * SHELL (issue 8 completes it): liest eine ADIS-Datei.
 */
public class HitAdisReader {

  public HitAdisReader(BufferedReader objReader) {
  }

  public int intGetNext() throws HitException { return 3; }
  public HitAdisLine objGetData() { return null; }
  public HitAdisQuery objGetQuery() { return null; }
  public boolean boolBlockEnded() { return true; }
  public void close() {
  }
}
