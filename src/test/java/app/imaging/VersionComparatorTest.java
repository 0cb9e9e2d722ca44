/*
 * Checks that VersionComparator.isAtLeast compares dot-separated parts as integers, with missing
 * trailing parts counting as zero, and throws IllegalArgumentException for null, empty or
 * non-numeric input.
 */
package app.imaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VersionComparatorTest {

    @Test
    public void comparesPartByPartAsNumbers() {
        assertTrue(VersionComparator.isAtLeast("4.1.0", "4.1.0"));
        // Numeric order, not text order: 10 beats 9, although "10" sorts before "9" as a string.
        assertTrue(VersionComparator.isAtLeast("4.10.0", "4.9.9"));
        assertTrue(VersionComparator.isAtLeast("5", "4.1.0"));
        // "4.1" equals "4.1.0" because the missing third part counts as 0.
        assertTrue(VersionComparator.isAtLeast("4.1", "4.1.0"));
        assertFalse(VersionComparator.isAtLeast("4.0.9", "4.1.0"));
        // The first part decides: 3 is less than 4, whatever follows.
        assertFalse(VersionComparator.isAtLeast("3.99", "4"));
    }

    @Test
    public void rejectsWhatIsNotAVersion() {
        for (String bad : new String[]{null, "", "4.x.1"}) {
            try {
                VersionComparator.isAtLeast(bad, "4.1.0");
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // the webOS connectors fall back to the base pairing level on this
            }
        }
    }
}
