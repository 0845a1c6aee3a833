/*
 * Prints the character encoding that an InputStreamReader uses when no charset is given, which is
 * the platform default.
 */
package DraveVex;

import java.io.InputStreamReader;
import java.io.StringBufferInputStream;

/**
 *  Gibt das verwendete Character-Encoding auf der Konsole aus.
 */
public class DumpCharEncoding {
    public static void main(String args[]) {
        // No charset is passed, so the reported encoding does not depend on the test text.
        InputStreamReader isr = new InputStreamReader(new StringBufferInputStream("Das ist ein Test mit \u00e4, \u00f6 und \u00fc."));

        System.out.println("Verwendetes Character Encoding: " + isr.getEncoding());
    }
}
