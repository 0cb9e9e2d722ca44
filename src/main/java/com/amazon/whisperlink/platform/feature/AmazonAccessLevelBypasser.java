package com.amazon.whisperlink.platform.feature;

/**
 * Grants the vendor access level to every application, as on a device with no way to tell them
 * apart.
 */
public class AmazonAccessLevelBypasser implements AmazonAccessLevel {
    @Override
    public boolean isAmazonApplication(String appId) {
        // Ignores appId, even null, so every application is granted.
        return true;
    }
}
