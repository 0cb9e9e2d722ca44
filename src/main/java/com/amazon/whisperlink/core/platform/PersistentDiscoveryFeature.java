/*
 * A platform feature whose single added member hands out a HashServicesProvider to any caller
 * holding the feature.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Discovery results that outlive the process.
 */
public interface PersistentDiscoveryFeature extends PlatformFeature {
    HashServicesProvider getHashServicesProvider();
}
