package com.amazon.whisperplay;

/**
 * WhisperPlay could not start or stopped on an unrecoverable error.
 */
public class WPFatalException extends Exception {
    /**
     * Carries only a message; no cause is kept.
     */
    public WPFatalException(String message) {
        super(message);
    }
}
