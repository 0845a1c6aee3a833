/*
 * Reads input records, either semicolon-separated text lines or ADIS records through
 * HitAdisReader, and sends them to the HIT server through DraveVexSocket, one at a time or in
 * queued blocks. Each record's input line then goes to a good or bad file and, when its answers
 * are severe enough, to a log. The calls depend on one another in a fixed order: voidResetCounter
 * and voidOpenReader first, then intConnect (which stores the helo text) before strLogon. After
 * that comes a loop of blnReadLine, blnAktInputLineIsHeader and a transfer method, and finally
 * voidLogoff and voidCloseReader. Command and message text live in the shared DraveVexParms
 * object, and blnReadLine rewrites them per record before the transfer methods read them.
 */
package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitAdisLine;
import HitUpros.HitAdisQuery;
import HitUpros.HitAdisReader;
import HitUpros.HitAdisWriter;
import HitUpros.HitAntwort;
import HitUpros.HitAntwortListe;
import HitUpros.HitException;
import HitUpros.HitHelpers;
import HitUpros.HitPlausi;
import HitUpros.HitPop;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds all state of one run: open file handles, the current header and input line, row and result
 * counters, and the buffer of lines queued for a block transfer.
 */
public class ReadOperator 
{     
	/**
	 * Shared parameter object; besides configuration it carries strThisBefehl and strThisMeldung,
	 * which blnReadLine overwrites for every record and the transfer methods read back.
	 */
	private DraveVexParms         objThisDraveVexParms    = null;
	/**
	 * Built from the same parameters; besides the connection it keeps the output writer passed to
	 * voidInitOutFile, which is why the close paths fetch that writer back with getInitOutFile.
	 */
	private DraveVexSocket        objThisDraveVexSocket   = null; 

	/**
	 * Plain reader on the input file; in ADIS mode it is wrapped by objThisAdisReader and not read
	 * directly.
	 */
	private BufferedReader        objThisReaderData       = null;
	private PrintWriter           objThisWriterLog        = null;
	private PrintWriter           objThisWriterGood       = null;
	private PrintWriter           objThisWriterBad        = null;
	/**
	 * Output writer opened here and handed to the socket (wrapped in objThisAdisWriterOut when
	 * output is ADIS).
	 */
	private HitPopWriter          objThisWriterOut        = null;
	private PrintWriter           objThisWriterConnectLog = null;

	/**
	 * Header row: in CSV mode the first input line, in ADIS mode built from each record; prefixed
	 * with the message text and "/" it forms the object sent with every line.
	 */
	private String                strThisHeaderLine       = null;
	/**
	 * Current line after processing (leading command/message tokens stripped, lenient CSV
	 * converted to strict); strThisInputLineOrg keeps the raw text as read.
	 */
	private String                strThisInputLine        = null;
	private String                strThisInputLineOrg     = null;

	/**
	 * All counters stay at -1 until voidResetCounter sets them to 0, so the getters report -1
	 * before a reset.
	 */
	private int                   intThisDataRowIndex     = -1;
	private int                   intThisDataLogIndex     = -1;
	private int                   intThisDataGoodIndex    = -1;
	private int                   intThisDataBadIndex     = -1;
	private int                   intThisDupHeaders       = -1;
	private int			  intThisNewHeaders	   = -1;
	private int                   intThisSkippedRow       = -1;

	private HitAdisReader         objThisAdisReader       = null;
	private HitAdisWriter         objThisAdisWriterLog    = null;
	private HitAdisWriter         objThisAdisWriterOut    = null;
	private HitAdisQuery          objThisAdisQuery        = null;
	private Vector                objThisAdisQueries      = null;
	/**
	 * Last value from the ADIS reader's intGetNext: 1 is handled as a data record, 2 as a query,
	 * and 3 ends reading; the log writer uses it to echo the right kind of record.
	 */
	private int                   intThisAdisMode         = 0;

	/**
	 * Text of the first connect answer, stored by intConnect and sent back by strLogon; it is null
	 * until a connect succeeds.
	 */
	private String 		      strThisServerHelo       = null;

	/**
	 * Block buffer: number of queued lines, row number of the first one, and four parallel arrays
	 * indexed by queue position, allocated when the counter is 0.
	 */
	private int                   intThisBlockCounter;
	private int                   intThisBlockFirstLine;
	private String []             astrThisBlockBefehl;
	private String []             astrThisBlockObjekt;
	private String []             astrThisBlockInputLine;
	private int []                aintThisBlockLine;

	/**
	 * The socket is created here but no connection is opened until intConnect.
	 */
	public ReadOperator(DraveVexParms objThisDraveVexParms)
	{
		super();

		this.objThisDraveVexParms  = objThisDraveVexParms;
		this.objThisDraveVexSocket = new DraveVexSocket(this.objThisDraveVexParms);
	}

	/**
	 * Block counter is not touched here; it is reset only by a completed voidTransferBlockFlush.
	 */
	public void voidResetCounter() 
	{
		this.intThisDataRowIndex  = 0;
		this.intThisDataLogIndex  = 0;
		this.intThisDataGoodIndex = 0;
		this.intThisDataBadIndex  = 0;
		this.intThisDupHeaders    = 0;
		this.intThisNewHeaders    = 0;
		this.intThisSkippedRow    = 0;
	}

