package tv.belsario.utils;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour up. */
    public static String getDisplayTimeText(int ms) {
        // Negative input shows as 0:00. 65000 ms gives "1:05"; 3725000 ms gives "1:02:05".
        int seconds = Math.max(ms, 0) / 1000;
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** The first {@code max} characters of {@code s}; null stays null. */
    public static String subString(String s, int max) {
        // A string no longer than max is returned unchanged.
        return s == null || s.length() <= max ? s : s.substring(0, max);
    }
}
