package com.amazon.whisperlink.transport;

/**
 * Decides on an incoming WhisperLink connection from its request headers.
 */
public interface WhisperLinkConnHandler {
    /**
     * @return an HTTP status: 200 accepts the connection, anything else refuses it.
     */
    int handleRequest(String serviceId, String deviceId, String deviceName, String deviceType);
}