	/**
	 * Opens input, output, log, good, bad and connection-log files and prepares the input format;
	 * in CSV mode it consumes the header line, so it must run before any blnReadLine.
	 */
	public void voidOpenReader() throws HitException
	{  
		Vector objVectReadPopFile;
		// The pop file is read first; the resulting vector goes both to the output writer and to
		// the socket's output initialisation.
		objVectReadPopFile = HitPop.sobjVectReadPopFile(this.objThisDraveVexParms.strThisFileNamePop, null);
		try
		{
			// A missing file and any other open failure both become HitException code 3, with
			// different messages.
			objThisReaderData = new BufferedReader(new FileReader(this.objThisDraveVexParms.strThisFileNameIn));
		}
		catch (FileNotFoundException exc)
		{
			throw new HitException(3, "Kann Datei <" +this.objThisDraveVexParms.strThisFileNameIn +"> nicht finden."); 
		}
		catch (Exception exc)
		{
			throw new HitException(3, "Kann Datei <" +this.objThisDraveVexParms.strThisFileNameIn +"> nicht öffnen. " +exc.toString()); 
		}
		try
		{
			// ADIS input only wraps the reader; other formats read the first line as the header.
			// Because blnReadLine counts it, the header is row 1, and data rows start at 2. An
			// empty file gives an empty header.
			if (this.objThisDraveVexParms.intThisCsvIn == DraveVexParms.scintCsvAdis)
			{
				this.objThisAdisReader  = new HitAdisReader(this.objThisReaderData);
			}
			else 
				if (this.blnReadLine(false))
					this.strThisHeaderLine = strGetInputLine(); // erste Zeile ist Überschrift
				else
					this.strThisHeaderLine = "";
		}
		catch (Exception exc)
		{
			throw new HitException(3, "Kann Überschriftszeile in Datei <" +this.objThisDraveVexParms.strThisFileNameIn +"> nicht lesen."+exc.toString()); 
		}

		// Output is initialised when not appending or when the file test on the output name
		// returns below 1; for example, append=1 with a file test result of 0 still initialises.
		boolean blnInitOut = (this.objThisDraveVexParms.intThisOutAppend == 0) || (HitHelpers.sintTestFile(this.objThisDraveVexParms.strThisFileNameOut) < 1); 
		
		// close log-files for re-open
              try
	      {
		// Writers left from an earlier call are closed and cleared so that a second call replaces
		// them instead of leaving files open; any failure here only prints a hint and does not
		// stop the reopen.
		if (this.objThisWriterLog != null)
		{
			this.objThisWriterLog.close();
			this.objThisWriterLog = null;
		}
		if (this.objThisWriterGood != null)
		{
			this.objThisWriterGood.close();
			this.objThisWriterGood = null;
		}
		if (this.objThisWriterBad != null)
		{
			this.objThisWriterBad.close();
			this.objThisWriterBad = null;
		}
		this.objThisWriterOut = this.objThisDraveVexSocket.getInitOutFile();
		if (this.objThisWriterOut != null)
		       {
			this.objThisWriterOut.close();
			this.objThisWriterOut = null;
		}
	        if (this.objThisWriterConnectLog != null)
	        {
		   this.objThisWriterConnectLog.close();
                   this.objThisWriterConnectLog = null;
                }
                }
		    catch (Exception exa)
{  System.err.println("Internal Hint (100)");
		}

		// Each opener returns null for a null file name, so any of these writers may be null and
		// every later write checks for that; the append flags are compared with 1.
		this.objThisWriterLog        = this.objOpenPrintWriter(this.objThisDraveVexParms.strThisFileNameLog, this.objThisDraveVexParms.intThisLogAppend == 1);
		this.objThisWriterGood       = this.objOpenPrintWriter(this.objThisDraveVexParms.strThisFileNameGood, this.objThisDraveVexParms.intThisGoodAppend == 1);
		this.objThisWriterBad        = this.objOpenPrintWriter(this.objThisDraveVexParms.strThisFileNameBad, this.objThisDraveVexParms.intThisBadAppend == 1);
		this.objThisWriterOut        = this.objOpenHitPopWriter(this.objThisDraveVexParms.strThisFileNameOut, this.objThisDraveVexParms.intThisOutAppend == 1, objVectReadPopFile);
		// Logging der Verbindungsaufbauten   
	        this.objThisWriterConnectLog = this.objOpenPrintWriter(this.objThisDraveVexParms.strThisConnectLogFile , this.objThisDraveVexParms.intThisProtoAppend == 1);
		// A separator line is written only when the file test on the connection-log name returns
		// above 0, so each run's entries are set apart from earlier ones.
		if (HitHelpers.sintTestFile(this.objThisDraveVexParms.strThisConnectLogFile) > 0)
		    if (this.objThisWriterConnectLog != null)
		    {
			this.objThisWriterConnectLog.println("\n----------------------------------------------------------------------\n");
		    }
                if (this.objThisWriterConnectLog!=null)
		    this.objThisWriterConnectLog.println("DraveVex version " + DraveVexParms.scstrClientVersion + "\n\nStart DraveVex-Ausführung: " + new Date().toLocaleString() + "\n"); 

		// ADIS output wraps the writer in a HitAdisWriter for the socket; other formats give the
		// socket the raw writer, file name and pop vector.
		if (this.objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvAdis)
		{
			this.objThisAdisWriterOut = new HitAdisWriter(this.objThisWriterOut);
			this.objThisDraveVexSocket.voidInitOutFile(this.objThisAdisWriterOut, blnInitOut);
		}
		else
		{
			this.objThisDraveVexSocket.voidInitOutFile(this.objThisWriterOut, this.objThisDraveVexParms.strThisFileNameOut, blnInitOut,objVectReadPopFile);
		}

		// ADIS logging needs a real log file, so a null log writer is rejected here rather than on
		// the first log write.
		if (this.objThisDraveVexParms.intThisCsvLog == DraveVexParms.scintCsvAdis)
		{
			if (this.objThisWriterLog == null)
				throw new HitException(3, "Für ADIS wird unbedingt eine Logdatei-Angabe benötigt!");
			this.objThisAdisWriterLog = new HitAdisWriter(this.objThisWriterLog);
		}
	}

	/**
	 * Opens the connection and returns the server constant that answered (loopback, primary or
	 * secondary), checking the answer severity and the server version and storing the helo text
	 * for strLogon.
	 */
	public int intConnect() throws HitException
	{
		int intServernummer = 0;
		this.strThisServerHelo = null;

		try
		{
			HitAntwort        objThisHitAntwort;
			int               intWorst          = -1;
			HitAntwortListe   objThisAntworten  = null;
			
			// Loopback mode uses only the loopback endpoint; there is no fallback and no version
			// check later.
			if (this.objThisDraveVexParms.intThisLoopbackTest == 1)      // ---------- LOOPBACK-TEST ----------
			{
				intServernummer = DraveVexSocket.scintLoopback;
				objThisAntworten = this.objThisDraveVexSocket.objOpenConnection(DraveVexSocket.scintLoopback);
				intWorst = objThisAntworten.intGetMaxSchwere();
				if (this.objThisWriterConnectLog != null)
{
					this.objThisWriterConnectLog.println("Loopback - max. Schwere-Antwort " + intWorst + " erhalten:\n" + objThisAntworten.toStringWithNewline(true));
}
			}
			else
			{
				try                                  // ---------- primary-SERVER ----------
				{
					intServernummer = DraveVexSocket.scintPrimary;
					objThisAntworten = this.objThisDraveVexSocket.objOpenConnection(DraveVexSocket.scintPrimary);

					intWorst = objThisAntworten.intGetMaxSchwere(); 
					if (this.objThisWriterConnectLog != null)
					{
						this.objThisWriterConnectLog.println("Primary Server - max. Schwere-Antwort " + intWorst + " erhalten:\n" + objThisAntworten.toStringWithNewline(true) + "\n" + "Verbunden mit "+this.objThisDraveVexParms.strThisPrimaryServer + ":" + this.objThisDraveVexParms.intThisPrimaryPort);
					}
				} 
				catch (Exception exc)
				{
					// Any exception from the primary is treated like severity 4, so the secondary
					// is tried; for example primary severity 4 followed by secondary severity 1
					// ends up connected to the secondary.
					intWorst = 4;
					if (this.objThisWriterConnectLog != null)
					{
						this.objThisWriterConnectLog.println("Primary Server nicht verfügbar - Secundary Server anwählen ...");
					}
				}
				if (intWorst >= 4)        // ---------- secundary-SERVER ----------
				{
					intServernummer = DraveVexSocket.scintSecundary;
					// An exception from the secondary is not caught here and reaches the generic
					// catch below as "cannot connect".
					objThisAntworten = this.objThisDraveVexSocket.objOpenConnection(DraveVexSocket.scintSecundary);
					
					intWorst = objThisAntworten.intGetMaxSchwere();
					if (this.objThisWriterConnectLog!=null)
					{
						this.objThisWriterConnectLog.println("Secundary Server - max. Schwere-Antwort " + intWorst + " erhalten:\n" + objThisAntworten.toStringWithNewline(true) + "\n" + "Verbunden mit "+this.objThisDraveVexParms.strThisBackupServer + ":" + this.objThisDraveVexParms.intThisBackupPort);
					}
				}
			}

			// Severity -1 remains only when no answer list gave a value; severities 2 and above
			// are written to the log with row 0 and abort the run.
			if (intWorst < 0)
			{
				if (this.objThisWriterConnectLog!=null)
				{
					this.objThisWriterConnectLog.println("Secundary Server nicht verfügbar - Abbruch ...");
				}
				throw new HitException(3, "HIT-Zentrale gibt keine Antwort");
			}		
			else if (intWorst > 1)
			{
				this.voidInsertCsvIntoLog(0, null, null, null, objThisAntworten);
				throw new HitException(3,  "Fehler bei Verbindungsaufbau mit HIT-Zentrale.\r\n"+objThisAntworten.toStringWithNewline(false));
			}
			else		
			{		
				// The first answer's code is read as the server version; a code below
				// scintServerVersionNeed aborts.
				objThisHitAntwort = objThisAntworten.objGetAntwortAt(0);

				if (this.objThisDraveVexParms.intThisLoopbackTest != 1)
				{
					int    intInnerAntwort;

					// ermittelte Version mit Anforderungen vergleichen
					intInnerAntwort = objThisHitAntwort.intGetAntwortCode();
					if (intInnerAntwort < DraveVexParms.scintServerVersionNeed)
					{
						throw new HitException(3, "HIT-Server meldet Version " + intInnerAntwort + ", dieser Client benötigt mindestens Version " + DraveVexParms.scintServerVersionNeed);
					}
				}

				this.strThisServerHelo = objThisHitAntwort.strGetAntwortText(true);

				// Input parameters are written to the connection log only when the connect log
				// level is exactly 1.
				if (this.objThisDraveVexParms.intThisConnectLogLevel == 1)     // Logging der Input-Parameter nur bei Verbose
                                    if (this.objThisWriterConnectLog!=null)
					this.objThisWriterConnectLog.println("\nInput-Parameter:\n" + this.objThisDraveVexParms.toString());
			}
		} 
		catch (HitException objHitExc)
		{
			// HitExceptions are rethrown as they are so their messages are not replaced by the
			// generic wrapper below.
			throw objHitExc;
		}
		catch (Exception exc)
		{
			throw new HitException(3, "Kann Verbindung mit Hit-Server nicht herstellen. " +exc.toString()); 
		}
		return intServernummer;
	}

