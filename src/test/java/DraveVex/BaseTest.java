/*
 * Checks the small demo programs, DraveVexMain's usage text and parameter errors, the two CSV
 * forms of CsvTokenizer, and IniParameter reading and writing back. Output checks run a program
 * under strCapture, which swaps System.out or System.err for a UTF-8 buffer and restores the
 * stream afterwards. File checks use the write and read helpers inherited from StandInSupport
 * under the directory d.
 */
package DraveVex;

import static org.junit.Assert.*;

import HitUpros.CsvTokenizer;
import HitUpros.HitException;
import HitUpros.IniParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/** The small programs, the parameter errors and the rules of the HitUpros base. */
public class BaseTest extends StandInSupport {

  /**
   * Lets a capture wrap code that throws checked exceptions, which Runnable does not allow.
   */
  private interface Run { void run() throws Exception; }

  // captures System.out (blnErr false) or System.err (true) while r runs
  private static String strCapture(boolean blnErr, Run r) throws Exception {
    // The old stream is kept before the swap so that the finally block can restore it even when r
    // throws; without that, later tests would keep printing into this buffer.
    PrintStream objOld = blnErr ? System.err : System.out;
    ByteArrayOutputStream objBuf = new ByteArrayOutputStream();
    // Autoflush is on, so every println reaches the buffer before toString reads it; reading with
    // the same UTF-8 charset keeps umlauts intact.
    PrintStream objNew = new PrintStream(objBuf, true, "UTF-8");
    if (blnErr) System.setErr(objNew); else System.setOut(objNew);
    try {
      r.run();
    } finally {
      if (blnErr) System.setErr(objOld); else System.setOut(objOld);
    }
    return objBuf.toString("UTF-8");
  }

  @Test
  public void randomDrawsAndEncoding() throws Exception {
    // The demo prints one line per draw; exactly 100 lines are expected, each with an index and
    // two values from 0 to 3.
    String[] astrLines = strCapture(false, () -> _Test.main(new String[0])).split("\n");
    assertEquals(100, astrLines.length);
    StringBuffer sbDraws = new StringBuffer();
    for (String strLine : astrLines) {
      assertTrue(strLine, strLine.trim().matches("i=\\d+ 1=[0-3] 2=[0-3]"));
      // Reduces a line to its two drawn digits, so 'i=0 1=1 2=1' becomes '11'; 20 lines give the
      // 40 characters compared below.
      sbDraws.append(strLine.trim().replaceAll(".* 1=(.) 2=(.)", "$1$2"));
    }
    // seed 12345: the first 20 draws of intNext and intNextI, pair by pair
    assertEquals("1123333130011102000313301331210203313012", sbDraws.substring(0, 40));
    assertTrue(strCapture(false, () -> DumpCharEncoding.main(new String[0]))
        .startsWith("Verwendetes Character Encoding: "));
  }

  @Test
  public void impressumAndParameterErrors() throws Exception {
    // The exit code goes through a one-element array because a lambda can only capture effectively
    // final locals.
    int[] aintRc = new int[1];
    // An argument starting with '?' prints the usage text and returns 1.
    String strOut = strCapture(false, () -> aintRc[0] = DraveVexMain.intDoBatch(new String[] {"?x"}));
    assertEquals(1, aintRc[0]);
    assertTrue(strOut.contains("Aufruf:    DraveVex <Parameter-Datei>"));

    // The [Global] section lacks Meldeweg, so the batch returns 2 and names that key on stderr.
    File objIni = write("a.ini", "[Global]\nUserid=276090000000001\nPIN=900001\n"
        + "PrimaryServer=localhost\nPrimaryPort=2001\nBackupServer=localhost\nBackupPort=2001\n");
    String strErr = strCapture(true, () -> aintRc[0] = DraveVexMain.intDoBatch(new String[] {objIni.getPath()}));
    assertEquals(2, aintRc[0]);
    assertTrue(strErr, strErr.contains("Ungültiger Parameter:Global/Meldeweg;"));

    // A parameter file that does not exist also gives 2; its stderr text is captured and
    // discarded.
    strCapture(true, () -> aintRc[0] = DraveVexMain.intDoBatch(new String[] {d + "none.ini"}));
    assertEquals(2, aintRc[0]);
  }

