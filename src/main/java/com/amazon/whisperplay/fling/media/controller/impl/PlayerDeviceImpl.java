package com.amazon.whisperplay.fling.media.controller.impl;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;

/**
 * A media player on a remote device, with the last status it reported.
 */
public class PlayerDeviceImpl {
    private final Device device;
    /**
     * Volatile so readers on other threads see the latest report. Status and position are written
     * separately, so a reader may see a new status with the old position.
     */
    private volatile SimplePlayerStatus status;
    private volatile long position;

    /**
     * Status stays null and position 0 until the first report.
     */
    public PlayerDeviceImpl(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public SimplePlayerStatus getStatus() {
        return status;
    }

    public long getPosition() {
        return position;
    }

    /**
     * The player reported its status and position (milliseconds).
     */
    public void statusChange(SimplePlayerStatus status, long position) {
        this.status = status;
        this.position = position;
    }
}
