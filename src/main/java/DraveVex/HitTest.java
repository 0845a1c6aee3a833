/*
 * Runs a scripted test against a HIT server: it reads a parameter file, opens the log and output
 * streams and a primary connection through DraveVexSocket, then reads the whole input script into
 * memory and works through it line by line. Each line is first expanded with values from the
 * innermost active loop. It is then either handled as an internal command (loops, echo and
 * severity levels, log and output files, input separator, POP definitions) or sent as a data
 * record whose answer list is logged. Loops form a stack of IteratorSet objects, and a loop
 * repeats by moving the line index back to the line that opened it. All state lives in static
 * fields shared by main and the helpers, so svoidOpenTest must run before any record is sent, and
 * svoidClose hands the socket's last output writer back for the final close.
 */
package DraveVex;

import HitUpros.HitAntwortListe;
import HitUpros.HitException;
import HitUpros.HitHelpers;
import HitUpros.HitPop;
import HitUpros.InputIteratorAsk;
import HitUpros.InputIteratorFile;
import HitUpros.InputIteratorList;
import HitUpros.IteratorSet;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * Batch driver that reads a script of records and commands, sends the records over DraveVexSocket
 * and logs the answers. Internal commands control loops, log and output files, the input separator
 * and POP definitions.
 */
class HitTest {

    /**
     * Holds the settings read at startup; internal commands change its fields directly (echo
     * level, severity, file names, append flags, separator), so every later step reads the current
     * value from here rather than from the local copies in main.
     */
    public static HitTestParms sobjHitTestParms = null;

    // diverse Variablen (nur für DraveVex selbst)
    private static DraveVexSocket sobjThisDraveVexSocket = null;

    // Logging and echo
    public static PrintStream sobjPrintLog = System.err;

    // sequentieller Input
    public static BufferedReader sobjReaderIn = null;

    // Output
    public static HitPopWriter sobjWriterOut = null;

    // gemeinsame POP-Definitionen fuer alle Transfers
    private static Vector sobjPopVect = null;

