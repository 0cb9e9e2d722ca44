/*
 * Supplies a local IP for reachability checks: null when the device cache is empty, otherwise the
 * current device's base address, else the first cached device's.
 */
package app.device;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;

public class InternalIpProvider implements LocalReachabilityIpProvider {

    @Nullable
    public String getInternalIp() {
        ArrayList<DeviceInstance> deviceConfigs = DeviceCache.getInstance().getSortedDevices();
        if (deviceConfigs.size() == 0) {
            return null;
        }

        // The current device is used even if it is not in the sorted list; getBaseIpAddress drops
        // any dash suffix.
        DeviceInstance localDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if (localDevice != null) {
            return localDevice.getBaseIpAddress();
        }

        DeviceInstance anyDevice = deviceConfigs.iterator().next();
        if (anyDevice != null) {
            return anyDevice.getBaseIpAddress();
        }

        return null;
    }
}
