/*
 * Acts as a PrintWriter that holds back text from print calls until println decides what to do
 * with it. On println, the line is passed through each HitPop in the vector in order, and any of
 * them may rewrite it or return null to suppress it. A surviving line is written after the
 * buffered prefix. The constructor also hands the vector and stream to HitPop.svoidSetFirst. Only
 * the String, int and char print overloads are buffered.
 */
package DraveVex;

import HitUpros.HitException;
import HitUpros.HitPop;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
* Klasse, die aus einer &Uuml;bermittlungszeile POP-Eintr&auml;ge bildet.
* 
*/

public class HitPopWriter extends PrintWriter {

  private Vector objThisPopVect = null;
  private StringBuffer sbThisPrint = new StringBuffer(); // was print bekommt, bis println entscheidet

/**
* Konstruktor
*/

public HitPopWriter(Vector objPopVect, FileOutputStream objOut, boolean boolFlush) {

  super(objOut, boolFlush);

  this.objThisPopVect = objPopVect;
  HitPop.svoidSetFirst(objPopVect, objOut);
}

public void print(String strText) { sbThisPrint.append(strText); }
public void print(int intZahl) { sbThisPrint.append(intZahl); }
public void print(char chrZeichen) { sbThisPrint.append(chrZeichen); }

// -------------------------------------------------------------------------------
// println-Methode überschreiben
// -------------------------------------------------------------------------------
public void println(String strZeile) {

  String strPrint = sbThisPrint.toString();
  // The buffer is cleared before filtering, so a suppressed line or an exception also discards the
  // collected prefix.
  sbThisPrint.setLength(0);
  try {
    if (objThisPopVect != null) {
      int intPops = objThisPopVect.size();

      // The loop stops at the first HitPop that returns null, and then nothing is written.
      for (int i = 0; (strZeile != null) && (i < intPops); i++) 
        strZeile = ((HitPop)objThisPopVect.elementAt(i)).strCookString(strZeile);
    }

    if (strZeile != null) {
      // super.print is needed here, because this class's own print would only append to the buffer
      // again.
      super.print(strPrint + strZeile);
      super.println();
    }
  }
  catch (HitException exc) {
    // On a HitException the exception text is written in place of the line, still after the
    // prefix.
    super.print(strPrint + exc.toString());
    super.println();
  }
}

}
