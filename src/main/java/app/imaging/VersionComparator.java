package app.imaging;

/**
 * Compares dotted version strings such as "4.1.0" part by part as numbers; a missing part counts
 * as 0, so "4.1" equals "4.1.0".
 */
public final class VersionComparator {

    /**
     * @return whether version is min or later
     * @throws IllegalArgumentException when either string is null, empty or has a part that is not
     *                                  a number
     */
    public static boolean isAtLeast(String version, String min) {
        int[] a = parse(version);
        int[] b = parse(min);
        // Walks to the longer array: "4.1" against "4.1.2" compares 1 with 1, then 0 with 2, so
        // false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x > y;
            }
        }
        // All parts equal counts as at least, so a version meets itself.
        return true;
    }

    private static int[] parse(String version) {
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Not a version: " + version);
        }
        // split drops trailing empty parts, so "4.1." parses as 4.1, while an empty middle part as
        // in "4..1" fails parseInt.
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not a version: " + version);
            }
        }
        return numbers;
    }
}
