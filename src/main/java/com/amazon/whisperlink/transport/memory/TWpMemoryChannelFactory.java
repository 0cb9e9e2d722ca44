/*
 * Gives out in-memory Thrift transports for the "memory" channel. All instances share one static
 * TWpMemoryServerTransportManager. When a server transport from getServerTransport starts
 * listening, it registers under its service name. When a client transport from getTransport is
 * opened, it finds that server through the same manager. The secure variants simply call the plain
 * ones.
 */
package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

public class TWpMemoryChannelFactory implements TInternalCommunicationChannelFactory {
    private static final int PRIORITY = 1;
    private static final String COMM_CHANNEL_ID = "memory";
    /**
     * Static, so that clients and servers created by different factory instances still meet in one
     * registry.
     */
    private static final TWpMemoryServerTransportManager serverTransportManager = new TWpMemoryServerTransportManager();
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours and fits easily in an int.
     */
    private static final int DEFAULT_READ_WRITE_TIMEOUT = 3 * 60 * 60 * 1000;

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    @Override
    public TTransport getTransport(String serviceName, int readWriteTimeoutMillis) {
        // A zero or negative timeout falls back to the default. For example, 0 becomes 10,800,000
        // ms.
        if (readWriteTimeoutMillis <= 0) {
            readWriteTimeoutMillis = DEFAULT_READ_WRITE_TIMEOUT;
        }
        // The final true marks this as a client, so its open() connects to the listening server
        // transport through the manager.
        return new TWpMemoryTransport(serverTransportManager, serviceName, readWriteTimeoutMillis, true);
    }

    @Override
    public TTransport getSecureTransport(String serviceName, int readWriteTimeoutMillis) {
        return getTransport(serviceName, readWriteTimeoutMillis);
    }

    @Override
    public TServerTransport getServerTransport(String serviceName, int readWriteTimeoutMillis) {
        if (readWriteTimeoutMillis <= 0) {
            readWriteTimeoutMillis = DEFAULT_READ_WRITE_TIMEOUT;
        }
        // This timeout is later set on each peer transport that the server accepts.
        return new TWpMemoryServerTransport(serverTransportManager, serviceName, readWriteTimeoutMillis);
    }

    @Override
    public TServerTransport getSecureServerTransport(String serviceName, int readWriteTimeoutMillis) {
        return getServerTransport(serviceName, readWriteTimeoutMillis);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        // Unlike the cache factory, this builds a new features object on every call.
        TransportFeatures features = new TransportFeatures();
        features.setPriority(PRIORITY);
        return features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory o) {
        return getTransportFeatures().compareTo(o.getTransportFeatures());
    }
}
