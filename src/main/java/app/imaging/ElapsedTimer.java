/*
 * Measures wall-clock milliseconds since the first mark and since the latest mark. A value of zero
 * means unset, so reads before any mark() return the time since the epoch.
 */
package app.imaging;

import java.util.Calendar;

public class ElapsedTimer {

    public long startMillis;
    public long lastMillis;

    public ElapsedTimer() {
    }

    public void reset() {
        startMillis = 0;
        lastMillis = 0;
    }

    public void mark() {
        lastMillis = Calendar.getInstance().getTimeInMillis();
        // Only the first mark after construction or reset() sets the start time.
        if (startMillis == 0)
            startMillis = lastMillis;
    }

    public int getElapsedSinceStart() {
        long currentMillis = Calendar.getInstance().getTimeInMillis();
        // If the clock moves backwards, the result is 0.
        if (currentMillis > startMillis)
            return (int) Math.ceil(currentMillis - startMillis);

        return 0;
    }

    public int getElapsedSinceLast() {
        long currentMillis = Calendar.getInstance().getTimeInMillis();
        if (currentMillis > lastMillis)
            return (int) Math.ceil(currentMillis - lastMillis);

        return 0;
    }
}
