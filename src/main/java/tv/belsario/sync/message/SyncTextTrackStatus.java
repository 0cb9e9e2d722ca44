/*
 * Caption state carried inside a video status: the tracks the TV offers and the current one, which
 * stays null until something sets it.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

/** The text tracks the TV offers and the one it shows. */
public class SyncTextTrackStatus {
    private SyncTextTrack currentTextTrack;
    private List<SyncTextTrack> availableTracks = new ArrayList<>();

    public SyncTextTrack getCurrentTextTrack() {
        return currentTextTrack;
    }

    public void setCurrentTextTrack(SyncTextTrack currentTextTrack) {
        this.currentTextTrack = currentTextTrack;
    }

    public List<SyncTextTrack> getAvailableTracks() {
        // Gson sets the field to null when the JSON holds "availableTracks": null, so an empty
        // list is put back here; the list returned is the live field, not a copy.
        if (availableTracks == null) {
            availableTracks = new ArrayList<>();
        }
        return availableTracks;
    }

    public boolean areTracksAvailable() {
        return !getAvailableTracks().isEmpty();
    }
}
