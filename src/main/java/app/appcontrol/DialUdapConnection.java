/*
 * Drives a screen device through two clients, each built from its own copy of the device's media
 * renderer SSDP service. A DIAL client checks, polls and launches the app, and a UDAP client
 * handles pairing, opening the app store and sending the OK key sequence. The installation steps
 * pass straight through, except that app store success is held back by launchTimeoutMs. launchApp
 * first asks DIAL whether the app runs. Based on that answer and forceLaunch it then reports
 * success, reports failure or launches, sending each outcome to the optional listener.
 */
package app.appcontrol;

import java.util.HashMap;

import device.DeviceSession;
import device.SyncDeviceController;
import dial.DialApp;
import app.device.DeviceInstance;
import device2.ServiceType;
import device2.SsdpService;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import app.udap.UdapClient;

public class DialUdapConnection extends SyncDeviceController {

    // Constants
    // ---------
    public static final String TAG = "e";

    /**
     * The placeholder is filled with the device's IP address, which gives the DIAL control URL on
     * port 56789 with path /apps/.
     */
    public final String dialUrlTemplate = "http://%s:56789/apps/";
    /**
     * Delay in milliseconds that DelayedStoreCallback waits before it reports a successful app
     * store launch.
     */
    public final long launchTimeoutMs = 7000L;

    // Members
    // -------

    public DialApp dialLauncher;
    public UdapClient udapLauncher;

    // Life Cycle
    // ----------

    public DialUdapConnection(DeviceInstance deviceInstance) {
        super(deviceInstance);

        // The media renderer entry must be an SsdpService, or this cast throws ClassCastException.
        SsdpService udapIpSvc = (SsdpService) deviceInstance.services.get(ServiceType.MEDIA_RENDERER);
        SsdpService dialIpSvc = new SsdpService(udapIpSvc);
        // Only the new object is retyped and given a URL, so the record held in
        // deviceInstance.services keeps its own values.
        dialIpSvc.serviceType = ServiceType.DIAL;
        dialIpSvc.controlURL = String.format(dialUrlTemplate, dialIpSvc.ipAddress);

        // The local variable now points to a second new object, so the UDAP and DIAL clients do
        // not share one mutable record.
        udapIpSvc = new SsdpService(udapIpSvc);
        udapIpSvc.serviceType = ServiceType.UDAP;

        // The device type's config supplies the DIAL app name and the app store id used by the two
        // clients.
        final ScreenDeviceConfig deviceConfig = deviceInstance.getDeviceType().getScreenDeviceConfig();
        dialLauncher = new DialApp(deviceConfig.mDialName, dialIpSvc);
        udapLauncher = new UdapClient(deviceConfig.mAppStoreId, udapIpSvc);
    }

    @Override
    public int getLaunchMode() {
        return 1;
    }

    // Overrides
    // ---------

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        // The callback gets whatever DIAL's running check reports.
        dialLauncher.checkRunning(callback);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        udapLauncher.confirmPairing(callback);
    }

    @Override
    public void confirmPairing(String passcode, ICommandCallback<Boolean> callback){
        udapLauncher.confirmPairingKey(passcode, callback);
    }


    // Installation
    // ------------

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialLauncher.queryAvailability(callback);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // Success is delayed by launchTimeoutMs, while failure passes through at once.
        udapLauncher.launchAppStore(new DelayedStoreCallback(this, callback));
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        udapLauncher.sendOkSequence(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        dialLauncher.pollAppInstalled(callback);
    }

    // Connection
    // ----------

    @Override
    public boolean launchApp(HashMap<String, String> launchContext, final boolean forceLaunch,
                                 final DeviceSession.ConnectionListener2 listener) {
        // If isRunning is true, the listener gets success. If it is false and forceLaunch is true,
        // the listener gets APP_NOT_RUNNING and nothing is launched. If it is false and
        // forceLaunch is false, launchDialApp runs. A failed check reaches the listener unchanged.
        dialLauncher.checkRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {

                // Already running
                if (isRunning) {
                    if(listener != null) {
                        listener.onConnectionSuccess();
                    }
                }

                // Could not connect to an already running app, shouldn't launch another
                else if (forceLaunch) {
                    if(listener != null) {
                        listener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING","App is not running"));
                    }
                }

                // Attempt to launch app
                else {
                    launchDialApp(launchContext, listener);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if(listener != null) {
                    listener.onConnectionFailure(error);
                }
            }
        });
        // Returns true at once; the real outcome comes later through the listener, and with a null
        // listener nothing is reported.
        return true;
    }

    public final void launchDialApp(HashMap<String, String> launchContext, final DeviceSession.ConnectionListener2 listener) {
        dialLauncher.launchApp(launchContext, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isLaunched) {
                // A false answer from DIAL becomes an APP_NOT_RUNNING failure instead of a
                // success.
                if (isLaunched) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    // All successful. Notify caller
                    if(listener != null) {
                        listener.onConnectionSuccess();
                    }
                }
                else {
                    if(listener != null) {
                        listener.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "DIAL error launching app"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if(listener != null) {
                    listener.onConnectionFailure(error);
                }
            }
        });
    }
}
