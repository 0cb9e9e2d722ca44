package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * ServerTransport for the Cached Objects. This class does not accept any
 * incoming requests but the TWpObjectCacheTransport implementation will
 * handle the cached objects.
 */
public class TWpObjectCacheServerTransport extends TServerTransport {

    /**
     * Listening has no effect because there is no connection to accept here.
     */
    @Override
    public void listen() throws TTransportException {
        // noop
        return;
    }

    @Override
    public void close() {
        // noop
    }

    /**
     * Every accept fails, so a server loop on this transport stops at its first accept rather than
     * waiting.
     */
    @Override
    public TTransport acceptImpl() throws TTransportException {
        throw new TTransportException(
                "Can't accept connections with this transport.");

    }

}
