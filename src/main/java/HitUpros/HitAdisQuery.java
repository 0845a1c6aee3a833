package HitUpros;

import java.util.Vector;

/**
 * SHELL (issue 8 completes it): eine ADIS-Abfrage (S-Zeilen und R-Zeile).
 */
public class HitAdisQuery {

  public String strGetAction() { return ""; }
  public String strGetDDE() { return ""; }
  public String strGetDDEcompressed() { return ""; }
  public String strBuildHitObjects() { return ""; }
  public String strBuildHitData() { return ""; }
  public String strGetAction(Vector objQueries) { return ""; }
  public String strGetDDE(Vector objQueries) { return ""; }
  public String strBuildHitObjects(Vector objQueries) { return ""; }
  public String strBuildHitData3(Vector objQueries) { return ""; }
  public String strBuildAdisRetrieve(char chrStatus) { return ""; }
  public HitAdisLine objCloneRetrieve() { return null; }
}
