package com.amazon.whisperlink.internal.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Holds whether the device's activities are private.
 */
public interface ActivityPrivacyManager extends PlatformFeature {
    /**
     * true marks the device's activities private; false makes them public again.
     */
    void setIsInPrivateMode(boolean isInPrivateMode);
}
