/*
 * Keeps at most one short-lived filter per video GUID and uses it to drop or rewrite incoming
 * video status messages that could reflect an earlier command. enableFilter and
 * enableFilterWithPosition purge expired entries and then store a new entry, replacing any older
 * one for the same video. shouldFilter looks up the entry by the message's GUID and then drops the
 * message (returns true), edits its closed-caption data in place, or lets it through. Entries
 * leave the map when isExpired reports them during a lookup or purge, or through disableFilters or
 * clearAll.
 */
package app.filter;

import android.text.TextUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import media.VideoItem;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Keeps track of filters that need be applied to incoming video status messages,
 * keyed by the video GUID.
 */
public class SyncFilter
{

    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------

    public final static String TAG = "SyncFilter";
    /**
     * Stop filters outlive the others: a STOP entry expires once its age passes 4000 ms, while
     * seek, caption, play and pause entries expire after 2000 ms.
     */
    public final static long STOP_TIMEOUT_MS = 4000;
    public final static long FILTER_TIMEOUT_MS = 2000;
    /**
     * Half-width of the accepted window around a seek target, in milliseconds; a target of 60000
     * accepts positions from 30000 to 90000.
     */
    public final static int SEEK_TOLERANCE_MS = 30000; // 30 seconds

    /**
     * NO_FILTER is never reported expired by isExpired, and shouldFilter lets every message
     * through for it.
     */
    public static enum FilterType
    {
        CC_OFF_FILTER,
        CC_ON_FILTER,
        NO_FILTER,
        SEEK_FILTER,
        STOP_FILTER,
        PAUSE_FILTER,
        PLAY_FILTER;

