package DraveVex;

import HitUpros.HitException;
import HitUpros.HitHelpers;
import HitUpros.HitPinIni;
import HitUpros.HitPlausi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Runs the batch over the parameter sets in the parameter file and sends each input line to the
 * Hit server. The next set and the number of lines already sent are written back to the parameter
 * file, so a run that stops can restart where it stopped.
 */
public class DraveVexMain {

	private static DraveVexParms sobjDraveVexParms = null;
	private static ReadOperator sobjReadOperator = null;
	// Ausgabedatei, auf die kompletter Programmverlauf geschrieben wird,
	// default = System.ERR, kann in Parameter-Datei festgelegt werden.
	private static PrintWriter sobjThisWriterProtokoll = null;

	public static void main(String[] args) {
		System.exit(intDoBatch(args));
	}

	/**
	 * Returns 0 on success. A HitException gives its own number, and any number outside 0..5
	 * becomes 2. Any other exception gives 4.
	 */
	public static int intDoBatch(String[] args) {
		// Returnvalue und zuletzt verwendete Anmeldedaten
		int returnCode = 0;
		String theUserid = null;
		String thePin = null;
		String theMbn = null;
		String theMandant = null;
		int theMeldeweg = 0;
		// StartZeit merken zum Ermitteln der gesamten Verarbeitungsdauer
		long theDateStart = (new Date()).getTime();
		// Hilfsfelder zum loggen / wiedereinstieg
		int theSet = 0;
		int theDataLinesBlock = 0;
		int theDupHeaderLinesBlock = 0;
		boolean blnReaderOpen = false;
		boolean blnErgProt = false;
		// Hilfsfelder zur Verarbeitung
		int passCount = 0;

		try {
			// Vor Programmstart prüfen, ob eine zu dieser Version
			// passende HitUpros.jar aktiv ist.
			String strErrorText = "Achtung falsche Version von "+
				"HitUpros aktiv, bitte CLASSPATH auf zu dieser Version "+DraveVexParms.scstrClientVersion+" "+
				"passendes HitUpros.jar setzen.";
			try {
				// Any exception thrown by this probe is reported as the same wrong-version error.
				if (HitPlausi.sintGetPlausiNrForConst(13004) != Short.MAX_VALUE)
				{
					throw new HitException(strErrorText);
				}
			} catch (Exception exc) {
				throw new HitException(strErrorText);
			}
			
			// Parameterdatei
			sobjDraveVexParms =
				new DraveVexParms(
					args == null || args.length == 0 ? "DraveVexMain.ini" : args[0]);
			// Parameterdatei, Global-Daten lesen und Ausgabe-Datei öffnen
			sobjDraveVexParms.voidReadGlobal(true);
			// Without a protocol file, all output goes to System.err (see svoidProtokoll).
			if (sobjDraveVexParms.strThisProtoFile != null) {
				// Ausgabedatei öffnen
				sobjThisWriterProtokoll =
					new PrintWriter(
						new FileOutputStream(sobjDraveVexParms.strThisProtoFile,
							sobjDraveVexParms.intThisProtoAppend == 1));
			}

			// Auftragsverarbeitung starten ====================================
			sobjReadOperator = new ReadOperator(sobjDraveVexParms);
			boolean blnConnectNeeded = true;

			// ggf. Wrap Around und ggf. Programm mehrmals durchlaufen
			passCount = 1;
			// Each pass starts at the current intThisStartSet, which is raised after each finished
			// set and reset to 1 after the last one. For example, with start set 3 of 5, pass 1
			// runs sets 3, 4 and 5, and pass 2 starts at 1 and runs up to 5.
			if (sobjDraveVexParms.intThisWrapAround == 1
				&& sobjDraveVexParms.intThisStartSet > 1) {
				passCount++;
			}
			for (int pass = 1; pass <= passCount; pass++) {

				// Eine Requestdatei nach der anderern verarbeiten ===========================
				for (theSet = sobjDraveVexParms.intThisStartSet;
					theSet <= sobjDraveVexParms.intThisSetCount;
					theSet++) {

					// Zähler zurücksetzen
					sobjReadOperator.voidResetCounter();
					// Progress Ausgabe
					svoidProtokoll("Bearbeite Set-"+HitHelpers.sstrToString(theSet),DraveVexParms.scintClientProtokollImportant);
					// Startzeit des Sets merken für Ende-Protokoll
					long timeStartSet = (new Date()).getTime();
					// Marks that this set's result protocol is still unwritten, so the finally
					// block writes it if the set aborts.
					blnErgProt = true;

					// Parameter
					sobjDraveVexParms.voidReadSet(theSet, false);
					// Set-Daten protokollieren
					svoidProtokoll(sobjDraveVexParms.toString(),DraveVexParms.scintClientProtokollVeryVerbose);

					// Input-Datei öffnen und Ergebnis-Dateien neu öffnen
					sobjReadOperator.voidOpenReader();

					// Beim ersten Set Verbindung zum Server aufbauen
					if (blnConnectNeeded) {
						svoidProtokoll("Verbindungsaufbau zum Hit-Server ..." , DraveVexParms.scintClientProtokollInformativ);
						// Connects only once per run. The result 1 means primary, 2 means backup
						// and 3 means loopback simulation. Any other value is not logged.
						switch (sobjReadOperator.intConnect()) {
							case DraveVexSocket.scintPrimary :
								svoidProtokoll(
									"Verbindung zum Primary-Server ok:"
										+ sobjDraveVexParms.strThisPrimaryServer
										+ "/"
										+ HitHelpers.sstrToString(sobjDraveVexParms.intThisPrimaryPort), DraveVexParms.scintClientProtokollInformativ);
								break;
							case DraveVexSocket.scintSecundary :
								svoidProtokoll(
									"Verbindung zum Backup-Server ok:"
										+ sobjDraveVexParms.strThisBackupServer
										+ "/"
										+ HitHelpers.sstrToString(sobjDraveVexParms.intThisBackupPort) , DraveVexParms.scintClientProtokollInformativ);
								break;
							case DraveVexSocket.scintLoopback :
								svoidProtokoll(
									"ACHTUNG: Nur simulierte Verbindung über Loopback !", DraveVexParms.scintClientProtokollUrgent);
								break;
							default :
								break;
						}
						blnConnectNeeded = false;
					}

					// Wortwörtliche Parameter aus der Set-Angabe übertragen,
					// ggf. überschreibt der Set-Eintrag die globalen Parameter
					if (sobjDraveVexParms.strThisSetUserid != null) {
						// A set-level value replaces the global one. A null value, or -1 for
						// Meldeweg, keeps the current value.
						sobjDraveVexParms.strThisUserid =
							sobjDraveVexParms.strThisSetUserid;
					}
					// ggf. bei Bedarf einen neuen PIN-Provider übernehmen
					HitPinIni objPinIni = sobjDraveVexParms.objGetSetPIN();
					if (objPinIni != null) {
						sobjDraveVexParms.voidSetPIN(objPinIni);
					}
					if (sobjDraveVexParms.strThisSetMBN != null) {
						sobjDraveVexParms.strThisMBN =
							sobjDraveVexParms.strThisSetMBN;
					}
					if (sobjDraveVexParms.strThisSetMandant != null) {
						sobjDraveVexParms.strThisMandant =
							sobjDraveVexParms.strThisSetMandant;
					}
					if (sobjDraveVexParms.intThisSetMeldeweg != -1) {
						sobjDraveVexParms.intThisMeldeweg =
							sobjDraveVexParms.intThisSetMeldeweg;
					}

					// Neu einloggen, wenn sich die Anmeldedaten geändert haben
					if (!HitHelpers.sblnEquals(theUserid, sobjDraveVexParms.strThisSetUserid)
						|| !HitHelpers.sblnEquals(thePin, sobjDraveVexParms.strGetSetPIN())
						|| !HitHelpers.sblnEquals(theMbn, sobjDraveVexParms.strThisSetMBN)
						|| !HitHelpers.sblnEquals(theMandant, sobjDraveVexParms.strThisSetMandant)
						|| theMeldeweg != sobjDraveVexParms.intThisMeldeweg) {

						// Anmeldedaten merken
						theUserid = sobjDraveVexParms.strThisSetUserid;
						thePin = sobjDraveVexParms.strGetSetPIN();
						theMbn = sobjDraveVexParms.strThisSetMBN;
						theMandant = sobjDraveVexParms.strThisSetMandant;
						theMeldeweg = sobjDraveVexParms.intThisMeldeweg;
						// Logon
						String strLogonHints = sobjReadOperator.strLogon();
						if (strLogonHints != null) {
							svoidProtokoll(
								"Hinweise zum Logon:\r\n" + strLogonHints , DraveVexParms.scintClientProtokollImportant);
						}
					}

					// Lese-Schleife für die aktuelle Input-Datei ===================
					svoidProtokoll("Datentransfer ...", DraveVexParms.scintClientProtokollInformativ);
					int theDataLines = 0;
					boolean blnAlreadyTransferred;
					blnReaderOpen = true;
					// The argument is true while the lines read are still below
					// intThisDataLinesSoFar, which means they were sent in an earlier, aborted
					// run. For example, with 120 lines already sent, lines 1..120 are skipped and
					// transfer resumes at line 121.
					while (sobjReadOperator.blnReadLine(
						blnAlreadyTransferred =
							theDataLines < sobjDraveVexParms.intThisDataLinesSoFar)) {

						// Zeile lesen und Zähler erhöhen
						String strLine = sobjReadOperator.strGetInputLine();
						theDataLines++;

						// Bereits gelesene Daten-Zeilen übergehen, da schon
						// in vorherigem Durchgang übträgen worden
						if (blnAlreadyTransferred) {
							sobjReadOperator.voidSkippRow();
							svoidProtokoll(
								HitHelpers.sstrToString(theDataLines) + ".Satz gelesen, übergehe alle Sätze bis " + HitHelpers.sstrToString(sobjDraveVexParms.intThisDataLinesSoFar),DraveVexParms.scintClientProtokollVeryVerbose);
							continue;
						}

						// Ggf. Vortschritte protokollieren
						int theLevel = DraveVexParms.scintClientProtokollVeryVerbose;
						// Every intThisSatzIntervall-th line is logged at level 0, so progress
						// shows even at a low protocol level. For example, an interval of 100 logs
						// lines 100, 200 and so on. A value of 0 or less turns this off.
						if (sobjDraveVexParms.intThisSatzIntervall > 0
							&& (theDataLines
								% sobjDraveVexParms.intThisSatzIntervall)
								== 0) {
							theLevel = DraveVexParms.scintClientProtokollUrgent;
						}
						svoidProtokoll(
							HitHelpers.sstrToString(theDataLines) + ".Satz gelesen, Übertragung ...", theLevel);

						// Ggf. doppelte Titelzeilen nicht übertragen
						if (sobjDraveVexParms.intThisTestDoppelteHeader >= 1
							&& sobjReadOperator.blnAktInputLineIsHeader()) {
							// Anzahl übernehmen, Zeile nicht übetragen (versenden)
							sobjDraveVexParms.intThisDataLinesSoFar = theDataLines;
							// Header lines count toward the restart position. They are also
							// counted in a block being gathered, so an abort can subtract them with the
							// queued lines.
							if (theDataLinesBlock > 0) theDupHeaderLinesBlock++;
							continue;
						}

						// Ohne gültige Befehls-Aktion abbrechen
						if (sobjDraveVexParms.strThisBefehl == null
							|| sobjDraveVexParms.strThisBefehl.length() < 2) {
							// The transfer mode is taken from the second character, so fewer than
							// two characters cannot be processed.
							String strError = "Falsche Befehls-Aktion <"
										+ sobjDraveVexParms.strThisBefehl
										+ "> in Zeile:"
										+ theDataLines;
							if ( sobjDraveVexParms.blnThisBefehlStern ||
								sobjDraveVexParms.blnThisMeldungStern )
							{
								strError = strError 
								+ ", ggf. TESTROWCOUNTER=2 für Sternspalten im Text";
							}
							throw new HitException(3, strError);
						}
						// Satz blockweise über die Queue oder einzeln übertragen
						switch (sobjDraveVexParms.strThisBefehl.charAt(1)) {
						    // T and B put the line in the queue and already advance the restart
						    // position. The queue is sent once intThisBlockMax lines have been
						    // queued. With a maximum of 0 or less, it is sent only by an S line or
						    // at end of file.
						    case 'T' :
							case 'B' :
								sobjReadOperator.voidTransferBlockQueue(strLine);
								// Zielzeile definieren, gelesen und Queue ok
								sobjDraveVexParms.intThisDataLinesSoFar = theDataLines;
								theDataLinesBlock++;
								if (theDataLinesBlock
									== sobjDraveVexParms.intThisBlockMax) {
									sobjReadOperator.voidTransferBlockFlush();
									theDataLinesBlock = 0;
									theDupHeaderLinesBlock = 0;
								}
								break;
							case 'S' :
								// Ggf. Transfer der Queue-Zeilen als Block
								if (theDataLinesBlock > 0) {
									// Sends the pending queue first, so queued lines go out before
									// this single line.
									sobjReadOperator.voidTransferBlockFlush();
									theDataLinesBlock = 0;
									theDupHeaderLinesBlock = 0;
								}
								// Transfer der aktuellen Zeile als Einzeltransfer
								sobjReadOperator.voidTransferLine(0, strLine);
								sobjDraveVexParms.intThisDataLinesSoFar = theDataLines;
								break;
							default :
								throw new HitException(3, "Falsche Befehls-Aktion <"
								+ sobjDraveVexParms.strThisBefehl
								+ "> in Zeile:"
								+ theDataLines);
						}

					}

					// Input-Datei schließen, da in Loop End-Bedingung dies auch prüft,
					// ist klar, dass alle Zeilen gelesen und bearbeitet wurden:
					// Ggf. Queue noch leeren und dann im ParamFile die Anzahl 
					// und die Anzahl der Sätze bereits im Set auf 0 setzen
					if (theDataLinesBlock > 0) {
						// Lines still in the queue at end of file must be sent before the reader
						// is closed and the position is reset.
						sobjReadOperator.voidTransferBlockFlush();
						theDataLinesBlock = 0;
						theDupHeaderLinesBlock = 0;
					}
					// Cleared before closing, so an exception from here on no longer rewrites the
					// set's restart position.
					blnReaderOpen = false;
					sobjReadOperator.voidCloseReader();
					// Vorgang ok, Ergebnis-Daten protokollieren
					svoidPrintErgebnisProtokoll(sobjReadOperator);
					blnErgProt = false;
					// Ggf. Input-Datei behandeln
					int intInputAfterSuccess =
						sobjDraveVexParms.intThisInputAfterSuccess;
					switch (intInputAfterSuccess) {
						case 0 : // Keine Aktion auf Input-Datei
							break;
						case 1 : // Input-Datei leeren
							// Opening without append truncates the file to zero length.
							new FileOutputStream(sobjDraveVexParms.strThisFileNameIn, false)
								.close();
							svoidProtokoll(
									"Input-Datei <"
										+ sobjDraveVexParms.strThisFileNameIn
										+ "> geleert.",
									DraveVexParms.scintClientProtokollInformativ);
							break;
						case 2 : // Input-Datei löschen 
							if (new File(sobjDraveVexParms.strThisFileNameIn).delete()) {
								svoidProtokoll(
										"Input-Datei <"
											+ sobjDraveVexParms.strThisFileNameIn
											+ "> gelöscht.",
										DraveVexParms.scintClientProtokollInformativ);
							} else {
								svoidProtokoll(
										"Input-Datei <"
											+ sobjDraveVexParms.strThisFileNameIn
											+ "> konnte nicht gelöscht werden.",
										DraveVexParms.scintClientProtokollUrgent);
							}
							break;
						case 3 : // Input-Datei laufnumerieren
							File objThisFileInSucc = null;
							StringBuffer buffThisFileInSucc = null;
							// Looks for the first free suffix from .0 to .998. For example, if
							// in.txt.0 and in.txt.1 exist, the file becomes in.txt.2. If all
							// suffixes exist or the rename fails, the file stays and a level-0
							// message is logged.
							for (int intFileNr = 0;
								intFileNr < 999 && objThisFileInSucc == null;
								intFileNr++) {
								buffThisFileInSucc =
									new StringBuffer(
										sobjDraveVexParms.strThisFileNameIn);
								buffThisFileInSucc.append('.').append(intFileNr);
								objThisFileInSucc = new File(buffThisFileInSucc.toString());
								if (objThisFileInSucc.exists()) {
									objThisFileInSucc = null;
								}
							}
							if (objThisFileInSucc != null
								&& new File(sobjDraveVexParms.strThisFileNameIn)
									.renameTo(objThisFileInSucc)) {
								svoidProtokoll(
										"Input-Datei <"
											+ sobjDraveVexParms.strThisFileNameIn
											+ "> in <"
											+ buffThisFileInSucc.toString()
											+ "> umbenannt.",
										DraveVexParms.scintClientProtokollInformativ);
							} else {
								svoidProtokoll(
										"Input-Datei <"
											+ sobjDraveVexParms.strThisFileNameIn
											+ "> konnte nicht umbenannt werden.",
										DraveVexParms.scintClientProtokollUrgent);
							}
							break;
						default :
							svoidProtokoll(
								"Falsche Angabe in Steuerdatei für InputAfterSuccess.",
								DraveVexParms.scintClientProtokollUrgent);
							break;
					}
					// Set-Statistik aufbereiten und ausgeben,
					// ggf. nächsten Set notieren und Verbindung beenden
					sobjDraveVexParms.intThisDataLinesSoFar = 0;
					sobjDraveVexParms.voidWriteSet(theSet, false);
					if (theSet < sobjDraveVexParms.intThisSetCount) {
						sobjDraveVexParms.intThisStartSet++;
					} else {
						sobjDraveVexParms.intThisStartSet = 1;
					}
					sobjDraveVexParms.voidWriteGlobal(true);
					// Adding 500 ms rounds to whole seconds. Rows per hour are shown only from 10
					// seconds on, which also avoids dividing by zero. For example, 600 rows in 120
					// seconds gives 18000.
					long lngSeconds =
						((new Date()).getTime() - timeStartSet + 500L) / 1000L;
					String strRowsPerHour =
						lngSeconds < 10L
							? "--"
							: "" + (3600L * theDataLines) / lngSeconds;
					svoidProtokoll(
							"Set-"
							+ HitHelpers.sstrToString(theSet)
							+ " beendet, Sekunden:"
							+ lngSeconds
							+ " Rows:"
							+ theDataLines
							+ " Rows/Stunde:"
							+ strRowsPerHour
							+ "\r\n",
							DraveVexParms.scintClientProtokollImportant);
					// Nach dem letzten Set des letzten Durchlaufs abmelden
					if (theSet == sobjDraveVexParms.intThisSetCount && pass == passCount) {
						svoidProtokoll("Verbindungsabbau ..." , DraveVexParms.scintClientProtokollInformativ);
						sobjReadOperator.voidLogoff();
					}
				}
			}
			// Kompletter Batch-Lauf ohne Probleme beendet, Returncode ok
			sobjReadOperator = null;
			svoidProtokoll("DraveVex beendet", DraveVexParms.scintClientProtokollImportant);
			returnCode = 0;
		} catch (HitException exc) {
			// Number 1 is not an error here: it only asks for the impressum.
			if (exc.intToNumber() == 1) {
				// Fehlernummer 1: Impressum ausgeben
				svoidPrintImpressum();
			} else {
				try {
					if (blnReaderOpen) {
						// Ggf. Queue-Zeilen entfernen
						if (theDataLinesBlock > 0) {
							// Queued but unsent lines, and the headers counted in the same block,
							// had already advanced the position. They are taken back so a restart
							// sends them again. For example, a position of 250 with 40 queued
							// lines and 2 headers stores 208.
							sobjDraveVexParms.intThisDataLinesSoFar -=
								theDataLinesBlock + theDupHeaderLinesBlock;
						}
						// Stand im Set sichern
						sobjDraveVexParms.voidWriteSet(theSet, true);
					}
				} catch (Exception e) {
					svoidProtokoll(
						"DraveVex - Schreiben von LINESSOFFAR unmöglich" + "\r\n" + e.toString(), DraveVexParms.scintClientProtokollUrgent);
				}
				// Exception behandeln
				svoidProtokoll(
					"DraveVex - mit Hit-Fehler beendet"
						+ "\r\n"
						+ exc.toString(), DraveVexParms.scintClientProtokollUrgent);
			}
			returnCode = exc.intToNumber();
			if (returnCode < 0 || returnCode > 5)
				returnCode = 2;
		} catch (Exception exc) {
			// Exception behandeln
			long lngSeconds =
				((new Date()).getTime() - theDateStart + 500L) / 1000L;
			svoidProtokoll(
				"DraveVex - mit System-Fehler beendet, Sekunden:"
					+ lngSeconds
					+ "\r\n"
					+ exc.toString(), DraveVexParms.scintClientProtokollUrgent);
			returnCode = 4;
		} finally {
			try {
				// The reader is closed in every case, and an aborted set still gets its result
				// protocol. Exceptions here are swallowed so the return code is kept.
				if (sobjReadOperator != null) {
					sobjReadOperator.voidCloseReader();
					if (blnErgProt) {
						svoidPrintErgebnisProtokoll(sobjReadOperator);
						blnErgProt = false;
					}
				}
				long thisDuration =
					((new Date()).getTime() - theDateStart + 500L) / 1000L;
				svoidProtokoll(
					"DraveVex"
						+ " - Returncode:"
						+ HitHelpers.sstrToString(returnCode)
						+ ", Sekunden:"
						+ thisDuration , DraveVexParms.scintClientProtokollInformativ);
				if (sobjThisWriterProtokoll != null) {
					sobjThisWriterProtokoll.close();
				}
			} catch (Exception exc2) {
			}
		}
		return returnCode;
	}

