package tv.belsario.api.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import session.VideoSessionManager;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.channel.base.SyncMessageEmitter;

/**
 * A client for observing state changes and controlling video content playing on a remote screen.
 */
public class VideoClient {

    /**
     * Set to null by release(), after which every control call becomes a silent no-op.
     */
    public VideoSessionManager videoModel;
    public final CopyOnWriteArraySet<VideoStatusListener> listeners;
    public SyncMessageEmitter.SyncMessageReceiver receiver;
    public VideoStatus status;

    /**
     * Always throws; a client must be bound to a session manager at construction.
     */
    public VideoClient() {
        throw new RuntimeException("Must initialize VolumeClient with an instance of CurrentVideoModel");
    }

    public VideoClient(VideoSessionManager videoModel) {
        // One receiver instance is reused so the same object can later be passed to
        // removeReceiver.
        receiver = new VideoMessageReceiver(this);
        listeners = new CopyOnWriteArraySet<>();
        status = new VideoStatus();
        this.videoModel = videoModel;
    }

    /**
     * Start or resume video play.
     */
    public void play() {
        if (videoModel != null) {
            videoModel.playVideo();
        }
    }

    /**
     * Pause video playing.
     */
    public void pause() {
        if (videoModel != null) {
            videoModel.pauseVideo();
        }
    }

    /**
     * Seek video playing time to a new position.
     */
    public void seek(long pos) {
        if (videoModel != null) {
            videoModel.seekTo(pos);
        }
    }

    /**
     * Stop the current video play.
     */
    public void stop() {
        if (videoModel != null) {
            videoModel.stopVideo("stop_by_user");
        }
    }

    /**
     * Set active video tracks.
     *
     * @param tracks The list of tracks to set active
     */
    public void setActiveTracks(List<VideoTrackInfo> tracks) {
        if (videoModel != null) {
            videoModel.setActiveTracks(tracks);
        }
    }

    /**
     * Get current video status; a fresh empty status is returned when there is no current video.
     */
    public VideoStatus getVideoStatus() {
        // With no current video the cached status is replaced by an empty idle one, so stale
        // values from an earlier video are never returned.
        if (videoModel == null || videoModel.getCurrentVideo() == null) {
            status = new VideoStatus();
        }
        return status;
    }

    /**
     * Add a new listener to receive video status changes.
     */
    public void addVideoStatusListener(VideoStatusListener listener) {
        // The receiver is registered only when the first listener arrives, so the model is
        // subscribed once no matter how many listeners are added.
        if (listeners.isEmpty() && videoModel != null) {
            videoModel.addReceiver(receiver);
        }
        listeners.add(listener);
    }

    /**
     * Remove a listener.
     */
    public void removeVideoStatusListener(VideoStatusListener listener) {
        listeners.remove(listener);
        // Unsubscribes from the model once the last listener leaves; removing an absent listener
        // can also trigger this when the set is already empty.
        if (listeners.isEmpty() && videoModel != null) {
            videoModel.removeReceiver(receiver);
        }
    }

    /**
     * Clears listeners and drops the model but does not call removeReceiver, so any registered
     * receiver stays with the model.
     */
    public void release() {
        listeners.clear();
        videoModel = null;
    }

    /**
     * A callback when video status changes.
     */
    public interface VideoStatusListener {
        void onVideoStatusUpdated(VideoStatus status);
    }

    /**
     * Caches the status first so getVideoStatus and the next mapping see it even when no listener
     * is attached; null listeners are skipped.
     */
    public final void notifyListeners(final VideoStatus status) {
        this.status = status;
        for (final VideoStatusListener listener : listeners) {
            if (listener != null) {
                listener.onVideoStatusUpdated(status);
            }
        }
    }
}
