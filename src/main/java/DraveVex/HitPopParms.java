/*
 * Loads the pop client's settings from an INI file in two steps. voidReadGlobal reads the Global
 * section (input separator, log and output append flags), and voidReadSet reads one numbered Set
 * section (input, output, log and pop file names). Both methods share the inherited
 * sobjIniParameter. Passing true opens the file again, and passing false reuses whatever an
 * earlier call opened. Every failure becomes a HitException with code 2 that names the key or
 * lists all invalid keys, and toString renders the values in INI-like form.
 */
package DraveVex;

import HitUpros.HitException;
import HitUpros.IniParameter;

/**
* Klasse für die Parameter des Pop-Clienten.
* 
*/
public class HitPopParms extends DraveVexParms
{
  /** Trennzeichen für die Eingabedatei - analog zur Klasse CsvTokenizer */ 
  public char chrThisSepIn = ';';

  public static final int scintTestClientVersion = 1;
  public static final String scstrTestClientVersion = "" + scintTestClientVersion + ", 04.07.2003 10:00";
/**
 * Konstruktor mit Parametern.
 */
public HitPopParms(String strParmFile) throws HitException 
{
  super(strParmFile);
}


// ==================================================================================
// Read - Parameter
// ==================================================================================

/**
* Globale Parameter einlesen
*/
public void voidReadGlobal(boolean boolIniFile) throws HitException {
  // With false, the reads below use the object opened by an earlier call. If none was ever set,
  // the first read fails and is reported as an error on Sep_In.
  if (boolIniFile) {
    try {
      sobjIniParameter = new IniParameter(sstrIniFile);
    }
    catch (Exception exc) {
      // Only the text of the original exception is kept; its type and stack are folded into the
      // message.
      throw new HitException(exc.toString());
    }
  }

  // Alle Parameter

  String strKey = "";
  // strKey is set before each read so that the catch below can name the key that failed.
  try {
    // Only the first character of the value is used, so "|x" yields '|'. An empty value makes
    // charAt throw, which is reported as a failure on Sep_In.
    strKey = "Sep_In";      chrThisSepIn = sobjIniParameter.strGetVar("Global", strKey,      "" + ';').charAt(0);

    strKey = "LogAppend";   intThisLogAppend = sobjIniParameter.intGetVar("Global", strKey,  0);
    strKey = "OutAppend";   intThisOutAppend = sobjIniParameter.intGetVar("Global", strKey,  0);
  }

  catch (Exception exc) {
    throw new HitException(2, "Fehler bei Read Parameter:Global/" + strKey);
  }
  // Test der Werte
  StringBuffer sbmsg = new StringBuffer(500);

  // Only 0 and 1 are accepted. All bad keys are collected into one message, so LogAppend=2 and
  // OutAppend=-1 give "Ungültiger Parameter:Global/LogAppend;OutAppend;".
  if (intThisLogAppend < 0 || intThisLogAppend > 1) sbmsg.append("LogAppend").append(';');
  if (intThisOutAppend < 0 || intThisOutAppend > 1) sbmsg.append("OutAppend").append(';');

  if (sbmsg.length() > 0) {
    throw new HitException(2, "Ungültiger Parameter:Global/" + sbmsg.toString());
  }
}

/**
* Parameter eines Sets einlesen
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

  // For set 3 the section read is "Set-3".
  String strGroup = "Set-" + intSet;
  String strKey = "";
  try {
    strKey = "InFile";      strThisFileNameIn  = sobjIniParameter.strGetVar(strGroup, strKey, null);
    // The key is spelled "OuFile"; the INI file must use that spelling.
    strKey = "OuFile";      strThisFileNameOut = sobjIniParameter.strGetVar(strGroup, strKey,      null);
    strKey = "LogFile";     strThisFileNameLog = sobjIniParameter.strGetVar(strGroup, strKey,      null);
    strKey = "PopFile";     strThisFileNamePop = sobjIniParameter.strGetVar(strGroup, strKey,      null);
    
  }

  catch (Exception exc) {
    throw new HitException(2, "Fehler bei Read Parameter:" + strGroup + "/" + strKey);
  }
  // Test der Werte
  StringBuffer sbmsg = new StringBuffer(500);

  // InFile, OuFile and PopFile are required, while LogFile may stay null.
  if (strThisFileNameIn  == null) sbmsg.append("InFile").append(';');
  if (strThisFileNameOut == null) sbmsg.append("OuFile").append(';');
  if (strThisFileNamePop == null) sbmsg.append("PopFile").append(';');

  if (sbmsg.length() > 0) {
    throw new HitException(2, "Ungültiger Parameter:" + strGroup + "/" + sbmsg.toString());
  }
}

// ----------------------------------------------------------------------------------
// toString
// ----------------------------------------------------------------------------------

public String toString() {
  StringBuffer sbmsg = new StringBuffer(1000);

  sbmsg.append('[').append("Global").append(']').append("\r\n");
  sbmsg.append("SepIn=").append(chrThisSepIn).append(";").append("\r\n");
  sbmsg.append("LogAppend=").append(intThisLogAppend).append(";").append("\r\n");
  sbmsg.append("OutAppend=").append(intThisOutAppend).append(";").append("\r\n");

  // The set number is not stored, so the header always reads literally "Set-x". File names that
  // are null are left out.
  sbmsg.append('[').append("Set-").append("x]").append("\r\n");
  if (strThisFileNameIn  != null) sbmsg.append("FileNameIn=").append(strThisFileNameIn).append(";").append("\r\n");
  if (strThisFileNameOut != null) sbmsg.append("FileNameOut=").append(strThisFileNameOut).append(";").append("\r\n");
  if (strThisFileNameLog != null) sbmsg.append("FileNameLog=").append(strThisFileNameLog).append(";").append("\r\n");
  if (strThisFileNamePop != null) sbmsg.append("FileNamePop=").append(strThisFileNamePop).append(";").append("\r\n");

  return sbmsg.toString();
}

}
