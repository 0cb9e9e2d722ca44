package com.amazon.whisperplay;

/**
 * Hears when WhisperPlay comes into and goes out of service.
 */
public interface LifecycleListener {
    /**
     * The first time WhisperPlay is ready.
     */
    void onCreate();

    /**
     * onReady when WhisperPlay can be used; onNotReady when it no longer can.
     */
    void onReady();

    void onNotReady();

    /**
     * WhisperPlay shut down; the exception tells why, or is null.
     */
    void onDestroy(Exception reason);
}
