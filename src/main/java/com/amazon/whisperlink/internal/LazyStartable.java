package com.amazon.whisperlink.internal;

/**
 * Something an application declares and the registrar starts when a connection needs it.
 */
public interface LazyStartable {
    String getId();

    String getApplicationId();

    void startService();
}
