/*
 * Keeps the video playback model for the single connected screen device and relays status changes
 * to its own receivers. It tracks three slots: the current video the device reports, the requested
 * video that should play, and a cast-icon video that can be promoted to requested; these and the
 * connected device are mostly read and written under a lock on this object. Device changes arrive
 * through onConnectedDeviceStateChange, which registers the manager on the device channel, seeds
 * the current video from the channel state and starts the requested video when it differs.
 * startVideo fetches stream info and hands off to StartVideoCallback and the
 * StartVideoTransaction. onReceive turns VideoStatusMessages into current-video updates or
 * cleanups, and fetchVideoInfo fills metadata asynchronously for whichever slot still holds the
 * fetched GUID.
 */
package session;

import android.content.Intent;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.sync.base.BaseSyncClient;
import app.sync.state.SyncChannel;
import app.sync.state.SyncMessageState;
import device.BaseDeviceController;
import media.VideoItem;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VideoSessionManager extends SyncMessageEmitter implements
        SyncMessageEmitter.SyncMessageReceiver {

    public final String tag = getClass().getSimpleName();
    /**
     * Created on the first getInstance call; being public and non-final, it can also be set or
     * read directly.
     */
    public static VideoSessionManager instance = null;
    /**
     * Video currently playing on the connected device
     */
    public VideoItem currentVideo;
    public long currentPosition;
    /**
     * Video being currently regarded as the requested video
     */
    public VideoItem requestedVideo;
    public long requestedPosition;
    /**
     * Temporary cache of the requestedVideo
     */
    public VideoItem castIconVideo;
    public long castIconPosition;
    /**
     * Reset to false by setRequestedVideo, switchRequestedToCurrent, saveCurrentToRequested and
     * clearRequestedAndCurrent; toDebugString prints its inverse as the auto-play flag.
     */
    public boolean autoPlayBlocked;
    public DeviceInstance connectedDevice;
    /**
     * Used by StartVideoCallback once stream info arrives; setStreamInfoFetcher can replace it.
     */
    public StartVideoTransaction streamInfoFetcher = new StartVideoTransaction(this);

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static VideoSessionManager getInstance() {
        if (instance == null) {
            instance = new VideoSessionManager();
        }

        return instance;
    }

    //////////////////////////
    // Video play operations
    //////////////////////////

    /**
     * Start the requested video
     */
    public final void startVideo(final ICommandCallback<Boolean> callback, boolean fromUnityUI) {
        // Local copy read once through the locked getter, so the checks below all use one device
        // even if the field changes meanwhile.
        DeviceInstance connectedDevice = this.getConnectedDevice();

        if (connectedDevice != null) {

            ScreenType screenType = connectedDevice.getDeviceType().getScreenType();

            VideoItem requestedVideo = this.getRequestedVideo();
            VideoItem currentVideo = this.getCurrentVideo();

            // Starts only when a requested video exists and its GUID differs from the current one,
            // ignoring case: current "abc" with requested "ABC" counts as already playing and
            // falls through to the error log and the failure callback.
            if (requestedVideo != null && (currentVideo == null || !currentVideo.getGuid().equalsIgnoreCase(requestedVideo.getGuid()))) {
                String requestedVideoInfo = requestedVideo.getTitle();

                String currentVideoInfo = "N/A";
                if (currentVideo != null) {
                    currentVideoInfo = currentVideo.getTitle();
                }
                // fetch the stream info from the backend
                Logger.v(tag, String.format("Transaction [*]: %s - fetching stream info \n\tRequestedVideo = %s\n\tCurrentVideo = %s",
                        fromUnityUI ? "FROM UI" : "FROM MODEL",
                        requestedVideoInfo,
                        currentVideoInfo));

                // Asynchronous: the method returns at once, and StartVideoCallback later reports
                // success or failure to the caller.
                requestedVideo.fetchStreamInfo(screenType,
                        new StartVideoCallback(this, callback, fromUnityUI, requestedVideo));
                return;
            } else {
                Logger.e(tag, "start: Error - Requesting video\n" + requestedVideo + "\nCurrentVideo " + currentVideo + "\n");
            }
        } else {
            Logger.e(tag, "start: Error - connectedDevice is null");
        }

        // Reached by every path that did not start a fetch; the error carries an empty message.
        if (callback != null) {
            callback.onFailure(BelsarioError.newError(""));
        }

    }

    /////////////////////////
    // Video change operations
    /////////////////////////

    public final void updateRequestedVideo(VideoItem videoInfo) {
        // Replaces only the requested item; unlike setRequestedVideo, it keeps the position and
        // autoPlayBlocked and starts no fetch.
        synchronized (this) {
            this.requestedVideo = videoInfo;
        }
    }

    public final DeviceInstance getConnectedDevice() {
        synchronized (this) {
            return this.connectedDevice;
        }
    }

    ///////////////////
    // Event callbacks
    ///////////////////

    public final void notifyCurrentVideoInfoUpdated() {

        // App-local broadcast through LocalBroadcastManager; only receivers registered for this
        // action get it, and the intent carries no extras.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(new Intent("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    }

    /**
     * Most values go through the locked getters; castIconPosition and autoPlayBlocked are read
     * from the fields directly.
     */
    public final String toDebugString() {
        return "\n" +
                "------------------------------------\n" +
                "Current Video Model\n" +
                "------------------------------------\n" +
                "CurrentVideoInfo               = " + getCurrentVideo() +
                "\nCurrentVideoPosition           = " + getCurrentPosition() +
                "\nRequestedCastIconVideoInfo     = " + getCastIconVideo() +
                "\nRequestedCastIconVideoPosition = " + this.castIconPosition +
                "\nRequestedVideoInfo             = " + getRequestedVideo() +
                "\nRequestedVideoPosition         = " + getRequestedPosition() +
                "\nRequestedVideoAutoPlay         = " + !this.autoPlayBlocked +
                "\n------------------------------------\n";
    }

    /////////////////////////////
    // Device connect/disconnect
    /////////////////////////////

    public void onConnectedDeviceStateChange() {
        DeviceStateManager.ConnectionState connectionState = DeviceStateManagerHolder.getInstance().getState();
        DeviceInstance screenDeviceInstance = DeviceStateManagerHolder.getInstance().getScreenDevice();

        // Only DISCONNECTED and SCREEN_CONNECTED are handled; any other state leaves the model
        // untouched.
        if (connectionState == DeviceStateManager.ConnectionState.DISCONNECTED ||
                connectionState == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            Logger.d(tag, "onConnectedDeviceStateChange");
            DeviceInstance currentlyConnectedDevice = this.getConnectedDevice();

            // Same device as before, by DeviceInstance.equals, so announcing the same device again
            // changes nothing.
            if (currentlyConnectedDevice != null && currentlyConnectedDevice.equals(screenDeviceInstance)) {
                return;
            }

            if (screenDeviceInstance != null) {
                if (currentlyConnectedDevice != null) { //disconnect is called to cleanup, when there was existing old device
                    // Emits STOPPED_ON_DISCONNECT for the old device's video, clears the current
                    // video and unregisters from the old channel before the new device is stored.
                    disconnectDevice();
                }
                this.setConnectedDevice(screenDeviceInstance);
                // Read back through the getter; this manager then registers on the new device's
                // channel, cast to SyncMessageEmitter, so that channel's messages reach onReceive.
                currentlyConnectedDevice = this.getConnectedDevice();
                ((SyncMessageEmitter) currentlyConnectedDevice.connectionInfo.getChannel()).addReceiver(this);

                //new device is connected
                if (currentlyConnectedDevice.connectionInfo.isMediaPlaying()) {

                    Logger.d(tag, String.format("[%s] VIP on device", currentlyConnectedDevice.friendlyName));

                    //Update the VIP if there already is one
                    SyncMessageState syncMessageState = ((SyncChannel) currentlyConnectedDevice.connectionInfo.getChannel()).getState();

                    // A video already playing on the device becomes the current video, with GUID,
                    // title, image, live flag and position taken from the channel's
                    // SyncMessageState.
                    this.updateCurrentVideo(syncMessageState.guid,
                            syncMessageState.title,
                            syncMessageState.imageUrl,
                            syncMessageState.isLive,
                            syncMessageState.videoPosition);

                } else {
                    Logger.d(tag, String.format("[%s] NO VIP on device", currentlyConnectedDevice.friendlyName));
                }

                VideoItem requestedVideo = this.getRequestedVideo();
                VideoItem currentVideo = this.getCurrentVideo();
                // Starts the requested video only when it differs from the current one, and the
                // GUID comparison here is case-sensitive; the start runs with fromUnityUI false,
                // and its outcome is only logged.
                if (requestedVideo != null && (currentVideo == null || !currentVideo.getGuid().equals(requestedVideo.getGuid()))) {
                    Logger.v(tag, String.format("Starting video from model: [\"%s\" %s on %s", requestedVideo.getTitle(), String.valueOf(this.getRequestedPosition()), screenDeviceInstance.friendlyName));
                    this.startVideo(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean connectedDevice) {
                            Logger.v(tag, "Start video from model success");
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.e(tag, "Start video from model failure");
                        }
                    }, false);
                }
            } else {
                // A state change with no screen device is treated as a disconnect.
                disconnectDevice();
            }
        }
    }

    public void disconnectDevice() {

        // Does nothing when no device is connected.
        DeviceInstance currentlyConnectedDevice = this.getConnectedDevice();

        if (currentlyConnectedDevice != null) {
            //disconnected device
            if (currentlyConnectedDevice.connectionInfo != null) {
                ((SyncMessageEmitter) currentlyConnectedDevice.connectionInfo.getChannel()).removeReceiver(this);
            }

            VideoItem currentVideo = this.getCurrentVideo();

            if (currentVideo != null) {
                // Emitted before clearCurrentVideo, so receivers still get the GUID of the video
                // that was stopped.
                VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
                videoStatusMessage.setGUID(currentVideo.getGuid());
                videoStatusMessage.setVideoStatus("STOPPED_ON_DISCONNECT");
                // emit video stopped on disconnect so it will be relayed to clients
                super.emit(videoStatusMessage);
            }

            this.clearCurrentVideo();

            // The device is unset last, after the current video is cleared.
            this.setConnectedDevice(null);
        }
    }

    //////////////////////////
    // Initial play operations
    //////////////////////////

    /**
     * Starts the requested video
     */
    public void startVideo(final ICommandCallback<Boolean> callback) { this.startVideo(callback, true); }

    /**
     * Stops with the implicit reason and returns the same result as stopVideo.
     */
    public boolean stopImplicitly() {
        return stopVideo(BaseSyncClient.REASON_STOP_IMPLICIT);
    }

    /**
     * Stops the current video on the connected device
     */
    public boolean stopVideo(String reason) {
        // Returns true only when a current video existed; the INTERRUPTED message and the clearing
        // happen even when no device or controller is there to receive the stop.
        VideoItem currentVideo = this.getCurrentVideo();

        if (currentVideo != null) {
            Logger.d(tag, "Calling stop on " + currentVideo);

            DeviceInstance currentDevice = this.getConnectedDevice();

            if (currentDevice != null) {
                BaseDeviceController currentController = currentDevice.connectionInfo;
                if (currentController != null) {
                    // The device-side request goes through the controller's loadMedia, with the
                    // current video and the reason.
                    currentController.loadMedia(currentVideo, reason);
                }
            }
            // Because the model is cleared right after, an INTERRUPTED message later sent by the
            // device for the same GUID finds no current video in onReceive and is not emitted a
            // second time.
            VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
            videoStatusMessage.setGUID(currentVideo.getGuid());
            videoStatusMessage.setVideoStatus("INTERRUPTED");
            // emit video stopped so it will be relayed to clients
            super.emit(videoStatusMessage);

            // This clears current video plus currentPosition
            this.clearCurrentVideo();
            return true;
        }

        return false;
    }

    /**
     * Plays the video at current position
     */
    public void playVideo() {
        // Like pauseVideo, seekTo and setActiveTracks below, this does nothing unless there is a
        // current video, a connected device and a controller on that device.
        VideoItem currentVideo = this.getCurrentVideo();

        if (currentVideo != null) {
            DeviceInstance device = this.getConnectedDevice();

            if (device != null && device.connectionInfo != null) {
                Logger.d(tag, "Calling play on " + currentVideo);
                device.connectionInfo.playMedia(currentVideo);
            }
        }
    }

    public void pauseVideo() {
        VideoItem currentVideo = this.getCurrentVideo();

        if (currentVideo != null) {
            DeviceInstance device = this.getConnectedDevice();

            if (device != null && device.connectionInfo != null) {
                Logger.d(tag, "Calling pause on " + currentVideo);
                device.connectionInfo.pauseMedia(currentVideo);
            }
        }
    }

    /**
     * Causes video on second screen to seek to the specified position
     */
    public void seekTo(long position) {
        VideoItem currentVideo = this.getCurrentVideo();

        if (currentVideo != null) {
            DeviceInstance device = this.getConnectedDevice();

            if (device != null && device.connectionInfo != null) {
                Logger.d(tag, "Calling seek on " + currentVideo + " to " + position);
                device.connectionInfo.seekMedia(currentVideo, position);
            }
        }
    }

    public void setActiveTracks(List<VideoTrackInfo> tracks) {
        VideoItem currentVideo = this.getCurrentVideo();

        if (currentVideo != null) {
            DeviceInstance device = this.getConnectedDevice();

            if (device != null && device.connectionInfo != null) {
                Logger.d(tag, "Calling setActiveTracks on " + currentVideo);
                device.connectionInfo.loadTracks(currentVideo, tracks);
            }
        }
    }

    /////////////////////////
    // Sync message callbacks
    /////////////////////////

    @Override
    public void onReceive(SyncMessage msg) {

        // Anything other than a VideoStatusMessage is only logged.
        Logger.v(tag, "Sync message update: " + msg.toString());
        if (msg instanceof VideoStatusMessage) {
            // Terminal outcomes are FINISHED, INTERRUPTED, STOPPED_ON_DISCONNECT or FAILED as
            // video status, or INTERRUPTED as ad status; matching is by GUID, so with current "g1"
            // a FINISHED for "g2" is dropped and "g1" stays current.
            VideoStatusMessage vsMsg = (VideoStatusMessage) msg;

            // figure out if this is a PLAYING or FINISHED video
            if ("FINISHED".equals(vsMsg.getVideoStatus()) ||
                    "INTERRUPTED".equals(vsMsg.getVideoStatus()) ||
                    "INTERRUPTED".equals(vsMsg.getAdStatus()) ||
                    "STOPPED_ON_DISCONNECT".equals(vsMsg.getVideoStatus()) ||
                    "FAILED".equals(vsMsg.getVideoStatus())) {
                                                                                                                                            // current video finished playing or was interrupted. lets cleanup
                VideoItem currentVideo = this.getCurrentVideo();

                // announce if only there is a current video or if this is a finish event for the current video
                if (currentVideo != null && vsMsg.getGUID().equals(currentVideo.getGuid())) {
                    // Relayed first, then the current video and its position are cleared.
                    Logger.d(tag, "Current video finished/interrupted/failed");

                    // emit video stopped so it will be relayed to clients
                    super.emit(vsMsg);

                    // Unset current video
                    this.clearCurrentVideo();
                }

                // A terminal message never falls through to the update below, even when its GUID
                // did not match.
                return;
            }

            // Don't update current video if VIP is not set
            if (msg instanceof HelloMessage) {
                // A HelloMessage reaching here is also a VideoStatusMessage; one reporting no
                // video in progress is dropped without updating or relaying.
                boolean isVideoInProgress = ((HelloMessage) msg).isVideoInProgress();
                if (!isVideoInProgress) {
                    return;
                }
            }

            // Any other status, e.g. one for "g1" with position 25, updates the current video or
            // just its position and is then relayed to receivers.
            this.updateCurrentVideo(vsMsg.getGUID(),
                    vsMsg.getTitle(),
                    vsMsg.getImageURL(),
                    vsMsg.isLive(),
                    vsMsg.getVideoPosition());

            super.emit(vsMsg);

        }
    }

    //////////////////
    // Video updates
    //////////////////

    public void updateCurrentVideo(String guid, String title, String imageURL, boolean isLive, long position) {
        // A new GUID replaces the current video; the same GUID only moves the position, so current
        // "g1" at 10 followed by "g1" at 25 keeps the item and sets 25.
        VideoItem currentVideo = this.getCurrentVideo();

        if (currentVideo == null || !currentVideo.getGuid().equals(guid)) {
            VideoItem videoInfo = new VideoItem(guid, title, imageURL, isLive);
            // Stored first as a bare item built from the message fields; the branch below may
            // replace it.
            this.setCurrentVideo(videoInfo, position);

            VideoItem requestedVideo = this.getRequestedVideo();

            // A match with the requested video reuses a copy of it instead of fetching; otherwise
            // metadata is fetched asynchronously by GUID.
            if (requestedVideo != null && guid.equals(requestedVideo.getGuid())) {
                this.setCurrentVideo(requestedVideo.copy(), position);
            } else {
                this.fetchVideoInfo(guid);
            }
            Logger.d(tag, "Updated with new video\n " + this.toDebugString());
        }
        // Runs on both paths and assigns the position as given, so a -1 here is stored, unlike in
        // setCurrentVideo.
        this.setCurrentPosition(position);
    }

    /**
     * Also clears autoPlayBlocked; a null videoInfo simply empties the requested slot.
     */
    public void setRequestedVideo(VideoItem videoInfo, long position) {
        synchronized (this) {
            this.requestedVideo = videoInfo;
            this.requestedPosition = position;
            this.autoPlayBlocked = false;
        }

        VideoItem requestedVideo = this.getRequestedVideo();
        // Re-read after the lock is released; an item that is not ready triggers a metadata fetch
        // by its metadata GUID.
        if (requestedVideo != null && !requestedVideo.isReady()) {
            // this is a partial video info, fetch more information on this
            this.fetchVideoInfo(requestedVideo.getMetadata().getGUID());
        }

        Logger.d(tag, "After setRequestedVideo\n" + toDebugString());
    }

    public synchronized VideoItem getRequestedVideo() {
        return this.requestedVideo;
    }

    public synchronized long getRequestedPosition() {
        return this.requestedPosition;
    }

    public void setAutoPlayBlocked(boolean block) {
        this.autoPlayBlocked = block;
    }

    public boolean isAutoPlayBlocked() {
        return this.autoPlayBlocked;
    }

    public void setRequestedCastIconVideo(VideoItem videoInfo, long position) {
        synchronized (this) {
            this.castIconVideo = videoInfo;
            this.castIconPosition = position;
        }

        Logger.d(tag, "After setRequestedCastIconVideo\n" + toDebugString());
    }

    public synchronized VideoItem getCastIconVideo() {
        return this.castIconVideo;
    }

    public void setCurrentVideo(VideoItem videoInfo, long position) {
        synchronized (this) {
            // Stores a copy, so later changes to the caller's item do not reach the model;
            // videoInfo must not be null.
            this.currentVideo = videoInfo.copy();
            // -1 keeps the stored position
            if (position != -1) {
                this.currentPosition = position;
            }
        }
    }

    public synchronized VideoItem getCurrentVideo() {
        return this.currentVideo;
    }

    public void setCurrentPosition(long position) {
        synchronized (this) {
            this.currentPosition = position;
        }
    }

    public synchronized long getCurrentPosition() {
        return this.currentPosition;
    }

    /////////////////
    // Video clean-up
    /////////////////

    public void clearCurrentVideo() {
        synchronized (this) {
            this.currentVideo = null;
            // The position goes back to 0 along with the item.
            this.currentPosition = 0;
        }

        Logger.d(tag, "After clearCurrentVideo\n" + toDebugString());
    }

    public void switchCastIconToRequested() {
        synchronized (this) {
            // Requires a cast-icon video, since copy is called on it and a null one throws here;
            // the cache is emptied after promotion, and autoPlayBlocked is left as is.
            this.requestedVideo = this.castIconVideo.copy();
            this.requestedPosition = this.castIconPosition;
            this.castIconVideo = null;
            this.castIconPosition = 0;
        }

        Logger.d(tag, "After switchCastIconVideoToRequestedVideo\n" + toDebugString());
    }

    public void switchRequestedToCurrent() {
        synchronized (this) {
            // Requires a requested video; it becomes current with its position, and the requested
            // slot is emptied.
            this.currentVideo = this.requestedVideo.copy();
            this.currentPosition = this.requestedPosition;
            this.requestedVideo = null;
            this.requestedPosition = 0;
            this.autoPlayBlocked = false;
        }

        Logger.d(tag, "After switchRequestedToCurrentVideo\n" + toDebugString());
    }

    public void saveCurrentToRequested() {
        synchronized (this) {
            // Requires a current video; it stays current while a copy of it and its position
            // become the requested video.
            this.requestedVideo = this.currentVideo.copy();
            this.requestedPosition = this.currentPosition;
            this.autoPlayBlocked = false;
        }

        Logger.d(tag, "After saveCurrentToRequestedVideo\n" + toDebugString());
    }

    /**
     * Current is cleared first under its own lock and then requested, so the two slots are emptied
     * in separate locked steps.
     */
    public void clearRequestedAndCurrent() {

        // clear current
        this.clearCurrentVideo();

        // clear requested
        synchronized (this) {
            this.requestedVideo = null;
            this.requestedPosition = 0;
            this.autoPlayBlocked = false;
        }

        Logger.d(tag, "After clearRequestedAndCurrentVideo\n" + toDebugString());
    }

    @VisibleForTesting
    public void setConnectedDevice(DeviceInstance newlyConnectedDevice) {
        synchronized (this) {
            // Only assigns the field; registration on the device channel is done by
            // onConnectedDeviceStateChange.
            this.connectedDevice = newlyConnectedDevice;
        }
    }

    public void fetchVideoInfo(final String guid) {

        // The result is applied only to slots whose GUID still matches when the callback runs, so
        // one fetch can update current, requested, both or neither.
        VideoItem videoToFetch = new VideoItem();

        videoToFetch.loadAppVideo(guid, new ICommandCallback<VideoItem>() {
            @Override
            public void onSuccess(VideoItem videoInfo) {

                VideoItem currentVideo = VideoSessionManager.this.getCurrentVideo();

                if (currentVideo != null && currentVideo.getGuid().equals(videoInfo.getGuid())) {
                    // The current item is merged into the fetched one, which is then stored as a
                    // copy with -1, so the current position is kept.
                    videoInfo.mergeFrom(currentVideo);
                    VideoSessionManager.this.setCurrentVideo(videoInfo, -1);

                    Logger.d(tag, "Fetched current video info\n" + VideoSessionManager.this.toDebugString());

                    VideoSessionManager.this.notifyCurrentVideoInfoUpdated();
                }

                VideoItem requestedVideo = VideoSessionManager.this.getRequestedVideo();

                if (requestedVideo != null && requestedVideo.getGuid().equals(videoInfo.getGuid())) {
                    // Stored as is, without a copy; the requested position and autoPlayBlocked
                    // stay unchanged.
                    VideoSessionManager.this.updateRequestedVideo(videoInfo);

                    Logger.d("Fetched requested video info\n", VideoSessionManager.this.toDebugString());
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(tag, String.format("[%s] Failed to fetch videoInfo  %s", guid, error.getMessage()));

                VideoItem currentVideo = VideoSessionManager.this.getCurrentVideo();

                // On failure, listeners are still notified when this GUID is still current.
                if (currentVideo != null && currentVideo.getGuid().equals(guid)) {
                    VideoSessionManager.this.notifyCurrentVideoInfoUpdated();
                }
            }
        });
    }

    public void setStreamInfoFetcher(StartVideoTransaction streamInfoFetcher) {
        this.streamInfoFetcher = streamInfoFetcher;
    }

    /**
     * Current is emptied before the fetch, so a successful result updates the current slot only if
     * a matching current video was set in the meantime; the requested slot is updated when its
     * GUID matches.
     */
    public void resetCurrentVideo(String guid) {

        synchronized (this) {
            this.currentVideo = null;
            this.currentPosition = 0;
        }

        this.fetchVideoInfo(guid);
    }
}
