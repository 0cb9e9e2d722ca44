package com.amazon.whisperlink.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        // Null counts as empty. Whitespace-only text does not.
        return s == null || s.length() == 0;
    }

    /** True if both are null or both hold the same text. */
    public static boolean sameString(String a, String b) {
        // Testing a for null first keeps equals from being called on null.
        return a == null ? b == null : a.equals(b);
    }
}
