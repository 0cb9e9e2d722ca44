package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;

import java.util.HashMap;

/**
 * Helpers for the capabilities a Device carries in its extended info.
 */
public final class WPDeviceUtil {
    private WPDeviceUtil() {
    }

    /**
     * Stores the value under the key in the device's capabilities; a null value is not stored.
     */
    public static void putCapabilitiesValue(Device device, String key, String value) {
        // A null device, key or value leaves the device unchanged.
        if (device == null || key == null || value == null) {
            return;
        }
        // Missing extended info and capabilities are created here, so the first value can go onto
        // a bare device.
        if (device.getExInfo() == null) {
            device.setExInfo(new ExtendedInfo());
        }
        ExtendedInfo info = device.getExInfo();
        if (info.getCapabilities() == null) {
            info.setCapabilities(new Dictionary((short) 0, new HashMap<String, String>()));
        }
        info.getCapabilities().putToEntries(key, value);
    }
}