	/**
	 * Writes text whose level is at or below intThisProtoLevel, so a lower level means more
	 * important text. Before the parameters are loaded, every text goes to System.err. When a
	 * protocol file is used, text up to intThisProtoScreen is also shown on System.err.
	 */
	public static void svoidProtokoll(String text, int level) {

		// je nach Level ins Protokoll bzw. auf System.err
	    if ( sobjDraveVexParms == null || level <= sobjDraveVexParms.intThisProtoLevel )
		{
			if (sobjThisWriterProtokoll != null) {
				sobjThisWriterProtokoll.println(text);
				sobjThisWriterProtokoll.flush();
			} else {
				System.err.println(text);
			}
	    }

		// ggf. auch am Bildschirm protokollieren
		if( sobjThisWriterProtokoll != null 
			&& sobjDraveVexParms != null && level <= sobjDraveVexParms.intThisProtoScreen )
		{
			System.err.println(text) ;
		}
	}

	// **************************************************************************
	// Ergebnis protokollieren
	// **************************************************************************
	private static void svoidPrintErgebnisProtokoll(ReadOperator objReadOperator) {

		// Ergebnisprotokoll aufbereiten
		StringBuffer theErgebnisProt = new StringBuffer(600);
		theErgebnisProt
			.append("Anzahl gelesener Zeilen (inklusive Überschriftszeile) : ")
			.append(objReadOperator.intGetRowCount())
			.append("\r\n");
		// Anzahl übergangener Zeilen
		if (objReadOperator.lngGetSkippedRow() > 0) {
			// The skipped-rows line appears only when rows were skipped. Duplicate headers are
			// shown from intThisTestDoppelteHeader 1 on, and new headers from 2 on.
			theErgebnisProt
				.append("Anzahl übergangener Zeilen                            : ")
				.append(objReadOperator.lngGetSkippedRow())
				.append("\r\n");
		}
		// Anzahl übergangener doppelter Überschriftsstellen
		if (sobjDraveVexParms.intThisTestDoppelteHeader >= 1) {
			theErgebnisProt
				.append("Anzahl Zeilen mit doppelten Überschriften             : ")
				.append(objReadOperator.lngGetDupHeads())
				.append("\r\n");
		}
		// Anzahl neuer Überschriften
		if (sobjDraveVexParms.intThisTestDoppelteHeader >= 2) {
			theErgebnisProt
				.append("Anzahl Zeilen mit neuen Überschriften                 : ")
				.append(objReadOperator.lngGetNewHeads())
				.append("\r\n");
		}
		// Anzahl verarbeiteter Zeilen
		theErgebnisProt
			.append("Anzahl Zeilen ohne Fehler (GOOD)                      : ")
			.append(objReadOperator.lngGetGoodCount())
			.append("\r\n");
		theErgebnisProt
			.append("Anzahl Zeilen mit  Fehler (BAD)                       : ")
			.append(objReadOperator.lngGetBadCount())
			.append("\r\n");
		theErgebnisProt
					.append("Anzahl Zeilen mit Antworten in der LOG-Datei          : ")
					.append(objReadOperator.lngGetLogCount());
		svoidProtokoll(theErgebnisProt.toString() , DraveVexParms.scintClientProtokollImportant);
	}

