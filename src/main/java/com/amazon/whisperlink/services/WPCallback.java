package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.DeviceCallback;

/**
 * A processor that the registrar hosts as a callback: its service id is assigned on registration.
 */
public interface WPCallback extends WPProcessor {
    /**
     * Suffix added to the application id in the callback's key, or null for none.
     */
    String getCallbackPrefix();

    DeviceCallback getRegisteredCallback();

    /**
     * Called with the callback service the registrar assigned.
     */
    void handleCallbackRegistered(DeviceCallback callback);
}
