/*
 * Reads the settings of a batch run from an INI file through one static IniParameter object,
 * checks their ranges and keeps them as public fields. voidReadGlobal fills the run-wide values
 * from the "Global" section, and voidReadSet overlays the values of one numbered section such as
 * "Set-3" onto the same instance. Each read method notes the key it is working on, so a failure
 * can be reported by name, and it collects every out-of-range value into one HitException.
 * voidWriteGlobal and voidWriteSet put the progress counters back into the shared INI object and
 * save the file only when asked. Callers construct first, then call voidReadGlobal(true) before
 * any set is read or written.
 */
package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitException;
import HitUpros.HitHelpers;
import HitUpros.HitPinIni;
import HitUpros.HitSecurityKey;
import HitUpros.IniParameter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * Keeps one global block and one current-set block of values in mutable public fields; reading
 * another set overwrites the previous set's fields in place, so only one set is held at a time.
 */
public class DraveVexParms {

    ///// Globale Definitionen
    // die Version des Clients
    public static final int scintClientVersion = 33;
    public static final String scstrClientVersion = "33, 30.05.2008 16:15";
    // die Version die mindestens gehen muß
    public static final int scintServerVersionNeed = 6;

    // Was wird nach draußen gegeben ...
    public static final int scintClientProtokollUrgent = 0;
    // immer gut zur Nachvollziehbarkeit der Bearbeitung
    public static final int scintClientProtokollImportant = 1;
    // sinnvolle Daten zu den Daten
    public static final int scintClientProtokollInformativ = 2;
    // das wird eigentlich nur zum Testen angezeigt
    public static final int scintClientProtokollVeryVerbose = 3;
    // interne Protokollierung mittendrin zum debuggen
    public static final int scintClientProtokollDebug = 4;
    // interne Protokollierung mit Zeitmessung zum debuggen
    public static final int scintClientProtokollDebugX = 5;

    /**
     * The numeric order of these CSV modes matters because validation uses ranges: CsvIn and
     * CsvLog accept 0 to 2 (scintCsvStrict to scintCsvAdis), while CsvOut also accepts the two X
     * variants, so 0 to 4.
     */
    public static final int scintCsvStrict = 0;
    public static final int scintCsvReadable = 1; // Field1;"Feld 2";"Feld 3"
    public static final int scintCsvAdis = 2; // Field1;Feld 2;Feld 3
    public static final int scintCsvStrictX = 3;
    public static final int scintCsvReadableX = 4;

    // Im Windows PARAM Schlüssel und dessen Inhalt 
    public static final String scstrParagraphGlobal = "Global"; // Globale Daten
    /**
     * Joined with the set number to name a set section, e.g. "Set-" + 7 gives "Set-7" in
     * voidReadSet and voidWriteSet.
     */
    public static final String scstrParagraphSet = "Set-"; // Daten des Sets

    // die globalen Einstellungen (einmal je Batchlauf)
    protected static IniParameter sobjIniParameter = null; //nur für die Modulfunktionen
    /**
     * Set by the constructor; being static, the path of the most recently constructed instance is
     * the one any later reload opens.
     */
    protected static String sstrIniFile = null; //nur für die Modulfunktionen

    public String strThisUserid = null; // Nutzerkennung
    /**
     * Kept protected and reached through strGetPIN and voidSetPIN; toString prints a mask instead
     * of its value.
     */
    protected HitPinIni objThisPIN = null; // das Passwort
    public String strThisMBN = null; // Medium-Bezeichnungsnummer
    public String strThisMandant = null; // Mandant
    public String strThisPrimaryServer = null; // der erste Hit-Server
    public int intThisPrimaryPort = 0; // die Portnummer am ersten Hit-Server
    public String strThisBackupServer = null; // der zweite Hit-Server
    public int intThisBackupPort = 0; // die Portnummer am zweiten Hit-Server
    public int intThisProtoLevel = 0; // das Protokollierlevel
    public String strThisProtoFile = null; // Dateiname für die Protokollierung
    public int intThisProtoAppend = 0; // Protokoll-Datei anhängen 1=ja/nein
    /**
     * The default -1 is kept on purpose, since the check in voidReadGlobal accepts -1 up to
     * scintClientProtokollDebugX.
     */
    public int intThisProtoScreen = -1; // Protokoll - am Bildschirm anzeigen
    public int intThisSatzIntervall = 0;
    public int intThisMeldeweg = 0; // erlaubt: 1, 3, 4
    public int intThisInputtest = 0;
    // 0=nichts weitergeben,1=relevante Zeichen des Inputfiles ins Logfile
    public int intThisAntwortVerbose = 0;
    // Grad der Erzählfreude des Servers in der Antwort
    public int intThisSchwere = 0; // die Schwere der Mitteilung
    public int intThisTimeOut = 0; // die Mindestzeit zum senden und empfangen
    public int intThisConnTimeOut = 0;
    // Timeout für den Aufbau der Verbindung zum Server
    public int intThisServTimeOut = 0;
    // Timeout für die Wartezeit auf den Server (nach dem senden)
    public int intThisBlockMax = 0; // die Zeilenzahl eines Blocks
    public String strThisBlockRestLog = null;
    // Schreibe die nicht abgearbeiteten Msg. dieses Satzes in Datei o. Console
    public int intThisMaxConsecutiveErrors = 0;
    // Programmabbruch nach zu vielen Fehlern
    public int intThisLoopbackTest = 0;
    // Loopback Test 0=keiner, 1=bei jedem x-ten
    public int intThisLoopbackMin = 1;
    // Minimum der Wahrheitshäufigkeit (0=keine Sätze)
    public int intThisLoopbackMax = 1;
    // Maximum der Wahrheitshäufigkeit
    public String strThisLoopbackSchwere = null;
    /**
     * SetCount and StartSet are the only global values that voidWriteGlobal writes back.
     */
    public int intThisSetCount = 0; // wieviele Sets sind gefüllt
    public int intThisStartSet = 0; // welcher Set startet
    public int intThisWrapAround = 0; // Gehe nach dem letzten Set zum ersten
    public String strThisConnectLogFile = null; // die Protokolldatei
    public int intThisConnectLogLevel = 0; // die Protokollebene
    public String strThisSvrPubKey = null;
    /**
     * Built only when SvrPubKey is present, from the inline text or from a file named after '@'.
     */
    public HitSecurityKey objThisSvrPubKey = null; // Server Public Key
    public int intThisCipherLevel = 0; // 0=keine Verschlüsselung, erlaubt bis 2

