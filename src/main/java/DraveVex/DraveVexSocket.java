/*
 * Client for a line-based text protocol with a central server. It opens a TCP socket to a primary
 * or backup server, or a LoopBackSocket, and reads the greeting. It then sends a logon line and
 * command lines built by HitBefehl, encrypting them when a session key exists. Answer lines are
 * read until an end marker: message answers go into a HitAntwortListe, and data rows are written
 * as CSV or ADIS to a writer or to System.out. The expected call order is construction, the
 * voidInit* setters, objOpenConnection, objTransferIdentity, any number of transfers, then
 * voidCloseConnection; the command number, session key, answer list and CSV column mapping carry
 * over between these calls.
 */
package DraveVex;

import HitUpros.HitAdisQuery;
import HitUpros.HitAdisWriter;
import HitUpros.HitAntwort;
import HitUpros.HitAntwortListe;
import HitUpros.HitBefehl;
import HitUpros.HitException;
import HitUpros.HitSecurity;
import HitUpros.HitSecurityKey;
import HitUpros.HitSecurityUtil;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;


/**
 * One instance owns at most one socket, and all its fields are plain instance state that each call
 * reads and changes without any synchronization.
 */
public class DraveVexSocket {
    private DraveVexParms    objThisDraveVexParms = null;
    private HitBefehl        objThisHitBefehl     = null;
    /**
     * Current main command number. objOpenConnection resets it to 0, the logon and unnumbered
     * transfers increment it, and objTransferNative overwrites it with the number parsed from the
     * raw line; the reader files its answers under it.
     */
    private int              intThisBefehlsNr     = 0;
    /**
     * Created once per connection and re-initialised at the start of every read. Every transfer
     * method returns this same object, so a caller that keeps an earlier result sees it replaced
     * by the next call.
     */
    private HitAntwortListe  objThisHitAntwortListe   = null;
    private Socket           objThisSocket        = null;
    private DataInputStream  objThisServerIn      = null;
    private PrintStream      objThisServerOut     = null;
    /**
     * CSV target; while it is null, headers and rows go to System.out instead. It is replaced by a
     * new append-mode writer whenever columns are added to the file.
     */
    private HitPopWriter     objThisWriterOut     = null;
    private HitAdisQuery     objThisAdisQuery     = null;
    /**
     * Queries that ADIS answers of severity -2 are matched against; the single objThisAdisQuery
     * serves severity -1 answers.
     */
    private Vector           objThisAdisQueries   = null;
    private HitAdisWriter    objThisAdisWriterOut = null;     
    /**
     * True until a header line has been written; once the first header is out it turns false and
     * no later header is written by the CSV path.
     */
    private boolean          blnThisOutIsEmpty    = false;
    /**
     * Needed to read the existing header back from the file, to add columns to it and to reopen it
     * for appending.
     */
    private String           strThisOutFilename   = null;
    /**
     * Column names already present in the output file, read back lazily the first time an answer
     * with field names arrives after voidInitOutFile.
     */
    private Vector           objThisFeldliste     = null;
    /**
     * Maps each output column position to an index into the current answer's value array; a
     * negative entry means the answer has no value for that column.
     */
    private Vector           objThisIndex         = null;
    /**
     * Index into objThisAdisQueries of the query whose retrieve line was last written; -1 means
     * none yet, so the first matching answer always writes one.
     */
    private int              intThisPrevIndex     = -1;
    private Vector           objThisPopVect       = null;
    /**
     * Set by the logon when ciphering applies. While it is non-null, incoming lines starting with
     * '#' are decrypted, and at cipher level 2 or above outgoing commands are encrypted with it.
     */
    private HitSecurityKey   objThisSessKey       = null;
    /**
     * Counts the encrypted logon lines sent on this instance: the first one is sent as '$' plus
     * asymmetric cipher text, every later one as '#' plus symmetric cipher text.
     */
    private int              intThisAnzDollarLine = 0;
    
    /**
     * Values for the pintType argument of objOpenConnection; any other value is rejected there.
     */
    public  static final int         scintPrimary           = 1;
    public  static final int         scintSecundary         = 2;
    public  static final int         scintLoopback          = 3;
    
    /**
     * Without a writer, rows go to System.out, and because the empty flag starts false, no header
     * line is printed.
     */
    public DraveVexSocket(DraveVexParms pDraveVexParms) {
        objThisDraveVexParms   = pDraveVexParms;
        objThisHitBefehl       = new HitBefehl();
    }

    /**
     * pblnIsEmpty tells whether the target is still empty and so needs a header line before the
     * first row.
     */
    public DraveVexSocket(DraveVexParms pDraveVexParms,HitPopWriter pWriterOut, boolean pblnIsEmpty) {
        objThisDraveVexParms   = pDraveVexParms;
        objThisWriterOut       = pWriterOut;
        blnThisOutIsEmpty      = pblnIsEmpty;
        objThisHitBefehl       = new HitBefehl();
    }

    /**
     * Clearing the column list and the index makes the next answer that carries field names read
     * the file's header again and rebuild the column mapping from scratch.
     */
    public final void voidInitOutFile(HitPopWriter pWriterOut, String pOutFilename,
                                      boolean pblnIsEmpty, Vector pPopVect) {
        objThisWriterOut       = pWriterOut;
        strThisOutFilename     = pOutFilename;
        blnThisOutIsEmpty      = pblnIsEmpty;
        objThisFeldliste       = null;
        objThisIndex           = null;
        objThisPopVect         = pPopVect;
    }

    
    /**
     * Returns the current writer, which may be a different object from the one passed in if the
     * file was reopened to add columns.
     */
    public final HitPopWriter getInitOutFile() {
       return objThisWriterOut;
    }
    
