package com.amazon.whisperlink.transport;

import org.apache.thrift.TException;

/**
 * The peer of a connection failed authentication or lacks the access the service requires.
 */
public class AuthorizationException extends TException {
    /**
     * A TException, so it passes through thrift calls that declare TException.
     */
    public AuthorizationException(String message) {
        super(message);
    }
}
