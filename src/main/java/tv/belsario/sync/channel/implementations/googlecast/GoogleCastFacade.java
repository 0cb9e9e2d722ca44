/*
 * Keeps, in one process-wide instance, the Cast API client, the session id and the media player.
 * These are shared by the Cast sync channel and the media and volume calls. connect builds a new
 * client around castListener, which passes each device event on to every registered Cast listener.
 * Once a session is up, setSessionID and registerRemoteMediaPlayer must be called on the connected
 * client: GoogleCastChannel.connect needs the session id, and each media command first passes
 * ready. Media commands do not report back, and a failure is only logged. While no client is
 * connected, volume and mute calls do nothing and their getters return 0 or false.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Owns the connection to the one Cast device in use: the API client, the Cast listeners, and the
 * media player of the session that GoogleCastConnection launched or joined.
 */
public class GoogleCastFacade {
    public static final String TAG = "GoogleCastFacade";

    private static GoogleCastFacade instance;

    public GoogleApiClient googleApiClient;
    public RemoteMediaPlayer remoteMediaPlayer;
    public String sessionID;
    /**
     * Copy-on-write lists let a listener register or unregister itself while events are being
     * passed out.
     */
    public final List<Cast.Listener> castListeners = new CopyOnWriteArrayList<>();
    public final List<RemoteMediaPlayer.OnStatusUpdatedListener> statusListeners = new CopyOnWriteArrayList<>();

    /** Given to the API client; hands what the device tells on to the registered listeners. */
    public final Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {
            // Events are forwarded in the order the listeners were registered.
            for (Cast.Listener listener : castListeners) {
                listener.onApplicationDisconnected(statusCode);
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            for (Cast.Listener listener : castListeners) {
                listener.onApplicationStatusChanged();
            }
        }

        @Override
        public void onVolumeChanged() {
            for (Cast.Listener listener : castListeners) {
                listener.onVolumeChanged();
            }
        }
    };

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GoogleCastFacade getInstance() {
        if (instance == null) {
            instance = new GoogleCastFacade();
        }
        return instance;
    }

    // Connection
    // ----------