    /**
     * Sets only the ADIS target and the empty flag; the CSV writer and the column mapping stay as
     * they are.
     */
    public final void voidInitOutFile(HitAdisWriter adisWriterOut,boolean pblnIsEmpty) {
        objThisAdisWriterOut = adisWriterOut;
        blnThisOutIsEmpty    = pblnIsEmpty;
    }

    
    public final boolean blnIsEmpty() {
       return blnThisOutIsEmpty;
    }
    
    /**
     * Clearing the query list keeps the check that rejects several queries combined with severity
     * -1 answers from applying to this single query.
     */
    public final void voidInitAdisQuery(HitAdisQuery adisQuery) {
        objThisAdisQuery    = adisQuery;
        objThisAdisQueries = null;
    }
    
    /**
     * Resetting the previous index makes the first matching answer write its retrieve line again;
     * the single query set earlier is left in place.
     */
    public final void voidInitAdisQuery(Vector adisQueries) {
        objThisAdisQueries   = adisQueries;
        intThisPrevIndex     = -1;
    }

    /**
     * Opens the socket for the requested type and reads the greeting as command 0 into a fresh
     * answer list. For real sockets, the connection timeout (in seconds) applies only while the
     * greeting is read; afterwards the server timeout, if set, replaces it. For example, with
     * ConnTimeOut 10, ServTimeOut 60 and a default timeout of 0, the greeting waits up to 10000 ms
     * and later reads up to 60000 ms. With ServTimeOut -1, the earlier value 0 is set again, which
     * means no timeout.
     */
    public final HitAntwortListe objOpenConnection(int pintType)
        throws HitException {

        // -1 means the socket timeout is left untouched after the greeting.
        int     intPrevTimeOut = -1;
        try {
            switch(pintType) {
              case scintPrimary:
                objThisSocket          = new Socket(objThisDraveVexParms.strThisPrimaryServer,
                                                    objThisDraveVexParms.intThisPrimaryPort);
                break;
              case scintSecundary:
                objThisSocket          = new Socket(objThisDraveVexParms.strThisBackupServer,
                                                    objThisDraveVexParms.intThisBackupPort);
                break;                                    
              case scintLoopback:
                objThisSocket          = new LoopBackSocket(objThisDraveVexParms.strThisLoopbackSchwere,
                                                            objThisDraveVexParms.intThisLoopbackMin,
                                                            objThisDraveVexParms.intThisLoopbackMax);
                break;                                    
              default:
                throw new HitException(4, "Wrong Param in DraveVexSocket.objOpenConnection");
            }
            // Commands are sent as ISO-8859-1 text, and autoflush is off, so every send below
            // flushes the stream itself.
            objThisServerIn        = new DataInputStream(objThisSocket.getInputStream());
            objThisServerOut       = new PrintStream(objThisSocket.getOutputStream(), false, "ISO-8859-1");
            objThisHitAntwortListe = new HitAntwortListe(0);
            // The loopback socket never gets a timeout; only the primary and secondary types do.
            if (objThisDraveVexParms.intThisConnTimeOut > -1 &&
                (pintType == scintPrimary || pintType == scintSecundary)) {
                intPrevTimeOut = objThisSocket.getSoTimeout();
                objThisSocket.setSoTimeout(objThisDraveVexParms.intThisConnTimeOut * 1000);
            }
            // Resetting the number means the greeting answers are filed under 0 and the logon that
            // follows gets number 1.
            intThisBefehlsNr = 0;
            voidReadAntworten(intThisBefehlsNr,0);
            if (objThisDraveVexParms.intThisServTimeOut > -1) {
                intPrevTimeOut = objThisDraveVexParms.intThisServTimeOut;
            }
            if (intPrevTimeOut > -1 &&
                (pintType == scintPrimary || pintType == scintSecundary)) {
                objThisSocket.setSoTimeout(intPrevTimeOut * 1000);
            }

        } catch (IOException pIOExcp) {
            // Covers a refused or failed connection and, as SocketTimeoutException is an
            // IOException, a greeting that does not arrive within the connection timeout.
            throw new HitException(4, "HIT-Zentrale nicht erreichbar - Fehler: " + pIOExcp);
        } catch (Exception pExcp) {
            throw new HitException(4, "Fehler bei Verbindungsaufbau mit HIT-Zentrale:" + pExcp.toString());
        }
        return objThisHitAntwortListe;
    }


    /**
     * Closing the socket also closes its streams. Nulling the field lets finalize tell a closed
     * instance from one that was left open. A failing close is ignored, but then the field keeps
     * its reference.
     */
    public final void voidCloseConnection() {

        try {
          if (objThisSocket != null) {
              objThisSocket.close();
              objThisSocket = null;
          }
        } catch (IOException pExcp) {
        }
    }



