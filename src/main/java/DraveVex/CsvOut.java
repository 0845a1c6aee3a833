package DraveVex;

import HitUpros.CsvTokenizer;
import HitUpros.HitException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Hilfsmethoden fuer Ausgabe in CSV-Format
 */

public class CsvOut {


    /**
     * Fuegt eine Liste von Spalten an eine CSV-Datei an.
     *
     * @param strFilename  der Name der Datei
     * @param vstr         die Spaltennamen
     * @param bWithQuote   true: jede neue Spalte wird in den Datenzeilen mit %-- belegt
     * @throws HitException fuer alle moeglichen IO-Fehler und fuer "Datei nicht gefunden"
     */
    public static final void addColumns(String strFilename, Vector vstr, boolean bWithQuote)
            throws HitException {
        // Null file name or null column list makes this a silent no-op, with no exception.
        if (strFilename == null || vstr == null) {
            return;
        }

        BufferedReader br = null;
        PrintWriter pw = null;
        try {
            // Datei anoeffnen
            FileReader fr = new FileReader(strFilename);
            br = new BufferedReader(fr);

            // Zwischendatei anlegen
            StringBuffer sbWork = new StringBuffer(strFilename);
            // The work file sits next to the original and replaces it only after every line has
            // been copied.
            sbWork.append(".\u00a7\u00a7\u00a7");
            FileOutputStream fos = new FileOutputStream(sbWork.toString());
            pw = new PrintWriter(fos);

            // Ueberschriften-Zeile erzeugen
            String strHeader = br.readLine();
            if (strHeader == null) {
                strHeader = "";
            }
            StringBuffer sbNewHeader = new StringBuffer(strHeader);
            StringBuffer sbFooter = new StringBuffer("");
            Enumeration enumNames;
            // With an empty or missing header line the first new name gets no leading separator.
            boolean bFirstNames = (strHeader.length() == 0);
            for (enumNames = vstr.elements(); enumNames.hasMoreElements();) {
                String str = (String) enumNames.nextElement();
                if (bFirstNames) {
                    bFirstNames = false;
                } else {
                    sbNewHeader.append(";");
                    sbFooter.append(";");
                }
                sbNewHeader.append(str);
                // Each data line gains one field per new column, e.g. names a,b with quoting give
                // the footer ";%--;%--".
                sbFooter.append(bWithQuote ? "%--" : "");
            }
            String strFooter = sbFooter.toString();
            pw.println(sbNewHeader.toString());

            // jede weitere Zeile in Zwischendatei schreiben
            String strLine;
            while ((strLine = br.readLine()) != null) {
                pw.print(strLine);
                pw.println(strFooter);
            }

            // Dateien schliessen und umbenennen
            pw.flush();
            pw.close();
            br.close();
            File fOrg = new File(strFilename);
            // The original is deleted before the rename. If the rename then fails, only the work
            // file with the suffix remains.
            if (!fOrg.delete()) {
                throw new HitException(3, "Kann Datei <" + strFilename + "> nicht l\u00f6schen!");
            }
            File fNew = new File(sbWork.toString());
            if (!fNew.renameTo(fOrg)) {
                throw new HitException(3, "Kann Datei <" + sbWork.toString()
                        + "> nicht umbenennen in <" + strFilename + ">!");
            }
        } catch (java.io.IOException e) {
            throw new HitException(3, "Kann Datei <" + strFilename + "> nicht \u00f6ffnen: "
                    + e.toString());
        } finally {
            if (pw != null) pw.close();
            try { if (br != null) br.close(); } catch (IOException e) { }
        }
    }


    /**
     * Liest die Spaltennamen aus einer CSV-Datei.
     *
     * @param strFilename  der Name der Datei
     * @return alle Spaltennamen als String-Array, null bei leerer Datei
     * @throws HitException fuer alle moeglichen IO-Fehler und fuer "Datei nicht gefunden"
     */
    public static final String[] getFieldnames(String strFilename)
            throws HitException {
        BufferedReader br = null;
        try {
            // Datei anoeffnen
            FileReader fr = new FileReader(strFilename);
            br = new BufferedReader(fr);

            // erste Zeile lesen (Spaltennamen)
            String strLine = br.readLine();
            // An empty file yields null, not an empty array.
            if (strLine == null) {
                br.close();
                return null;
            }

            // Split der Zeile in einzelne Words
            CsvTokenizer csv1 = new CsvTokenizer(strLine);
            String[] astrWords = csv1.astrGetStringArray();

            br.close();      // Datei schliessen
            return astrWords;
        } catch (java.io.IOException e) {
            throw new HitException(3, "Kann Datei <" + strFilename + "> nicht \u00f6ffnen: "
                    + e.toString());
        } finally {
            try { if (br != null) br.close(); } catch (IOException e) { }
        }
    }


    /**
     * Fuegt der Liste vstrFieldnames eine Liste von Spaltennamen an.
     * Belegt ferner viPos mit den ermittelten Positionen der neuen Spaltennamen.
     *
     * @param vstrFieldnames Alle bekannten Spaltennamen
     * @param viPos          anzufuellende Liste der Positionen
     * @param vstrNames      die neuen Feldnamen
     * @return alle Feldnamen, die nicht bekannt waren, null, falls alle bekannt waren
     */
    public static final Vector addFieldnames(Vector vstrFieldnames, Vector viPos, Vector vstrNames) {
        // Sized for the worst case where every name in vstrNames is new.
        int[] aiPos = new int[vstrNames.size() + vstrFieldnames.size()];
        int iCntNew = vstrFieldnames.size();   // Zaehler fuer neue Felder
        int iWrkPos = 0;    // Position in der Liste der neuen Feldnamen
        int i;
        Vector vstrNew = new Vector();

        // Vorbereiten von aiPos
        for (i = 0; i < aiPos.length; i++) {
            // -1 marks a known field that vstrNames does not contain.
            aiPos[i] = -1;
        }

        // fuer alle neuen Fieldnames
        for (Enumeration enumA = vstrNames.elements(); enumA.hasMoreElements(); iWrkPos++) {
            String strA = (String) enumA.nextElement();

            // pruefen, ob Feld schon bekannt ist
            boolean bFound = false;
            i = 0;
            for (Enumeration enumB = vstrFieldnames.elements(); enumB.hasMoreElements(); i++) {
                if (((String) enumB.nextElement()).equals(strA)) {
                    // aiPos is indexed like vstrFieldnames and holds the position in vstrNames. A
                    // repeated name keeps its last position.
                    aiPos[i] = iWrkPos;
                    bFound = true;
                    break;
                }
            }

            // neuer Name: anfuegen
            if (!bFound) {
                aiPos[iCntNew++] = iWrkPos;
                vstrNew.addElement(strA);
                // vstrFieldnames is changed in place. Example: fields a,b and names b,c give
                // fields a,b,c, positions -1,0,1 and the result c.
                vstrFieldnames.addElement(strA);
            }
        }

        // in Daten aus aiPos umwandeln
        viPos.removeAllElements();
        for (i = 0; i < iCntNew; i++) {
            viPos.addElement(new Integer(aiPos[i]));
        }
        viPos.trimToSize();

        // null, not an empty Vector, when every name was already known.
        return vstrNew.isEmpty() ? null : vstrNew;
    }


}
