/*
 * Holds the platform manager in a static field and delegates to the platform and initializer that
 * doInitialization receives. That call must come first: start, stop, the feature lookups and the
 * device getters all dereference the platform or the initializer, which stay null until then.
 * Initialization builds the platform, then the plug-in features, then the internal and external
 * channel maps, and hands both maps to the transport manager. Network events go to the external
 * channels; account changes go to the registered listeners, and time changes only to those
 * listeners that also implement the time change interface.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.platform.listener.TimeChangeEventListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one platform of the process: the device (a {@link WPPlatform}), its features and its
 * channels, which it hands to the {@link TTransportManager}. It passes network, account and time
 * changes on to the channels and to the listeners registered with it.
 */
public abstract class PlatformManager implements AccountChangeListener, TimeChangeEventListener {
    private static final String TAG = "PlatformManager";

    /**
     * Both static getters return this field, which is null until assigned; callers such as the
     * account handler check for null before using it.
     */
    protected static PlatformManager mPlatformManager;

    /**
     * Empty until doInitialization replaces both maps with the ones the initializer returns, keyed
     * by channel id.
     */
    protected Map<String, TExternalCommunicationChannelFactory> mExternalChannels =
            new ConcurrentHashMap<String, TExternalCommunicationChannelFactory>();
    protected Map<String, TInternalCommunicationChannelFactory> mInternalChannels =
            new ConcurrentHashMap<String, TInternalCommunicationChannelFactory>();

    private WPPlatform<?> platform;
    private PlatformInitializer<?> initializer;
    /**
     * A set backed by a concurrent map, so listeners can register or deregister while a
     * notification loop is iterating without a ConcurrentModificationException.
     */
    private final Set<AccountChangeListener> listeners =
            Collections.newSetFromMap(new ConcurrentHashMap<AccountChangeListener, Boolean>());

    public static synchronized PlatformManager getPlatformManager() {
        return mPlatformManager;
    }

    public static synchronized PlatformManager getPlatform() {
        return mPlatformManager;
    }

    /** Creates the platform, its features and its channels. */
    public synchronized <T extends WPPlatform<?>> void doInitialization(PlatformInitializer<T> inInitializer) {
        initializer = inInitializer;
        // The platform is created before the features and channels because the channel factories
        // are built from it.
        T created = inInitializer.createPlatform();
        platform = created;
        inInitializer.createFeatures();
        mInternalChannels = inInitializer.createInternalChannels(created);
        mExternalChannels = inInitializer.createExternalChannels(created);
        TTransportManager.getTransportManager().setChannels(mInternalChannels, mExternalChannels);
        Log.info(TAG, "Initialized with internal channels " + mInternalChannels.keySet() + " and external channels "
                + mExternalChannels.keySet());
    }

    /** Starts the channels, then the platform. */
    public void start() throws Exception {
        // Channels start before the platform, internal ones first; stop runs in reverse, stopping
        // the platform first and the internal channels last. An exception from any channel's start
        // leaves the later channels and the platform unstarted.
        for (TCommunicationChannelFactory channel : mInternalChannels.values()) {
            channel.start();
        }
        for (TCommunicationChannelFactory channel : mExternalChannels.values()) {
            channel.start();
        }
        platform.start();
    }

    public void stop() {
        platform.stop();
        for (TCommunicationChannelFactory channel : mExternalChannels.values()) {
            channel.stop();
        }
        for (TCommunicationChannelFactory channel : mInternalChannels.values()) {
            channel.stop();
        }
    }

    /** Nothing of this class sleeps: the subclass puts its channels and discovery to sleep. */
    public void sleep() {
    }

    public void wakeUp() {
    }

    public boolean canPlatformSleep() {
        // False until doInitialization has stored an initializer; after that the initializer
        // decides.
        return initializer != null && initializer.canSleep();
    }

    /** What a consuming application needs set up; nothing on this class. */
    public void whisperlinkConsumerInit() {
    }

    public void onNetworkEvent(NetworkStateSnapshot snapshot) {
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            channel.onNetworkEvent(snapshot);
        }
    }

    public synchronized void removeExternalChannel(String communicationChannelId) {
        // Removes first and then stops the removed channel; an unknown id changes nothing.
        TExternalCommunicationChannelFactory channel = mExternalChannels.remove(communicationChannelId);
        if (channel != null) {
            channel.stop();
        }
    }

    public TExternalCommunicationChannelFactory getExternalChannel(String communicationChannelId) {
        // A null id returns null without reaching the map, whose initial ConcurrentHashMap would
        // throw on a null key.
        return communicationChannelId == null ? null : mExternalChannels.get(communicationChannelId);
    }

    public Collection<TExternalCommunicationChannelFactory> getAllExternalChannels() {
        return mExternalChannels.values();
    }

    /** The internal channel named by uri, or the default one when uri is null. */
    public TInternalCommunicationChannelFactory getInternalChannel(Description description, String uri) {
        // The description is not used; the lookup goes by uri alone, and a null uri looks up the
        // id the subclass names as default.
        return mInternalChannels.get(uri != null ? uri : getDefaultInternalChannel());
    }

    public abstract String getDefaultInternalChannel();

    public <F extends PlatformFeature> boolean isFeatureSupported(Class<F> featureClass) {
        // Supported when either the platform or the initializer's plug-in features have the class;
        // the platform is asked first.
        return platform.supportsFeature(featureClass) || initializer.supportsFeature(featureClass);
    }

    /** The platform's feature of the class, else a plug-in's; null if neither has one. */
    public <F extends PlatformFeature> F getFeature(Class<F> featureClass) {
        // When both provide the class, the platform's feature is returned.
        return platform.supportsFeature(featureClass) ? platform.getFeature(featureClass)
                : initializer.getFeature(featureClass);
    }

    public String getAppId() {
        return platform.getAppId();
    }

    public String getLocalDeviceUUID() {
        return platform.getLocalDeviceUUID();
    }

    public String getLocalDeviceFriendlyName() {
        return platform.getLocalDeviceFriendlyName();
    }

    public Device getLocalDevice(boolean full) {
        return platform.getLocalDevice(full);
    }

    public String getRemoteSettings() {
        return platform.getRemoteSettings();
    }

    public RemoteSettingsMonitor getRemoteSettingsMonitor() {
        return initializer.getRemoteSettingsMonitor();
    }

    /**
     * Registering the same listener twice keeps a single entry, so it is told of each change once.
     */
    public void registerListener(AccountChangeListener listener) {
        listeners.add(listener);
    }

    public void deregisterListener(AccountChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void accountChanged() {
        for (AccountChangeListener listener : listeners) {
            listener.accountChanged();
        }
    }

    @Override
    public void handleSystemTimeChange() {
        for (AccountChangeListener listener : listeners) {
            // There is no separate registration for time changes; a listener hears them only if it
            // also implements TimeChangeEventListener.
            if (listener instanceof TimeChangeEventListener) {
                ((TimeChangeEventListener) listener).handleSystemTimeChange();
            }
        }
    }
}
