/*
 * Coordinates discovery scanners in response to Wi-Fi, config fetch, app foreground/background and
 * UI visibility signals. Initialization runs in two stages. Before config, it registers the SSDP
 * and MSF scanners (or only the test scanner) and sends INIT to the command worker. After config,
 * it adds Google Cast and mDNS when the config allows them. The scan mode lives in the static
 * ServiceController.state and changes only through changeScanMode, which requires an initialized
 * manager. An ACTIVE switch can schedule a 30 second Handler callback that drops the mode to
 * PASSIVE.
 */
package app.discovery2;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.device.DeviceType;
import app.discovery.mdns.MdnsDiscoveryProvider;
import app.metrics.MetricsReporter;
import app.ssdp.SsdpScanner;
import discovery.GoogleCastScanner;
import discovery.MsfScanner;
import discovery.test.Protocol;
import discovery.test.ServiceController;
import discovery.test.TestDiscovery;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class DiscoveryManager2 implements AppStateListener {
    public static final String TAG = "VZBDiscoveryManager";
    public static final String MIN_VERSION_KEY = "data.items.discoveryModule.scanners.mdns.androidMinSupportedVersion";

    public static DiscoveryManager2 instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DiscoveryManager2 getInstance() {
        if (instance == null)
            instance = new DiscoveryManager2();
        return instance;
    }

    public Context context;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this manager; the passive timeout runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * True while passiveRunnable is scheduled on handler; changeScanMode compares it with its
     * withPassiveTimeout argument to decide whether to schedule or cancel.
     */
    public boolean passiveTimeoutPending = false;
    /**
     * Epoch milliseconds of the last startActiveScan; stays 0 until the first active scan.
     */
    public long scanStartTime;

    /**
     * One controller per protocol; cleared by uninitScan and filled by addScanners and the
     * post-config init methods.
     */
    public Map<Protocol, ServiceController> scanners;

    @VisibleForTesting
    public boolean initialized = false;
    @VisibleForTesting
    public boolean postConfigInitialized = false;

    public DiscoveryManager2() {
        scanners = new ConcurrentHashMap<>();
    }


    /**
     * A method to attach the discovery manager class to the application.
     * Only after this method is called discovery would work.
     * Register for app background and foreground events.
     */
    public void attach(Application application) {
        // Only the application context is kept, and the SSDP, MSF, Google Cast and mDNS scanners
        // receive it when they are created.
        this.context = application.getApplicationContext();
        AppStateMonitor.getInstance().addListener(this);
    }

    public Long getScanElapsedSeconds() {
        // Example: a scan started 90,400 ms ago gives 90 seconds, since the division drops the
        // fraction.
        if (scanStartTime == 0)
            return 0L;
        return (long) Math.abs((int) ((new Date().getTime() - scanStartTime) / 1000));
    }

    public boolean isInitialized() {
        return initialized || postConfigInitialized;
    }

    public void initScanPreConfig() {
        if (!initialized) {
            Logger.d(TAG, "Initializing scan pre config");
            // Set before the changeScanMode call below, which returns early unless isInitialized
            // is true.
            initialized = true;
            CommandQueue.sendInit();

            addScanners();

            // Put scanners into paused state. This does not start any scanners.
            // It is just necessary as the scanners are in unintialized state.
            // When pausing, this may update cached item liveness, but will not notify.
            for (ServiceController controller : this.scanners.values()) {
                // Each controller is paused here, and the ACTIVE switch below then starts them
                // unless the shared state is already ACTIVE.
                controller.onPause();
            }

            changeScanMode(ServiceController.State.ACTIVE, true);
        }
    }

    public void initScanPostConfig() {
        // Runs the pre-config stage first, which does nothing if it already ran, so this method
        // works whether or not initScanPreConfig was called before.
        initScanPreConfig();

        if (!postConfigInitialized) {
            Logger.d(TAG, "Initializing scan post config");
            postConfigInitialized = true;

            initPostConfigScanners();

            // Resume all scanners now that the config is available.
            for (ServiceController controller : this.scanners.values()) {
                controller.onResume();
            }

            ServiceController googleCastScanner;
            // Google Cast and mDNS are added after the ACTIVE switch in initScanPreConfig, so
            // startActiveScan never reached them. They are started here unless the shared mode is
            // STOPPED, for example after onBackground.
            if (ServiceController.state != ServiceController.State.STOPPED && (googleCastScanner = this.scanners.get(Protocol.GCAST)) != null) {
                Logger.d(TAG, "Starting scan (post config scanners)");
                googleCastScanner.start2();
            }

            ServiceController mdnsScanner;
            if (ServiceController.state != ServiceController.State.STOPPED && (mdnsScanner = this.scanners.get(Protocol.MDNS)) != null) {
                Logger.d(TAG, "Starting scan (post config scanners)");
                mdnsScanner.start2();
            }
        }
    }

    public void uninitScan() {
        if (isInitialized()) {
            // The mode change must run while the flags are still set, because changeScanMode
            // refuses to act once isInitialized is false.
            changeScanModeTo(ServiceController.State.STOPPED);

            for (ServiceController controller : this.scanners.values()) {
                controller.onDestroy();
            }

            removeAllScanners();

            // On this command the worker resets DeviceCache and forgets its stored update
            // timestamps.
            CommandQueue.sendUninit();
            Logger.d(TAG, "Uninitializing scan");
            this.initialized = false;
            this.postConfigInitialized = false;
        }
    }

    // The following methods are for handling signals external to discovery like wifi, config, etc.
    // They handle basic init, uninit, start scanning and stop scanning flows based on external signals
    // AppBackground/AppForeground signals handle turning on active or passive scan
    // UI signals handle when the Belsario UI is shown or hidden

    public void onWifiConnected() {
        Logger.i(TAG, "External signal - onWifiConnected");
        initScanPreConfig();
    }

    public void onWifiDisconnected() {
        Logger.i(TAG, "External signal - onWifiDisconnected");
        uninitScan();
    }

    public void onConfigFetchSuccess() {
        Logger.i(TAG, "External signal - onConfigFetchSuccess");
        initScanPostConfig();

        MetricsReporter.logDeviceDiscoveryStarted();

        // Queued after the post-config scanners are set up; the worker then calls
        // DeviceCache.pushDevicesToAllowed.
        CommandQueue.sendPushEarlyDetected();
    }

    public void onConfigFetchFailure() {
        Logger.i(TAG, "External signal - onConfigFetchFailure");
        uninitScan();
    }

    public void onForeground() {
        Logger.i(TAG, "External signal - onAppForeground");
        // Returns to ACTIVE and schedules the passive timeout if none is pending.
        changeScanMode(ServiceController.State.ACTIVE, true);
    }

    public void onBackground() {
        Logger.i(TAG, "External signal - onAppBackground");
        changeScanModeTo(ServiceController.State.STOPPED);
    }

    public void onBelsarioUIShown() {
        Logger.i(TAG, "External signal - onBelsarioUIShown");
        // Passes no timeout, so the ACTIVE mode set here stays until another signal changes it,
        // and any pending timeout is cancelled.
        changeScanModeTo(ServiceController.State.ACTIVE);
    }

    public void onBelsarioUIHidden() {
        Logger.i(TAG, "External signal - onBelsarioUIHidden");
        changeScanModeTo(ServiceController.State.PASSIVE);
    }

    @VisibleForTesting
    public synchronized void changeScanMode(ServiceController.State scanMode, boolean withPassiveTimeout) {
        if (!isInitialized()) {
            Logger.e(TAG, "Called change scan mode when didInitScan is false");
            return;
        }

        switch (scanMode) {
            case ACTIVE:
                if (ServiceController.state != ServiceController.State.ACTIVE) {
                    Logger.i(TAG, "Changing mode - ACTIVE");
                    ServiceController.setState(ServiceController.State.ACTIVE);
                    startActiveScan();
                }

                // If passive timeout is not pending
                // and we're set to have a passive timeout
                // Initiate the timeout
                if (withPassiveTimeout != this.passiveTimeoutPending) {
                    if (withPassiveTimeout) {
                        // Removing first keeps at most one copy of the callback queued.
                        handler.removeCallbacks(this.passiveRunnable);
                        handler.postDelayed(this.passiveRunnable, 30000L);
                        this.passiveTimeoutPending = true;

                        Logger.v(TAG, "Set 30 secs timeout to go to passive state");
                    } else {
                        handler.removeCallbacks(this.passiveRunnable);
                        this.passiveTimeoutPending = false;
                    }
                }
                break;
            case PASSIVE:
                // Only change to passive if we were in the ACTIVE state
                // STOPPED->PASSIVE is not possible
                if (ServiceController.state == ServiceController.State.ACTIVE) {
                    Logger.i(TAG, "Changing mode - PASSIVE");
                    ServiceController.setState(ServiceController.State.PASSIVE);
                    startPassiveScan();
                }
                // remove any pending passive timeout runnable
                handler.removeCallbacks(this.passiveRunnable);
                this.passiveTimeoutPending = false;
                break;
            case STOPPED:
                if (ServiceController.state != ServiceController.State.STOPPED) {
                    Logger.i(TAG, "Changing mode - STOPPED");
                    ServiceController.setState(ServiceController.State.STOPPED);
                    stopScan();
                }

                // Stopping cancels the timeout so it cannot fire later; the PASSIVE case would not
                // act on a stopped mode anyway, since it only moves from ACTIVE.
                handler.removeCallbacks(this.passiveRunnable);
                this.passiveTimeoutPending = false;
                break;
            default:
                Logger.e(TAG, "Unexpected scan mode!");
                break;
        }

        logScanState();
    }

    /**
     * Records the start time used by getScanElapsedSeconds, then calls start2 on every registered
     * controller.
     */
    public final void startActiveScan() {
        scanStartTime = (new Date()).getTime();
        Logger.d(TAG, "Starting scan");
        for (ServiceController controller : this.scanners.values()) {
            controller.start2();
        }
    }

    /**
     * PASSIVE mode calls stop on each controller.
     */
    public final void startPassiveScan() {
        Logger.d(TAG, "Starting passive scan");
        for (ServiceController controller : this.scanners.values()) {
            controller.stop();
        }
    }

    /**
     * STOPPED mode calls restart on each controller.
     */
    public final void stopScan() {
        Logger.d(TAG, "Stopping scan");
        for (ServiceController controller : this.scanners.values()) {
            controller.restart();
        }
    }


    /**
     * Fires 30 seconds after an ACTIVE switch that asked for a timeout, and changes the mode only
     * if it is still ACTIVE by then.
     */
    public final Runnable passiveRunnable = new Runnable() {
        @Override
        public void run() {
            changeScanModeTo(ServiceController.State.PASSIVE);
            passiveTimeoutPending = false;
        }
    };

    public final void addScanners() {
        // When BelsarioContext reports isHelpCardSuppressed, the TEST controller is registered in
        // place of both SSDP and MSF.
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            Logger.i(TAG, "Adding TEST scanner");
            this.scanners.put(Protocol.TEST, TestDiscovery.getInstance());
        } else {
            // Add services which don't require config
            Logger.d(TAG, "Adding SSDP scanner");
            this.scanners.put(Protocol.SSDP, SsdpScanner.getInstance(context));
            Logger.d(TAG, "Adding MSF scanner");
            this.scanners.put(Protocol.MSF, MsfScanner.getInstance(context));
        }
    }

    public final void initPostConfigScanners() {
        initGoogleCastScanner();
        initMdnsScanner();
    }

    public final void initGoogleCastScanner() {
        if (this.scanners.containsKey(Protocol.GCAST)) {
            Logger.w(TAG, "initGooglecastScanner_postConfig - IGNORING as googlecast has already been added.");
            return;
        }

        // Do we have the appropriate config to use googlecast?

        // we only need to add the google cast scanner if we
        // know this APK supports a device type that will use
        // the GoogleCast SDK
        try {
            // The scanner is wanted when either the Chromecast or the Sony Android TV device
            // config exists; a config lookup error skips it entirely.
            if (ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.CHROMECAST.mConfigName) == null
                    && ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.SONY_ANDROID_TV.mConfigName) == null) {
                Logger.d(TAG, "initGooglecastScanner_postConfig - NOT ADDING googlecast as neither Chromecast nor Sony Android TV are allowed");
                return;
            }
        } catch (ConfigDBException e) {
            Logger.e(TAG, "initGoogleCastScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e);
            return;
        }

        // The app store id always comes from the Chromecast device config, and an empty id leaves
        // the scanner out.
        String appStoreId = DeviceType.CHROMECAST.getScreenDeviceConfig().mAppStoreId;
        if (!TextUtils.isEmpty(appStoreId)) {
            Logger.d(TAG, "Adding GCAST scanner");
            this.scanners.put(Protocol.GCAST, GoogleCastScanner.getInstance(context, appStoreId));
        }

        this.logScanState();
    }

    /**
     * Skips re-adding, then gates the mDNS scanner on the VIZIO_PELMENIX device config and on the
     * Android SDK level.
     */
    public final void initMdnsScanner() {
        if (this.scanners.containsKey(Protocol.MDNS)) {
            Logger.w(TAG, "initMdnsScanner_postConfig - IGNORING as mdns has already been added.");
            return;
        }

        try {
            // we only need to add the mdns service if we know this APK
            // supports a device that requires the MDNS service.

            // this allows us to only use the MDNS scanner when needed.

            if (ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.VIZIO_PELMENIX.mConfigName) == null) {
                Logger.d(TAG, "initMdnscanner_postConfig - NOT ADDING mdns as VIZIO_PELMENIX is not an allowed device");
                return;
          }
        } catch (ConfigDBException e) {
            // A lookup error is only logged, so the SDK check below still decides whether mDNS is
            // added.
            Logger.e(TAG, "initMdnsScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e);
        }

        // Minimum SDK version for the MDNS scanner comes from config, defaulting to 21
        int minVersion = JSONReader.getInteger(ConfigManager.getInstance().getJson(), MIN_VERSION_KEY, 21);
        int deviceVersion = Build.VERSION.SDK_INT;

        // Example: with the default minimum of 21, a device on SDK 19 gets no mDNS scanner, while
        // one on SDK 21 or higher does.
        if (deviceVersion >= minVersion) {
            Logger.d(TAG, "Adding MDNS scanner");
            MdnsDiscoveryProvider mdnsProvider = MdnsDiscoveryProvider.getInstance(context);
            this.scanners.put(Protocol.MDNS, mdnsProvider);
        } else {
            Logger.d(TAG, "NOT initializing MDNS scanner as version " + deviceVersion + " is less than " + minVersion);
        }

        this.logScanState();
    }

    public final void removeAllScanners() {
        Logger.d(TAG, "Removing all scanners");
        // Only drops the references; uninitScan destroys each controller before calling this.
        this.scanners.clear();
        this.logScanState();
    }

    public final void changeScanModeTo(ServiceController.State mode) {
        changeScanMode(mode, false);
    }

    /**
     * Joins the protocol names with single spaces in the map's iteration order and wraps them in
     * brackets, for example [SSDP MSF]; an empty map gives [].
     */
    public final String getScannerNames() {
        StringBuilder scannerNames = new StringBuilder();
        for (Protocol key : this.scanners.keySet()) {
            if (scannerNames.toString().equals("")) {
                scannerNames = new StringBuilder(key.toString());
            } else {
                scannerNames.append(" ").append(key.toString());
            }
        }

        return "[" + scannerNames + "]";
    }

    public final void logScanState() {
        // The passiveRunnable value in the output is the passiveTimeoutPending flag.
        Logger.v(TAG, "Scanners=" + this.getScannerNames()
                + " mode=" + ServiceController.state.toString()
                + " passiveRunnable=" + this.passiveTimeoutPending);
    }
}
