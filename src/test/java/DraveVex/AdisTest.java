/*
 * Runs DraveVexMain in batch mode on ini files built per test and checks the exit code, the
 * protocol file and the output files, then tests HitAdisReader and HitAntwort directly. run writes
 * one [Global] section plus one [Set-n] section per argument, with '@' in each set replaced by the
 * directory d so every file lands there. Most tests first store the records of TIERE with Command
 * IS and then query or log against them in a later set. Valid runs are expected to return 0;
 * faulty settings must return 2 or 3 and leave a specific message in the protocol.
 */
package DraveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import HitUpros.HitAdisReader;
import HitUpros.HitAntwort;
import HitUpros.HitException;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

/** ADIS input, output and log (CsvIn, CsvOut, CsvLog = 2). */
public class AdisTest extends StandInSupport {

  // entity 800: LOM (DDI 100, 15), birth date (200, 8), weight (300, 5, resolution 2)
  static final String DEF = "DN000800000001001500000020008000000300052\n";
  /**
   * Three records of entity 800 follow DEF and TN closes the block; the out.csv assertion shows
   * the weight field 12000 read back as 120.00 through resolution 2.
   */
  static final String TIERE = DEF + "VN00080027600091234567120240102 4550\n"
      + "VN00080027600091234567220240315 5125\nVN0008002760009123456732024042012000\nTN\n";
  /**
   * readerRules shows Q1 asking for fields 100, 300 and 200 with a range on field 200.
   */
  static final String Q1 = "SN000800000002000802024030120241231000000\nRN0008000000010015000000300052\n";
  static final String Q2 = "SN00080000000100150276000912345671               000000\nRN0008000000010015000000200080\n";

  // runs DraveVexMain with the sets given (one per string), Schwere 0, protocol level 4
  private int run(String... sets) throws Exception {
    // Primary and backup both point to the same local port; SetCount is the number of sets passed,
    // and each appended set becomes one [Set-n] section.
    StringBuffer ini = new StringBuffer("[Global]\nUserid=276090000000001\nPIN=900001\nMeldeweg=1\n"
        + "PrimaryServer=localhost\nPrimaryPort=" + server.intGetPort() + "\nBackupServer=localhost\nBackupPort="
        + server.intGetPort() + "\nProtoFile=" + d + "proto\nProtoLevel=4\nSchwere=0\nSetCount=" + sets.length + "\nStartSet=1\n");
    for (int i = 0; i < sets.length; i++) {
      // Every set gets Meldung 800 and DataLinesSoFar=0 ahead of its own lines.
      ini.append("[Set-" + (i + 1) + "]\nMeldung=800\nDataLinesSoFar=0\n" + sets[i].replace("@", d));
    }
    // The result is DraveVexMain's batch exit code for the written ini file.
    return DraveVexMain.intDoBatch(new String[] {write("d.ini", ini.toString()).getPath()});
  }

  @Test
  public void adisInsertStoresRecordsAndChecksCommand() throws Exception {
    write("t.ads", "ZN Tiere\n" + TIERE);
    write("rs.csv", "100;200;300\n*\n");
    // The first set stores the three records, the second queries fields 100, 200 and 300 as listed
    // in rs.csv and writes them to out.csv.
    assertEquals(0, run("Command=IS\nCsvIn=2\nInFile=@t.ads\n", "Command=RS\nInFile=@rs.csv\nOuFile=@out.csv\n"));
    assertEquals("100;200;300\n276000912345671;20240102;45.50\n276000912345672;20240315;51.25\n"
        + "276000912345673;20240420;120.00\n", read("out.csv"));
    write("t.ads", DEF + "VD00080027600091234567120240102 4550\n");
    // A VD line in a set whose Command is IS makes the run return 2, with the mismatch reported in
    // the protocol.
    assertEquals(2, run("Command=IS\nCsvIn=2\nInFile=@t.ads\n"));
    assertTrue(read("proto").contains("DraveVex COMMAND in Ini-File stimmt nicht mit ADIS-Command"));
  }