	/**
	 * Sends the identity using the helo text from intConnect, so intConnect must succeed first;
	 * returns null unless the server sent a notice, in which case the answer text is returned.
	 */
	public String strLogon() throws HitException
	{
		String            strReturn        = null;

		try
		{
			int               intThisHitSchwere  = -1;
			HitAntwortListe   objThisAntworten;
			HitAntwort        objInnerAntwort;
			int               intInnerCode;
			boolean	          isLogonHinweis = false;

			
			objThisAntworten = this.objThisDraveVexSocket.objTransferIdentity(this.strThisServerHelo);

			intThisHitSchwere = objThisAntworten.intGetMaxSchwere();
			// Same severity rule as the connect: below 0 means no answer, above 1 is logged with
			// row 0 and aborts.
			if (intThisHitSchwere < 0)
			{
				throw new HitException(3, "HIT-Zentrale gibt keine Antwort auf Transfer-Identity");
			}
			else if (intThisHitSchwere > 1)
			{
				this.voidInsertCsvIntoLog(0, null, null, null, objThisAntworten);
				throw new HitException(3, "Fehler bei Transfer-Identity zur HIT-Zentrale.\r\n"+objThisAntworten.toStringWithNewline(false));
			}
			else		
			{		   
				// The loop stops at the first answer whose code differs from the plausi number
				// HitPlausi gives for 125; any such answer counts as a logon notice.
				for(int i=0; i<objThisAntworten.size() && !isLogonHinweis; i++)
				{
					objInnerAntwort=(HitAntwort)objThisAntworten.elementAt(i);
					intInnerCode=objInnerAntwort.intGetAntwortCode();
					if(intInnerCode != HitPlausi.sintGetPlausiNrForConst(125))
						isLogonHinweis=true;
				}
		       
				if(isLogonHinweis)
				{
					String strAntwort= objThisAntworten.toStringWithNewline(false);			    
					// An empty answer text leaves the result null even when a notice was detected.
					if( strAntwort.length()>0 )
					{
						strReturn = strAntwort;
					}
				}
			}
		} 
		catch (HitException objHitExc)
		{
			throw objHitExc;
		}
		catch (Exception exc)
		{
			throw new HitException(3, "Kann Verbindung mit Hit-Server nicht herstellen. " +exc.toString()); 
		}
		
		return strReturn;
	}

	public String strGetInputLine()
	{
		return this.strThisInputLine;
	}

	public String strGetInputLineOrg()
	{
		return this.strThisInputLineOrg;
	}

