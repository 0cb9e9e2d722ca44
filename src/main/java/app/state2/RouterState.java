/*
 * Routes a flow through a search step and then on to the next card controller. tryStart begins
 * with DefaultSearchState once the parent accepts the start. When that search child finishes
 * without a target, routeToNextState uses the screen device, the config and the phone connection
 * state to choose a ModeSwitchHandler or a DeviceSelectionFlow, and hands it to tryFinish.
 */
package app.state2;

import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.flow.state.ModeSwitchHandler;
import app.help.validation.ValidatingStep;
import app.search.DefaultSearchState;
import app.search.SearchState;
import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;
import device.selection.DeviceSelectionFlow;

public class RouterState extends ChildHostController {

    public RouterState(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean tryStart(ControllerNode cameFrom) {
        if (!super.tryStart(cameFrom)) {
            return false;
        }

        startChild(DefaultSearchState.class);

        return true;
    }

    @Override
    public boolean onChildFinished(ControllerNode from) {
        // A finished validation child is cleared before finishing, so the field does not keep
        // pointing at it. Every path through this method returns true.
        if (child instanceof ValidatingStep) {
            child = null;
            tryFinish(from);
            return true;
        }

        if (child instanceof SearchState) {
            // A search that finishes with no target leads to routing, and one that finishes toward
            // a ModeSwitchHandler is passed on unchanged; any other target is ignored.
            if (from == null) {
                routeToNextState();
                return true;
            }
            if (from instanceof ModeSwitchHandler) {
                tryFinish(from);
                return true;
            }
            return true;
        }

        return true;
    }

    public final void routeToNextState() {

        // A connected screen device skips device selection and goes straight to mode switching.
        boolean screenDevice = DeviceStateManagerHolder.getInstance().getScreenDevice() != null;
        if (screenDevice) {
            tryFinish(new ModeSwitchHandler(this));
            return;
        }

        // Screen Device is not connected, check config for deep link
        if (ConfigProxy.getInstance().shouldShowDeviceSelectionCardOnDeepLink()) {
            if (DeviceStateManagerHolder.getInstance().getState() == DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
                // if phone connected, but config is set, disconnect phone connection
                DeviceStateManagerHolder.getInstance().disconnectCurrent();
            }

            // Show device selection.
            tryFinish(new DeviceSelectionFlow(this));
            return;
        }

        // If config doesn't allow showing device selection on deep link, try phone connection
        DeviceInstance localDevice = DeviceInstance.getLocalDevice();
        // The local device is set as pending before ModeSwitchHandler takes over, so the phone
        // becomes the connection target.
        DeviceStateManagerHolder.getInstance().setPendingDevice(localDevice);
        tryFinish(new ModeSwitchHandler(this));
    }
}
