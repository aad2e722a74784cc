/*
 * Two text checks: whether a string is null or empty, and whether a string contains any character
 * outside a small allowed set.
 */
package lanrotra.callvoicechnager.utils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches any one character that is not a letter or number in any script, a space, '_' or '-'.
     */
    private static final Pattern SPECIAL_CHARACTER = Pattern.compile("[^\\p{L}\\p{N} _-]");

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * True when the text holds a character other than a letter, a digit, a space, '_' or '-'.
     */
    public static boolean isContainsSpecialCharacter(String text) {
        // find stops at the first match, so "ab!" returns true on '!'.
        return SPECIAL_CHARACTER.matcher(text).find();
    }
}
