/*
 * Copies each line of an input file through a HitPopWriter into an output file, with log output
 * going to System.err unless a log file is configured. The parameter file (default HitPop.ini) is
 * read for its global section and set 1 only. The pop file it names is loaded into a Vector that
 * is handed to the writer, so it must be read before the writer is built. Setup errors go to the
 * log stream and copy errors to System.err, and a closing line reports elapsed seconds before both
 * streams are flushed and closed.
 */
package DraveVex;

import HitUpros.HitException;
import HitUpros.HitPop;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

class HitPopMain {

	public static HitPopParms sobjHitPopParms = null;
	/**
	 * Replaced only when a log file name is set, so messages written before that point go to
	 * System.err.
	 */
	public static PrintStream sobjPrintLog = System.err;
	public static BufferedReader sobjReaderIn = null;
	public static HitPopWriter sobjWriterOut = null;
	private static Vector sobjPopVect = null;

	public static void main(String[] args) throws Exception {

		long lngDurMainWrite,
			lngDurMainTimePoin = (new Date()).getTime();
		long lngDurGesamtTimePoin = lngDurMainTimePoin;
		try {
			if (args == null || args.length == 0) {
				args = new String[] { "HitPop.ini" };
			}
			sobjHitPopParms = new HitPopParms(args[0]);

			sobjHitPopParms.voidReadGlobal(true);

			sobjHitPopParms.voidReadSet(1, false);
			// Passes the still-null vector in; the vector returned here is what the writer
			// receives.
			sobjPopVect = HitPop.sobjVectReadPopFile(sobjHitPopParms.strThisFileNamePop, sobjPopVect);

			if (sobjHitPopParms.strThisFileNameOut != null) {
				// The output is opened in append mode only when intThisOutAppend is 1; any other
				// value truncates the file.
				sobjWriterOut =
					new HitPopWriter(sobjPopVect,
						new FileOutputStream(
							sobjHitPopParms.strThisFileNameOut,
							sobjHitPopParms.intThisOutAppend == 1),true);
			}

			if (sobjHitPopParms.strThisFileNameLog != null) {
				sobjPrintLog =
					new PrintStream(
						new FileOutputStream(
							sobjHitPopParms.strThisFileNameLog,
							sobjHitPopParms.intThisLogAppend == 1), true);
			}

			BufferedReader readerHit = null;
			String str;
			try {
				readerHit = new BufferedReader(new FileReader(sobjHitPopParms.strThisFileNameIn));
				while ((str = readerHit.readLine()) != null) {
					sobjWriterOut.println(str);
				}
				readerHit.close();
				if (sobjWriterOut != null) {
					sobjWriterOut.flush();
				}
				if (sobjPrintLog != null) {
					sobjPrintLog.flush();
				}
			} catch (Exception exc) {
				System.err.println("Read  <" + sobjHitPopParms.strThisFileNameIn + ">");
				System.err.println("Error <" + exc.toString() + ">");
			} finally {
				if (readerHit != null) readerHit.close();
			}
		}
		catch (HitException exc) {
			sobjPrintLog.println("HitException" + exc.toString());
		}
		catch (Exception exc) {
			sobjPrintLog.println("Exception" + exc.toString());
		}
		// lngDurMainWrite takes the start time, so both figures in the END line show the same
		// value, e.g. 2500 ms gives "2.5s (Gesamt: 2.5s)".
		lngDurMainWrite = lngDurMainTimePoin;
		lngDurGesamtTimePoin = (new Date()).getTime();
		sobjPrintLog.println(
			"END======= "
				+ (lngDurGesamtTimePoin - lngDurMainWrite) / 1000.0
				+ "s (Gesamt: "
				+ (lngDurGesamtTimePoin - lngDurMainTimePoin) / 1000.0
+ "s)");

		if (sobjWriterOut != null) {
			sobjWriterOut.flush();
			sobjWriterOut.close();
			sobjWriterOut = null;
		}
		if (sobjPrintLog != null) {
			sobjPrintLog.flush();
			sobjPrintLog.close();
			sobjPrintLog = null;
		}
	}

}
