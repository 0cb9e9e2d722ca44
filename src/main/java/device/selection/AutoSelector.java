/*
 * Holds a device selection policy and, on autoSelect, picks a device from the device cache's
 * sorted list according to it, storing the result in selectedDevice. Callers set the policy and,
 * for the two specific policies, the wanted device, then call autoSelect and read
 * getSelectedDevice. Each call clears the previous selection before matching, so a selection does
 * not survive a call that finds no match. waitForDiscovery is only stored here; callers read it to
 * decide whether to wait for more devices.
 */
package device.selection;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.device.DeviceInstance;
import app.device.DeviceType;
import app.discovery2.DeviceCache;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import tv.belsario.utils.Logger;

public class AutoSelector
{
    public static final String TAG = "b";

    public enum SelectionPolicy
    {
        None,
        SpecificDeviceInstance,
        SpecificDeviceAttributes,
        SingleDeviceInstance,
        FirstDeviceInstance;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static SelectionPolicy[] allPolicies()
        {
            return new SelectionPolicy[]{None, SpecificDeviceInstance, SpecificDeviceAttributes, SingleDeviceInstance, FirstDeviceInstance};
        }
    }

    @NonNull public SelectionPolicy policy = SelectionPolicy.None;
    public boolean waitForDiscovery = false;
    /**
     * Target for the two specific policies: matched by equals for SpecificDeviceInstance, and by
     * type and friendly name for SpecificDeviceAttributes.
     */
    @Nullable public DeviceInstance specificDevice = null;
    @Nullable public DeviceInstance selectedDevice = null;

    @NonNull
    public SelectionPolicy getPolicy()
    {
        return policy;
    }

    public boolean isWaitForDiscovery()
    {
        return waitForDiscovery;
    }

    @Nullable
    public DeviceInstance getSpecificDevice()
    {
        return specificDevice;
    }

    public void reset()
    {
        // Returns to the no-policy state and drops both the wanted and the selected device.
        policy = SelectionPolicy.None;
        waitForDiscovery = false;
        specificDevice = null;
        selectedDevice = null;
    }

    public void setPolicy(@NonNull SelectionPolicy policy, boolean waitForDiscovery)
    {
        this.policy = policy;
        this.waitForDiscovery = waitForDiscovery;
    }

    public void setSpecificDevice(@Nullable DeviceInstance device)
    {
        specificDevice = device;
    }

    public void selectSpecificDeviceById(@NonNull String deviceId, @NonNull String friendlyName)
    {
        // With an empty id the method returns before setSpecificDevice, so any earlier
        // specificDevice stays in place.
        DeviceInstance deviceInstance = new DeviceInstance();
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Only the device type is derived from the id; an empty friendlyName leaves the new
        // instance's default name.
        deviceInstance.setDeviceType(DeviceType.fromString(deviceId));
        if (!TextUtils.isEmpty(friendlyName)) {
            deviceInstance.friendlyName = friendlyName;
        }
        deviceInstance.setOn();
        setSpecificDevice(deviceInstance);
    }

    public void autoSelect()
    {
        // No policy, nothing to auto-select
        if (policy == SelectionPolicy.None)
        {
            Logger.v(TAG, "Policy is none");

            selectedDevice = null;

            Logger.v(TAG, "AutoselectedDevice = " + selectedDevice);

            return;
        }

        // Get all the devices found
        List<DeviceInstance> deviceList = DeviceCache.getInstance().getSortedDevices();

        // If the policy is for specific device, check cache
        if (policy == SelectionPolicy.SpecificDeviceInstance)
        {
            Logger.v(TAG, "Policy is specificDeviceInstance = " + specificDevice);

            selectedDevice = null;

            if (specificDevice != null)
            {
                // cycle thru cached devices to find the specific device that was asked for
                for (DeviceInstance deviceInstance : deviceList)
                {
                    if (deviceInstance.equals(specificDevice))
                    {
                        selectedDevice = deviceInstance;

                        Logger.v(TAG, "AutoselectedDevice = " + selectedDevice.formatTable());

                        // After a match the device state is changed to DISCONNECTED with no device
                        // before returning; the attributes policy below does not do this.
                        DeviceStateManagerHolder.getInstance().changeState(DeviceStateManager.ConnectionState.DISCONNECTED, null);
                        return;
                    }
                }
            }
        }

        // If the policy is for specific device attributes, check cache
        else if (policy == SelectionPolicy.SpecificDeviceAttributes)
        {
            Logger.v(TAG, "Policy is specificDeviceAttributes = " + specificDevice);

            selectedDevice = null;

            if (specificDevice != null)
            {
                // cycle thru cached devices to find a device of the same type - a friendlyName of "UNKNOWN" matches any name
                for (DeviceInstance deviceInstance : deviceList)
                {
                    // A cached device matches when its type equals the target's and its friendly
                    // name equals the target's ignoring case, or the target's name is UNKNOWN in
                    // any case. For example, a target of type X named UNKNOWN takes the first
                    // cached device of type X in sorted order.
                    if (deviceInstance.getDeviceType().equals(specificDevice.getDeviceType()) &&
                            (deviceInstance.friendlyName.equalsIgnoreCase(specificDevice.friendlyName) || specificDevice.friendlyName.equalsIgnoreCase("UNKNOWN"))
                    )
                    {
                        selectedDevice = deviceInstance;

                        Logger.v(TAG, "AutoselectedDevice = " + selectedDevice.formatTable());

                        return;
                    }
                }
            }
        }

        // If the policy is for single device instance in cache and if there is only one device, select it
        else if (policy == SelectionPolicy.SingleDeviceInstance)
        {
            Logger.v(TAG, "Policy is singleDeviceAttributes");

            selectedDevice = null;

            // Selects only when the cache holds exactly one device; with none, or with two or
            // more, the selection stays null.
            if (deviceList.size() == 1)
            {
                // There can be only one, no need to resolve anything
                selectedDevice = deviceList.get(0);
            }

            Logger.v(TAG, "AutoselectedDevice = " + selectedDevice);

            return;
        }

        // If the policy is for any one device instance in cache, select the first one
        else if (policy == SelectionPolicy.FirstDeviceInstance)
        {
            selectedDevice = null;

            // Takes the first device in the cache's sorted order, or leaves null when the cache is
            // empty.
            if (deviceList.size() > 0)
            {
                selectedDevice = deviceList.get(0);
            }

            Logger.v(TAG, "AutoselectedDevice = " + selectedDevice);
        }
    }

    @Nullable
    public DeviceInstance getSelectedDevice()
    {
        return selectedDevice;
    }
}
