/*
 * Launches a screen app over DIAL without first checking whether it is already running. launchApp
 * sends the DIAL launch at once and maps the client's callback onto the listener's success or
 * failure. The constructor builds the DialApp client from the device's DIAL app name and its DIAL
 * SSDP service. Connection checks, availability queries, store launches and install polling go to
 * that client.
 */
package app.appcontrol;

import java.util.HashMap;

import app.device.DeviceInstance;
import device.DeviceSession;
import dial.DialApp;
import device.SyncDeviceController;
import device2.ServiceType;
import device2.SsdpService;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialAppLauncher extends SyncDeviceController {

    public static final String LOG_TAG = "b";

    public DialApp dialClient;

    public DialAppLauncher(DeviceInstance deviceInstance) {
        super(deviceInstance);
        String dialAppId = deviceInstance.getDeviceType().getScreenDeviceConfig().mDialName;
        SsdpService service =
                (SsdpService) deviceInstance.services.get(ServiceType.DIAL);
        dialClient = new DialApp(dialAppId, service);
    }

    @Override
    public int getLaunchMode() {
        // Returns 1, the same launch mode FireTvAppLauncher reports.
        return 1;
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        dialClient.checkRunning(callback);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialClient.queryAvailability(callback);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        dialClient.launchAppStore(callback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        dialClient.pollAppInstalled(callback);
    }

    /**
     * failIfNotRunning is not read here, so the launch is sent whether or not the app is already
     * running. True only means the request was started, and any onSuccess from the client becomes
     * connection success.
     */
    @Override
    public boolean launchApp(
            HashMap<String, String> params,
            boolean failIfNotRunning,
            final DeviceSession.ConnectionListener2 listener
    ) {
        dialClient.launchApp(params, new ICommandCallback<Boolean>() {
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
        return true;
    }

}
