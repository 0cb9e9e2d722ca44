package com.amazon.whisperlink.services.android;

/**
 * Told of the state of the WhisperLink platform an application is bound to.
 */
public interface WhisperLinkPlatformListener {
    void onConnected();

    void onDisconnected();

    /**
     * errorCode is PLATFORM_ERROR. The listener is no longer bound when this is called.
     */
    void onConnectFailed(int errorCode);

    void onDisconnectFailed(int errorCode);
}
