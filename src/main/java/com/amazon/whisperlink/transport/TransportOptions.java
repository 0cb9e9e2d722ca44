/*
 * Carries the route and two timeouts for opening one transport in final fields. A caller fills a
 * Builder through chained setters, then build() copies the three Builder fields into a new
 * TransportOptions, so later Builder calls leave options already built untouched. A value never
 * set stays null for the route and 0 for a timeout.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;

/**
 * How an external channel opens one transport: the route to reach and the timeouts.
 */
public class TransportOptions {
    private final Route connInfo;
    private final int connectTimeout;
    private final int readTimeout;

    private TransportOptions(Builder builder) {
        this.connInfo = builder.connInfo;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public Route getConnInfo() {
        return connInfo;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        private Route connInfo;
        private int connectTimeout;
        private int readTimeout;

        public Builder connInfo(Route connInfo) {
            this.connInfo = connInfo;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Each call makes a fresh object, so one Builder can produce several options that differ
         * only in setter calls made between builds.
         */
        public TransportOptions build() {
            return new TransportOptions(this);
        }
    }
}
