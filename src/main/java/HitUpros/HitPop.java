package HitUpros;

import java.util.Vector;

/**
 * SHELL (issue 6 completes it): eine POP-Definition.
 */
public class HitPop {

  public HitPop(int intType, String strArgs, char chrSep) throws HitException {
  }

  public String strCookString(String strLine) throws HitException { return strLine; }

  public static Vector sobjVectReadPopFile(String strFileName, Vector objVect) throws HitException { return objVect; }
}
