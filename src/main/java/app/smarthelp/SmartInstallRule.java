package app.smarthelp;

import java.util.Iterator;

import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import device.BaseDeviceController;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.SuccessBlock;

/**
 * The smart install card offers to install the app on a screen that lacks it: the first cached
 * screen whose app store can be opened and which reports the app as not installed. Success
 * carries that device in a SuccessBlock.
 */
public class SmartInstallRule extends SmartHelpRule<SuccessBlock> {

    public SmartInstallRule() {
        super(SmartHelpOptions.SUBFLOW_SMART_INSTALL);
    }

    @Override
    public void evaluate(ICommandCallback<? super SuccessBlock> callback) {
        checkNext(DeviceCache.getInstance().getSortedDevices().iterator(), callback);
    }

    /**
     * Continues the scan from the iterator's current position. A pending install check resumes it
     * from its callback, so devices are checked one at a time and the same iterator is shared
     * across calls.
     */
    public final void checkNext(final Iterator<DeviceInstance> devices, final ICommandCallback<? super SuccessBlock> callback) {
        while (devices.hasNext()) {
            final DeviceInstance device = devices.next();
            BaseDeviceController controller = device.connectionInfo;
            // Devices with no controller, no installable app or no launchable store are skipped
            // without a query.
            if (controller == null || !controller.isAppInstallable() || !controller.isAppStoreLaunchable()) {
                continue;
            }
            controller.checkAppInstalled(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean installed) {
                    if (installed) {
                        checkNext(devices, callback);
                    } else {
                        callback.onSuccess(new SuccessBlock(true, device));
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    // A failed check counts like an installed app: the scan moves on to the next
                    // device.
                    checkNext(devices, callback);
                }
            });
            // Stop here; the callback continues or ends the scan, so only one check is in flight.
            return;
        }
        // Reached when every remaining device was skipped, had the app or failed its check. An
        // empty cache fails at once.
        callback.onFailure(BelsarioError.newError("SMART_HELP_NO_DEVICES", "No screen lacks the app"));
    }
}
