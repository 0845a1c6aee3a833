/*
 * Collects written bytes into a line and passes the finished line, line feed included, to
 * LoopBackSocket.voidAddLine.
 */
package DraveVex;

import java.io.OutputStream;

/**
* LoopBackOutputStream, fuer HIT-Testzwecke
*/
class LoopBackOutputStream extends OutputStream {
  LoopBackSocket objThisLoopBackSocket;                             // Eigentlicher Kanal (als  Socket)

/**
* Konstruktor von LoopBackOutputStream
*/
public LoopBackOutputStream (LoopBackSocket objNewLoopBackSocket) {
  super();
  objThisLoopBackSocket = objNewLoopBackSocket;
}

/**
 * Stays null between lines and is created on the first byte of each new line.
 */
StringBuffer objThisWriteBuffer = null;

public void print(String strLine) {
  objThisLoopBackSocket.voidAddLine(strLine);
}

public void println(String strLine) {
  objThisLoopBackSocket.voidAddLine(strLine);
}

public void write(int c) {

  if (objThisWriteBuffer == null) {
    objThisWriteBuffer = new StringBuffer();
  }
  objThisWriteBuffer.append((char)c);

  // Byte 10 is a line feed and ends the line. A preceding carriage return stays in the text passed
  // on.
  if (c == 10) {
    print(objThisWriteBuffer.toString());
    objThisWriteBuffer = null;
  }
}

}
