package com.amazon.whisperlink.platform.listener;

/**
 * Told when the device's account changes. Platform listeners register as this type; those that
 * also implement {@link TimeChangeEventListener} hear of time changes as well.
 */
public interface AccountChangeListener {
    /**
     * PlatformManager calls this on every registered listener, in no set order.
     */
    void accountChanged();
}
