package com.amazon.whisperlink.transport;

/**
 * A communication channel (a kind of transport) identified by its id; channels are ordered by
 * their transport features.
 */
public interface TCommunicationChannelFactory extends Comparable<TCommunicationChannelFactory> {
    boolean isDiscoverable();

    String getCommunicationChannelId();

    void start();

    void stop();

    /**
     * compareTo must put a preferred channel first. TTransportManager sorts ascending and takes
     * the first channel that fits.
     */
    TransportFeatures getTransportFeatures();
}
