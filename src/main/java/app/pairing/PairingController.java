/*
 * Drives pairing with a screen device over its HTTPS port and launches an app on it. Each call
 * builds a command for the shared config and device, sets 3 retries and a timeout of 8000, and
 * runs it with the caller's callback. checkAndStartPairing chains two commands: a status check,
 * then, when that reports not paired, a start-pairing request whose token is stored in
 * pairingToken and pairingTokenTime. sendPairingCode reads that stored token, so it relies on a
 * start having succeeded first. The caller learns that pairing has started through a success with
 * false.
 */
package app.pairing;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import app.pelmenix.LaunchAppCommand;
import app.pelmenix.PairingConfirmCommand;
import app.pelmenix.PairingStatusCommand;
import app.pelmenix.StartPairingCommand;

import device2.BaseService;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PairingController {
    public static final String LOG_TAG = "a";
    /** The device's HTTPS port; belsario.pelmenixPort points it elsewhere (read when this class loads). */
    public static final String PORT = System.getProperty("belsario.pelmenixPort", "7345");

    public ScreenDeviceConfig config;
    public BaseService device;
    /**
     * Last positive token from a start-pairing request, or 0 until one arrives; it is copied into
     * every PairingConfirmCommand.
     */
    public int pairingToken;
    /**
     * Wall-clock time in milliseconds when pairingToken was stored or last reused; it bounds the
     * reuse window in StartPairingCallback.
     */
    public long pairingTokenTime;

    public PairingController(ScreenDeviceConfig config, BaseService device) {
        this.config = config;
        this.device = device;
        pairingToken = 0;
        pairingTokenTime = 0;
    }

    public void checkPairing(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Check pairing");
        (new PairingStatusCommand(config, device, PairingController.PORT))
                .setRetries(3)
                .setTimeout(8000)
                .execute(callback);
    }

    public void startPairing(ICommandCallback<Integer> callback) {
        Logger.v(LOG_TAG, "Start pairing");
        (new StartPairingCommand(config, device, PairingController.PORT))
                .setRetries(3)
                .setTimeout(8000)
                .execute(callback);
    }

    public void checkAndStartPairing(ICommandCallback<Boolean> callback) {
        // Reports true if already paired. Otherwise it starts pairing and reports false once a
        // usable token is held, or reports a failure.
        checkPairing(new CheckAndStartCallback(this, callback));
    }

    public void sendPairingCode(String pairingCode, ICommandCallback<Boolean> callback) {
        PairingConfirmCommand cmd = new PairingConfirmCommand(config, device, PairingController.PORT, pairingCode);
        // Uses whatever token was stored last; with no earlier start this is 0.
        cmd.pairingToken = pairingToken;
        cmd.setRetries(3).setTimeout(8000).execute(callback);
    }

    public void sendPairingQuery(HashMap<String, String> query, Boolean disconnect, ICommandCallback<Boolean> callback) {
        LaunchAppCommand launchAppCommand = new LaunchAppCommand(config, device, PORT, disconnect);
        // Stays empty when query is null, so the app is launched with no parameters.
        String queryString = "";
        if (query != null) {
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // Uri.Builder percent-encodes keys and values, so {"id": "a b"} becomes id=a%20b;
                // the parameter order follows HashMap iteration, which is not defined.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            Uri uri = builder.build();
            if (uri != null) queryString = uri.getEncodedQuery();
        }
        launchAppCommand.queryString = queryString;
        launchAppCommand.setRetries(3).setTimeout(8000).execute(callback);

    }

    /**
     * Turns the boolean status result into the combined check-and-start outcome, and forwards a
     * failure from either step to the same outer callback.
     */
    public class CheckAndStartCallback implements ICommandCallback<Boolean> {
        public final PairingController controller;
        public final ICommandCallback callback;

        public CheckAndStartCallback(PairingController controller, ICommandCallback callback) {
            this.controller = controller;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Boolean isPaired) {
            if (isPaired) {
                Logger.i(LOG_TAG, "Already paired");
                callback.onSuccess(isPaired);
            } else {
                // Not paired: StartPairingCallback answers the outer callback later, not this
                // method.
                controller.startPairing(new StartPairingCallback(this));
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.v(LOG_TAG, "CheckAndStart pairing failure");
            callback.onFailure(error);
        }

        public class StartPairingCallback implements ICommandCallback<Integer> {
            public final CheckAndStartCallback parent;
            public StartPairingCallback(CheckAndStartCallback parent) {
                this.parent = parent;
            }

            @Override
            public void onSuccess(Integer pairingReqToken) {
                Logger.v(LOG_TAG, "Start pairing success with token " + pairingReqToken);
                // A positive token is a fresh pairing request; success(false) tells the caller
                // that pairing is under way and a code is expected.
                if (pairingReqToken > 0) {
                    controller.pairingToken = pairingReqToken;
                    controller.pairingTokenTime = System.currentTimeMillis();
                    parent.callback.onSuccess(false);
                } else {
                    // if pairing is already in progress, we get pairingReqToken=0
                    // so in this case return the last pairingToken if we got it recently
                    long elapsedLastToken = System.currentTimeMillis() - (controller.pairingTokenTime);
                    // Reuse window: a token stored 45000 ms ago is reused and its time reset to
                    // now, which extends the window. At 61000 ms, or with no token stored (0), the
                    // call fails instead.
                    if (elapsedLastToken <= 60000 && controller.pairingToken > 0) {
                        Logger.v(LOG_TAG, "Got token=0 but have valid older token = " + controller.pairingToken + " obtained " + elapsedLastToken + " milliseconds ago");
                        controller.pairingTokenTime = System.currentTimeMillis();
                        parent.callback.onSuccess(false);
                    } else {
                        // No recent token: fail with a distinct pairing-in-progress error
                        Logger.w(LOG_TAG, "Start pairing failed perhaps because pairing is already in progress");
                        parent.callback.onFailure(BelsarioError.newError("COMMAND_FAILED_PAIRING_IN_PROGRESS", "Pairing in progress"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Start pairing failure");
                parent.callback.onFailure(error);
            }
        }
    }
}
