package com.amazon.whisperlink.platform;

import android.content.Context;

/**
 * The context an Android platform is initialized with.
 */
public class AndroidPlatformContext {
    /**
     * The field is public and may be reassigned after construction.
     */
    public Context androidContext;

    public AndroidPlatformContext(Context androidContext) {
        this.androidContext = androidContext;
    }
}
