package com.amazon.whisperlink.internal.verifier;

/**
 * Checks discovered devices in the background.
 */
public interface DeviceStateVerifier {
    void start();

    void stop();

    /**
     * Drops the pending checks on every channel.
     */
    void clear();

    /** Drops the pending checks on one channel. */
    void clear(String transportId);
}
