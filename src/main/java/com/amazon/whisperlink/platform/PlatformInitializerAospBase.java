/*
 * Sets up the Android platform. init stores the platform context and activates plug-ins. After
 * that, the factory methods build the platform, the internal and external channel maps and the
 * explorers, each adding its built-in defaults before any plug-in entries. init must run first,
 * because createPlatform and the channel and explorer builders read wpContext or androidContext.
 * Feature flags all return true, and fixed strings give the gateway configuration, default
 * internal channel and build device.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.core.android.explorers.JmdnsExplorer;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreInitializer;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.IncomingConnectionExplorer;
import com.amazon.whisperlink.port.android.transport.TExternalSocketFactory;
import com.amazon.whisperlink.port.platform.PlatformInitializerAndroidBase;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWpObjectCacheChannelFactory;
import com.amazon.whisperlink.transport.memory.TWpMemoryChannelFactory;
import com.amazon.whisperlink.transport.udp.TUDPTransportFactory;
import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default options class for base android P2P SDK. Particular implementations may override this
 * class to install custom plugins into the platform.
 */
public abstract class PlatformInitializerAospBase extends PlatformInitializerAndroidBase implements PlatformCoreInitializer<GenericAndroidPlatform> {
    private static final String TAG = "PlatformOptionsImpl";
    /**
     * Set by init from the platform context and null until then.
     */
    protected Context androidContext;
    private AndroidPlatformContext wpContext;

    /**
     * Adds service to map of activated services and initialize it.
     */
    private void addAndInitializeService(Map<String, DefaultSystemService> map, DefaultSystemService service) {
        // Keyed by sid, so a later service with the same sid replaces the earlier one.
        // Initialization uses androidContext, so init must have run.
        map.put(service.getDescription().getSid(), service);
        service.initialize(androidContext);
    }

    /**
     * Plug-ins are activated with the Android context before any factory method can use them.
     */
    public void init(AndroidPlatformContext wpContext) {
        this.wpContext = wpContext;
        this.androidContext = this.wpContext.androidContext;
        activatePlugIns(androidContext);
    }

    /**
     * Creates the default platform for android.
     */
    @Override
    public GenericAndroidPlatform createPlatform() {
        GenericAndroidPlatform genericAndroidPlatform = new GenericAndroidPlatform();
        genericAndroidPlatform.initialize(wpContext);
        return genericAndroidPlatform;
    }

    @Override
    public void createFeatures() {
        // Features come only from plug-ins.
        this.loadPluginFeatures();
    }

    @Override
    public boolean canSleep() {
        return true;
    }

    @Override
    public boolean canSearchHousehold() {
        return true;
    }

    @Override
    public boolean isTCommEnabled() {
        return true;
    }

    @Override
    public boolean tcommWakeupEnabled() {
        return true;
    }

    @Override
    public String gatewayConnectionConfiguration() {
        return "connectionFollowsAccount";
    }

    @Override
    public boolean cloudLocalExplorerEnabled() {
        return true;
    }

    @Override
    public boolean isCloudTransportEnabled() {
        return true;
    }

    @Override
    public boolean mdnsExplorerEnabled() {
        return true;
    }

    @Override
    public Map<String, TInternalCommunicationChannelFactory> createInternalChannels(GenericAndroidPlatform platform) {
        // The object-cache and memory channels are added before plug-in channels, in a concurrent
        // map.
        Map<String, TInternalCommunicationChannelFactory> map = new ConcurrentHashMap<>();
        TWpObjectCacheChannelFactory objCacheTrasnportFactory = new TWpObjectCacheChannelFactory();
        addInternalChannel(map, objCacheTrasnportFactory);
        Log.info(TAG, "Added memory channel as internal channel");
        addInternalChannel(map, new TWpMemoryChannelFactory());
        createInternalPluginChannels(map);
        return map;
    }

    @Override
    public Map<String, TExternalCommunicationChannelFactory> createExternalChannels(GenericAndroidPlatform platform) {
        Map<String, TExternalCommunicationChannelFactory> externalChannels = new ConcurrentHashMap<>();
        // The socket factory is given the platform's inet connection settings, so it uses the
        // platform object passed in here.
        this.addExternalChannel(externalChannels, new TExternalSocketFactory(androidContext, platform.getInetConnectionSettings()));
        addExternalChannel(externalChannels, new TUDPTransportFactory());
        createExternalPluginChannels(externalChannels);
        return externalChannels;
    }

    @Override
    public PlatformManager getNonInitializedPlatformManager() {
        return new PlatformCoreManager();
    }

    public void addAndInitializeExplorer(Map<String, Explorer> map, Explorer explorer) {
        // Only stores the explorer under its identifier; a repeated identifier replaces the
        // earlier explorer.
        map.put(explorer.getExplorerIdentifier(), explorer);
    }

    @Override
    public Map<String, Explorer> createExplorers() {
        Map<String, Explorer> explorers = new HashMap<>();
        Explorer jmdnsExplorer = new JmdnsExplorer(androidContext);
        addAndInitializeExplorer(explorers, jmdnsExplorer);
        // Adds one incoming-connection explorer for each external channel the global platform
        // manager reports, and skips channels for which create returns null. Those channels must
        // therefore already be registered with the manager.
        for (TExternalCommunicationChannelFactory externalChannelFactory : PlatformManager.getPlatformManager().getAllExternalChannels()) {
            Explorer incomingConnectionExplorer = IncomingConnectionExplorer.create(externalChannelFactory.getCommunicationChannelId());
            if (incomingConnectionExplorer != null) {
                addAndInitializeExplorer(explorers, incomingConnectionExplorer);
            }
        }
        return explorers;
    }

    @Override
    public String getDefaultInternalChannel() {
        return "memory";
    }

    @Override
    public String getBuildDevice() {
        return "AOSP";
    }
}
