package DraveVex;

import static org.junit.Assert.*;

import HitUpros.HitAntwort;
import HitUpros.HitBefehl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/** DraveVexMain sends and sorts lines (loopback and stand-in), wire parsing, block sorting. */
public class ProtocolTest extends StandInSupport {

  // [Global] with the stand-in as primary and backup; extra must not repeat a key given here
  private String global(int sets, String extra) {
    // PIN, StartSet and PrimaryPort are written only when extra lacks them, so for example
    // global(1, "PIN=?\n") leaves out PIN=900001. Userid, Meldeweg, the server names and
    // BackupPort are always written.
    return "[Global]\nUserid=276090000000001\nMeldeweg=1\nPrimaryServer=localhost\nBackupServer=localhost\n"
        + "BackupPort=" + server.intGetPort() + "\nProtoFile=" + d + "proto.txt\nSetCount=" + sets + "\n"
        + (extra.contains("PIN=") ? "" : "PIN=900001\n") + (extra.contains("StartSet=") ? "" : "StartSet=1\n")
        + (extra.contains("PrimaryPort=") ? "" : "PrimaryPort=" + server.intGetPort() + "\n") + extra;
  }

  // [Set-n] reading in<n>.csv, writing good<n>, bad<n>, log<n>, out<n>
  private String set(int n, String extra) {
    // Only the input file has an extension. Meldung=TIER and Command=IS are defaults that extra
    // can replace.
    return "[Set-" + n + "]\nInFile=" + d + "in" + n + ".csv\nGoodFile=" + d + "good" + n + "\nBadFile=" + d
        + "bad" + n + "\nLogFile=" + d + "log" + n + "\nOuFile=" + d + "out" + n + "\n"
        + (extra.contains("Meldung=") ? "" : "Meldung=TIER\n") + (extra.contains("Command=") ? "" : "Command=IS\n") + extra;
  }

  private int run(String ini) throws Exception {
    write("run.ini", ini);
    return DraveVexMain.intDoBatch(new String[] {d + "run.ini"});
  }

  @Test
  public void loopbackSortsLinesBySchwere() throws Exception {
    write("in1.csv", "LOM;GEB_DATR\nA1;20200101\nA2;20200202\nA3;20200303\n");
    // greeting, logon, line 1, line 2, line 3
    assertEquals(0, run(global(1, "LoopbackTest=1\nLoopbackSchwere=0;0;0;3;0\n") + set(1, "")));
    assertEquals("A1;20200101\nA3;20200303\n", read("good1"));
    assertEquals("A2;20200202\n", read("bad1"));
    assertEquals("*A2;20200202\n=3:3/0::\n", read("log1"));
    assertTrue(read("proto.txt").contains("Nur simulierte Verbindung"));
  }

  @Test
  public void insertSortsLinesAndFollowsNachfrage() throws Exception {
    write("in1.csv", "LOM;W\nK1;1\nK2\n");
    for (int i = 2; i <= 5; i++) write("in" + i + ".csv", "LOM;W\nK1;" + i + "\n");
    // Replaces set 4's input with a non-ASCII value, which must come back unchanged from the RS
    // query in set 6.
    write("in4.csv", "LOM;W\nK1;Müritz\n");
    write("in6.csv", "LOM;W\nK1\n");
    // Set 1 leaves K1 stored, so sets 2 to 5 each get question 2/1101. With VerhaltenBeiNachfrage
    // 0 the line goes to bad, and with 1 it is forced. With 2 it is forced only when 1101 is in
    // NachfrageListe, so set 4 ends good and set 5 bad.
    assertEquals(0, run(global(6, "") + set(1, "") + set(2, "VerhaltenBeiNachfrage=0\n")
        + set(3, "VerhaltenBeiNachfrage=1\nNachfrageNotIntoLog=1\n")
        + set(4, "VerhaltenBeiNachfrage=2\nNachfrageListe=7;1101\n")
        + set(5, "VerhaltenBeiNachfrage=2\nNachfrageListe=7\n") + set(6, "Command=RS\n")));
    assertEquals("K1;1\n", read("good1"));
    assertEquals("K2\n", read("bad1"));                 // too few values
    assertEquals("*K2\n=3:3/1102:1 Werte für 2 Felder:\n", read("log1"));
    assertEquals("K1;2\n", read("bad2"));
    assertEquals("*K1;2\n=2:2/1101:Satz mit LOM K1 existiert schon:\n", read("log2"));
    assertEquals("K1;3\n", read("good3"));
    assertEquals("", read("log3"));                     // forced, the question stays out of the log
    assertEquals("K1;Müritz\n", read("good4"));
    assertTrue(read("log4").contains(":2/1101:"));
    assertEquals("K1;5\n", read("bad5"));
    assertEquals("LOM;W\nK1;Müritz\n", read("out6"));   // the record forced last, letters unchanged
  }

