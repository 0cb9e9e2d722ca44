package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * Hears the changes of a device data source.
 */
public interface DeviceDataSourceObserver {
    /**
     * One device joined the list.
     */
    void deviceAdded(DeviceDataSource source, Device device);

    /**
     * One device left the list.
     */
    void deviceRemoved(DeviceDataSource source, Device device);

    /**
     * The whole list changed.
     */
    void update(DeviceDataSource source);
}
