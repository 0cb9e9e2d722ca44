package app.smartplay;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;
import device.BaseDeviceController;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Install check of the device picked in the classic selection card, before pairing. A device that
 * reports its app without pairing is asked, and the step fails when it cannot answer; devices
 * that pair first are checked after pairing by InstallAppState.
 */
public class SmartPlayInstallAppState extends DismissableController {

    public SmartPlayInstallAppState(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean tryStart(ControllerNode parent) {
        if (!super.tryStart(parent)) {
            return false;
        }

        final DeviceInstance device = DeviceStateManagerHolder.getInstance().getPendingDevice();
        BaseDeviceController controller = device != null ? device.connectionInfo : null;
        // Nothing to check here: no pending device, a device that pairs first (checked after
        // pairing), or one without an installable app. The step finishes rather than fails.
        if (controller == null || controller.isPairingSupported() || !controller.isAppInstallable()) {
            finish();
            return true;
        }

        controller.checkAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean installed) {
                // The answer is only logged; installed or not, the step finishes.
                Logger.d(className, "App installed on " + device.friendlyName + ": " + installed);
                finish();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(className, "App install check failed: " + error.getMessage());
                fail();
            }
        });
        // Started; the step ends later from the install check callback.
        return true;
    }
}
