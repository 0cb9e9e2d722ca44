/*
 * Drives a screen app on the device. DIAL calls through a DialApp client check whether the app is
 * running, query availability, poll for installation and launch it, while installing from the
 * store goes through WhisperPlay discovery. launchAppStore starts an InstallDiscoveryController
 * with a fresh InstallDiscoveryListener. When a discovered install service's name matches the
 * device's friendly name, the app is installed by its store id. The outcome of that install is
 * posted to the caller on the UI thread through onInstallSuccess or onInstallFailure, and
 * discovery is then stopped. launchApp checks whether the app is running before sending a launch
 * that carries the device id.
 */
package app.appcontrol;

import android.content.Context;

import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.install.RemoteInstallService;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import device.DeviceSession;
import dial.DialApp;
import device.SyncDeviceController;
import device2.ServiceType;
import device2.SsdpService;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class FireTvAppLauncher extends SyncDeviceController {
    public static final String LOG_TAG = "a";
    /**
     * Built once in the constructor from the configured DIAL app name and the device's DIAL
     * service; all DIAL traffic in this class goes through it.
     */
    public DialApp dialClient;

    public FireTvAppLauncher(DeviceInstance deviceInstance) {
        super(deviceInstance);
        String dialAppId = deviceInstance.getDeviceType().getScreenDeviceConfig().mDialName;
        SsdpService service =
                (SsdpService) deviceInstance.services.get(ServiceType.DIAL);
        dialClient = new DialApp(dialAppId, service);
    }

    @Override
    public int getLaunchMode() {
        return 1;
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        dialClient.checkRunning(callback);
    }

    /**
     * Runs the same DIAL running check as doCheckConnection, so both report whether the app is
     * running.
     */
    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        doCheckConnection(callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialClient.queryAvailability(callback);
    }

    /**
     * Confirms at once with true, without any round trip to the device.
     */
    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public boolean isLaunchSupported() {
        return true;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // Use WhisperPlay to find the TV's install service and install the app by ASIN
        Logger.v(LOG_TAG, "Launching app store");

        // WhisperPlay discovery needs the Context that BelsarioContext returns here.
        Context currentactivity = BelsarioContext.getInstance().getContext();

        // A new controller is made on each call, so each launchAppStore request has its own
        // discovery session and its own listener.
        InstallDiscoveryController cont =
                new InstallDiscoveryController(currentactivity);

        InstallDiscoveryListener listener = new InstallDiscoveryListener(this, callback);
        // Assigned before start so the finally block in futureIsNow can find this controller and
        // stop it once the install future completes.
        listener.controller = cont;

        cont.start(listener);
    }

    /**
     * Handles WhisperPlay install-service discovery for a single launchAppStore request.
     */
    public class InstallDiscoveryListener implements InstallDiscoveryController.IInstallDiscoveryListener {

        public final FireTvAppLauncher launcher;
        public final ICommandCallback callback;
        public InstallDiscoveryController controller;
        /**
         * Lets only the first matching discovery start an install. It is checked and set under
         * this listener's lock, so a repeated report of the same service returns early.
         */
        public boolean installStarted;

        public InstallDiscoveryListener(FireTvAppLauncher launcher1, ICommandCallback callback1) {
            launcher = launcher1;
            callback = callback1;
        }

        @Override
        public void installServiceDiscovered(RemoteInstallService service) {
            Logger.d(LOG_TAG, "Found RemoteInstallService for:" + service.getName());
            // Services are matched case-insensitively against the device's friendly name, so
            // "Living Room TV" matches "living room tv". Services that don't match are only
            // logged.
            if (launcher.deviceInfo.friendlyName.equalsIgnoreCase(service.getName())) {
                synchronized (this) {
                    if (installStarted) {
                        return;
                    }
                    installStarted = true;
                }
                // Called outside the lock. The store id comes from the device's screen config, and
                // the returned future reports back to a new InstallFutureListener.
                service.installByASIN(
                                launcher.deviceInfo.getDeviceType().getScreenDeviceConfig().mAppStoreId)
                        .getAsync(new InstallFutureListener(this));
            }
        }

        @Override
        public void installServiceLost(RemoteInstallService service) {
            // An empty name is logged when the lost service is null.
            String name = "";
            if (service != null) {
                name = service.getName();
            }
            Logger.d(LOG_TAG, "Lost RemoteInstallService for:" + name);
        }

        @Override
        public void discoveryFailure() {
            Logger.d(LOG_TAG, "Discovery failure");
            // Fails the pending launchAppStore callback through onInstallFailure, which reports
            // on the UI thread.
            launcher.onInstallFailure(callback, new Exception("WhisperPlay Discovery failure"));
        }

        public class InstallFutureListener implements RemoteInstallService.FutureListener<Void> {

            public final InstallDiscoveryListener listener;

            public InstallFutureListener(InstallDiscoveryListener listener1) {
                listener = listener1;
            }

            @Override
            public void futureIsNow(Future<Void> future) {
                try {
                    // get waits for the install to end and rethrows its failure wrapped in
                    // ExecutionException, so success is reported only when it returns normally.
                    future.get();
                    listener.launcher.onInstallSuccess(listener.callback);
                } catch (InterruptedException ex) {
                    listener.launcher.onInstallFailure(listener.callback, ex);
                    Logger.e(LOG_TAG, "InterruptedException " + ex.getMessage());
                } catch (ExecutionException ex) {
                    listener.launcher.onInstallFailure(listener.callback, ex);
                    Logger.e(LOG_TAG, "ExecutionException: " + ex.getMessage());
                } finally {
                    // The install is over: stop the discovery this request started.
                    if (listener.controller != null) {
                        listener.controller.stop();
                    }
                }
            }
        }
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {

    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        dialClient.pollAppInstalled(callback);
    }

    @Override
    public boolean launchApp(
            final HashMap<String, String> params, final boolean failIfNotRunning,
            final DeviceSession.ConnectionListener2 listener
    ) {
        // Same decision as the checking DIAL launcher. Running reports success, not running with
        // failIfNotRunning set fails with APP_NOT_RUNNING, and otherwise sendLaunchRequest runs.
        // True only means the check was started.
        doCheckConnection(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (!isRunning) {
                    if (failIfNotRunning) {
                        listener.onConnectionFailure(
                                BelsarioError.newError("APP_NOT_RUNNING",
                                        "Screen app is not running"));
                        return;
                    }

                    Logger.d(LOG_TAG, "App is not running; launching it");
                    sendLaunchRequest(params, listener);
                } else {
                    Logger.d(LOG_TAG, "App is already running");
                    listener.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Could not check if app is running");
                listener.onConnectionFailure(error);
            }
        });
        return true;
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        // Only the DEVICE_ID channel type gets its own config; any other type, null included,
        // falls back to the superclass default.
        LayoutsConfig.FireTVChannelType channelType =
                LayoutsHolder.getLayoutsConfig().getFireTVChannelType();
        boolean isDeviceIdChannel =
                LayoutsConfig.FireTVChannelType.DEVICE_ID == channelType;
        if (isDeviceIdChannel) {
            return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
        }

        return super.createDefaultChannelConfig();
    }

    public final void onInstallSuccess(final ICommandCallback<Boolean> callback) {

        Logger.d(LOG_TAG, "Launch app store success");
        // Posted through AsyncManager.runOnUI, so the caller's callback runs on the UI thread
        // rather than on the thread that reported the install result.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }

    public final void onInstallFailure(
            final ICommandCallback<Boolean> callback,
            final Exception exception
    ) {

        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // A fixed message is used when no exception is passed; otherwise the exception's
                // localized message is used, and that message may itself be null.
                String errorMessage = "Unknown FireTV install discovery error";
                if (exception != null) {
                    errorMessage = exception.getLocalizedMessage();
                }
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorMessage));
            }
        });
    }

    public final void sendLaunchRequest(
            HashMap<String, String> params,
            final DeviceSession.ConnectionListener2 listener
    ) {
        // A null map is replaced by an empty one so deviceid can be added. A non-null map is
        // changed in place, so the caller's map keeps the deviceid entry afterwards.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("deviceid", deviceInfo.deviceId);

        // Any onSuccess counts as connection success, whatever its Boolean value, before the app's
        // hello response arrives.
        dialClient.launchApp(
                params, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isSuccess) {
                        Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                        listener.onConnectionSuccess();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.w(LOG_TAG, "Could not launch app!");
                        listener.onConnectionFailure(error);
                    }
                });
    }
}
