/*
 * Drives a screen device over DIAL. Availability checks, running checks, install polling and the
 * app-store launch all go to one DialApp, built in the constructor from the device's DIAL service
 * and its configured DIAL name. Launching either only checks that the app is running or asks DIAL
 * to start it. Both paths add the cleaned device id and the global config's app id to the launch
 * parameters, and the same cleaned id is added to enrichment data.
 */
package app.appcontrol;

import java.util.HashMap;

import app.device.DeviceInstance;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.ServiceType;
import device2.SsdpService;
import dial.DialApp;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Control Sync for DIAL TV devices.
 */
public class DialController extends SyncDeviceController {

    public static final String TAG = "p";

    // DIAL API to check apps and launch apps
    public DialApp dialClient;

    /**
     * Primary constructor.
     *
     * @param deviceInfo information about the screen device
     */
    public DialController(DeviceInstance deviceInfo) {
        super(deviceInfo);
        String name = deviceInfo.getDeviceType().getScreenDeviceConfig().mDialName;
        // The DIAL entry is cast to SsdpService, so the device must have registered an SSDP-based
        // service under DIAL.
        SsdpService appInfo = (SsdpService)deviceInfo.services.get(ServiceType.DIAL);
        this.dialClient = new DialApp(name, appInfo);
    }

    @Override
    public int getLaunchMode() {
        return 3;
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialClient.queryAvailability(callback);
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        dialClient.checkRunning(callback);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public HashMap<String, String> buildEnrichmentData(String senderId) {
        HashMap<String, String> data = super.buildEnrichmentData(senderId);
        // This is the same cleaned id that launchApp sends as deviceid.
        data.put("device_id", getDeviceId());
        return data;
    }

    @Override
    public boolean launchApp(HashMap<String, String> args, boolean mustBeInstalled, final DeviceSession.ConnectionListener2 listener) {
        // A null map is replaced so the puts below have a target. A non-null map is the caller's
        // own and gets the two entries added to it.
        if (args == null) {
            Logger.v(TAG, "LaunchApp called with null params!");
            args = new HashMap<>();
        }

        args.put("deviceid", getDeviceId());
        args.put("appid", ConfigManager.getInstance().getAppID());

        // With mustBeInstalled nothing is launched: the listener gets success only if DIAL reports
        // the app already running, and a GENERIC_ERROR failure otherwise.
        if (mustBeInstalled) {
            ICommandCallback<Boolean> launchCallback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isRunning) {
                    if (isRunning) {
                        listener.onConnectionSuccess();
                    } else {
                        listener.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    listener.onConnectionFailure(error);
                }
            };

            dialClient.checkRunning(launchCallback);
        } else {
            Logger.v(TAG, "LaunchApp called with params: appid="+args.get("appid"));

            ICommandCallback<Boolean> launchCallback = new ICommandCallback<Boolean>() {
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

            dialClient.launchApp(args, launchCallback);
        }
        // Always true; the real outcome arrives later through the listener.
        return true;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // Launches through DIAL with null parameters, unlike launchApp, which always sends
        // deviceid and appid.
        dialClient.launchApp(null, callback);
    }

    /**
     * Neither this method nor cancelAppInstall calls its callback, so a caller waiting on it gets
     * no answer.
     */
    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        // No-op
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // No-op
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        dialClient.pollAppInstalled(callback);
    }

    //================================================================
    // Helpers methods
    //================================================================

    public final String getDeviceId() {
        // Removes the DIAL URN pieces by regex. For example,
        // "urn:dial-multiscreen-org:service:dial:1" loses "dial-multiscreen-org", then "urn:",
        // then "service:dial", leaving "::1".
        return deviceInfo.deviceId.replaceAll("dial-multiscreen-org", "").replaceAll("urn:", "").replaceAll("service:dial", "");
    }
}
