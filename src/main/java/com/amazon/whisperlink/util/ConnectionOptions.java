/*
 * Holds the choices for one Connection in final fields filled from a Builder. Callers chain
 * setters on the Builder, then build() copies every field once, so the result does not change
 * afterwards and later Builder calls only affect later builds. The getters return the values as
 * set, with no check of ranges or of how the flags combine.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Route;

/**
 * How a Connection is to be made: the channels it may use (ANY_CHANNEL, FILTERED_CHANNELS,
 * LOCAL_NETWORK or cloud), whether a data channel or a direct application connection is wanted,
 * and the timeouts in milliseconds. A server read timeout of -1 means none is asked for.
 */
public class ConnectionOptions {
    private final boolean dataChannel;
    private final boolean dataChannelReliability;
    private final boolean directAppConnection;
    private final String communicationChannels;
    private final int readTimeout;
    private final int idleTimeout;
    private final int connectTimeout;
    private final int serverReadTimeout;
    private final Route directConnectionRoute;

    private ConnectionOptions(Builder builder) {
        dataChannel = builder.dataChannel;
        dataChannelReliability = builder.dataChannelReliability;
        directAppConnection = builder.directAppConnection;
        communicationChannels = builder.communicationChannels;
        readTimeout = builder.readTimeout;
        idleTimeout = builder.idleTimeout;
        connectTimeout = builder.connectTimeout;
        serverReadTimeout = builder.serverReadTimeout;
        directConnectionRoute = builder.directConnectionRoute;
    }

    public boolean isDataChannelRequested() {
        return dataChannel;
    }

    public boolean isDataChannelReliabilityRequested() {
        return dataChannelReliability;
    }

    public boolean isDirectAppConnectionRequested() {
        return directAppConnection;
    }

    public String getCommunicationChannels() {
        return communicationChannels;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServerReadTimeout() {
        return serverReadTimeout;
    }

    /** The route of a direct application connection, or null. */
    public Route getDirectConnectionRoute() {
        return directConnectionRoute;
    }

    public static class Builder {
        private boolean dataChannel;
        /**
         * Defaults to true, so a caller who asks for a data channel gets a reliable one unless it
         * sets this to false.
         */
        private boolean dataChannelReliability = true;
        private boolean directAppConnection;
        /**
         * Left null unless set; nothing here checks that the text names one of the known channel
         * choices.
         */
        private String communicationChannels;
        private int readTimeout;
        private int idleTimeout;
        private int connectTimeout;
        /**
         * Defaults to -1, meaning none is asked for, whereas the other three timeouts default to
         * 0, the value of an unset int.
         */
        private int serverReadTimeout = -1;
        /**
         * Null unless set; the getter hands it on as is, whether or not a direct application
         * connection is requested.
         */
        private Route directConnectionRoute;

        public Builder dataChannel(boolean dataChannel) {
            this.dataChannel = dataChannel;
            return this;
        }

        public Builder dataChannelReliability(boolean reliable) {
            this.dataChannelReliability = reliable;
            return this;
        }

        public Builder directAppConnection(boolean directAppConnection) {
            this.directAppConnection = directAppConnection;
            return this;
        }

        public Builder communicationChannels(String communicationChannels) {
            this.communicationChannels = communicationChannels;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder idleTimeout(int idleTimeout) {
            this.idleTimeout = idleTimeout;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder serverReadTimeout(int serverReadTimeout) {
            this.serverReadTimeout = serverReadTimeout;
            return this;
        }

        public Builder directConnectionRoute(Route route) {
            this.directConnectionRoute = route;
            return this;
        }

        /**
         * Each call builds a new object from the Builder's current values, so a Builder can be
         * reused after one change, e.g. the same options again with connectTimeout(5000) for a
         * second attempt.
         */
        public ConnectionOptions build() {
            return new ConnectionOptions(this);
        }
    }
}
