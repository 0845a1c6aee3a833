package HitStandIn;

import HitUpros.HitException;
import HitUpros.HitSecurity;
import HitUpros.HitSecurityKey;
import HitUpros.HitSecurityUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;
import javax.crypto.Cipher;

/**
 * STAND-IN für die HIT-Zentrale (den Server), die hier nicht zu haben ist: ein kleiner Server,
 * der auf einem TCP-Port das Zeilenprotokoll des Clients spricht (je Befehl eine Zeile
 * <lead><nr>[/<teil>/<anzahl>]:<befehl>:<objekt>:<daten>, je Antwort eine Zeile, die letzte mit '=')
 * und die Sätze nur im Speicher hält (je Meldung, erstes Feld = Schlüssel). Er kennt die Anmeldung
 * (mit -keyfile auch verschlüsselt), I (auch feldweise), R und D; Start siehe README.
 * Kein Teil des Programms, nur zum Testen des Clients.
 *
 * Aufruf: java -cp <classes> HitStandIn.HitServerStandIn <port> <BNR15>:<PIN> [...] [-keyfile <datei>]
 */
public class HitServerStandIn implements Runnable {

  private ServerSocket objThisServer;
  private String[]     astrThisLogins;     // "BNR15:PIN"
  private PrivateKey   objThisPrivKey;     // zu '$'-Zeilen (-keyfile)
  // Meldung -> (Schlüssel -> (Feldname -> Wert, strikt))
  private Hashtable    objThisDaten = new Hashtable();

  public HitServerStandIn(int intPort, String[] astrLogins, String strKeyFile) throws IOException {
    objThisServer  = new ServerSocket(intPort);
    astrThisLogins = astrLogins;
    // Verschlüsselung: RSA-Schlüsselpaar, der Public Key (X.509) als Hex in die Datei
    if (strKeyFile != null) {
      try {
        KeyPairGenerator objGen = KeyPairGenerator.getInstance("RSA");
        objGen.initialize(2048);
        KeyPair objPaar = objGen.generateKeyPair();
        objThisPrivKey = objPaar.getPrivate();
        Files.write(new File(strKeyFile).toPath(),
            (HitSecurityUtil.hexEncode(objPaar.getPublic().getEncoded()) + "\n").getBytes());
      } catch (GeneralSecurityException e) {
        throw new IOException(e);
      }
    }
  }

  public static void main(String[] astrArgs) throws Exception {
    Vector objLogins = new Vector();
    String strKeyFile = null;
    for (int intI = 1; intI < astrArgs.length; intI++) {
      if (astrArgs[intI].equals("-keyfile")) strKeyFile = astrArgs[++intI];
      else objLogins.addElement(astrArgs[intI]);
    }
    HitServerStandIn objServer = new HitServerStandIn(Integer.parseInt(astrArgs[0]),
                                    (String[]) objLogins.toArray(new String[0]), strKeyFile);
    System.err.println("HIT-Stand-in auf Port " + objServer.intGetPort());
    objServer.run();
  }

  public int intGetPort() {
    return objThisServer.getLocalPort();
  }

  public void voidStart() {
    Thread objThread = new Thread(this);
    objThread.setDaemon(true);
    objThread.start();
  }

  public void voidStop() {
    try { objThisServer.close(); } catch (Exception e) { }
  }

  /** Nimmt Verbindungen an, je Verbindung ein Thread. */
  public void run() {
    try {
      while (true) {
        final Socket objSocket = objThisServer.accept();
        Thread objThread = new Thread(new Runnable() {
          public void run() { new Verbindung(objSocket).voidRun(); }
        });
        objThread.setDaemon(true);
        objThread.start();
      }
    } catch (Exception e) {
      // Server geschlossen
    }
  }

  // ---------------------------------------------------------------------------------------
  // eine Verbindung
  // ---------------------------------------------------------------------------------------
  class Verbindung {
    Socket         objSocket;
    BufferedReader objIn;
    PrintStream    objOut;
    String         strHelo       = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
    int            intMaxCerr    = -1;     // MAXCERR der Anmeldung, -1: ohne
    int            intCerr       = 0;      // Schwere-3-Antworten in Folge
    int            intNr         = 0;      // Nummer der Datenzeilen, über die Teile eines Blocks
    String         strBlockBefehl = "";    // leere Teile eines Blocks wiederholen den vorigen
    String         strBlockObjekt = "";
    Hashtable      objFelder     = new Hashtable();  // Meldung -> gesammelte Felder (F)
    HitSecurityKey objSessKey    = null;   // SESS_KEY der letzten Anmeldung
    boolean        blnCrypt      = false;  // Zeile kam als '$' oder '#': Antworten als '#'

    Verbindung(Socket objSocket) {
      this.objSocket = objSocket;
    }

