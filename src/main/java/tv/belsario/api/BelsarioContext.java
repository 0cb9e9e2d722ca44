/*
 * Keeps the SDK's state in one process-wide object: it starts the subsystems, tracks whether the
 * SDK is active, and routes Smart Help and SmartPlay requests. init validates its arguments and
 * builds the managers. It prepares ConfigManager without fetching, registers a network callback,
 * and then runs the connect or disconnect handler once for the current network. A connect starts a
 * config fetch: success sets ACTIVE, enables metrics and notifies listeners; failure or a
 * disconnect leaves the SDK inactive. SmartPlay checks this state, then fetches video metadata
 * with a SmartPlaySession that either starts the entry-point UI or falls back to playing on the
 * phone.
 */
package tv.belsario.api;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import sendertest.SenderTestManager;

import homeimpl.DeviceCacheDiscovery;

import homeimpl.HomeFlowsImpl;

import app.auth.UserAuthorizationAdapter;

import app.update.UpdateSanitizers;

import app.settings.LocalPreferences;

import app.config.ConfigProxy;

import app.devicecache.DeviceStateManagerHolder;

import app.metrics.MetricsReporter;

import app.discovery2.DiscoveryManager2;

import app.diagnostics.AppStateDiagnosticsListener;

import app.device.DeviceInstance;

import app.device.InternalIpProvider;

import app.entrypoint.EntryPointHandler;

import activity.LayoutsHolder;


import postconnect.PostConnectTask;

import session.VideoSessionManager;

import session.state.SessionState;

import media.VideoItem;

import discovery.test.TestDiscovery;

import org.json.JSONObject;

import tv.belsario.api.analytics.BelsarioAnalyticsManager;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlows;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ads.MobileCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Its state lives in public mutable fields read directly by the nested session class, so init must
 * run before the request APIs can do more than refuse or fall back.
 */
public class BelsarioContext {

    public static final String LOG_TAG = "BelsarioContext";

    //region enable/disable of SDK
    public enum ConnectionState {
        /**
         * ACTIVE is set by a successful config fetch. WAITING_FOR_WIFI is set by a disconnect
         * after a stored successful fetch. INACTIVE covers the start, fetch failures and other
         * disconnects.
         */
        ACTIVE, INACTIVE, WAITING_FOR_WIFI;

        /**
         * Builds a fresh array on each call, in declaration order, so callers may change it
         * without touching the enum.
         */
        public static ConnectionState[] getAllStates() {
            return new ConnectionState[] {ACTIVE, INACTIVE, WAITING_FOR_WIFI};
        }
    }

    /**
     * Starts INACTIVE, so isActive is false until a config fetch succeeds; setConnectionState can
     * also overwrite it.
     */
    public ConnectionState mConnectionState = ConnectionState.INACTIVE;
    /**
     * The timestamp when a Wifi connectivity event is received
     */
    public long mWifiConnectedTimeMs = -1;
    /**
     * The timestamp when a config is fetched successfully that enables SDK
     */
    public long mConfigFetchTimeMs = -1;

    /**
     * Created by init along with the analytics manager below, so both are null until init passes
     * its checks.
     */
    public BelsarioSessionManager mBelsarioSessionManager;
    public BelsarioAnalyticsManager mAnalyticsManager;

    /**
     * Assigned by init only after validation; both smartPlay variants treat null as "init not
     * completed" and refuse.
     */
    public ISmartPlayAdapter mSmartPlayAdapter = null;
    //endregion

    //region Authenitcation and Authorization
    public boolean mIsAuthenticationConfigured = false;
    /**
     * Both adapters are written together by setAuthenticationAndAuthorizationAdapters, which also
     * raises the configured flag.
     */
    public IAuthenticationAdapter mAuthenticationAdapter = null;
    public IAuthorizationAdapter mAuthorizationAdapter = null;
    //endregion

    public HomeFlows mHomeFlows;

    /**
     * Registered by init; each change re-runs the connect or disconnect handler, so every
     * reconnect starts a fresh config fetch.
     */
    public INetworkManager.NetworkChangeCallback networkChangeCallback  = new INetworkManager.NetworkChangeCallback() {
        @Override
        public void onNetworkInfoChange(@NonNull NetworkInfo networkInfo) {

            Logger.d(LOG_TAG, "NetworkInfo Changed: " + networkInfo);

            // Only local-network connectivity counts here; any other state is handled as a
            // disconnect.
            if (networkInfo.isConnectedToLocalNetwork()) {
                onWifiConnected(networkInfo);
            }
            else {
                onWifiDisconnected();
            }
        }
    };

    //region Listeners and references

    public CopyOnWriteArraySet<ICommandCallback<Boolean>> mListeners;
    /**
     * Built by init from the Application; only the deprecated getter hands it out.
     */
    public CastIconProxy mCastIconProxy;
    /**
     * Holds the application context from init, and notifySdkModeChanged needs it for the local
     * broadcast. setContext and setContextForTesting can replace it.
     */
    public Context mContext;
    /**
     * The nested SmartPlaySession reads this field directly, so it must point at the object that
     * received init.
     */
    public static BelsarioContext mInstance;
    //endregion