    /**
     * Builds the logon command "XS/T". The option string names the fields in order, and the
     * argument string holds their values separated by semicolons in the same order, so each
     * optional field appends a name and a value together to keep the two lists aligned. For
     * example, Mandant "0" or null adds nothing, while "7" adds ";BNR15_MAN" and ";7".
     * MaxConsecutiveErrors -1 is left out, and 0 adds ";MAXCERR" and ";0".
     */
    public final HitAntwortListe objTransferIdentity(String pClientHelo)
        throws HitException {

        StringBuffer strTransferType     = new StringBuffer("LOGON/BNR15;MBN;PIN;MELD_WG;TIMEOUT;VERBOSE;VERSIONC");
        StringBuffer strTransferIdentity = new StringBuffer(256);

        strTransferIdentity.append(objThisDraveVexParms.strThisUserid).append(';');
        strTransferIdentity.append(objThisDraveVexParms.strThisMBN).append(';');
        strTransferIdentity.append(objThisDraveVexParms.strGetPIN()).append(';');
        strTransferIdentity.append(objThisDraveVexParms.intThisMeldeweg).append(';');
        strTransferIdentity.append(objThisDraveVexParms.intThisTimeOut).append(';');
        strTransferIdentity.append(objThisDraveVexParms.intThisAntwortVerbose).append(';');
        
        strTransferIdentity.append(DraveVexParms.scintClientVersion);
        if (objThisDraveVexParms.strThisMandant != null && !objThisDraveVexParms.strThisMandant.equals("0")) {
            strTransferType.append(";BNR15_MAN");
            strTransferIdentity.append(';').append(objThisDraveVexParms.strThisMandant);
        }
        if (objThisDraveVexParms.intThisMaxConsecutiveErrors >=0) {
            strTransferType.append(";MAXCERR");
            strTransferIdentity.append(';').append(objThisDraveVexParms.intThisMaxConsecutiveErrors);
        }
        // key of the previous logon, used to encrypt a repeated logon line
        HitSecurityKey  schluessel = objThisSessKey;
        // Ciphering needs level 1 or above, a server key and a client hello. It then creates a
        // fresh 32-byte session key and sends the hello, 64 random bytes in hex and the new key in
        // hex. Otherwise the key is dropped and all later traffic is sent in clear text.
        if (objThisDraveVexParms.intThisCipherLevel >= 1 && 
            objThisDraveVexParms.strThisSvrPubKey != null && pClientHelo != null) {
            objThisSessKey = new HitSecurityKey(HitSecurity.getRandomArray(32));
            strTransferType.append(";SVR_HELO;RAND_CLI;SESS_KEY");
            strTransferIdentity.append(';').append(pClientHelo);
            strTransferIdentity.append(';').append(HitSecurityUtil.hexEncode(HitSecurity.getRandomArray(64)));
            strTransferIdentity.append(';').append(objThisSessKey.getAsHex());        
        } else {
            objThisSessKey = null;
        }
        // Pre-increment, so right after objOpenConnection this logon is command 1.
        objThisHitBefehl.voidReInit(++intThisBefehlsNr, "XS/T", strTransferType.toString(), strTransferIdentity.toString());
        
        try {
            String  transfer = objThisHitBefehl.toString(); 
            
            // first logon line asymmetric with the server key, later ones symmetric
            if (objThisSessKey != null && 
                objThisDraveVexParms.intThisCipherLevel >= 1) {
                // The first encrypted logon is encrypted with objThisSvrPubKey. A repeated one
                // uses the key from the previous logon, held in schluessel, because the key that
                // was just created is part of the cipher text and the server cannot know it yet.
                if (++intThisAnzDollarLine == 1) {
                    transfer = "$" + HitSecurity.encodeAsymmetric(transfer, objThisDraveVexParms.objThisSvrPubKey);
                } else {
                    transfer = "#" + HitSecurity.encodeSymmetric(transfer, schluessel);
                }
            }
            
            // Lines end with CR LF; the flush is needed because the stream was opened without
            // autoflush.
            objThisServerOut.print(transfer + "\r\n");
            objThisServerOut.flush();
            if (objThisDraveVexParms.intThisProtoLevel >= DraveVexParms.scintClientProtokollDebugX ||
                objThisDraveVexParms.intThisProtoScreen >= DraveVexParms.scintClientProtokollDebugX) {
                // PIN and session key are masked in the protocol
                String strLog = objThisHitBefehl.toString();
                // The log shows the clear-text command even when the sent line was encrypted. An
                // empty PIN is skipped because replacing an empty string would put the mask
                // between every character.
                String strPin = objThisDraveVexParms.strGetPIN();
                if (strPin != null && strPin.length() > 0) strLog = strLog.replace(strPin, "****");
                if (objThisSessKey != null) strLog = strLog.replace(objThisSessKey.getAsHex(), "****");
                DraveVexMain.svoidProtokoll("SEND<" + strLog + ">",DraveVexParms.scintClientProtokollDebugX);
            }
        } catch (NullPointerException nExcp) {
            // A null output stream, which means objOpenConnection has not succeeded yet, shows up
            // as a NullPointerException and is reported as an unopened socket.
            throw new HitException(4, "Fehler beim Transfer-Identity : Socket not open");
        } catch (Exception pExcp) {
            throw new HitException(4, "Fehler beim Transfer-Identity zur HIT-Zentrale:" + pExcp.toString());
        }
        // Reads the logon answers under the logon's own number, and these replace the greeting
        // answers in the shared list.
        voidReadAntworten(intThisBefehlsNr,0);
        return objThisHitAntwortListe;
    }