  @Test
  public void wrongPinEndsWithLogonError() throws Exception {
    write("in1.csv", "LOM;W\nK1;1\n");
    // The wrong PIN fails the logon: exit code 3, answer 1201 in log1, and nothing in good1.
    assertEquals(3, run(global(1, "PIN=900002\n") + set(1, "")));
    assertTrue(read("proto.txt").contains("Fehler bei Transfer-Identity"));
    assertTrue(read("log1").contains("=1:3/1201:"));
    assertEquals("", read("good1"));
  }

  @Test
  public void blockAnswersLandOnTheirLines() throws Exception {
    write("in1.csv", "LOM;W\nB1;1\nB1;2\nB3\nB4;4\nB5;5\n");
    // Lines go two per block, and each answer, in '=' or '%' form, is matched back to its own
    // line. So the duplicate B1;2 and the short B3 go to bad, and B5, left over at the end, is
    // sent in a block of one.
    assertEquals(0, run(global(1, "BlockMax=2\nProtoLevel=4\n") + set(1, "Command=IT\nLogFileFormat=1\n")));
    assertEquals("B1;1\nB4;4\nB5;5\n", read("good1"));
    assertEquals("B1;2\nB3\n", read("bad1"));
    assertEquals("*3:IT:B1;2\n=2/2/2:2/1101:Satz mit LOM B1 existiert schon:\n"
        + "*4:IT:B3\n%4/1/2:3/1102:1 Werte für 2 Felder:\n", read("log1"));
    assertTrue(read("proto.txt").contains("SEND<*6/1/1:IT:TIER/LOM;W:B5;5>"));  // rest at end of file
  }

  @Test
  public void backupServerWhenPrimaryIsDown() throws Exception {
    write("in1.csv", "LOM;W\nK1;1\n");
    // Port 1 on the primary is expected to refuse, so the batch falls back to the backup, and
    // ProtoLevel 2 protocols that.
    assertEquals(0, run(global(1, "PrimaryPort=1\nProtoLevel=2\n") + set(1, "")));
    assertTrue(read("proto.txt").contains("Verbindung zum Backup-Server ok:localhost/" + server.intGetPort()));
    assertEquals("K1;1\n", read("good1"));
  }

