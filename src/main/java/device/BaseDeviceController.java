/*
 * Abstract base for controlling one target device. Capability queries read flags from the
 * DeviceType set through setDeviceType, while media, track, event and applet calls are forwarded
 * to the BaseSyncClient held in channel. Pairing, install, store, key and launch-and-connect
 * operations default to reporting an ABSTRACT_METHOD_NOT_IMPLEMENTED error through their callback,
 * so subclasses override only what their device supports. Volume methods are empty stubs here.
 * Both deviceType and channel must be assigned after construction: flag checks fall back to false
 * or 0 without a type, and channel-backed calls dereference channel directly.
 */
package device;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.appcontrol.GoogleCastConnection;
import app.device.DeviceInstance;
import app.sync.base.BaseSyncClient;
import input.KeyCode;
import media.VideoItem;
import session.VideoSessionManager;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * 目标设备控制器抽象类：
 * - 配对、应用安装与启动、音量与媒体播放控制、发送按键与事件等操作
 */
public abstract class BaseDeviceController implements
        PairingActions, PairingCallbacks,
        AppInstallChecker, AppInstallActions, MediaController {

    /**
     * Log tag for this class's own messages; SyncDeviceController logs under its own logTag
     * instead.
     */
    public final String tag = "DeviceController";

    // 目标设备的基本信息
    public DeviceInstance deviceInfo;
    /**
     * Null until setDeviceType is called; each flag getter below logs through Logger.wtf and
     * answers false or 0 while it is null.
     */
    public DeviceType deviceType;

    // 与目标设备对应的的同步频道
    public BaseSyncClient channel;

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public BaseSyncClient getChannel() {
        return channel;
    }

    //region Constants

    public static final int STATE_NONE = 0;

    public static final int STATE_PENDING = 1;

    public static final int STATE_ACTIVE = 2;

    public static final int STATE_FAILED = 3;
    //endregion

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceStateDef {
    }

    /**
     * Only deviceInfo is set; deviceType and channel stay null until assigned, so callers must set
     * both before using capability or channel-backed methods.
     */
    public BaseDeviceController(DeviceInstance deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    //region Configuration
    @Override
    public boolean isPairingSupported() {
        if (deviceType == null) {
            Logger.wtf();
            return false;
        }
        return deviceType.requiresPairing;
    }

    @Override
    public int getPairingLevel() {
        if (deviceType == null) {
            Logger.wtf();
            return 0;
        }
        return deviceType.pairingLevel;
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        // Default for devices without pairing: it fails immediately rather than leaving the
        // callback unanswered, so a caller waiting on it still hears back.
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Check pairing is not implemented"));
    }

    @Override
    public void confirmPairing(String pairingCode, ICommandCallback<Boolean> callback) {
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Confirm pairing is not implemented"));
    }

    public int getLaunchMode() {
        return 0;
    }

    /**
     * Subclasses supply both; SyncDeviceController makes checkConnection simply delegate to
     * doCheckConnection.
     */
    public abstract void doCheckConnection(ICommandCallback<Boolean> callback);

    public abstract void checkConnection(ICommandCallback<Boolean> callback);

    @Override
    public boolean isAppInstallable() {
        if (deviceType == null) {
            Logger.wtf();
            return false;
        }
        return deviceType.supportsAppInstall;
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Is app installed check is not implemented"));
    }

    @Override
    public boolean isLaunchSupported() {
        if (deviceType == null) {
            Logger.wtf();
            return false;
        }
        return deviceType.supportsAppLaunch;
    }

    @Override
    public boolean isAppStoreLaunchable() {
        if (deviceType == null) {
            Logger.wtf();
            return false;
        }
        return deviceType.supportsAppStore;
    }
    //endregion

    //region App Install & Launch

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // The store, install-confirm, cancel and poll calls all fail fast the same way until
        // overridden.
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAppStore() not implemented"));
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "confirmAppInstall() not implemented"));
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "cancelAppInstall() not implemented"));
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "pollAppInstalled() not implemented"));
    }

    //endregion

    //region App Session
    public void launchAndConnect(HashMap<String, String> connectionParams, boolean enableRelaunch, DeviceSession.ConnectionListener2 listener) {
        // The missing implementation is reported through onConnectionFailure, so no onProgress or
        // onConnectionSuccess event is sent.
        listener.onConnectionFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAndConnect() not implemented"));
    }

    /**
     * Stops the current video first when asked, then closes the channel only for a user-invoked
     * disconnect; any other reason leaves the channel open.
     */
    public void disconnect2(boolean shouldStopVideo, String reason) {
        Logger.d(tag, "In Disconnect shouldStopVideo = " + shouldStopVideo);
        if (shouldStopVideo) {
            Logger.d(tag, "Calling stop video");
            VideoSessionManager.getInstance().stopImplicitly();
        }
        // Compared case-insensitively, so "user_invoked_disconnect" also exits; a null reason
        // throws here, after any video stop has already run.
        if (reason.equalsIgnoreCase("USER_INVOKED_DISCONNECT")) {
            channel.exit(reason);
        }
    }

    //endregion

    //region 音量控制
    public void setVolume(final float volume) {
    }

    /**
     * Like setVolume, this is ignored unless a subclass overrides it.
     */
    public void setMuted(boolean mute) {
    }

    /**
     * The listener is not stored, so it never receives callbacks from this base class;
     * ListenerRegistry provides storage and notification.
     */
    public void addVolumeListener(VideoStatusListener volumeListener) {

    }

    public void removeVolumeListener(VideoStatusListener volumeListener) {

    }

    /**
     * Always 0 in the base class, matching the no-op setters.
     */
    public float getVolume() {
        return 0f;
    }

    //endregion


    /**
     * 控制视频播放：播放、暂停、跳转；加载新视频
     */
    @Override
    public void playMedia(VideoItem video) {
        this.channel.play(video);
    }

    @Override
    public void pauseMedia(VideoItem video) {
        channel.pause(video);
    }

    @Override
    public void seekMedia(VideoItem video, long seekTime) {
        channel.seek(video, seekTime);
    }

    @Override
    public void startVideo(VideoItem video) {
        // Starting from the beginning is the same as starting at offset 0.
        startVideoAtPosition(video, 0L);
    }

    @Override
    public void startVideoAtPosition(VideoItem video, long offset) {
        // Logs the channel alias before sending; a null channel throws here, before the start
        // command goes out.
        Logger.d(tag, String.format("START_VIDEO: Sending command on channel=%s for video=%s", channel.getAlias(), video));
        channel.start(video, offset);
    }

    @Override
    public void loadMedia(VideoItem video, String mediaCommand) {
        channel.stop(video, mediaCommand);
    }

    @Override
    public boolean isMediaPlaying() {
        // The playing state comes from the channel's own progress flag, not from this controller.
        return channel.isVideoInProgress();
    }

    public boolean isSeekable() {
        if (deviceType == null) {
            Logger.wtf();
            return false;
        }
        return deviceType.supportsVolume;
    }

    //region Captions, etc.

    public void loadTracks(VideoItem videoItem, List<VideoTrackInfo> videoTrackInfoList) {
        // Track selection and track status both go straight through the channel.
        channel.setActiveTracks(videoItem, videoTrackInfoList);
    }

    public VideoTrackStatus getVideoTrackStatus() {
        return channel.getTrackStatus();
    }

    //endregion

    public boolean isMuted() {
        // Always false here; controllers that can read the mute state override this.
        return false;
    }

    public void launchApplet(String appId, ICommandCallback<Boolean> callback) {
        // Success is reported as soon as the request is handed to the channel, not after the app
        // confirms it.
        channel.launchApplet(appId);
        callback.onSuccess(true);
    }

    //region Extra Features

    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        // Key input fails by default; isExtraFeature reports whether the device type declares key
        // support.
        callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "sendKey: invoked on device that doesn't implement it."));
    }

    /**
     * Answers from supportsKeys, which among the DeviceType entries is true only for CHROMECAST.
     */
    public boolean isExtraFeature() {
        if (deviceType == null) {
            Logger.wtf();
            return false;
        }
        return deviceType.supportsKeys;
    }

    //endregion


    //region Others

    public void sendEvent(@NonNull String eventType, @NonNull JSONObject eventData) {
        Logger.d(tag, "Send event = " + eventType + " with data = " + eventData);
        channel.sendEvent(eventType, eventData);
    }

    /**
     * Unlike DeviceType.isChromecast, this tolerates a missing type or controller class and
     * answers false. It is true only when the controller class is GoogleCastConnection, which
     * among the declared entries means CHROMECAST.
     */
    public boolean isChromecastDevice() {
        if (deviceType != null && deviceType.controllerClass != null) {
            return deviceType.controllerClass.equals(GoogleCastConnection.class);
        }
        return false;
    }

    @Override
    public String toString() {
        // Reads the type name from deviceInfo rather than the deviceType field, so it works before
        // setDeviceType; deviceInfo must be non-null.
        return String.format("[Device TYP:%s MAN:%s MOD:%s IP:%s MOD#:%s ID:%s]",
                deviceInfo.getDeviceType().mConfigName,
                deviceInfo.manufacturer,
                deviceInfo.modelName, deviceInfo.ipAddress,
                deviceInfo.modelNumber, deviceInfo.deviceId);
    }

    //endregion
}
