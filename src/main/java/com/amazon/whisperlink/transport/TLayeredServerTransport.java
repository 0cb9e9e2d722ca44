/*
 * listen, close and interrupt are forwarded to the wrapped server transport, so its lifecycle
 * follows this one's. Subclasses supply accepting and the wrapping of each connection.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A server transport that wraps the connections another one accepts.
 */
public abstract class TLayeredServerTransport extends TServerTransport {
    /**
     * Protected and not final, so subclasses may read or replace the wrapped transport.
     */
    protected TServerTransport underlying;

    public TLayeredServerTransport(TServerTransport underlying) {
        this.underlying = underlying;
    }

    public TServerTransport getUnderlying() {
        return underlying;
    }

    @Override
    public void listen() throws TTransportException {
        underlying.listen();
    }

    @Override
    public void close() {
        underlying.close();
    }

    @Override
    public void interrupt() {
        underlying.interrupt();
    }
}
