package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.discovery.DeviceInfo;

/**
 * A device as the registrar knows it; its cloud serial comes from its capabilities or is set
 * later.
 */
public class DeviceInfoImpl implements DeviceInfo {
    private String tCommDeviceSerial;

    public DeviceInfoImpl(DeviceServices deviceServices) {
        // Read once at construction; later changes to the device are not seen unless the serial is
        // set.
        tCommDeviceSerial = WhisperLinkUtil.getTcommDeviceSerial(deviceServices.getDevice());
    }

    @Override
    public String getTCommDeviceSerial() {
        return tCommDeviceSerial;
    }

    /**
     * Overrides the value taken from the capabilities; null is stored as given.
     */
    public void setTCommDeviceSerial(String serial) {
        tCommDeviceSerial = serial;
    }
}
