package DraveVex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/** HitTest scripts (loops, #[n], commands) and HitTestAlt against the stand-in. */
public class HitTestTest extends StandInSupport {

  /**
   * Each call rewrites in.txt and HitTest.ini, so a test that calls strHitTest twice runs the
   * second script on its own.
   */
  private File ini(String strScript) throws Exception {
    write("in.txt", strScript);
    return write("HitTest.ini", "[Global]\nPrimaryServer=localhost\nPrimaryPort="
        + server.intGetPort() + "\nEcholev=2\n[Set-1]\nInFile=" + d + "in.txt"
        + "\nOuFile=" + d + "out.txt\nLogFile=" + d + "log.txt\n");
  }

  // runs HitTest.main on the script with strStdin as standard input, gives the out file
  private String strHitTest(String strScript, String strStdin) throws Exception {
    InputStream objIn = System.in;
    PrintStream objOut = System.out;
    // Standard input feeds LOOPASK, and standard output is discarded; the finally block restores
    // both.
    System.setIn(new ByteArrayInputStream(strStdin.getBytes("UTF-8")));
    System.setOut(new PrintStream(new ByteArrayOutputStream()));
    try {
      HitTest.main(new String[] { ini(strScript).getPath() });
    } finally {
      System.setIn(objIn);
      System.setOut(objOut);
    }
    return read("out.txt");
  }

  @Test
  public void hitTestLoopInsertsAndRetrieves() throws Exception {
    // #[1] is the current list item and #[0] the iteration counter, so three IS lines go out.
    // 'hallo welt' lacks the '*' opening and is logged as an exception. The two RS queries then
    // return the inserted rows, the second one with a #ANZ count of 3.
    String strOut = strHitTest("LOOPLIST 276000000000001;276000000000002;276000000000003\n"
        + "*#[0]:IS:TIER/LOM;NR:#[1];#[0]\nLOOPNEXT\nhallo welt\n*9:RS:TIER/LOM;NR:\n"
        + "*10:RS:TIER/LOM;NR;#ANZ:\nECHOOUT nachher\n", "");
    assertEquals("LOM;NR;#ANZ\n276000000000001;1;%--\n276000000000002;2;%--\n276000000000003;3;%--\n"
        + "276000000000001;1;*) s.u.\n276000000000002;2;*) s.u.\n276000000000003;3;*) s.u.\n%--;%--;3\n"
        + "ECHOOUT nachher\n", strOut);
    // The log shows each command after substitution, here the third pass with the counter 3.
    assertTrue(read("log.txt"), read("log.txt").contains("*3:IS:TIER/LOM;NR:276000000000003;3"));
    assertTrue(read("log.txt"), read("log.txt").contains("Exception (1):(-1) Falsche Einleitung im Transfer-String:hallo welt"));
  }

  @Test
  public void logBackToStderrAndStopAboveSchwere3() throws Exception {
    PrintStream objErr = System.err;
    ByteArrayOutputStream objBuf = new ByteArrayOutputStream();
    System.setErr(new PrintStream(objBuf, true));
    try {
      // The list starts with an empty item, so LOGFILE gets an empty name and the log stays on
      // stderr. There the answer to *2, which has one value for two fields, must appear with
      // Schwere 4. The later RS run finds nothing, so *3 inserted nothing either.
      strHitTest("LOOPLIST ;" + d + "l2.txt;\nLOGFILE #[1]\nLOOPNEXT\n"
          + "*1:XS/T:LOGON/BNR15;PIN;MAXCERR:276090000000001;900001;0\n"
          + "*2:IS:TIER/LOM;NAME:DE1\n*3:IS:TIER/LOM;NAME:DE2;B\n", "");
    } finally {
      System.setErr(objErr);
    }
    assertTrue(objBuf.toString(), objBuf.toString().contains("=2:4/1102:1 Werte"));
    assertEquals("", strHitTest("*1:RS:TIER/LOM;NAME:\n", ""));
  }

