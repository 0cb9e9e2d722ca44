package com.amazon.whisperplay.discovery;

/**
 * A device that discovery knows.
 */
public interface DeviceInfo {
    /**
     * @return the serial number the device is known by in the cloud, or null
     */
    String getTCommDeviceSerial();
}
