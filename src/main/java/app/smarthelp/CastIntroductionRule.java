package app.smarthelp;

import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The cast introduction card shows the screens found, so it needs at least one in the device
 * cache, and is not shown while a screen is already connected.
 */
public class CastIntroductionRule extends SmartHelpRule<Boolean> {

    public CastIntroductionRule() {
        // This subflow bit is what SmartHelpChecker tests before evaluate runs.
        super(SmartHelpOptions.SUBFLOW_CAST_INTRODUCTION);
    }

    @Override
    public void evaluate(ICommandCallback<? super Boolean> callback) {
        // Tested first, so with a screen connected the card is refused even when devices are
        // cached.
        if (DeviceStateManagerHolder.getInstance().getState() == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            callback.onFailure(BelsarioError.newError("SMART_HELP_NOT_NEEDED", "A screen is already connected"));
        } else if (DeviceCache.getInstance().getSortedDeviceCount() == 0) {
            callback.onFailure(BelsarioError.newError("SMART_HELP_NO_DEVICES", "No screen to introduce"));
        } else {
            callback.onSuccess(true);
        }
    }
}
