package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Decides which applications may host services of the vendor access level.
 */
public interface AmazonAccessLevel extends PlatformFeature {
    /**
     * true lets the application with this appId host vendor-level services.
     */
    boolean isAmazonApplication(String appId);
}
