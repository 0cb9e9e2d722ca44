package com.amazon.whisperlink.util;

/**
 * Thrown when a platform facility (e.g. Bluetooth) is not available on this device.
 */
public class NotSupportedException extends Exception {
    /**
     * A checked exception, so callers must handle or declare it.
     */
    public NotSupportedException(String message) {
        super(message);
    }
}
