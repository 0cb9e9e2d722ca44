package com.amazon.whisperlink.platform;

import java.util.Set;

/**
 * Values of the remote settings, by namespace and key, with listeners told of new values.
 */
public interface RemoteSettingsMonitor {
    enum Namespace {
        AppLocal
    }

    interface Listener {
        void onValueRetrieved(Namespace namespace, String key, String value);
    }

    void onRemoteSettingsUpdated(String jsonSettings);

    /** The current value, or the default; a non-null listener is also registered. */
    String getValue(Namespace namespace, String key, String defaultValue, Listener listener);

    /**
     * The listener hears of values for this namespace and key through onValueRetrieved.
     */
    void registerListener(Namespace namespace, String key, Listener listener);

    /**
     * Undoes registerListener for the same namespace, key and listener.
     */
    void deregisterListener(Namespace namespace, String key, Listener listener);

    Set<String> parseConnectionPolicyOnePerRemoteDevice(String value);
}