	/**
	 * Advances to the next record and returns false at end of input; with blnPeek true the record
	 * is consumed and counted but not parsed, and no parameters or line text are updated.
	 */
	public boolean blnReadLine(boolean blnPeek) throws HitException
	{
		boolean blnReadLine = false;

		try
		{
			// ADIS mode counts a row on every call, including the one that returns 3 at the end.
			if (this.objThisDraveVexParms.intThisCsvIn == DraveVexParms.scintCsvAdis)
			{
				this.intThisDataRowIndex += 1;
				this.intThisAdisMode = this.objThisAdisReader.intGetNext();
				if (this.intThisAdisMode != 3)
				{
					blnReadLine = true;
					if (!blnPeek)
					switch (this.intThisAdisMode)
					{
					case 1:
						// A data record must match the configured ADIS command, otherwise the run
						// aborts; command, message, header and line are all replaced for this
						// record.
						HitAdisLine objHitAdisLine = this.objThisAdisReader.objGetData(); 
						String strQuery = objHitAdisLine.strGetHitAction(this.objThisDraveVexParms.strThisAdisBefehl);
						if (strQuery == null)
							throw new HitException("DraveVex COMMAND in Ini-File stimmt nicht mit ADIS-Command überein!");
						this.objThisDraveVexParms.strThisBefehl  = strQuery;
						this.objThisDraveVexParms.strThisMeldung = objHitAdisLine.strGetDDE();
						this.strThisHeaderLine = objHitAdisLine.strBuildHitObjectOhneMeldung();
						this.strThisInputLine  = objHitAdisLine.strBuildHitData();
						this.strThisInputLineOrg = this.strThisInputLine;
						break;
					case 2:
						this.objThisAdisQuery = this.objThisAdisReader.objGetQuery();
						this.objThisAdisQueries = null;
						// A query whose block has already ended is sent alone; otherwise the
						// following queries are collected while the block is open and intGetNext
						// still returns 2, and the whole list becomes one command, header and data
						// line.
						if (this.objThisAdisReader.boolBlockEnded())
						{
							this.objThisDraveVexParms.strThisBefehl  = this.objThisAdisQuery.strGetAction();
							this.objThisDraveVexParms.strThisMeldung = this.objThisAdisQuery.strGetDDE();
							this.strThisHeaderLine = this.objThisAdisQuery.strBuildHitObjects();
							this.strThisInputLine  = this.objThisAdisQuery.strBuildHitData();
							this.strThisInputLineOrg = this.strThisInputLine;
							this.objThisDraveVexSocket.voidInitAdisQuery(this.objThisAdisQuery);
						}
						else
						{
							this.objThisAdisQueries = new Vector();
							this.objThisAdisQueries.addElement(this.objThisAdisQuery);
							while (!this.objThisAdisReader.boolBlockEnded() && (this.objThisAdisReader.intGetNext() == 2))
							{
								this.objThisAdisQueries.addElement(this.objThisAdisReader.objGetQuery());
							}
							this.objThisDraveVexParms.strThisBefehl  = this.objThisAdisQuery.strGetAction(this.objThisAdisQueries);
							this.objThisDraveVexParms.strThisMeldung = this.objThisAdisQuery.strGetDDE(this.objThisAdisQueries);
							this.strThisHeaderLine = this.objThisAdisQuery.strBuildHitObjects(this.objThisAdisQueries);
							this.strThisInputLine  = this.objThisAdisQuery.strBuildHitData3(this.objThisAdisQueries);
							this.strThisInputLineOrg = this.strThisInputLine;
							this.objThisDraveVexSocket.voidInitAdisQuery(this.objThisAdisQueries);
						}
						break;
					}
				}
			}
			else
			{
				// A null line (end of file) or a line holding only the character 0x1A ends input
				// without counting a row.
				this.strThisInputLine = this.objThisReaderData.readLine();
				this.strThisInputLineOrg = this.strThisInputLine;
				if ((this.strThisInputLine != null) && (this.strThisInputLine.length() != 1 || this.strThisInputLine.charAt(0) != 0x1A))
				{
					this.intThisDataRowIndex += 1;
					blnReadLine = true;
					if (!blnPeek)
					{
						CsvTokenizer objCsvTokenizer;
						String       strToken;
						int          intTokenPos;
						int          intNext;
						int          intSemicolon = ';';

						// For commands starting with 'R', from row 2 on, a blank line aborts the
						// run and a lone '*' stands for an empty condition; for example " * "
						// becomes "".
						if ((this.intThisDataRowIndex > 1) && (this.objThisDraveVexParms.strThisBefehl.length() > 0) && (this.objThisDraveVexParms.strThisBefehl.charAt(0) == 'R')) 
						{
							// Leerzeile nicht mehr tolerieren, bei intentionalem Einlesen mit leerer Bedingung '*' verwenden!
							intNext = this.strThisInputLine.trim().length();
							if (intNext == 0)
								throw new HitException(3, "Bei COMMAND=RS ist eine Leerzeile zur Abfrage ohne Bedingungen nicht mehr erlaubt, benutzen Sie '*' als leere Bedingung\r\n");
							else if ((intNext == 1) && (this.strThisInputLine.trim().charAt(0) == '*'))
								this.strThisInputLine = "";
						}

						// When command and/or message are marked as read per line, they are taken
						// from the leading tokens: first the command, then the message, each only
						// if its flag is set.
						if (this.objThisDraveVexParms.blnThisBefehlStern || this.objThisDraveVexParms.blnThisMeldungStern)
						{
							// Befehl und/oder Meldungstext dynamisch ermitteln (in jeder Zeile)
							objCsvTokenizer = new CsvTokenizer(this.strThisInputLine, intSemicolon, new char[]{'"', '"'}, false);
							intTokenPos = 0;
							for (int intLoop=0; intLoop < 2; intLoop++)
							{	
								if ((intLoop == 0 && this.objThisDraveVexParms.blnThisBefehlStern) || (intLoop == 1 && this.objThisDraveVexParms.blnThisMeldungStern))
								{
									strToken = objCsvTokenizer.strNextToken();
									intNext = strToken.length();
									// An empty leading token aborts, since command or message must
									// not be blank.
									if (intNext == 0)
										throw new HitException(3, "Fehler in Input: <token"+(char)intSemicolon+"token> als Befehl bzw. Meldung erwartet, erhalten: <" +this.strThisInputLine + ">" + "\r\n");
									// Bei Eingabe CSV wird Befehl und Meldung HEX interpretiert
									if (this.objThisDraveVexParms.intThisCsvIn == DraveVexParms.scintCsvStrict)
									{
										if (intLoop == 0)
											this.objThisDraveVexParms.strThisBefehl = HitHelpers.sstrHexUnquote(strToken);
										else
											this.objThisDraveVexParms.strThisMeldung = HitHelpers.sstrHexUnquote(strToken);
									}
									else // ReadCsv
									{
										if (intLoop == 0)
											this.objThisDraveVexParms.strThisBefehl = CsvTokenizer.sstrStringFromReadable(strToken,true);
										else
											this.objThisDraveVexParms.strThisMeldung = CsvTokenizer.sstrStringFromReadable(strToken,true);
									}
									// Token length plus one separator is added up; with plain
									// tokens "RS;ABC;x;y" and both flags set this gives 2+1+3+1 =
									// 7, and the line becomes "x;y".
									intTokenPos += intNext + 1;
								}
							}
							try
							{
								// If the sum passes the line end, as for a line of just "RS" with
								// one flag (position 3 in a 2-character line), the index error
								// becomes a HitException.
								this.strThisInputLine = this.strThisInputLine.substring(intTokenPos);
							}
							catch (Exception exc)
							{
								throw new HitException(3, "Fehler in Input: <Befehl"+(char)intSemicolon+"Objekt> erwartet erhalten: <" +this.strThisInputLine + ">" +  "\r\n");
							}
						}

						// Strict CSV input is left unchanged and only syntax-checked when
						// intThisInputtest is 1.
						if (this.objThisDraveVexParms.intThisCsvIn == DraveVexParms.scintCsvStrict)  // Eingabe-Format = CSV (strict)
						{
							try
							{
								if (this.objThisDraveVexParms.intThisInputtest == 1)
								{
									objCsvTokenizer = new CsvTokenizer(this.strThisInputLine);
									objCsvTokenizer.strReadableFromStrictCsv(true);  // strict Syntax Check
								}
							}
							catch (Exception exc)
							{
								throw new HitException(3, "Fehler bei Inputtest: String not StrictCsv <" +this.strThisInputLine + ">" + "\r\n");
							}
						}
						else  // Eingabe-Format = ReadCsv (lenient)
						{
							try
							{
								// Lenient input is always converted to strict CSV; the input-test
								// setting only decides whether the conversion also checks syntax.
								objCsvTokenizer = new CsvTokenizer(this.strThisInputLine);
								this.strThisInputLine = objCsvTokenizer.strStrictFromReadableCsv(this.objThisDraveVexParms.intThisInputtest == 1);
							}
							catch (Exception exc)
							{
								throw new HitException(3, "Fehler bei Inputtest: String not ReadableCsv <" +this.strThisInputLine + ">" + "\r\n");
							}
						}
						
					}
				}
			}
		}
		catch (IOException exc)
		{
			// Only I/O failures are caught here; the row index is still the last good row, so one
			// is added to name the line that failed.
			throw new HitException(3, "Kann Zeile " + (this.intThisDataRowIndex + 1) +" in <" +this.objThisDraveVexParms.strThisFileNameIn +"> nicht lesen."); 
		}
		return blnReadLine;
	}

