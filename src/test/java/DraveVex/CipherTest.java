package DraveVex;

import HitUpros.HitException;
import HitUpros.HitSecurity;
import HitUpros.HitSecurityKey;
import HitUpros.HitSecurityUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HexFormat;
import javax.crypto.Cipher;

import org.junit.Assert;
import org.junit.Test;

/**
 * Issue 5: Verschlüsselung (CipherLevel 1 und 2).
 */
public class CipherTest {

  // ---- die Regeln ----

  @Test
  public void symmetricRoundTrip() throws Exception {
    HitSecurityKey objKey = new HitSecurityKey(HitSecurity.getRandomArray(32));
    String strLine = "*2:IS:TIER/LOM;GEB_DATR:276000912345676;20080101 äöü";
    String strEnc = HitSecurity.encodeSymmetric(strLine, objKey);
    Assert.assertNotEquals(strEnc, HitSecurity.encodeSymmetric(strLine, objKey)); // zufälliger IV
    Assert.assertEquals(strLine, HitSecurity.decodeSymmetric(strEnc, objKey));
    // der Session-Key geht als Hex in SESS_KEY und wird beim Server wieder zum selben Schlüssel
    Assert.assertEquals(strLine, HitSecurity.decodeSymmetric(strEnc, new HitSecurityKey(objKey.getAsHex())));
  }

  @Test
  public void asymmetricLineLongerThanOneBlock() throws Exception {
    KeyPairGenerator objGen = KeyPairGenerator.getInstance("RSA");
    objGen.initialize(2048);
    KeyPair objPair = objGen.generateKeyPair();
    // so wie DraveVexParms ihn aus einer @Datei liest: Hex mit Zeilenende
    HitSecurityKey objPub = new HitSecurityKey(HitSecurityUtil.hexEncode(objPair.getPublic().getEncoded()) + "\n");
    StringBuilder sb = new StringBuilder("*1:XS/T:LOGON/BNR15;PIN:");
    while (sb.length() < 600) sb.append("276091234567890;");
    String strEnc = HitSecurity.encodeAsymmetric(sb.toString(), objPub);
    byte[] abytEnc = HexFormat.of().parseHex(strEnc);
    Assert.assertEquals(3 * 256, abytEnc.length); // 600 Bytes in Stücken zu 245
    Cipher objCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    objCipher.init(Cipher.DECRYPT_MODE, objPair.getPrivate());
    ByteArrayOutputStream objOut = new ByteArrayOutputStream();
    for (int intPos = 0; intPos < abytEnc.length; intPos += 256) {
      objOut.write(objCipher.doFinal(abytEnc, intPos, 256));
    }
    Assert.assertEquals(sb.toString(), new String(objOut.toByteArray(), StandardCharsets.UTF_8));
  }

  @Test
  public void wrongKeyFails() throws Exception {
    String strEnc = HitSecurity.encodeSymmetric("=1:0/125:Anmeldung ok:", new HitSecurityKey(HitSecurity.getRandomArray(32)));
    try {
      HitSecurity.decodeSymmetric(strEnc, new HitSecurityKey(HitSecurity.getRandomArray(32)));
      Assert.fail("falscher Schlüssel entschlüsselt");
    } catch (HitException exc) {
      Assert.assertEquals(4, exc.intToNumber());
    }
  }
}
