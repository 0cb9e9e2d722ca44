package tv.belsario.api.session;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import session.VideoSessionManager;

import device.SyncDeviceController;

import app.device.DeviceInstance;

import tv.belsario.utils.Logger;

public class BelsarioSession {

    public static final String TAG = "VZBSDK_BelsarioSession";

    public VolumeClient volumeClient;
    public VideoClient videoClient;
    public BelsarioScreen screen;
    public SyncDeviceController deviceController;
    // Used for sending events
    public BelsarioEventManager eventManager;

    /**
     * Always throws; sessions exist only for a concrete device.
     */
    public BelsarioSession() {
        throw new RuntimeException("Must initialize BelsarioSession with a DeviceInstance");
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public BelsarioSession(DeviceInstance device) {
        this.screen = new BelsarioScreen(device);
        // The device's connection info serves as controller for both volume and events.
        this.volumeClient = new VolumeClient(device.connectionInfo);
        // Every session shares the single VideoSessionManager instance rather than owning one.
        this.videoClient = new VideoClient(VideoSessionManager.getInstance());
        this.deviceController = device.connectionInfo;
        this.eventManager = new BelsarioEventManager(deviceController);
    }

    public BelsarioScreen getBelsarioScreen() {
        return this.screen;
    }

    public VolumeClient getVolumeClient() {
        return this.volumeClient;
    }

    /**
     * Retrieve the video client for observing state changes and remote control of video playback
     *
     * @return The video client
     */
    public VideoClient getVideoClient() {
        return this.videoClient;
    }

    /**
     * Send events along with the data.
     *
     * @param eventName Unique event name.
     * @param dataMap Data to be sent with the event.
     *
     * @deprecated Use {@link BelsarioEventManager#sendEventWithName(String, JSONObject)}
     */
    @Deprecated
    public void sendEventWithName(@NonNull String eventName, @NonNull JSONObject dataMap) {
        Logger.d(TAG, "Send event = " + eventName + " with data = " + dataMap);
        eventManager.sendEventWithName(eventName, dataMap);
    }

    /**
     * Retrieve the event manager used for sending events
     *
     * @return The event manager
     */
    public BelsarioEventManager getBelsarioEventManager() {
        return eventManager;
    }

    /**
     * Releases the volume and video clients; the event manager and screen are left as they are.
     */
    public void release() {
        volumeClient.release();
        videoClient.release();
    }
}
