/*
 * Tracks a start time and a non-negative minimum interval for one pair, and reports when that
 * interval has strictly passed.
 */
package com.amazon.whisperlink.internal.verifier;

public class DeviceFoundVerifierRecord {
    private long lastExecutionTime;
    private final long minExecutionInterval;

    public DeviceFoundVerifierRecord(long minExecutionInterval) {
        if (minExecutionInterval >= 0) {
            this.minExecutionInterval = minExecutionInterval;
            this.lastExecutionTime = System.currentTimeMillis();
            return;
        }
        throw new IllegalArgumentException("Invalid timestamp=" + minExecutionInterval);
    }

    public synchronized boolean needRecheck() {
        long now = System.currentTimeMillis();
        boolean clockMovedBack = now - this.lastExecutionTime < 0;
        if (clockMovedBack) {
            this.lastExecutionTime = now;
        }
        // With interval 30000 and last time 1000, now 31000 gives 30000, which is not more, so
        // false; now 31001 gives true. A clock that moved back resets the time and also returns
        // true.
        return clockMovedBack || now - this.lastExecutionTime > this.minExecutionInterval;
    }

    public synchronized void setLastExecutionTime(long executionTime) {
        this.lastExecutionTime = executionTime;
    }
}
