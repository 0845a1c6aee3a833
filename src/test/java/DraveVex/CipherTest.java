package DraveVex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * Verschlüsselung (CipherLevel 1 und 2).
 */
public class CipherTest extends StandInSupport {

  @Override
  String strKeyFile() {
    // The key file lives under d, so the 'SvrPubKey=@' lines below can name that same file.
    return d + "server.key";
  }

  // ini mit [Global] (Schlüssel, CipherLevel) und je Set "Userid;PIN;Command;Eingabe"
  private int intBatch(String strGlobal, String... astrSets) throws Exception {
    StringBuilder sb = new StringBuilder("[Global]\nUserid=276090000000001\nPIN=900001\nMeldeweg=1\n"
        + "PrimaryServer=localhost\nPrimaryPort=" + server.intGetPort() + "\nBackupServer=localhost\nBackupPort=" + server.intGetPort()
        + "\nProtoFile=" + d + "proto.txt\nProtoAppend=0\nStartSet=1\nSetCount=" + astrSets.length + "\n" + strGlobal);
    for (int i = 0; i < astrSets.length; i++) {
      // The limit of 4 keeps the input row, which itself contains ';', whole in a[3]; for example
      // '…;IS;276000912345671;20240102' gives a[3] = '276000912345671;20240102'.
      String[] a = astrSets[i].split(";", 4);
      write("in" + i + ".csv", "LOM;GEB_DATR\n" + a[3] + "\n");
      sb.append("[Set-" + (i + 1) + "]\nUserid=" + a[0] + "\nPIN=" + a[1] + "\nMeldung=TIER\nCommand=" + a[2]
          + "\nInFile=" + d + "in" + i + ".csv\nGoodFile=" + d + "good" + i + ".txt\nOuFile=" + d + "out" + i
          + ".txt\nLogFile=" + d + "log" + i + ".txt\nCsvOut=1\n");
    }
    return DraveVexMain.intDoBatch(new String[] {write("c.ini", sb.toString()).getPath()});
  }

  // ---- die Jobs ----

  /** CipherLevel 1: Anmeldung als '$', Antwort '#', IS im Klartext; ProtoLevel 5 zeigt PIN und Session-Key als ****. */
  @Test
  public void cipherLevel1WithProtocol() throws Exception {
    Assert.assertEquals(0, intBatch("SvrPubKey=@" + d + "server.key\nCipherLevel=1\nProtoLevel=5\n",
        "276090000000001;900001;IS;276000912345671;20240102"));
    Assert.assertEquals("276000912345671;20240102", read("good0.txt").trim());
    String strProto = read("proto.txt");
    // At ProtoLevel 5 the logon line is logged with the PIN and the session key masked as ****,
    // and the clear PIN must appear nowhere in the protocol.
    Assert.assertTrue(strProto, strProto.matches("(?s).*SEND<\\*1:XS/T:LOGON/[^>]*;SESS_KEY:276090000000001;0;\\*\\*\\*\\*;1;[^>]*;\\*\\*\\*\\*>.*"));
    Assert.assertFalse(strProto.contains("900001"));
  }

  /** CipherLevel 2, zwei Sets mit anderer Anmeldung: alles als '#', die zweite Anmeldung wechselt den Schlüssel, RS schreibt OUT. */
  @Test
  public void cipherLevel2TwoLogons() throws Exception {
    Assert.assertEquals(0, intBatch("SvrPubKey=@" + d + "server.key\nCipherLevel=2\n",
        "276090000000001;900001;IS;276000912345671;20240102", "276090000000002;900002;RS;276000912345671;"));
    // Set 2 logs on as another user and queries with RS; out1 must hold the record that set 1
    // inserted.
    Assert.assertEquals("LOM;GEB_DATR\n276000912345671;20240102", read("out1.txt").trim());
  }

  /** CipherLevel 1 ohne SvrPubKey: Rückgabe 2; Schlüssel eines anderen Servers: Anmeldung nicht lesbar, Fehler. */
  @Test
  public void keyMissingOrForeign() throws Exception {
    PrintStream objOld = System.err;
    ByteArrayOutputStream objErr = new ByteArrayOutputStream();
    System.setErr(new PrintStream(objErr, true));
    try {
      Assert.assertEquals(2, intBatch("CipherLevel=1\n", "276090000000001;900001;IS;1;2"));
    } finally {
      System.setErr(objOld);
    }
    Assert.assertTrue(objErr.toString(), objErr.toString().contains("SvrPubKey fehlt obwohl CipherLevel > 0"));

    sobjStart(d + "other.key").voidStop();
    Assert.assertEquals(3, intBatch("SvrPubKey=@" + d + "other.key\nCipherLevel=1\n",
        "276090000000001;900001;IS;276000912345671;20240102"));
    String strProto = read("proto.txt");
    Assert.assertTrue(strProto, strProto.matches("(?s).*Fehler bei Transfer-Identity zur HIT-Zentrale.\\s*=0:3/1202:.*"));
  }
}
