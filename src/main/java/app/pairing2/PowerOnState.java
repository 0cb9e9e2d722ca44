/*
 * Powers on the pending device before pairing continues. On start it cancels any earlier power-on.
 * It powers the pending device on only if the device is off and PowerOnManager says it can be
 * powered on; otherwise the step finishes at once, so the flow skips it. The callback finishes on
 * true and fails on false or error. Stopping routes through fail(), which cancels any power-on in
 * progress.
 */
package app.pairing2;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.poweron.PowerOnManager;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;

public class PowerOnState extends DismissableController {

    /**
     * 45 seconds, passed to PowerOnManager as the power-on timeout.
     */
    public static final int POWER_ON_TIMEOUT_MS = 45000;

    /**
     * Created once per state and reused, so cancelPowerOn() in tryStart and fail() reaches the
     * same manager that started the power-on.
     */
    public PowerOnManager powerOnHelper;

    public PowerOnState(ControllerNode node) {
        super(node);
        powerOnHelper = new PowerOnManager(BelsarioContext.getInstance().getContext());
    }

    @Override
    public boolean tryStart(ControllerNode parentNode) {
        if (!super.tryStart(parentNode)) {
            return false;
        }

        // Cancel any pending power on before starting a new one
        powerOnHelper.cancelPowerOn();

        // Only do this for off devices
        DeviceInstance pendingDevice = DeviceStateManagerHolder.getInstance().getPendingDevice();
        if (pendingDevice != null && pendingDevice.isOff()) {
            if (powerOnHelper.canPowerOn(pendingDevice)) {
                powerOnDevice(pendingDevice);
            } else {
                // Exit early, device cannot be powered on
                finish();
            }
            return true;
        } else {
            // Exit early, no device to power on
            finish();
            return true;
        }
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }
        // Stopping counts as failure, so the fail() override below also cancels a running
        // power-on.
        fail();
        return true;
    }

    @Override
    public boolean fail() {
        if (!super.fail()) {
            return false;
        }
        powerOnHelper.cancelPowerOn();
        return true;
    }

    public final void powerOnDevice(DeviceInstance pendingDevice) {
        DeviceStateManagerHolder.getInstance().setState(DeviceStateManager.ConnectionState.SCREEN_POWER_ON_STARTED);

        powerOnHelper.powerOn(pendingDevice, POWER_ON_TIMEOUT_MS, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean resultObj) {
                if (resultObj) {
                    finish();
                } else {
                    fail();
                }
            }

            @Override
            public void onFailure(BelsarioError mdnsError) {
                fail();
            }
        });
    }

}