	/**
	 * Reports whether the current line is a header rather than data; only active when
	 * intThisTestDoppelteHeader is at least 1, and each true result bumps one of two counters.
	 */
	public boolean blnAktInputLineIsHeader()
	{
		if (this.objThisDraveVexParms.intThisTestDoppelteHeader >= 1)
		{
			// A repeat of the header, compared ignoring case and surrounding whitespace, counts as
			// a duplicate header.
			if (this.strThisHeaderLine.trim().equalsIgnoreCase(this.strThisInputLine.trim())) 
			{
				this.intThisDupHeaders += 1;
				return true;
			}
			else if ((this.objThisDraveVexParms.intThisTestDoppelteHeader >= 2) && (this.objThisDraveVexParms.blnThisBefehlStern || this.objThisDraveVexParms.blnThisMeldungStern) && (this.strThisInputLineOrg.length() > 0) && (this.strThisInputLineOrg.charAt(0) == '*'))
			{ 
			   // At level 2 or more with per-line command/message, a raw line starting with '*'
			   // becomes the new header; the stored text is the processed line, with the leading
			   // tokens already stripped.
			   this.strThisHeaderLine = this.strThisInputLine;
			   this.intThisNewHeaders += 1;
			   return true;
			}
		}
		return false;
	}

	/**
	 * Sends the LOGOFF command with row 0 and no data; answers above severity 1 are logged and
	 * abort, and the finally block closes the connection whatever the outcome.
	 */
	public void voidLogoff() throws HitException
	{
		try
		{
			HitAntwortListe   objThisAntworten;

			objThisAntworten = this.objThisDraveVexSocket.objTransferString(0, "XS", "LOGOFF", "");

			int intMaxSchwere = objThisAntworten.intGetMaxSchwere(); 
			if (intMaxSchwere < 0)
			{
				throw new HitException(3, "HIT-Zentrale gibt keine Antwort auf Abmeldung/LOGOFF");
			}
			else if (intMaxSchwere > 1)
			{
				this.voidInsertCsvIntoLog(0, null, null, null, objThisAntworten);
				throw new HitException(3, "Fehler bei Abmeldung/LOGOFF von HIT-Zentrale.\r\n"+objThisAntworten.toStringWithNewline(false));
			}
				
			this.objThisDraveVexSocket.voidCloseConnection();
		} 
		catch (HitException objHitExc)
		{
			throw objHitExc;
		}
		catch (Exception exc)
		{
			throw new HitException(3, "Kann Verbindung mit Hit-Server nicht abbauen. " + exc.toString()); 
		}
		finally
		{
			this.objThisDraveVexSocket.voidCloseConnection();
		}
	}

	/**
	 * Closes every handle and clears the fields, so finalize later finds nothing open; ADIS
	 * wrappers are closed before the streams under them, and every error is ignored.
	 */
	public void voidCloseReader()
	{   
		try
		{
			if (this.objThisAdisReader != null)
			{
				this.objThisAdisReader.close();
				this.objThisAdisReader = null;
			}
			if (this.objThisAdisWriterLog != null)
			{
				this.objThisAdisWriterLog.close();
				this.objThisAdisWriterLog = null;
			}
			if (this.objThisAdisWriterOut != null)
			{
				// The socket's empty state is passed (negated) to the ADIS output writer's close.
				this.objThisAdisWriterOut.close(!this.objThisDraveVexSocket.blnIsEmpty());
				this.objThisAdisWriterOut = null;
			}
			if (this.objThisReaderData != null)
			{
				this.objThisReaderData.close();
				this.objThisReaderData = null;
			}
			if (this.objThisWriterLog != null)
			{
				this.objThisWriterLog.close();
				this.objThisWriterLog = null;
			}
			if (this.objThisWriterGood != null)
			{
				this.objThisWriterGood.close();
				this.objThisWriterGood = null;
			}
			if (this.objThisWriterBad != null)
			{
				this.objThisWriterBad.close();
				this.objThisWriterBad = null;
			}
			// The output writer is taken back from the socket, which holds the writer given to it
			// in voidOpenReader.
			this.objThisWriterOut = this.objThisDraveVexSocket.getInitOutFile();
			if (this.objThisWriterOut != null)
			{
				this.objThisWriterOut.close();
				this.objThisWriterOut = null;
			}
		        if (this.objThisWriterConnectLog != null)
	                {
			    this.objThisWriterConnectLog.close();
                            this.objThisWriterConnectLog = null;
 	                }

		}
		catch (Exception exc)
		{ /* ready with no error handling*/ };
	}

	/**
	 * Queues the current line for voidTransferBlockFlush, copying command and message/header now,
	 * because the next blnReadLine overwrites them; the caller must flush before intThisBlockMax
	 * lines are queued.
	 */
	public final void voidTransferBlockQueue(String strInputLine)
	{
		int intDataLine = this.intGetRowCount();

		// Arrays are allocated only when the queue is empty, so the block size read here applies
		// until the next flush.
		if (this.intThisBlockCounter == 0)
		{
			this.intThisBlockFirstLine = intDataLine;
			this.astrThisBlockBefehl = new String[this.objThisDraveVexParms.intThisBlockMax];
			this.astrThisBlockObjekt = new String[this.objThisDraveVexParms.intThisBlockMax];
			this.astrThisBlockInputLine = new String[this.objThisDraveVexParms.intThisBlockMax];
			this.aintThisBlockLine = new int[this.objThisDraveVexParms.intThisBlockMax];
		}
		this.astrThisBlockBefehl[this.intThisBlockCounter] = this.objThisDraveVexParms.strThisBefehl;
		this.astrThisBlockObjekt[this.intThisBlockCounter] = this.objThisDraveVexParms.strThisMeldung + "/" +this.strThisHeaderLine;
		this.astrThisBlockInputLine[this.intThisBlockCounter] = strInputLine;
		this.aintThisBlockLine[this.intThisBlockCounter] = intDataLine;
		this.intThisBlockCounter += 1;
	}