  @Test
  public void restartAfterMaxConsecutiveErrorsAndWrapAround() throws Exception {
    write("in1.csv", "LOM;W\nR1;1\n");
    write("in2.csv", "LOM;W\nR2;2\nR3\nR4\nR5;5\n");
    // Two failed lines in a row exceed MaxConsecutiveErrors=1, so set 2 stops with exit code 4.
    // run.ini then holds StartSet=2 and DataLinesSoFar=2. The rerun sends R4 again, so R4 appears
    // twice in bad2, and a full run resets the values to 1 and 0.
    assertEquals(4, run(global(2, "MaxConsecutiveErrors=1\n") + set(1, "") + set(2, "")));
    String ini = read("run.ini");
    assertTrue(ini, ini.matches("(?s).*StartSet=2.*\\[Set-2\\].*DataLinesSoFar=2\\s*"));
    assertEquals("*R3\n=3:3/1102:1 Werte für 2 Felder:\n*R4\n=4:4/1102:1 Werte für 2 Felder:\n", read("log2"));
    assertEquals(0, DraveVexMain.intDoBatch(new String[] {d + "run.ini"}));
    ini = read("run.ini");
    assertTrue(ini, ini.matches("(?s).*StartSet=1.*\\[Set-2\\].*DataLinesSoFar=0\\s*"));
    assertEquals("R2;2\nR5;5\n", read("good2"));
    assertEquals("R3\nR4\nR4\n", read("bad2"));          // R4 sent again after the restart
    // With StartSet=2 and WrapAround=1 the run does set 2, then set 1, then set 2 again, as the
    // protocol shows.
    write("run.ini", ini.replace("StartSet=1", "StartSet=2\nWrapAround=1"));
    write("proto.txt", "");
    write("in1.csv", "LOM;W\nW1;1\n");
    write("in2.csv", "LOM;W\nW2;2\n");
    assertEquals(0, DraveVexMain.intDoBatch(new String[] {d + "run.ini"}));
    assertTrue(read("proto.txt").matches("(?s)Bearbeite Set-2.*Bearbeite Set-1.*Bearbeite Set-2.*"));
    write("in1.csv", "LOM;W\nD1;1\nLOM;W\n");           // a repeated header in a single-line set
    write("in2.csv", "LOM;W\nD2\nD3\n");
    // This run again ends with 4; once in2.csv has complete lines, the rerun from the saved state
    // returns 0.
    assertEquals(4, run(global(2, "MaxConsecutiveErrors=1\n") + set(1, "TestDoppelteHeader=1\n") + set(2, "Command=IT\n")));
    write("in2.csv", "LOM;W\nD2;2\nD3;3\n");
    assertEquals(0, DraveVexMain.intDoBatch(new String[] {d + "run.ini"}));
  }

  @Test
  public void inputAfterSuccessStarColumnsPinAskedAndProtocol() throws Exception {
    for (int i = 1; i <= 3; i++) write("in" + i + ".csv", "LOM;W\nI" + i + ";1\n");
    // Because in1.csv.0 exists, InputAfterSuccess=3 saves in1.csv as in1.csv.1. Value 2 removes
    // in2.csv, and value 1 empties in3.csv.
    write("in1.csv.0", "");
    // With Command=* and Meldung=* the two '*' columns give each line its command and Meldung. The
    // repeated header is counted as a duplicate, and the RS line writes S1's HUND record to out4.
    write("in4.csv", "*;*;LOM;W\nIS;TIER;S1;1\nIS;HUND;S1;2\n*;*;LOM;W\nRS;HUND;S1;\n");
    String glob = global(4, "PIN=?\nProtoLevel=3\nProtoScreen=0\n");
    InputStream in = System.in;
    // PIN=? makes the batch read the PIN from standard input.
    System.setIn(new ByteArrayInputStream("900001\n".getBytes()));
    try {
      assertEquals(0, run(glob + set(1, "InputAfterSuccess=3\n") + set(2, "InputAfterSuccess=2\n")
          + set(3, "InputAfterSuccess=1\n") + set(4, "Command=*\nMeldung=*\nTestDoppelteHeader=1\n")));
    } finally {
      System.setIn(in);
    }
    assertEquals("LOM;W\nI1;1\n", read("in1.csv.1"));
    assertNull(read("in1.csv"));
    assertNull(read("in2.csv"));
    assertEquals("", read("in3.csv"));
    assertEquals("S1;1\nS1;2\nS1;\n", read("good4"));
    assertEquals("LOM;W\nS1;2\n", read("out4"));
    String proto = read("proto.txt");
    assertTrue(proto.contains("4.Satz gelesen, Übertragung ..."));     // level 3
    assertTrue(proto.contains("Anzahl gelesener Zeilen (inklusive Überschriftszeile) : 5\r\n"
        + "Anzahl Zeilen mit doppelten Überschriften             : 1\r\n"
        + "Anzahl Zeilen ohne Fehler (GOOD)                      : 3\r\n"
        + "Anzahl Zeilen mit  Fehler (BAD)                       : 0\r\n"));
  }