    // die speziellen Einstellungen (je Set)
    public int intThisCurrentSetNum = 0; // die aktuelle Set-Nummer
    public String strThisSetUserid = null; // Nutzerkennung dieses Sets
    protected HitPinIni objThisSetPIN = null; // das Passwort dieses Sets
    public String strThisSetMBN = null; // Medium-Bezeichnungsnummer dieses Sets
    public String strThisSetMandant = null; // Mandant dieses Sets
    public int intThisSetMeldeweg = 0;
    public String strThisMeldung = null; // die .arg-Datei dieses Sets
    /**
     * True when Meldung is exactly "*"; voidWriteSet uses it to put "*" back into strThisMeldung.
     */
    public boolean blnThisMeldungStern = false; // Interpretiere Sonderzeichen?
    public String strThisBefehl = null; // die Parameter dieses Sets
    /**
     * Taken from the same read as strThisBefehl, so both start equal for each set.
     */
    public String strThisAdisBefehl = null; // Kopie der Parameter dieses Sets
    public boolean blnThisBefehlStern = false; // Interpretiere Sonderzeichen?
    public int intThisVerhaltenBeiNachfrage = 0;
    // 0=wie günstigste Klasse, 1=bei jeder Nachfrage, 2=bei NachfrageListe
    public String strThisNachfrageListe = null;
    public int intThisNachfrageNotIntoLog = 0;
    // bei der Wanderung wird diese Mitteilung nicht ins Log übernommen
    public int intThisTestDoppelteHeader = 0;
    public int intThisTestRowCounter = 1;
    /**
     * Read per set and the only set value that voidWriteSet stores back into the INI object.
     */
    public int intThisDataLinesSoFar = 0;
    public int intThisInputAfterSuccess = 0;
    public int intThisCsvIn = 0;
    public int intThisCsvOut = 0;
    public int intThisCsvLog = 0;
    public int intThisFuncOnly = 0;
    public String strThisFileNameIn = null;
    // der Dateiname der Datei mit den Sätzen des Sets
    public String strThisFileNameOut = null; // die jeweilige Datei für die Done
    public String strThisFileNameLog = null;
    // die Datei für die kompletten Logs des Sets
    public String strThisFileNameGood = null;
    // die Datei für die Reparaturanweisungen
    public String strThisFileNameBad = null;
    // die Logdatei nur mit Rückweisern
    public String strThisFileNamePop = null; // Datei mit remainder pop
    public int intThisLogFileFormat = 0; // 0=both, 1=short, 2=full
    public int intThisLogAppend = 0; // Sätze anhängen an LogFile
    public int intThisOutAppend = 0; // Outfile anhängen
    public int intThisGoodAppend = 0; // Goodfile anhängen
    public int intThisBadAppend = 0; // Badfile anhängen

    /**
     * Filled lazily by blnInNachfrageListe and reset to null by voidReadSet, so each set's list is
     * parsed again on first use.
     */
    private int[] aintThisNachfrageListe = null;
    // die fertig geparsete Liste der Nachfragen 
    // nach denen eine Antwort gebraucht wird

    /**
     * Parameter des Hit-Batch-Senders, gelesen aus der angegebenen Ini-Datei.
     */
    public DraveVexParms(String strIniFile) throws HitException {
        // The path needs at least two characters unless it starts with '?', because charAt(1) is
        // read whenever the first character is not '?'; a '?' in either position ends construction
        // with HitException(1).
        if (strIniFile.charAt(0) == '?' || strIniFile.charAt(1) == '?') {
            throw new HitException(1);
        }
        // Only the path is stored; nothing is opened until a read method runs with blnReload true.
        sstrIniFile = strIniFile;
    }

