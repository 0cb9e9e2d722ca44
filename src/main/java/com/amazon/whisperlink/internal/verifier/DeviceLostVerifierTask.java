package com.amazon.whisperlink.internal.verifier;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A check, due after a delay, whether a device lost on a channel can be reached again. Each
 * follow-up waits twice as long, until the wait would pass {@link #MAX_DELAY_MILLIS}.
 */
public class DeviceLostVerifierTask implements Delayed {
    /**
     * Doubling from 1 minute gives 2, 4, 8 and 16 minutes. The next doubling is 32, which passes
     * this cap, so the chain ends.
     */
    private static final long MAX_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private final long delay;
    private final long dueTime;
    private final UuidChannelPair pair;

    public DeviceLostVerifierTask(long delay, String uuid, String channel) {
        this.delay = delay;
        // The due time is fixed at creation from the wall clock. Once the task is overdue,
        // getDelay turns negative.
        this.dueTime = System.currentTimeMillis() + delay;
        this.pair = new UuidChannelPair(uuid, channel);
    }

    public String getUuid() {
        return pair.getUuid();
    }

    public String getChannel() {
        return pair.getChannel();
    }

    public boolean isSameTask(String uuid, String channel) {
        // Compares uuid and channel only. Delay and due time are ignored.
        return pair.equals(new UuidChannelPair(uuid, channel));
    }

    /** The follow-up check, or null once the back-off has reached its limit. */
    public DeviceLostVerifierTask getNextTask() {
        long next = delay * 2;
        // next > 0 also ends the chain when the delay is zero or negative, or when doubling
        // overflows a long.
        return next > 0 && next <= MAX_DELAY_MILLIS ? new DeviceLostVerifierTask(next, getUuid(), getChannel()) : null;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(dueTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        // Orders by time left, soonest first, as Delayed requires.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
    }
}
