/*
 * Acts on a smart install check result: a successful SuccessBlock's info becomes the stage's
 * device, and if an activity is presented the tracker is pinned to that device and the card shown,
 * otherwise the stage finishes.
 */
package app.cast;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import device.selection.AutoSelector;
import tv.belsario.utils.SuccessBlock;

public class SmartInstallRunnable implements Runnable {

    public final SmartInstallCallback callback;
    public final Object result;

    public SmartInstallRunnable(final SmartInstallCallback callback, final Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Any other result, or a SuccessBlock without success status, does nothing to the stage.
        if (result instanceof SuccessBlock) {
            SuccessBlock success = (SuccessBlock) result;
            if (success.isSuccessStatus()) {

                callback.stage.device = (DeviceInstance) ((SuccessBlock)result).getInfo();
                if (LayoutsHolder.getSettings().getPresentedActivity() != null) {
                    AutoSelector selector = LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(callback.stage.owner).getTracker();
                    selector.setPolicy(AutoSelector.SelectionPolicy.SpecificDeviceInstance, false);
                    selector.setSpecificDevice(callback.stage.device);
                    callback.stage.showCard();
                } else {
                    callback.stage.finish();
                }
            }
        }
    }
}