    /**
     * Liest aus der Ini-Datei die globalen Batchlaufinformationen.
     */
    public void voidReadGlobal(boolean blnReload) throws HitException {

        // wenn Neuladen gefordert, dann neue Objektinstanz
        if (blnReload) {
            // With blnReload false the previously loaded object is reused, so the first read in a
            // run must pass true or the static field is still null; any load failure becomes a
            // HitException carrying the exception text.
            try {
                sobjIniParameter = new IniParameter(sstrIniFile);
            } catch (Exception e1) {
                throw new HitException(e1.toString());
            }
        }

        String strSection = scstrParagraphGlobal;
        // Updated before each lookup so the catch block can name the failing key, e.g. a failure
        // while reading PrimaryPort gives "Fehler bei Read Parameter:Global/PrimaryPort".
        String strField = "";
        String strTmp;

        // die globalen Informationen lesen
        try {
            strField = "Userid";
            strThisUserid = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "MBN";
            // Defaults to "0", and the password prompt below appends the MBN only when it differs
            // from "0".
            strThisMBN = sobjIniParameter.strGetVar(strSection, strField, "0");
            strField = "PIN"; // das Passwort
            strTmp = sobjIniParameter.strGetVar(strSection, strField, null);

            // aber nur das Passwort ändern, wenn ein Echtes auch gesetzt ist
            if ((null == objThisPIN) || !strTmp.trim().equals("?")) {
                // Builds the prompt text, e.g. Userid "U1" and MBN "123" give "Bitte Passwort für
                // U1/123 eingeben:", while MBN "0" gives "Bitte Passwort für U1 eingeben:".
                StringBuffer sbPwDialog = new StringBuffer(60);
                sbPwDialog.append("Bitte Passwort für ").append(strThisUserid);
                if (!strThisMBN.equals("0")) {
                    sbPwDialog.append('/').append(strThisMBN);
                }
                sbPwDialog.append(" eingeben:");
                // HitPinIni.fromParam receives the raw INI value together with the prompt text.
                objThisPIN = HitPinIni.fromParam(strTmp, sbPwDialog.toString());
            }
            // A PIN that still yields null is turned into an exception here, which the catch below
            // reports as a read error for the PIN field.
            if (strGetPIN() == null) {
                throw new NullPointerException();
            }

            strField = "MANDANT";
            strThisMandant = sobjIniParameter.strGetVar(strSection, strField, "0");
            strField = "PrimaryServer"; // Domainname des ersten Hit-Servers
            strThisPrimaryServer = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "PrimaryPort"; // Portnummer des ersten Hit-Servers
            intThisPrimaryPort = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "BackupServer"; // Domainname des zweiten Hit-Servers
            strThisBackupServer = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "BackupPort"; // Portnummer des zweiten Hit-Servers
            intThisBackupPort = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "ProtoLevel"; // das Protokollierlevel
            intThisProtoLevel = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "ProtoFile"; // Dateiname für die Protokollierung
            strThisProtoFile = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "ProtoAppend"; // Protokoll-Datei anhängen 1=ja/nein
            intThisProtoAppend = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "ProtoScreen"; // Protokoll - am Bildschirm anzeigen
            intThisProtoScreen = sobjIniParameter.intGetVar(strSection,
                    strField, -1);
            strField = "SatzIntervall";
            intThisSatzIntervall = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "Meldeweg";
            // The default 0 is not among the allowed values 1, 3 and 4, so a Global section
            // without Meldeweg always fails the check further down.
            intThisMeldeweg = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "Inputtest";
            intThisInputtest = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "AntwortVerbose";
            intThisAntwortVerbose = sobjIniParameter.intGetVar(strSection,
                    strField, 3);
            strField = "Schwere";
            intThisSchwere = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "TimeOut";
            // These defaults (TimeOut 200, ConnTimeOut 40, ServTimeOut 3600, BlockMax 500) apply
            // when a key is absent, and each lies inside the range checked below.
            intThisTimeOut = sobjIniParameter.intGetVar(strSection, strField, 200);
            strField = "ConnTimeOut";
            intThisConnTimeOut = sobjIniParameter.intGetVar(strSection,
                    strField, 40);
            strField = "ServTimeOut";
            intThisServTimeOut = sobjIniParameter.intGetVar(strSection,
                    strField, 3600);
            strField = "BlockMax";
            intThisBlockMax = sobjIniParameter.intGetVar(strSection,
                    strField, 500);
            strField = "BlockRestLog";
            strThisBlockRestLog = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "MaxConsecutiveErrors";
            intThisMaxConsecutiveErrors = sobjIniParameter.intGetVar(strSection,
                    strField, 100);
            strField = "LoopbackTest";
            intThisLoopbackTest = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "LoopbackMin";
            intThisLoopbackMin = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "LoopbackMax";
            intThisLoopbackMax = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "LoopbackSchwere";
            strThisLoopbackSchwere = sobjIniParameter.strGetVar(strSection,
                    strField, "0");
            strField = "SetCount";
            intThisSetCount = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "StartSet";
            intThisStartSet = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "WrapAround";
            intThisWrapAround = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "ConnectLogFile";
            strThisConnectLogFile = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "ConnectLogLevel";
            intThisConnectLogLevel = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "SvrPubKey";
            strThisSvrPubKey = sobjIniParameter.strGetVar(strSection, strField, null);
            if (strThisSvrPubKey != null) {
                // mit '@' beginnend: Schlüssel aus der genannten Datei lesen
                if (strThisSvrPubKey.charAt(0) == '@') {
                    strThisSvrPubKey = HitHelpers.sstrReadFile(strThisSvrPubKey.substring(1), null);
                    if (strThisSvrPubKey == null) {
                        throw new Exception();
                    }
                }
                // The key object is built from the final text, whether it was given inline or
                // loaded from a file.
                objThisSvrPubKey = new HitSecurityKey(strThisSvrPubKey);
            }
            strField = "CipherLevel";
            intThisCipherLevel = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
        } catch (Exception e1) {
            // Every exception in the block, including any from building the key, ends up here;
            // only the section and the current field reach the message, not the original cause.
            throw new HitException(2,
                    "Fehler bei Read Parameter:" + strSection + "/" + strField);
        }

        // die global bekannten Parameter prüfen
        StringBuffer sbInvalid = new StringBuffer(500);
        // wenn irgendein globaler Parameter fehlt oder nonexistent ist ...
        if (strThisUserid == null) {
            sbInvalid.append("Userid").append(';');
        }
        if (strGetPIN() == null) {
            sbInvalid.append("PIN").append(';');
        }
        if (strThisMBN == null) {
            sbInvalid.append("MBN").append(';');
        }
        if (strThisMandant == null) {
            sbInvalid.append("Mandant").append(';');
        }
        if (strThisPrimaryServer == null) {
            sbInvalid.append("PrimaryServer").append(';');
        }
        // Ports are accepted from 0 to 2999, so 3000 is rejected; 0, which is also the default,
        // passes.
        if (intThisPrimaryPort < 0 || intThisPrimaryPort > 2999) {
            sbInvalid.append("PrimaryPort").append(';');
        }
        if (strThisBackupServer == null) {
            sbInvalid.append("BackupServer").append(';');
        }
        if (intThisBackupPort < 0 || intThisBackupPort > 2999) {
            sbInvalid.append("BackupPort").append(';');
        }
        // ProtoLevel must lie between the protocol constants, i.e. 0 to 5.
        if (intThisProtoLevel < scintClientProtokollUrgent || intThisProtoLevel > scintClientProtokollDebugX) {
            sbInvalid.append("ProtoLevel").append(';');
        }
        if (intThisProtoAppend < 0 || intThisProtoAppend > 1) {
            sbInvalid.append("ProtoAppend").append(';');
        }
        if (intThisProtoScreen < -1 || intThisProtoScreen > scintClientProtokollDebugX) {
            sbInvalid.append("ProtoScreen").append(';');
        }
        if (intThisSatzIntervall < 0 || intThisSatzIntervall > 10000) {
            sbInvalid.append("SatzIntervall").append(';');
        }
        // Only the three listed values pass; 2, for instance, is rejected.
        if ((intThisMeldeweg != 1) && (intThisMeldeweg != 3)
                && (intThisMeldeweg != 4)) {
            sbInvalid.append("Meldeweg").append(';');
        }
        if (intThisInputtest != 0 && intThisInputtest != 1) {
            sbInvalid.append("Inputtest").append(';');
        }
        if (intThisAntwortVerbose < 0 || intThisAntwortVerbose > 3) {
            sbInvalid.append("AntwortVerbose").append(';');
        }
        // Schwere accepts -99 up to 4.
        if (intThisSchwere < -99 || intThisSchwere > 4) {
            sbInvalid.append("Schwere").append(';');
        }
        if (intThisTimeOut < 0 || intThisTimeOut > 10000) {
            sbInvalid.append("TimeOut").append(';');
        }
        // ConnTimeOut, ServTimeOut and MaxConsecutiveErrors all accept -1 as their lowest value.
        if (intThisConnTimeOut < -1 || intThisConnTimeOut > 10000) {
            sbInvalid.append("ConnTimeOut").append(';');
        }
        if (intThisServTimeOut < -1 || intThisServTimeOut > 36000) {
            sbInvalid.append("ServTimeOut").append(';');
        }
        if (intThisBlockMax < 1 || intThisBlockMax > 10000) {
            sbInvalid.append("BlockMax").append(';');
        }
        if (intThisMaxConsecutiveErrors < -1
                || intThisMaxConsecutiveErrors > 9999) {
            sbInvalid.append("MaxConsecutiveErrors").append(';');
        }
        if (intThisLoopbackTest < 0 || intThisLoopbackTest > 1) {
            sbInvalid.append("LoopbackTest").append(';');
        }
        // LoopbackMin may be 0 while LoopbackMax must be at least 1; no check compares the two
        // values.
        if (intThisLoopbackMin < 0 || intThisLoopbackMin > 10000) {
            sbInvalid.append("LoopbackMin").append(';');
        }
        if (intThisLoopbackMax < 1 || intThisLoopbackMax > 10000) {
            sbInvalid.append("LoopbackMax").append(';');
        }
        if (strThisLoopbackSchwere == null) {
            sbInvalid.append("LoopbackSchwere").append(';');
        }
        if (intThisSetCount < 0 || intThisSetCount > 10000) {
            sbInvalid.append("SetCount").append(';');
        }
        if (intThisStartSet < 0 || intThisStartSet > 10000) {
            sbInvalid.append("StartSet").append(';');
        }
        if (intThisWrapAround != 0 && intThisWrapAround != 1) {
            sbInvalid.append("WrapAround").append(';');
        }
        if (intThisConnectLogLevel < 0 || intThisConnectLogLevel > 1) {
            sbInvalid.append("ConnectLogLevel").append(';');
        }
        if (intThisCipherLevel < 0 || intThisCipherLevel > 2) {
            sbInvalid.append("CipherLevel").append(';');
        }
        // Encryption levels 1 and 2 require key text, so CipherLevel 1 with no SvrPubKey fails
        // even though each value alone is in range.
        if (strThisSvrPubKey == null && intThisCipherLevel > 0) {
            sbInvalid.append("SvrPubKey fehlt obwohl CipherLevel > 0").append(';');
        }

        // The range checks run only after every key was read, so a value that reads fine but lies
        // outside its range is reported here, not by the catch above.
        if (sbInvalid.length() > 0) {
            throw new HitException(2,
                    "Ungültiger Parameter:" + strSection + "/"
                    + sbInvalid.toString());
        }
    } // voidReadGlobal

