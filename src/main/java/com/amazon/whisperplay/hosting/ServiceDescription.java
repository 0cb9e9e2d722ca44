package com.amazon.whisperplay.hosting;

import com.amazon.whisperlink.service.Security;

/**
 * A service to host that is not declared on the device.
 */
public interface ServiceDescription {
    /**
     * @return the service id, or null for a callback
     */
    String getServiceIdentifier();

    /**
     * @return true if other devices find the service
     */
    boolean isAdvertised();

    String getApplicationData();

    /**
     * Boxed, so it can be null; unboxing it without a check throws.
     */
    Short getVersion();

    Security getSecurity();
}
