/*
 * Adapts LoopBackSocket to an InputStream. One line at a time is fetched from the socket and
 * returned character by character. Each line ends with -1, and the next read after that fetches a
 * fresh line.
 */
package DraveVex;

import java.io.IOException;
import java.io.InputStream;

/**
* LoopBackInputStream, fuer HIT-Testzwecke
*/
class LoopBackInputStream extends InputStream {
  LoopBackSocket objThisLoopBackSocket;                             // Eigentlicher Kanal (als  Socket)
  String  strThisReadLine = null;
  int     intThisReadIndex;
  int     intThisReadLen;

/**
* Konstruktor von LoopBackInputStream
*/
public LoopBackInputStream (LoopBackSocket objNewLoopBackSocket) {
  super();
  objThisLoopBackSocket = objNewLoopBackSocket;
}

public String readLine() {
  return objThisLoopBackSocket.strGetLine();
}

// ----------------------------------------------------------------------------------
// read()
// Zeichenweises Einlesen
// ----------------------------------------------------------------------------------

public int read() throws IOException {

  // A null line gives length 0, so read returns -1 and the next call asks the socket again.
  if (strThisReadLine == null) {
    strThisReadLine = readLine();
    intThisReadIndex = 0;
    intThisReadLen   = strThisReadLine == null ? 0 : strThisReadLine.length();
  }
  if (intThisReadIndex < intThisReadLen) {
    // The char value is returned whole, so characters above 255 are not split into bytes.
    return strThisReadLine.charAt(intThisReadIndex++);
  }

  strThisReadLine = null;
  return -1;                                                  // Am Zeilenende immer EOF melden
}

}
