package DraveVex;

import static org.junit.Assert.*;

import org.junit.Test;

/** Retrieve answers into the OUT file (CSV forms, columns, functions, row count), D. */
public class RetrieveTest extends StandInSupport {

  // set 1 of every run stores these records
  private static final String RECORDS = "LOM;NAME;GEB_DATR\nR1;Berta;20200101\nR2;Anna%3B Maria;20200202\nR3;Carla;20210303\n";

  // runs set 1 (IS of RECORDS into RIND) and the given sets 2..n; global extra must not repeat a key
  private int run(String global, String... sets) throws Exception {
    // in1.csv is written again on every call, so every test starts from the same three RIND
    // records.
    write("in1.csv", RECORDS);
    StringBuilder ini = new StringBuilder("[Global]\nUserid=276090000000001\nPIN=900001\nMeldeweg=1\n"
        + "PrimaryServer=localhost\nBackupServer=localhost\nPrimaryPort=" + server.intGetPort() + "\nBackupPort="
        + server.intGetPort() + "\nProtoFile=" + d + "proto.txt\nStartSet=1\nSetCount=" + (sets.length + 1) + "\n" + global
        + "[Set-1]\nMeldung=RIND\nCommand=IS\nInFile=" + d + "in1.csv\n");
    // Set n reads in<n>.csv and logs to log<n>. OuFile, Meldung and Command get defaults (out<n>,
    // RIND, RS) only when the set text does not name them, so a set can override each one.
    for (int n = 2; n <= sets.length + 1; n++) {
      String s = sets[n - 2];
      ini.append("[Set-" + n + "]\nInFile=" + d + "in" + n + ".csv\nLogFile=" + d + "log" + n + "\n"
          + (s.contains("OuFile=") ? "" : "OuFile=" + d + "out" + n + "\n") + (s.contains("Meldung=") ? "" : "Meldung=RIND\n")
          + (s.contains("Command=") ? "" : "Command=RS\n") + s);
    }
    write("run.ini", ini.toString());
    return DraveVexMain.intDoBatch(new String[] {d + "run.ini"});
  }

  @Test
  public void rsWritesRowsInEveryCsvOutForm() throws Exception {
    // The first condition line leaves LOM and NAME empty and takes the 2020 date range, which
    // matches R1 and R2; the second line matches R3.
    for (int n = 2; n <= 7; n++) write("in" + n + ".csv", "LOM;NAME;GEB_DATR\n;;20200101..20201231\nR3\n");
    // Set 6 selects only R1. Its OuFile points at out2 with OutAppend=1, so out6 is never written.
    write("in6.csv", "LOM;NAME;GEB_DATR\nR1\n");
    assertEquals(0, run("", "CsvOut=0\nOutAppend=0\n", "CsvOut=1\n", "CsvOut=3\n", "CsvOut=4\n",
        "CsvOut=0\nOutAppend=1\nOuFile=" + d + "out2\n", "Command=RT\n"));
    String rows = "R1;Berta;20200101\nR2;Anna%3B Maria;20200202\nR3;Carla;20210303\n";
    assertEquals("LOM;NAME;GEB_DATR\n" + rows + "R1;Berta;20200101\n", read("out2"));   // set 6 appended, no header
    // With CsvOut=1 a value containing ';' is written in quotes instead of with the %3B escape.
    assertEquals("LOM;NAME;GEB_DATR\n" + rows.replace("Anna%3B Maria", "\"Anna; Maria\""), read("out3"));
    String star = "*;LOM;NAME;GEB_DATR\n2;R1;Berta;20200101\n2;R2;Anna%3B Maria;20200202\n3;R3;Carla;20210303\n";
    assertEquals(star, read("out4"));
    assertEquals(star.replace("Anna%3B Maria", "\"Anna; Maria\""), read("out5"));
    assertEquals("LOM;NAME;GEB_DATR\n" + rows, read("out7"));                          // rows numbered over both parts
  }

  @Test
  public void starReturnsAllEmptyLineIsRefused() throws Exception {
    write("in2.csv", "LOM;NAME\n*\n\nR1\n");
    // The empty line is refused and the run ends with code 3, yet the '*' line and the R1 line are
    // still answered.
    assertEquals(3, run("", ""));
    assertEquals("LOM;NAME\nR1;Berta\nR2;Anna%3B Maria\nR3;Carla\n", read("out2"));
    assertTrue(read("proto.txt").contains("benutzen Sie '*' als leere Bedingung"));
  }

