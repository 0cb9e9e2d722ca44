package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import java.util.Map;

/**
 * Builds the parts of a platform: the platform itself, its features and its channels.
 */
public interface PlatformInitializer<T extends WPPlatform<?>> {
    /**
     * Called first by PlatformManager.doInitialization. The created platform is then passed to
     * both channel factories.
     */
    T createPlatform();

    /** Loads the features that plug-ins provide, read back through supportsFeature and getFeature. */
    void createFeatures();

    <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass);

    <F extends PlatformFeature> F getFeature(Class<F> featureClass);

    RemoteSettingsMonitor getRemoteSettingsMonitor();

    PlatformManager getNonInitializedPlatformManager();

    /**
     * The returned maps become the manager's own. The manager reads them and removes from them in
     * place.
     */
    Map<String, TInternalCommunicationChannelFactory> createInternalChannels(T platform);

    Map<String, TExternalCommunicationChannelFactory> createExternalChannels(T platform);

    String gatewayConnectionConfiguration();

    /**
     * Read by PlatformManager.canPlatformSleep.
     */
    boolean canSleep();

    boolean canSearchHousehold();

    boolean isTCommEnabled();

    boolean tcommWakeupEnabled();

    boolean cloudLocalExplorerEnabled();

    boolean isCloudTransportEnabled();

    boolean mdnsExplorerEnabled();
}