        /**
         * Builds a new array on each call, in declaration order, so a caller can change its copy
         * without affecting other callers.
         */
        public static FilterType[] allTypes() {
            return new FilterType[] {
                    CC_OFF_FILTER,
                    CC_ON_FILTER,
                    NO_FILTER,
                    SEEK_FILTER,
                    STOP_FILTER,
                    PAUSE_FILTER,
                    PLAY_FILTER
            };
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Static Inner Classes
    // ---------------------------------------------------------------------------------------------
    public static class FilterEntry {
        public FilterType filterType;
        public VideoItem videoInfo;
        public Date createdTime = new Date();
        /**
         * Stays 0 unless set through enableFilterWithPosition, and 0 turns off the seek position
         * check in shouldFilter.
         */
        public long targetPosition;

        /**
         * Wall-clock milliseconds since createdTime, recomputed on every call.
         */
        public long getAge() {
            return (new Date()).getTime() - createdTime.getTime();
        }

        /**
         * Comparisons are strict, so an entry exactly 2000 ms old has not expired yet; types not
         * listed fall through to false.
         */
        public boolean isExpired() {
            if ((getAge() > STOP_TIMEOUT_MS) && (filterType == FilterType.STOP_FILTER)){
                return true;
            }
            if ((getAge() > FILTER_TIMEOUT_MS) && (filterType == FilterType.SEEK_FILTER)) {
                return true;
            }
            if ((getAge() > FILTER_TIMEOUT_MS) &&
                    ((filterType == FilterType.CC_ON_FILTER) ||
                            (filterType == FilterType.CC_OFF_FILTER))) {
                return true;
            }
            if ((getAge() > FILTER_TIMEOUT_MS) &&
                    ((filterType == FilterType.PLAY_FILTER) ||
                            (filterType == FilterType.PAUSE_FILTER)) ) {
                return true;
            }
            return false;
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Instance Variables
    // ---------------------------------------------------------------------------------------------

    public Map<String, FilterEntry> filters;

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------

    public SyncFilter() {
        // The map must exist before clearAll runs, because clearAll both empties it and logs
        // toString over it.
        filters = new ConcurrentHashMap<>();
        clearAll();
    }

    // ---------------------------------------------------------------------------------------------
    // Public APIs
    // ---------------------------------------------------------------------------------------------

    public boolean shouldFilter(SyncMessage message) {

        // Anything other than a VideoStatusMessage always passes.
        if (!(message instanceof VideoStatusMessage)) {
            return false;
        }

        VideoStatusMessage videoStatusMessage =  (VideoStatusMessage) message;

        FilterEntry entry = null;
        String videoKey = "";
        videoKey = videoStatusMessage.getGUID();
        // A null or empty GUID never matches an entry, so such messages pass untouched.
        if (!TextUtils.isEmpty(videoKey)) {
            entry = filters.get(videoKey);
        }

        // If there is no entry then don't filter
        if (entry == null) {
            return false;
        }

        // If there is no filter type then don't filter
        if (entry.filterType == FilterType.NO_FILTER) {
            return false;
        }

        // Remove the entry if it has expired
        if (entry.isExpired()) {
            // Only the map loses the entry; the entry already fetched still decides this message,
            // and later messages for the same GUID find nothing.
            filters.remove(videoKey);
        }

        // Filter the message if needed
        if (entry.filterType == FilterType.STOP_FILTER) {
            // After a stop, every status message for this video is dropped
            Logger.w(TAG, "FILTERING for STOP!");
            Logger.w(TAG, String.format("Message = %s", message.toString()));
            Logger.w(TAG, toString());
            // True means drop; FilteredSyncChannel.allowMessage negates this result.
            return true;
        } else if (entry.filterType == FilterType.PAUSE_FILTER &&
                "PLAYING".equals(videoStatusMessage.getVideoStatus())) {
            // While pausing the video there may be messages already in the receiving
            // queue with the status PLAYING from the previous command.
            Logger.w(TAG, "FILTERING for PAUSE!");
            Logger.w(TAG, String.format("Message = %s", message.toString()));
            Logger.w(TAG, toString());
            // PAUSE drops only PLAYING statuses and PLAY drops only PAUSED_BY_USER, so any other
            // status falls through to the final false.
            return true;
        } else if (entry.filterType == FilterType.PLAY_FILTER &&
                "PAUSED_BY_USER".equals(videoStatusMessage.getVideoStatus())) {
            // While resuming the video there may be messages already in the receiving
            // queue with the status PAUSED_BY_USER from the previous command.
            Logger.w(TAG, "FILTERING for PLAY!");
            Logger.w(TAG, String.format("Message = %s", message.toString()));
            Logger.w(TAG, toString());
            return true;
        } else if (
                entry.filterType == FilterType.SEEK_FILTER &&
                (
                    "PLAYING".equals(videoStatusMessage.getVideoStatus()) ||
                    "BUFFERING".equals(videoStatusMessage.getVideoStatus()) ||
                    "LOADING".equals(videoStatusMessage.getVideoStatus()) ||
                    "PAUSED_BY_USER".equals(videoStatusMessage.getVideoStatus())
                )
        ) {
            // A zero target skips the check; otherwise, with a target of 60000, a position of
            // 95000 is dropped (above 90000) and 85000 is kept.
            if (0 != entry.targetPosition && (entry.targetPosition + SEEK_TOLERANCE_MS < videoStatusMessage.getVideoPosition() ||
             entry.targetPosition - SEEK_TOLERANCE_MS > videoStatusMessage.getVideoPosition())) {
                // Drop positions that are too far from the seek target
                Logger.w(TAG, "FILTERING for SEEK!");
                Logger.w(TAG, "Message = " + message.toString());
                Logger.w(TAG, toString());
                return true;
            }
        } else if (entry.filterType == FilterType.CC_OFF_FILTER) {
            // CC_OFF never drops: it clears the current text track on the message object itself,
            // and the method then returns false.
            if (videoStatusMessage.getClosedCaptions() != null &&
                videoStatusMessage.getClosedCaptions().getCurrentTextTrack() != null) {
                videoStatusMessage.getClosedCaptions().setCurrentTextTrack(null);
                Logger.w(TAG, "MODIFYING for CC OFF!");
                Logger.w(TAG, "Message = " + videoStatusMessage);
            }
        } else if (entry.filterType == FilterType.CC_ON_FILTER) {
            if (videoStatusMessage.getClosedCaptions() != null &&
                videoStatusMessage.getClosedCaptions().getCurrentTextTrack() == null) {
                // CC_ON never drops either: when captions exist but have no current track, it sets
                // a SyncTextTrack built from fixed arguments, so the message reports captions as
                // on.
                SyncTextTrack textTrackToAdd = new SyncTextTrack(1L, "fake");
                videoStatusMessage.getClosedCaptions().setCurrentTextTrack(textTrackToAdd);
                Logger.w(TAG, "MODIFYING for CC ON!");
                Logger.w(TAG, "Message = " + message);
            }
        }

        // Only the STOP, PAUSE, PLAY and SEEK branches return true; every caption edit and every
        // unmatched status ends here.
        return false;
    }

    public void enableFilter(FilterType filterType, VideoItem videoItem) {
        // A target of 0 makes any SEEK entry created this way skip its position check.
        enableFilterWithPosition(filterType, videoItem, 0L);
    }

    public void enableFilterWithPosition(FilterType filterType,
                                         VideoItem videoItem, long targetPosition) {
        // Purging first means the map holds only unexpired entries plus the one added below.
        removeExpired();

        FilterEntry newEntry = new FilterEntry();
        newEntry.videoInfo = videoItem;
        newEntry.filterType = filterType;
        // Resets the age to zero at the moment of enabling.
        newEntry.createdTime = new Date();
        newEntry.targetPosition = targetPosition;

        String videoKey = "";
        videoKey = getVideoKey(videoItem);
        if (!TextUtils.isEmpty(videoKey)) {
            // put replaces any filter already stored for this video, so a newer command always
            // overrides an older one; with an empty key the entry is discarded but still logged.
            filters.put(videoKey, newEntry);
        }

        Logger.v(TAG, "Enable filter");
        Logger.v(TAG, toString());
    }


    public void disableFilters(VideoItem videoItem) {
        String videoKey = "";
        videoKey = getVideoKey(videoItem);
        if (!TextUtils.isEmpty(videoKey)) {
            // Removes whichever filter type is stored for this video.
            filters.remove(videoKey);
            Logger.v(TAG, String.format("Disable filters for %s", videoItem));
        } else {
            Logger.w(TAG, String.format("Trying to disable filters for a null video"));
        }
        Logger.v(TAG, toString());
    }


    /**
     * Empties the map without checking expiry; FilteredSyncChannel calls this on disconnect.
     */
    public void clearAll() {
        filters.clear();
        Logger.v(TAG, "Disable filters");
        Logger.v(TAG, toString());
    }


    // ---------------------------------------------------------------------------------------------
    // toString
    // ---------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append("------------------------------------\n");
        str.append("Sync HB Filter\n");
        str.append("------------------------------------\n");

        // ConcurrentHashMap iterators don't throw ConcurrentModificationException if the map
        // changes while logging.
        Iterator<Map.Entry<String, FilterEntry>> iterator = filters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FilterEntry> entry = iterator.next();
            str.append(String.format("FilteredVideoInfo       = %s\n", entry.getValue().videoInfo));
            str.append(String.format("FilterType              = %s\n", entry.getValue().filterType));
            // Prints the entry's age in milliseconds under this label.
            str.append(String.format("FilterTimeLeft          = %d\n", entry.getValue().getAge()));
            str.append(String.format("TargetPosition          = %d\n", entry.getValue().targetPosition));
            str.append("------------------------------------\n");
        }


        return str.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    public final void removeExpired() {
        Iterator<Map.Entry<String, FilterEntry>> iterator = filters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FilterEntry> entry = iterator.next();
            if (entry.getValue().isExpired()) {
                // Removing through the entry-set iterator deletes the mapping from the underlying
                // map.
                iterator.remove();
            }
        }
        Logger.v(TAG, "Clean filters");
        Logger.v(TAG, toString());
    }

    public final String getVideoKey(VideoItem videoItem) {
        // A null item or an empty GUID yields the empty string, which every caller treats as no
        // key.
        return (videoItem != null && !TextUtils.isEmpty(videoItem.getGuid()))?
                videoItem.getGuid() : "";
    }
}
