package HitUpros;

/**
 * Ein Schlüssel als Bytes: der Session-Key (32 Zufallsbytes) oder der Public Key des Servers
 * (X.509-Kodierung eines RSA-Schlüssels, als Hex-Text gegeben).
 */
public class HitSecurityKey {

  byte[] abytThisKey;

  public HitSecurityKey(byte[] abytKey) {
    abytThisKey = abytKey;
  }

  /** Aus Hex-Text; Leerraum und Zeilenende (z.B. aus einer @Datei) zählen nicht. */
  public HitSecurityKey(String strHexKey) {
    abytThisKey = HitSecurityUtil.abytHexDecode(strHexKey.trim());
  }

  public String getAsHex() { return HitSecurityUtil.hexEncode(abytThisKey); }
}