	/**
	 * Sends all queued lines in one transfer, then matches the answers back to the lines to log
	 * them and sort them into good or bad; the queue is emptied only when every line is handled
	 * without an abort.
	 */
	public final void voidTransferBlockFlush() throws HitException
	{
		HitAntwortListe  objThisAntworten;

		objThisAntworten = this.objThisDraveVexSocket.objTransferStringArray(this.intThisBlockFirstLine, this.intThisBlockCounter, this.astrThisBlockBefehl, this.astrThisBlockObjekt, this.astrThisBlockInputLine, this.aintThisBlockLine);
		// An incomplete answer list means the connection probably broke; the queue and answers are
		// dumped to the block rest log before aborting with code 4.
		if (!objThisAntworten.blnAntwortenAbgeschlossen())
		{
			StringBuffer buf;
			this.voidBlockAbort(objThisAntworten);
			buf = new StringBuffer(512);
			buf.append("Unvollständige Antwort von HIT-Zentrale, ws. Verbindung abgebrochen!");
			if (this.objThisDraveVexParms.strThisBlockRestLog != null) buf.append(" Weitere Hinweise siehe: ").append(this.objThisDraveVexParms.strThisBlockRestLog);
			throw new HitException(4, buf.toString());
		}
		
		// A panic answer anywhere in the block (overall severity above 3) aborts before any line
		// is sorted.
		if (objThisAntworten.intGetMaxSchwere() > 3)
		{
			StringBuffer buf;
			HitAntwort objInnerAntwort = objThisAntworten.objGetMaxSchwere();
			this.voidBlockAbort(objThisAntworten);
			buf = new StringBuffer(512);
			buf.append("Panik-Antwort von HIT-Zentrale <").append(objInnerAntwort.toString(false)).append(">, Übertragung abgebrochen!");
			if (this.objThisDraveVexParms.strThisBlockRestLog != null) buf.append(" Weitere Hinweise siehe: ").append(this.objThisDraveVexParms.strThisBlockRestLog);
			throw new HitException(4, buf.toString());
		}

		// --- auswerten der Ergebnisse / Antworten ---		
		HitAntwort objThisAntwort;
		int        intAntwortSchwere;
		int        intMaxSchwere;
		int        intAntwortenCount;
		int        intZeile;
		int        intSubNo;
		String     strInputLine;

		// The answer index advances through the list only, never backwards, so answers must arrive
		// grouped and in the order of their sub numbers.
		int        intAntwortIstIndex = 0;  // Beginn des Ergebnisse-Arrays
		objThisAntwort = intAntwortIstIndex < objThisAntworten.size() ? (HitAntwort)objThisAntworten.elementAt(intAntwortIstIndex) : null;  // Das "erste" von den Unterbefehlen
		int        intIstFirst;    // Erstes Ergebnis des Arrays (erzeugt von diesem Unterbefehl?)
		int        intIstLast;     // Letztes Ergebnis des Arrays (erzeugt von diesem Unterbefehl?)
		for (int intSollIndex=0; intSollIndex < this.intThisBlockCounter; intSollIndex++)
		{
			intZeile = this.aintThisBlockLine[intSollIndex];  // Datenzeilen-Nr
			strInputLine = this.astrThisBlockInputLine[intSollIndex];
			intSubNo = intSollIndex +1;  // Unternummer

			intMaxSchwere = 0;
			intIstFirst = -1;
			intIstLast = -1;
			intAntwortenCount = 0;
			while (objThisAntwort != null && objThisAntwort.intGetUnterNummer() == intSubNo)  // Antworten zu den einzelnen Unterbefehlen, entsprechen den Daten-Zeilen
			{
				if (intIstFirst < 0) intIstFirst = intAntwortIstIndex;
				intIstLast = intAntwortIstIndex;
				intAntwortIstIndex += 1;
				intAntwortenCount += 1;
				intAntwortSchwere = objThisAntwort.intGetAntwortSchwere();
				if (intMaxSchwere < intAntwortSchwere)
				{
					intMaxSchwere = intAntwortSchwere;
				}
				objThisAntwort = intAntwortIstIndex < objThisAntworten.size() ? (HitAntwort)objThisAntworten.elementAt(intAntwortIstIndex) : null;
			}
			// Keeps the last index inside the answer list before it is passed to the log writer.
			if (intIstLast >= objThisAntworten.size()) intIstLast = objThisAntworten.size() - 1; // neue Zeilen hinzugekommen?
			// Logging is decided by the configured severity threshold and is separate from the
			// good/bad choice below.
			if (intMaxSchwere >= this.objThisDraveVexParms.intThisSchwere)
			{
				this.voidInsertCsvIntoLog(intZeile, this.astrThisBlockBefehl[intSollIndex], this.astrThisBlockObjekt[intSollIndex],strInputLine, objThisAntworten, intIstFirst, intIstLast);
			}
			// Severity -99 for a line means no answer arrived; the line goes to bad, the block is
			// dumped and the run aborts.
			if (intMaxSchwere == -99)
			{
				this.voidInsertCsvIntoBad(strInputLine);
				this.voidBlockAbort(objThisAntworten);
				StringBuffer buf = new StringBuffer(512);
				buf.append("HIT-Zentrale gibt keine Antwort auf Transfer-String");
				if (this.objThisDraveVexParms.strThisBlockRestLog != null) buf.append(" Weitere Hinweise siehe: ").append(this.objThisDraveVexParms.strThisBlockRestLog);
				throw new HitException(4, buf.toString());
			}
			else if (intMaxSchwere > 3)
            {
			    this.voidInsertCsvIntoBad(strInputLine);
			    this.voidBlockAbort(objThisAntworten);
			    StringBuffer buf = new StringBuffer(512);
			    buf.append("Abbruch beim Transfer-Block zur HIT-Zentrale, Details siehe LOG-File.");
			    if (this.objThisDraveVexParms.strThisBlockRestLog != null) buf.append(" Weitere Hinweise siehe: ").append(this.objThisDraveVexParms.strThisBlockRestLog);
			    throw new HitException(4, buf.toString());
            }
            else if (intMaxSchwere == 3)
			{
			    this.voidInsertCsvIntoBad(strInputLine);
			}
			else if (intMaxSchwere == 2)
			{
				this.voidInsertCsvIntoBad(strInputLine);
			}
			else
			{
				this.voidInsertCsvIntoGood(strInputLine);
			}
		}
		this.intThisBlockCounter = 0;
	}

	/**
	 * Appends a dump of the queued block (count, then "+n+position:command:object:line" per entry)
	 * and of the answers (count, maximum severity, text) to the block rest log; does nothing when
	 * no such file is configured.
	 */
	public final void voidBlockAbort(HitAntwortListe objThisAntworten) throws HitException
	{
		if (this.objThisDraveVexParms.strThisBlockRestLog != null)
		{
			try
			{
				// Opened in append mode and closed after each dump, so repeated aborts add to the
				// same file.
				PrintWriter  objPrintWriter = this.objOpenPrintWriter(this.objThisDraveVexParms.strThisBlockRestLog, true);
				objPrintWriter.print("-- Befehle: Anzahl="); objPrintWriter.println(this.intThisBlockCounter);
				for (int intLoop = 0; intLoop < this.intThisBlockCounter; intLoop++)
				{
					objPrintWriter.print("+n+"); objPrintWriter.print(intLoop+1); objPrintWriter.print(':'); objPrintWriter.print(this.astrThisBlockBefehl[intLoop]); objPrintWriter.print(':'); objPrintWriter.print(this.astrThisBlockObjekt[intLoop]); objPrintWriter.print(':'); objPrintWriter.println(this.astrThisBlockInputLine[intLoop]);
				}
				objPrintWriter.print("-- Antworten: Anzahl="); 
				if (objThisAntworten != null)
				{
					objPrintWriter.print(objThisAntworten.intGetAnzahl());  
					objPrintWriter.print(" Max.Schwere="); 
					objPrintWriter.println(objThisAntworten.intGetMaxSchwere());  
					objPrintWriter.println(objThisAntworten.toStringWithNewline(false));
				}
				else 
				{
					objPrintWriter.println(0);
				}
				
				objPrintWriter.close();
			}
			catch (Exception exc)
			{
				throw new HitException(3, "Fehler beim Schreiben der BLOCKRESTLOG-Datei\r\n" + exc.toString());
			}
		}
	}

