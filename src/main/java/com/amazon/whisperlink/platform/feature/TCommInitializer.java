package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Marks the feature that holds what the cloud channel needs to start: the account.
 */
public interface TCommInitializer extends PlatformFeature {
}
