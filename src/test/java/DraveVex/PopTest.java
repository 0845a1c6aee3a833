/*
 * Tests HitPop, the column rewrite rules read from POP files. It does so through HitPopMain,
 * through an RS set in DraveVexMain, directly on single lines, and through HitPopWriter, which
 * applies a Vector of HitPop to each printed line. Bad definitions raise HitException number 2.
 * Bad lines and bad POP-file lines raise errors that name the type or the file and line.
 */
package DraveVex;

import static org.junit.Assert.*;

import HitUpros.HitException;
import HitUpros.HitPop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** HitPop through HitPopMain and DraveVexMain, the rules of the 23 POP types. */
public class PopTest extends StandInSupport {

  /**
   * The HitPop constructor takes the index in this list, not the code, so TYPES.indexOf("CI")
   * selects CI, and the order must match the one HitPop uses.
   */
  private static final List<String> TYPES = Arrays.asList("RD", "CD", "RC", "CC", "TS", "DA", "TI",
      "NU", "UC", "LC", "LO", "BN", "CE", "CO", "SU", "LE", "RI", "HK", "DE", "DL", "DR", "CI", "CN");

  private File popIni(String popFile) throws Exception {
    return write("HitPop.ini", "[Global]\nSep_In=;\n[Set-1]\nInFile=" + d + "in.csv\nOuFile=" + d
        + "out.csv\nLogFile=" + d + "log.txt\nPopFile=" + popFile + "\n");
  }

  @Test
  public void hitPopMainRewritesInFile() throws Exception {
    write("in.csv", "LOM;GEB;X\n276000912345671;20240102;a\n040000912345672;2024;drop\n");
    // Lines starting with ';' or '--' and blank lines are skipped, and the 'pop_' prefix matches
    // regardless of case. RD 3;drop removes the row whose third column is 'drop'. LO formats the
    // LOM, DA turns yyyymmdd into dd.mm.yyyy, and UC upper-cases; the header passes unchanged.
    File pop = write("p.pop", "; comment\n-- comment\n\nPOP_RD 3;drop\nPOP_LO 1\npop_da 2\nPOP_UC 3\n");
    HitPopMain.main(new String[] {popIni(pop.getPath()).getPath()});
    assertEquals("LOM;GEB;X\nDE 000912345671;02.01.2024;A\n", read("out.csv"));
    assertTrue(read("log.txt").startsWith("END======= "));
  }

  @Test
  public void hitPopMainReportsBadOrMissingPopFile() throws Exception {
    write("in.csv", "A;B\n1;2\n");
    // The column 'x' is not a number, so reading this file fails at its first line.
    write("bad.pop", "POP_DA x\nPOP_CD 1\n");
    for (String name : new String[] {"bad.pop", "none.pop"}) {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      HitPopMain.sobjPrintLog = new PrintStream(buf, true, "UTF-8"); // the log is not open yet
      HitPopMain.main(new String[] {popIni(d + name).getPath()});
      String report = buf.toString("UTF-8");
      // A malformed POP file and a missing one both give HitException 2 naming the file, and
      // neither the output file nor the log file is created.
      assertTrue(report, report.startsWith("HitException(2) ") && report.contains(name));
      assertFalse(new File(d + "out.csv").exists());
      assertFalse(new File(d + "log.txt").exists());
    }
  }

  @Test
  public void draveVexMainRewritesRsAnswer() throws Exception {
    write("tiere.csv", "LOM;GEB_DATR;RASSE\n276000912345671;20240102;Holstein\n");
    // The RS set queries with empty values. Its POP file converts the birth date and removes the
    // RASSE column, header included.
    write("abfrage.csv", "LOM;GEB_DATR;RASSE\n;;\n");
    write("abfrage.pop", "POP_DA 2\nPOP_CD 3\n");
    File ini = write("d.ini", "[Global]\nUserid=276090000000001\nPIN=900001\nMeldeweg=1\n"
        + "PrimaryServer=localhost\nPrimaryPort=" + server.intGetPort() + "\nBackupServer=localhost\n"
        + "BackupPort=" + server.intGetPort() + "\nProtoFile=" + d + "proto.txt\nSetCount=2\nStartSet=1\n"
        + "[Set-1]\nMeldung=TIER\nCommand=IS\nInFile=" + d + "tiere.csv\n"
        + "[Set-2]\nMeldung=TIER\nCommand=RS\nInFile=" + d + "abfrage.csv\nOuFile=" + d + "out.csv\n"
        + "PopFile=" + d + "abfrage.pop\n");
    assertEquals(0, DraveVexMain.intDoBatch(new String[] {ini.getPath()}));
    // Carriage returns are stripped, so the check holds whichever line end the output uses.
    assertEquals("LOM;GEB_DATR\n276000912345671;02.01.2024\n", read("out.csv").replace("\r", ""));
  }