  @Test
  public void adisQueryWritesAdisOutWithOneHeader() throws Exception {
    write("t.ads", TIERE);
    write("q.ads", Q1 + "TN\n");
    String query = "Command=RS\nCsvIn=2\nCsvOut=2\nInFile=@q.ads\nOuFile=@out.ads\nOutAppend=1\n";
    assertEquals(0, run("Command=IS\nCsvIn=2\nInFile=@t.ads\n", query));
    // The second run appends to the same file; the regex allows the DH/VH lines only once at the
    // start while the answer part must appear twice.
    assertEquals(0, run(query));
    String part = "TN\nDN0008000000010015000000300052\nVN000800276000912345672 5125\nVN00080027600091234567312000\n";
    String out = read("out.ads");
    assertTrue(out, out.matches("DH9900010000900108000009002060\nVH990001\\d{14}\n(" + part + "){2}"));
  }

  @Test
  public void twoQueriesInOneBlockGoInOneRequest() throws Exception {
    write("t.ads", TIERE);
    write("q.ads", Q2 + Q1 + "TN\n");
    assertEquals(0, run("Command=IS\nCsvIn=2\nInFile=@t.ads\n",
        "Command=RS\nCsvIn=2\nCsvOut=2\nInFile=@q.ads\nOuFile=@out.ads\nOutAppend=0\n"));
    String proto = read("proto");
    // Splitting on ":RS:" and subtracting one counts its occurrences, so both queries must travel
    // in exactly one request.
    assertEquals(1, proto.split(":RS:").length - 1);
    assertTrue(proto.contains(":RS:800,800/100;200,100;300;200:276000912345671;,;;20240301..20241231>"));
    assertTrue(read("out.ads").endsWith("TN\nDN0008000000010015000000200080\nVN00080027600091234567120240102\n"
        + "TN\nDN0008000000010015000000300052\nVN000800276000912345672 5125\nVN00080027600091234567312000\n"));
  }

  @Test
  public void adisLogWritesEntriesBackWithAnswers() throws Exception {
    write("t.ads", TIERE);
    write("m.ads", DEF + "VN00080027600091234567520240111 3000\nVN00080027600091234567120240102 4550\nTN\n" + Q2 + "TN\n");
    assertEquals(0, run("Command=IS\nCsvIn=2\nInFile=@t.ads\n",
        "Command=IS\nCsvIn=2\nCsvLog=2\nInFile=@m.ads\nLogFile=@log.ads\nOuFile=@out.ads\nCsvOut=2\n"));
    // Each input line is echoed and followed by a ZN answer line; the record already stored by the
    // first set is written back as VF with 2/1101.
    assertEquals(DEF + "VN00080027600091234567520240111 3000\nZN0/0:Satz gespeichert\n"
        + "VF00080027600091234567120240102 4550\nZN2/1101:Satz mit 100 276000912345671 existiert schon\n"
        + "TN\n" + Q2 + "ZN0/0:\n", read("log.ads"));
    // CsvLog=2 without a LogFile setting makes the run return 3.
    assertEquals(3, run("Command=IS\nCsvIn=2\nCsvLog=2\nInFile=@t.ads\n"));
    assertTrue(read("proto").contains("r ADIS wird unbedingt eine Logdatei-Angabe"));
  }

  @Test
  public void adisOutNeedsAdisQuery() throws Exception {
    write("t.ads", TIERE);
    write("rs.csv", "100;200\n*\n");
    // CsvOut=2 with a CSV query input makes the run return 3.
    assertEquals(3, run("Command=IS\nCsvIn=2\nInFile=@t.ads\n", "Command=RS\nCsvOut=2\nInFile=@rs.csv\nOuFile=@out.ads\n"));
    assertTrue(read("proto").contains("ADIS-Antwort nur m"));
  }

