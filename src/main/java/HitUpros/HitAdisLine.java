package HitUpros;

/**
 * SHELL (issue 8 completes it): ein ADIS-Datensatz (V-Zeile mit ihrer D-Definition).
 */
public class HitAdisLine {

  public String strGetHitAction(String strBefehl) { return null; }
  public String strGetDDE() { return ""; }
  public String strBuildHitObjectOhneMeldung() { return ""; }
  public String strBuildHitData() { return ""; }
}