    /** Connects a new API client to the device; an earlier client is disconnected first. */
    public void connect(CastDevice castDevice, Context context, final ICommandCallback<Boolean> callback) {
        // The old client is disconnected, then the client, player and session id are all dropped,
        // so no state from the previous device carries over to the new one.
        disconnect();
        clearGoogleAPIClient();
        final GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, Cast.CastOptions.builder(castDevice, castListener).build())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Logger.d(TAG, "Connected to " + castDevice);
                        // The callback is invoked with no null check, so a caller must always
                        // supply one.
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // A suspension is only logged; the callback is not called, and isConnected
                        // reports false until the client reconnects.
                        Logger.w(TAG, "Connection suspended: cause = " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // Reports the failure with the text of the ConnectionResult.
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                                "Could not connect to " + castDevice + ": " + result));
                    }
                })
                .build();
        // Stored before connecting, so isConnecting is true while the attempt is pending and a
        // later connect can disconnect it.
        googleApiClient = client;
        client.connect();
    }

    public void disconnect() {
        if (googleApiClient != null) {
            // The field stays set, so getGoogleApiClient still returns the disconnected client
            // until clearGoogleAPIClient runs.
            googleApiClient.disconnect();
        }
    }

    public boolean isConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return googleApiClient != null && googleApiClient.isConnecting();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public void clearGoogleAPIClient() {
        googleApiClient = null;
        remoteMediaPlayer = null;
        sessionID = null;
    }

    public void registerCastListener(Cast.Listener listener) {
        // A listener added twice is still notified once per event.
        if (!castListeners.contains(listener)) {
            castListeners.add(listener);
        }
    }

    public void unregisterCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }

    /** The session the client launched or joined. */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /** The id of the application running on the device, null when none runs or not connected. */
    public String getRunningApplicationId() {
        if (!isConnected()) {
            return null;
        }
        // The metadata is null when no application is running, and null is then returned.
        ApplicationMetadata metadata = Cast.CastApi.getApplicationMetadata(googleApiClient);
        return metadata != null ? metadata.getApplicationId() : null;
    }

    // Media
    // -----

    /** Starts following the media session of the joined application. */
    public void registerRemoteMediaPlayer() {
        // A new player replaces the previous one on each call, and its status updates are
        // forwarded to every status listener.
        RemoteMediaPlayer player = new RemoteMediaPlayer();
        player.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
                for (RemoteMediaPlayer.OnStatusUpdatedListener listener : statusListeners) {
                    listener.onStatusUpdated();
                }
            }
        });
        try {
            // Routes the messages of the player's media namespace to it. This needs a connected
            // client; if registering throws, remoteMediaPlayer keeps its previous value.
            Cast.CastApi.setMessageReceivedCallbacks(googleApiClient, player.getNamespace(), player);
            remoteMediaPlayer = player;
        } catch (Exception e) {
            Logger.e(TAG, "Could not register the media player", e);
        }
    }

    public void registerRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void unRegisterRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        statusListeners.remove(listener);
    }

    /** The last status of the media session, null before any. */
    public MediaStatus getMediaStatus() {
        return remoteMediaPlayer != null ? remoteMediaPlayer.getMediaStatus() : null;
    }

    public boolean isVideoPlaying() {
        MediaStatus status = getMediaStatus();
        // Only the playing state counts; buffering, paused and idle give false.
        return status != null && status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public void requestStatus() {
        if (ready("requestStatus")) {
            // Every media command goes through ready, so each does nothing and only logs while
            // there is no player or connection.
            logFailure("requestStatus", remoteMediaPlayer.requestStatus(googleApiClient));
        }
    }

    /** Loads the media and plays it from position (ms). */
    public void load(MediaInfo mediaInfo, long position) {
        if (ready("load")) {
            // The true argument starts playback as soon as the media is loaded.
            logFailure("load", remoteMediaPlayer.load(googleApiClient, mediaInfo, true, position));
        }
    }

    public void play() {
        if (ready("play")) {
            logFailure("play", remoteMediaPlayer.play(googleApiClient));
        }
    }

    public void pause() {
        if (ready("pause")) {
            logFailure("pause", remoteMediaPlayer.pause(googleApiClient));
        }
    }

    public void stop() {
        if (ready("stop")) {
            logFailure("stop", remoteMediaPlayer.stop(googleApiClient));
        }
    }

    public void seek(long position) {
        if (ready("seek")) {
            logFailure("seek", remoteMediaPlayer.seek(googleApiClient, position));
        }
    }

    public void setActiveTracks(long[] trackIds) {
        if (ready("setActiveTracks")) {
            logFailure("setActiveTracks", remoteMediaPlayer.setActiveMediaTracks(googleApiClient, trackIds));
        }
    }

    public final boolean ready(String action) {
        // Both a player and a connected client are required.
        if (remoteMediaPlayer == null || !isConnected()) {
            Logger.w(TAG, action + ": no media session");
            return false;
        }
        return true;
    }

    public final void logFailure(final String action, PendingResult<RemoteMediaPlayer.MediaChannelResult> result) {
        // Only failures are logged; success is ignored, and callers never learn the outcome.
        result.setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaPlayer.MediaChannelResult channelResult) {
                if (!channelResult.getStatus().isSuccess()) {
                    Logger.w(TAG, action + " failed: " + channelResult.getStatus());
                }
            }
        });
    }

    // Volume
    // ------

    public float getStreamVolume() {
        // Cast gives the volume as a double, which is narrowed to a float here.
        return isConnected() ? (float) Cast.CastApi.getVolume(googleApiClient) : 0f;
    }

    public void setStreamVolume(float volume) {
        try {
            if (isConnected()) {
                // A Cast call that throws, for example on a client that has just dropped, is
                // logged and not rethrown.
                Cast.CastApi.setVolume(googleApiClient, volume);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not set the volume: " + e.getMessage());
        }
    }

    public boolean isStreamMute() {
        // False when not connected, whatever the device's mute state is.
        return isConnected() && Cast.CastApi.isMute(googleApiClient);
    }

    public void muteStreamVolume(boolean mute) {
        try {
            if (isConnected()) {
                Cast.CastApi.setMute(googleApiClient, mute);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not set mute: " + e.getMessage());
        }
    }
}