    /**
     * Sends a complete, ready-made command line. HitBefehl parses it, and its main number becomes
     * the current command number. The line is sent before its first character is checked: '*'
     * reads the answers with the given wrap index, and '+' returns without reading, so the list
     * still holds the previous call's answers. Any other first character raises an exception after
     * the line has already gone out.
     */
    public final HitAntwortListe objTransferNative(String pTransfer, int pintWrapIdx)
        throws HitException {

        String      strError;

        // A parse error is thrown without severity, before anything is sent.
        strError = objThisHitBefehl.strParseString(pTransfer);
        if (strError != null) {
            throw new HitException(strError + " im Transfer-String:" + pTransfer);
        }
        intThisBefehlsNr = objThisHitBefehl.intGetHauptNummer();

        try {
            String transfer = objThisHitBefehl.toString();
            
            // Commands are encrypted only at cipher level 2 or above, whereas the logon is already
            // encrypted at level 1.
            if (objThisSessKey != null && objThisDraveVexParms.intThisCipherLevel >= 2) {
                transfer = "#" + HitSecurity.encodeSymmetric(transfer, objThisSessKey);
            }
            
            objThisServerOut.print(transfer + "\r\n");
            objThisServerOut.flush();
            if (objThisDraveVexParms.intThisProtoLevel >= DraveVexParms.scintClientProtokollDebug ||
                objThisDraveVexParms.intThisProtoScreen >= DraveVexParms.scintClientProtokollDebug) {
                DraveVexMain.svoidProtokoll("SEND<"+objThisHitBefehl.toString() + ">",DraveVexParms.scintClientProtokollDebug);
            }
        } catch (NullPointerException nExcp) {
            throw new HitException(4, "Fehler beim Transfer-String : Socket not open");
        } catch (Exception pExcp) {
            throw new HitException(4, "Fehler beim Transfer-String zur HIT-Zentrale:" + pExcp.toString());
        }
        // '*' expects answers, '+' does not
        switch (pTransfer.charAt(0)) {
           case '*':
             voidReadAntworten(intThisBefehlsNr,pintWrapIdx);
             break;

           case '+':
             break;

           default:
             throw new HitException(4, "Falsche Einleitung im Transfer-String:" + pTransfer);
        }
        return objThisHitAntwortListe;
    }

    /**
     * A positive pintBefehlsNr is used as given, and any other value takes the next number. For
     * example, with the current number 5, passing 0 sends command 6, while passing 12 sends 12,
     * and the next unnumbered call sends 13. The caller's number, which is 0 when numbering is
     * automatic, is also the wrap index that prefixes rows in the star CSV modes.
     */
    public final HitAntwortListe objTransferString(int pintBefehlsNr, String pBefehl,
                                                   String pOption, String pSuchkritAddress)
        throws HitException {

        if (pintBefehlsNr > 0) intThisBefehlsNr  = pintBefehlsNr;
        else                   intThisBefehlsNr ++;

        objThisHitBefehl.voidReInit(intThisBefehlsNr, pBefehl, pOption, pSuchkritAddress);
        try {
            String transfer = objThisHitBefehl.toString();
            
            if (objThisSessKey != null && objThisDraveVexParms.intThisCipherLevel >= 2) {
                 transfer = "#" + HitSecurity.encodeSymmetric(transfer, objThisSessKey);
            }
            
            objThisServerOut.print(transfer + "\r\n");
            objThisServerOut.flush();
            if (objThisDraveVexParms.intThisProtoLevel >= DraveVexParms.scintClientProtokollDebug ||
                objThisDraveVexParms.intThisProtoScreen >= DraveVexParms.scintClientProtokollDebug) {
                DraveVexMain.svoidProtokoll("SEND<"+objThisHitBefehl.toString() + ">",DraveVexParms.scintClientProtokollDebug);
            }
        } catch (NullPointerException nExcp) {
            throw new HitException(4, "Fehler beim Transfer-String : Socket not open");
        } catch (Exception pExcp) {
            throw new HitException(4, "Fehler beim Transfer-String zur HIT-Zentrale:" + pExcp.toString());
        }
        voidReadAntworten(intThisBefehlsNr,pintBefehlsNr);
        return objThisHitAntwortListe;
    }



    /**
     * Sends pintAnzBefehle lines under one main number with sub-numbers 1..n of n, then reads all
     * answers once. Each array needs at least pintAnzBefehle elements, and pintWrapIdx needs at
     * least one even when the count is 0, since only its first entry is used. An exception in the
     * loop leaves the earlier lines already sent and their answers unread.
     */
    public final HitAntwortListe objTransferStringArray(int pintBefehlsNr, int pintAnzBefehle,
                                                        String[] pBefehl, String[] pOption,
                                                        String[] pSuchkritAddress, int[] pintWrapIdx)
        throws HitException {

        if (pintBefehlsNr > 0) intThisBefehlsNr  = pintBefehlsNr;
        else                   intThisBefehlsNr ++;

        for (int iLoop=0;iLoop<pintAnzBefehle;iLoop++) {
           // repeated command and option are sent empty
           objThisHitBefehl.voidReInit(intThisBefehlsNr, (iLoop+1), pintAnzBefehle,
                                       iLoop>0 && pBefehl[iLoop].equals(pBefehl[iLoop-1]) ? "" : pBefehl[iLoop],
                                       iLoop>0 && pOption[iLoop].equals(pOption[iLoop-1]) ? "" : pOption[iLoop],
                                       pSuchkritAddress[iLoop]);
           try {
               String transfer = objThisHitBefehl.toString();
               
               if (objThisSessKey != null && objThisDraveVexParms.intThisCipherLevel >= 2) {
                    transfer = "#" + HitSecurity.encodeSymmetric(transfer, objThisSessKey);
               }
            
               objThisServerOut.print(transfer + "\r\n");
               objThisServerOut.flush();
               if (objThisDraveVexParms.intThisProtoLevel >= DraveVexParms.scintClientProtokollDebug ||
                   objThisDraveVexParms.intThisProtoScreen >= DraveVexParms.scintClientProtokollDebug) {
                   DraveVexMain.svoidProtokoll("SEND<"+objThisHitBefehl.toString() + ">",DraveVexParms.scintClientProtokollDebug);
               }
           } catch (NullPointerException nExcp) {
               throw new HitException(4, "Fehler beim Transfer-String : Socket not open");
           } catch (Exception pExcp) {
               throw new HitException(4, "Fehler beim Transfer-String zur HIT-Zentrale:" + pExcp.toString());
           }
        }
        // Answers are read once for the whole group and filed under the shared main number.
        voidReadAntworten(intThisBefehlsNr,pintWrapIdx[0]);
        return objThisHitAntwortListe;
    }