  @Test
  public void csvStrictAndReadableBothWays() throws Exception {
    // strict -> readable: %XX decoded, %-- empty, quotes only where needed, empty fields kept
    assertEquals("a;\"b;c\";\"x:y\";;\"q\"\"z\";*) s.u.",
        new CsvTokenizer("a;b%3Bc;x%3Ay;%--;q%22z;*) s.u.").strReadableFromStrictCsv(true));
    // readable -> strict
    assertEquals("a;b%3Bc;x%3Ay;;q%22z;50%25",
        new CsvTokenizer("a;\"b;c\";\"x:y\";;\"q\"\"z\";50%").strStrictFromReadableCsv(true));
    // With checking on, each line must raise HitException number 3: a bad escape, a bare quote in
    // strict form, an unclosed quote, a quote inside an unquoted readable field, and a raw colon
    // in strict form.
    String[][] aastrBad = {{"strict", "a;%G1"}, {"strict", "a;b\"c"}, {"readable", "a;\"open"},
                           {"readable", "a;b\"c"}, {"strict", "a;b:c"}};
    for (String[] astrBad : aastrBad) {
      try {
        CsvTokenizer objCsv = new CsvTokenizer(astrBad[1]);
        if (astrBad[0].equals("strict")) objCsv.strReadableFromStrictCsv(true);
        else objCsv.strStrictFromReadableCsv(true);
        fail("accepted " + astrBad[1]);
      } catch (HitException exc) {
        assertEquals(3, exc.intToNumber());
      }
    }
    // without check the same lines pass
    assertEquals("a;%G1", new CsvTokenizer("a;%G1").strReadableFromStrictCsv(false));

    // A separator at the start and another at the end each add an empty token, so ';b;' gives
    // three tokens; an empty line still gives one empty token.
    CsvTokenizer objCsv = new CsvTokenizer(";b;");
    assertEquals(3, objCsv.intCountTokens());
    assertArrayEquals(new String[] {"", "b", ""}, objCsv.astrGetStringArray());
    assertArrayEquals(new String[] {""}, new CsvTokenizer("").astrGetStringArray());
    // quoted separators stay inside the token, raw or unquoted
    assertEquals("\"R;S\"", new CsvTokenizer("\"R;S\";M", ';', new char[] {'"', '"'}, false).strNextToken());
    assertEquals("R;S", CsvTokenizer.sstrStringFromReadable("\"R;S\"", true));
  }

  @Test
  public void iniReadAndWriteBack() throws Exception {
    // Section and key names match regardless of case and values are trimmed, so 'MANDANT = 7 '
    // gives '7'. An empty value stays empty instead of taking the default, while a missing key or
    // section returns the default.
    File objFile = write("p.ini", "; Kopf\n[Global]\nMANDANT = 7 \n# c\nLeer=\nZahl=x\n[Set-1]\nA=1\n\n[Set-2]\n");
    IniParameter objIni = new IniParameter(objFile.getPath());
    assertEquals("7", objIni.strGetVar("global", "Mandant", null));
    assertEquals("", objIni.strGetVar("Global", "Leer", "d"));
    assertEquals("d", objIni.strGetVar("Global", "Fehlt", "d"));
    assertEquals(5, objIni.intGetVar("Nosection", "Zahl", 5));
    try {
      // A value that is not a number does not fall back to the default: intGetVar throws
      // NumberFormatException.
      objIni.intGetVar("Global", "Zahl", 0);
      fail();
    } catch (NumberFormatException exc) {
    }
    // SetVar changes an existing key in place under its old spelling, puts a new key after the
    // section's last key line, and appends a new section at the end. WriteIniFile keeps the
    // comment and blank lines as they were.
    objIni.SetVar("Set-1", "a", 9);
    objIni.SetVar("Set-1", "DataLinesSoFar", 4);
    objIni.SetVar("Set-3", "B", 2);
    objIni.WriteIniFile();
    assertEquals("; Kopf\n[Global]\nMANDANT = 7 \n# c\nLeer=\nZahl=x\n[Set-1]\nA=9\nDataLinesSoFar=4\n\n"
        + "[Set-2]\n[Set-3]\nB=2\n", read("p.ini"));
  }
}
