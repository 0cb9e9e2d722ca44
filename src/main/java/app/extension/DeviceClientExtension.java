/*
 * Wraps another SyncDeviceController and forwards every overridden call to it, so a subclass can
 * override only the calls it needs to change and inherit plain forwarding for the rest. Most
 * forwarding methods first write a verbose log line that starts with the runtime class's simple
 * name. Then they pass their arguments and callbacks to the delegate unchanged and return its
 * result. The wrapper is built from the delegate's deviceInfo and keeps the delegate for its whole
 * life. A subclass can use the init() hook to set itself up once the delegate is in place.
 */
package app.extension;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.device.DeviceInstance;
import app.sync.base.BaseSyncClient;
import device.DeviceSession;
import device.SyncDeviceController;
import device.VideoStatusListener;
import input.KeyCode;
import media.VideoItem;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Class wrapping a SyncDeviceController in order to extend the capabilities of the device client.
 */
public class DeviceClientExtension extends SyncDeviceController {

    /**
     * An instance field, not a static one. Log lines pair it with getClass().getSimpleName(), so
     * the logs name the subclass being run.
     */
    public final String TAG = "DeviceClientExtension";

    /**
     * The wrapped controller that receives every forwarded call. It is public only so tests can
     * reach it, and code outside tests should treat it as protected. If it is reassigned, later
     * calls are sent to the new controller.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public SyncDeviceController delegate;

    /**
     * The delegate must not be null: its deviceInfo is read before anything else, so a null
     * delegate throws a NullPointerException before the wrapper exists.
     */
    public DeviceClientExtension(SyncDeviceController delegate) {
        super(delegate.deviceInfo);
        this.delegate = delegate;

        // Runs after the delegate is assigned, so an overriding init() can already use it. Because
        // init() is called from this constructor, a subclass override runs before that subclass's
        // own field initializers and constructor body.
        init();
    }

    /**
     * An empty hook for subclasses. It is called once, from the constructor.
     */
    public void init() {
    }

   /*
    * Pairing API
    */

    @Override
    public boolean isPairingSupported() {
        // This log-then-forward pattern is used by most methods below. The log call has no effect
        // on the value returned from the delegate.
        Logger.v(TAG, String.format("%s: requiresPairing", this.getClass().getSimpleName()));
        return delegate.isPairingSupported();
    }

    @Override
    public int getPairingLevel() {
        Logger.v(TAG, String.format("%s: getNumberOfPairingDigits", this.getClass().getSimpleName()));
        return delegate.getPairingLevel();
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: checkPairing", this.getClass().getSimpleName()));
        delegate.checkPairing(callback);
    }

    @Override
    public void confirmPairing(String pairingCode, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: confirmPairing", this.getClass().getSimpleName()));
        delegate.confirmPairing(pairingCode, callback);
    }

    /*
    * Connection Launch API
    */

    @Override
    public int getLaunchMode() {
        Logger.v(TAG, String.format("%s: getResponsivenessCheckLevel", this.getClass().getSimpleName()));
        return delegate.getLaunchMode();
    }

    @Override
    public void doCheckConnection(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: isAppRunning", this.getClass().getSimpleName()));
        delegate.doCheckConnection(callback);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: isAnyAppRunning", this.getClass().getSimpleName()));
        delegate.checkConnection(callback);
    }

    @Override
    public boolean isAppInstallable() {
        Logger.v(TAG, String.format("%s: requiresAppInstall", this.getClass().getSimpleName()));
        return delegate.isAppInstallable();
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: isAppInstalled", this.getClass().getSimpleName()));
        delegate.checkAppInstalled(callback);
    }

    @Override
    public boolean isLaunchSupported() {
        Logger.v(TAG, String.format("%s: canLaunchAppStore", this.getClass().getSimpleName()));
        return delegate.isLaunchSupported();
    }

