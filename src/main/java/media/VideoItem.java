/*
 * Holds one video's app-side object, its metadata and its stream info, and fetches them through
 * background commands. loadAppVideo chains two steps: fetchAppVideo resolves a GUID to the app
 * video object and stores it, then MetadataFetchCallback calls fetchMetadata, which reads that
 * stored object. The caller gets the result as a new VideoItem built by VideoItemCallback.
 * fetchStreamInfo also reads appVideo, so it must run after appVideo is set. All three fetches use
 * MAX_RETRIES and TIMEOUT_MS.
 */
package media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 *
 * Meta-information about a video item.  This includes internal metadata and
 * stream info.
 *
 */
public class VideoItem implements Parcelable
{
    /**
     * Log tag for every message this class writes.
     */
    public static final String TAG = "d";

    /**
     * Object returned by the adapter's GUID lookup; fetchMetadata and fetchStreamInfo send it as
     * their source, so it must be set before either runs.
     */
    public Object appVideo;
    /**
     * Can become null through setMetadata(null); the getters then return empty strings, false or
     * an empty array, and the setters create a new object.
     */
    public VideoMetadata metadata;

    /**
     * Accessed through the synchronized getter and setter; fetchStreamInfo's callback stores its
     * result through the setter.
     */
    public VideoStreamInfo streamInfo;

    /**
     * Starts with fresh metadata and stream info objects, so the getters read real values instead
     * of their fallbacks.
     */
    public VideoItem()
    {
        metadata = new VideoMetadata();
        streamInfo = new VideoStreamInfo();
    }

    /**
     * Fills fields directly without any fetch; appVideo stays null, so isReady is false until
     * appVideo is set.
     */
    public VideoItem(String guid, String title, String imageURL, boolean live)
    {
        metadata = new VideoMetadata();
        streamInfo = new VideoStreamInfo();

        metadata.setGUID(guid);
        metadata.setTitle(title);
        metadata.setImageURL(imageURL);
        setLive(live);
    }

    public Object getAppVideo()
    {
        return appVideo;
    }

    public void setAppVideo(Object appVideo)
    {
        this.appVideo = appVideo;
    }

    // get Metadata
    public VideoMetadata getMetadata()
    {
        return metadata;
    }

    public void setMetadata(VideoMetadata metadata)
    {
        this.metadata = metadata;
    }

    public synchronized VideoStreamInfo getStreamInfo()
    {
        return streamInfo;
    }

    public synchronized void setStreamInfo(VideoStreamInfo streamInfo)
    {
        this.streamInfo = streamInfo;
    }

    /**
     * Returns an empty string instead of null when metadata is missing; mergeFrom compares GUIDs
     * through this method.
     */
    public String getGuid()
    {
        if (metadata != null) return metadata.getGUID();
        return "";
    }

    /**
     * Creates metadata on demand, so setting the GUID still works after setMetadata(null).
     */
    public void setGuid(String guid)
    {
        if (null == metadata) metadata = new VideoMetadata();

        metadata.setGUID(guid);
    }

    public boolean isLive()
    {
        if (metadata != null) return metadata.isLive();
        return false;
    }

    public void setLive(boolean bLive)
    {
        if (null == metadata) metadata = new VideoMetadata();
        metadata.setLive(bLive);
    }

    public String getTitle()
    {
        if (metadata != null) return metadata.getTitle();
        return "";
    }

    public String getSubtitle()
    {
        if (metadata != null) return metadata.getSubtitle();
        return "";
    }

    public String getImageUrl()
    {
        if (metadata != null) return metadata.getImageURL();
        return "";
    }

    //--- CuePoint's ---//
    public void setCuePointsInSeconds(List<Long> cuePoints)
    {
        if (metadata == null) metadata = new VideoMetadata();

        metadata.setCuePointsInSeconds(cuePoints);
    }

    public void setCuePointsInMilliseconds(List<Long> cuePoints)
    {
        if (metadata == null) metadata = new VideoMetadata();

        metadata.setCuePointsInMilliseconds(cuePoints);
    }

    /**
     * Returns a new empty array when there is no metadata.
     */
    public JSONArray getCuePointsJson()
    {
        if (metadata != null) return metadata.getCuePointsJSONArray();

        return new JSONArray();
    }

    /**
     * The callback does not receive this item. On success, VideoItemCallback builds a new
     * VideoItem, while this one also keeps the fetched appVideo and metadata.
     */
    public void loadAppVideo(String guid, final ICommandCallback<VideoItem> objectICommandCallback)
    {
        ICommandCallback<Object> avCallback = new MetadataFetchCallback(this, objectICommandCallback);

        // fetch full info
        fetchAppVideo(guid, avCallback );
    }

    /**
     * Stores the lookup result in appVideo before it notifies the callback, so code run from that
     * callback, such as fetchMetadata, can read it.
     */
    public void fetchAppVideo(String guid, final ICommandCallback<Object> callback)
    {
        Logger.d(TAG, "Fetching AppVideo for GUID=" + guid);
        // Command applies the retry count and timeout; this method only passes in MAX_RETRIES and
        // TIMEOUT_MS.
        new VideoInfoCommand(guid).setRetries(MAX_RETRIES).setTimeout(TIMEOUT_MS).execute(new ICommandCallback()
        {
            @Override
            public void onSuccess(Object appVideo)
            {
                Logger.d(TAG, "Fetched AppVideo!");
                VideoItem.this.appVideo = appVideo;
                callback.onSuccess(appVideo);
            }

            @Override
            public void onFailure(BelsarioError error)
            {
                Logger.d(TAG, "Failed to fetch AppVideo: " + error.getMessage());
                callback.onFailure(error);
            }
        });
    }

