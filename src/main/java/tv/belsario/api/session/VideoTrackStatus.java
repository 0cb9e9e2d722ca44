package tv.belsario.api.session;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.belsario.api.VideoTrackInfo;

/**
 * Detailed information about the video tracks available and active for a video asset.
 */
public class VideoTrackStatus {
    /** Current active video track */
    public VideoTrackInfo currentTrack;

    /**
     * Starts as an empty list but the setter may replace it with null, which would make toString
     * throw.
     */
    public List<VideoTrackInfo> availableTracks;

    public VideoTrackStatus() {
        this.availableTracks = new ArrayList<>();
    }

    public void setCurrentTrack(VideoTrackInfo track) {
        this.currentTrack = track;
    }

    @Nullable
    public VideoTrackInfo getCurrentTrack() {
        return this.currentTrack;
    }

    /**
     * Stores the caller's list reference as given.
     */
    public void setAvailableTracks(List<VideoTrackInfo> tracks) {
        this.availableTracks = tracks;
    }

    /**
     * Get the list of all available video tracks that be toggled on
     *
     * @return The list of currently available video tracks
     */
    public List<VideoTrackInfo> getAvailableTracks() {
        return this.availableTracks;
    }

    @Override
    public String toString() {
        // With no current track the id prints as -1 and the language as "none".
        return String.format(Locale.US, "Available=%d Id=%d Lang=%s",
                availableTracks.size(),
                this.currentTrack != null ? this.currentTrack.getId() : -1L,
                this.currentTrack != null ? this.currentTrack.getLanguage() : "none");
    }
}
