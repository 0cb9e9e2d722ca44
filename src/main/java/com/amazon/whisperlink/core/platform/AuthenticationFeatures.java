package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * The platform's authentication data.
 */
public interface AuthenticationFeatures extends PlatformFeature {
    /** Keeps the authentication records; the platform starts it with itself. */
    interface AuthDataStorageProvider {
        void start();

        void stop();

        boolean isStarted();
    }

    /**
     * Callers use this provider but leave starting and stopping it to the platform.
     */
    AuthDataStorageProvider getAuthDataStorageProvider();
}
