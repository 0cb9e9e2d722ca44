package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.Device;

/**
 * The device the WhisperLink platform runs on: its identity, its features and its life cycle.
 *
 * @param <C> what the platform is initialized with
 */
public interface WPPlatform<C> {
    void initialize(C context);

    void start();

    void stop();

    void waitForStart();

    String getAppId();

    /**
     * PlatformManager.getRemoteSettings returns this unchanged.
     */
    String getRemoteSettings();

    String getLocalDeviceUUID();

    String getLocalDeviceFriendlyName();

    String getLocalDeviceType();

    /** A copy of the local device, with its current routes. */
    Device getLocalDevice(boolean full);

    boolean isLocalDevice(Device device);

    <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass);

    <F extends PlatformFeature> F getFeature(Class<F> featureClass);
}
