package HitUpros;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Kleine Hilfsfunktionen.
 */
public class HitHelpers {

  public static String sstrToString(int intValue) {
    return Integer.toString(intValue);
  }

  /** Vergleich, bei dem zwei null gleich sind. */
  public static boolean sblnEquals(String str1, String str2) {
    return str1 == null ? str2 == null : str1.equals(str2);
  }

  /** Inhalt der Datei, oder strDefault, wenn sie nicht lesbar ist. */
  public static String sstrReadFile(String strFileName, String strDefault) {
    try {
      return new String(Files.readAllBytes(new File(strFileName).toPath()));
    } catch (Exception exc) {
      return strDefault;
    }
  }

  /** Die Zahl, oder null, wenn der Text keine ist. */
  public static Integer sobjInteger(String strValue) {
    try {
      return Integer.valueOf(strValue.trim());
    } catch (Exception exc) {
      return null;
    }
  }

  /** -1: kein Name oder keine Datei, 0: leere Datei, 1: Datei mit Inhalt. */
  public static int sintTestFile(String strFileName) {
    if (strFileName == null) {
      return -1;
    }
    File objFile = new File(strFileName);
    if (!objFile.isFile()) {
      return -1;
    }
    return objFile.length() > 0 ? 1 : 0;
  }

  /** Wandelt %XX in das Zeichen mit dem Hex-Code XX. */
  public static String sstrHexUnquote(String strValue) {
    StringBuffer sbReturn = new StringBuffer(strValue.length());
    for (int intI = 0; intI < strValue.length(); intI++) {
      char chr = strValue.charAt(intI);
      if (chr == '%' && sintHex(strValue, intI + 1) >= 0) {
        sbReturn.append((char) sintHex(strValue, intI + 1));
        intI += 2;
      } else {
        sbReturn.append(chr);
      }
    }
    return sbReturn.toString();
  }

  /** Wert der zwei Hex-Ziffern ab intPos, -1 wenn keine zwei Hex-Ziffern da stehen. */
  static int sintHex(String strValue, int intPos) {
    if (intPos + 2 > strValue.length()) {
      return -1;
    }
    int intHigh = Character.digit(strValue.charAt(intPos), 16);
    int intLow = Character.digit(strValue.charAt(intPos + 1), 16);
    return intHigh < 0 || intLow < 0 ? -1 : intHigh * 16 + intLow;
  }

  /** Liest eine Zeile Byte für Byte, damit nichts über das Zeilenende hinaus verbraucht wird. */
  public static String sstrReadLine(InputStream objIn) throws IOException {
    ByteArrayOutputStream objBuf = new ByteArrayOutputStream(80);
    int intByte;
    while ((intByte = objIn.read()) != -1 && intByte != '\n') {
      if (intByte != '\r') {
        objBuf.write(intByte);
      }
    }
    if (intByte == -1 && objBuf.size() == 0) {
      return null;
    }
    return objBuf.toString();
  }
}
