package com.amazon.whisperplay;

/**
 * WhisperPlay was used before it finished starting.
 */
public class WPNotReadyException extends Exception {
    /**
     * Always the same message, with no cause.
     */
    public WPNotReadyException() {
        super("WhisperPlay is not ready");
    }
}
