package com.amazon.whisperlink.platform.listener;

/**
 * Told when the system clock or time zone is changed.
 */
public interface TimeChangeEventListener {
    /**
     * Only platform listeners that also implement AccountChangeListener receive this.
     */
    void handleSystemTimeChange();
}
