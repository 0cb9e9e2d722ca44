package app.filter;

import java.util.List;

import media.VideoItem;

import sync.ext.SyncClientExtension;
import app.sync.base.BaseSyncClient;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.message.SyncMessage;

public class FilteredSyncChannel extends SyncClientExtension {

    public SyncFilter filterManager;

    public FilteredSyncChannel(BaseSyncClient baseSyncClient) {
        super(baseSyncClient);
    }

    @Override
    public void init() {
        super.init();
        // The filter is created in init, not the constructor, so calls on it before init throw a
        // NullPointerException.
        filterManager = new SyncFilter();
    }

    @Override
    public boolean allowDeviceAtTime(VideoItem videoInfo, long videoPosition) {
        // Each allow callback records a filter for the video and always returns true; the command
        // itself is never blocked.
        filterManager.disableFilters(videoInfo);
        return true;
    }

    @Override
    public boolean allowDevice(VideoItem videoInfo) {
        // After a play command, PAUSED_BY_USER status from before the command is dropped for 2000
        // ms.
        filterManager.enableFilter(SyncFilter.FilterType.PLAY_FILTER, videoInfo);
        return true;
    }

    @Override
    public boolean allowDeviceChange(VideoItem videoInfo) {
        filterManager.enableFilter(SyncFilter.FilterType.PAUSE_FILTER, videoInfo);
        return true;
    }

    @Override
    public boolean allowDeviceValue(VideoItem videoInfo, String value) {
        // A stop filter drops every status message for the video for 4000 ms, whatever its status.
        filterManager.enableFilter(SyncFilter.FilterType.STOP_FILTER, videoInfo);
        return true;
    }

    @Override
    public boolean allowDeviceChangeAt(VideoItem videoInfo, long position) {
        filterManager.enableFilterWithPosition(
                SyncFilter.FilterType.SEEK_FILTER, videoInfo, position);
        return true;
    }

    @Override
    public boolean allowMessage(SyncMessage syncMsg) {
        // Inverted because shouldFilter returns true for messages to drop, while this returns true
        // for messages to keep.
        return !filterManager.shouldFilter(syncMsg);
    }


    @Override
    public void setActiveTracks(VideoItem videoInfo, List<VideoTrackInfo> belsarioTextTracks) {
        // A null or empty track list counts as captions turned off.
        if (belsarioTextTracks != null && !belsarioTextTracks.isEmpty()) {
            // User has turned on closed captions.
            // Filter closed captions if null
            filterManager.enableFilter(SyncFilter.FilterType.CC_ON_FILTER, videoInfo);
        } else {
            // User has turned off closed captions
            // Filter closed captions that aren't null
            filterManager.enableFilter(SyncFilter.FilterType.CC_OFF_FILTER, videoInfo);
        }
        super.setActiveTracks(videoInfo, belsarioTextTracks);

    }


    /**
     * Is called when the sync channel is disconnected; clears all filters.
     */
    @Override
    public void disconnect() {
        // Filters are cleared before the base disconnect so no entry outlives the channel's connection.
        filterManager.clearAll();
        super.disconnect();
    }
}
