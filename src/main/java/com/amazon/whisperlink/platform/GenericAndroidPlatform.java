/*
 * Platform layer for a plain Android device. initialize builds a local device with a UUID that
 * persists across runs, fills a map of platform features keyed by feature interface, and reads
 * hosted-service definitions from an XML resource named in the app's manifest metadata. start and
 * stop then bring up and tear down the runtime pieces in order: auth data storage, a dedicated
 * HandlerThread that runs the network and time broadcast receivers, handing the parsed services to
 * the registrar, and the hash services provider, whose start and stop are posted to another
 * thread. initialize must run first, because start, getFeature and the device getters rely on ctx,
 * localDevice, appConfig and platformFeatures, which only initialize sets.
 */
package com.amazon.whisperlink.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.core.android.WhisperlinkConfig;
import com.amazon.whisperlink.core.android.listener.TimeChangeListener;
import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.core.platform.PersistentDiscoveryFeature;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.platform.feature.AccountHandler;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevelBypasser;
import com.amazon.whisperlink.platform.feature.TCommInitializer;
import com.amazon.whisperlink.port.DeviceIds;
import com.amazon.whisperlink.port.android.AndroidHashServicesProvider;
import com.amazon.whisperlink.port.android.feature.AndroidApplicationContext;
import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;
import com.amazon.whisperlink.rcm.RemoteConfiguration;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.settings.ConnectionSettings;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

/**
 * Not thread-safe: start and stop read and replace handler, handlerThread and both receiver fields
 * without locking, so calls to them must not overlap. Only getLocalDevice takes a lock, on
 * localDevice.
 */
@Concurrency.NotThreadSafe
public class GenericAndroidPlatform implements WPPlatform<AndroidPlatformContext>, AndroidApplicationContext {
    private static final String DEFAULT_APP_ID = "com.amzn.wp.default";
    public static final String GENERIC_ANDROID_SSO_TYPE = "AOSP";
    public static final String MAJOR_TYPE = "Computer";
    public static final String MINOR_TYPE = "Android";
    private static final String TAG = "GenericAndroidPlatform";
    private static final String UUID = "uuid";
    private static final String WP_UUID_FILE = "WhisperLinkUUIDFile";
    /**
     * One object serves three feature keys (AuthenticationFeatures, AccountSpecifier and
     * TCommInitializer), so all three lookups return this same handler.
     */
    private AccountHandler accountHandler;
    private Context ctx;
    /**
     * Stays null until initialize. start reads its services and dialServices lists, so start
     * requires initialize to have run.
     */
    private WhisperlinkConfig appConfig = null;
    private Handler handler;
    private HandlerThread handlerThread;
    private AndroidHashServicesProvider hashProvider;
    /**
     * Built once in setupLocalDevice. updateDirtyLocalDevice fills its route map in place, and its
     * monitor guards the copy made in getLocalDevice.
     */
    private Device localDevice;
    private NetworkStateChangeListener networkStateChangeListener;
    /**
     * Comes from the log handler's own feature map, which setLogHandler then extends. It is null
     * until initialize, so supportsFeature and getFeature need initialize to have run.
     */
    private Map<Class<? extends PlatformFeature>, PlatformFeature> platformFeatures;
    private String remoteSettings;
    protected TimeChangeListener timeChangeListener;

    /**
     * Wraps hashProvider.start() in a Runnable so start can post it through ThreadUtils instead of
     * running it on the calling thread.
     */
    class HashStartTask implements Runnable {
        HashStartTask() {
        }

        @Override
        public void run() {
            GenericAndroidPlatform.this.hashProvider.start();
        }
    }

    /**
     * Counterpart of HashStartTask, posted by stop.
     */
    class HashStopTask implements Runnable {
        HashStopTask() {
        }

        @Override
        public void run() {
            GenericAndroidPlatform.this.hashProvider.stop();
        }
    }

    public class MyRemoteConfigurationListener implements RemoteConfiguration.Listener {
        private MyRemoteConfigurationListener() {
        }

        @Override
        public void onConfigurationUpdated(String jsonStringSettings) {
            Log.info(GenericAndroidPlatform.TAG, "onConfigurationUpdated().");
            if (jsonStringSettings != null && !jsonStringSettings.equals(GenericAndroidPlatform.this.remoteSettings)) {
                GenericAndroidPlatform.this.remoteSettings = jsonStringSettings;
                PlatformManager.getPlatformManager().getRemoteSettingsMonitor().onRemoteSettingsUpdated(jsonStringSettings);
            }
        }
    }