  // type, args, line, expected (null: dropped); the first line each HitPop sees is sent before
  @Test
  public void rulesOfEachType() throws Exception {
    // RD drops a row whose column equals the value and keeps rows without that column; RC keeps
    // only matching rows and drops rows without it. The conversions leave a value of the wrong
    // shape unchanged; for example LO needs 15 digits, so 14 digits stay as they are. CE may
    // replace with an empty value, and RI longer than the text keeps the text.
    String[][] cases = {
      {"RD", "2;x", "a;x;c", null}, {"RD", "2;x", "a;y", "a;y"}, {"RD", "5;x", "a;x", "a;x"},
      {"RC", "2;x", "a;x", "a;x"}, {"RC", "2;x", "a;y", null}, {"RC", "5;x", "a;x", null},
      {"CD", "2", "a;\"b;c\";d", "a;d"}, {"CC", "1", "a;b", "a;b;a"},
      {"TS", "1", "20240131235959;b", "31.01.2024 23:59:59;b"}, {"TS", "1", "2024013123595", "2024013123595"},
      {"DA", "1", "20240131", "31.01.2024"}, {"DA", "1", "2024-01-31", "2024-01-31"},
      {"TI", "1", "123045;1230", "12:30:45;1230"}, {"TI", "2", "x;1230", "x;12:30"}, {"TI", "1", "12345", "12345"},
      {"NU", "1", "-007.50", "-7.50"}, {"NU", "1", "0a1", "0a1"},
      {"UC", "1", "aBc", "ABC"}, {"LC", "1", "aBc", "abc"},
      {"LO", "1", "276000912345676", "DE 000912345676"}, {"LO", "1", "040000912345676", "AT 000912345676"},
      {"LO", "1", "27600091234567", "27600091234567"},
      {"BN", "1", "276091234567890", "09 123 4567 890"}, {"BN", "1", "27609123456789", "27609123456789"},
      {"CE", "1;X;y", "X;X", "y;X"}, {"CE", "1;X;y", "x", "x"}, {"CE", "1;X;", "X;b", ";b"},
      {"CO", "2;t", "a;b", "a;t"},
      {"SU", "1;2;3", "abcdef", "bcd"}, {"LE", "1;3", "abcdef", "abc"},
      {"RI", "1;2", "abcdef", "ef"}, {"RI", "1;9", "ab", "ab"},
      {"HK", "1", "a;b", "\"a\";b"}, {"DE", "1;-.", "a-b.c-", "abc"},
      {"DL", "1;0", "0012;0", "12;0"}, {"DR", "1;0", "1.500", "1.5"},
      {"CI", "2;new", "a;b", "a;new;b"}, {"CI", "3;new", "a;b", "a;b;new"},
      {"CN", "1;0;o", "a0b00", "aoboo"},
    };
    for (String[] c : cases) {
      HitPop pop = new HitPop(TYPES.indexOf(c[0]), c[1], ';');
      // The five-column dummy header makes sure every column used by a case exists.
      pop.strCookString("h;h;h;h;h");
      assertEquals(Arrays.toString(c), c[3], pop.strCookString(c[2]));
    }
    // another separator splits the arguments only, rows stay ';' CSV
    assertEquals("a;X;b", new HitPop(TYPES.indexOf("CI"), "2,X", ',').strCookString("a;b"));
  }

  // the header is the first line into an empty output: RD, RC and UC leave it, CD changes it
  @Test
  public void headerIntoEmptyOutputOnly() throws Exception {
    // By TYPES these are RD, RC, UC and CD. They work on the text given to println, and the
    // printed '7;' stays in front. So 'b;c;d' passes RD and RC, UC makes 'b;C;d', and CD 3 leaves
    // '7;b;C', while RD 2;y drops 'b;y;z'.
    Vector v = new Vector(Arrays.asList(new HitPop(0, "2;y", ';'), new HitPop(2, "1;b", ';'),
        new HitPop(8, "2", ';'), new HitPop(1, "3", ';')));
    write("old.csv", "x\n");
    // old.csv already holds a line, so there 'h;y;z' counts as data and RD drops it; in the new
    // file the same line is the header, and only CD changes it.
    for (String name : new String[] {"old.csv", "new.csv"}) {
      HitPopWriter w = new HitPopWriter(v, new FileOutputStream(new File(d + name), true), true);
      for (String row : new String[] {"h;y;z", "b;y;z", "b;c;d"}) {
        w.print("7;"); // a dropped row takes what print got with it
        w.println(row);
      }
      w.close();
    }
    assertEquals("x\n7;b;C\n", read("old.csv"));
    assertEquals("7;h;y\n7;b;C\n", read("new.csv"));
  }

  @Test
  public void badDefinitionsLinesAndPopFiles() throws Exception {
    // Each of these is rejected with number 2: CD on column 0, CD with an extra argument, CE
    // without a replacement part, SU starting at 0, and LE with a length that is not a number.
    String[][] bad = {{"CD", "0"}, {"CD", "1;2"}, {"CE", "1;a"}, {"SU", "1;0;2"}, {"LE", "1;n"}};
    for (String[] b : bad) {
      try {
        new HitPop(TYPES.indexOf(b[0]), b[1], ';');
        fail(Arrays.toString(b));
      } catch (HitException exc) {
        assertEquals(2, exc.intToNumber());
      }
    }
    // a line without the column cannot be rewritten
    HitPop pop = new HitPop(TYPES.indexOf("UC"), "3", ';');
    pop.strCookString("a;b;c");
    try {
      // After the three-column header, a two-column line has no third column for UC, and the error
      // names POP_UC.
      pop.strCookString("a;b");
      fail();
    } catch (HitException exc) {
      assertTrue(exc.toString(), exc.toString().contains("POP_UC"));
    }
    // PopFile: null name keeps the Vector, each line adds one, an unknown type is an error
    Vector v = new Vector();
    // A null file name returns the given Vector itself, or null when none is given. A file read
    // with a null Vector yields one entry per line, and blanks around a line are allowed.
    assertSame(v, HitPop.sobjVectReadPopFile(null, v));
    assertNull(HitPop.sobjVectReadPopFile(null, null));
    assertEquals(2, HitPop.sobjVectReadPopFile(write("a.pop", "POP_CD 1\n POP_HK 2 \n").getPath(), null).size());
    for (String text : new String[] {"POP_XX 1\n", "POP_CLEAR\n", "POP_CD1\n"}) {
      try {
        HitPop.sobjVectReadPopFile(write("b.pop", text).getPath(), v);
        fail(text);
      } catch (HitException exc) {
        assertTrue(exc.toString(), exc.toString().contains("b.pop> Zeile 1"));
      }
    }
  }
}
