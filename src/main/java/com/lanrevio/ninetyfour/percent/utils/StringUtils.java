/*
 * Normalizes text for comparison. simplifiedString lowercases, turns punctuation into spaces,
 * strips accents by NFD decomposition, then maps the remaining letters through NONDIACRITICS,
 * whose punctuation and space entries map to DEFAULT_REPLACE so those characters vanish.
 * simplifiedLetter applies a similar pass to a single letter, keeps three umlauts, and returns the
 * letter uppercased. initNonDiacriticsMap fills the map lazily and simplifiedString calls it
 * before stripNonDiacritics, which converts nothing while the map is empty.
 */
package com.lanrevio.ninetyfour.percent.utils;

import java.text.Normalizer;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String DIACRITICS_AND_FRIENDS = Pattern
            .quote("[\\p{InCombiningDiacriticalMarks}\\p{IsLm}\\p{IsSk}]+");

    public static final String DEFAULT_REPLACE = "";

    /**
     * Keyed by one-character strings, because stripNonDiacritics looks up substring(i, i + 1); a
     * longer key would never match.
     */
    private static final Map<String, String> NONDIACRITICS = new TreeMap<>();

    private static void initNonDiacriticsMap() {
        // Fills the map only while it is empty, so later calls add nothing.
        if (NONDIACRITICS.size() == 0) {
            String explicit = DEFAULT_REPLACE;
            NONDIACRITICS.put(".", explicit);
            NONDIACRITICS.put("\"", explicit);
            NONDIACRITICS.put("'", explicit);
            // Space also maps to DEFAULT_REPLACE, so every space left by the regex steps in
            // simplifiedString is removed rather than kept between words.
            NONDIACRITICS.put(" ", explicit);
            NONDIACRITICS.put("]", explicit);
            NONDIACRITICS.put("[", explicit);
            NONDIACRITICS.put(")", explicit);
            NONDIACRITICS.put("(", explicit);
            NONDIACRITICS.put("=", explicit);
            NONDIACRITICS.put("!", explicit);
            NONDIACRITICS.put("/", explicit);
            NONDIACRITICS.put("\\", explicit);
            NONDIACRITICS.put("&", explicit);
            NONDIACRITICS.put(",", explicit);
            NONDIACRITICS.put("?", explicit);
            NONDIACRITICS.put("\u00b0", explicit);
            NONDIACRITICS.put("|", explicit);
            NONDIACRITICS.put("<", explicit);
            NONDIACRITICS.put(">", explicit);
            NONDIACRITICS.put(";", explicit);
            NONDIACRITICS.put(":", explicit);
            NONDIACRITICS.put("_", explicit);
            NONDIACRITICS.put("#", explicit);
            NONDIACRITICS.put("~", explicit);
            NONDIACRITICS.put("+", explicit);
            NONDIACRITICS.put("*", explicit);
            // NFD does not split these letters into a base letter plus a mark, so the
            // mark-stripping step leaves them alone and this table supplies their ASCII forms.
            NONDIACRITICS.put("\u0141", "l");
            NONDIACRITICS.put("\u0142", "l");
            NONDIACRITICS.put("\u00df", "ss");
            NONDIACRITICS.put("\u00e6", "ae");
            NONDIACRITICS.put("\u0153", "oe");
            NONDIACRITICS.put("\u00f8", "o");
            NONDIACRITICS.put("\u00a9", "c");
            NONDIACRITICS.put("\u00d0", "d");
            NONDIACRITICS.put("\u00f0", "d");
            NONDIACRITICS.put("\u0110", "d");
            NONDIACRITICS.put("\u0111", "d");
            NONDIACRITICS.put("\u0189", "d");
            NONDIACRITICS.put("\u0256", "d");
            NONDIACRITICS.put("\u00fe", "th");
            NONDIACRITICS.put("\u00de", "th");
        }
    }

    /**
     * Remove Diacritics char and all bad char and lowerCase the String
     *
     * @param str String to Convert
     * @return Lower case Simplified String with no diacritics char
     */
    public static String simplifiedString(String str) {

        if (str == null) return null;

        // Example: "Crème Brûlée!" becomes "crème brûlée " after lowercasing and the punctuation
        // passes, then "creme brulee " once the marks are stripped, then "cremebrulee" once the
        // map removes the spaces.
        String string = str.toLowerCase();
        string = string.replaceAll("[|?*<\":>+\\[\\]/']", " ");
        // Java's \p{Punct} matches ASCII punctuation only, so non-ASCII symbols survive this step
        // unless the map removes them later.
        string = string.replaceAll("\\p{Punct}", " ");

        string = Normalizer.normalize(string, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        string = pattern.matcher(string).replaceAll("");

        initNonDiacriticsMap();
        string = stripNonDiacritics(string);

        return string.toLowerCase();
    }

    /**
     * Remove Diacritics char and all bad char and upperCase the String
     *
     * @param str String to Convert
     * @return Upper case Simplified String with no diacritics char
     */
    public static String simplifiedLetter(String str) {

        if (str == null) return null;

        String string = str.toLowerCase();
        AppLog.d("str: " + string);
        // Compares the whole string, so only an input that is exactly one of these three umlauts
        // keeps its marks; "Ä" returns "Ä", while "É" returns "E".
        if (!string.equals("\u00e4") && !string.equals("\u00f6") && !string.equals("\u00fc")) {
            AppLog.d("passe");

            string = string.replaceAll("[|?*<\":>+\\[\\]/']", " ");
            string = string.replaceAll("\\p{Punct}", " ");

            string = Normalizer.normalize(string, Normalizer.Form.NFD);
            Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
            string = pattern.matcher(string).replaceAll("");
        }

        AppLog.d("str: " + string.toUpperCase());

        // Uppercasing this letter gives the two-letter "SS", so it is returned lowercase to stay
        // one character.
        if (string.equals("\u00df")) {
            return string.toLowerCase();

        } else {
            return string.toUpperCase();
        }
    }

    private static String stripNonDiacritics(String input) {

        StringBuffer output = new StringBuffer();
        String prevConvertedStr = null;
        for (int i = 0; i < input.length(); i++) {
            // Looks up each char on its own. A char absent from the map, including each half of a
            // surrogate pair, is appended unchanged.
            String convertedStr = NONDIACRITICS.get(input.substring(i, i + 1));
            if (convertedStr == null) {
                convertedStr = String.valueOf(input.charAt(i));
            }
            if (DEFAULT_REPLACE.equals(prevConvertedStr)
                    && DEFAULT_REPLACE.equals(convertedStr)) {
                convertedStr = "";
            } else {
                prevConvertedStr = convertedStr;
            }

            output.append(convertedStr);
        }

        if (output.length() > 0 && ' ' == output.charAt(output.length() - 1)) {
            output.deleteCharAt(output.length() - 1);
        }

        return output.toString();
    }

    /**
     * Removes diacritics characters
     */
    public static String removeAccents(String input) {
        // Strips combining marks only. Unlike simplifiedString, it keeps case, punctuation and
        // spaces, and letters that NFD does not decompose stay as they are.
        return Normalizer.normalize(input, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Tests if the character is a punctuation or whitespace character
     */
    public static boolean isSpecialChar(char ele) {
        // \p{Punct} covers ASCII punctuation only, so non-ASCII punctuation returns false; \s also
        // accepts tabs and newlines.
        return String.valueOf(ele).matches("[\\p{Punct}\\s]+");
    }

    /**
     * Characters as a tweet counts them: Twitter shortens every web address to a 22-character
     * link, so each one counts 22 whatever its length; the rest counts one per code point.
     */
    public static int countCharacterForTwitter(String text) {
        int count = 0;
        int end = 0;
        Matcher matcher = android.util.Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            count += text.codePointCount(end, matcher.start()) + 22;
            end = matcher.end();
        }
        return count + text.codePointCount(end, text.length());
    }
}