    /**
     * Sets up identity, features and hosted-service configuration only. It neither registers
     * receivers nor starts threads; start does that.
     */
    @Override
    public void initialize(AndroidPlatformContext ctx) {
        this.ctx = ctx.androidContext;
        // Order matters here. setLogHandler creates platformFeatures, which the puts below need,
        // and setupLocalDevice must run before AccountHandler, which is given localDevice.
        setLogHandler(new GenericAndroidLogHandler(ctx.androidContext));
        Log.info(TAG, "Initializing.");
        setupLocalDevice();
        this.accountHandler = new AccountHandler(this.ctx, this.localDevice);
        this.platformFeatures.put(AuthenticationFeatures.class, this.accountHandler);
        this.platformFeatures.put(AccountSpecifier.class, this.accountHandler);
        this.platformFeatures.put(TCommInitializer.class, this.accountHandler);
        this.platformFeatures.put(AndroidApplicationContext.class, this);
        // Auth storage starts already during initialize. start only starts it again when it is no
        // longer running, for example after stop.
        this.accountHandler.getAuthDataStorageProvider().start();
        this.hashProvider = new AndroidHashServicesProvider(this.ctx);
        // appConfig is created before the try block so that start still finds a config object when
        // no XML is declared or parsing throws.
        this.appConfig = new WhisperlinkConfig(ctx.androidContext, new GenericDescriptionFactoryImpl());
        try {
            PackageManager packageManager = this.ctx.getPackageManager();
            // 128 = PackageManager.GET_META_DATA
            ApplicationInfo appInfo = packageManager.getApplicationInfo(this.ctx.getPackageName(), 128);
            // The metadata value under the key whisperplay must be an XML resource id. Without
            // that key, initialize still completes but nothing is parsed.
            if (appInfo.metaData == null || !appInfo.metaData.containsKey("whisperplay")) {
                Log.info(TAG, "No Whisperplay XML, will not be hosting any services");
            } else {
                this.appConfig.processConfigs(packageManager.getResourcesForApplication(appInfo).getXml(appInfo.metaData.getInt("whisperplay")), appInfo.packageName);
                Log.debug(TAG, "Found " + this.appConfig.services.size() + " services, and " + this.appConfig.dialServices.size() + " dial services in " + appInfo.packageName + " xml");
            }
        } catch (Exception e) {
            // Any failure here is logged and swallowed so initialization continues. That includes
            // a NameNotFoundException for the package or a bad resource id.
            Log.error(TAG, "Error parsing Application XML file. No services will be hosted", e);
        }
        Log.info(TAG, "Initialized.");
    }

    /**
     * Installs the global log handler, adopts that handler's feature map as platformFeatures, and
     * adds the persistent-discovery and access-level features to it.
     */
    private void setLogHandler(GenericAndroidLogHandler logHandler) {
        Log.setLogHandler(logHandler);
        this.platformFeatures = logHandler.getFeatures();
        this.platformFeatures.put(PersistentDiscoveryFeature.class, new PersistentDiscoveryFeature() {
            @Override
            public HashServicesProvider getHashServicesProvider() {
                return GenericAndroidPlatform.this.hashProvider;
            }
        });
        this.platformFeatures.put(AmazonAccessLevel.class, new AmazonAccessLevelBypasser());
    }

