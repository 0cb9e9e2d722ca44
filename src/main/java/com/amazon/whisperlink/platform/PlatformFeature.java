package com.amazon.whisperlink.platform;

/**
 * Marks a feature that the platform or a plug-in provides; features are looked up by their
 * class through {@link PlatformManager#getFeature(Class)}.
 */
public interface PlatformFeature {
}
