package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import org.apache.thrift.TProcessor;

/**
 * Specifies the signature of a WhisperLink framework processor.
 */
public interface WPProcessor extends DataProvider {

    /**
     * An instance of this class must be returned from the
     * allowTransport method. This allows visibility of the permission to allow,
     * deny or use the infrastructure's "DEFAULT" scheme for incoming connections.
     */
    public enum TransportPermission {
        /* allow transport */
        ALLOW,
        /* deny transport */
        DENY,
        /* let the infrastructure decide */
        DEFAULT
    }

    /**
     * Creates the processor and returns it. This processor is the one that is
     * used to service the calls.
     *
     * @return A new processor
     */
    TProcessor createProcessor();

    /**
     * Returns the implementation of the processor.
     *
     * @return An object representing the processor implementation.
     */
    Object getProcessorImpl();

    /**
      * return the description of the service
      */
    Description getDescription();

    /**
     * Decides whether an incoming connection on the given channel is allowed,
     * denied, or left to the infrastructure's default handling.
     *
     * @param peerChannel is an instance of the TInternalCommunicationChannelFactory,
     * and can be type checked and cast, to support specific transports.
     *
     * @return a TransportPermission enumeration value. Values indicate whether
     * to allow, deny, or use infrastructure default.
     */
    WPProcessor.TransportPermission allowTransport(TInternalCommunicationChannelFactory peerChannel);

    /**
     * Callback on the server start.
     */
    void onServerStart();

    /**
     * Callback to initialize the processor.
     */
    void initialize();

    /**
     * Callback before the server is stopped.
     */
    void onServerStop();

    /**
     * Returns the connection timeout to be used when no timeout is provided
     * externally.
     *
     * @return Time in milliseconds.
     */
    int getConnectionTimeout();
}