    /**
     * Returns getPinOriginal of the held PIN object, or null when no object has been set yet.
     */
    public String strGetPIN() {
        if (objThisPIN == null) {
            return null;
        }
        return objThisPIN.getPinOriginal();
    }

    /**
     * Replaces the PIN object without checks; a later voidReadGlobal keeps it as long as the INI
     * value is "?".
     */
    public void voidSetPIN(HitPinIni objPIN) {
        objThisPIN = objPIN;
    }

    public String strGetSetPIN() {
        if (objThisSetPIN == null) {
            return null;
        }
        return objThisSetPIN.getPinOriginal();
    }

    /**
     * Returns the object itself rather than its text, unlike strGetSetPIN.
     */
    public HitPinIni objGetSetPIN() {
        return objThisSetPIN;
    }

    /**
     * Overlays the section of set intSetNum onto this instance; voidReadGlobal must have run
     * first, because the password prompt reads strThisMBN, and the shared INI object must already
     * be loaded unless blnReload is true.
     */
    public void voidReadSet(int intSetNum, boolean blnReload)
            throws HitException {

        // wenn Neuladen gefordert, dann neue Objektinstanz
        if (blnReload) {
            try {
                sobjIniParameter = new IniParameter(sstrIniFile);
            } catch (Exception e1) {
                throw new HitException(e1.toString());
            }
        }

        // und die überlagerten Informationen
        String strSection = scstrParagraphSet + intSetNum;
        // Holds the key being read so the catch names it, e.g. "Fehler bei Read
        // Parameter:Set-2/Meldung".
        String strField = "";
        String strTmp;

        try {
            strField = "Userid"; // Nutzerkennung dieses Sets
            strThisSetUserid = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "MBN";
            strThisSetMBN = sobjIniParameter.strGetVar(strSection, strField, null);
            strField = "PIN"; // das Passwort dieses Sets
            strTmp = sobjIniParameter.strGetVar(strSection, strField, null);
            // The set PIN is touched only when the key exists; otherwise the object from an
            // earlier set stays in place.
            if (strTmp != null) {
                // nur das Passwort anpassen, wenn ein Echtes auch gesetzt ist
                if ((null == objThisSetPIN) || !strTmp.trim().equals("?")) {
                    StringBuffer sbPwDialog = new StringBuffer(60);
                    sbPwDialog.append("Bitte Passwort für ");
                    // The prompt names the global Userid and MBN, not the values read for this
                    // set.
                    sbPwDialog.append(strThisUserid); // für den Userid
                    if (!strThisMBN.equals("0")) {
                        sbPwDialog.append('/').append(strThisMBN);
                    }
                    sbPwDialog.append(" eingeben:");
                    objThisSetPIN = HitPinIni.fromParam(strTmp, sbPwDialog.toString());
                }
                if (strGetSetPIN() == null) {
                    throw new NullPointerException();
                }
            }

            strField = "Mandant";
            strThisSetMandant = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "Meldeweg";
            // The default -1 marks the key as absent; toString tests for -1 to decide whether to
            // print the set overlay.
            intThisSetMeldeweg = sobjIniParameter.intGetVar(strSection,
                    strField, -1);
            strField = "Meldung"; // die .arg-Datei dieses Sets
            strThisMeldung = sobjIniParameter.strGetVar(strSection, strField, null);
            // Calling equals on the value read means a missing Meldung throws inside the try and
            // is reported as a read error for Set-n/Meldung; the same holds for Command two lines
            // below.
            blnThisMeldungStern = strThisMeldung.equals("*");
            strField = "Command";
            strThisBefehl = sobjIniParameter.strGetVar(strSection, strField, null);
            // Copied right after reading, so both fields hold the same command when this method
            // returns.
            strThisAdisBefehl = strThisBefehl;
            blnThisBefehlStern = strThisBefehl.equals("*");
            strField = "VerhaltenBeiNachfrage";
            intThisVerhaltenBeiNachfrage = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "NachfrageListe";
            // Defaults to "0", which blnInNachfrageListe parses into a one-element list.
            strThisNachfrageListe = sobjIniParameter.strGetVar(strSection,
                    strField, "0");
            strField = "NachfrageNotIntoLog";
            intThisNachfrageNotIntoLog = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            // Dropped so the next blnInNachfrageListe call parses this set's list instead of the
            // previous one.
            aintThisNachfrageListe = null;
            strField = "TestDoppelteHeader";
            intThisTestDoppelteHeader = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "TestRowCounter";
            intThisTestRowCounter = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "DataLinesSoFar";
            intThisDataLinesSoFar = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "InputAfterSuccess";
            intThisInputAfterSuccess = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "CsvIn";
            intThisCsvIn = sobjIniParameter.intGetVar(strSection, strField, 0);
            strField = "CsvOut";
            intThisCsvOut = sobjIniParameter.intGetVar(strSection, strField, 0);
            strField = "CsvLog";
            intThisCsvLog = sobjIniParameter.intGetVar(strSection, strField, 0);
            strField = "FuncOnly";
            intThisFuncOnly = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "InFile"; // der Dateiname der Datei mit den Sätzen des Sets
            strThisFileNameIn = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            // The INI key is spelled "OuFile", while toString prints the value as FileNameOut.
            strField = "OuFile"; // der Dateiname dieses Sets
            strThisFileNameOut = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "LogFile"; // die Logdatei dieses Sets
            strThisFileNameLog = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "GoodFile"; // die Datei für die Reparaturanweisungen
            strThisFileNameGood = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "BadFile"; // die Logdatei nur mit Rückweisern
            strThisFileNameBad = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "PopFile"; // die pop-Datei dieses Sets
            strThisFileNamePop = sobjIniParameter.strGetVar(strSection,
                    strField, null);
            strField = "LogFileFormat";
            intThisLogFileFormat = sobjIniParameter.intGetVar(strSection,
                    strField, 0);
            strField = "LogAppend"; // Sätze anhängen an Logfile
            // Each append flag defaults to 1 and is checked below for 0 or 1.
            intThisLogAppend = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "OutAppend"; // Sätze anhängen an Outfile
            intThisOutAppend = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "GoodAppend"; // Sätze anhängen an Goodfile
            intThisGoodAppend = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
            strField = "BadAppend"; // Sätze anhängen an Badfile
            intThisBadAppend = sobjIniParameter.intGetVar(strSection,
                    strField, 1);
        } catch (Exception e1) {
            throw new HitException(2,
                    "Fehler bei Read Parameter:" + strSection + "/" + strField);
        }

        // die Parameter des Sets prüfen
        // wenn irgendein Parameter fehlt oder nonexistent ist ...
        StringBuffer sbInvalid = new StringBuffer(500);
        if (strThisMeldung == null) {
            sbInvalid.append("Meldung").append(';');
        }
        if (strThisBefehl == null) {
            sbInvalid.append("Befehl").append(';');
        }
        // VerhaltenBeiNachfrage accepts 0 to 2; the next check adds that mode 2 needs a
        // NachfrageListe.
        if (intThisVerhaltenBeiNachfrage < 0
                || intThisVerhaltenBeiNachfrage > 2) {
            sbInvalid.append("VerhaltenBeiNachfrage").append(';');
        }
        if (intThisVerhaltenBeiNachfrage == 2 && strThisNachfrageListe == null) {
            sbInvalid.append("NachfrageListe").append(';');
        }
        if (intThisNachfrageNotIntoLog < 0 || intThisNachfrageNotIntoLog > 1) {
            sbInvalid.append("NachfrageNotIntoLog").append(';');
        }
        if (intThisTestDoppelteHeader < 0 || intThisTestDoppelteHeader > 2) {
            sbInvalid.append("TestDoppelteHeader").append(';');
        }
        if (intThisTestRowCounter < 0 || intThisTestRowCounter > 1) {
            sbInvalid.append("TestRowCounter").append(';');
        }
        // DataLinesSoFar has only a lower bound, since it is a running count.
        if (intThisDataLinesSoFar < 0) {
            sbInvalid.append("DataLinesSoFar").append(';');
        }
        if (intThisInputAfterSuccess < 0 || intThisInputAfterSuccess > 3) {
            sbInvalid.append("InputAfterSuccess").append(';');
        }
        // CsvIn and CsvLog accept 0 to 2, while CsvOut accepts 0 to 4, as the order of the CSV
        // constants allows.
        if (intThisCsvIn < scintCsvStrict || intThisCsvIn > scintCsvAdis) {
            sbInvalid.append("CsvIn").append(';');
        }
        if (intThisCsvOut < scintCsvStrict || intThisCsvOut > scintCsvReadableX) {
            sbInvalid.append("CsvOut").append(';');
        }
        if (intThisCsvLog < scintCsvStrict || intThisCsvLog > scintCsvAdis) {
            sbInvalid.append("CsvLog").append(';');
        }
        if (intThisFuncOnly < 0 || intThisFuncOnly > 1) {
            sbInvalid.append("FuncOnly").append(';');
        }
        // InFile is required; the other file names may stay null.
        if (strThisFileNameIn == null) {
            sbInvalid.append("FileNameIn").append(';');
        }
        if (intThisLogFileFormat < 0 || intThisLogFileFormat > 2) {
            sbInvalid.append("LogFileFormat").append(';');
        }
        if (intThisLogAppend < 0 || intThisLogAppend > 1) {
            sbInvalid.append("LogAppend").append(';');
        }
        if (intThisOutAppend < 0 || intThisOutAppend > 1) {
            sbInvalid.append("OutAppend").append(';');
        }
        if (intThisGoodAppend < 0 || intThisGoodAppend > 1) {
            sbInvalid.append("GoodAppend").append(';');
        }
        if (intThisBadAppend < 0 || intThisBadAppend > 1) {
            sbInvalid.append("BadAppend").append(';');
        }

        if (sbInvalid.length() > 0) {
            throw new HitException(2,
                    "Ungültiger Parameter:" + strSection + "/"
                    + sbInvalid.toString());
        }
        // The current set number changes only after every check has passed, so a failed read keeps
        // the previous number.
        intThisCurrentSetNum = intSetNum;

    } // voidReadSet