    /**
     * Reads answer lines until one with the '=' marker, or the end of the stream. Each line is
     * decrypted if needed and parsed into a HitAntwort, then sorted by severity. Non-negative
     * severities are collected in the answer list. Severities -1 and -2 are data rows written as
     * ADIS or CSV; -3 and any other value abort. Data rows are counted and, if enabled, checked
     * against the number in the server's last data answer.
     */
    private final void voidReadAntworten(int prevBefehlsNr, int pintWrapIdx)
      throws HitException {
        try {
            String            line = null;
            int               lineCount = 0;
            HitAntwort        Antwort = null;
            String            strError;
            int               intErrorSchwere;
            String[]          label               = null;
            String[]          values              = null;
            boolean           blnFunctionsOnly    = false;
            String            strComp;
            boolean           isADISfirstRetrieve = true;
            int               serverRowCount       = 0;
            // -1 marks that no data row has been written yet, which skips the row-count check at
            // the end.
            int               rowCount             = -1;
            
            // Clears the shared list and tags it with the command number, so each read replaces
            // the previous answers.
            objThisHitAntwortListe.voidReInit(prevBefehlsNr);
            // DataInputStream.readLine turns each byte into one char, which matches the ISO-8859-1
            // encoding used for sending.
            while ((line=objThisServerIn.readLine()) != null) {
                // A '#' line is decrypted only when a session key exists; without a key it is
                // parsed as it stands.
                if (line.startsWith("#") && objThisSessKey != null) {
                    line = HitSecurity.decodeSymmetric(line.substring(1),objThisSessKey);
                }

                lineCount++;
                Antwort    = new HitAntwort();
                // One unparseable line aborts the whole read; later lines stay unread on the
                // stream.
                strError   = Antwort.strParseString(line);
                if (strError != null) {
                    throw new HitException(4, "HIT-Zentrale meldet:" + strError);
                }

                // The threshold starts at 0 and can only drop, to a negative intThisSchwere. With
                // intThisSchwere 3 it stays 0, so every non-negative severity goes to the list.
                // With -1, severity -1 rows would also be listed instead of written out.
                intErrorSchwere = 0;
                if (intErrorSchwere > objThisDraveVexParms.intThisSchwere) intErrorSchwere = objThisDraveVexParms.intThisSchwere;

                if (Antwort.intGetAntwortSchwere() >= intErrorSchwere) {
                    objThisHitAntwortListe.voidAddAntwort(Antwort, false);
                
                } else if (objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvAdis) {

                    // ADIS output is produced only for a query that was also given in ADIS form.
                    if (objThisDraveVexParms.intThisCsvIn != DraveVexParms.scintCsvAdis) {
                        throw new HitException(3, "ADIS-Antwort nur möglich, wenn Abfrage in ADIS formuliert wurde!");
                    } else if (objThisAdisQueries != null && objThisAdisQueries.size() > 1 && Antwort.intGetAntwortSchwere() == -1) {
                        throw new HitException(3, "ADIS-Abfragen mit Inline-Funktionen nicht möglich!");
                    }

                    // Severity -1 rows are filled from the single query set by
                    // voidInitAdisQuery(HitAdisQuery).
                    if (Antwort.intGetAntwortSchwere() == -1) {
                        // The header is written only into an empty target. For a target that
                        // already has content, the writer is only told that a header exists.
                        // Without a writer, a placeholder line goes to System.out.
                        if (blnThisOutIsEmpty) {
                            if (objThisAdisWriterOut == null) {
                                System.out.println("ADIS Header");
                            } else {
                                this.objThisAdisWriterOut.voidWriteHeader();
                            }
                            blnThisOutIsEmpty = false;
                        } else if (objThisAdisWriterOut != null) {
                            this.objThisAdisWriterOut.voidSetHeaderWritten(true);
                        }
                        // The flag is local, so every read writes the retrieve definition again
                        // before its first -1 row. It is the query's 'N' retrieve with its first
                        // character replaced by 'D', preceded by a "TN" line when a writer is set.
                        if (isADISfirstRetrieve) {
                            strComp = "D" + objThisAdisQuery.strBuildAdisRetrieve('N').substring(1);
                            if (objThisAdisWriterOut == null) {
                                System.out.println(strComp);
                            } else {
                                objThisAdisWriterOut.voidWriteAdisLine("TN");
                                objThisAdisWriterOut.voidWriteAdisLine(strComp);
                            }
                            isADISfirstRetrieve = false;
                        }
                        // The template is cloned so that filling in this row's values leaves the
                        // query's own retrieve unchanged for the next row.
                        strComp = Antwort.strFillAdisLine(objThisAdisQuery.objCloneRetrieve());
                        if (objThisAdisWriterOut == null) {
                            System.out.println(strComp);
                        } else {
                            objThisAdisWriterOut.voidWriteAdisLine(strComp);
                        }
                        if (rowCount < 0) rowCount = 0;
                        rowCount++;                     
                    } else if (Antwort.intGetAntwortSchwere() == -2) {
                        if (blnThisOutIsEmpty) {
                            if (objThisAdisWriterOut == null) {
                                System.out.println("ADIS Header");
                            } else {
                                this.objThisAdisWriterOut.voidWriteHeader();
                            }
                            blnThisOutIsEmpty = false;
                        } else if (objThisAdisWriterOut != null) {
                            this.objThisAdisWriterOut.voidSetHeaderWritten(true);
                        }
                        
                        // find the query this answer belongs to
                        int    intAbfrageIdx = 0;
                        // The query is matched by comparing "message/field names without
                        // functions" from the answer with "compressed DDE/HIT objects" from each
                        // query. If nothing matches, the index ends equal to the list size. An
                        // answer without field names reuses the last matched query. If no query
                        // has matched yet, that index is still -1, which elementAt rejects, ending
                        // in the generic read error.
                        if (Antwort.astrGetFeldname() != null) {
                            Enumeration  oEnum = objThisAdisQueries.elements();
                            while (oEnum.hasMoreElements()) {
                                HitAdisQuery oQuery = (HitAdisQuery)oEnum.nextElement();
                                StringBuffer   query = new StringBuffer("");
                                query.append(oQuery.strGetDDEcompressed()).append("/").append(oQuery.strBuildHitObjects());
                                StringBuffer   answer = new StringBuffer("");
                                answer.append(Antwort.strGetMeldung()).append("/").append(Antwort.strGetFeldnameCsvOhneFunktionen());
                                if (query.toString().equals(answer.toString())) {
                                    break;
                                }
                                intAbfrageIdx++;
                            }
                        } else {
                            intAbfrageIdx = intThisPrevIndex;
                        }
                        if (intAbfrageIdx >= objThisAdisQueries.size()) {
                            throw new HitException(3, "Antwort stimmt mit Abfrage(n) nicht überein?!?");
                        } else {
                            HitAdisQuery oQuery = (HitAdisQuery)objThisAdisQueries.elementAt(intAbfrageIdx);
                            // The retrieve line is written only when the query changes. Because
                            // the index is a field, it carries over into later reads until
                            // voidInitAdisQuery(Vector) resets it.
                            if (intThisPrevIndex != intAbfrageIdx) {
                                strComp = "D" + oQuery.strBuildAdisRetrieve('N').substring(1);
                                if (objThisAdisWriterOut == null) {
                                    System.out.println(strComp);
                                } else {
                                    objThisAdisWriterOut.voidWriteAdisLine("TN");
                                    objThisAdisWriterOut.voidWriteAdisLine(strComp);
                                }
                                intThisPrevIndex = intAbfrageIdx;
                            }
                            strComp = Antwort.strFillAdisLine(oQuery.objCloneRetrieve());
                            if (objThisAdisWriterOut == null) {
                                System.out.println(strComp);
                            } else {
                                objThisAdisWriterOut.voidWriteAdisLine(strComp);
                            }
                            if (rowCount < 0) rowCount = 0;
                            rowCount++; 
                        }
                    } else if (Antwort.intGetAntwortSchwere() == -3) {
                        throw new HitException(4, "Diese Version des DraveVex-Clients kann keine ADIS-Antworten mit Komplexen Datenstrukturen verarbeiten.");
                    } else {
                        throw new HitException(4, "HIT-Zentrale meldet unbekannte Schwere:" + strError);
                    }                
                        
                    
                } else if (Antwort.intGetAntwortSchwere() == -1 && objThisDraveVexParms.intThisTestDoppelteHeader <2) {


                   // In the two X modes, every CSV line gets one extra leading column: "*" in the
                   // header and the wrap index in each row. For example, with wrap index 7, the
                   // row "a;b" is written as "7;a;b".
                   boolean  blnStar0 = objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvStrictX ||
                                       objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvReadableX;
                   // The header comes from this answer's field names and is written only into an
                   // empty target.
                   if (blnThisOutIsEmpty) {
                        strComp = Antwort.strGetFeldnameCsv();
                        if (objThisWriterOut == null) {
                           if (blnStar0) System.out.print("*;");
                           System.out.println(strComp);
                        } else {
                           if (blnStar0) objThisWriterOut.print("*;");
                           objThisWriterOut.println(strComp);
                           objThisWriterOut.flush();
                        }
                        blnThisOutIsEmpty = false;
                   }

                   // The strict modes pass true here and so ask HitAntwort for quoted text.
                   strComp = Antwort.strGetAntwortText(objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvStrict ||
                                                       objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvStrictX);
                   if (objThisWriterOut == null) {
                        if (blnStar0) {
                            System.out.print(pintWrapIdx);System.out.print(';');
                        }
                        System.out.println(strComp);
                   } else {
                       if (blnStar0) {
                            objThisWriterOut.print(pintWrapIdx);objThisWriterOut.print(';');
                       }
                       objThisWriterOut.println(strComp);
                   }
                   // rowCount moves from -1 to 0 on the first data row, so that the final check
                   // knows rows were written.
                   if (rowCount < 0) rowCount = 0;
                   rowCount++;                   
                   
                } else if (Antwort.intGetAntwortSchwere() == -2 || Antwort.intGetAntwortSchwere() == -1) {

                   // answers consisting only of function results are skipped
                   blnFunctionsOnly = false;
                   // With intThisFuncOnly 1, an answer is skipped when every field name starts
                   // with '#'. Without field names, it is skipped when every text value equals "*)
                   // s.u.". An answer with an empty label array counts as functions only and is
                   // skipped.
                   if (objThisDraveVexParms.intThisFuncOnly == 1) {
                        blnFunctionsOnly = true;
                        label = Antwort.astrGetFeldname();
                        if (label == null) {
                             label = Antwort.astrGetAntwortText(true);
                             for (int iLoop=0;iLoop<label.length;iLoop++) {
                                 if (!blnFunctionsOnly) break;
                                 if (!label[iLoop].equals("*) s.u.")) blnFunctionsOnly = false;
                             }
                        } else {
                             for (int iLoop=0;iLoop<label.length;iLoop++) {
                                 if (!blnFunctionsOnly) break;
                                 if (label[iLoop].charAt(0) != '#') blnFunctionsOnly = false;
                             }
                        }
                   }

                   if (!blnFunctionsOnly) {
                          boolean  blnStar = objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvStrictX ||
                                             objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvReadableX;
                          // The header comes from the first answer written, even if a later answer
                          // brings a different set of field names.
                          if (blnThisOutIsEmpty) {

                                  strComp = Antwort.strGetFeldnameCsv();
                                  if (objThisWriterOut == null) {
                                    if (blnStar) System.out.print("*;");
                                    System.out.println(strComp);
                                  } else {
                                    if (blnStar) objThisWriterOut.print("*;");
                                    objThisWriterOut.println(strComp);
                                    objThisWriterOut.flush();
                                  }
                                  blnThisOutIsEmpty = false;
                          }

                          // Created empty if no answer with field names has arrived yet; with an
                          // empty index, the row built below is an empty line.
                          if (objThisIndex == null) {
                              objThisIndex = new Vector();
                          }

                          // The strict modes also get the "%--" placeholder for missing values
                          // further down.
                          boolean  blnQuoteNumberTexts = objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvStrict ||
                                                         objThisDraveVexParms.intThisCsvOut == DraveVexParms.scintCsvStrictX;
                          // Only answers that carry field names change the column mapping; rows
                          // without names reuse the mapping that is already there.
                          if (Antwort.astrGetFeldname() != null) {
                                // On System.out, the mapping is the identity over this answer's
                                // fields. For example, three names give index 0,1,2. The new
                                // header is printed after a "-----" separator line.
                                if (objThisWriterOut == null) {
                                    label = Antwort.astrGetFeldname();
                                    objThisFeldliste = new Vector();
                                    for (int iLoop=0;iLoop<label.length;iLoop++) {
                                        objThisFeldliste.addElement(label[iLoop]);
                                    }
                                    objThisFeldliste.trimToSize();
                                    objThisIndex = new Vector();
                                    for (int iLoop=0;iLoop<label.length;iLoop++) {
                                        objThisIndex.addElement(new Integer(iLoop));
                                    }
                                    System.out.println("-----\n" + Antwort.strGetFeldnameCsv());
                                } else {
                                    // new columns: close the file, extend its header, reopen for appending
                                    boolean blnIsOpen           = true;
                                    // The first time after voidInitOutFile, the writer is closed
                                    // so that the header can be read back from the file. In the
                                    // star modes, the leading "*" name is skipped. For example,
                                    // "*;A;B" yields the list A, B.
                                    if (objThisFeldliste == null) {
                                        if (blnIsOpen) {
                                            objThisWriterOut.flush();
                                            objThisWriterOut.close();
                                            objThisWriterOut       = null;
                                            blnIsOpen              = false;
                                        }
                                        label = CsvOut.getFieldnames(strThisOutFilename);
                                        objThisFeldliste = new Vector();
                                        if (label != null) {
                                            for (int iLoop=blnStar?1:0;iLoop<label.length;iLoop++) {
                                                objThisFeldliste.addElement(label[iLoop]);
                                            }
                                        }
                                        objThisFeldliste.trimToSize();
                                    }

                                    // The merge step gets the known columns, the index and this
                                    // answer's names. A non-null result is written into the closed
                                    // file by CsvOut.addColumns, with the same quoting as the
                                    // rows.
                                    label = Antwort.astrGetFeldname();
                                    Vector labelNeu = new Vector();
                                    for (int iLoop=0;iLoop<label.length;iLoop++) {
                                        labelNeu.addElement(label[iLoop]);
                                    }
                                    labelNeu = CsvOut.addFieldnames(objThisFeldliste, objThisIndex, labelNeu);
                                    if (labelNeu != null) {
                                        if (blnIsOpen) {
                                            objThisWriterOut.flush();
                                            objThisWriterOut.close();
                                            objThisWriterOut       = null;
                                            blnIsOpen = false;
                                        }
                                        CsvOut.addColumns(strThisOutFilename, labelNeu, blnQuoteNumberTexts);
                                    }
                                    // Reopens the file in append mode with the same PopVect. The
                                    // new writer replaces the field, so getInitOutFile returns it
                                    // from now on.
                                    if (!blnIsOpen) {
                                        try {
                                            objThisWriterOut =
                                                new HitPopWriter(objThisPopVect, new FileOutputStream(strThisOutFilename, true), true);
                                            blnIsOpen = true;
                                        } catch (Exception e) {
                                            throw new HitException(3, "Kann Datei <" + strThisOutFilename +
                                            "> nicht erneut öffnen: " + e.toString());
                                        }
                                    }
                               }
                          }


                          // Each output column takes values[index], or a placeholder when the
                          // index is negative: "%--" in the strict modes, otherwise nothing. For
                          // example, the index 1,-1,0 with the values x,y gives "y;%--;x" in
                          // strict mode.
                          StringBuffer strBuf = new StringBuffer();
                          values = Antwort.astrGetAntwortText(blnQuoteNumberTexts);
                          try {
                              int size    = objThisIndex.size();
                              int maxsize = values.length;
                              int index;
                              for (int i=0;i<size;i++) {
                                   index = ((Integer)objThisIndex.elementAt(i)).intValue();
                                   if (index < 0) {
                                      strBuf.append(blnQuoteNumberTexts?"%--":"");
                                   } else {
                                      strBuf.append(values[index]);
                                   }
                                   if (i != size-1) strBuf.append(";");
                              }
                          } catch (ArrayIndexOutOfBoundsException e) {
                              e.printStackTrace(System.err);
                              if (objThisDraveVexParms.intThisProtoLevel >= DraveVexParms.scintClientProtokollUrgent ||
                                  objThisDraveVexParms.intThisProtoScreen >= DraveVexParms.scintClientProtokollUrgent) {
                                  int  fieldNumNames    = -1;
                                  int  fieldNumVals     = -1;
                                  try {
                                    fieldNumNames = Antwort.astrGetFeldname().length;
                                  } catch (Exception e1) {}
                                  try {
                                    fieldNumVals = values.length;
                                  } catch (Exception e1) {}
                                  DraveVexMain.svoidProtokoll("FATAL ERROR: HitServer lieferte " +
                                          "Diskrepanz zwischen Feldnamenanzahl(" + fieldNumNames +
                                          ") und Datenspaltenanzahl(" + fieldNumVals + ")!",
                                          DraveVexParms.scintClientProtokollUrgent);
                              }
                              objThisHitAntwortListe.voidAddAntwort(Antwort, false);
                          }
                          // Each CSV row is flushed right away, unlike rows from the -1 branch
                          // above.
                          if (objThisWriterOut == null) {
                                if (blnStar) {
                                    System.out.print(pintWrapIdx);System.out.print(';');
                                }
                                System.out.println(strBuf.toString());
                          } else {
                                if (blnStar) {
                                    objThisWriterOut.print(pintWrapIdx);objThisWriterOut.print(';');
                                }
                                objThisWriterOut.println(strBuf.toString());
                                objThisWriterOut.flush();
                          }
                   }
                } else {
                    // Severity -3 and any other value not handled above end the read with severity
                    // 4.
                    if (Antwort.intGetAntwortSchwere() == -3) {
                        throw new HitException(4, "Diese Version des DraveVex-Clients kann keine Antworten mit Komplexen Datenstrukturen verarbeiten.");
                    }
                    throw new HitException(4, "HIT-Zentrale meldet unbekannte Schwere:" + strError);
                }

                // Every data answer overwrites the server's count, so the check at the end
                // compares against the number carried by the last data answer.
                switch (Antwort.intGetAntwortSchwere()) {
                    case -3:
                    case -2:
                    case -1:
                        serverRowCount = Antwort.intGetAntwortNummer();
                }
                
                // The end-marker line is processed like any other line before the loop stops, so
                // its message or row is not lost.
                if (Antwort.chrGetAntwortKenner() == '=') break;
                if (objThisDraveVexParms.intThisProtoLevel >= DraveVexParms.scintClientProtokollInformativ ||
                    objThisDraveVexParms.intThisProtoScreen >= DraveVexParms.scintClientProtokollInformativ) {
                    if (objThisDraveVexParms.intThisSatzIntervall == 0 ||
                        lineCount % objThisDraveVexParms.intThisSatzIntervall == 0 ||
                        line.charAt(0) == '=') {
                        System.out.print("Antwort #" + Integer.toString(lineCount) + "...\r");
                        System.out.flush();
                    }
                }
            }
            
            
            
            // Checked only if at least one data row was written and the check is enabled. For
            // example, 10 rows against a server number of 10 pass, while 9 against 10 throws.
            if (rowCount >= 0 && objThisDraveVexParms.intThisTestRowCounter > 0) {
                if (!(rowCount == serverRowCount)) { 
                    throw new HitException(4,
                      "Empfangene Zeilen (" + rowCount + ") stimmen nicht mit Serverangabe (" + serverRowCount + ") überein");
                }
            }
                
        } catch (HitException hExcp) {
            // HitExceptions pass through unchanged so that their severity and message are not
            // wrapped again by the generic handler below.
            throw hExcp;
        }catch (Exception pExcp) {
            // Any other failure, such as a socket timeout or a decryption error, is printed to
            // System.out and wrapped with severity 4.
            pExcp.printStackTrace(System.out);
            throw new HitException(4, "Fehler beim Lesen der Antworten von HIT-Zentrale:" + pExcp.toString());
        }
    }

    /**
     * Runs only if the instance is collected with its socket still open. It then closes the socket
     * and prints a note to System.err. After voidCloseConnection, the field is null and nothing is
     * printed.
     */
    protected void finalize() throws Throwable {
        try {
            if (objThisSocket != null) {
                objThisSocket.close();
                objThisSocket = null;
                System.err.println("(*) DraveVexSocket: Unsauberer Ablauf");
            }
        } catch (Exception e) {
        } finally {
            super.finalize();
        }
    }    
}
