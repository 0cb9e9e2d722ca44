package com.amazon.whisperlink.port.android.feature;

import android.content.Context;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * The Android context the platform runs in.
 */
public interface AndroidApplicationContext extends PlatformFeature {
    /**
     * Look it up through PlatformManager.getFeature with this interface's class.
     */
    Context getAndroidContext();
}
