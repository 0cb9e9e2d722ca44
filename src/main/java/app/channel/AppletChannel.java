/*
 * Wraps another sync device controller so that launching an app always targets the app id read
 * from ConfigManager. launchApp sends the delegate a new parameter map that holds only that id. It
 * also wraps the caller's listener in a LaunchConnectionListener, which, unless the launch is a
 * deferred deep link, calls back into launchApplet once the connection succeeds and reports the
 * applet result as the connection result. Pairing and install calls are forwarded only when the
 * delegate implements the matching interface; most other calls go straight to the delegate.
 */
package app.channel;

import java.util.HashMap;

import device.AppInstallActions;
import device.BaseDeviceController;
import device.DeviceSession;
import device.PairingCallbacks;
import device.SyncDeviceController;
import device.VideoStatusListener;
import input.KeyCode;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * AppletChannel launches the configured applet on the device and delegates
 * all other calls to another sync device controller.
 */
public class AppletChannel extends SyncDeviceController implements PairingCallbacks, AppInstallActions {
    /**
     * Log tag also used by LaunchConnectionListener, so both classes log under one tag.
     */
    public static final String TAG = "a";

    /**
     * Target of every forwarded call. The field is public and not final, while deviceInfo is taken
     * from the controller passed to the constructor, so replacing the field later does not change
     * getChannelName.
     */
    public SyncDeviceController delegate;

    /**
     * Create an Applet channel that delegates to the given controller
     */
    public AppletChannel(SyncDeviceController delegate) {
        // Reuses the delegate's deviceInfo, so both controllers describe the same device; a null
        // delegate throws a NullPointerException here.
        super(delegate.deviceInfo);
        this.delegate = delegate;
    }

    // SyncChannel overrides and extensions

    public final void launchApplet(final ICommandCallback<Boolean> callback) {
        // override app id handling stuff
        final String vgaAppID = ConfigManager.getInstance().getAppID();
        // The applet id is read from ConfigManager on every call rather than passed in, so a
        // config change takes effect on the next launch. The callback must not be null, because
        // the delegate's result is passed to it unchanged, with only a log line added.
        Logger.d(TAG, "VGA [B] Starting LaunchApplet for applet = " + vgaAppID);
        // Let's run the VGA
        delegate.launchApplet(vgaAppID, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                Logger.d(TAG, "VGA [B] LaunchApplet for applet succeeded");
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "VGA [B] LaunchApplet for applet failed");
                callback.onFailure(error);
            }
        });


    }

    @Override
    public boolean isPairingSupported() {
        return delegate.isPairingSupported();
    }

    @Override
    public int getPairingLevel() {
        return delegate.getPairingLevel();
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        BaseDeviceController dc = delegate;
        // If the delegate does not implement PairingCallbacks, nothing happens and the callback is
        // never invoked, so a caller waiting on it gets no answer; confirmPairing below behaves
        // the same way.
        if (dc instanceof PairingCallbacks)
            ((PairingCallbacks) dc).checkPairing(callback);
    }

    @Override
    public void confirmPairing(String s, ICommandCallback<Boolean> callback) {
        BaseDeviceController dc = delegate;
        if (dc instanceof PairingCallbacks)
            ((PairingCallbacks) dc).confirmPairing(s, callback);
    }

    @Override
    public int getLaunchMode() {
        // A fixed value, not taken from the delegate.
        return 2;
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        delegate.doCheckConnection(callback);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        delegate.checkConnection(callback);
    }

    public boolean isAppInstallable() {
        return delegate.isAppInstallable();
    }

    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "isAppInstalled");

        // passing callback as received
        delegate.checkAppInstalled(callback);
    }

    // Delegate a whole bunch of things

    @Override
    public boolean isLaunchSupported() {
        BaseDeviceController dc = delegate;
        // Reports false when the delegate lacks AppInstallActions; in that case the install calls
        // below do nothing and never call their callback.
        if (dc instanceof AppInstallActions)
            return ((AppInstallActions) dc).isLaunchSupported();
        return false;
    }

    @Override
    public boolean isAppStoreLaunchable() {
        BaseDeviceController dc = delegate;
        if (dc instanceof AppInstallActions)
            return ((AppInstallActions) dc).isAppStoreLaunchable();
        return false;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        BaseDeviceController dc = delegate;
        if (dc instanceof AppInstallActions)
            ((AppInstallActions) dc).launchAppStore(callback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        BaseDeviceController dc = delegate;
        if (dc instanceof AppInstallActions)
            ((AppInstallActions) dc).confirmAppInstall(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        BaseDeviceController dc = delegate;
        if (dc instanceof AppInstallActions)
            ((AppInstallActions) dc).cancelAppInstall(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        BaseDeviceController dc = delegate;
        if (dc instanceof AppInstallActions)
            ((AppInstallActions) dc).pollAppInstalled(callback);
    }

    @Override
    public String getChannelName() {
        return String.format("AppletChannel [%s]", deviceInfo.friendlyName);
    }

    @Override
    public SyncChannelConfig getChannelConfig() {
        // Looks up the delegate's config for the configured app id rather than asking the delegate
        // for its own channel config.
        return delegate.getChannelConfigForApp(ConfigManager.getInstance().getAppID());
    }

    @Override
    public String getAppId() {
        // Returns the delegate's app id, which need not match the configured id that launches use.
        return delegate.getAppId();
    }

    @Override
    public boolean launchApp(final HashMap<String, String> appLaunchParams, final boolean isDeferredDeeplink, final DeviceSession.ConnectionListener2 listener) {
        // override app id handling stuff
        HashMap<String, String> vgaParams = new HashMap<String, String>() {
            {
                // The anonymous HashMap subclass fills in a single appid entry; the caller's
                // appLaunchParams are not copied, so other launch parameters never reach the
                // delegate.
                String vgaAppID = ConfigManager.getInstance().getAppID();
                put("appid", vgaAppID);
            }
        };

        Logger.v(TAG, "VGA [A] Launching VGA App with params: appid=" + ConfigManager.getInstance().getAppID());
        // isDeferredDeeplink is also passed as the listener's directConnect flag: true reports
        // success as soon as the connection is made, and false runs launchApplet first. The method
        // returns true whatever the delegate returns.
        delegate.launchApp(vgaParams, isDeferredDeeplink, new LaunchConnectionListener(this, listener, isDeferredDeeplink));
        return true;
    }

    @Override
    public void unlaunchApp(String appId) {
        delegate.disconnect2(false, appId);
    }

    @Override
    public boolean isSeekable() {
        return delegate.isSeekable();
    }

    @Override
    public boolean isExtraFeature() {
        return delegate.isExtraFeature();
    }

    @Override
    public float getVolume() {
        return delegate.getVolume();
    }

    @Override
    public boolean isMuted() {
        return delegate.isMuted();
    }

    @Override
    public void setVolume(float volume) {
        delegate.setVolume(volume);
    }

    @Override
    public void setMuted(boolean isMuted) {
        delegate.setMuted(isMuted);
    }

    @Override
    public void addVolumeListener(VideoStatusListener listener) {
        delegate.addVolumeListener(listener);
    }

    @Override
    public void removeVolumeListener(VideoStatusListener listener) {
        delegate.removeVolumeListener(listener);
    }

    @Override
    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        delegate.sendKey(keyCode, callback);
    }

    @Override
    public boolean isChromecastDevice() {
        return delegate.isChromecastDevice();
    }

}