    /**
     * Schreibe in die Ini-Datei die globalen Batchlaufinformationen zurück.
     */
    public void voidWriteGlobal(boolean blnFinal) throws HitException {
        // Only SetCount and StartSet go into the shared INI object; with blnFinal false they stay
        // in memory until a later call with blnFinal true saves the file.
        String strSection = scstrParagraphGlobal;
        String strField = "";

        try {
            strField = "SetCount";
            sobjIniParameter.SetVar(strSection, strField, intThisSetCount);
            strField = "StartSet";
            sobjIniParameter.SetVar(strSection, strField, intThisStartSet);
        } catch (Exception e1) {
            throw new HitException(2,
                    "Fehler bei Write Parameter:" + strSection + "/" + strField);
        }

        if (blnFinal) {
            try {
                sobjIniParameter.WriteIniFile();
            } catch (Exception e2) {
                throw new HitException(e2.toString());
            }
        }
    } // voidWriteGlobal

    /**
     * Schreibe in die Ini-Datei die überlagerten Batchlaufinformationen
     * zurück.
     */
    public void voidWriteSet(int intSetNum, boolean blnFinal) throws HitException {
        String strSection = scstrParagraphSet + intSetNum;
        String strField = "";

        try {
            // Puts "*" back into the in-memory Meldung and Befehl fields when they were read as
            // "*"; neither field is written to the INI object.
            if (blnThisMeldungStern) {
                strThisMeldung = "*";
            }
            if (blnThisBefehlStern) {
                strThisBefehl = "*";
            }
            strField = "DataLinesSoFar";
            // DataLinesSoFar is the only set value stored back, under the section "Set-" plus
            // intSetNum.
            sobjIniParameter.SetVar(strSection, strField, intThisDataLinesSoFar);
        } catch (Exception e1) {
            throw new HitException(2,
                    "Fehler bei Write Parameter:" + strSection + "/" + strField);
        }

        if (blnFinal) {
            try {
                // WriteIniFile saves the whole shared object, including any global values set
                // earlier by voidWriteGlobal with blnFinal false.
                sobjIniParameter.WriteIniFile();
            } catch (Exception e2) {
                throw new HitException(e2.toString());
            }
        }
    } // voidWriteSet