	/**
	 * Sends one line with the current command and message/header, logs it, sorts it into good or
	 * bad, and may resend it once with "/S"; intRepetition is 0 for the first call.
	 */
	public final void voidTransferLine(int intRepetition, String strInputLine) throws HitException
	{

		// A second severity-2 answer after the "/S" resend reaches repetition 2 and aborts with
		// code 4 instead of looping.
		if (intRepetition > 1)
		{
			throw new HitException(4, "Schwere=2 trotz Force! System-Fehler beim Server, bitte HIT-Betreiber benachrichtigen");
		}

		HitAntwortListe objThisAntworten;
		int             intThisHitSchwere;
		String          strCommand;
		String          strObject;
		HitAntwort      objInnerAntwort;
 		int             intZeile; 

		if (intRepetition > 0)
			strCommand = this.objThisDraveVexParms.strThisBefehl+"/S";
		else
			strCommand = this.objThisDraveVexParms.strThisBefehl;

		//Objekt ist eigentlich die Meldung
		//Die Überschrift ist das Objekt
		strObject  = this.objThisDraveVexParms.strThisMeldung + "/" +this.strThisHeaderLine;

		objInnerAntwort = null;
		intZeile = intGetRowCount();

		objThisAntworten = this.objThisDraveVexSocket.objTransferString(intZeile, strCommand, strObject, strInputLine);

		intThisHitSchwere = objThisAntworten.intGetMaxSchwere();
		int intVerhalten = this.objThisDraveVexParms.intThisVerhaltenBeiNachfrage;
		// Behaviour 2 decides per answer list: the resend happens only if every severity-2 answer
		// code is in the Nachfrage list; for example codes 10 and 20 with only 10 listed give
		// behaviour 0, so the line goes to bad.
		if (intThisHitSchwere == 2 && intVerhalten == 2) // Nachfrage für jede Sub ermitteln?
		{
			boolean boolForce = true;
			for (int i=0; i < objThisAntworten.size() && boolForce; i++)
			{
				objInnerAntwort=(HitAntwort)objThisAntworten.elementAt(i);
				if (objInnerAntwort.intGetAntwortSchwere() == 2) boolForce = boolForce && this.objThisDraveVexParms.blnInNachfrageListe(objInnerAntwort.intGetAntwortCode());
			}
			intVerhalten = boolForce ? 1 : 0;
		}

		// Severity at or above the threshold is logged, except a severity-2 result that will be
		// resent when intThisNachfrageNotIntoLog is 1; the resend then logs its own answers.
		if (intThisHitSchwere >= this.objThisDraveVexParms.intThisSchwere && ( (intThisHitSchwere != 2) || (intVerhalten != 1) || (this.objThisDraveVexParms.intThisNachfrageNotIntoLog != 1)) )
		{
			this.voidInsertCsvIntoLog(intZeile, strCommand, strObject,strInputLine, objThisAntworten);
		}
		// -99 means no answer and aborts; above 3 aborts; 3 goes to bad; 2 goes to bad or is
		// resent, depending on the behaviour; everything else goes to good.
		if (intThisHitSchwere == -99)
		{
			this.voidInsertCsvIntoBad(strInputLine);
			throw new HitException(4, "HIT-Zentrale gibt keine Antwort auf Transfer-String");
		}
		else if (intThisHitSchwere > 3)
		{
			this.voidInsertCsvIntoBad(strInputLine);
			throw new HitException(4, "Abbruch beim Transfer-String zur HIT-Zentrale, Details siehe LOG-File.");
		}
		else if (intThisHitSchwere == 3)
		{
			this.voidInsertCsvIntoBad(strInputLine);
		}
		else if (intThisHitSchwere == 2 && intVerhalten == 0)
		{
			this.voidInsertCsvIntoBad(strInputLine);
		}
		else if (intThisHitSchwere == 2 && intVerhalten == 1)
		{
			// erzeuge Daten-Satz für Wiederholung   
			this.voidTransferLine(intRepetition + 1, strInputLine);
		}
		else
		{
			this.voidInsertCsvIntoGood(strInputLine);
		}
	}

	/**
	 * Number of rows read so far, including the CSV header row; also used as the line number sent
	 * with each transfer.
	 */
	public final int intGetRowCount()
	{
		return this.intThisDataRowIndex;
	}

	/**
	 * The getters return the int counters widened to long.
	 */
	public final long lngGetLogCount()
	{
		return this.intThisDataLogIndex;
	}

	public final long lngGetGoodCount()
	{
		return this.intThisDataGoodIndex;
	}

	public final long lngGetBadCount()
	{
		return this.intThisDataBadIndex;
	}

	public final long lngGetDupHeads()
	{
		return this.intThisDupHeaders;
	}

	public final long lngGetNewHeads()
	{
		return this.intThisNewHeaders;
	}

	public final long lngGetSkippedRow()
	{
		return this.intThisSkippedRow;
	}
	
	/**
	 * Only counts the row; the line itself is written nowhere.
	 */
	public final void voidSkippRow()
	{
		this.intThisSkippedRow += 1;
	}

	/**
	 * Returns null instead of a writer when no file name is given; open failures become
	 * HitException code 3.
	 */
	private HitPopWriter objOpenHitPopWriter(String strFileName, boolean blnAppend, Vector objVectWritePopFile) throws HitException
	{
		HitPopWriter      objHitPopWriter = null;

		if (strFileName != null)
		{
			try
			{
				objHitPopWriter = new HitPopWriter(objVectWritePopFile, new FileOutputStream(strFileName, blnAppend), blnAppend);
			}
			catch (Exception exc)
			{
				throw new HitException(3, "Kann Datei <" +strFileName +"> nicht öffnen: " +exc.toString()); 
			}
		}
		return objHitPopWriter;
	}

	private PrintWriter objOpenPrintWriter(String strFileName, boolean blnAppend) throws HitException
	{
		PrintWriter       objPrintWriter = null;

		if (strFileName != null)
		{
			try
			{
				// The append flag also serves as PrintWriter's autoflush flag, so appended files
				// flush on each println.
				objPrintWriter = new PrintWriter(new FileOutputStream(strFileName, blnAppend), blnAppend);
			}
			catch (Exception exc)
			{
				throw new HitException(3, "Kann Datei <" +strFileName +"> nicht öffnen: " +exc.toString()); 
			}
		}
		return objPrintWriter;
	}

