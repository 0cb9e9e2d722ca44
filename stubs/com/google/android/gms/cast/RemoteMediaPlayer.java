/*
 * Stands in for Google Play services' RemoteMediaPlayer (not served here): drives the media
 * session of the Cast device the client is connected to, after the client launched or joined the
 * application. As with Cast, the player learns the session's status through its namespace: after
 * Cast.CastApi.setMessageReceivedCallbacks(client, player.getNamespace(), player), every change
 * and requestStatus update getMediaStatus() and call the OnStatusUpdatedListener (main thread).
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public static final class MediaChannelResult {
        private final Status status;

        MediaChannelResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    private volatile MediaStatus mediaStatus;
    private volatile OnStatusUpdatedListener onStatusUpdatedListener;

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        onStatusUpdatedListener = listener;
    }

    /** The last status the device sent, null before any or when nothing was loaded. */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        if (NAMESPACE.equals(namespace)) {
            // This stub ignores the message text and takes the status from the device object,
            // whereas Play services parses the JSON status message.
            mediaStatus = castDevice.getMediaStatus();
            OnStatusUpdatedListener listener = onStatusUpdatedListener;
            if (listener != null) {
                listener.onStatusUpdated();
            }
        }
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo,
                                                  boolean autoplay, long playPosition) {
        CastDevice.Sender sender = CastDevice.sender(client);
        return result(sender == null ? CastDevice.NOT_CONNECTED
                : sender.device.load(sender, mediaInfo, autoplay, playPosition));
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return control(client, MediaStatus.PLAYER_STATE_PLAYING, -1);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return control(client, MediaStatus.PLAYER_STATE_PAUSED, -1);
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return control(client, MediaStatus.PLAYER_STATE_IDLE, -1);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        return control(client, MediaStatus.PLAYER_STATE_UNKNOWN, position);
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(GoogleApiClient client, long[] trackIds) {
        CastDevice.Sender sender = CastDevice.sender(client);
        return result(sender == null ? CastDevice.NOT_CONNECTED : sender.device.setActiveTracks(sender, trackIds));
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        CastDevice.Sender sender = CastDevice.sender(client);
        return result(sender == null ? CastDevice.NOT_CONNECTED : sender.device.requestStatus(sender));
    }

    private static PendingResult<MediaChannelResult> control(GoogleApiClient client, int newState, long position) {
        CastDevice.Sender sender = CastDevice.sender(client);
        return result(sender == null ? CastDevice.NOT_CONNECTED : sender.device.control(sender, newState, position));
    }

    private static PendingResult<MediaChannelResult> result(Status status) {
        return new PendingResult<>(new MediaChannelResult(status));
    }
}
