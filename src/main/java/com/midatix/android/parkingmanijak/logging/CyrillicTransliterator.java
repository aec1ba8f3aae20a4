/*
 * Converts Serbian Latin-script text to Cyrillic and reduces strings to uppercase letters and
 * digits for comparing plates. The three public methods are independent static helpers with no
 * shared state. toCyrillic first replaces the two-letter digraphs with single Cyrillic letters,
 * then passes each remaining character through toCyrillicChar.
 */
package com.midatix.android.parkingmanijak.logging;

import android.annotation.SuppressLint;

public class CyrillicTransliterator {

    /**
     * Maps one character at a time. Anything without a case, including Latin a, e, j, o, digits
     * and punctuation, falls through to default and is returned unchanged.
     */
    private static char toCyrillicChar(char latinChar) {
        switch (latinChar) {
            case 'b': return 'б'; case 'B': return 'Б';
            case 'v': return 'в'; case 'V': return 'В';
            case 'g': return 'г'; case 'G': return 'Г';
            case 'd': return 'д'; case 'D': return 'Д';
            case 'ž': return 'ж'; case 'Ž': return 'Ж';
            case 'z': return 'з'; case 'Z': return 'З';
            case 'i': return 'и'; case 'I': return 'И';
            case 'k': return 'к'; case 'K': return 'К';
            case 'l': return 'л'; case 'L': return 'Л';
            case 'm': return 'м'; case 'M': return 'М';
            case 'n': return 'н'; case 'N': return 'Н';
            case 'p': return 'п'; case 'P': return 'П';
            case 'r': return 'р'; case 'R': return 'Р';
            case 's': return 'с'; case 'S': return 'С';
            case 't': return 'т'; case 'T': return 'Т';
            case 'ć': return 'ћ'; case 'Ć': return 'Ћ';
            case 'u': return 'у'; case 'U': return 'У';
            case 'f': return 'ф'; case 'F': return 'Ф';
            case 'h': return 'х'; case 'H': return 'Х';
            case 'c': return 'ц'; case 'C': return 'Ц';
            case 'č': return 'ч'; case 'Č': return 'Ч';
            case 'đ': return 'ђ'; case 'Đ': return 'Ђ';
            case 'š': return 'ш'; case 'Š': return 'Ш';
            default: return latinChar;
        }
    }

    @SuppressLint("DefaultLocale")
    public static String normalizePlate(String text) {
        // Uses the default locale for uppercasing, which is why the lint warning is suppressed on
        // the method.
        text = text.toUpperCase();
        // Folds the uppercase diacritic letters to their base letters so the filter below keeps
        // them. For example, "bg 123-čš" becomes "BG 123-ČŠ", then "BG 123-CS", and the filter
        // turns it into "BG123CS".
        text = text.replace("Č", "C");
        text = text.replace("Ć", "C");
        text = text.replace("Š", "S");
        text = text.replace("Đ", "D");
        text = text.replace("Ž", "Z");

        String filteredText = "";
        // Only ASCII A to Z and 0 to 9 survive. Spaces, dashes and any letter not folded above are
        // dropped.
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < text.length(); ++i) {
            String s = text.substring(i, i + 1);
            if (allowedChars.contains(s))
                filteredText += s;
        }

        return filteredText;
    }

    @SuppressLint("DefaultLocale")
    public static String uppercaseAlphanumeric(String text) {
        text = text.toUpperCase();

        String filteredText = "";
        // Unlike normalizePlate, this keeps the five uppercase diacritic letters as they are, so
        // "ž-1" becomes "Ž1" rather than "Z1".
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZŽŠĐČĆ0123456789";
        for (int i = 0; i < text.length(); ++i) {
            String s = text.substring(i, i + 1);
            if (allowedChars.contains(s))
                filteredText += s;
        }

        return filteredText;
    }

    public static String toCyrillic(String text) {
        // Digraphs must be replaced before the per-character pass, or "nj" would come out as н
        // followed by an unchanged j. Only lower, title and all-caps forms are matched, so "lJ" is
        // left as two letters.
        text = text.replace("lj", "љ");
        text = text.replace("Lj", "Љ");
        text = text.replace("LJ", "Љ");

        text = text.replace("nj", "њ");
        text = text.replace("Nj", "Њ");
        text = text.replace("NJ", "Њ");

        text = text.replace("dž", "џ");
        text = text.replace("Dž", "Џ");
        text = text.replace("DŽ", "Џ");

        text = text.replace("dj", "ђ");
        text = text.replace("Dj", "Ђ");
        text = text.replace("DJ", "Ђ");

        // Builds the result one mapped character at a time, so the length changes only through the
        // digraph replacements above.
        String transliterated = "";
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            transliterated += toCyrillicChar(ch);
        }
        return transliterated;
    }
}
