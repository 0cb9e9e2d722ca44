/*
 * Controls a receiver app through an MsfAppController, which is built from the device's MSF
 * service and its app store id. launchApp adds the device id to the params and asks whether the
 * app is running. It then either answers the caller right away or hands the params to startApp,
 * which answers through the stored listener. Install queries go to the same controller:
 * checkInstalled, launchAppStore, and checkAppStore for polling.
 */
package app.appcontrol;

import java.util.HashMap;

import app.device.DeviceInstance;
import app.launch.MsfAppController;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.SamsungMsfDevice;
import device2.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Launches the receiver app through the MSF service. The connection listener is kept in a field so
 * the launch result in startApp can reach it after launchApp returns.
 */
public class SamsungMsfLauncher extends SyncDeviceController {
    public static final String TAG = "j";

    public MsfAppController launcher;
    public DeviceSession.ConnectionListener2 connectionCallback;

    public SamsungMsfLauncher(DeviceInstance deviceInstance) {
        super(deviceInstance);

        String appId = deviceInstance.getDeviceType().getScreenDeviceConfig().mAppStoreId;
        // The cast requires the SAMSUNG_MSF entry in the service map to be a SamsungMsfDevice.
        launcher = new MsfAppController(appId, (SamsungMsfDevice) deviceInstance.services.get(ServiceType.SAMSUNG_MSF));
    }

    @Override
    public int getLaunchMode() {
        return 1;
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        launcher.isAppRunning(callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        launcher.checkInstalled(callback);
    }

    @Override
    public boolean isLaunchSupported() {
        return true;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        launcher.launchAppStore(callback);
    }

    @Override
    public boolean isAppStoreLaunchable() {
        return false;
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Polling for app install success");
        // Install polling is answered by the controller's app store check.
        launcher.checkAppStore(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {

    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean failIfNotRunning, DeviceSession.ConnectionListener2 connectionListener) {
        connectionCallback = connectionListener;

        // When params is null it is replaced by a new map, so deviceid can always be added; a
        // non-null map from the caller is changed in place.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("deviceid", this.deviceInfo.deviceId);
        // This effectively final copy lets the anonymous callback use the map, which may have been
        // replaced above.
        final HashMap<String, String> finalParams = params;
        launcher.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean running) {
                // The immediate answers here go to connectionListener directly, while startApp
                // answers through the connectionCallback field.
                if (running) {
                    Logger.v(TAG, "App already running");
                    connectionListener.onConnectionSuccess();
                } else if (failIfNotRunning) {
                    connectionListener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING","App is not running"));
                } else {
                    Logger.v(TAG, "App is not running, launching it...");
                    startApp(finalParams);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failed state check still leads to a launch, whatever failIfNotRunning says.
                Logger.v(TAG, "Failure on app state check, launching it...");
                startApp(finalParams);
            }
        });


        return true;
    }

    public final void startApp(HashMap<String, String> params) {
        // The params passed in already hold deviceid, which launchApp put there.
        launcher.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean running) {
                Logger.v(TAG, "App launch successful");
                // connectionCallback is not cleared after use. A later launchApp call
                // replaces it, so a slow earlier launch can report to the newer listener.
                if (connectionCallback != null) {
                    connectionCallback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "App launch failed");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionFailure(error);
                }
            }
        });
    }
}