    void voidRun() {
      try {
        objIn  = new BufferedReader(new InputStreamReader(objSocket.getInputStream(), "ISO-8859-1"));
        objOut = new PrintStream(objSocket.getOutputStream(), false, "ISO-8859-1");
        voidWriteLine("=0:0/6:" + strHelo + ":");
        String strLine;
        while ((strLine = strReadLine()) != null) {
          if (strLine.length() > 0) voidBefehl(strLine);
        }
      } catch (Exception e) {
        // Verbindung beendet
      } finally {
        try { objSocket.close(); } catch (Exception e) { }
      }
    }

    /** Liest eine Befehlszeile, null am Ende. */
    String strReadLine() throws IOException {
      String strLine = objIn.readLine();
      blnCrypt = strLine != null && (strLine.startsWith("$") || strLine.startsWith("#"));
      if (!blnCrypt) return strLine;
      try {
        if (strLine.startsWith("#")) return HitSecurity.decodeSymmetric(strLine.substring(1), objSessKey);
        // '$': RSA PKCS#1 v1.5 mit dem Private Key, Blöcke von Schlüssellänge
        Cipher objCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        objCipher.init(Cipher.DECRYPT_MODE, objThisPrivKey);
        byte[] abytDaten = HexFormat.of().parseHex(strLine.substring(1));
        int intBlock = (((RSAKey) objThisPrivKey).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream objText = new ByteArrayOutputStream();
        for (int intPos = 0; intPos < abytDaten.length; intPos += intBlock) {
          objText.write(objCipher.doFinal(abytDaten, intPos, intBlock));
        }
        return objText.toString("UTF-8");
      } catch (Exception e) {
        // nicht zu entschlüsseln (anderer Schlüssel, kein -keyfile): Fehlerantwort, Zeile übergehen
        blnCrypt = false;
        voidWriteLine("=0:3/1202:Zeile nicht zu entschlüsseln:");
        return "";
      }
    }

    /** Schreibt eine Antwortzeile. */
    void voidWriteLine(String strLine) {
      if (blnCrypt && objSessKey != null) {
        try {
          strLine = "#" + HitSecurity.encodeSymmetric(strLine, objSessKey);
        } catch (HitException e) { }
      }
      objOut.print(strLine + "\r\n");
      objOut.flush();
    }

    /** Ein Befehl: <lead><nr>[/<sub>/<anzahl>]:<befehl>:<objekt>:<daten> */
    void voidBefehl(String strLine) {
      char chrLead = strLine.charAt(0);
      String[] astrTeile = strLine.substring(1).split(":", 4);
      String strNr = astrTeile[0];
      boolean blnLetzter = true;
      Vector objAntworten = new Vector();    // je Antwort "<schwere>/<code>:<text>[:<M>/<namen>]"
      if (astrTeile.length < 3 || (chrLead != '*' && chrLead != '+')) {
        objAntworten.addElement("3/1000:Falscher Befehl:");
      } else {
        String[] astrNr = strNr.split("/");
        String strBefehl = astrTeile[1];
        String strObjekt = astrTeile[2];
        if (astrNr.length != 3 || astrNr[1].equals("1")) intNr = 0;
        if (astrNr.length == 3) {
          blnLetzter = astrNr[1].equals(astrNr[2]);
          if (strBefehl.length() == 0) strBefehl = strBlockBefehl;
          if (strObjekt.length() == 0) strObjekt = strBlockObjekt;
          strBlockBefehl = strBefehl;
          strBlockObjekt = strObjekt;
        }
        voidAusfuehren(strBefehl, strObjekt, astrTeile.length > 3 ? astrTeile[3] : "", objAntworten);
      }
      // MAXCERR: nach intMaxCerr Schwere-3-Antworten in Folge wird die nächste zu Schwere 4
      boolean blnFehler = false;
      for (int intI = 0; intI < objAntworten.size(); intI++) {
        String strAntwort = (String) objAntworten.elementAt(intI);
        if (strAntwort.startsWith("3/")) {
          blnFehler = true;
          if (intMaxCerr >= 0 && intCerr >= intMaxCerr) {
            objAntworten.setElementAt("4" + strAntwort.substring(1), intI);
          }
          intCerr++;
        }
      }
      if (!blnFehler) intCerr = 0;
      if (chrLead == '+') return;
      for (int intI = 0; intI < objAntworten.size(); intI++) {
        String strAntwort = (String) objAntworten.elementAt(intI);
        boolean blnEnde = blnLetzter && intI == objAntworten.size() - 1;
        // Datenzeilen (Schwere < 0) tragen ihre Nummer schon vorn: "#<n>#..."
        String strAntNr = "";
        if (strAntwort.startsWith("#")) {
          int intPos = strAntwort.indexOf('#', 1);
          strAntNr = "%" + strAntwort.substring(1, intPos);
          strAntwort = strAntwort.substring(intPos + 1);
        }
        voidWriteLine((blnEnde ? "=" : "%") + strNr + strAntNr + ":" + strAntwort);
      }
    }

    void voidAusfuehren(String strBefehl, String strObjekt, String strDaten, Vector objAntworten) {
      int intPos = strObjekt.indexOf('/');
      String strMeldung = intPos < 0 ? strObjekt : strObjekt.substring(0, intPos);
      String strNamen   = intPos < 0 ? "" : strObjekt.substring(intPos + 1);
      char chrAktion = strBefehl.length() > 0 ? strBefehl.charAt(0) : ' ';
      char chrArt    = strBefehl.length() > 1 ? strBefehl.charAt(1) : ' ';
      String strZusatz = strBefehl.indexOf('/') < 0 ? "" : strBefehl.substring(strBefehl.indexOf('/') + 1);
      if (chrAktion == 'X' && strZusatz.equals("T") && strMeldung.equals("LOGON")) {
        voidLogon(astrSplit(strNamen, ';'), astrSplit(strDaten, ';'), objAntworten);
      } else if (chrAktion == 'X' && strMeldung.equals("LOGOFF")) {
        objAntworten.addElement("0/0:Abgemeldet:");
      } else if (chrAktion == 'I' && chrArt == 'F') {
        LinkedHashMap objSatz = (LinkedHashMap) objFelder.get(strMeldung);
        if (objSatz == null) objFelder.put(strMeldung, objSatz = new LinkedHashMap());
        if (strZusatz.startsWith("E")) {
          objFelder.remove(strMeldung);
          voidInsert(strMeldung, (String[]) objSatz.keySet().toArray(new String[0]),
                     (String[]) objSatz.values().toArray(new String[0]), false, objAntworten);
        } else {
          objSatz.put(strNamen, strDaten);
          objAntworten.addElement("0/0:Feld " + strNamen + " übernommen:");
        }
      } else if (chrAktion == 'I') {
        voidInsert(strMeldung, astrSplit(strNamen, ';'), astrSplit(strDaten, ';'), strZusatz.equals("S"), objAntworten);
      } else if (chrAktion == 'R') {
        voidRetrieve(astrSplit(strMeldung, ','), astrSplit(strNamen, ','),
                     strMeldung.indexOf(',') < 0 ? new String[] {strDaten} : astrSplit(strDaten, ','), objAntworten);
      } else if (chrAktion == 'D') {
        Vector objTreffer = objSuche(strMeldung, astrSplit(strNamen, ';'), astrSplit(strDaten, ';'));
        LinkedHashMap objSaetze = objSaetze(strMeldung);
        for (int intI = 0; intI < objTreffer.size(); intI++) {
          objSaetze.values().remove(objTreffer.elementAt(intI));
        }
        objAntworten.addElement("0/0:" + objTreffer.size() + " Sätze gelöscht:");
      } else {
        objAntworten.addElement("3/1001:Unbekannte Aktion " + strBefehl + ":");
      }
    }

    void voidLogon(String[] astrNamen, String[] astrWerte, Vector objAntworten) {
      Hashtable objLogon = new Hashtable();
      for (int intI = 0; intI < astrNamen.length && intI < astrWerte.length; intI++) {
        objLogon.put(astrNamen[intI], astrWerte[intI]);
      }
      String strPaar = objLogon.get("BNR15") + ":" + objLogon.get("PIN");
      boolean blnOk = false;
      for (int intI = 0; intI < astrThisLogins.length; intI++) {
        blnOk = blnOk || astrThisLogins[intI].equals(strPaar);
      }
      // SESS_KEY gilt ab der Antwort auf diese Anmeldung
      if (objLogon.get("SESS_KEY") != null) objSessKey = new HitSecurityKey((String) objLogon.get("SESS_KEY"));
      String strSvrHelo = (String) objLogon.get("SVR_HELO");   // SVR_HELO der Anmeldung
      if (strSvrHelo != null && !strSvrHelo.equals(strHelo)) blnOk = false;
      if (!blnOk) {
        objAntworten.addElement("3/1201:Anmeldung abgelehnt%3A BNR15 oder PIN falsch:");
        return;
      }
      intMaxCerr = objLogon.get("MAXCERR") == null ? -1 : Integer.parseInt((String) objLogon.get("MAXCERR"));
      intCerr = 0;
      objAntworten.addElement("0/125:Anmeldung angenommen:");
    }

    void voidInsert(String strMeldung, String[] astrNamen, String[] astrWerte, boolean blnForce, Vector objAntworten) {
      if (astrNamen.length == 0 || astrNamen.length != astrWerte.length) {
        objAntworten.addElement("3/1102:" + astrWerte.length + " Werte für " + astrNamen.length + " Felder:");
        return;
      }
      LinkedHashMap objSaetze = objSaetze(strMeldung);
      if (objSaetze.containsKey(astrWerte[0]) && !blnForce) {
        objAntworten.addElement("2/1101:Satz mit " + astrNamen[0] + " " + astrWerte[0] + " existiert schon:");
        return;
      }
      LinkedHashMap objSatz = new LinkedHashMap();
      for (int intI = 0; intI < astrNamen.length; intI++) objSatz.put(astrNamen[intI], astrWerte[intI]);
      objSaetze.put(astrWerte[0], objSatz);
      objAntworten.addElement("0/0:Satz gespeichert:");
    }

    /** R: je Meldung (Liste A,B) die Treffer; -2 bei mehreren Meldungen oder #-Funktionen. */
    void voidRetrieve(String[] astrMeldung, String[] astrNamen, String[] astrDaten, Vector objAntworten) {
      for (int intM = 0; intM < astrMeldung.length; intM++) {
        String[] astrFeld = astrSplit(intM < astrNamen.length ? astrNamen[intM] : "", ';');
        String strNamen = intM < astrNamen.length ? astrNamen[intM] : "";
        boolean blnMinus2 = astrMeldung.length > 1 || strNamen.indexOf('#') >= 0;
        String strSchwere = blnMinus2 ? "-2/0:" : "-1/0:";
        Vector objTreffer = objSuche(astrMeldung[intM], astrFeld, astrSplit(intM < astrDaten.length ? astrDaten[intM] : "", ';'));
        for (int intT = 0; intT < objTreffer.size(); intT++) {
          LinkedHashMap objSatz = (LinkedHashMap) objTreffer.elementAt(intT);
          StringBuffer sbZeile = new StringBuffer("#" + (++intNr) + "#" + strSchwere);
          for (int intF = 0; intF < astrFeld.length; intF++) {
            String strWert = astrFeld[intF].startsWith("#") ? "*) s.u." : (String) objSatz.get(astrFeld[intF]);
            sbZeile.append(intF > 0 ? ";" : "").append(strWert == null ? "%--" : strWert);
          }
          sbZeile.append(':');
          if (intT == 0) sbZeile.append(astrMeldung[intM]).append('/').append(strNamen);
          objAntworten.addElement(sbZeile.toString());
        }
        for (int intF = 0; intF < astrFeld.length; intF++) {
          if (astrFeld[intF].equals("#ANZ")) {
            objAntworten.addElement("#" + (++intNr) + "#-2/0:" + objTreffer.size() + ":" + astrMeldung[intM] + "/#ANZ");
          }
        }
      }
      objAntworten.addElement("0/0::");
    }

    /** Die Sätze der Meldung, auf die alle Bedingungen passen (leer, a oder a..b je Feld). */
    Vector objSuche(String strMeldung, String[] astrNamen, String[] astrBed) {
      Vector objTreffer = new Vector();
      Object[] aobjSaetze = objSaetze(strMeldung).values().toArray();
      for (int intS = 0; intS < aobjSaetze.length; intS++) {
        LinkedHashMap objSatz = (LinkedHashMap) aobjSaetze[intS];
        boolean blnPasst = true;
        for (int intF = 0; intF < astrNamen.length && intF < astrBed.length && blnPasst; intF++) {
          if (astrBed[intF].length() == 0 || astrNamen[intF].startsWith("#")) continue;
          String strWert = (String) objSatz.get(astrNamen[intF]);
          int intPos = astrBed[intF].indexOf("..");
          if (strWert == null) blnPasst = false;
          else if (intPos < 0) blnPasst = strWert.equals(astrBed[intF]);
          else blnPasst = intVergleich(strWert, astrBed[intF].substring(0, intPos)) >= 0
                       && intVergleich(strWert, astrBed[intF].substring(intPos + 2)) <= 0;
        }
        if (blnPasst) objTreffer.addElement(objSatz);
      }
      return objTreffer;
    }
  }

  synchronized LinkedHashMap objSaetze(String strMeldung) {
    LinkedHashMap objSaetze = (LinkedHashMap) objThisDaten.get(strMeldung);
    if (objSaetze == null) objThisDaten.put(strMeldung, objSaetze = new LinkedHashMap());
    return objSaetze;
  }

  // Zahlen als Zahlen, sonst als Text vergleichen
  static int intVergleich(String str1, String str2) {
    try {
      return Long.compare(Long.parseLong(str1), Long.parseLong(str2));
    } catch (NumberFormatException e) {
      return str1.compareTo(str2);
    }
  }

  // leerer Text: keine Teile
  static String[] astrSplit(String strText, char chrSep) {
    return strText.length() == 0 ? new String[0] : strText.split(Pattern.quote("" + chrSep), -1);
  }
}
