/*
 * Controls a console screen device over DIAL. The DialApp is either injected by the test
 * constructor or built lazily by initDialClient, but only once the device has a DIAL service with
 * a non-empty control URL. Running checks go through AppLaunchCallback, which may relaunch with
 * the app id when appLaunched is set. launchApp builds on that check: an already running app
 * succeeds, a stopped app fails when it must be installed, and otherwise launchAppDirect starts
 * it. The appLaunched flag also picks the launch mode.
 */
package app.appcontrol;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import app.device.DeviceInstance;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.ServiceType;
import device2.SsdpService;
import dial.DialApp;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Control Sync for Xbox devices.
 */
public class XboxOneController extends SyncDeviceController {

    public static final String TAG = "XboxOneController";

    // DIAL API
    public DialApp dialClient;

    // Internal state
    public boolean appLaunched = false;

    //================================================================
    // Constructors
    //================================================================

    public XboxOneController(DeviceInstance objInfo) {
        super(objInfo);
        initDialClient();
    }

    @VisibleForTesting
    public XboxOneController(DeviceInstance objInfo, ConfigManager configManager, DialApp dialClient) {
        super(objInfo, configManager);
        this.dialClient = dialClient;
    }

    /**
     * Static accessor that AppIdParams uses to reach the controller's config manager.
     */
    public static ConfigManager getConfigManager(XboxOneController controller) {
        return controller.configManager;
    }

    public DialApp getDialClient() {
        // The DIAL client is created lazily
        initDialClient();
        return dialClient;
    }


    //================================================================
    // Discovery and Launch Interface
    //================================================================

    @Override
    public int getLaunchMode() {
        return appLaunched ? 1 : 3;
    }

    @Override
    public void doCheckConnection(final ICommandCallback<Boolean> callback) {
        // The constructor may have left the client null when the DIAL service or its control URL
        // was missing, so creation is retried here.
        initDialClient();

        // The wrapper forwards the running result, or, when appLaunched is set and the app runs,
        // replaces it with the outcome of a relaunch.
        AppLaunchCallback launchCallback = new AppLaunchCallback(this, callback);

        dialClient.checkRunning(launchCallback);
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        initDialClient();

        // A failed availability query is reported as not installed
        ICommandCallback<Boolean> launchCallback = new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                callback.onSuccess(aBoolean);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // An error becomes a plain false result, so callers of this method only ever
                // receive onSuccess.
                callback.onSuccess(Boolean.FALSE);
            }
        };
        dialClient.queryAvailability(launchCallback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> args, final boolean mustBeInstalled, final DeviceSession.ConnectionListener2 listener) {
        // Returns before the check completes; every outcome reaches the listener from the callback
        // below.
        doCheckConnection(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    listener.onConnectionSuccess();
                } else {
                    // A stopped app is started only when launching is allowed; otherwise the
                    // caller gets APP_NOT_RUNNING.
                    if (mustBeInstalled) {
                        listener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
                    } else {
                        Logger.d(TAG, "App is not running; launching it");
                        launchAppDirect(args, listener);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                listener.onConnectionFailure(error);
            }
        });
        return true;
    }

    //================================================================
    // Helpers methods
    //================================================================

    @VisibleForTesting
    public void launchAppDirect(HashMap<String, String> args, final DeviceSession.ConnectionListener2 listener) {
        if (args == null) {
            args = new HashMap<>();
        }

        // The raw deviceInfo.deviceId is sent, and it is written into the caller's map when one
        // was given.
        args.put("deviceid", deviceInfo.deviceId);

        ICommandCallback<Boolean> callback = new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                listener.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                listener.onConnectionFailure(error);
            }
        };

        dialClient.launchApp(args, callback);
    }

    public final void initDialClient() {
        // Does nothing once a client exists, so repeated calls are cheap and an injected test
        // client is kept.
        if (dialClient == null) {
            SsdpService appInfo = (SsdpService) deviceInfo.services.get(ServiceType.DIAL);
            if (appInfo != null && !TextUtils.isEmpty(appInfo.controlURL)) {
                String name = deviceInfo.getDeviceType().getScreenDeviceConfig().mDialName;
                dialClient = new DialApp(name, appInfo);
            }
        }
    }
}
