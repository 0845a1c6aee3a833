/*
 * Keeps an ini file as an in-memory list of its lines, read completely by the constructor; all
 * reads and changes work on that list, and only WriteIniFile puts it back on disk. A lookup first
 * finds the section header, then scans up to the next header for the first key=value line whose
 * key matches, passing over lines that start with ';' or '#'. SetVar edits a found line in place,
 * appends a new section at the end, or inserts the key after the section's last non-blank line, so
 * all other lines keep their text and order.
 */
package HitUpros;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.FileWriter;
import java.util.Vector;

/**
 * Liest und schreibt eine Ini-Datei: [Section], key=value, Kommentare mit ';' oder '#'.
 * Sections und Keys werden ohne Beachtung der Groß-/Kleinschreibung gefunden.
 */
public class IniParameter {

  private String strThisFileName;
  // alle Zeilen der Datei in ihrer Reihenfolge
  private Vector objThisLines = new Vector();

  public IniParameter(String strFileName) throws IOException {
    strThisFileName = strFileName;
    BufferedReader objReader = new BufferedReader(new FileReader(strFileName));
    try {
      String strLine;
      while ((strLine = objReader.readLine()) != null) {
        objThisLines.addElement(strLine);
      }
    } finally {
      objReader.close();
    }
  }

  /** Der Wert (getrimmt), oder strDefault, wenn der Key fehlt. */
  public String strGetVar(String strSection, String strKey, String strDefault) {
    int intLine = intFindKey(strSection, strKey);
    if (intLine < 0) {
      return strDefault;
    }
    String strLine = (String) objThisLines.elementAt(intLine);
    // Everything after the first '=' is the value, so a value may itself contain '='; for the
    // stored line "Port = 80 " the result is "80".
    return strLine.substring(strLine.indexOf('=') + 1).trim();
  }

  /** Der Wert als Zahl; NumberFormatException, wenn er keine ist. */
  public int intGetVar(String strSection, String strKey, int intDefault) {
    String strValue = strGetVar(strSection, strKey, null);
    // A key present with an empty value gives "" and throws NumberFormatException instead of
    // returning the default.
    return strValue == null ? intDefault : Integer.parseInt(strValue);
  }

  /** Ändert den Wert im Speicher, legt Key oder Section bei Bedarf an. */
  public void SetVar(String strSection, String strKey, int intValue) {
    int intLine = intFindKey(strSection, strKey);
    if (intLine >= 0) {
      String strLine = (String) objThisLines.elementAt(intLine);
      // Keeps the line up to and including the '=', so the key's spelling and spacing survive and
      // only the value is replaced.
      objThisLines.setElementAt(strLine.substring(0, strLine.indexOf('=') + 1) + intValue, intLine);
      return;
    }
    int intSection = intFindSection(strSection);
    if (intSection < 0) {
      objThisLines.addElement("[" + strSection + "]");
      objThisLines.addElement(strKey + "=" + intValue);
      return;
    }
    // hinter dem letzten Eintrag der Section einfügen
    int intInsert = intSection + 1;
    // Blank lines do not move the insert point, but comment lines do; with the header at index 3,
    // a key at 4, a blank at 5 and the next header at 6, the new key goes in at 5, before the
    // blank.
    for (int intI = intSection + 1; intI < objThisLines.size() && !blnIsSection(intI); intI++) {
      if (((String) objThisLines.elementAt(intI)).trim().length() > 0) {
        intInsert = intI + 1;
      }
    }
    objThisLines.insertElementAt(strKey + "=" + intValue, intInsert);
  }

  /** Schreibt alle Zeilen in die Datei zurück. */
  public void WriteIniFile() throws IOException {
    PrintWriter objWriter = new PrintWriter(new FileWriter(strThisFileName));
    for (int intI = 0; intI < objThisLines.size(); intI++) {
      objWriter.println((String) objThisLines.elementAt(intI));
    }
    objWriter.close();
    // PrintWriter does not throw on write errors, so checkError after close is the only sign that
    // writing failed.
    if (objWriter.checkError()) {
      throw new IOException("Kann Datei <" + strThisFileName + "> nicht schreiben");
    }
  }

  private boolean blnIsSection(int intLine) {
    String strLine = ((String) objThisLines.elementAt(intLine)).trim();
    // A header needs a ']' somewhere after the leading '['; "[Set-1]" counts, a lone "[" does not.
    return strLine.startsWith("[") && strLine.indexOf(']') > 0;
  }

  private int intFindSection(String strSection) {
    for (int intI = 0; intI < objThisLines.size(); intI++) {
      if (blnIsSection(intI)) {
        String strLine = ((String) objThisLines.elementAt(intI)).trim();
        // The name between '[' and the first ']' is trimmed and compared ignoring case; the first
        // matching section wins and a later duplicate is never seen.
        if (strLine.substring(1, strLine.indexOf(']')).trim().equalsIgnoreCase(strSection)) {
          return intI;
        }
      }
    }
    return -1;
  }

  private int intFindKey(String strSection, String strKey) {
    int intSection = intFindSection(strSection);
    if (intSection < 0) {
      return -1;
    }
    for (int intI = intSection + 1; intI < objThisLines.size() && !blnIsSection(intI); intI++) {
      String strLine = ((String) objThisLines.elementAt(intI)).trim();
      int intEq = strLine.indexOf('=');
      // intEq > 0 is tested first, so charAt(0) is never reached on an empty line; a line starting
      // with '=' has no key and is skipped.
      if (intEq > 0 && strLine.charAt(0) != ';' && strLine.charAt(0) != '#'
          && strLine.substring(0, intEq).trim().equalsIgnoreCase(strKey)) {
        return intI;
      }
    }
    return -1;
  }
}
