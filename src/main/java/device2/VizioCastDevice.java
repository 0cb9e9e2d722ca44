package device2;

import app.device.DeviceType;

public  class VizioCastDevice extends BaseService {
    public VizioCastDevice() {
        super();
    }

    @Override
    public DeviceType getDeviceType() {
        // Only a VIZIOCAST service maps to the PelmeNix type; any other service type is UNKNOWN.
        if (serviceType.equals(ServiceType.VIZIOCAST)) {
            return DeviceType.VIZIO_PELMENIX;
        } else {
            return DeviceType.UNKNOWN;
        }
    }
}
