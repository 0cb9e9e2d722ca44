package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import org.apache.thrift.TProcessor;

/**
 * This class performs basic processor functionality and default processor
 * initialization. It is an abstract class that must be extended to implement new
 * processors.
 * 
 * @see WPService
 */

public abstract class DefaultProcessor implements WPProcessor {

    /**
     * Zero is handed back by getConnectionTimeout unless a subclass overrides it; what zero means
     * to the caller is decided outside this class.
     */
    protected static final int DEFAULT_CONN_TIMEOUT_IN_MILLIS = 0;

    /**
     * Constructor.
     */
    public DefaultProcessor() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public WPProcessor.TransportPermission allowTransport(
            final TInternalCommunicationChannelFactory channel) {
        // Leaves the accept or deny decision for every channel to the infrastructure; override to
        // return ALLOW or DENY for specific transports.
        return WPProcessor.TransportPermission.DEFAULT;
    }

    @Override
    public void onServerStart() {
    }

    @Override
    public void onServerStop() {
    }

    @Override
    public abstract TProcessor createProcessor();

    @Override
    public int getConnectionTimeout() {
        return DEFAULT_CONN_TIMEOUT_IN_MILLIS;
    }

    @Override
    public abstract Description getDescription();

    @Override
    public String getDataPath(final String datakey) {
        // Neither a data path nor a data provider by default; subclasses that serve data must
        // override both methods together.
        return null;
    }

    @Override
    public boolean isDataProvider() {
        return false;
    }
}
