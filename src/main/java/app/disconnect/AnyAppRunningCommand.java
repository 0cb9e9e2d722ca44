/*
 * Runs one device connection check and turns its boolean answer into command success or failure.
 * The device's checkConnection result goes through AnyAppRunningCallback: true is passed on as
 * success, while false or any error becomes a failure. The outer callback is held only weakly, so
 * if it has already been collected the result is dropped without a report.
 */
package app.disconnect;

import java.lang.ref.WeakReference;

import device.SyncDeviceController;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Helper command for {@link DisconnectionMonitor}. Checks if any app is running
 * on the device and fails otherwise.
 */
public class AnyAppRunningCommand extends Command<Boolean> {
    // ------------------------------------------------------------
    // Member Variables
    // ------------------------------------------------------------

    public final SyncDeviceController device;

    // ------------------------------------------------------------
    // Init
    // ------------------------------------------------------------

    public AnyAppRunningCommand(SyncDeviceController device) {
        // The controller is used once per action call to run the connection check.
        this.device = device;
    }

    // ------------------------------------------------------------
    // Check
    // ------------------------------------------------------------

    @Override
    public void action(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Checking if any app is running ...");
        // The caller's callback is not called directly; it is wrapped so a false result can be
        // turned into a failure.
        device.checkConnection(new AnyAppRunningCallback(callback));
    }

    // ------------------------------------------------------------
    // Check Callback
    // ------------------------------------------------------------

    public static class AnyAppRunningCallback implements ICommandCallback<Boolean> {
        /**
         * Weak, so a pending device check does not keep the caller's callback alive. A cleared
         * reference means the result is ignored.
         */
        public final WeakReference<ICommandCallback<Boolean>> callbackRef;

        /**
         * Initializes the callback with a reference to the parent callback
         * @param callback foreign callback to notify of command status
         */
        public AnyAppRunningCallback(ICommandCallback<Boolean> callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onSuccess(Boolean isRunning) {
			Logger.v("IsAnyAppRunningCheckCommand", "App is running = " + isRunning);
            ICommandCallback<Boolean> callback = callbackRef.get();
            if (callback != null) {
                // Only a true result counts as success; false becomes the same failure that
                // onFailure reports.
                if (isRunning) {
                    callback.onSuccess(isRunning);
                }
                else {
                    // The error code and message match the onFailure path, so callers cannot tell
                    // a false answer from a failed check.
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            ICommandCallback<Boolean> callback = callbackRef.get();
            if (callback != null) {
                // The device's own error is dropped and replaced with the generic "App is not
                // running" failure.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            }
        }
    }
}