    // Iteratormanagement
    private static Vector sobjIteratorSetVect = new Vector();
    /**
     * sobjIteratorSetVect is used as a stack of nested loops: each LOOP command pushes a new set,
     * and LOOPNE/LOOPEN remove it. sobjIteratorSetAkt is the element that was current when the
     * last loop opened or closed, and becomes null once the stack is empty; sstrCookWithIterator
     * reads its current row.
     */
    private static IteratorSet sobjIteratorSetAkt = null;

//------------------
public static void main(String[] args) throws Exception {

    // globale Variable ohne Prim/Sec
    char    chrThisSepIn;             // Input-Trennzeichen
    // These locals receive the values from the parameter file once and are never changed
    // afterwards, so they act as the reset defaults for commands whose argument is missing or
    // cannot be parsed.
    int     intThisEcholev;           // SysoutLoglevel
    int     intThisSchwere;           // Maximal erlaubte Schwere beim Senden
    int     intThisLogAppend;         // LogAppend
    int     intThisOutAppend;         // OutAppend
    String  strThisFileNameOut;       // Name des Outfiles
    String  strThisFileNameLog;       // Name des Logfiles

    // Schleife
    int         intThisLineIdx;
    // Start of the blank that separates a LOGFIL/OUTFIL command word from its file name.
    int         intThisPos;

    // aktuelle Satz (aus Statefile)
    int     intThisCommand;
    // Trimmed raw script line; its first six characters decide the command, while the expanded
    // copy in strTemp supplies the arguments.
    String  strThisRecord;

    // Timestamps
    long    intTimeStart;             // Programmstart
    // intTimeLastBefore and intTimeLastAfter form a sliding pair: before each data record the old
    // "before" value moves to "after", so their difference is the time since the previous record.
    long    intTimeLastBefore;        // letzter Vorlauf
    long    intTimeLastAfter;         // letzter Nachlauf
    long    intTimeExit;              // Programmende
    long    intTimeDeltaStep;         // aktuelles Delta
    long    intTimeDeltaTotal;        // aktuelles Delta gesamt

        // Timestamps
        intTimeStart      = new Date().getTime();
        // Both marks start at program start, so the first data record's step time equals its total
        // time.
        intTimeLastBefore = intTimeStart;
        intTimeLastAfter  = intTimeStart;

        // Startup failures such as a HitException from svoidOpenTest land in the outer handlers
        // below, which skip the script loop entirely.
        try {

            // Übergabe-Datei man muss was übergeben, sonst geht Vorgabe
            if ( args == null || args.length == 0 )
                {
                // With no arguments the parameter file name falls back to HitTest.ini in the
                // working directory.
                args    = new String[1];
                args[0] = "HitTest.ini";
                }

            // The global settings and then set 1 are read into the parameter object before any
            // field is copied out of it.
            sobjHitTestParms = new HitTestParms(args[0]);
            sobjHitTestParms.voidReadGlobal(true);
            sobjHitTestParms.voidReadSet(1, false);

            // globale Variable ohne Prim/Sec
             chrThisSepIn         = sobjHitTestParms.chrThisSepIn;
             // Copied before any command can change sobjHitTestParms, so ECHOLE, SCHWER, LOGFIL,
             // OUTFIL and SEP_IN can restore exactly the values from the parameter file. LOGFIL
             // and OUTFIL also use the copied append flags for their plain form.
             intThisEcholev       = sobjHitTestParms.intThisEcholev; 
             intThisSchwere       = sobjHitTestParms.intThisSchwere; 
             intThisLogAppend     = sobjHitTestParms.intThisLogAppend; 
             intThisOutAppend     = sobjHitTestParms.intThisOutAppend;
             strThisFileNameOut   = sobjHitTestParms.strThisFileNameOut;
             strThisFileNameLog   = sobjHitTestParms.strThisFileNameLog;

            // Outfile, falls angegeben
            if ( sobjHitTestParms.strThisFileNameOut != null ) 
                sobjWriterOut  = new HitPopWriter(
                                            sobjPopVect,
                                            new FileOutputStream(
                                                         sobjHitTestParms.strThisFileNameOut,
                                                         sobjHitTestParms.intThisOutAppend == 1),
                                            true);

            // Logfile (falls vorhanden)
            if ( sobjHitTestParms.strThisFileNameLog != null ) 
                sobjPrintLog = new PrintStream(new FileOutputStream(
                                                     sobjHitTestParms.strThisFileNameLog,
                                                     sobjHitTestParms.intThisLogAppend == 1),true);
            // incl. Echo beim Start
            if ( sobjHitTestParms.intThisEcholev >= 1 )
                {
                // The startup echo at level 1 or higher goes to the log stream just opened, or to
                // System.err when no log file is configured.
                sobjPrintLog.println("HitTest Version "+HitTestParms.scstrTestClientVersion);
                sobjPrintLog.println("Parmfile=<"+args[0]+">");
                sobjPrintLog.println("Infile=<"+sobjHitTestParms.strThisFileNameIn+">");
                sobjPrintLog.println("Outfile=<"+(sobjHitTestParms.strThisFileNameOut == null ? "STDOUT" : sobjHitTestParms.strThisFileNameOut)+">");
                sobjPrintLog.println("Logfile=<"+(sobjHitTestParms.strThisFileNameLog == null ? "STDERR" : sobjHitTestParms.strThisFileNameLog)+">");
                }

           // This must follow the setup of sobjWriterOut, because the writer is handed to the
           // socket. It must also come before the loop, since output commands, ECHOOU and every
           // data record use sobjThisDraveVexSocket.
           svoidOpenTest();

            // Input
            // Wg. Iteratoren muss ich da schon mal alles lesen
            Vector objVect = null;

           // The whole script is held in memory because LOOPNE repeats a loop by setting the line
           // index back. An unreadable file yields an empty Vector, so the loop does nothing and
           // the connection is just closed again.
           objVect = HitTest.objVectRead( sobjHitTestParms.strThisFileNameIn );

            
            // Schleife
            for( intThisLineIdx=0; intThisLineIdx < objVect.size(); intThisLineIdx++ )
                {

                // einmal kurz die Klammerung ......
                strThisRecord = ((String)(objVect.elementAt(intThisLineIdx))).trim();
                // Refreshed on every line, but it is overwritten with the final time after the
                // loop.
                intTimeExit   = new Date().getTime();


                // Per-line handler: most failures on one line are logged and the script goes on
                // with the next line.
                try {

                String strTemp    = null;
                String strTemp1   = null;

                try {
                // Commands are recognised by their first six characters, upper-cased, so
                // "looplist" and "LOOPLI" both match. A line shorter than six characters makes
                // substring throw, giving an empty prefix and thus a plain data record.
                strTemp = strThisRecord.substring(0,6).toUpperCase();
                    }
                catch ( Exception objEx)
                    {
                    // The empty prefix matches no command, so intThisCommand stays -1 and the
                    // default branch sends the line.
                    strTemp = "";
                    }

                // Hier werden Ineternal Commands abgefangen. Sie werden jeweils intern verarbeitet.
                intThisCommand = -1;
                // The POP_ codes run consecutively from 120 (POP_RD) to 142 (POP_CN), which the
                // POP branch relies on when it subtracts 120 to get the definition type.
                if ( strTemp.equals("LOOPLI") )
                       intThisCommand =  4;
                else if ( strTemp.equals("LOOPLR") )
                       intThisCommand =  41;
                else if ( strTemp.equals("LOOPAS") )
                       intThisCommand =  42;
                else if ( strTemp.equals("LOOPFN") )
                       intThisCommand =  5;
                else if ( strTemp.equals("LOOPFH") )
                       intThisCommand =  51;
                else if ( strTemp.equals("LOOPNE") )
                       intThisCommand =  7;
                else if ( strTemp.equals("LOOPEN") )
                       intThisCommand =  8;
                else if ( strTemp.equals("ECHOLE") )
                       intThisCommand =  10;
                else if ( strTemp.equals("SCHWER") )
                       intThisCommand =  11;
                else if ( strTemp.equals("LOGFIL") )
                       intThisCommand =  12;
                else if ( strTemp.equals("LOGFAP") )
                       intThisCommand =  13;
                else if ( strTemp.equals("LOGFNE") )
                       intThisCommand =  14;
                else if ( strTemp.equals("OUTFIL") )
                       intThisCommand =  15;
                else if ( strTemp.equals("OUTFAP") )
                       intThisCommand =  16;
                else if ( strTemp.equals("OUTFNE") )
                       intThisCommand =  17;
                else if ( strTemp.equals("SEP_IN") )
                       intThisCommand =  18;
                else if ( strTemp.equals("ECHOOU") )
                       intThisCommand =  99;
                else if ( strTemp.equals("POP_CL") )
                       intThisCommand =  119;
                else if ( strTemp.equals("POP_RD") )
                       intThisCommand =  120;
                else if ( strTemp.equals("POP_CD") )
                       intThisCommand =  121;
                else if ( strTemp.equals("POP_RC") )
                       intThisCommand =  122;
                else if ( strTemp.equals("POP_CC") )
                       intThisCommand =  123;
                else if ( strTemp.equals("POP_TS") )
                       intThisCommand =  124;
                else if ( strTemp.equals("POP_DA") )
                       intThisCommand =  125;
                else if ( strTemp.equals("POP_TI") )
                       intThisCommand =  126;
                else if ( strTemp.equals("POP_NU") )
                       intThisCommand =  127;
                else if ( strTemp.equals("POP_UC") )
                       intThisCommand =  128;
                else if ( strTemp.equals("POP_LC") )
                       intThisCommand =  129;
                else if ( strTemp.equals("POP_LO") )
                       intThisCommand =  130;
                else if ( strTemp.equals("POP_BN") )
                       intThisCommand =  131;
                else if ( strTemp.equals("POP_CE") )
                       intThisCommand =  132;
                else if ( strTemp.equals("POP_CO") )
                       intThisCommand =  133;
                else if ( strTemp.equals("POP_SU") )
                       intThisCommand =  134;
                else if ( strTemp.equals("POP_LE") )
                       intThisCommand =  135;
                else if ( strTemp.equals("POP_RI") )
                       intThisCommand =  136;
                else if ( strTemp.equals("POP_HK") )
                       intThisCommand =  137;
                else if ( strTemp.equals("POP_DE") )
                       intThisCommand =  138;
                else if ( strTemp.equals("POP_DL") )
                       intThisCommand =  139;
                else if ( strTemp.equals("POP_DR") )
                       intThisCommand =  140;
                else if ( strTemp.equals("POP_CI") )
                       intThisCommand =  141;
                else if ( strTemp.equals("POP_CN") )
                       intThisCommand =  142;

                // Zu jedem Input-Satz ggf. noch die Iteratoren reinnehmen. 
                strTemp = sstrCookWithIterator(strThisRecord);

                // The command was chosen from the raw line, but arguments are taken from strTemp
                // after #[n] expansion. A LOOP line is expanded before its own iterator exists, so
                // placeholders in it refer to the enclosing loop. An expansion error string
                // replaces the line and is processed like any other text.
                switch ( intThisCommand )
                    {

                    // Opens a loop over an inline list. The text after the first blank is split
                    // with the current input separator, and the first row is fetched at once. The
                    // start index is this LOOP line itself, because the for loop's increment then
                    // lands on the first body line.
                    case 4: // LOOPLI
                        sobjIteratorSetAkt              = new IteratorSet();
                        sobjIteratorSetVect.addElement(sobjIteratorSetAkt);
                        strTemp1                        = strTemp.substring(strTemp.indexOf(' ')+1).trim();
                        sobjIteratorSetAkt.objThisIterator      = new InputIteratorList(strTemp1,sobjHitTestParms.chrThisSepIn);
                        sobjIteratorSetAkt.objThisIterator.voidOpen();
                        sobjIteratorSetAkt.astrThisIteratorCols = sobjIteratorSetAkt.objThisIterator.astrNext();
                        if ( sobjIteratorSetAkt.astrThisIteratorCols != null ) 
                            {
                            // The row counter starts at 1 and is what #[0] expands to.
                            sobjIteratorSetAkt.intThisIteratorRows  = 1;
                            sobjIteratorSetAkt.intThisIteratorStart = intThisLineIdx;
                            }
                        else 
                            if ( sobjHitTestParms.intThisEcholev >= 1 )
                                sobjPrintLog.println("Fehler: LOOPLIST ohne Ergebnis:"+strTemp);
                        // An empty list only logs an error at echo level 1 or higher; the body
                        // lines that follow are still processed once.
                        break;

                    // Same as LOOPLI except that the InputIteratorList constructor also receives
                    // the argument 1.
                    case 41: // LOOPLROW
                        sobjIteratorSetAkt              = new IteratorSet();
                        sobjIteratorSetVect.addElement(sobjIteratorSetAkt);
                        strTemp1                        = strTemp.substring(strTemp.indexOf(' ')+1).trim();
                        sobjIteratorSetAkt.objThisIterator      = 
                            new InputIteratorList(strTemp1,sobjHitTestParms.chrThisSepIn,1);
                        sobjIteratorSetAkt.objThisIterator.voidOpen();
                        sobjIteratorSetAkt.astrThisIteratorCols = sobjIteratorSetAkt.objThisIterator.astrNext();
                        if ( sobjIteratorSetAkt.astrThisIteratorCols != null ) 
                            {
                            sobjIteratorSetAkt.intThisIteratorRows  = 1;
                            sobjIteratorSetAkt.intThisIteratorStart = intThisLineIdx;
                            }
                        else 
                            if ( sobjHitTestParms.intThisEcholev >= 1 )
                                sobjPrintLog.println("Fehler: LOOPLROW ohne Ergebnis:"+strTemp);
                        break;

                    // Same flow as LOOPLI, but the rows come from an InputIteratorAsk built from
                    // the argument text and the current separator.
                    case 42: // LOOPASK
                        sobjIteratorSetAkt              = new IteratorSet();
                        sobjIteratorSetVect.addElement(sobjIteratorSetAkt);
                        strTemp1                        = strTemp.substring(strTemp.indexOf(' ')+1).trim();
                        sobjIteratorSetAkt.objThisIterator      = new InputIteratorAsk(strTemp1,sobjHitTestParms.chrThisSepIn);
                        sobjIteratorSetAkt.objThisIterator.voidOpen();
                        sobjIteratorSetAkt.astrThisIteratorCols = sobjIteratorSetAkt.objThisIterator.astrNext();
                        if ( sobjIteratorSetAkt.astrThisIteratorCols != null ) 
                            {
                            sobjIteratorSetAkt.intThisIteratorRows  = 1;
                            sobjIteratorSetAkt.intThisIteratorStart = intThisLineIdx;
                            }
                        else 
                            if ( sobjHitTestParms.intThisEcholev >= 1 )
                                sobjPrintLog.println("Fehler: LOOPASK ohne Ergebnis:"+strTemp);
                        break;

                    // Loops over the rows of the file named after the first blank. Opening and the
                    // first read are wrapped so that a missing or unreadable file gives a null row
                    // and a logged error instead of aborting the line.
                    case 5: // LOOPFN
                        sobjIteratorSetAkt              = new IteratorSet();
                        sobjIteratorSetVect.addElement(sobjIteratorSetAkt);
                        strTemp1                        = strTemp.substring(strTemp.indexOf(' ')+1,strTemp.length()).trim();
                        sobjIteratorSetAkt.objThisIterator      = new InputIteratorFile(strTemp1);
                        try  {
                            sobjIteratorSetAkt.objThisIterator.voidOpen();
                            sobjIteratorSetAkt.astrThisIteratorCols = sobjIteratorSetAkt.objThisIterator.astrNext();
                            }
                        catch ( Exception ex )
                            {
                            sobjIteratorSetAkt.astrThisIteratorCols = null;
                            }
                        if ( sobjIteratorSetAkt.astrThisIteratorCols != null ) 
                            {
                            sobjIteratorSetAkt.intThisIteratorRows  = 1;
                            sobjIteratorSetAkt.intThisIteratorStart = intThisLineIdx;
                            }
                        else 
                            if ( sobjHitTestParms.intThisEcholev >= 1 )
                                sobjPrintLog.println("Fehler: LOOPFN ohne Ergebnis:"+strTemp);
                        break;

                    // Same as LOOPFN except that the InputIteratorFile constructor also receives
                    // the argument 1.
                    case 51: // LOOPFH
                        sobjIteratorSetAkt              = new IteratorSet();
                        sobjIteratorSetVect.addElement(sobjIteratorSetAkt);
                        strTemp1                        = strTemp.substring(strTemp.indexOf(' ')+1,strTemp.length()).trim();
                        sobjIteratorSetAkt.objThisIterator      = new InputIteratorFile(strTemp1,1);
                        try  {
                            sobjIteratorSetAkt.objThisIterator.voidOpen();
                            sobjIteratorSetAkt.astrThisIteratorCols = sobjIteratorSetAkt.objThisIterator.astrNext();
                            }
                        catch(Exception ex)
                            {
                            sobjIteratorSetAkt.astrThisIteratorCols = null;
                            }
                        if ( sobjIteratorSetAkt.astrThisIteratorCols != null ) 
                            {
                            sobjIteratorSetAkt.intThisIteratorRows  = 1;
                            sobjIteratorSetAkt.intThisIteratorStart = intThisLineIdx;
                            }
                        else 
                            if ( sobjHitTestParms.intThisEcholev >= 1 )
                                sobjPrintLog.println("Fehler: LOOPFH ohne Ergebnis:"+strTemp);
                        break;

                    // Advances the current loop. With a next row it jumps back to the loop start;
                    // when the rows are exhausted it closes the iterator and falls through to the
                    // following line.
                    case 7: // LOOPNE
                        if ( sobjIteratorSetAkt == null || sobjIteratorSetAkt.objThisIterator == null )
                            {
                            if ( sobjHitTestParms.intThisEcholev >= 1 ) 
                                sobjPrintLog.println("Fehler: LOOPNEXT ohne offene LOOP:"+strTemp);
                            break;
                            } 
                        // Only the innermost loop is advanced, so for nested loops the inner
                        // LOOPNE must come before the outer one.
                        sobjIteratorSetAkt.astrThisIteratorCols = sobjIteratorSetAkt.objThisIterator.astrNext();
                        if ( sobjIteratorSetAkt.astrThisIteratorCols != null ) 
                            {
                            sobjIteratorSetAkt.intThisIteratorRows++;
                            intThisLineIdx                          = sobjIteratorSetAkt.intThisIteratorStart;
                            }
                        else 
                            {
                            // The iterator is closed and nulled before removal, so a stale
                            // reference to this set fails the null checks in LOOPNE/LOOPEN.
                            sobjIteratorSetAkt.objThisIterator.voidClose();
                            sobjIteratorSetAkt.objThisIterator      = null;
                            sobjIteratorSetVect.removeElement(sobjIteratorSetAkt);
                            try {
                                // The new top of the stack becomes current; on an empty stack
                                // elementAt(-1) throws, and the catch sets the current loop to
                                // null.
                                sobjIteratorSetAkt = (IteratorSet)sobjIteratorSetVect.elementAt(sobjIteratorSetVect.size()-1);
                                }
                            catch(Exception ex) 
                                {
                                sobjIteratorSetAkt = null;
                                }
                            }
                        break;

                    // Ends the innermost loop at once, whatever rows remain, without jumping back;
                    // the script simply continues with the next line.
                    case 8: // LOOPEN
                        if ( sobjIteratorSetAkt == null || sobjIteratorSetAkt.objThisIterator == null ){
                            if ( sobjHitTestParms.intThisEcholev >= 1 ) sobjPrintLog.println("Fehler: LOOPEND ohne offene LOOP:"+strTemp);
                            break;
                            } 
                        sobjIteratorSetAkt.objThisIterator.voidClose();
                        sobjIteratorSetAkt.objThisIterator = null;
                        sobjIteratorSetVect.removeElement(sobjIteratorSetAkt);
                        try {
                            sobjIteratorSetAkt = (IteratorSet)sobjIteratorSetVect.elementAt(sobjIteratorSetVect.size()-1);
                            }
                        catch(Exception ex) 
                            {
                            sobjIteratorSetAkt = null;
                            }
                        break;

                    // Takes the number after the first blank. A bare "ECHOLEVEL" has no blank, so
                    // indexOf gives -1, the whole word is parsed and fails, and the level returns
                    // to the parameter-file value; "ECHOLEVEL 3" sets it to 3.
                    case 10: // ECHOLEVEL
                        try
                            {
                            strTemp1         = strTemp.substring(strTemp.indexOf(' ')+1).trim();
                            sobjHitTestParms.intThisEcholev = new Integer(strTemp1).intValue();
                            }
                        catch ( Exception ex )
                            {
                            sobjPrintLog.println("Fehler: ECHOLEV reset oder nicht richtig angegeben, gehe auf Default:"+strTemp);
                            sobjHitTestParms.intThisEcholev = intThisEcholev;
                            }
                        break;

                    // Parsed and reset the same way as ECHOLE. The new value is only stored in the
                    // shared parameter object, where other users of sobjHitTestParms can read it.
                    case 11: // SCHWERE
                        try
                            {
                            strTemp1         = strTemp.substring(strTemp.indexOf(' ')+1).trim();
                            sobjHitTestParms.intThisSchwere=new Integer(strTemp1).intValue();
                            }
                        catch ( Exception ex )
                            {
                            sobjPrintLog.println("Fehler: SCHWERE reset oder nicht richtig angegeben, gehe auf Default:"+strTemp);
                            sobjHitTestParms.intThisSchwere = intThisSchwere;
                            }
                        break;

                    // The three forms differ only in the append mode: LOGFIL keeps the mode from
                    // the parameter file, LOGFAP appends and LOGFNE overwrites. All three then
                    // close the current log and reopen it under the name given after the first
                    // blank.
                    case 12: // LOGFIL
                    case 13: // LOGFAP
                    case 14: // LOGFNE
                        switch ( intThisCommand )
                            {
                            case 12: sobjHitTestParms.intThisLogAppend = intThisLogAppend;
                                break;
                            case 13: sobjHitTestParms.intThisLogAppend = 1;
                                break;
                            case 14: sobjHitTestParms.intThisLogAppend = 0;
                                break;
                            }
                        // The old stream is flushed and closed before it is replaced, except
                        // System.err, which stays open for later use as the fallback.
                        if ( sobjPrintLog != null ) 
                            {
                            sobjPrintLog.flush();
                            if ( sobjPrintLog != System.err ) sobjPrintLog.close();
                            }
                        try
                            {
                            // If the text after the blank is empty, the name becomes null and
                            // logging goes back to System.err below.
                            intThisPos                       = strTemp.indexOf(' ');
                            sobjHitTestParms.strThisFileNameLog     = strTemp.substring(intThisPos+1).trim();
                            if ( sobjHitTestParms.strThisFileNameLog.length() == 0 )
                                sobjHitTestParms.strThisFileNameLog =null;
                            }
                        catch ( Exception ex )
                            {
                            sobjPrintLog.println("Fehler: LOGFILE reset oder nicht richtig angegeben, gehe auf Default:"+strTemp);
                            sobjHitTestParms.strThisFileNameLog = strThisFileNameLog;
                            }
                        // A failure to open the new file throws out of this branch into the
                        // per-line handler, after the old log was already closed.
                        if ( sobjHitTestParms.strThisFileNameLog != null ) 
                            sobjPrintLog = new PrintStream( new FileOutputStream(sobjHitTestParms.strThisFileNameLog, sobjHitTestParms.intThisLogAppend == 1), true );
                        else 
                            sobjPrintLog = System.err;
                        break;

                    // Mirrors the log commands for the output file: OUTFIL keeps the
                    // parameter-file append mode, OUTFAP appends and OUTFNE overwrites.
                    case 15: // OUTFIL
                    case 16: // OUTFAP
                    case 17: // OUTFNE
                        switch ( intThisCommand )
                            {
                            case 15: sobjHitTestParms.intThisOutAppend = intThisOutAppend;
                                break;
                            case 16: sobjHitTestParms.intThisOutAppend = 1;
                                break;
                            case 17: sobjHitTestParms.intThisOutAppend = 0;
                                break;
                            }
                        try
                            {
                            // The previous writer is flushed and closed first, so its file is
                            // complete before a new one, possibly with the same name, is opened.
                            if ( sobjWriterOut != null )
                                {
                                sobjWriterOut.flush();
                                sobjWriterOut.close();
                                sobjWriterOut = null;
                                }
                            intThisPos                       = strTemp.indexOf(' ');
                            sobjHitTestParms.strThisFileNameOut     = strTemp.substring(intThisPos+1).trim();
                            if ( sobjHitTestParms.strThisFileNameOut.length() == 0 )
                                sobjHitTestParms.strThisFileNameOut = null;
                            }
                        catch ( Exception ex )
                            {
                            sobjPrintLog.println("Fehler: OUTFILE reset oder nicht richtig angegeben, gehe auf Default:"+strTemp);
                            sobjHitTestParms.strThisFileNameOut = strThisFileNameOut;
                            }
                        // The new writer receives the POP definitions as they stand now. The
                        // writer built at startup got null, since no POP_ line had been read at
                        // that point.
                        if ( sobjHitTestParms.strThisFileNameOut != null )
                            {
                            sobjWriterOut  = new HitPopWriter(
                                        sobjPopVect,
                                        new FileOutputStream(
                                             sobjHitTestParms.strThisFileNameOut,
                                             sobjHitTestParms.intThisOutAppend == 1),
                                        true);
                            }
                        // Runs even when no file name is left. The socket then receives a null
                        // writer, which is what makes ECHOOU fall back to standard output; the
                        // last flag passed is true when the file is not appended.
                        sobjThisDraveVexSocket.voidInitOutFile(sobjWriterOut,sobjHitTestParms.strThisFileNameOut,(sobjHitTestParms.intThisOutAppend!=1),sobjPopVect);
                        break;

                    // Only the first character of the argument is used. The separator is captured
                    // when LOOPLI, LOOPLR, LOOPAS or a POP_ line builds its object, so a change
                    // affects later lines only.
                    case 18: // SEP_IN
                        try
                            {
                            strTemp1         = strTemp.substring(strTemp.indexOf(' ')+1).trim();
                            sobjHitTestParms.chrThisSepIn   = strTemp1.charAt(0);
                            }
                        catch ( Exception ex )
                            {
                            sobjPrintLog.println("Fehler: SEP_IN reset oder nicht richtig angegeben, gehe auf Default:"+strTemp);
                            sobjHitTestParms.chrThisSepIn   = chrThisSepIn;
                            }
                        break;

                    // The socket's current writer is fetched and also stored as sobjWriterOut, so
                    // the flush after the switch and the final close act on it. The whole expanded
                    // line, command word included, is echoed.
                    case 99: // ECHO
                        sobjWriterOut = sobjThisDraveVexSocket.getInitOutFile();
                        if ( sobjWriterOut == null ) System.out.println(strTemp);
                        else sobjWriterOut.println(strTemp);
                        break;

                    // Drops all POP definitions. removeAllElements empties the Vector object
                    // itself before the reference is cleared, and the next POP_ line starts a new
                    // Vector.
                    case 119: // POP_CLEAR
                        if ( sobjPopVect == null )
                            {
                            if ( sobjHitTestParms.intThisEcholev >= 1 ) sobjPrintLog.println("Fehler: POP_CLEAR ohne offene Befehlsliste:"+strTemp);
                            break;
                            } 
                        sobjPopVect.removeAllElements();
                        sobjPopVect = null;
                        break;

                    // All POP_ commands share one branch; only their code distinguishes them.
                    case 120: // POP_RD
                    case 121: // POP_CD
                    case 122: // POP_RC
                    case 123: // POP_CC
                    case 124: // POP_TS
                    case 125: // POP_DA
                    case 126: // POP_TI
                    case 127: // POP_NU
                    case 128: // POP_UC
                    case 129: // POP_LC
                    case 130: // POP_LO
                    case 131: // POP_BN
                    case 132: // POP_CE
                    case 133: // POP_CO
                    case 134: // POP_SU
                    case 135: // POP_LE
                    case 136: // POP_RI
                    case 137: // POP_HK
                    case 138: // POP_DE
                    case 139: // POP_DL
                    case 140: // POP_DR
                    case 141: // POP_CI
                    case 142: // POP_CN
                        
                        try
                            {
                            // Everything after the first blank is kept untrimmed as the definition
                            // text.
                            strTemp          = strTemp.substring(strTemp.indexOf(' ')+1);
                            // The type index is the code minus 120, e.g. POP_RD gives 0, POP_TS
                            // gives 4 and POP_CN gives 22.
                            HitPop objPop = new HitPop(intThisCommand-120,strTemp,sobjHitTestParms.chrThisSepIn);
                            if ( sobjPopVect == null )
                                sobjPopVect = new Vector(99);
                            sobjPopVect.addElement(objPop);
                            }
                        catch ( HitException objEx )
                            {
                            // A malformed definition is logged and skipped; earlier definitions
                            // stay in the list.
                            sobjPrintLog.println("Fehler: POP_xx nicht richtig angegeben:"+objEx.toString());
                            }
                        catch ( Exception objEx )
                            {
                            sobjPrintLog.println("Fehler: POP_xx nicht richtig angegeben:"+objEx.toString());
                            }
                        break;

                    // Every line that is not an internal command, including expansion error texts
                    // and lines shorter than six characters, is sent to the server.
                    default: // Normaler Satz
                        // Example: start at 1000 ms, previous record at 3500 ms, now 4200 ms. The
                        // step is 4200-3500=700 ms, shown as 0.7s, and the total is 4200-1000=3200
                        // ms, shown as 3.2s.
                        intTimeLastAfter = intTimeLastBefore;
                        intTimeLastBefore= new Date().getTime();
                        intTimeDeltaStep = intTimeLastBefore - intTimeLastAfter;
                        intTimeDeltaTotal= intTimeLastBefore - intTimeStart;
                        if ( sobjHitTestParms.intThisEcholev >= 3 )
                            sobjPrintLog.println("---------- "+intTimeDeltaStep/1000.+"s (Gesamt: "+intTimeDeltaTotal/1000.+"s)");
                        // At level 2 the expanded record is logged before it is sent, so the
                        // answer logged by svoidTransferRecordNative follows its request.
                        if ( sobjHitTestParms.intThisEcholev >= 2 ) sobjPrintLog.println(strTemp);
                        // Schluesselexception durchreichen
                        svoidTransferRecordNative(strTemp,0);
                        break;
                    }
                // WriterOut immer mal klösen, sollte billig sein..
                if ( sobjWriterOut != null ) sobjWriterOut.flush();
                // Flushing after every line keeps both files current even if a later line ends the
                // run abruptly.
                if ( sobjPrintLog != null ) sobjPrintLog.flush();
                }
            catch ( Exception objEx )
                {
                // Nur der Abbruch (Schwere > 3 oder keine Antwort) beendet den ganzen Lauf
                if ( objEx instanceof HitException && ((HitException)objEx).intToNumber() == 4 ) throw objEx;
            // traceback sicher noch besser
            objEx.printStackTrace(sobjPrintLog);
            // Any other failure on a line, including HitExceptions with a number other than 4, is
            // logged with its stack trace, and the loop goes on. Number 4 is rethrown above and
            // reaches the outer HitException handler, so the remaining lines and svoidClose are
            // skipped in that case.
            sobjPrintLog.println("Exception (1):"+objEx.toString());
                }

            } // next line

        // Reached only after all lines were processed; it fetches the socket's last writer before
        // closing the connection.
        svoidClose();

        }
    catch ( HitException objEx )
        {
        // Catches the startup errors from svoidOpenTest (number 3) and the rethrown abort (number
        // 4); in both cases the run ends with this log line.
        sobjPrintLog.println("HitException"+objEx.toString());
        }
    catch ( Exception objEx )
        {
        // traceback sicher noch besser
        objEx.printStackTrace(sobjPrintLog);
        // Other failures outside the per-line handler, such as a parameter file or output file
        // that cannot be opened, end the run here.
        sobjPrintLog.println("Exception (2):"+objEx.toString());
        }

    // The same sliding pair as for records, so the END line shows the time since the last record
    // and the total run time.
    intTimeLastAfter = intTimeLastBefore;
    intTimeLastBefore= new Date().getTime();
    intTimeExit      = intTimeLastBefore;
    intTimeDeltaStep = intTimeLastBefore - intTimeLastAfter;
    intTimeDeltaTotal= intTimeLastBefore - intTimeStart;
    if ( sobjHitTestParms.intThisEcholev >= 3 )
        sobjPrintLog.println("END======= "+intTimeDeltaStep/1000.+"s (Gesamt: "+intTimeDeltaTotal/1000.+"s)");
    // After svoidClose this is the writer the socket held last, which may differ from the one
    // opened at startup.
    if ( sobjWriterOut != null )
        {
        sobjWriterOut.flush();
        sobjWriterOut.close();
        sobjWriterOut = null;
        }
    // This also closes System.err when no log file was configured, so nothing is written to the
    // log afterwards.
    if ( sobjPrintLog != null )
        {
        sobjPrintLog.flush();
        sobjPrintLog.close();
        sobjPrintLog = null;
        }

    }

// Eingabedatei lesen, Kommentar- und Leerzeilen ueberspringen
//-----------------------------------------------------------------------------------------------------------
public static Vector objVectRead(String arg_strThisFileNameIn){

    // Reads the script file into a Vector of trimmed lines, leaving out comments and blank lines;
    // main then indexes it directly.
    Vector objVectOut = new Vector();
    try {

        BufferedReader objReader = new BufferedReader(new FileReader(arg_strThisFileNameIn));
        String          strTemp = null;
        while ( (strTemp=objReader.readLine()) != null ) {
            strTemp = strTemp.trim();
            // Because lines are trimmed first, indented comments are skipped too: "  -- note" and
            // "; note" are dropped, while "-x" is kept as a record.
            if ( strTemp.length() >= 2 &&
                 strTemp.charAt(0) == '-' &&
                 strTemp.charAt(1) == '-' )
                ; // Kommentar
            else if ( strTemp.length() >= 1 &&
                 strTemp.charAt(0) == ';' )
                ; // dto.
            else if ( strTemp.length() == 0 )
                ; // dto.
            else
                objVectOut.addElement(strTemp);
            }
        objReader.close();

        }
    catch ( Exception e )
        {
	    // A read error is reported on System.err, and the lines collected so far are still
	    // returned, possibly none.
	    System.err.println("Read  <"+arg_strThisFileNameIn+">");
	    System.err.println("Error <"+e.toString()+">");
        }

    return objVectOut;

    }

// Iter
//-----------------------------------------------------------------------------------------------------------
public static String sstrCookWithIterator(String arg_strThisRecord) {

    // Replaces each "#[n]" in a line with column n (counted from 1) of the current loop row, and
    // "#[0]" with that loop's row counter. Example: row {"A","B"}, 2 rows so far, "X #[2] #[0]"
    // becomes "X B 2".
    try {
    String        strToken     = "#[";
    int           intTokenLen  = strToken.length();
    StringBuffer  strTempStringBuffer
                               = new StringBuffer(arg_strThisRecord.length()+20);
    int           intStart     = 0;
    int           intPos       = 0;
    int           intEnd       = 0;
    int           intTokenPos  = arg_strThisRecord.indexOf(strToken);
    // Lines without any placeholder are returned as they are, without building a buffer.
    if ( intTokenPos < 0 ) return arg_strThisRecord;
    while ( true )
        {
        // indexOf returns either a position at or after intStart or -1, so this check ends the
        // loop once no further "#[" follows.
        if ( intTokenPos < intStart ) break;
        intEnd          = arg_strThisRecord.indexOf(']',intTokenPos);
        if ( intEnd < 0 )
           return "Fehler in Stringersetzung: Klammer-Zu fehlt in: <"+arg_strThisRecord+">";
        // The text between "#[" and "]" is converted to an int by HitHelpers.sobjInteger; for
        // "#[12]" that is the substring "12".
        intPos          = HitHelpers.sobjInteger(arg_strThisRecord.substring(intTokenPos+intTokenLen,intEnd));
        // #[0] liefert den Zeilenzaehler des aktuellen Iterators
        if ( intPos == 0 )
            strTempStringBuffer.append(arg_strThisRecord.substring(intStart,intTokenPos))
                    .append(HitHelpers.sstrToString(sobjIteratorSetAkt.intThisIteratorRows));
        // sonst Iterator
        else
            strTempStringBuffer.append(arg_strThisRecord.substring(intStart,intTokenPos))
                    .append(sobjIteratorSetAkt.astrThisIteratorCols[intPos-1]);
        // Scanning resumes after the closing bracket, so text copied between placeholders is never
        // scanned twice.
        intStart      = intEnd+1;
        intTokenPos   = arg_strThisRecord.indexOf(strToken,intStart);
        }
    // The tail after the last placeholder is appended unchanged.
    strTempStringBuffer.append(arg_strThisRecord.substring(intStart));
    return strTempStringBuffer.toString();
    }
    catch ( Exception ex )
        {
        // Failures such as no active loop, a column beyond the current row or a non-numeric index
        // are turned into a message that replaces the line instead of being thrown.
        return "Fehler in Stringersetzung: "+ex+" in: <"+arg_strThisRecord+">";
        }
    }

// Hilfsmethoden zum schnellen Hinscheissen
//
public static void svoidOpenTest() throws Exception {
    // Creates the socket with the settings and the current output writer; the writer is passed
    // again through voidInitOutFile, together with the name, the overwrite flag and the POP
    // definitions.
    sobjThisDraveVexSocket = new DraveVexSocket(
                                         sobjHitTestParms,
                                         sobjWriterOut,  // wird dann in Transfer init-out-file rejiggert
                                         true);        // Frozen ist jetzt nicht notwendig...
    // The overwrite flag is true unless append mode is 1, the same rule the OUT commands apply
    // later.
    sobjThisDraveVexSocket.voidInitOutFile(sobjWriterOut,sobjHitTestParms.strThisFileNameOut,(sobjHitTestParms.intThisOutAppend!=1),sobjPopVect);

    // Only the primary connection is opened; its answer list decides whether the run may start.
    HitAntwortListe objHitAntwortListePrim = sobjThisDraveVexSocket.objOpenConnection(DraveVexSocket.scintPrimary);
    // Example: -1 means no answer and throws; 0 or 1 lets the run start; 2 or more throws with the
    // full answer text.
    int intTemp = objHitAntwortListePrim.intGetMaxSchwere();
    if ( intTemp < 0 )
        {
        throw new HitException(3,"Primary-HIT-Server gibt keine Antwort, Secondary wird hier nicht unterstützt");
        }
    else if ( intTemp > 1 )
        {
        throw new HitException(3,"Fehler bei Verbindungsaufbau mit Primary-HIT-Server.\r\n"+
                objHitAntwortListePrim.toStringWithNewline(false));
        }
}


/**
 * Ends the connection; it must run before the final close in main, because it moves the socket's
 * current writer into sobjWriterOut. A second call does nothing, since the socket field is nulled.
 */
public static void svoidClose() {
    // Without an open socket, for example after svoidOpenTest failed, there is nothing to close
    // and sobjWriterOut stays unchanged.
    if ( sobjThisDraveVexSocket == null ) return;
    sobjWriterOut = sobjThisDraveVexSocket.getInitOutFile();
    sobjThisDraveVexSocket.voidCloseConnection();
    sobjThisDraveVexSocket = null;
}


// In und out werden hier direkt behandelt.
//
public static void
        svoidTransferRecordNative(
            String arg_strThisRecord,
            int    arg_intSelectedSystemException
            ) throws HitException {

    // Sends the record through the socket and evaluates the highest severity in the answer list; a
    // null answer list is neither logged nor checked.
    HitAntwortListe objHitAntwortListe = sobjThisDraveVexSocket.objTransferNative(arg_strThisRecord,arg_intSelectedSystemException);
    if ( objHitAntwortListe != null )
        {
        int intTemp = objHitAntwortListe.intGetMaxSchwere();
        // The answer is logged at every echo level, unlike the request, which needs level 2.
        sobjPrintLog.println(objHitAntwortListe.toStringWithNewline(false));
        // Number 4 is the one value main's per-line handler rethrows, so both cases here end the
        // whole run, while severities up to 3 only get logged.
        if ( intTemp == -99 )    // Da wurde ein Transfer abgesetzt und nicht beantwortet
            throw new HitException(4,"HIT-Zentrale gibt keine Antwort auf Transfer-String");
        if ( intTemp > 3 )    // Bei Fehler > 3 versagt dann der ganze Lauf
            throw new HitException(4,"Abbruch beim Transfer-String zur HIT-Zentrale.");
        }

}


} // Endeklammer HitTest
