package DraveVex;

import HitStandIn.HitServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Verschlüsselung (CipherLevel 1 und 2).
 */
public class CipherTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final String LOGIN1 = "276090000000001:900001", LOGIN2 = "276090000000002:900002";

  private String strRead(String strName) throws Exception {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), strName).toPath()));
  }

  // ini mit [Global] (Schlüssel, CipherLevel) und je Set "Userid;PIN;Command;Eingabe"
  private int intBatch(int intPort, String strGlobal, String... astrSets) throws Exception {
    String d = tmp.getRoot() + File.separator;
    StringBuilder sb = new StringBuilder("[Global]\nUserid=276090000000001\nPIN=900001\nMeldeweg=1\n"
        + "PrimaryServer=localhost\nPrimaryPort=" + intPort + "\nBackupServer=localhost\nBackupPort=" + intPort
        + "\nProtoFile=" + d + "proto.txt\nProtoAppend=0\nStartSet=1\nSetCount=" + astrSets.length + "\n" + strGlobal);
    for (int i = 0; i < astrSets.length; i++) {
      String[] a = astrSets[i].split(";", 4);
      StandInSupport.sobjWrite(tmp.getRoot(), "in" + i + ".csv", "LOM;GEB_DATR\n" + a[3] + "\n");
      sb.append("[Set-" + (i + 1) + "]\nUserid=" + a[0] + "\nPIN=" + a[1] + "\nMeldung=TIER\nCommand=" + a[2]
          + "\nInFile=" + d + "in" + i + ".csv\nGoodFile=" + d + "good" + i + ".txt\nOuFile=" + d + "out" + i
          + ".txt\nLogFile=" + d + "log" + i + ".txt\nCsvOut=1\n");
    }
    return DraveVexMain.intDoBatch(new String[] {StandInSupport.sobjWrite(tmp.getRoot(), "c.ini", sb.toString()).getPath()});
  }

  // ---- die Jobs ----

  /** CipherLevel 1: Anmeldung als '$', Antwort '#', IS im Klartext; ProtoLevel 5 zeigt PIN und Session-Key als ****. */
  @Test
  public void cipherLevel1WithProtocol() throws Exception {
    String strKey = tmp.getRoot() + File.separator + "server.key";
    HitServerStandIn objServer = StandInSupport.sobjStart(strKey, LOGIN1);
    try {
      Assert.assertEquals(0, intBatch(objServer.intGetPort(), "SvrPubKey=@" + strKey + "\nCipherLevel=1\nProtoLevel=5\n",
          "276090000000001;900001;IS;276000912345671;20240102"));
      Assert.assertEquals("276000912345671;20240102", strRead("good0.txt").trim());
      String strProto = strRead("proto.txt");
      Assert.assertTrue(strProto, strProto.matches("(?s).*SEND<\\*1:XS/T:LOGON/[^>]*;SESS_KEY:276090000000001;0;\\*\\*\\*\\*;1;[^>]*;\\*\\*\\*\\*>.*"));
      Assert.assertFalse(strProto.contains("900001"));
    } finally {
      objServer.voidStop();
    }
  }

  /** CipherLevel 2, zwei Sets mit anderer Anmeldung: alles als '#', die zweite Anmeldung wechselt den Schlüssel, RS schreibt OUT. */
  @Test
  public void cipherLevel2TwoLogons() throws Exception {
    String strKey = tmp.getRoot() + File.separator + "server.key";
    HitServerStandIn objServer = StandInSupport.sobjStart(strKey, LOGIN1, LOGIN2);
    try {
      Assert.assertEquals(0, intBatch(objServer.intGetPort(), "SvrPubKey=@" + strKey + "\nCipherLevel=2\n",
          "276090000000001;900001;IS;276000912345671;20240102", "276090000000002;900002;RS;276000912345671;"));
      Assert.assertEquals("LOM;GEB_DATR\n276000912345671;20240102", strRead("out1.txt").trim());
    } finally {
      objServer.voidStop();
    }
  }

  /** CipherLevel 1 ohne SvrPubKey: Rückgabe 2; Schlüssel eines anderen Servers: Anmeldung nicht lesbar, Fehler. */
  @Test
  public void keyMissingOrForeign() throws Exception {
    PrintStream objOld = System.err;
    ByteArrayOutputStream objErr = new ByteArrayOutputStream();
    System.setErr(new PrintStream(objErr, true));
    try {
      Assert.assertEquals(2, intBatch(2999, "CipherLevel=1\n", "276090000000001;900001;IS;1;2"));
    } finally {
      System.setErr(objOld);
    }
    Assert.assertTrue(objErr.toString(), objErr.toString().contains("SvrPubKey fehlt obwohl CipherLevel > 0"));

    String strOther = tmp.getRoot() + File.separator + "other.key";
    StandInSupport.sobjStart(strOther).voidStop();
    HitServerStandIn objServer = StandInSupport.sobjStart(tmp.getRoot() + File.separator + "server.key", LOGIN1);
    try {
      Assert.assertEquals(3, intBatch(objServer.intGetPort(), "SvrPubKey=@" + strOther + "\nCipherLevel=1\n",
          "276090000000001;900001;IS;276000912345671;20240102"));
      String strProto = strRead("proto.txt");
      Assert.assertTrue(strProto, strProto.matches("(?s).*Fehler bei Transfer-Identity zur HIT-Zentrale.\\s*=0:3/1202:.*"));
    } finally {
      objServer.voidStop();
    }
  }
}
