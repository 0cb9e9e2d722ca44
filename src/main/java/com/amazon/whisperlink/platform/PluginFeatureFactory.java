package com.amazon.whisperlink.platform;

import java.util.Map;

/**
 * A plug-in's source of platform features: it puts each feature into the map under its class.
 */
public interface PluginFeatureFactory {
    /**
     * Putting a feature under a class already present replaces the old one.
     */
    void createFeatures(Map<Class<? extends PlatformFeature>, PlatformFeature> features);
}
