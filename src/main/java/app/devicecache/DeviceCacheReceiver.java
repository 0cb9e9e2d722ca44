/*
 * Reconnects automatically to the last used screen when device cache updates and connection state
 * changes arrive. When a cache update names a device, onDeviceCacheChanged looks it up in
 * DeviceCache and passes it to reconnectIfLastUsed. That method reconnects only when the app is
 * idle and LastUsedDeviceManager holds that device as the last used one. changeState records a
 * device when a screen connects, and a user-invoked disconnect erases that record, so other
 * disconnects leave the device eligible for reconnection. All of this extra behavior is gated by
 * the config flag read in isCastingEnabled, and each overridden method calls the
 * DeviceStateManager base version first.
 */
package app.devicecache;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import activity.LayoutsHolder;
import cardcontroller.LifecycleController;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.discovery2.DeviceCache;
import app.workflow.UiWorkflowManager;
import tv.belsario.utils.Logger;

public class DeviceCacheReceiver extends DeviceStateManager {

    /**
     * Holds the persisted last used device record, which changeState, disconnectFromScreen and
     * reconnectIfLastUsed all share.
     */
    public LastUsedDeviceManager lastUsedDeviceManager;

    // =================================================================================================================
    // Lifecycle
    // =================================================================================================================

    public DeviceCacheReceiver() {
        super();
        lastUsedDeviceManager = new LastUsedDeviceManager();
    }

    // =================================================================================================================
    // DeviceStateManager
    // =================================================================================================================

    @Override
    public void onDeviceCacheChanged(Intent intent) {

        // The base handling runs before the reconnect check, so anything it updates is in place
        // before getState and getCurrentDevice are read later.
        super.onDeviceCacheChanged(intent);

        // Extract the device from the discovery arguments
        DeviceInstance deviceFound = getDeviceFromIntent(intent);

        Logger.v(tag, String.format("Received DEVICECACHE update: %s",
                deviceFound != null ? deviceFound.friendlyName : "null"));

        if (deviceFound != null) {
            reconnectIfLastUsed(deviceFound);
        }
    }

    @Override
    public boolean changeState(ConnectionState state, DeviceInstance device) {

        // When the base class rejects the transition, false is returned and no device is recorded.
        if (!super.changeState(state, device))
            return false;

        if (!isCastingEnabled())
            return true;

        switch (state) {
        case SCREEN_CONNECTED:
            // Only a screen connection is remembered, and other states leave the stored record as
            // it is. The device is saved with the current time, which starts its expiry period.
            this.lastUsedDeviceManager.addDevice(device);
            break;
        default:
        	// do nothing
            break;
        }

        return true;
    }

    @Override
    public void disconnectFromScreen(boolean notifyScreen, String reason) {

        super.disconnectFromScreen(notifyScreen, reason);

        if (!isCastingEnabled())
            return;

        // The match ignores case. Any other reason keeps the record, so the device can be rejoined
        // when it shows up again in a cache update.
        if ("USER_INVOKED_DISCONNECT".equalsIgnoreCase(reason)) {
            lastUsedDeviceManager.removeDevice();
        }
    }

    // =================================================================================================================
    // Device cache extraction
    // =================================================================================================================

    public final DeviceInstance getDeviceFromIntent(Intent intent) {

        // A null intent, or one without extras, falls back to an empty Bundle so the lookups below
        // need no null checks.
        Bundle extras = (intent != null && null != intent.getExtras()) ? intent.getExtras() : new Bundle();
        String updatedDeviceId = "";
        if (extras.containsKey("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID")) {
            updatedDeviceId = extras.getString("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID");
        }
        // The device found, if any
        DeviceInstance found = null;

        // Find the cached device with the updated id
        List<DeviceInstance> devices = DeviceCache.getInstance().getSortedDevices();
        // Returns null when the cache holds no devices.
        if (devices == null || devices.isEmpty()) {
            return found;
        }

        for (DeviceInstance device : DeviceCache.getInstance().getSortedDevices()) {
            // The loop does not stop at a match, so if several cached devices share the id, the
            // last one in sorted order is returned.
            if (device.deviceId.equals(updatedDeviceId)) {
                found = device;
            }
        }
        return found;
    }

    // =================================================================================================================
    // Helper methods
    // =================================================================================================================

    // Perform conditional checks and then reconnect
    public final void reconnectIfLastUsed(DeviceInstance deviceFound) {

        if (!isCastingEnabled())
            return;

        // deviceFound must be non-null here, since it is dereferenced. A device that is not on is
        // never reconnected.
        if (!deviceFound.isOn()) {
            return;
        }

        // Do not connect if user is connected to another device
        if ((getCurrentDevice() != null && !DeviceInstance.getLocalDevice().equals(getCurrentDevice()))
                || (getState() != ConnectionState.DISCONNECTED && getState() != ConnectionState.PHONE_CONNECTED)) {
            // This is reached when a device other than the local one is current, or when the state
            // is neither DISCONNECTED nor PHONE_CONNECTED. For example, PHONE_CONNECTED with the
            // local device current passes the check.
            Logger.i(tag, String.format("SKIPPING RECONNECTION check: not in right state - %s", deviceFound.friendlyName));
            return;
        }

        // Do not connect if entry point is in foreground
        UiWorkflowManager uiWorkflowManager = LayoutsHolder.getPrimaryManager();
        // With no primary manager, or no entry point controller, the foreground check is skipped
        // and reconnection may go ahead.
        if(null != uiWorkflowManager) {
            LifecycleController lifecycleController = uiWorkflowManager.getEntryPointManager();
            if (null != lifecycleController
                    && lifecycleController.isStartedPausedOrStopped()) {
                Logger.i(tag, "SKIPPING RECONNECTION check: entryPointManager is in Started or Paused or Stopped state");
                return;
            }
        }
        // Reconnect if it's the last used device
        if (lastUsedDeviceManager.isLastUsedDevice(deviceFound)) {
            Logger.i(tag, String.format("RECONNECTING with device %s", deviceFound.friendlyName));
            // The record is cleared before connecting, so a repeated cache update for the same
            // device does not start a second reconnect. changeState writes the record again once
            // SCREEN_CONNECTED is reached, if the flag is still on.
            lastUsedDeviceManager.removeDevice();
            selectDevice(deviceFound);
            launchAndConnect(deviceFound, true);
        } else {
            Logger.v(tag, String.format("Not last used device %s", deviceFound.friendlyName));
        }
    }

    public final boolean isCastingEnabled() {
        // The flag is read from config on every call, so a change takes effect at the next event.
        return ConfigProxy.getInstance().shouldSyncReconnect();
    }

}