  @Test
  public void anzFunctionExtendsColumnsAndFuncOnly() throws Exception {
    // a line starting with '*' brings a new header, so the second answer has the column NAME more
    String in = "*;LOM;#ANZ\nRS;R1;\n*;LOM;NAME;#ANZ\nRS;R2;;\n";
    write("in2.csv", in);
    write("in3.csv", in);
    write("in4.csv", in);
    String s = "Command=*\nTestDoppelteHeader=2\nFuncOnly=";
    // Three sets share the input and differ in FuncOnly (1, 0, and 1 with CsvOut=3).
    assertEquals(0, run("", s + "1\n", s + "0\n", s + "1\nCsvOut=3\n"));
    // NAME is added after #ANZ because the second header widens the columns; R1 has no value
    // there, so it gets %--.
    assertEquals("LOM;#ANZ;NAME\nR1;*) s.u.;%--\nR2;*) s.u.;Anna%3B Maria\n", read("out2"));
    // With FuncOnly=0 the count row of each answer (1 hit) is also written.
    assertEquals("LOM;#ANZ;NAME\nR1;*) s.u.;%--\n%--;1;%--\nR2;*) s.u.;Anna%3B Maria\n%--;1;%--\n", read("out3"));
    assertEquals("*;LOM;#ANZ;NAME\n2;R1;*) s.u.;%--\n4;R2;*) s.u.;Anna%3B Maria\n", read("out4"));
  }

  @Test
  public void testRowCounterMismatchWithLoopback() throws Exception {
    write("in2.csv", "LOM;NAME\nR1\n");
    // greeting, logon, 3 IS lines, then a data row without number: 1 row received, server says 0
    assertEquals(4, run("LoopbackTest=1\nLoopbackSchwere=0;0;0;0;0;-1\n", ""));
    assertTrue(read("proto.txt").contains("Empfangene Zeilen (1) stimmen nicht mit Serverangabe (0) überein"));
  }

  @Test
  public void schwereMinus99PutsRowsIntoLog() throws Exception {
    write("in2.csv", "LOM;NAME\nR1..R2\n");
    // With Schwere=-99 the data rows go into the log instead of the out file.
    assertEquals(0, run("Schwere=-99\n", ""));
    assertEquals("", read("out2"));
    assertEquals("*R1..R2\n%2%1:-1/0:R1;Berta:RIND/LOM;NAME\n%2%2:-1/0:R2;Anna%3B Maria:\n=2:0/0::\n", read("log2"));
  }

  @Test
  public void dsDeletesMatchingRecords() throws Exception {
    write("in2.csv", "LOM\nR2\nR1..R1\n");
    write("in3.csv", "LOM;NAME\n*\n");
    // Set 2 deletes R2 and then R1; set 3 retrieves everything that is left.
    assertEquals(0, run("Schwere=0\n", "Command=DS\n", ""));
    assertEquals("*R2\n=2:0/0:1 Sätze gelöscht:\n*R1..R1\n=3:0/0:1 Sätze gelöscht:\n", read("log2"));
    assertEquals("LOM;NAME\nR3;Carla\n", read("out3"));
  }

  @Test
  public void meldungListGivesRowsOfBothParts() throws Exception {
    write("in2.csv", "BNR;NAME\n0912;Hof\n0913;Hof, Ost\n");
    // ',' separates the field lists and the conditions per Meldung: R1 for RIND, and an empty
    // condition for BETR, which returns both BETR records.
    write("in3.csv", "LOM;NAME,BNR;NAME\nR1;,\n");
    write("in4.csv", "BNR;NAME\n;Hof, Ost\n");            // one Meldung: the ',' stays in the value
    assertEquals(0, run("", "Meldung=BETR\nCommand=IS\n", "Meldung=RIND,BETR\n", "Meldung=BETR\n"));
    // The columns of both Meldungen are merged into LOM;NAME;BNR, and each field a row lacks is
    // written as %--.
    assertEquals("LOM;NAME;BNR\nR1;Berta;%--\n%--;Hof;0912\n%--;Hof, Ost;0913\n", read("out3"));
    assertEquals("BNR;NAME\n0913;Hof, Ost\n", read("out4"));
  }
}