    @Override
    public boolean isAppStoreLaunchable() {
        Logger.v(TAG, String.format("%s: canConfirmAppInstall", this.getClass().getSimpleName()));
        return delegate.isAppStoreLaunchable();
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: launchAppStore", this.getClass().getSimpleName()));
        delegate.launchAppStore(callback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: confirmAppInstall", this.getClass().getSimpleName()));
        delegate.confirmAppInstall(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: cancelAppInstall", this.getClass().getSimpleName()));
        delegate.cancelAppInstall(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: pollAppInstalled", this.getClass().getSimpleName()));
        delegate.pollAppInstalled(callback);
    }

    /**
     * Passes the channel context map, the forceLaunch flag and the listener as they are.
     * Connection progress is reported to the caller's listener by the delegate, not by this
     * wrapper.
     */
    @Override
    public void launchAndConnect(HashMap<String, String> currentChannelContext, boolean forceLaunch, DeviceSession.ConnectionListener2 connectionListener2) {
        Logger.v(TAG, String.format("%s: launchAndConnect", this.getClass().getSimpleName()));
        delegate.launchAndConnect(currentChannelContext, forceLaunch, connectionListener2);
    }

    /**
     * Unlike the other methods, this one logs at debug level instead of verbose, so disconnects
     * still show when verbose logging is filtered out.
     */
    @Override
    public void disconnect2(boolean stopApp, String source) {
        Logger.d(TAG, String.format("In disconnect %s", this.getClass().getSimpleName()));
        delegate.disconnect2(stopApp, source);
    }

    @Override
    public void startVideo(VideoItem videoItem) {
        Logger.v(TAG, String.format("%s: start", this.getClass().getSimpleName()));
        delegate.startVideo(videoItem);
    }

    @Override
    public void startVideoAtPosition(VideoItem videoItem, long startPosition) {
        // startPosition is a long, and the %d format prints it in full before it is forwarded.
        Logger.v(TAG, String.format("%s: start with position: %d", this.getClass().getSimpleName(), startPosition));

        delegate.startVideoAtPosition(videoItem, startPosition);
    }

    @Override
    public void loadMedia(VideoItem video, String source) {
        // The source string is logged as is, then forwarded together with the video.
        Logger.v(TAG, String.format("%s: stop with reason: %s", this.getClass().getSimpleName(), source));
        delegate.loadMedia(video, source);
    }

    @Override
    public void playMedia(VideoItem video) {
        Logger.v(TAG, String.format("%s: play", this.getClass().getSimpleName()));
        delegate.playMedia(video);
    }

    @Override
    public void pauseMedia(VideoItem video) {
        Logger.v(TAG, String.format("%s: pause", this.getClass().getSimpleName()));
        delegate.pauseMedia(video);
    }

    @Override
    public void seekMedia(VideoItem video, long seekPosMillis) {
        Logger.v(TAG, String.format("%s: seek", this.getClass().getSimpleName()));
        delegate.seekMedia(video, seekPosMillis);
    }

    @Override
    public boolean isMediaPlaying() {
        Logger.v(TAG, String.format("%s: isVideoPlaying", this.getClass().getSimpleName()));
        return delegate.isMediaPlaying();
    }

    /**
     * This method and the track, feature and volume methods below forward without logging, so
     * calls to them leave no trace under this tag.
     */
    @Override
    public boolean isSeekable() {
        return delegate.isSeekable();
    }

    @Override
    public void loadTracks(VideoItem videoItem, List<VideoTrackInfo> activeTracks) {
        delegate.loadTracks(videoItem, activeTracks);
    }

    @Override
    public VideoTrackStatus getVideoTrackStatus() {
        return delegate.getVideoTrackStatus();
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
    public void setMuted(boolean muted) {
        delegate.setMuted(muted);
    }

    /**
     * The listener is registered on the delegate itself, so volume callbacks come from the
     * delegate's state. Removing it later also goes to the delegate, with the same listener
     * instance.
     */
    @Override
    public void addVolumeListener(VideoStatusListener volumeListener) {
        delegate.addVolumeListener(volumeListener);
    }

    @Override
    public void removeVolumeListener(VideoStatusListener volumeListener) {
        delegate.removeVolumeListener(volumeListener);
    }

    @Override
    public void launchApplet(String appId, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("%s: launchApplet", this.getClass().getSimpleName()));
        delegate.launchApplet(appId, callback);
    }

    /**
     * Returns the delegate's channel object, not a wrapped one. Calls made directly on that
     * channel bypass this wrapper and its logging.
     */
    @Override
    public BaseSyncClient getChannel() {
        Logger.v(TAG, String.format("%s: getSyncVideoClient", this.getClass().getSimpleName()));
        return delegate.getChannel();
    }

    @Override
    public boolean launchApp(HashMap<String, String> currentChannelContext, boolean forceLaunch, DeviceSession.ConnectionListener2 connectionListener) {
        Logger.v(TAG, String.format("%s: launchApp", this.getClass().getSimpleName()));
        return delegate.launchApp(currentChannelContext, forceLaunch, connectionListener);
    }

    @Override
    public void connectFromSync(SyncChannelConfig channelConfig, boolean createToken, IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        Logger.v(TAG, String.format("%s: connectToSync", this.getClass().getSimpleName()));
        delegate.connectFromSync(channelConfig, createToken, channelStatusCallback);
    }

    @Override
    public void unlaunchApp(String appId) {
        Logger.v(TAG, String.format("%s: unLaunchApp", this.getClass().getSimpleName()));
        delegate.unlaunchApp(appId);
    }

    @Override
    public void disconnectFromSync() {
        Logger.v(TAG, String.format("%s: disconnectFromSync", this.getClass().getSimpleName()));
        delegate.disconnectFromSync();
    }

    @Override
    public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
        // The key code is formatted into the log line through its toString() before it is sent.
        Logger.v(TAG, String.format("%s: sendKey with key = %s", this.getClass().getSimpleName(), keyCode));
        delegate.sendKey(keyCode, callback);
    }

    /**
     * Forwarded without logging. Both arguments are marked non-null, and they are passed through
     * as given.
     */
    @Override
    public void sendEvent(@NonNull String event, @NonNull JSONObject data) {
        delegate.sendEvent(event, data);
    }

    /**
     * Reads deviceInfo from the delegate on each call, rather than from anything this wrapper
     * handed to its superclass.
     */
    public DeviceInstance getSyncContext() {
        return delegate.deviceInfo;
    }

    @Override
    public SyncChannelConfig getChannelConfig() {
        Logger.v(TAG, String.format("%s: getSyncChannelConfig", this.getClass().getSimpleName()));
        return delegate.getChannelConfig();
    }

    @Override
    public SyncChannelConfig getChannelConfigForApp(String appId) {
        Logger.v(TAG, String.format("%s: getSyncChannelConfig with appId", this.getClass().getSimpleName()));
        return delegate.getChannelConfigForApp(appId);
    }

    @Override
    public String getChannelName() {
        Logger.v(TAG, String.format("%s: getChannelAlias", this.getClass().getSimpleName()));
        return delegate.getChannelName();
    }

    @Override
    public String getAppId() {
        Logger.v(TAG, String.format("%s: getAppID", this.getClass().getSimpleName()));
        return delegate.getAppId();
    }

    @Override
    public boolean isChromecastDevice() {
        return delegate.isChromecastDevice();
    }

    /**
     * Returns the delegate's text, so logs and debuggers show the wrapped device rather than this
     * wrapper.
     */
    @Override
    public String toString() {
        return delegate.toString();
    }
}