    /**
     * The UUID is saved to shared preferences on first run and read back afterwards, so the device
     * keeps one identity. For example, on first run no uuid is found, so one is made by DeviceIds
     * and committed; later runs read that same string.
     */
    private void setupLocalDevice() {
        boolean isNewUuid;
        SharedPreferences prefs = getAndroidContext().getSharedPreferences(WP_UUID_FILE, 0);
        String uuid = prefs.getString(UUID, null);
        if (uuid == null) {
            isNewUuid = true;
            uuid = DeviceIds.getDevicePlusAppId(this.ctx);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(UUID, uuid);
            // commit writes synchronously, so the UUID is stored before the device object is built
            // from it.
            edit.commit();
        } else {
            isNewUuid = false;
        }
        Log.info(TAG, "setupLocalDevice() UUID=" + uuid + " isNew=" + isNewUuid);
        this.localDevice = new Device("", uuid, 0);
        // Routes start as an empty map, and updateDirtyLocalDevice adds entries to it later.
        this.localDevice.setRoutes(new HashMap());
        ExtendedInfo deviceExtendedInfo = new ExtendedInfo(MAJOR_TYPE, "Android", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
        Dictionary indicationSettings = new Dictionary();
        indicationSettings.setVersion((short) 1);
        deviceExtendedInfo.setCapabilities(indicationSettings);
        this.localDevice.setExInfo(deviceExtendedInfo);
    }

    private void initRemoteConfiguration() {
        HashMap<String, String> requiredKeys = new HashMap<>();
        requiredKeys.put("sso_type", GENERIC_ANDROID_SSO_TYPE);
        requiredKeys.put("device_id", getLocalDeviceUUID());
        requiredKeys.put("android_version", Build.VERSION.RELEASE);
        requiredKeys.put("wp_version", "2.6.250053.04");
        RemoteConfiguration.getInstance().initializeConfiguration(this.ctx, requiredKeys, true);
        Log.debug(TAG, "initRemoteConfiguration().");
        this.remoteSettings = RemoteConfiguration.getInstance().getConfiguration(new MyRemoteConfigurationListener());
    }

    /**
     * Returns true only when unregisterReceiver returns normally. A null context or receiver, or
     * any exception (such as the one thrown for a receiver that was never registered), gives false
     * and is only logged.
     */
    private boolean deregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            Log.debug(TAG, "Fail to deregister receiver due to invalid input, context=" + context + ", receiver=" + receiver);
            return false;
        }
        try {
            context.unregisterReceiver(receiver);
            return true;
        } catch (Exception e) {
            Log.warning(TAG, "Could not deregister receiver", e);
            return false;
        }
    }

    /**
     * Does nothing if a listener already exists, so repeated calls do not register a second
     * receiver.
     */
    private void setUpNetworkChangeListener(Handler handler) {
        Log.debug(TAG, "Seting up network state change listener, listner=" + this.networkStateChangeListener);
        if (this.networkStateChangeListener == null) {
            this.networkStateChangeListener = new GenericAndroidNetworkStateChangeListener(this.ctx, handler, this);
            try {
                Log.info(TAG, "Registering network state change listener, listener=" + this.networkStateChangeListener);
                // Passing the handler makes broadcasts run on the handler's thread instead of the
                // main thread.
                this.ctx.registerReceiver(this.networkStateChangeListener, this.networkStateChangeListener.getIntentFilter(), null, handler);
            } catch (Exception e) {
                // Clearing the field on failure lets a later call try registration again. The
                // unchecked exception propagates out of start, so the remaining start steps are
                // skipped.
                this.networkStateChangeListener = null;
                throw new RuntimeException("Starting NetworkStateChangeListener failed", e);
            }
        }
    }

    /**
     * Same pattern as the network listener: no-op when a listener already exists, field cleared
     * and RuntimeException thrown if registration fails.
     */
    private void setUpTimeChangeListener(Handler handler) {
        if (this.timeChangeListener == null) {
            this.timeChangeListener = new TimeChangeListener();
            try {
                this.ctx.registerReceiver(this.timeChangeListener, this.timeChangeListener.getIntentFilter(), null, handler);
            } catch (Exception e) {
                this.timeChangeListener = null;
                throw new RuntimeException("Starting timeChangeListener failed");
            }
        }
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the Handler is usable as
     * soon as this returns.
     */
    private Handler createHandler() {
        this.handlerThread = createAndStartNewHandlerThread();
        this.handler = new Handler(this.handlerThread.getLooper());
        return this.handler;
    }

    private HandlerThread createAndStartNewHandlerThread() {
        this.handlerThread = new HandlerThread(TAG);
        this.handlerThread.start();
        return this.handlerThread;
    }

    /**
     * quit stops the looper and drops pending messages, and interrupt wakes the thread if it is
     * blocked. Nulling the field makes a second call a no-op.
     */
    private void quitOldHandlerThread() {
        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread.interrupt();
            this.handlerThread = null;
        }
    }

    /**
     * The field is cleared even if deregistration failed, so the next start registers a fresh
     * listener.
     */
    private void tearDownNetworkChangeListener() {
        Log.info(TAG, "Tearing down network state change listener, listner=" + this.networkStateChangeListener);
        if (this.networkStateChangeListener != null) {
            deregisterReceiverSafely(this.ctx, this.networkStateChangeListener);
            this.networkStateChangeListener = null;
        }
    }

    /**
     * Same as the network teardown: the field is cleared whether or not deregistration succeeded.
     */
    private void tearDownTimeChangeListener() {
        Log.info(TAG, "Tearing down time change listener");
        if (this.timeChangeListener != null) {
            deregisterReceiverSafely(this.ctx, this.timeChangeListener);
            this.timeChangeListener = null;
        }
    }

    @Override
    public String getAppId() {
        // Before initialize sets ctx, a fixed default id is returned instead of a package name.
        return this.ctx != null ? this.ctx.getPackageName() : DEFAULT_APP_ID;
    }

    /**
     * Adds or replaces a route in localDevice for each discoverable external channel, keyed by
     * channel id. A channel whose local info is null or throws TTransportException is skipped, and
     * existing entries are never removed, so a channel that stops being discoverable keeps its
     * earlier route.
     */
    public void updateDirtyLocalDevice() {
        TExternalCommunicationChannelFactory[] channelList = TTransportManager.getTransportManager().getExternalChannels();
        // With no channels at all, the routes are left as they were.
        if (channelList == null || channelList.length == 0) {
            Log.error(TAG, "No external channel is available");
            return;
        }
        for (TExternalCommunicationChannelFactory channel : channelList) {
            if (channel.isDiscoverable()) {
                try {
                    Route route = channel.getLocalConnInfo();
                    if (route != null) {
                        this.localDevice.putToRoutes(channel.getCommunicationChannelId(), route);
                    }
                } catch (TTransportException ex) {
                    Log.warning(TAG, "Couldn't add route for channel: " + channel.getCommunicationChannelId() + ". Reason :" + ex.getMessage());
                }
            }
        }
    }

    @Override
    public Device getLocalDevice(boolean full) {
        Device device;
        // The refresh and the copy run under localDevice's lock, so concurrent callers cannot
        // interleave route updates. Each caller gets a new Device built from the shared one.
        synchronized (this.localDevice) {
            updateDirtyLocalDevice();
            device = new Device(this.localDevice);
        }
        return device;
    }

    @Override
    public String getRemoteSettings() {
        return this.remoteSettings;
    }

    @Override
    public boolean isLocalDevice(Device device) {
        // Compares by UUID only; a null device or a null UUID on either side gives false.
        return device != null && this.localDevice.uuid != null && device.uuid != null && this.localDevice.uuid.equals(device.uuid);
    }

    @Override
    public void start() {
        Log.debug(TAG, "Starting.");
        // AuthenticationFeatures resolves to accountHandler. Its storage is started only if it is
        // not already running.
        AuthenticationFeatures auth = (AuthenticationFeatures) getFeature(AuthenticationFeatures.class);
        if (!auth.getAuthDataStorageProvider().isStarted()) {
            auth.getAuthDataStorageProvider().start();
        }
        // Without an Android context, no thread or receivers are set up. Otherwise any earlier
        // handler thread is quit, and both receivers are bound to the new one.
        if (this.ctx != null) {
            quitOldHandlerThread();
            this.handler = createHandler();
            setUpNetworkChangeListener(this.handler);
            setUpTimeChangeListener(this.handler);
        }
        RegistrarService registrar = PlatformCoreManager.getPlatformManager().getRegistrar();
        // Hands the services and dial services parsed from the XML during initialize to the
        // registrar.
        registrar.addStartableServices(this.appConfig.services, this.appConfig.dialServices);
        // The hash provider starts asynchronously, so it may not be running yet when start
        // returns.
        ThreadUtils.postToWPThread("GenericAndroidPlatform_hashStart", new HashStartTask());
        Log.debug(TAG, "Started.");
    }

    /**
     * Reverses start. Auth storage stops first, and receivers are unregistered before their
     * handler thread is quit, so no broadcast is dispatched to a stopped looper. The hash provider
     * stop is posted like its start.
     */
    @Override
    public void stop() {
        ((AuthenticationFeatures) getFeature(AuthenticationFeatures.class)).getAuthDataStorageProvider().stop();
        Log.debug(TAG, "Stopping.");
        if (this.ctx != null) {
            tearDownNetworkChangeListener();
            tearDownTimeChangeListener();
            quitOldHandlerThread();
        }
        ThreadUtils.postToWPThread("GenericAndroidPlatform_hashStop", new HashStopTask());
        Log.debug(TAG, "Stopped.");
    }

    @Override
    public String getLocalDeviceUUID() {
        // localDevice is null until setupLocalDevice runs, so this and the friendly-name getter
        // need initialize first.
        return this.localDevice.uuid;
    }

    @Override
    public String getLocalDeviceFriendlyName() {
        return this.localDevice.friendlyName;
    }

    @Override
    public String getLocalDeviceType() {
        return null;
    }

    @Override
    public void waitForStart() {
    }

    @Override
    public <F extends PlatformFeature> boolean supportsFeature(Class<F> clazz) {
        // Lookup is by exact Class key, so asking for a subtype or supertype of a registered key
        // gives false.
        return this.platformFeatures.containsKey(clazz);
    }

    @Override
    public <F extends PlatformFeature> F getFeature(Class<F> clazz) {
        // An unregistered class gives null, and the cast is not checked at runtime.
        return (F) this.platformFeatures.get(clazz);
    }

    @Override
    public Context getAndroidContext() {
        return this.ctx;
    }

    /**
     * Each call returns a new anonymous ConnectionSettings that overrides only the read timeout;
     * every other setting keeps the ConnectionSettings defaults.
     */
    public ConnectionSettings getInetConnectionSettings() {
        return new ConnectionSettings() {
            @Override
            public int getReadTimeOut() {
                return 10800000;
            }
        };
    }
}
