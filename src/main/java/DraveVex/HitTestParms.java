/*
 * Loads the test client's settings from an INI file. It follows the same pattern as the pop
 * parameters but also reads the server address, port, Schwere and echo level. voidReadGlobal reads
 * the Global section and voidReadSet reads a numbered Set section. Both work on the inherited
 * sobjIniParameter, which is opened anew only when true is passed, so the first call needs true.
 * Read errors and out-of-range values throw a HitException with code 2.
 */
package DraveVex;

import HitUpros.HitException;
import HitUpros.IniParameter;

/**
* Klasse für die Parameter des Testclienten.
* 
*/
public class HitTestParms extends DraveVexParms
{
  /** Trennzeichen für die Eingabedatei - analog zur Klasse CsvTokenizer */ 
  public char chrThisSepIn = ';';
  /** Echolevel */
  public int intThisEcholev = 1;

  public static final int scintTestClientVersion = 4;
  public static final String scstrTestClientVersion = "" + scintTestClientVersion + ", 10.12.2003 9:00";
/**
 * Konstruktor mit Parametern.
 */
public HitTestParms(String strParmFile) throws HitException 
{
  super(strParmFile);
}


// ==================================================================================
// Read - Parameter
// ==================================================================================

/**
* Globale Parameter für TestClient einlesen
*/
public void voidReadGlobal(boolean boolIniFile) throws HitException {
  if (boolIniFile) {
    try {
      sobjIniParameter = new IniParameter(sstrIniFile);
    }
    catch (Exception exc) {
      throw new HitException(exc.toString());
    }
  }

  // Alle Parameter

  String strKey = "";
  try {
    // strKey names the key being read, so the catch below can report which one failed.
    strKey = "PrimaryServer";     strThisPrimaryServer  = sobjIniParameter.strGetVar("Global", strKey, null);
    strKey = "PrimaryPort";       intThisPrimaryPort    = sobjIniParameter.intGetVar("Global", strKey, 0);
    // Backup-Server ist immer der Primary-Server
    strThisBackupServer = strThisPrimaryServer;
    // No separate backup keys are read, so a failover target would be the same host and port.
    intThisBackupPort   = intThisPrimaryPort;

    strKey = "Schwere";     intThisSchwere = sobjIniParameter.intGetVar("Global", strKey,  1);
    // Only the first character is kept. An empty value makes charAt throw, which is reported as a
    // failure on Sep_In.
    strKey = "Sep_In";      chrThisSepIn = sobjIniParameter.strGetVar("Global", strKey,      "" + ';').charAt(0);
    strKey = "Echolev";     intThisEcholev = sobjIniParameter.intGetVar("Global", strKey,  1);

    strKey = "LogAppend";   intThisLogAppend = sobjIniParameter.intGetVar("Global", strKey,  0);
    strKey = "OutAppend";   intThisOutAppend = sobjIniParameter.intGetVar("Global", strKey,  0);
  }

  catch (Exception exc) {
    throw new HitException(2, "Fehler bei Read Parameter:Global/" + strKey);
  }
  // Test der Werte
  StringBuffer sbmsg = new StringBuffer(500);

  if (strThisPrimaryServer == null) sbmsg.append("PrimaryServer").append(';');
  // Accepted ranges are port 0 to 2999, Schwere -99 to 4, Echolev 0 to 4, and the append flags 0
  // or 1. Every violation is added to one message, for example "PrimaryPort;Echolev;".
  // PrimaryServer must be present.
  if (intThisPrimaryPort < 0 || intThisPrimaryPort > 2999) sbmsg.append("PrimaryPort").append(';');
  if (intThisSchwere < -99   || intThisSchwere > 4)        sbmsg.append("Schwere").append(';');
  if (intThisEcholev < 0     || intThisEcholev > 4)        sbmsg.append("Echolev").append(';');
  if (intThisLogAppend < 0   || intThisLogAppend > 1)      sbmsg.append("LogAppend").append(';');
  if (intThisOutAppend < 0   || intThisOutAppend > 1)      sbmsg.append("OutAppend").append(';');

  if (sbmsg.length() > 0) {
    throw new HitException(2, "Ungültiger Parameter:Global/" + sbmsg.toString());
  }
}

/**
* Parameter für TestClient einlesen
*/
public void voidReadSet(int intSet, boolean boolIniFile) throws HitException {
  if (boolIniFile) {
    try {
      sobjIniParameter = new IniParameter(sstrIniFile);
    }
    catch (Exception exc) {
      throw new HitException(exc.toString());
    }
  }

  String strGroup = "Set-" + intSet;
  String strKey = "";
  try {
    strKey = "InFile";      strThisFileNameIn  = sobjIniParameter.strGetVar(strGroup, strKey, null);
    // OuFile and LogFile are optional here, and only the input file is checked below.
    strKey = "OuFile";      strThisFileNameOut = sobjIniParameter.strGetVar(strGroup, strKey,      null);
    strKey = "LogFile";     strThisFileNameLog = sobjIniParameter.strGetVar(strGroup, strKey,      null);
    
  }

  catch (Exception exc) {
    throw new HitException(2, "Fehler bei Read Parameter:" + strGroup + "/" + strKey);
  }
  // Test der Werte
  StringBuffer sbmsg = new StringBuffer(500);

  // The message names "FileNameIn", not the INI key "InFile".
  if (strThisFileNameIn  == null) sbmsg.append("FileNameIn").append(';');

  if (sbmsg.length() > 0) {
    throw new HitException(2, "Ungültiger Parameter:" + strGroup + "/" + sbmsg.toString());
  }
}

// ----------------------------------------------------------------------------------
// toString
// ----------------------------------------------------------------------------------

public String toString() {
  StringBuffer sbmsg = new StringBuffer(1000);

  // Only server and port are shown from the Global section; Schwere, Echolev, the separator and
  // the append flags are not.
  sbmsg.append('[').append("Global").append(']').append("\r\n");
  sbmsg.append("PrimaryServer=").append(strThisPrimaryServer).append(";").append("\r\n");
  sbmsg.append("PrimaryPort=").append(intThisPrimaryPort).append(";").append("\r\n");

  // The set number is not stored, so the header is always "Set-x".
  sbmsg.append('[').append("Set-").append("x]").append("\r\n");
  if (strThisFileNameIn  != null) sbmsg.append("FileNameIn=").append(strThisFileNameIn).append(";").append("\r\n");
  if (strThisFileNameOut != null) sbmsg.append("FileNameOut=").append(strThisFileNameOut).append(";").append("\r\n");
  if (strThisFileNameLog != null) sbmsg.append("FileNameLog=").append(strThisFileNameLog).append(";").append("\r\n");

  return sbmsg.toString();
}

}
