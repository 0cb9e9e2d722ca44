/*
 * Thrift protocol exception that also records the first byte read from the stream. The header
 * protocols throw it when a header does not start with the expected letter, so a caller can see
 * which byte arrived instead.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.protocol.TProtocolException;

public class TWPProtocolException extends TProtocolException {
    /**
     * Set by every constructor; the other arguments go to the matching TProtocolException
     * constructor.
     */
    public byte firstByte;

    public TWPProtocolException(byte firstByte) {
        this.firstByte = firstByte;
    }

    public TWPProtocolException(byte firstByte, int type) {
        super(type);
        this.firstByte = firstByte;
    }

    public TWPProtocolException(byte firstByte, int type, String message) {
        super(type, message);
        this.firstByte = firstByte;
    }

    public TWPProtocolException(byte firstByte, String message) {
        super(message);
        this.firstByte = firstByte;
    }

    public TWPProtocolException(byte firstByte, int type, Throwable t) {
        super(type, t);
        this.firstByte = firstByte;
    }

    public TWPProtocolException(byte firstByte, Throwable t) {
        super(t);
        this.firstByte = firstByte;
    }

    public TWPProtocolException(byte firstByte, String message, Throwable t) {
        super(message, t);
        this.firstByte = firstByte;
    }

    public TWPProtocolException(byte firstByte, int type, String message, Throwable t) {
        super(message, t);
        this.firstByte = firstByte;
    }
}