    //region Instance and Initialization
    public static BelsarioContext getInstance() {
        // Created on the first call; every later call returns the same object.
        if (mInstance == null) {
            mInstance = new BelsarioContext();
            Logger.d(LOG_TAG, "New instance of Remote Control created");
        }
        return mInstance;
    }

    public BelsarioContext() {
        // A copy-on-write set lets a listener add or remove listeners while notifySdkModeChanged
        // iterates, and it stores an equal callback only once.
        mListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Check if the platform is supported
     * @return  false when running on a TV
     */
    public final boolean isSupportedDevice(@Nullable Context context) {
        // Defaults to true, so a null context or a missing UiModeManager counts as supported; only
        // television UI mode is rejected.
        boolean supported = true;

        if (context != null) {
            UiModeManager uiModeManager = (UiModeManager) context
                    .getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null) {
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    Log.e("VZBSDK", "API USAGE ERROR - SDK is not supported on this platform.");
                    supported = false;
                }
            }
        }
        return supported;
    }

    public final boolean validateInitArgs(@Nullable Application application, @Nullable String appId,
                                     @Nullable ISmartPlayAdapter smartPlayAdapter,
                                     @Nullable BelsarioOptions belsarioOptions) {
        // Checks stop at the first failure and log just that problem: a null application with an
        // empty appId reports only the application.
        boolean isValid = true;
        if (application == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null Application reference.");
            isValid = false;
        }
        else if (TextUtils.isEmpty(appId)) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with an empty app Id.");
            isValid = false;
        }
        else if (smartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null ISmartPlayAdapter reference.");
            isValid = false;
        }
        else if (belsarioOptions == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null BelsarioOptions reference.");
            isValid = false;
        }
        return isValid;
    }

    /**
     * Raised only at the very end of init, so an early return leaves it false and a later init
     * call runs again.
     */
    public boolean mIsInitialized = false;

    public void init(Application application, String appId, ISmartPlayAdapter smartPlayAdapter) {
        // This overload always uses production mode.
        init(application, appId, smartPlayAdapter, true);
    }

    /**
     * The App should call this initialization.
     * A second call is ignored and only logs an error.
     *
     * @param application           The application reference
     * @param appId                 Belsario App Id
     * @param smartPlayAdapter      Adapter whose interface has to be implemented by the client if
     *                              Belsario SDK wants to callback into the Client app
     * @param isProductionMode      The flag that specifies if SDK is in prod/non-prod(Beta) mode
     */
    public void init(Application application, String appId, ISmartPlayAdapter smartPlayAdapter,
                     boolean isProductionMode) {
        // Only the production flag is set here; every other option keeps the builder's defaults.
        init(application, appId, smartPlayAdapter, new BelsarioOptions.Builder()
                .enableProduction(isProductionMode)
                .build());
    }

    /**
     * The App should call this initialization.
     * A second call is ignored and only logs an error.
     *
     * @param application           The application reference
     * @param appId                 Belsario App Id
     * @param smartPlayAdapter      Adapter whose interface has to be implemented by the client if
     *                              Belsario SDK wants to callback into the Client app
     * @param belsarioOptions      Configuration options for Belsario
     */
    public void init(@NonNull Application application, @NonNull String appId,
                     @NonNull ISmartPlayAdapter smartPlayAdapter, @NonNull BelsarioOptions belsarioOptions) {
        // Returns before touching anything, so a second call cannot rebuild the managers or
        // register the network callback twice.
        if (mIsInitialized) {
            Log.e("VZBSDK", "Duplicate init: Belsario SDK is already initialized!");
            return;
        }

        // Runs before argument validation. A null application passes here as supported and is then
        // rejected by validateInitArgs.
        if (!isSupportedDevice(application)) {
            return;
        }

        // Fail fast if any of these parameters look invalid
        if (!validateInitArgs(application, appId, smartPlayAdapter, belsarioOptions)) {
            return;
        }

        // The level is settled before the Logger calls below, so init's own log lines follow it.
        silenceLoggingIfNotVerbose();

        // The application context is stored, not the Application, and all later context uses go
        // through mContext.
        mContext = application.getApplicationContext();
        mSmartPlayAdapter = smartPlayAdapter;

        mBelsarioOptions = belsarioOptions;

        // The proxies and managers are built before ConfigManager and the network checks, so the
        // callbacks fired at the end of init find them in place.
        mCastIconProxy = new CastIconProxy(application);
        mBelsarioSessionManager = new BelsarioSessionManager(application);
        mAnalyticsManager = new BelsarioAnalyticsManager(application);

        mHomeFlows = new HomeFlowsImpl();
        mHomeDiscovery = new DeviceCacheDiscovery(application);

        //
        // 1) MUST execute ConfigManager
        //
        boolean isProductionMode = belsarioOptions.isProduction();
        // A production build selects PRODUCTION URLs, and anything else selects STAGING.
        URLMode urlMode = isProductionMode ? URLMode.PRODUCTION : URLMode.STAGING;
        Logger.i(LOG_TAG, "Initializing ConfigManager (appId = " + appId + ", isProduction = " + isProductionMode + ")");
        // Prepares ConfigManager without a network request; the fetch itself happens in
        // onWifiConnected, at the end of init or on a later connect.
        ConfigManager.getInstance().initWithoutFetch(mContext, appId, false, false, urlMode);

        // A layouts config is optional; without one, LayoutsHolder keeps whatever it already has.
        if (belsarioOptions.getLayoutsConfig() != null) {
            LayoutsHolder.configure(belsarioOptions.getLayoutsConfig());
        }

        // Adapters are set only when an authentication adapter is given. If one comes alone, a
        // UserAuthorizationAdapter is paired with it; without one, any authorization adapter in
        // the options is ignored.
        if (belsarioOptions.getAuthenticationAdapter() != null) {
            IAuthorizationAdapter authorizationAdapter = belsarioOptions.getAuthorizationAdapter() != null ? belsarioOptions.getAuthorizationAdapter() : new UserAuthorizationAdapter();
            setAuthenticationAndAuthorizationAdapters(belsarioOptions.getAuthenticationAdapter(), authorizationAdapter);
        }

        // Metrics are set up here but stay off until a config fetch succeeds and calls
        // MetricsReporter.enable.
        MetricsReporter.init(application);
        AppSessionModel.getInstance().setCustomAttributes(belsarioOptions.getCustomMetricsAttributes());

        Logger.i(LOG_TAG, "Initializing AppStateMonitor");
        AppStateMonitor.getInstance().init(application);

        //
        // 2) Initialize DiscoveryManager
        //
        Logger.i(LOG_TAG, "Initializing DiscoveryManager");
        // The discovery manager is attached before any network handling, so the onWifiConnected,
        // config and disconnect notifications below reach it.
        DiscoveryManager2 discoveryManager = DiscoveryManager2.getInstance();
        discoveryManager.attach(application);

        //
        // 3) Initialize Environment (NetworkManager, DeviceManager, ...)
        //
        Logger.i(LOG_TAG, "Initializing Environment");
        // The reachability IP provider and the context are given to NetworkHandlerFactory before
        // Environment.init, which later answers isConnectedToLocalNetwork.
        InternalIpProvider localIpProvider = new InternalIpProvider();
        NetworkHandlerFactory.setLocalReachabilityIPProvider(localIpProvider);
        NetworkHandlerFactory.setApplicationContext(application.getApplicationContext());
        Environment.init(application);
        // Called only to create the holder now; the returned instance is not kept here.
        DeviceStateManagerHolder.getInstance();

        UpdateSanitizers.runSanitizer();

        // Fetches and caches the ad id once, then follows app-state changes.
        startAdIdTracking();

        // The callback is registered before the forced check below, so changes after this point
        // are handled as well as the current state.
        registerNetworkChangeCallback();

        // Initializing DiagonosticsListener
        new AppStateDiagnosticsListener();

        // Force a network check if it hasn't happened already
        // so that we can start SDK init and fetching configs
        if (Environment.isConnectedToLocalNetwork()) {
            // A connected start fires the config fetch now instead of waiting for the first
            // network change.
            onWifiConnected(Environment.getNetworkInfo());
        }
        else {
            // A disconnected start still sets the state from the stored config status and notifies
            // listeners of a disabled SDK.
            onWifiDisconnected();
        }

        // Set after the initial connect or disconnect handling, so a callback that runs
        // synchronously in that step still sees the flag as false.
        mIsInitialized = true;
    }

    public final void startAdIdTracking() {
        MobileCacheAdvertisingIdClient mobileCacheAdvertisingIdClient =
                MobileCacheAdvertisingIdClient.getInstance();
        mobileCacheAdvertisingIdClient.fetchAndCacheAdId();
        mobileCacheAdvertisingIdClient.listenForAppStateChanges();
    }

    public final void registerNetworkChangeCallback() {
        // Needs Environment.init to have run first; init calls it only after that point.
        Environment.addNetworkChangeCallback(networkChangeCallback);
    }

    public final void onWifiConnected(NetworkInfo networkInfo) {
        // Stamped before the fetch starts, so the success callback can log how long the fetch
        // took.
        mWifiConnectedTimeMs = System.currentTimeMillis();
        Logger.i(LOG_TAG, "onWifiConnected network=" + networkInfo);

        Logger.i(LOG_TAG, "onWifiConnected to DiscoveryManager");
        // Discovery hears about the connection before the fetch, whatever its outcome.
        DiscoveryManager2.getInstance().onWifiConnected();

        //
        // 1) Fetch Config from Cloud
        //
        Logger.d(LOG_TAG, "Fetching config ...");
        // The returned SDKMode is not used; only which callback fires decides the new state.
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode response) {
                mConfigFetchTimeMs = System.currentTimeMillis();
                Logger.d(LOG_TAG, "Successfully fetched config in time (ms) = " + (mConfigFetchTimeMs - mWifiConnectedTimeMs));

                mConnectionState = ConnectionState.ACTIVE;
                // Storing true makes a later disconnect report WAITING_FOR_WIFI instead of
                // INACTIVE.
                LocalPreferences.putPrevConfigStatus(true);

                Logger.i(LOG_TAG, "STARTING MetricsAdapter ...");
                MetricsReporter.enable();

                //
                // 2) Notify DiscoveryManager that the config was fetched
                //
                Logger.i(LOG_TAG,"Config fetched to DiscoveryManager");
                DiscoveryManager2.getInstance().onConfigFetchSuccess();

                // Any earlier test handler is stopped and cleared first, so at most one
                // SenderTestManager is referenced after repeated fetches.
                if (mTestModeHandler != null) {
                    mTestModeHandler.stop();
                    mTestModeHandler = null;
                }

                //Convert to test mode, if needed
                if (ConfigManager.getInstance().isInTestMode()) {
                    mTestModeHandler = new SenderTestManager();
                    mTestModeHandler.start();
                }

                //
                // 3) Notify listeners that SDK Mode was changed
                //
                notifySdkModeChanged(true);
            }
            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "FAILED FETCHING config!");
                // Failure clears the fetch time and stores false, so a later disconnect reports
                // INACTIVE.
                mConnectionState = ConnectionState.INACTIVE;
                mConfigFetchTimeMs = -1;
                LocalPreferences.putPrevConfigStatus(false);

                //
                // 1) Clear Devices (send onDeviceLost)
                //
                Logger.d(LOG_TAG, "Clearing device manager ...");
                // Tells discovery the fetch failed, clearing the known devices.
                DiscoveryManager2.getInstance().onConfigFetchFailure();

                //
                // 2) Notify listeners that SDK Mode was changed
                //
                notifySdkModeChanged(false);
            }
        });

        //
        // 4) Fetch IPV6 address
        //
        ConfigManager.getInstance().fetchIPv6Address();
    }

    public final void onWifiDisconnected() {
        // Back to the -1 sentinel until the next connect.
        mWifiConnectedTimeMs = -1;
        Logger.d(LOG_TAG, "Uninit on wifi disconnected");

        // Reads the status stored by the last fetch outcome: success then disconnect gives
        // WAITING_FOR_WIFI, failure then disconnect gives INACTIVE. isActive is false either way.
        if (LocalPreferences.getPrevConfigStatus()) {
            mConnectionState = ConnectionState.WAITING_FOR_WIFI;
        } else {
            mConnectionState = ConnectionState.INACTIVE;
        }

        //
        // 1) Clear Devices (send onDeviceLost)
        //
        Logger.d(LOG_TAG, "Clearing device manager ...");
        // Tells discovery the network is gone, clearing the known devices.
        DiscoveryManager2.getInstance().onWifiDisconnected();

        //
        // 2) Disable MetricsAdapter
        //
        Logger.d(LOG_TAG, "Disabling metrics ...");
        // Metrics stay off until the next successful config fetch enables them again.
        MetricsReporter.disable();

        //
        // 3) Notify listeners that SDK Mode was changed
        //
        notifySdkModeChanged(false);
    }

    /**
     * Listeners hear onSuccess(true) on enable, or onFailure with a GENERIC_ERROR on disable. The
     * broadcast is then sent in both cases, so mContext must already be set.
     */
    public final void notifySdkModeChanged(boolean enabled) {
        if (enabled) {
            Logger.i(LOG_TAG, "BELSARIO SDK ENABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> callback : mListeners) {
                callback.onSuccess(true);
            }
        }
        else {
            Logger.w(LOG_TAG, "BELSARIO SDK DISABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> callback : mListeners) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "SDK Mode disabled"));
            }
        }

        // The intent carries no extras, so receivers must call isActive to learn the new state.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("tv.belsario.action.SDK_MODE_CHANGED"));
    }

    // Disable Logging by default.
    // App has to call our logging APIs to enable logging
    public final void silenceLoggingIfNotVerbose() {
        // Only VERBOSE survives: INFO set before init is replaced by NONE, so calling
        // enableInfoLogging after init is what keeps INFO.
        if (Logger.getLogLevel() != Logger.TYPE.VERBOSE) {
            disableLogging();
        }
    }
    //endregion

    public Context getContext() {
        return mContext;
    }

    @VisibleForTesting
    public void setContextForTesting(Application application) {
        // Stores the Application itself, unlike init, which stores its application context.
        mContext = application;
    }

    //region Getters and Setters for Adapters
    public BelsarioOptions mBelsarioOptions;
    /**
     * Null until init has assigned the options it was given.
     */
    public BelsarioOptions getOptions() {
        return mBelsarioOptions;
    }

    public void disableDraroRiaCard(){
        // Stores false for the walk-through preference through LocalPreferences.
        LocalPreferences.putShowWalkThrough(false);
    }

    public void setUiConfig(@NonNull LayoutsConfig layoutsConfig) {
        // A null argument is ignored and leaves the current layouts config in place.
        if (layoutsConfig != null) {
            LayoutsHolder.configure(layoutsConfig);
        }
    }

    @NonNull
    public HomeFlows getHomeFlows() {
        // Returns the HomeFlowsImpl built by init; nothing assigns it before init.
        return mHomeFlows;
    }

    public void setAuthenticationAdapter(IAuthenticationAdapter authenticationAdapter)
    {
        // A new UserAuthorizationAdapter is paired on every call and replaces any authorization
        // adapter set earlier.
        IAuthorizationAdapter authorizationAdapter = new UserAuthorizationAdapter();
        setAuthenticationAndAuthorizationAdapters(authenticationAdapter, authorizationAdapter);
    }

    public void setAuthenticationAndAuthorizationAdapters(IAuthenticationAdapter authenticationAdapter,
                                                          IAuthorizationAdapter authorizationAdapter) {
        // The flag is raised even if null adapters are passed, so it records that this setter ran,
        // not that the adapters are usable.
        mIsAuthenticationConfigured = true;
        mAuthenticationAdapter = authenticationAdapter;
        mAuthorizationAdapter = authorizationAdapter;
    }

    public IAuthenticationAdapter getAuthenticationAdapter()
    {
        return mAuthenticationAdapter;
    }

    public IAuthorizationAdapter getAuthorizationAdapter()
    {
        return mAuthorizationAdapter;
    }

    public boolean isAuthenticationConfigured() {
        return mIsAuthenticationConfigured;
    }

    public void onUserAuthCompleted(Context context, boolean status)
    {
        Logger.d(LOG_TAG, "OnUserAuthCompleted");
        // Continues only for a successful auth from an Activity context; otherwise the call just
        // logs.
        if (status && context instanceof Activity) {
            Activity activity = (Activity)context;
            // A fresh entry-point manager is asked to continue its flow after authentication.
            LayoutsHolder.getPrimaryManager().createEntryPointManager().onPostAuth(activity);
        }
    }


    //endregion

    //region Smart Help APIs
    /**
     * Shows Smart Help in the given activity with the default subflows.
     *
     * @param activity Activity from which help is sought
     * @return true if Smart Help was started
     */
    public boolean smartHelp(@NonNull Context activity) {
        // Fresh options on each call, so nothing from an earlier Smart Help call carries over.
        SmartHelpOptions options = new SmartHelpOptions();
        options.enabledSubflows = 12;
        return smartHelp(options, activity);
    }


    /**
     * Shows Smart Help in the given activity.
     *
     * @param smartHelpOptions Allows to override defaults
     * @param activity Activity from which help is sought
     * @return true if Smart Help was started
     */
    public boolean smartHelp(@NonNull SmartHelpOptions smartHelpOptions, @NonNull Context activity) {

        // The guards run in order and return false at the first one that fails; this one also
        // catches a null context.
        if (activity == null || !(activity instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API cannot be called without an activity context reference.");
            return false;
        }

        if (!mIsInitialized) {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
            return false;
        }

        // isActive needs ACTIVE, so a WAITING_FOR_WIFI state also refuses Smart Help.
        if (!isActive()) {
            Logger.w(LOG_TAG, "SmartHelp invoked while SDK is inactive");
            return false;
        }

        // Reads the current entry-point manager without creating one, to avoid starting while
        // another flow is in progress.
        EntryPointHandler primaryCardManager = LayoutsHolder.getPrimaryManager().getEntryPointManager();
        if (primaryCardManager != null && primaryCardManager.isInProgress()) {
            Logger.i(LOG_TAG, "SmartHelp invoked while another entry point is in progress");
            return false;
        }

        // Refuses while the device state holder reports a connection attempt.
        if (DeviceStateManagerHolder.getInstance().connecting) {
            Logger.i(LOG_TAG, "SmartHelp invoked while reconnection is in progress");
            return false;
        }

        if(activity instanceof Activity) {
            // Smart Help starts on a newly created entry-point manager, not on the one inspected
            // above.
            LayoutsHolder.getPrimaryManager().createEntryPointManager().onSmartHelp(smartHelpOptions, (Activity)activity);
        }

        return true;
    }


    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void dismissSmartHelp(Context activity) {
        if(activity instanceof Activity) {
            // Dismissal is routed through the cast icon flow of a fresh entry-point manager.
            LayoutsHolder.getPrimaryManager().createEntryPointManager().onCastIcon((Activity) activity);
        }
    }

    //endregion

    //region SmartPlay Session
    public static class SmartPlaySession implements ICommandCallback<VideoMetadata> {
        /**
         * Weak references let the metadata fetch finish without keeping the activity, video,
         * player, adapter or request alive; each get in the callbacks may return null.
         */
        @NonNull public WeakReference<Context> contextRef;
        @NonNull public WeakReference<Object> videoRef;
        @NonNull public WeakReference<VideoItem> playerRef;
        @NonNull public WeakReference<ISmartPlayAdapter> adapterRef;
        @NonNull public WeakReference<SmartPlayOptions> optionsRef;
        @NonNull public WeakReference<BelsarioRequest> requestRef;
        // Options may be created by the caller just for this call, so they are held strongly.
        @NonNull private final SmartPlayOptions strongOptions;
        /**
         * Only the adapter fallback in dispatchPlayOnPhone reads this position.
         */
        public long startPosition;

        public SmartPlaySession(@NonNull Context context,
                         @NonNull Object video,
                         @NonNull VideoItem videoItem,
                         long startPosition,
                         @NonNull ISmartPlayAdapter adapter,
                         @NonNull SmartPlayOptions options,
                         @NonNull BelsarioRequest request) {
            this.contextRef = new WeakReference<>(context);
            this.videoRef = new WeakReference<>(video);
            this.playerRef = new WeakReference<>(videoItem);
            this.startPosition = startPosition;
            this.adapterRef = new WeakReference<>(adapter);
            this.strongOptions = options;
            // strongOptions keeps the options reachable for the whole session, so this weak
            // reference is not cleared while the session lives.
            this.optionsRef = new WeakReference<>(options);
            this.requestRef = new WeakReference<>(request);
        }

        @Override
        public void onSuccess(VideoMetadata metadata) {
            Context context = contextRef.get();
            VideoItem videoItem = playerRef.get();
            BelsarioRequest request = requestRef.get();
            SmartPlayOptions options = optionsRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            Object video = videoRef.get();

            // While a reconnection is in progress, the mobile view is logged and playback falls
            // back to the phone with status 6.
            if (DeviceStateManagerHolder.getInstance().connecting) {
                Logger.i(LOG_TAG, "SmartPlay invoked while reconnection is in progress");
                BelsarioStatus status = new BelsarioStatus(6);
                MetricsReporter.logNewMobileViewWithOptions(videoItem, options, true);
                dispatchPlayOnPhone(context, video, smartPlayAdapter, request, status);
                return;
            }

            EntryPointHandler castIconManager = LayoutsHolder.getPrimaryManager().getEntryPointManager();
            // Falls back only if a session manager exists but is not connected and Smart Help is
            // the entry point currently in progress. The fields are read through the static
            // mInstance.
            if (mInstance.mBelsarioSessionManager != null && !mInstance.mBelsarioSessionManager.isConnected()
                    && (castIconManager != null)
                    && (castIconManager.getSessionState().getStatus() == EntryPointHandler.Trigger.SMART_HELP)
                    && castIconManager.isInProgress()) {

                Logger.i(LOG_TAG, "SmartPlay invoked while smart help entry point is in progress");
                BelsarioStatus status = new BelsarioStatus(6);
                MetricsReporter.logNewMobileViewWithOptions(videoItem, options, true);
                dispatchPlayOnPhone(context, video, smartPlayAdapter, request, status);
                return;
            }

            // If the context or player was collected, nothing is started and no fallback is
            // dispatched.
            if (context != null && videoItem != null) {
                videoItem.setMetadata(metadata);
                // The fetched metadata and the requested start position are stored before the
                // entry-point flow starts.
                VideoSessionManager.getInstance().setRequestedVideo(videoItem, startPosition);
                if (context instanceof Activity) {
                    // SmartPlay UI starts on a fresh entry-point manager with the original request
                    // and options.
                    LayoutsHolder.getPrimaryManager().createEntryPointManager().onSmartPlay((Activity)context, request, options);
                } else {
                    Logger.w(LOG_TAG, "SmartPlay not invoked as context is not an instance of Activity");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Context context = contextRef.get();
            Object video = videoRef.get();
            VideoItem videoItem = playerRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            BelsarioRequest request = requestRef.get();

            // The options are not read on this path; the failure always falls back with status 3.
            Logger.d(LOG_TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to playing on phone.", videoItem));
            dispatchPlayOnPhone(context, video, smartPlayAdapter, request, new BelsarioStatus(3));
        }

        public final void dispatchPlayOnPhone(Context context,
                                     Object video,
                                     ISmartPlayAdapter smartPlayAdapter,
                                     BelsarioRequest request,
                                     BelsarioStatus status) {
            // A request callback takes precedence. The adapter is used only without one, and only
            // when context, video and adapter are all still reachable; otherwise nothing is
            // dispatched.
            if (request != null && request.getCallback() != null) {
                getInstance().invokeRequestPlayOnPhone(request, status);
            } else if (context != null && video != null && smartPlayAdapter != null) {
                // The adapter receives success as true and this session's stored start position.
                getInstance().invokeAdapterPlayOnPhone(context, video, startPosition, true);
            }
        }
    }


    /**
     * Holds the latest session from this singleton; each smartPlay call replaces it.
     */
    public SmartPlaySession smartPlaySession;

    /**
     * SmartPLay session creation APIs based on legacy adapter
     *
     * @param context           The activity or the fragment from which it was called
     * @param video             The data structure that uniquely identifies the video as per the App's representation
     * @param startPosition     Start position of the video in millis.
     *
     * @return true if the metadata fetch for SmartPlay was started
     */
    @Deprecated
    public boolean smartPlay(@NonNull Context context,
                             @NonNull Object video,
                             @NonNull long startPosition) {
        Logger.i(LOG_TAG, "Legacy SmartPlay API called");

        // Without an adapter there is no way to play on the phone, so the call returns false and
        // reports nothing.
        if (mSmartPlayAdapter == null) {
            Logger.e(LOG_TAG, "VZBSDK: SMARTPLAY - Belsario SDK is not initialized properly. Please ensure Belsario's init method was called correctly with smartPlayAdapter.");
            // Without this, the SDK has no clue to decide if it should prompt the customer or not to
            // play on phone. So, we will just return silently
            return false;
        }

        SmartPlayOptions options = new SmartPlayOptions();

        // The target device is checked only when the config says SmartPlay should not invoke local
        // play. If the target is the local device, the view is logged and false is returned
        // without calling the adapter.
        if (!ConfigProxy.getInstance().shouldSmartPlayInvokePlayOnLocalDevice()) {
            PostConnectTask postConnectTask = new PostConnectTask();
            postConnectTask.setOptions(options);
            // Compared by reference with the local device instance.
            if (postConnectTask.getTargetDevice() == DeviceInstance.getLocalDevice()) {
                MetricsReporter.logNewMobileViewAfterMetadata(video, null, true);
                Logger.i(LOG_TAG, "Cannot SmartPlay so short-cutting to play on phone");
                return false;
            }
        }

        // Invoke the metadata fetcher params
        VideoItem videoItem = new VideoItem();
        videoItem.setAppVideo(video);

        // A null request makes every fallback in dispatchPlayOnPhone use the adapter path.
        smartPlaySession = new SmartPlaySession(context, video, videoItem, startPosition, mSmartPlayAdapter, options, null);
        videoItem.fetchMetadata(smartPlaySession);
        return true;
    }

    /**
     * SmartPLay session creation APIs based on adapter interface call back
     *
     * @param context           The activity or the fragment from which it was called
     * @param playItem          Details of a video to smartplay
     *
     */
    public void smartPlay(@NonNull Context context, @NonNull BelsarioRequest playItem) {
        Logger.v(LOG_TAG, "New SmartPlay API called with nil smartPlayOptions, creating default options");
        // Default options are created for each call.
        smartPlay(context, playItem, new SmartPlayOptions());
    }

    public void smartPlay(@NonNull Context context,
                          @NonNull BelsarioRequest playItem,
                          @NonNull SmartPlayOptions smartPlayOptions) {

        Logger.i(LOG_TAG, String.format("New SmartPlay API called isFromSmartNotification = %b", smartPlayOptions.isFromSmartNotification));

        // Without an Activity there is no UI to show, so the view is logged and the request
        // callback gets status 6.
        if (context == null || !(context instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API cannot be called without an activity context reference.");
            // If context is not present OR if it is not an activity context, then Belsario SDK has no way to show/manage UI and hence we should need to send a failure and return.
            // Since this is as good as SDK not integrated properly
            MetricsReporter.logNewMobileViewAfterMetadata(playItem.getAppVideo(), smartPlayOptions, true);
            invokeRequestPlayOnPhone(playItem, new BelsarioStatus(6));
            return;
        }

        // Status 0 is reported when init has not supplied an adapter.
        if (mSmartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly with SmartPlayAdapter");
            invokeRequestPlayOnPhone(playItem, new BelsarioStatus(0));
            return;
        }

        // getOptions() is null until init has completed. This line relies on init having set
        // mSmartPlayAdapter and mBelsarioOptions together, which the null check just above stands in
        // for.
        boolean isWaitForSmartPlayConfigFetchEnabled = BelsarioContext.getInstance().getOptions().isUIWorkflowConfigFetchWaiterEnabled();
        // An inactive SDK falls back with status 1, unless the request came from a smart
        // notification and the options enable the config-fetch waiter. In that case an inactive
        // SDK still proceeds to the device check below.
        if (!isActive() && !(smartPlayOptions.isFromSmartNotification && isWaitForSmartPlayConfigFetchEnabled)) {
            Logger.d(LOG_TAG, "VZBSDK: SMARTPLAY - invoked while SDK is inactive");
            invokeRequestPlayOnPhone(playItem, new BelsarioStatus(1));
            return;
        }

        PostConnectTask postConnectTask = new PostConnectTask();
        postConnectTask.setOptions(smartPlayOptions);
        // Unlike the legacy overload, this check runs whatever the config says, and a local target
        // falls back with status 1.
        if (postConnectTask.getTargetDevice() == DeviceInstance.getLocalDevice()) {
            MetricsReporter.logNewMobileViewAfterMetadata(playItem.getAppVideo(), smartPlayOptions, true);
            Logger.i(LOG_TAG, "Cannot SmartPlay so short-cutting to play on phone");
            invokeRequestPlayOnPhone(playItem, new BelsarioStatus(1));
            return;
        }

        // Invoke the metadata fetcher params
        VideoItem videoItem = new VideoItem();
        videoItem.setAppVideo(playItem.getAppVideo());

        // The request is passed along, so failures in the session reach its callback instead of
        // the adapter.
        smartPlaySession = new SmartPlaySession(context, playItem.getAppVideo(), videoItem, playItem.getStartPosition(), mSmartPlayAdapter, smartPlayOptions, playItem);
        videoItem.fetchMetadata(smartPlaySession);
    }

    public void invokePlayOnPhoneWithStatus(@Nullable Context context, @NonNull Object appVideo, long startPosition, boolean success, @NonNull BelsarioStatus status) {
        // Takes the request from the current workflow state; if it has a callback that request is
        // used, otherwise the adapter path with the given arguments.
        SessionState state = LayoutsHolder.getPrimaryManager().getWorkflowStatus();
        if(state != null && state.getRequest() != null && state.getRequest().getCallback() != null) {
            invokeRequestPlayOnPhone(state.getRequest(), status);
        } else {
            invokeAdapterPlayOnPhone(context, appVideo, startPosition, success);
        }
    }

    public final void invokeRequestPlayOnPhone(@NonNull BelsarioRequest belsarioRequest, @NonNull BelsarioStatus status) {
        // Tolerates a null request or callback by logging and returning, even though the parameter
        // is marked NonNull.
        if (belsarioRequest == null || belsarioRequest.getCallback() == null) {
            Logger.d(LOG_TAG, "Not Invoking playOnPhone as request callback is null");
            return;
        }

        Logger.d(LOG_TAG, "Invoking playOnPhone callback in request");
        belsarioRequest.getCallback().doPlayOnPhone(status);
    }

    public final void invokeAdapterPlayOnPhone(@Nullable Context context, @NonNull Object appVideo, long startPosition, boolean success) {
        // Skips quietly when init has not set an adapter or when the context is null.
        if (mSmartPlayAdapter == null || context == null) {
            Logger.d(LOG_TAG, "Not Invoking playOnPhone callback in smartPlayAdapter as mSmartPlayAdapter or context is null");
            return;
        }

        Logger.d(LOG_TAG, "Invoking playOnPhone callback in smartPlayAdapter");
        mSmartPlayAdapter.playOnLocalDevice(context, appVideo, startPosition, success);
    }

    public ISmartPlayAdapter getSmartPlayAdapter() {
        return mSmartPlayAdapter;
    }
    //endregion

    //region APIs to expose homeflows
    /**
     * Gets the discovery object that finds casting target devices on the network.
     *
     * @return the HomeDiscovery instance created at init
     */
    @Nullable
    public HomeDiscovery getHomeDiscovery() {
        // Returns the DeviceCacheDiscovery built by init, or null before init.
        return mHomeDiscovery;
    }

    public HomeDiscovery mHomeDiscovery;
    //endregion

    //region IVZBSession and IVZBSessionMgr
    /**
     * Gives access to the session manager created at init.
     *
     * @return the session manager, or null before init
     */
    @Nullable
    public BelsarioSessionManager getSessionManager() {
        return mBelsarioSessionManager;
    }
    //endregion

    //region external remote state for unit testing

    public void setConnectionState(ConnectionState state) {
        // Changes the state without notifying listeners or sending the broadcast.
        mConnectionState = state;

    }
    //endregion

    /**
     * Checks if the Belsario SDK is active, i.e. the config was fetched successfully.
     *
     * @return Flag whether the SDK is active or not
     */
    public boolean isActive() {
        // True only in ACTIVE; WAITING_FOR_WIFI counts as inactive.
        return mConnectionState == ConnectionState.ACTIVE;
    }

    public void addListener(ICommandCallback<Boolean> callback) {
        // Set semantics: adding the same callback twice keeps one entry, so it is notified once.
        mListeners.add(callback);
    }

    public void removeListener(ICommandCallback<Boolean> callback) {
        mListeners.remove(callback);
    }

    /**
     * Replaces the custom attributes set through BelsarioOptions at init, while
     * addCustomEventAttributes adds to them.
     */
    public void setCustomMetricsAttributes(JSONObject customMetricsAttributes) {
        AppSessionModel.getInstance().setCustomAttributes(customMetricsAttributes);
    }

    /**
     * Passes the attributes to AppSessionModel's add call, leaving the current set in place
     * instead of replacing it.
     */
    public void addCustomEventAttributes(JSONObject customEventAttributes) {
        AppSessionModel.getInstance().addCustomAttributes(customEventAttributes);
    }

    public BelsarioAnalyticsManager getAnalyticsManager() {
        return mAnalyticsManager;
    }

    @Deprecated
    public CastIconProxy getCastIconProxy() {
        return mCastIconProxy;
    }

    public void disableLogging() {
        // init applies this level unless VERBOSE was already set.
        Logger.setLogLevel(Logger.TYPE.NONE);
    }

    public void enableInfoLogging() {
        Logger.setLogLevel(Logger.TYPE.INFO);
    }

    public void enableVerboseLogging() {
        // Setting VERBOSE before init is the only way to keep init's log output, since
        // silenceLoggingIfNotVerbose leaves it unchanged.
        Logger.setLogLevel(Logger.TYPE.VERBOSE);
    }

    public void setContext(Context context) {
        // Overwrites the context from init; notifySdkModeChanged broadcasts through whatever this
        // holds.
        mContext = context;
    }

    public boolean mIsHelpCardSuppressed = false;

    public void suppressHelpCard() {
        // Only stores the flag; in this class, only isHelpCardSuppressed reads it.
        mIsHelpCardSuppressed = true;
    }

    public void unsuppressHelpCard() {
        mIsHelpCardSuppressed = false;
    }

    public boolean isHelpCardSuppressed() {
        return mIsHelpCardSuppressed;
    }

    public boolean mUseCloudConfigForAllowedDevicesFilter = false;

    public void setUseCloudConfigForDeviceFilter(boolean shouldUseCloudConfigForAllowedDevicesFilter) {
        // Only stored here; callers read it back through useCloudConfigForDeviceFilter.
        mUseCloudConfigForAllowedDevicesFilter = shouldUseCloudConfigForAllowedDevicesFilter;
    }

    public boolean useCloudConfigForDeviceFilter() {
        return mUseCloudConfigForAllowedDevicesFilter;
    }

    /**
     * Zero until setTheme is called.
     */
    public @StyleRes int mTheme;

    public void setTheme(@StyleRes int theme) {
        mTheme = theme;
    }

    public @StyleRes int getTheme() {
        return mTheme;
    }

    /**
     * Started and stopped only by the config success callback, which replaces any previous
     * handler.
     */
    public SenderTestManager mTestModeHandler;

    public void excludeDevices(String... devices) {
        // Passes the given names to TestDiscovery's allowDevices method.
        TestDiscovery.getInstance().allowDevices(devices);
    }
}
