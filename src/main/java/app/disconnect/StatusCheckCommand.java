/*
 * Verifies a device according to its launch mode and reports a single boolean result to the
 * callback passed to action. Mode 3 checks the device connection and then whether the app is
 * installed. After that, checkAppRunning succeeds without a further query, because only mode 1
 * queries the app. Mode 1 goes straight to that app query, and any other mode succeeds at once.
 * Each step goes on to the next only on a true answer; false becomes a generic failure and a
 * reported error is passed on as is. pendingCallback holds the caller's callback and is cleared
 * after the first report, so each branch checks it before reporting.
 */
package app.disconnect;

import java.lang.ref.WeakReference;

import device.SyncDeviceController;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks the status of the device depending on its launch mode.
 *
 * This command can make 3 checks:
 * <ul>
 * <li>Can we talk to the device?</li>
 * <li>Is the app installed on the device?</li>
 * <li>Is the app running?</li>
 * </ul>
 */
public class StatusCheckCommand extends Command<Boolean> {

    // ------------------------------------------------------------
    // Member Variables
    // ------------------------------------------------------------

    public WeakReference<SyncDeviceController> deviceRef;
    /**
     * Set by action and nulled after the one report. volatile makes a write from one thread
     * visible to callbacks that run on another.
     */
    public volatile ICommandCallback<Boolean> pendingCallback;

    // ------------------------------------------------------------
    // Init
    // ------------------------------------------------------------

    public StatusCheckCommand(SyncDeviceController device) {
        super();

        // Held weakly; every step dereferences it with get() without a null check.
        deviceRef = new WeakReference<>(device);
    }

    // ------------------------------------------------------------
    // Check Chain
    // ------------------------------------------------------------

    @Override
    public void action(ICommandCallback<Boolean> callback) {
        // Without a callback there is nobody to report to, so don't start the command
        if (callback == null) {
            // A null callback means no check is started at all.
            return;
        }

        // Stored so the asynchronous steps below can report to it and then clear it.
        pendingCallback = callback;

        // Mode 3 runs the full chain, mode 1 only the running check, and any other mode succeeds
        // at once.
        int launchMode = deviceRef.get().getLaunchMode();
        Logger.v(LOG_TAG, "\n----------------------------------");
        switch (launchMode) {
            case 3:
                Logger.v(LOG_TAG, "Checking if device is responding");
                // This chain continues through checkInstalled into checkAppRunning, which for mode
                // 3 succeeds without querying the app.
                checkDevice();
                break;
            case 1:
                Logger.v(LOG_TAG, "Checking if app is running");
                // Mode 1 skips the device and install checks and asks the device directly.
                checkAppRunning();
                break;
            default:
                // Other launch modes have nothing to check and report success at once.
                if (pendingCallback != null) {
                    Logger.d(LOG_TAG, "Not checking app status, check level = " + deviceRef.get().getLaunchMode());
                    pendingCallback.onSuccess(true);
                    pendingCallback = null;
                }
                break;
        }
    }

    /**
     * Call this first to verify that we have a connection with the device
     */
    public final void checkDevice() {
        deviceRef.get().checkConnection(
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isDeviceAvailable) {
                        // True moves on to the install check. False fails with a generic error,
                        // while onFailure passes on the device's own error.
                        if (isDeviceAvailable) {
                            Logger.d(LOG_TAG, "Device is responding");
                            checkInstalled();
                        }
                        else if (pendingCallback != null) {
                            Logger.d(LOG_TAG, "Device not responding");
                            // The callback is nulled after reporting, so a later step cannot
                            // report a second result.
                            pendingCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Device is not responding"));
                            pendingCallback = null;
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        if (pendingCallback != null) {
                            Logger.d(LOG_TAG, "Device is not responding");
                            // The original error is passed on unchanged here, unlike the false
                            // case, which creates a new one.
                            pendingCallback.onFailure(error);
                            pendingCallback = null;
                        }
                    }
                }
        );
    }

    /**
     * Call this second to verify that the app is installed on the device
     */
    public final void checkInstalled() {
        deviceRef.get().checkAppInstalled(
                new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isInstalled) {
                        if (isInstalled) {
                            Logger.d(LOG_TAG, "App is installed");
                            // Installed leads to the last step, which for mode 3 ends in immediate
                            // success.
                            checkAppRunning();
                        }
                        else if (pendingCallback != null) {
                            Logger.d(LOG_TAG, "App is not installed");
                            // A false answer becomes a generic failure; a failed query passes its
                            // own error on in onFailure.
                            pendingCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not installed"));
                            pendingCallback = null;
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        if (pendingCallback != null) {
                            Logger.d(LOG_TAG, "App is not installed");
                            pendingCallback.onFailure(error);
                            pendingCallback = null;
                        }
                    }
                }
        );
    }

    /**
     * Call this last to check if the app is running on the device
     */
    public final void checkAppRunning() {
        // Check connection to app API
        if (deviceRef.get().getLaunchMode() == 1) {

            // Only mode 1 queries the device here. In mode 1 a true result succeeds, while false
            // or an error fails.
            deviceRef.get().doCheckConnection(
                    new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isAppRunning) {
                            if (isAppRunning) {
                                if (pendingCallback != null) {
                                    Logger.d(LOG_TAG, "App is running");
                                    pendingCallback.onSuccess(true);
                                    pendingCallback = null;
                                }
                            }
                            else if (pendingCallback != null) {
                                Logger.d(LOG_TAG, "App is not running");
                                // A false answer becomes a generic failure; onFailure below passes
                                // the device's own error on instead.
                                pendingCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                                pendingCallback = null;
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            if (pendingCallback != null) {
                                Logger.d(LOG_TAG, "App is not running");
                                pendingCallback.onFailure(error);
                                pendingCallback = null;
                            }
                        }
                    }
            );
        }
        else if (pendingCallback != null) {
            // Reached for mode 3 after the install check, and for any other mode if called
            // directly; it reports success without a query.
            Logger.d(LOG_TAG, "Not checking if app is running, check level = " + deviceRef.get().getLaunchMode());
            pendingCallback.onSuccess(true);
            pendingCallback = null;
        }
    }
}