  @Test
  public void hitTestAltStoresLineAndFieldsThenStopsAtBadLine() throws Exception {
    // Writes HitTest.ini first, then replaces in.txt with HitTestAlt's plain command lines.
    // Processing stops at 'kaputt', so DE3 is never sent, and the later RS run returns only DE1
    // and DE2.
    ini("*1:RS:TIER/LOM;NAME:\n");
    write("in.txt", "IS:TIER/LOM;NAME:DE1;Berta\nIF:TIER/LOM;NAME:DE2;Anna\n"
        + "kaputt\nIS:TIER/LOM;NAME:DE3;Nie\n");
    PrintStream objOut = System.out;
    PrintStream objErr = System.err;
    ByteArrayOutputStream objBuf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(objBuf, true));
    System.setErr(new PrintStream(new ByteArrayOutputStream()));
    try {
      HitTestAlt.main(new String[] { d + "HitTest.ini" });
    } finally {
      System.setOut(objOut);
      System.setErr(objErr);
    }
    String strAlt = objBuf.toString();
    assertTrue(strAlt, strAlt.contains("Falscher Inputsatz") && strAlt.contains("HitTest - Exception"));
    assertFalse(strAlt, strAlt.contains("DE3"));
    assertEquals("LOM;NAME\nDE1;Berta\nDE2;Anna\n", strHitTest("*1:RS:TIER/LOM;NAME:\n", ""));
  }

  @Test
  public void substitutionAndItsErrors() throws Exception {
    // The first ECHOOUT runs before any loop, so #[1] is not set yet. Inside the loop a ']'
    // without '#[' stays literal, #[2] lies past the item array, and '#[x]' and a missing ']' are
    // errors.
    String strOut = strHitTest("ECHOOUT #[1]\nLOOPLIST a;b\nECHOOUT #[1]/#[0];x]y#[1]\nECHOOUT #[2]\n"
        + "ECHOOUT #[x]\nECHOOUT #[1\nLOOPNEXT\n", "");
    String[] astr = strOut.split("\n");
    String[][] aastrWant = {
        { "Fehler in Stringersetzung: java.lang.NullPointerException", "in: <ECHOOUT #[1]>" },
        { "ECHOOUT a/1;x]ya", "" },
        { "Fehler in Stringersetzung: java.lang.ArrayIndexOutOfBoundsException", "in: <ECHOOUT #[2]>" },
        { "Fehler in Stringersetzung: java.lang.NullPointerException", "in: <ECHOOUT #[x]>" },
        { "Fehler in Stringersetzung: Klammer-Zu fehlt in: <ECHOOUT #[1>", "" } };
    // Nine lines: the error from before the loop, then four lines per pass, one substituted line
    // and three errors.
    assertEquals(strOut, 9, astr.length);
    for (int i = 0; i < 5; i++) {
      assertTrue(astr[i], astr[i].startsWith(aastrWant[i][0]) && astr[i].endsWith(aastrWant[i][1]));
    }
    assertEquals("ECHOOUT b/2;x]yb", astr[5]);
  }

  @Test
  public void nestedLoopReturnsAndEachIteratorEnds() throws Exception {
    File f = write("rows.txt", "f1;x\nf2;y\n");
    // LOOPLROW makes one pass over the row's fields. LOOPFN passes over every file line, and
    // LOOPFH treats the first line as a header. Each LOOPASK reads stdin lines until an empty line
    // or the end of input: the first one ends at once, the second sees 'q;r', the third sees
    // 'rest'. LOOPEND leaves the list after 'a'. The trailing LOOPNEXT and LOOPEND have no open
    // loop and are logged as errors.
    String strOut = strHitTest("LOOPLIST o1;o2\nLOOPLROW i1;i2\nECHOOUT #[1]#[2]#[0]\nLOOPNEXT\n"
        + "ECHOOUT back #[1] #[0]\nLOOPNEXT\n"
        + "LOOPFN " + f + "\nECHOOUT fn #[1]#[2]\nLOOPNEXT\n"
        + "LOOPFH " + f + "\nECHOOUT fh #[1]\nLOOPNEXT\n"
        + "LOOPASK ?\nLOOPNEXT\n"
        + "LOOPASK ?\nECHOOUT ask #[2]\nLOOPNEXT\nLOOPASK ?\nECHOOUT ask #[1]\nLOOPNEXT\n"
        + "LOOPLIST a;b\nECHOOUT list #[1]\nLOOPEND\n"
        + "LOOPNEXT\nLOOPEND\nECHOOUT end\n", "\nq;r\n\nrest\n");
    assertEquals("ECHOOUT i1i21\nECHOOUT back o1 1\nECHOOUT i1i21\nECHOOUT back o2 2\n"
        + "ECHOOUT fn f1x\nECHOOUT fn f2y\nECHOOUT fh f2\nECHOOUT ask r\nECHOOUT ask rest\n"
        + "ECHOOUT list a\nECHOOUT end\n", strOut);
    String strLog = read("log.txt");
    assertTrue(strLog, strLog.contains("Fehler: LOOPNEXT ohne offene LOOP:LOOPNEXT"));
    assertTrue(strLog, strLog.contains("Fehler: LOOPEND ohne offene LOOP:LOOPEND"));
  }
}