  @Test
  public void befehlAndAntwortParsing() {
    // Each malformed command must return a non-null error text: empty, no leading '*', a number
    // that is not numeric or has a slash, or too few parts.
    for (String bad : new String[] {"", "x1:IS:A:", "*a:IS:A:", "*1/2:IS:A:", "*1:IS"}) {
      assertNotNull(bad, new HitBefehl().strParseString(bad));
    }
    for (String bad : new String[] {"", "x1:0/0::", "=1", "=a:0/0::", "=1:x/0::", "%1%y:0/0::"}) {
      assertNotNull(bad, new HitAntwort().strParseString(bad));
    }
    HitAntwort a = new HitAntwort();
    // '%5/1/3%2' yields sub number 1 and answer number 2. The text stays strict for true and
    // becomes readable CSV for false, and the field names lose the '#ANZ' function column.
    assertNull(a.strParseString("%5/1/3%2:-2/0:a%3Bb;%--;*) s.u.:TIER/LOM;X;#ANZ"));
    assertEquals('%', a.chrGetAntwortKenner());
    assertEquals(1, a.intGetUnterNummer());
    assertEquals(2, a.intGetAntwortNummer());
    assertEquals(-2, a.intGetAntwortSchwere());
    assertEquals(0, a.intGetAntwortCode());
    assertEquals("a%3Bb;%--;*) s.u.", a.strGetAntwortText(true));
    assertEquals("\"a;b\";;*) s.u.", a.strGetAntwortText(false));
    assertEquals("LOM;X;#ANZ", a.strGetFeldnameCsv());
    assertEquals("LOM;X", a.strGetFeldnameCsvOhneFunktionen());
  }

  @Test
  public void blockSortingWithLoopbackAnswerCounts() throws Exception {
    // fixed seed: lines get 3, 3, 1, 0, 1, 1, 2, 1 answers; a line without answer counts as good
    write("in1.csv", "LOM\nL1\nL2\nL3\nL4\nL5\nL6\nL7\nL8\n");
    // With Schwere=0, L1 and L2, whose answers include Schwere 1, 3 and 2, go to bad. Lines
    // answered only with 0, or, like L4, not at all, are good.
    assertEquals(0, run(global(1, "LoopbackTest=1\nLoopbackMin=0\nLoopbackMax=3\nLoopbackSchwere=0;0;1;3;0;2;0\nSchwere=0\n")
        + set(1, "Command=IT\nLogFileFormat=1\n")));
    assertEquals("L3\nL4\nL5\nL6\nL7\nL8\n", read("good1"));
    assertEquals("L1\nL2\n", read("bad1"));
    assertEquals("*2:IT:L1\n%2/1/8%1:1/0::\n%2/1/8%2:3/0::\n%2/1/8%3:0/0::\n"
        + "*3:IT:L2\n%2/2/8%1:0/0::\n%2/2/8%2:2/0::\n%2/2/8%3:0/0::\n*4:IT:L3\n%2/3/8:0/0::\n*5:IT:L4\n"
        + "*6:IT:L5\n%2/5/8:0/0::\n*7:IT:L6\n%2/6/8:0/0::\n*8:IT:L7\n%2/7/8%1:0/0::\n%2/7/8%2:0/0::\n"
        + "*9:IT:L8\n=2/8/8:0/0::\n", read("log1"));
  }
}
