package com.amazon.whisperplay;

import android.content.Context;

/**
 * Starts WhisperPlay for its listeners and shuts it down once none is left.
 */
public interface LifecycleManager {
    /**
     * WhisperPlay stays up while at least one listener is registered.
     */
    void addListener(Context context, LifecycleListener listener);

    void removeListener(LifecycleListener listener);

    /**
     * How long WhisperPlay waits, once the last listener is removed, before it shuts down.
     */
    void setTearDownDelay(long milliseconds);

    /**
     * Whether WhisperPlay may use a mobile data connection.
     */
    void setMobileConnectionAllowed(Context context, boolean isMobileConnectionAllowed);

    void shutDown();
}
