/*
 * Answers identity queries about the local device. Each getter first calls checkWPReady on the
 * WhisperPlayImpl it was built with, which may throw WPNotReadyException, and only then reads the
 * UUID or friendly name from the PlatformManager singleton.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperplay.About;
import com.amazon.whisperplay.WPNotReadyException;

public class AboutImpl implements About {
    private final WhisperPlayImpl whisperPlayImpl;

    public AboutImpl(WhisperPlayImpl whisperPlayImpl) {
        this.whisperPlayImpl = whisperPlayImpl;
    }

    @Override
    public String getUuid() throws WPNotReadyException {
        this.whisperPlayImpl.checkWPReady();
        return PlatformManager.getPlatformManager().getLocalDeviceUUID();
    }

    @Override
    public String getFriendlyName() throws WPNotReadyException {
        this.whisperPlayImpl.checkWPReady();
        return PlatformManager.getPlatformManager().getLocalDeviceFriendlyName();
    }
}
