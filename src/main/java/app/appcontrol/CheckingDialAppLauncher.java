/*
 * Controls a screen app over DIAL for one device. The constructor builds a DialApp client from the
 * device's configured DIAL app name and its DIAL SSDP service. The connection check, install
 * check, store launch and install poll all hand their callback straight to that client. launchApp
 * first asks the client whether the app is running, then either reports success at once, fails
 * with APP_NOT_RUNNING when the caller needs a running app, or falls through to sendLaunchRequest.
 * The outcome reaches the caller only through the listener.
 */
package app.appcontrol;

import java.util.HashMap;

import app.device.DeviceInstance;
import device.DeviceSession;
import device.AppInstallActions;
import dial.DialApp;
import device.SyncDeviceController;
import device2.ServiceType;
import device2.SsdpService;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Dial app launcher that checks if the target app is running before launch; if it *is* running
 * we don't relaunch it, we tell the caller that the app is already running.
 */
public class CheckingDialAppLauncher extends SyncDeviceController implements AppInstallActions {

    public static final String LOG_TAG = "c";

    public DialApp dialClient;

    public CheckingDialAppLauncher(DeviceInstance deviceInstance) {
        super(deviceInstance);
        String dialAppId = deviceInstance.getDeviceType().getScreenDeviceConfig().mDialName;
        // The cast assumes the entry stored under ServiceType.DIAL is an SsdpService; an entry of
        // another type throws ClassCastException here.
        SsdpService service =
                (SsdpService) deviceInstance.services.get(ServiceType.DIAL);
        dialClient = new DialApp(dialAppId, service);
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        dialClient.checkRunning(callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialClient.queryAvailability(callback);
    }

    @Override
    public boolean launchApp(
            final HashMap<String, String> params, final boolean failIfNotRunning,
            final DeviceSession.ConnectionListener2 listener
    ) {
        // Null params, or params without appid, are only logged; they are still passed unchanged
        // to sendLaunchRequest.
        if (params == null) {
            Logger.v(LOG_TAG, "LaunchApp called with null params!");
        } else if (params.containsKey("appid")) {
            Logger.v(LOG_TAG, "LaunchApp called with params: appid=" + params.get("appid"));
        }

        // The running check is asynchronous, so the true returned below only means the check was
        // started; the real result comes later through the listener.
        dialClient.checkRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                // Running: report success without relaunching. Not running with failIfNotRunning
                // set: fail with APP_NOT_RUNNING. Not running otherwise: send a DIAL launch.
                if (!isRunning) {
                    if (failIfNotRunning) {
                        listener.onConnectionFailure(
                                BelsarioError.newError("APP_NOT_RUNNING",
                                        "App is not running"));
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
                // A failed check is reported as a connection failure and no launch is tried, even
                // when failIfNotRunning is false.
                Logger.v(LOG_TAG, "Could not check if app is running");
                listener.onConnectionFailure(error);
            }
        });
        return true;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        dialClient.launchAppStore(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        dialClient.pollAppInstalled(callback);
    }

    /**
     * Any onSuccess from the DIAL launch counts as connection success, whatever its Boolean value,
     * before the app's hello response has arrived.
     */
    public final void sendLaunchRequest(
            HashMap<String, String> params,
            final DeviceSession.ConnectionListener2 listener
    ) {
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
