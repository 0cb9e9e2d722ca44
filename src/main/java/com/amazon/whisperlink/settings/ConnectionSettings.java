package com.amazon.whisperlink.settings;

/**
 * Settings of a channel's connections.
 */
public interface ConnectionSettings {
    /** Read timeout of a connection, in milliseconds. */
    int getReadTimeOut();
}
