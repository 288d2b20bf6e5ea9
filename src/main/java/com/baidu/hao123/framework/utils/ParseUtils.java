package com.baidu.hao123.framework.utils;

/**
 * Lenient parsing of numbers from text.
 */
public final class ParseUtils {

    private ParseUtils() {
    }

    /**
     * The integer in the text, ignoring surrounding blanks; 0 when there is none.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
