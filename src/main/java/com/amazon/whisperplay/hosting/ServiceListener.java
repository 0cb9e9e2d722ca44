package com.amazon.whisperplay.hosting;

/**
 * Hears when a hosted service starts and stops serving.
 */
public interface ServiceListener {
    void serviceStarted();

    void serviceStopped();
}
