/*
 * Supplies the "cache" channel, where no bytes are moved. Every server request, secure or not,
 * returns one shared TWpObjectCacheServerTransport that refuses all connections. Every client
 * request returns a new TWpObjectCacheTransport that holds only the service name, which is used to
 * look the processor up in that transport's static cache. Timeouts are ignored, and start and stop
 * do nothing.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Factory for {@link TWpObjectCacheTransport}.
 */
public class TWpObjectCacheChannelFactory implements
        TInternalCommunicationChannelFactory {
    private static final int PRIORITY = 1;
    public static final String COMM_CHANNEL_ID = "cache";
    /**
     * Shared by all factory instances. It is created on the first getServerTrans call and reused
     * after that.
     */
    private static TWpObjectCacheServerTransport gblServerTrans;
    private TransportFeatures features;

    private static TServerTransport getServerTrans() {
        if (gblServerTrans == null) {
            gblServerTrans = new TWpObjectCacheServerTransport();
        }
        return gblServerTrans;
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    @Override
    public TServerTransport getSecureServerTransport(String serviceName,
                                              int readWriteTimeoutMillis) throws TTransportException {
        return getServerTrans();
    }

    @Override
    public TServerTransport getServerTransport(String serviceName,
                                               int readWriteTimeoutMillis) throws TTransportException {
        return getServerTrans();
    }

    @Override
    public TTransport getTransport(String serviceName,
                                   int readWriteTimeoutMillis) throws TTransportException {
        // The timeout is unused because this transport never reads or writes. The service name is
        // its only state.
        return new TWpObjectCacheTransport(serviceName);
    }

    @Override
    public TTransport getSecureTransport(String serviceName, int readWriteTimeoutMillis) throws TTransportException {
        return new TWpObjectCacheTransport(serviceName);
    }


    @Override
    public void start() {
        //noop

    }

    @Override
    public void stop() {
        // noop

    }

    @Override
    public TransportFeatures getTransportFeatures() {
        // Built once per factory instance and then reused, so repeated calls return the same
        // object with priority 1.
        if (features == null) {
            features = new TransportFeatures();
            features.setPriority(PRIORITY);
        }
        return features;
    }


    @Override
    public int compareTo(TCommunicationChannelFactory other) {
        // The ordering comes only from the two TransportFeatures objects; channel ids play no
        // part.
        return getTransportFeatures().compareTo(other.getTransportFeatures());
    }

}
