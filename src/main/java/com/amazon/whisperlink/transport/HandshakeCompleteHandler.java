package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;

/**
 * Told when a WhisperLink connection has exchanged its headers.
 */
public interface HandshakeCompleteHandler {
    /**
     * Passed the transport whose header exchange finished.
     */
    void handleHandshakeComplete(TTransport transport);
}
