/*
 * Describes one channel's capabilities through chained setters that each return this same object,
 * and orders channels by priority alone.
 */
package com.amazon.whisperlink.transport;

/**
 * What a channel offers. Channels compare by priority: the lower value is preferred.
 */
public class TransportFeatures implements Comparable<TransportFeatures> {
    private int priority;
    private boolean dataChannelSupport;
    /**
     * Starts true, so a channel that never calls its setter reports a reliable data channel, while
     * data channel support starts false and priority starts at 0.
     */
    private boolean dataChannelReliabilitySupport = true;

    public TransportFeatures setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public TransportFeatures setDataChannelSupport(boolean support) {
        this.dataChannelSupport = support;
        return this;
    }

    public TransportFeatures setDataChannelReliabilitySupport(boolean support) {
        this.dataChannelReliabilitySupport = support;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDataChannelSupported() {
        return dataChannelSupport;
    }

    public boolean isDataChannelReliable() {
        return dataChannelReliabilitySupport;
    }

    @Override
    public int compareTo(TransportFeatures other) {
        // Integer.compare avoids the overflow a subtraction could give, e.g. Integer.MIN_VALUE
        // against 1, and equal priorities compare as 0 whatever the other features are.
        return Integer.compare(priority, other.priority);
    }
}
