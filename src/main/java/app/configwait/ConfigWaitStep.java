/*
 * Holds a flow step until the config state is known, then either finishes normally or switches
 * play to the phone. tryStart reads the current config mode. A fetched config finishes at once,
 * and a fetch that has not started or has failed goes to the phone. A fetch still in progress is
 * waited on by a ConfigWaiter for whatever remains of WAIT_SECONDS, and the waiter reports back
 * through onWaitCompleted. Stopping, finishing or failing the step stops any waiter, so its
 * timeout and fetch callback are cancelled.
 */
package app.configwait;

import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;
import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.flow.state.ModeSwitchHandler;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Logger;

public class ConfigWaitStep extends ChildHostController implements ConfigWaitListener {

    /**
     * The budget is counted from when the fetch started, not from when this step starts.
     */
    public static final Integer WAIT_SECONDS = 2;

    public ConfigWaiter waiter;

    public ConfigWaitStep(ControllerNode host) {
        super(host);
    }

    @Override
    public boolean tryStart(ControllerNode host) {
        if (!super.tryStart(host)) {
            return false;
        }

        ConfigMode configMode = ConfigManager.getInstance().getConfigMode();
        if (configMode != null && configMode.equals(ConfigMode.CONFIG_SERVICE_MODE)) {
            Logger.v(className, "Invoking onFinish as config is already fetched");
            finish();
            return true;
        }

        if (configMode != null && (configMode.equals(ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE) ||
                configMode.equals(ConfigMode.NO_CONFIG_MODE))) {
            Logger.v(className, "Invoking PlayOnPhone as config fetch not started or config fetch " +
                    "failed");
            playOnPhone();
            return true;
        }

        if (configMode != null && configMode.equals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE)) {
            Long timeSinceFetchSeconds =
                    ConfigManager.getInstance().timeSinceConfigFetchStartedInSeconds();
            // For example, a fetch started 1 second ago leaves 2 - 1 = 1 second to wait. A fetch
            // started 2 or more seconds ago leaves 0 or less, so the wait is skipped.
            long remainingTime = WAIT_SECONDS - timeSinceFetchSeconds;

            if (remainingTime > 0) {
                Logger.v(className,
                        "Wait for config fetch to be completed remainingTime = " + remainingTime);
                // Stored in the field so the stop, finish and fail overrides can stop this waiter
                // later.
                ConfigWaiter waiterCopy = waiter = new ConfigWaiter(this);
                waiterCopy.startWaiting(remainingTime);
                return true;
            }
        }

        // Reached when the mode is null or unrecognised, or when the wait budget is already used
        // up; each of these ends in playOnPhone.
        Logger.v(className, "Invoking onFinish if config waiter time ended");
        playOnPhone();
        return true;
    }

    @Override
    public boolean doStop() {
        if (waiter != null) {
            waiter.stop();
        }
        return super.doStop();
    }

    @Override
    public boolean doFinish() {
        if (waiter != null) {
            waiter.stop();
        }
        return super.doFinish();
    }

    @Override
    public boolean doFail() {
        if (waiter != null) {
            waiter.stop();
        }
        return super.doFail();
    }

    @Override
    public void onWaitCompleted(boolean isSuccess) {
        Logger.v(className,
                "Invoking onFinish as config waiter completed isSuccess = " + isSuccess);
        // False covers both a failed fetch and the timeout, and both hand play to the phone.
        if (isSuccess) {
            finish();
        } else {
            playOnPhone();
        }
    }

    /**
     * Selects the local device, then finishes asking the parent for the mode switch, which then
     * sees the phone as the selected device.
     */
    public final void playOnPhone() {
        DeviceStateManagerHolder.getInstance().selectDevice(DeviceInstance.getLocalDevice());
        tryFinish(new ModeSwitchHandler(this));
    }
}
