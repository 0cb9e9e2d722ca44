package com.amazon.whisperlink.exception;

/**
 * A connection attempt failed in a way that another attempt may fix; carries the failure itself.
 */
public class RetryableException extends Exception {
    /**
     * Kept apart from the cause so callers get it typed as Exception rather than Throwable.
     */
    private final Exception underlyingException;

    public RetryableException(String message, Exception underlyingException) {
        super(message, underlyingException);
        this.underlyingException = underlyingException;
    }

    public Exception getUnderlyingException() {
        return underlyingException;
    }
}
