package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Security;

/**
 * Base for callback processors. Until the registrar assigns the callback its service, the
 * description only carries the access level, security and version to register with; afterwards
 * it is the registered callback service.
 */
public abstract class DefaultCallback extends DefaultProcessor implements WPCallback {
    /**
     * Only the access level, security and version are set here. The registrar fills in the rest
     * when it assigns the callback service.
     */
    private final Description description =
            new Description(null, null, AccessLevel.ALL.getValue(), Security.NO_ENCRYPTION.getValue(), 0, (short) 1);
    /**
     * Volatile, so a registration stored on one thread is seen by getDescription on others.
     */
    private volatile DeviceCallback registeredCallback;

    @Override
    public String getCallbackPrefix() {
        // No suffix: the callback's key is the application id alone.
        return null;
    }

    @Override
    public DeviceCallback getRegisteredCallback() {
        return registeredCallback;
    }

    @Override
    public void handleCallbackRegistered(DeviceCallback callback) {
        this.registeredCallback = callback;
    }

    @Override
    public Description getDescription() {
        // Read once, so the null check and the return see the same callback.
        DeviceCallback callback = registeredCallback;
        return callback != null && callback.getCallbackService() != null ? callback.getCallbackService() : description;
    }
}