    /**
     * Uses the current appVideo as the source. On success it replaces this item's metadata with
     * the result before calling metadataCallback.
     */
    public void fetchMetadata(final ICommandCallback<VideoMetadata> metadataCallback)
    {
        // set up the callback for the vmcommand
        ICommandCallback<VideoMetadata> vmCallback = new ICommandCallback<VideoMetadata>()
        {
            @Override
            public void onSuccess(VideoMetadata videoMetadata)
            {
                Logger.d(TAG, "Fetched Metadata!");
                metadata = videoMetadata;
                metadataCallback.onSuccess(videoMetadata);
            }

            @Override
            public void onFailure(BelsarioError error)
            {
                Logger.d(TAG, "Failed to fetch metadata: " + error.getMessage());
                metadataCallback.onFailure(error);
            }
        };

        // Fetch the metadata from the appVideo
        Logger.d(TAG, "Fetching Metadata");
        new VideoMetadataCommand(appVideo).setRetries(MAX_RETRIES).setTimeout(TIMEOUT_MS).execute(vmCallback);
    }

    /**
     * Asks for stream info for appVideo on the given screen type, and stores the result through
     * the synchronized setter before notifying the caller.
     */
    public void fetchStreamInfo(ScreenType screenType, final ICommandCallback<VideoStreamInfo> streamInfoCallback)
    {
        // Fetch the stream info from the appVideo
        Logger.d(TAG, "Fetching StreamInfo");
        new StreamInfoCommand(appVideo, screenType).setRetries(MAX_RETRIES).setTimeout(TIMEOUT_MS).execute(new ICommandCallback<VideoStreamInfo>()
        {
            @Override
            public void onSuccess(VideoStreamInfo videoStreamInfo)
            {
                Logger.d(TAG, "Fetched stream info!");
                setStreamInfo(videoStreamInfo);
                streamInfoCallback.onSuccess(videoStreamInfo);
            }

            @Override
            public void onFailure(BelsarioError error)
            {
                Logger.d(TAG, "Failed to fetch stream info: " + error.getMessage());
                streamInfoCallback.onFailure(error);
            }
        });
    }

    /**
     * Ready means appVideo is set and metadata has a non-empty title and image URL. Example: an
     * item built with the four-argument constructor, with a title and image, is still not ready
     * because appVideo is null.
     */
    public boolean isReady()
    {
        if (appVideo == null) return false;

        if (metadata == null || metadata.getTitle().isEmpty() || metadata.getImageURL().isEmpty()) return false;

        return true;
    }

    /**
     * Shares the same appVideo reference but copies metadata and streamInfo through their own copy
     * methods, so both must be non-null here.
     */
    public VideoItem copy()
    {
        VideoItem result = new VideoItem();

        result.appVideo = appVideo;
        result.metadata = metadata.copy();
        result.streamInfo = streamInfo.copy();

        return result;
    }

    // merge the missing data from the given VideoInfo, ignore if the guids do not match
    public void mergeFrom(VideoItem otherInfo)
    {
        // Only fills gaps: each field is copied only when it is empty here and non-empty in
        // otherInfo, so no existing value is overwritten. Example: own title empty, other title
        // set, own subtitle set; only the title is taken.
        if (otherInfo == null || !getGuid().equals(otherInfo.getGuid())) return;

        // If metadata is null, getGuid returned an empty string, so the method reaches this point
        // only when otherInfo's GUID is empty too; the item then uses otherInfo's metadata object
        // itself.
        VideoMetadata mergeMD = otherInfo.metadata;

        // if we have no metadata yet, just use the metadata in the other.
        if (metadata == null) metadata = mergeMD;

        // merge metadata
        // guid
        if (TextUtils.isEmpty(metadata.getGUID()) && !TextUtils.isEmpty(mergeMD.getGUID()))
        {
            metadata.setGUID(mergeMD.getGUID());
        }

        // title
        if (TextUtils.isEmpty(metadata.getTitle()) && !TextUtils.isEmpty(mergeMD.getTitle()))
        {
            metadata.setTitle(mergeMD.getTitle());
        }

        // subtitle
        if (TextUtils.isEmpty(metadata.getSubtitle()) && !TextUtils.isEmpty(mergeMD.getSubtitle()))
        {
            metadata.setSubtitle(mergeMD.getSubtitle());
        }

        // imageUrl
        if (TextUtils.isEmpty(metadata.getImageURL()) && !TextUtils.isEmpty(mergeMD.getImageURL()))
        {
            metadata.setImageURL(mergeMD.getImageURL());
        }

        // description
        if (TextUtils.isEmpty(metadata.getDescription()) && !TextUtils.isEmpty(mergeMD.getDescription()))
        {
            metadata.setDescription(mergeMD.getDescription());
        }

        // custom info
        if (metadata.getCustomMetadata().length() == 0 && (mergeMD.getCustomMetadata().length() > 0))
        {
            // Custom metadata counts as missing when its length is zero.
            metadata.setCustomMetadata(mergeMD.getCustomMetadata());
        }
    }

    /**
     * Falls back to Object's default form when there is no metadata.
     */
    public String toString()
    {
        if (metadata != null)
        {
            return "[GUID: " + metadata.getGUID() + " TITLE: " + metadata.getTitle() + " IMAGE: " +
                    metadata.getImageURL() + " LIVE: " + metadata.isLive() + "]";
        }
        else
        {
            return super.toString();
        }
    }

    // parcelable handling
    public VideoItem(Parcel in)
    {

    }

    /**
     * Retry count and timeout for every command this class creates.
     */
    public static final int MAX_RETRIES = 3;
    public static final long TIMEOUT_MS = 10000;

    public final static Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>()
    {
        @Override
        public VideoItem createFromParcel(Parcel in)
        {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size)
        {
            return new VideoItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i)
    {

    }
}
