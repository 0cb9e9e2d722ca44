package app.diagnostics;

import app.settings.LocalPreferences;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Answers true when diagnostics may run: at most once a day. A true answer records the time.
 */
public class DiagnosticsThrottleCommand extends Command<Boolean> {

    public static final String LAST_DIAGNOSTICS_TIME_KEY = "key_last_diagnostics_time";
    public static final long MIN_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    @Override
    public void action(ICommandCallback<Boolean> callback) {
        long now = System.currentTimeMillis();
        // For example, a last run 86,340,000 ms ago is short of 86,400,000, so the answer is
        // false. A clock set back gives a negative gap and stays false until the clock catches up.
        boolean due = now - LocalPreferences.getLong(LAST_DIAGNOSTICS_TIME_KEY) >= MIN_INTERVAL_MS;
        if (due) {
            // Only a true answer is recorded, so refused checks do not push the next run back.
            LocalPreferences.putLong(LAST_DIAGNOSTICS_TIME_KEY, now);
        }
        callback.onSuccess(due);
    }
}
