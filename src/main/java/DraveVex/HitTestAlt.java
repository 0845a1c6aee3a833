package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitException;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Alternativer TestClient: liest Auftragszeilen aus einer Datei und überträgt sie an den Server.
 */
class HitTestAlt {

/** Parameter des TestClient */
public static HitTestParms sobjHitTestParms = null;

  public static void main(String[] strArgs) throws Exception {

    HzTestAlt objTestClient = null;
    BufferedReader objReaderIn = null;
    try {
      // Without arguments, HitTest.ini is used.
      if (strArgs == null || strArgs.length == 0) {
        strArgs    = new String[] { "HitTest.ini" };
      }

      // Parameter einlesen
      System.out.println("HitTest - " + "0 Parmfile=<" + strArgs[0] + ">");
      sobjHitTestParms = new HitTestParms(strArgs[0]);

      boolean boolIniFile = true;
      sobjHitTestParms.voidReadGlobal(boolIniFile);
      // The global read has just opened the ini file, so set 1 is read from the same IniParameter
      // with false.
      sobjHitTestParms.voidReadSet(1, !boolIniFile);

      String strDateiName =  sobjHitTestParms.strThisFileNameIn;

      System.out.println("HitTest - " + "1 Datafile=<" + strDateiName + ">");

      // DraveVex anlegen und Verbindung mit Server aufbauen
      objTestClient = new HzTestAlt();

      System.out.println("HitTest - " + "2");
      objReaderIn = new BufferedReader(new FileReader(strDateiName));
      String strZeile;
      String strAuft = null;
      String strMtl  = null;
      String strPgm  = null;
      String strKey  = null;
      String strSatz = null;

      while ((strZeile = objReaderIn.readLine()) != null) {
        System.out.println("HitTest - " + "<" + strZeile + ">");
        // Empty lines and lines starting with ';' are skipped as comments.
        if (strZeile.length() > 0 && strZeile.charAt(0) != ';') {
          try {
            // Line layout: for "AS:PGM/KEY:Daten", strAuft is "AS", strPgm "PGM", strKey "KEY" and
            // strSatz "Daten". Without "/KEY", strKey becomes "".
            CsvTokenizer objCsvTokenizer1 = new CsvTokenizer(strZeile, ':'); // zuerst nach den Doppelpunkten trennen
                                  strAuft = objCsvTokenizer1.strNextToken(); // Auftrag

            // nun den Namen des Programms und den eventuellen Satzschlüssel abfischen
            CsvTokenizer objCsvTokenizer2 = new CsvTokenizer(objCsvTokenizer1.strNextToken(), '/');
          
                                  strPgm   = objCsvTokenizer2.strNextToken();   // vor dem Schrägstrich der Programmname, danach der Satzschlüssel
            if (objCsvTokenizer2.boolHasMoreTokens())  
                                  strKey   = objCsvTokenizer2.strNextToken();
            else 
                                  strKey   = "";
            
                                  strSatz  = objCsvTokenizer1.strNextToken();   // Kommt jetzt noch ein Token mit dem Satzinhalt
          }
          catch (Exception exc) {
            System.out.println("Falscher Inputsatz");
            // A malformed line ends the whole run; the outer catch prints the exception.
            throw exc;
          }

          // An Auftrag shorter than two characters makes charAt(1) throw, which also ends the run
          // through the outer catch.
          switch (strAuft.charAt(1)) { // das zweite Zeichen des Auftrags bestimmt die Übertragungsart
            case 'F': objTestClient.voidTransferRecordByField(strAuft, strPgm, strKey, strSatz); break;
            case 'S': objTestClient.voidTransferRecordByLine (strAuft, strPgm, strKey, strSatz); break;
            default:                     System.out.println("Falscher Befehl"); break;
          }
        }
      }
      objReaderIn.close();

      objTestClient.voidClose();
    }
    catch (HitException exc) {
      System.out.println("HitTest - " + "HitException" + exc.toString());
    }
    catch (Exception exc) {
      System.out.println("HitTest - " + "Exception"     + exc.toString());
    }
    finally {
      if (objReaderIn != null) objReaderIn.close();
      if (objTestClient != null) objTestClient.voidClose();
    }
  }
}
