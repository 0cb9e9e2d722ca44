/*
 * Controls a screen device whose launch goes through pairing. A PairingController, built from the
 * device config and its cast service, performs the pairing checks, the code entry and the launch
 * query. Connection checks always answer false and install checks always answer true, so launch
 * readiness depends only on the pairing session. launchApp with mustBeInstalled succeeds at once;
 * otherwise it sends a pairing query carrying the launch args and whether pairing is required.
 */
package app.appcontrol;

import java.util.HashMap;

import app.device.DeviceInstance;
import app.pairing.PairingController;
import device.DeviceSession;
import device.SyncDeviceController;
import device2.BaseService;
import device2.ServiceType;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ViziocastController extends SyncDeviceController {

    public static final String TAG = "q";

    // Config
    public ScreenDeviceConfig config;

    // Pairing and launch
    public PairingController session;

    public ViziocastController(DeviceInstance deviceInfo) {
        super(deviceInfo);

        this.config = deviceInfo.getDeviceType().getScreenDeviceConfig();

        BaseService vizioCastService = deviceInfo.services.get(ServiceType.VIZIOCAST);
        this.session = new PairingController(config, vizioCastService);
    }

    @Override
    public int getLaunchMode() {
        return 0;
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        // Both connection checks report not connected without contacting the device.
        callback.onSuccess(Boolean.FALSE);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        callback.onSuccess(Boolean.FALSE);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        // Reported as installed without asking the device.
        callback.onSuccess(Boolean.TRUE);
    }

    @Override
    public boolean isPairingSupported() {
        // If no config is available, default to true
        return this.config == null ? true : JSONReader.getBoolean(this.config.mJson, "controllerInfo.requiresPairing", Boolean.TRUE);
    }

    @Override
    public int getPairingLevel() {
        return 4;
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        this.session.checkAndStartPairing(callback);
    }

    @Override
    public void confirmPairing(String code, ICommandCallback<Boolean> callback) {
        this.session.sendPairingCode(code, callback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> args, boolean mustBeInstalled, final DeviceSession.ConnectionListener2 listener) {
        // No device call is made here. The listener may be null in every branch, and here it is
        // told success immediately.
        if (mustBeInstalled) {
            // Nothing to do here
            if (listener != null)
                listener.onConnectionSuccess();
        } else {
            ICommandCallback<Boolean> pairingCallback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // A false result is turned into a COMMAND_FAILED error for the listener.
                    if (result) {
                        Logger.i(TAG, "App launched, waiting for hello rsp");
                        if (listener != null)
                            listener.onConnectionSuccess();
                    } else {
                        Logger.e(TAG, "App launch failed");
                        if (listener != null) {
                            BelsarioError error = BelsarioError.newError("COMMAND_FAILED", "App launch failed");
                            listener.onConnectionFailure(error);
                        }
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.e(TAG, "Could not launch app!");
                    if (listener != null)
                        listener.onConnectionFailure(error);
                }
            };

            // The pairing flag is read again from the config on each launch.
            session.sendPairingQuery(args, isPairingSupported(), pairingCallback);
        }
        // Returned even though the query result arrives later.
        return true;
    }
}
