package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitAntwortListe;
import HitUpros.HitException;


/**
 * Verbindung des alternativen TestClient zum HIT-Zentral-Server.
 */
class HzTestAlt {
/** Verbindung zum HIT-Zentral-Server */
private DraveVexSocket objThisDraveVexSocket = null;

/**
* Constructor - Initialisierung der Verbindung mit dem
* HIT-Zentral-Server
*/
public HzTestAlt() throws Exception {
  // The socket takes its settings from the static HitTestAlt.sobjHitTestParms, which must be
  // loaded before this constructor runs.
  super();
  // Verbindung aufbauen, Fehlerbehandlung in DraveVexSocket
  objThisDraveVexSocket = new DraveVexSocket(HitTestAlt.sobjHitTestParms);
  HitAntwortListe objHitAntwortListe = objThisDraveVexSocket.objOpenConnection(DraveVexSocket.scintPrimary);

  // HzTestAlt lässt keinen zweiten Versuch zum Verbindungsaufbau zu und beendet daher

  int intSchwere = objHitAntwortListe.intGetMaxSchwere();

  // A negative maximum Schwere means the primary server did not reply, and no second server is
  // tried. Above 1 the connection counts as failed; 0 and 1 are accepted.
  if (intSchwere < 0) {
    throw new HitException(3, "Primary-HIT-Server gibt keine Antwort, Secondary wird hier nicht unterstützt");
  } 
  else if (intSchwere > 1) { 
    throw new HitException(3, "Fehler bei Verbindungsaufbau mit Primary-HIT-Server." + "\r\n" + objHitAntwortListe.toStringWithNewline(false));
  }
}
  
/**
* Verbindung schließen
*/
public final void voidClose() {
  // A second call does nothing. After closing, the transfer methods have no socket left.
  if (objThisDraveVexSocket != null) {
    objThisDraveVexSocket.voidCloseConnection();
    objThisDraveVexSocket = null;
  }
}


/**
* Transfer Zeile (= Element) -> Tabelle
*/
public final void voidTransferRecordByLine(String strAuft, String strProgName, String strRecordKey, String strDaten) throws HitException 
{
  // Record key is program and key joined by '/', e.g. "PGM/KEY", or "PGM/" for an empty key.
  String strSatzschluessel = strProgName + "/" + strRecordKey;
  HitAntwortListe  objHitAntwortListe = objThisDraveVexSocket.objTransferString(
    (byte)0, 
    strAuft, 
    strSatzschluessel,
    strDaten
  );
  // Only -99 counts as a missing reply. Values up to 3 let the run continue, and above 3 it
  // aborts.
  int intSchwere = objHitAntwortListe.intGetMaxSchwere();
  System.out.println("ENDE - SCHWERE:" + intSchwere);
  // Antwortliste über 'System.err' ausgeben
  System.err.println(objHitAntwortListe.toStringWithNewline(false));
  // Abbruch bei fehlender Antwort oder zu hoher Schwere
  if (intSchwere == -99) 
    throw new HitException(4, "HIT-Zentrale gibt keine Antwort auf Transfer-String");
  else 
  if (intSchwere > 3) 
    throw new HitException(4, "Abbruch beim Transfer-String zur HIT-Zentrale, "
                             +"Details siehe LOG-File.");
}

/**
* Transfer Spalten (= Element/Attribut) -> Tabelle
*/
public final void voidTransferRecordByField(String strAuft, String strProgName, String strProgField, String strDaten) throws HitException 
{
  String strSatzschluessel;
  CsvTokenizer objCsvTokenizer1 = new CsvTokenizer(strProgField);       // 1. Tokenizer enthält Spaltennamen
  CsvTokenizer objCsvTokenizer2 = new CsvTokenizer(strDaten);          // 2. Tokenizer enthält Werte
  
  // The column count drives the loop, and values are paired with columns by position: the first
  // column gets the first value.
  int intSpalten = objCsvTokenizer1.intCountTokens();
  HitAntwortListe  objHitAntwortListe = null;
  String strSpalte;
  String strWert;
  int intSchwere;
  int intMaxSchwere = -99;
  
  for (int i = 0; i < intSpalten; i++) 
  {
    strSpalte = objCsvTokenizer1.strNextToken();
    strWert   = objCsvTokenizer2.strNextToken();
    // Each column goes out as a separate transfer with key "Program/Column".
    strSatzschluessel = strProgName + "/" + strSpalte;
    
    objHitAntwortListe = objThisDraveVexSocket.objTransferString(
      (byte)0, 
      strAuft, 
      strSatzschluessel,
      strWert
    );
    
    intSchwere = objHitAntwortListe.intGetMaxSchwere();
    System.out.println(    "SPALTE:" + i + " SCHWERE:" + intSchwere);
    // Antwortliste über 'System.err' ausgeben
    System.err.println(objHitAntwortListe.toStringWithNewline(false));
    // Abbruch bei fehlender Antwort oder zu hoher Schwere
    if (intSchwere == -99) 
      throw new HitException(4, "HIT-Zentrale gibt keine Antwort auf Transfer-String");
    else 
    if (intSchwere > 3) 
      throw new HitException(4, "Abbruch beim Transfer-String zur HIT-Zentrale, "
                               +"Details siehe LOG-File.");
  }
  // nun stellen wir noch den Komplettauftrag (== Element verlassen) an den Server - Inhalt ist dabei leer
  strSatzschluessel = strProgName + "/";
    
  // After all columns, one closing transfer follows with "/E" appended to the Auftrag (e.g. "AF"
  // becomes "AF/E"), key "Program/" and empty content. It is sent even with zero columns, but not
  // after a column has aborted.
  objHitAntwortListe = objThisDraveVexSocket.objTransferString(
    (byte)0, 
    strAuft + "/E", 
    strSatzschluessel,
    ""
  );
    
  intSchwere = objHitAntwortListe.intGetMaxSchwere();
  System.out.println(    "ENDE - SCHWERE:" + intSchwere);
  // Antwortliste über 'System.err' ausgeben
  System.err.println(objHitAntwortListe.toStringWithNewline(false));
  // Abbruch bei fehlender Antwort oder zu hoher Schwere
  if (intSchwere == -99) 
    throw new HitException(4, "HIT-Zentrale gibt keine Antwort auf Transfer-String");
  else 
  if (intSchwere > 3) 
    throw new HitException(4, "Abbruch beim Transfer-String zur HIT-Zentrale, "
                             +"Details siehe LOG-File.");
}
  
}
