/*
 * Controller node that first runs ActiveState as its child and, once that child finishes, routes
 * onward with tryFinish. It goes to a ModeSwitchHandler when a device is current and a video is
 * playing, and to a DeviceSelectionFlow otherwise. When any other child finishes, this node
 * finishes as well.
 */
package app.state;

import java.util.ArrayList;

import activity.LayoutsHolder;

import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.flow.state.ModeSwitchHandler;

import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;

import device.BaseDeviceController;
import device.selection.AutoSelector;
import device.selection.DeviceSelectionFlow;

import session.VideoSessionManager;

import app.entrypoint.EntryPointHandler;

public class RoutingState extends ChildHostController {
    public RoutingState(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean tryStart(ControllerNode caller) {
        if (!super.tryStart(caller)) return false;
        startChild(ActiveState.class);
        return true;
    }

    @Override
    public boolean onChildFinished(ControllerNode child) {
        if (!super.onChildFinished(child)) return false;

        if (this.child instanceof ActiveState) {
            route();
        } else {
            // ModeSwitchHandler or DeviceSelectionFlow finished
            finish();
        }
        return true;
    }

    public final void route() {
        if (DeviceStateManagerHolder.getInstance().getCurrentDevice() != null && VideoSessionManager.getInstance().getCurrentVideo() != null) {
            tryFinish(new ModeSwitchHandler(this));
            return;
        }

        // Started from the cast icon with a single known device: prefer that device when auto-connect applies
        ArrayList<DeviceInstance> sortedDevices;
        // The size check runs only for a cast-icon entry, and the assignment inside it stores the
        // list used below. With auto-connect on and exactly one sorted device whose connection
        // info is present and not a Chromecast, the selector's policy becomes
        // SingleDeviceInstance. Two devices, a Chromecast or null connection info leave the policy
        // untouched. DeviceSelectionFlow follows in every case.
        if (LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getStatus() == EntryPointHandler.Trigger.CAST_ICON
                && (sortedDevices = DeviceCache.getInstance().getSortedDevices()).size() == 1) {
            DeviceInstance device = sortedDevices.get(0);
            BaseDeviceController controller;
            if (ConfigProxy.getInstance().isAutoConnect() && (controller = device.connectionInfo) != null && !controller.isChromecastDevice()) {
                AutoSelector selector = LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getTracker();
                selector.setPolicy(AutoSelector.SelectionPolicy.SingleDeviceInstance, false);
            }
        }

        tryFinish(new DeviceSelectionFlow(this));
    }
}
