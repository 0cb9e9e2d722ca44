package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/**
 * The devices a device picker offers, kept up to date for its observers.
 */
public interface DeviceDataSource {
    List<Device> getDevices();

    /**
     * Observers hear single additions and removals as well as whole-list updates.
     */
    void addObserver(DeviceDataSourceObserver observer);

    /**
     * Tells every observer that the list changed.
     */
    void notifyChanged();
}