	/**
	 * Logs the whole answer list; an empty list gives the range 0..-1, so only the input part is
	 * written.
	 */
	private final void voidInsertCsvIntoLog(int intInputRowIndex, String strCommand, String strObject, String strInputLine, HitAntwortListe objHitAntworten) throws HitException
	{
		this.voidInsertCsvIntoLog(intInputRowIndex, strCommand, strObject, strInputLine, objHitAntworten, 0, objHitAntworten.size()-1);
	}
	/**
	 * Writes one log entry limited to the answers from intIstFirst to intIstLast; the log counter
	 * rises on each successful call even when no log writer is open.
	 */
	private final void voidInsertCsvIntoLog(int intInputRowIndex, String strCommand, String strObject, String strInputLine, HitAntwortListe objHitAntworten, int intIstFirst, int intIstLast) throws HitException
	//NOTE: eigentlich nicht schoen, da Zusammenbau von HitAntwortListe und Header aufteilen.
	//Beides fuer ADIS sehr aehnlich
	{
		try
		{
			if (this.objThisDraveVexParms.intThisCsvLog == DraveVexParms.scintCsvAdis)
			{
				if (this.objThisAdisWriterLog != null)
				{
					// In ADIS mode the source record is echoed first, according to the last read
					// mode: the data record, a single query, or a block terminator followed by
					// every collected query.
					if (strInputLine != null)
					{
						int intAdisSchwere = objHitAntworten.intGetMaxSchwere();
						switch (this.intThisAdisMode)
						{
						case 1:
							this.objThisAdisWriterLog.voidWriteAdisLine(this.objThisAdisReader.objGetData(), intAdisSchwere);
							break;
						case 2:
							if (this.objThisAdisQueries == null)
								this.objThisAdisWriterLog.voidWriteAdisLine(this.objThisAdisReader.objGetQuery(), intAdisSchwere, true);
							else
							{
								this.objThisAdisWriterLog.voidWriteBlockTerminator();
								for (Enumeration enumQuery=this.objThisAdisQueries.elements(); enumQuery.hasMoreElements(); )
									this.objThisAdisWriterLog.voidWriteAdisLine((HitAdisQuery)enumQuery.nextElement(), intAdisSchwere, false);
							}
							break;
						}
					}

					HitAntwort objHitAntwort = null;
   		                        // Each answer in the range becomes its own ADIS line with
   		                        // severity, code and text.
   		                        for (int ip=intIstFirst;ip <= intIstLast && ip < objHitAntworten.size(); ip++)
					{
						objHitAntwort = (HitAntwort)objHitAntworten.elementAt(ip);
						this.objThisAdisWriterLog.voidWriteAdisLine(objHitAntwort.intGetAntwortSchwere(), objHitAntwort.intGetAntwortCode(), objHitAntwort.strGetAntwortText(true));
					}
				}
			}
			else
			{
				if (this.objThisWriterLog != null)
				{
					// Text log entry: '*' then, from format 1, row and command; from format 2, the
					// object; then the input line. Format 2, row 5, "RS", "M/H", "a;b" gives
					// "*5:RS:M/H:a;b".
					this.objThisWriterLog.print('*');  // Log-Zeile (Teil 1) Antwort
					if (this.objThisDraveVexParms.intThisLogFileFormat >= 1)
					{
						this.objThisWriterLog.print(intInputRowIndex);
						this.objThisWriterLog.print(':');
						this.objThisWriterLog.print(strCommand);
						this.objThisWriterLog.print(':');
					}
					if (this.objThisDraveVexParms.intThisLogFileFormat >= 2)
					{
						this.objThisWriterLog.print(strObject);
						this.objThisWriterLog.print(':');
					}
					if (strInputLine != null)
					{
						this.objThisWriterLog.print(strInputLine); 
					}
					this.objThisWriterLog.println();           // Log-Zeile (Teil 1) Antwort
					
					// Answer text is limited to the same range, and strict CSV formatting is
					// chosen when the log format is strict CSV.
					String strLogText = objHitAntworten.toStringWithNewline(this.objThisDraveVexParms.intThisCsvLog == DraveVexParms.scintCsvStrict, intIstFirst, intIstLast);
					if (strLogText.length() > 0)
						this.objThisWriterLog.println(strLogText);

					this.objThisWriterLog.flush();
				}
			}
			this.intThisDataLogIndex += 1;
		}
		catch (Exception exc)
		{
			throw new HitException(3, "Fehler beim Schreiben der LOG-Datei\r\n" + exc.toString()+ "\r\n" + "<" +strInputLine + ">");
		}
	}

	/**
	 * Writes and flushes the line when a good writer exists; the good counter rises either way, so
	 * counts stay right without an output file.
	 */
	private final void voidInsertCsvIntoGood(String strInputData) throws HitException
	{
		try
		{
			if (this.objThisWriterGood != null && strInputData != null)
			{
				this.objThisWriterGood.println(strInputData);  
				this.objThisWriterGood.flush();
			}
			this.intThisDataGoodIndex += 1;
		}
		catch (Exception exc)
		{
			throw new HitException(3, "Fehler beim Schreiben der GOOD-Datei\r\n" + exc.toString()+ "\r\n" + "<" +strInputData + ">");
		}
	}

	/**
	 * Same rule as the good file: the write is skipped for a null writer or line, but the bad
	 * counter always rises.
	 */
	private final void voidInsertCsvIntoBad(String strInputData) throws HitException
	{
		try
		{
			if (this.objThisWriterBad != null && strInputData != null)
			{
				this.objThisWriterBad.println(strInputData);  
				this.objThisWriterBad.flush();
			}
			this.intThisDataBadIndex += 1;
		}
		catch (Exception exc)
		{
			throw new HitException(3, "Fehler beim Schreiben der BAD-Datei\r\n" + exc.toString()+ "\r\n" + "<" +strInputData + ">");
		}
	}

	/**
	 * Runs only when some handle is still open, meaning voidCloseReader was never called; each
	 * close has its own try, so a null field does not stop the others, and a notice goes to
	 * standard error.
	 */
	protected void finalize() throws Throwable
	{
		try
		{
			if (this.objThisReaderData != null ||  
				this.objThisWriterLog  != null ||
				this.objThisWriterGood != null ||
				this.objThisWriterBad  != null ||
				this.objThisWriterOut  != null ||
                                this.objThisWriterConnectLog!= null )
			{
				try {this.objThisReaderData.close();} catch (Exception exc) {;}
				try {this.objThisWriterLog.close();}  catch (Exception exc) {;}
				try {this.objThisWriterGood.close();} catch (Exception exc) {;}
				try {this.objThisWriterBad.close();}  catch (Exception exc) {;}
				try {this.objThisWriterOut.close();}  catch (Exception exc) {;}
				try {this.objThisWriterConnectLog.close();}  catch (Exception exc) {;}
				System.err.println("(*) ReadOperator: Unsauberer Ablauf");
			}
		}
		catch (Exception exc)
		{
			return;
		}
		finally
		{
			super.finalize();
		}
	}
}