  // entries of a file: intGetNext, block end, Meldung, fields, values (widths, resolution, trimmed)
  @Test
  public void readerRules() throws Exception {
    HitAdisReader r = new HitAdisReader(new BufferedReader(new StringReader(
        "DH9900010000900108000009002060\nVH99000120260101120000\nZN comment\n\n"
        + "DN0012340000000103000000002041\nVN001234a;b  12\nVD001234  x1234\nZN\nTN\n"
        + Q1 + "SN00123400000001030abcabc000000\nRN00123400000001030\nVN001234x    -5\n")));
    Object[][] expect = {
      {1, false, "1234", "1;2", "a%3Bb;1.2"}, {1, true, "1234", "1;2", "x;123.4"},
      {2, false, "800", "100;300;200", ";;20240301..20241231"}, {2, true, "1234", "1", "abc"},
      {1, true, "1234", "1;2", "x;-0.5"}};
    // Each row gives intGetNext's result (1 for data, 2 for a query), whether the block ended,
    // DDE, object list and data; a ';' in a value appears as %3B, and 12 and -5 come out as 1.2
    // and -0.5.
    for (Object[] e : expect) {
      int next = r.intGetNext();
      assertEquals(e[0], next);
      assertEquals(e[1], r.boolBlockEnded());
      assertEquals(e[2], next == 1 ? r.objGetData().strGetDDE() : r.objGetQuery().strGetDDE());
      assertEquals(e[3], next == 1 ? r.objGetData().strBuildHitObjectOhneMeldung() : r.objGetQuery().strBuildHitObjects());
      assertEquals(e[4], next == 1 ? r.objGetData().strBuildHitData() : r.objGetQuery().strBuildHitData());
    }
    // After the last entry intGetNext returns 3; a lone V line with no definition before it raises
    // HitException number 3.
    assertEquals(3, r.intGetNext());
    try {
      new HitAdisReader(new BufferedReader(new StringReader("VN0012340001\n"))).intGetNext();
      fail();
    } catch (HitException exc) {
      assertEquals(3, exc.intToNumber());
    }
  }

  // V line status against the ini Command
  @Test
  public void actionOfVLine() throws Exception {
    // Keeps DEF and the first VN record and turns the second record's VN into VD, dropping the
    // third record and TN.
    HitAdisReader r = new HitAdisReader(new BufferedReader(new StringReader(
        TIERE.substring(0, 79) + "VD" + TIERE.substring(81, 116))));
    // Each row: the ini Command, then the action expected for the VN record and for the VD record.
    String[][] actions = {{"IS", "IS", null}, {"IT", "IT", null}, {"DS", null, "DS"}, {"RS", null, null}};
    r.intGetNext();
    for (String[] a : actions) assertEquals(a[1], r.objGetData().strGetHitAction(a[0]));
    r.intGetNext();
    for (String[] a : actions) assertEquals(a[2], r.objGetData().strGetHitAction(a[0]));
  }

  // answer values into the R definition: text left, numbers right without point, cut, decoded
  @Test
  public void filledVnLine() throws Exception {
    String r = "RN000800000000010500000000305200000004010\n";
    // '1.5' fills its field as 150 and '3' as 300, '12.345' loses its last digit as 1234, and
    // 'abcdefg' is cut to 'abcde'.
    String[][] cases = {
      {"ab;1.5;7", "VN000800ab     1507"}, {"abcdefg;12.345;", "VN000800abcde 1234 "},
      {"a%3Bb;%--;x;more", "VN000800a;b       x"}, {"ab;3", "VN000800ab     300 "}};
    for (String[] c : cases) {
      HitAdisReader reader = new HitAdisReader(new BufferedReader(new StringReader(r)));
      reader.intGetNext();
      HitAntwort a = new HitAntwort();
      assertNull(a.strParseString("%1%1:-1/0:" + c[0] + ":"));
      assertEquals(c[1], a.strFillAdisLine(reader.objGetQuery().objCloneRetrieve()));
    }
  }
}
