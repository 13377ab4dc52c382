// Stand-in for the platform's string helpers.
package com.talbero.framework.util;

/**
 * String tests.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true where the text, trimmed, parses as a long
     */
    public static boolean isLong(String inText) {
        if (inText == null) {
            return false;
        }
        try {
            Long.parseLong(inText.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
