package com.amazon.whisperlink.platform.plugin;

import android.content.Context;

import java.util.List;

/**
 * A plug-in, loaded by class name: it returns the factories it contributes to the platform.
 */
public interface PlugInConfiguration {
    /**
     * PlugInStore.addFactories treats a null list as no factories.
     */
    List<?> initPlugin(Context context);
}