    /**
     * Ist eine bestimmte Nachfrage in der aktuellen Nachfrage-Liste
     * definiert.
     */
    public boolean blnInNachfrageListe(int intNachfrage) {
        // Checks whether intNachfrage appears in the current set's list, parsing
        // strThisNachfrageListe on the first call after each voidReadSet.
        int intCount = 0;

        // wenn die Nachfrageliste noch nicht aufbereitet wurde
        if (aintThisNachfrageListe == null) {
            try {
                // CsvTokenizer splits the list text into tokens, and the array is sized to the
                // token count.
                CsvTokenizer objParser = new CsvTokenizer(strThisNachfrageListe);
                String[] astrTmp = objParser.astrGetStringArray();
                intCount = astrTmp.length;
                aintThisNachfrageListe = new int[intCount];
                for (int intI = 0; intI < intCount; intI++) {
                    // A token for which HitHelpers.sobjInteger returns null is stored as 0, e.g.
                    // tokens "3", "x", "17" give {3, 0, 17}, so a query for 0 would then match.
                    Integer intObj = HitHelpers.sobjInteger(astrTmp[intI]);
                    aintThisNachfrageListe[intI]
                            = intObj == null ? 0 : intObj.intValue();
                }
            } // try
            catch (Exception e1) {
            }
        } // if

        // und nun durchlaufen ...
        boolean blnIn = false;
        intCount = aintThisNachfrageListe.length;
        // The loop stops at the first match, e.g. list {3, 17} and query 17 gives true after two
        // steps.
        for (int intI = 0; intI < intCount && !blnIn; intI++) {
            blnIn = aintThisNachfrageListe[intI] == intNachfrage;
        } // for
        return (blnIn);
    } // blnInNachfrageListe

