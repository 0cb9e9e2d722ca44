package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.PlatformInitializer;
import com.amazon.whisperlink.platform.PlugInStore;
import com.amazon.whisperlink.platform.WPPlatform;

import java.util.Map;

/**
 * What the core platform needs beyond the device and channels: explorers, the system services
 * next to the registrar, and the plug-ins.
 */
public interface PlatformCoreInitializer<T extends WPPlatform<?>> extends PlatformInitializer<T> {
    /** The explorers by identifier; called once the external channels exist. */
    Map<String, Explorer> createExplorers();

    /** System services to host next to the registrar, by service id. */
    Map<String, ? extends DefaultSystemService> createServices();

    /** Null where activity privacy is not supported. */
    ActivityPrivacyManager getActivityPrivacyManager();

    String getBuildDevice();

    String getDefaultInternalChannel();

    /**
     * Each plug-in in this store may bring its own system services through a SystemServiceFactory.
     */
    PlugInStore getPlugInStore();
}
