package com.amazon.whisperplay;

/**
 * The identity of the local device.
 */
public interface About {
    /**
     * Both throw until WhisperPlay is ready.
     */
    String getUuid() throws WPNotReadyException;

    String getFriendlyName() throws WPNotReadyException;
}