	// **************************************************************************
	// Impressum ausgeben
	// **************************************************************************
	private static void svoidPrintImpressum() {

		// The impressum goes to System.out, not to the protocol.
		System.out.println( 
		"DraveVex   Herkunfts- und Informationssystem Tier\r\n"
			+ "           Batch-Programm zum Datenaustausch mit der Zentralen Datenbank\r\n"
			+ "Version:   "
			+ DraveVexParms.scstrClientVersion
			+ "\r\n"
			+ "\r\n"
			+ "(c) 1998   Musterbehörde für Beispielwesen\r\n"
			+ "           erstellt von Max Mustermann, Beispiel Software GmbH, Musterstadt\r\n"
			+ "\r\n"
			+ "Aufruf:    DraveVex <Parameter-Datei> \r\n"
			+ "\r\n"
			+ "Return:    0 = Verarbeitung ok, Details siehe Ergebns-Dateien\r\n"
			+ "           1 = Impressum ausgegeben, keine weitere Verarbeitung\r\n"
			+ "           2 = Parameter-Fehler, keine weitere Verarbeitung\r\n"
			+ "           3 = Lese-Fehler, Verarbeitung wegen Problemen abgebrochen\r\n"
			+ "           4 = Fehler in Verbindung zum HIT-Server, Verarbeitung abgebrochen\r\n"
			+ "           5 = System-Fehler, Fehlertext bitte an Entwicklung melden\r\n"
			+ "\r\n"
			+ "Bei Abbruch der Verarbeitung stehen weitere Details in Ergebnis-Datei und LOG.\r\n"
			+ "Da der nächste zu bearbeitende Parameter-Set und ggf. die Anzahl der dort\r\n"
			+ "bereits übertragenen Sätze in der Steuerdatei protokolliert wird,\r\n"
			+ "kann an der Stelle des Abbruchs automatisch wieder aufgesetzt werden.\r\n"
			+ "\r\n" );
	}

}
