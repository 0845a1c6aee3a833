/*
 * Extends Socket without connecting anywhere. Lines written through getOutputStream reach
 * voidAddLine, which queues the first colon-separated field of each. Reads through getInputStream
 * call strGetLine, which builds answer lines for the queue head and then removes it. The number of
 * answer lines comes from a HitRandom seeded with 12345. Severities are taken in turn from the
 * result list, and the last one is repeated once the list runs out.
 */
package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitRandom;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
* LoopBackSocket, fuer HIT-Testzwecke
* Liefert nur im Input Ergebnisse abhaengig von den Automaten-Eingaben auf Output.
*/
class LoopBackSocket extends Socket {

  Vector objThisLoopbackVector = new Vector();
  HitRandom objThisHitRandom; 
  int intThisAntMin;
  int intThisAntMax;
  CsvTokenizer objThisLoopbackTokenizer;
  String       strThisLastSchwere;

// ----------------------------------------------------------------------------------
// Konstruktor 
// ----------------------------------------------------------------------------------

public LoopBackSocket (String strErgebnisListe, int intAntMin, int intAntMax) {
  super();
  // The preset entry "0" lets the first read get an answer before anything has been written.
  objThisLoopbackVector.addElement("0");

  objThisLoopbackTokenizer = new CsvTokenizer(strErgebnisListe);
  objThisHitRandom = null;

  intThisAntMin    = intAntMin;
  intThisAntMax    = intAntMax;
}

public String strGetNextSchwere() {
  // Once the list is exhausted, the last token is returned again; if the list had no tokens at
  // all, the result is null.
  if (objThisLoopbackTokenizer.boolHasMoreTokens()) {
    strThisLastSchwere = objThisLoopbackTokenizer.strNextToken();
  }
  return strThisLastSchwere;
}

// ----------------------------------------------------------------------------------
// Getter für InputStream /  OutputStream
// ----------------------------------------------------------------------------------

public InputStream getInputStream() {
  return new LoopBackInputStream(this);
}

public OutputStream getOutputStream() {
  return new LoopBackOutputStream(this);
}

public void close() {
}

// ----------------------------------------------------------------------------------
// Hilfsmethoden
// ----------------------------------------------------------------------------------

public void voidAddLine(String strNextOut) {
  CsvTokenizer objOut = new CsvTokenizer(strNextOut, ':');
  // erstes Token ohne das führende Zeichen merken
  objThisLoopbackVector.addElement(objOut.boolHasMoreTokens() ? objOut.strNextToken().substring(1) : "??No-more-line");
}

public String strGetLine() {

  int intAntworten;
  String strThisReadLine = null;
  String strIn;

  if (objThisHitRandom == null) {
    objThisHitRandom = new HitRandom(12345L, intThisAntMin, intThisAntMax);
    // The first call always yields exactly one answer, whatever the random range.
    intAntworten     = 1;                                                  // beim ersten Aufruf genau eine Antwort
  }
  else {
    intAntworten     = objThisHitRandom.intNextI();   // liefert Antwortanzahl
  }

  // Zero answers are allowed only while more than one entry is queued. In that case the head is
  // dropped and the recursion moves on; the shrinking queue ends it, because a single entry forces
  // one answer.
  if (intAntworten == 0 && objThisLoopbackVector.size() <= 1) intAntworten = 1;  // beim letzten Eintrag mindestens eine Antwort

  int intLeft = 0;
  if (! objThisLoopbackVector.isEmpty()) {

    if (intAntworten == 0) {
      objThisLoopbackVector.removeElementAt(0);
      strThisReadLine = strGetLine();
    }
    else 
    if (intAntworten == 1) {
      // eine Antwortzeile; '=' kennzeichnet die letzte Antwort
      strIn = (objThisLoopbackVector.size() > 1 ? "%" : "=") + objThisLoopbackVector.firstElement() + ":" + strGetNextSchwere() + "/" + intLeft + ":" + ":";
      strThisReadLine = strIn;
      objThisLoopbackVector.removeElementAt(0);
    }
    else {
      // mehrere Antwortzeilen, durch CR/LF getrennt
      strThisReadLine = "";
      strIn = (String)objThisLoopbackVector.firstElement();
      for (int i = 1; i <= intAntworten; i++) {
        if (i < intAntworten) {
          // For three answers on head "AUF" with severities 1 and 2, the lines are "%AUF%1:1/0::"
          // and "%AUF%2:2/0::", followed by a last line with 0/0 and no severity.
          strThisReadLine += "%" + strIn + "%" + i + ":" + strGetNextSchwere() + "/" + intLeft + ":" + ":" + '\r' + '\n';
        }
        else {
          strThisReadLine += (objThisLoopbackVector.size() > 1 ? "%" : "=") + strIn + "%" + i + ":" + intLeft + "/" + intLeft + ":" + ":";
        }
      }
      objThisLoopbackVector.removeElementAt(0);
    }
  }
 
  // Returns null once the queue is empty.
  return strThisReadLine;
}

}