    /**
     * Liefert die Daten der aktuellen Batchlaufparameter.
     */
    public String toString() {
        // Builds a readable dump with one "Key=value;" line per field, each ended by "\r\n", with
        // both PINs masked as "******".
        StringBuffer sbReturn = new StringBuffer(1000);
        sbReturn.append('[').append(scstrParagraphGlobal).append(']').append("\r\n");
        sbReturn.append("Userid=")
                .append(strThisUserid).append(';').append("\r\n");
        sbReturn.append("PIN=")
                .append("******").append(';').append("\r\n");
        sbReturn.append("MBN=")
                .append(strThisMBN).append(';').append("\r\n");
        sbReturn.append("Mandant=")
                .append(strThisMandant).append(';').append("\r\n");
        sbReturn.append("PrimaryServer=")
                .append(strThisPrimaryServer).append(';').append("\r\n");
        sbReturn.append("PrimaryPort=")
                .append(intThisPrimaryPort).append(';').append("\r\n");
        sbReturn.append("BackupServer=")
                .append(strThisBackupServer).append(';').append("\r\n");
        sbReturn.append("BackupPort=")
                .append(intThisBackupPort).append(';').append("\r\n");
        sbReturn.append("ProtoLevel=")
                .append(intThisProtoLevel).append(';').append("\r\n");
        sbReturn.append("ProtoFile=")
                .append(strThisProtoFile).append(';').append("\r\n");
        sbReturn.append("ProtoAppend=")
                .append(intThisProtoAppend).append(';').append("\r\n");
        sbReturn.append("ProtoScreen=")
                .append(intThisProtoScreen).append(';').append("\r\n");
        sbReturn.append("SatzIntervall=")
                .append(intThisSatzIntervall).append(';').append("\r\n");
        sbReturn.append("Meldeweg=")
                .append(intThisMeldeweg).append(';').append("\r\n");
        sbReturn.append("Inputtest=")
                .append(intThisInputtest).append(';').append("\r\n");
        sbReturn.append("AntwortVerbose=")
                .append(intThisAntwortVerbose).append(';').append("\r\n");
        sbReturn.append("Schwere=")
                .append(intThisSchwere).append(';').append("\r\n");
        sbReturn.append("TimeOut=")
                .append(intThisTimeOut).append(';').append("\r\n");
        sbReturn.append("ConnTimeOut=")
                .append(intThisConnTimeOut).append(';').append("\r\n");
        sbReturn.append("ServTimeOut=")
                .append(intThisServTimeOut).append(';').append("\r\n");
        sbReturn.append("BlockMax=")
                .append(intThisBlockMax).append(';').append("\r\n");
        sbReturn.append("BlockRestLog=")
                .append(strThisBlockRestLog).append(';').append("\r\n");
        sbReturn.append("MaxConsecutiveErrors=")
                .append(intThisMaxConsecutiveErrors).append(';').append("\r\n");
        sbReturn.append("LoopbackTest=")
                .append(intThisLoopbackTest).append(';').append("\r\n");
        sbReturn.append("LoopbackMin=")
                .append(intThisLoopbackMin).append(';').append("\r\n");
        sbReturn.append("LoopbackMax=")
                .append(intThisLoopbackMax).append(';').append("\r\n");
        sbReturn.append("LoopbackSchwere=")
                .append(strThisLoopbackSchwere).append(';').append("\r\n");
        sbReturn.append("SetCount=")
                .append(intThisSetCount).append(';').append("\r\n");
        sbReturn.append("StartSet=")
                .append(intThisStartSet).append(';').append("\r\n");
        sbReturn.append("WrapAround=")
                .append(intThisWrapAround).append(';').append("\r\n");
        sbReturn.append("ConnectLogFile=")
                .append(strThisConnectLogFile).append(';').append("\r\n");
        sbReturn.append("ConnectLogLevel=")
                .append(intThisConnectLogLevel).append(';').append("\r\n");
        sbReturn.append("SvrPubKey=")
                .append(strThisSvrPubKey).append(';').append("\r\n");
        sbReturn.append("CipherLevel=")
                .append(intThisCipherLevel).append(';').append("\r\n");
        // The set header is the literal "[Set-x]", not the current set number.
        sbReturn.append('[').append(scstrParagraphSet).append("x]").append("\r\n");

        // The set overlay block is printed when any overlay value is present; before the first
        // voidReadSet intThisSetMeldeweg is still 0, not -1, so the block appears then as well.
        if ((strThisSetUserid != null) || (strGetSetPIN() != null)
                || (strThisSetMBN != null) || (strThisSetMandant != null)
                || (intThisSetMeldeweg != -1)) {
            sbReturn.append("Userid=")
                    .append(strThisSetUserid).append(';').append("\r\n");
            sbReturn.append("PIN=")
                    .append("******").append(';').append("\r\n");
            sbReturn.append("MBN=")
                    .append(strThisSetMBN).append(';').append("\r\n");
            sbReturn.append("Mandant=")
                    .append(strThisSetMandant).append(';').append("\r\n");
            sbReturn.append("Meldeweg=")
                    .append(intThisSetMeldeweg).append(';').append("\r\n");
        }
        // After voidWriteSet these fields show "*" again if they were read as "*".
        if (strThisMeldung != null) {
            sbReturn.append("Meldung=")
                    .append(strThisMeldung).append(';').append("\r\n");
        }
        if (strThisBefehl != null) {
            sbReturn.append("Befehl=")
                    .append(strThisBefehl).append(';').append("\r\n");
        }
        sbReturn.append("VerhaltenBeiNachfrage=")
                .append(intThisVerhaltenBeiNachfrage).append(';').append("\r\n");
        sbReturn.append("NachfrageListe=")
                .append(strThisNachfrageListe).append(';').append("\r\n");
        sbReturn.append("NachfrageNotIntoLog=")
                .append(intThisNachfrageNotIntoLog).append(';').append("\r\n");
        sbReturn.append("TestDoppelteHeader=")
                .append(intThisTestDoppelteHeader).append(';').append("\r\n");
        sbReturn.append("TestRowCounter=")
                .append(intThisTestRowCounter).append(';').append("\r\n");
        sbReturn.append("DataLinesSoFar=")
                .append(intThisDataLinesSoFar).append(';').append("\r\n");
        sbReturn.append("InputAfterSuccess=")
                .append(intThisInputAfterSuccess).append(';').append("\r\n");
        sbReturn.append("CsvIn=")
                .append(intThisCsvIn).append(';').append("\r\n");
        sbReturn.append("CsvOut=")
                .append(intThisCsvOut).append(';').append("\r\n");
        sbReturn.append("CsvLog=")
                .append(intThisCsvLog).append(';').append("\r\n");
        sbReturn.append("FuncOnly=")
                .append(intThisFuncOnly).append(';').append("\r\n");
        sbReturn.append("LogFileFormat=")
                .append(intThisLogFileFormat).append(';').append("\r\n");
        sbReturn.append("LogAppend=")
                .append(intThisLogAppend).append(';').append("\r\n");
        sbReturn.append("OutAppend=")
                .append(intThisOutAppend).append(';').append("\r\n");
        sbReturn.append("GoodAppend=")
                .append(intThisGoodAppend).append(';').append("\r\n");
        sbReturn.append("BadAppend=")
                .append(intThisBadAppend).append(';').append("\r\n");
        if (strThisFileNameIn != null) //Eingabedatei
        {
            // The labels printed for file names (FileNameIn, FileNameOut and so on) differ from
            // the INI keys InFile, OuFile, LogFile, GoodFile, BadFile and PopFile.
            sbReturn.append("FileNameIn=")
                    .append(strThisFileNameIn).append(';').append("\r\n");
        }
        if (strThisFileNameOut != null) // Ausgabedatei
        {
            sbReturn.append("FileNameOut=")
                    .append(strThisFileNameOut).append(';').append("\r\n");
        }
        if (strThisFileNameLog != null) // Logdatei
        {
            sbReturn.append("FileNameLog=")
                    .append(strThisFileNameLog).append(';').append("\r\n");
        }
        if (strThisFileNameGood != null) // Datei mit bearbeitbaren Sätzen
        {
            sbReturn.append("FileNameGood=")
                    .append(strThisFileNameGood).append(';').append("\r\n");
        }
        if (strThisFileNameBad != null) // Datei mit nicht bearbeitbaren Sätzen
        {
            sbReturn.append("FileNameBad=")
                    .append(strThisFileNameBad).append(';').append("\r\n");
        }
        if (strThisFileNamePop != null) // Datei mit nicht geposteten Sätzen
        {
            sbReturn.append("FileNamePop=")
                    .append(strThisFileNamePop).append(';').append("\r\n");
        }
        return (sbReturn.toString());
    } // toString

