package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;

/**
 * A transport that works over another one, its delegate.
 */
public abstract class TLayeredTransport extends TTransport {
    /**
     * Not final, and read by TTransportManager to reach the innermost transport.
     */
    protected TTransport delegate;

    public TLayeredTransport(TTransport delegate) {
        this.delegate = delegate;
    }

    /**
     * @return the id of the application at the other end, or null when no layer knows it.
     */
    public String getPeerAppId() {
        return peerAppIdOf(delegate);
    }

    /**
     * Asks each delegate in turn, down to a layer that overrides getPeerAppId. Gives null for a
     * transport that is not layered.
     */
    public static String peerAppIdOf(TTransport transport) {
        return transport instanceof TLayeredTransport ? ((TLayeredTransport) transport).getPeerAppId() : null;
    }
}
