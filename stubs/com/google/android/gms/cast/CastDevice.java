/*
 * Stands in for Google Play services' CastDevice (not served here). A Cast device is a device and
 * is not rebuilt: this object is the device a run registers (MediaRouter.addCastDevice puts it on
 * a route's extras) and keeps what the device holds: the running receiver application and its
 * session, volume and mute, and the media session, which the Cast.CastApi and RemoteMediaPlayer
 * calls of the senders connected to it change and are answered from. No traffic: the address is
 * what discovery reports. Stand-in extras: setReceiverCallback and sendToSenders are the running
 * receiver application's end of a custom message namespace; onLaunch, when set, hears of each
 * receiver application the device starts (e.g. to start its side of a sync channel).
 */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class CastDevice {
    static final int SERVICE_PORT = 8009;
    static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";
    static final Map<String, CastDevice> DEVICES = new ConcurrentHashMap<>();
    static final Map<GoogleApiClient, Sender> SENDERS = new ConcurrentHashMap<>();

    static final Status NOT_CONNECTED = new Status(15, "Not connected to the device");
    static final Status NOT_RUNNING = new Status(2005, "Application not running");
    static final Status NOT_JOINED = new Status(2005, "Not joined to the running application");
    static final Status NO_MEDIA = new Status(2100, "No media session");

    /** A connected sender (GoogleApiClient) and the session it has joined. */
    static final class Sender {
        final CastDevice device;
        final Cast.Listener listener;
        final Map<String, Cast.MessageReceivedCallback> callbacks = new ConcurrentHashMap<>();
        volatile String sessionId;

        Sender(CastDevice device, Cast.Listener listener) {
            this.device = device;
            this.listener = listener == null ? new Cast.Listener() : listener;
        }
    }

    private final String deviceId;
    private final String friendlyName;
    private final String modelName;
    private final InetAddress address;
    private volatile boolean online = true;
    /** Stand-in: hears (appId, sessionId) of each receiver application started. */
    public volatile BiConsumer<String, String> onLaunch;

    private final CopyOnWriteArrayList<Sender> senders = new CopyOnWriteArrayList<>();
    private final Map<String, Cast.MessageReceivedCallback> receivers = new ConcurrentHashMap<>();
    private String appId;
    private String sessionId;
    private double volume = 1.0;
    private boolean muted;
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long positionAt;
    private long[] activeTrackIds = new long[0];

    /** A device on the network at address; the same name at the same address is the same device. */
    public CastDevice(String friendlyName, String modelName, InetAddress address) {
        this.deviceId = UUID.nameUUIDFromBytes((address.getHostAddress() + "/" + friendlyName).getBytes()).toString();
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.address = address;
        DEVICES.put(deviceId, this);
    }

    /** Stand-in: the device leaves (false) or rejoins the network; connecting fails while away. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        String id = extras == null ? null : extras.getString(EXTRA_DEVICE_ID);
        return id == null ? null : DEVICES.get(id);
    }

    public void putInBundle(Bundle extras) {
        // Stores only the device id, which getFromBundle looks up in DEVICES to return this same
        // object. The library instead parcels the device into the bundle and skips a null bundle.
        extras.putString(EXTRA_DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public InetAddress getInetAddress() {
        return address;
    }

    public boolean isOnLocalNetwork() {
        return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress();
    }

    public boolean hasIPv4Address() {
        return address instanceof Inet4Address;
    }

    public boolean hasIPv6Address() {
        return address instanceof Inet6Address;
    }

    public String getDeviceVersion() {
        // Fixed here; the library returns the version the device reports.
        return "1";
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public int getServicePort() {
        // Always 8009 here; the library returns the port that discovery reported for the device.
        return SERVICE_PORT;
    }

    @Override
    public String toString() {
        return String.format("\"%s\" (%s) %s", friendlyName, deviceId, address.getHostAddress());
    }

    // Senders
    // -------

    boolean attach(GoogleApiClient client, Cast.Listener listener) {
        if (!online) {
            return false;
        }
        Sender sender = new Sender(this, listener);
        senders.add(sender);
        SENDERS.put(client, sender);
        return true;
    }

    static void detach(GoogleApiClient client) {
        Sender sender = SENDERS.remove(client);
        if (sender != null) {
            sender.device.senders.remove(sender);
        }
    }

    /** The sender of a connected client, or null. */
    static Sender sender(GoogleApiClient client) {
        return client != null && client.isConnected() ? SENDERS.get(client) : null;
    }

    private boolean joined(Sender sender) {
        return sessionId != null && sessionId.equals(sender.sessionId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Receiver application
    // --------------------

    synchronized Cast.ApplicationConnectionResult launch(Sender sender, String applicationId) {
        if (TextUtils.isEmpty(applicationId)) {
            return new Cast.ApplicationConnectionResult(new Status(2001, "Invalid application id"), null, null, false);
        }
        boolean launched = !applicationId.equals(appId);
        if (launched) {
            stopApplication();
            appId = applicationId;
            sessionId = UUID.randomUUID().toString();
            for (Sender other : senders) {
                post(other.listener::onApplicationStatusChanged);
            }
            BiConsumer<String, String> listener = onLaunch;
            if (listener != null) {
                listener.accept(appId, sessionId);
            }
        }
        sender.sessionId = sessionId;
        return new Cast.ApplicationConnectionResult(Status.RESULT_SUCCESS, getApplicationMetadata(), sessionId, launched);
    }

    synchronized Cast.ApplicationConnectionResult join(Sender sender, String applicationId) {
        if (appId == null || (applicationId != null && !applicationId.equals(appId))) {
            return new Cast.ApplicationConnectionResult(NOT_RUNNING, null, null, false);
        }
        sender.sessionId = sessionId;
        return new Cast.ApplicationConnectionResult(Status.RESULT_SUCCESS, getApplicationMetadata(), sessionId, false);
    }

    synchronized Status leave(Sender sender) {
        if (!joined(sender)) {
            return NOT_JOINED;
        }
        sender.sessionId = null;
        return Status.RESULT_SUCCESS;
    }

    private void stopApplication() {
        if (appId == null) {
            return;
        }
        for (Sender sender : senders) {
            if (joined(sender)) {
                sender.sessionId = null;
                post(() -> sender.listener.onApplicationDisconnected(NOT_RUNNING.getStatusCode()));
            }
        }
        appId = null;
        sessionId = null;
        media = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_NONE;
    }

    synchronized ApplicationMetadata getApplicationMetadata() {
        return appId == null ? null : new ApplicationMetadata(appId);
    }

    // Volume
    // ------

    synchronized double getVolume() {
        return volume;
    }

    synchronized boolean isMute() {
        return muted;
    }

    synchronized void setVolume(double level) {
        if (level < 0 || level > 1) {
            throw new IllegalArgumentException("Volume out of range: " + level);
        }
        volume = level;
        volumeChanged();
    }

    synchronized void setMute(boolean mute) {
        muted = mute;
        volumeChanged();
    }

    private void volumeChanged() {
        for (Sender sender : senders) {
            post(sender.listener::onVolumeChanged);
        }
    }

    // Messages
    // --------

    /** Stand-in: the running receiver application listens on namespace (null stops listening). */
    public void setReceiverCallback(String namespace, Cast.MessageReceivedCallback receiver) {
        if (receiver == null) {
            receivers.remove(namespace);
        } else {
            receivers.put(namespace, receiver);
        }
    }

    /** Stand-in: the running receiver application sends message to its senders on namespace. */
    public synchronized void sendToSenders(String namespace, String message) {
        for (Sender sender : senders) {
            deliver(sender, namespace, message);
        }
    }

    private void deliver(Sender sender, String namespace, String message) {
        Cast.MessageReceivedCallback callback = sender.callbacks.get(namespace);
        if (callback != null && joined(sender)) {
            post(() -> callback.onMessageReceived(this, namespace, message));
        }
    }

    synchronized Status receive(Sender sender, String namespace, String message) {
        if (!joined(sender)) {
            return NOT_JOINED;
        }
        Cast.MessageReceivedCallback receiver = receivers.get(namespace);
        if (receiver == null) {
            return new Status(2001, "The application does not listen on " + namespace);
        }
        post(() -> receiver.onMessageReceived(this, namespace, message));
        return Status.RESULT_SUCCESS;
    }

    // Media session
    // -------------

    private long currentPosition() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING
                ? position + System.currentTimeMillis() - positionAt : position;
    }

    private void setPosition(long newPosition, int newState) {
        position = newPosition;
        positionAt = System.currentTimeMillis();
        playerState = newState;
    }

    /** The media session's status now, null when nothing was loaded. */
    synchronized MediaStatus getMediaStatus() {
        return media == null ? null
                : new MediaStatus(media, currentPosition(), playerState, idleReason, activeTrackIds);
    }

    synchronized Status load(Sender sender, MediaInfo info, boolean autoplay, long playPosition) {
        if (!joined(sender)) {
            return NOT_JOINED;
        }
        media = info;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        activeTrackIds = new long[0];
        setPosition(playPosition, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        return mediaChanged();
    }

    /**
     * Play, pause, stop or seek on the loaded media: newState PLAYER_STATE_UNKNOWN keeps the state,
     * a negative newPosition keeps the position.
     */
    synchronized Status control(Sender sender, int newState, long newPosition) {
        if (!joined(sender)) {
            return NOT_JOINED;
        }
        if (media == null || playerState == MediaStatus.PLAYER_STATE_IDLE) {
            return NO_MEDIA;
        }
        if (newState == MediaStatus.PLAYER_STATE_IDLE) {
            idleReason = MediaStatus.IDLE_REASON_CANCELED;
        }
        setPosition(newPosition < 0 ? currentPosition() : newPosition,
                newState == MediaStatus.PLAYER_STATE_UNKNOWN ? playerState : newState);
        return mediaChanged();
    }

    synchronized Status setActiveTracks(Sender sender, long[] trackIds) {
        if (!joined(sender)) {
            return NOT_JOINED;
        }
        if (media == null || playerState == MediaStatus.PLAYER_STATE_IDLE) {
            return NO_MEDIA;
        }
        for (long id : trackIds) {
            if (!media.hasTrack(id)) {
                return new Status(2001, "No track " + id);
            }
        }
        activeTrackIds = trackIds.clone();
        return mediaChanged();
    }

    synchronized Status requestStatus(Sender sender) {
        if (!joined(sender)) {
            return NOT_JOINED;
        }
        deliver(sender, RemoteMediaPlayer.NAMESPACE, String.valueOf(getMediaStatus()));
        return Status.RESULT_SUCCESS;
    }

    private Status mediaChanged() {
        sendToSenders(RemoteMediaPlayer.NAMESPACE, String.valueOf(getMediaStatus()));
        return Status.RESULT_SUCCESS;
    }
}
