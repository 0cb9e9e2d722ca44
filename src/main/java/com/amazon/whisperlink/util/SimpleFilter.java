package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;

/**
 * Description filters by service id, on any device or on one device.
 */
public final class SimpleFilter {
    private SimpleFilter() {
    }

    public static class ServiceIdFilter extends DescriptionFilter {
        public ServiceIdFilter(String sid) {
            // No device is given, so this filter is not tied to one device.
            super(sid, null);
        }
    }

    public static class ServiceIdDeviceFilter extends DescriptionFilter {
        public ServiceIdDeviceFilter(String sid, Device device) {
            // The device is passed on as given.
            super(sid, device);
        }
    }
}
