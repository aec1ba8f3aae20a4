/*
 * Checks the plate normalisation and the Latin-to-Cyrillic conversion of CyrillicTransliterator on
 * fixed strings.
 */
package com.midatix.android.parkingmanijak.logging;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TransliterationTest {

    @Test
    public void platesForSmsAreUppercasedAndFilteredWithSpecialLettersFoldedOrKept() {
        // Separators are dropped; normalizePlate also folds č, ć, š, đ and ž to plain letters.
        assertEquals("NS123CCSDZ", CyrillicTransliterator.normalizePlate("ns-123 čćšđž"));
        assertEquals("NS123ČĆŠĐŽ", CyrillicTransliterator.uppercaseAlphanumeric("ns-123 čćšđž"));
        assertEquals("", CyrillicTransliterator.normalizePlate("- *"));
    }

    @Test
    public void latinIsWrittenInCyrillicWithDigraphsFirst() {
        assertEquals("БГ", CyrillicTransliterator.toCyrillic("BG"));
        // Two-letter Latin sequences become one Cyrillic letter each: LJ gives Љ, Nj gives Њ, DŽ
        // gives Џ, and Dj and dj give Ђ and ђ.
        assertEquals("ЉЊЏЂ ђ", CyrillicTransliterator.toCyrillic("LJNjDŽDj dj"));
        assertEquals("ШЋ12 A", CyrillicTransliterator.toCyrillic("ŠĆ12 A"));
    }
}
