/*
 * Records in LocalPreferences, under each card type's enum name, the wall-clock time in
 * milliseconds when that card was last shown. It also writes the same time under the ANY key
 * whenever any card is shown. It answers how long ago a card was shown in whole hours or days. The
 * public shown flag lives only in this instance and is separate from the stored times.
 */
package ui.cards;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.settings.LocalPreferences;

import java.util.Date;

public class CardHistory {

    /**
     * 24 * 365 * 100 = 876,000 hours, or 100 years, returned when no time is stored so that a
     * never-shown card reads as shown long ago.
     */
    public static final int MAX_HOURS = 24 * 365 * 100;
    public static final int MAX_DAYS = 365 * 100;

    public boolean shown = false;

    public void markShown(@NonNull CardType card) {
        // @NonNull is not enforced at run time, so a null card is ignored here rather than failing
        // on name().
        if (card == null) return;

        shown = true;

        // Set the last time someone has seen ANY card
        LocalPreferences.putLong(CardType.ANY.name(), new Date().getTime());
        // Also remember last time THIS card was seen
        LocalPreferences.putLong(card.name(), new Date().getTime());
    }

    public boolean wasShown(@NonNull CardType card) {
        // Reads only the stored time, not the shown flag; a stored value of 0 or less counts as
        // never shown.
        if (LocalPreferences.getLong(card.name()) > 0) {
            return true;
        }
        return false;
    }

    public long hoursSinceShown(@NonNull CardType card) {
        if (card == null) return MAX_HOURS;
        long lastShown = LocalPreferences.getLong(card.name());
        if (lastShown == 0) return MAX_HOURS;
        // Integer division truncates, so 90 minutes (5,400,000 ms / 3,600,000) gives 1 hour.
        return (new Date().getTime() - lastShown) / (60 * 60 * 1000);
    }

    public long daysSinceShown(@NonNull CardType card) {
        if (card == null) return MAX_DAYS;
        long lastShown = LocalPreferences.getLong(card.name());
        if (lastShown == 0) return MAX_DAYS;
        // 36 hours (129,600,000 ms / 86,400,000) gives 1 day.
        return (new Date().getTime() - lastShown) / (24 * 60 * 60 * 1000);
    }

    @VisibleForTesting
    public void resetAll() {
        LocalPreferences.remove(CardType.ANY.name());
        LocalPreferences.remove(CardType.CAST_INTRODUCTION.name());
        LocalPreferences.remove(CardType.SMART_INSTALL.name());
        LocalPreferences.remove(CardType.FINDING_DEVICE.name());
        LocalPreferences.remove(CardType.DEVICE_SELECTION.name());
        LocalPreferences.remove(CardType.PAIRING.name());
        LocalPreferences.remove(CardType.MANUAL_APP_INSTALL.name());
        LocalPreferences.remove(CardType.APP_INSTALL.name());
        LocalPreferences.remove(CardType.DEVICE_STATUS.name());
        LocalPreferences.remove(CardType.PLAYER.name());
        LocalPreferences.remove(CardType.UNEXTENDED_PLAYER.name());
    }
}