    /**
     * Liest eine Datei und liefert die durch Leerraum getrennten Wörter
     * als Stringliste.
     */
    public String[] astrReadStrings(String strFileName) throws HitException {
        // Returns the whitespace-separated words of a whole file, with line breaks treated as
        // plain separators.
        BufferedReader objStream = null;
        StringBuffer sbBuffer = null;
        String strLine = "";
        String[] astrLines = null;
        StringTokenizer objParser = null;
        int intFields = 0;
        try {
            // FileReader uses the platform's default character set.
            objStream = new BufferedReader(new FileReader(strFileName));
            sbBuffer = new StringBuffer(80);
            // die gesamte Datei zu einem String zusammenfassen
            while ((strLine = objStream.readLine()) != null) {
                // A space is added after each line so the last word of one line and the first word
                // of the next stay separate, e.g. "a b" and "c" become "a b c ".
                sbBuffer.append(strLine).append(' ');
            }
            // den String zerteilen ...
            objParser = new StringTokenizer(sbBuffer.toString());
            // die Anzahl Strings feststellen ...
            intFields = objParser.countTokens();
            // und den String-Satz anlegen (und dimensionieren)
            astrLines = new String[intFields];
            // Jetzt den zerlegten String in den Satz eintragen
            for (int intI = 0; intI < intFields; intI++) {
                astrLines[intI] = objParser.nextToken();
            }
        } // try
        catch (Exception e1) {
            // Any I/O failure is reported with the file name only; the original exception is not
            // kept.
            throw new HitException(2,
                    "Fehler beim Lesen der Datei <" + strFileName + ">.");
        }
        finally {
            // The reader is closed on every path, and an error while closing is ignored so it
            // cannot replace the exception thrown above.
            try {
                if (objStream != null) {
                    objStream.close();
                }
            } catch (Exception e1) {
            }
        } // finally
        return (astrLines);
    } // astrReadStrings

} // DraveVexParms
