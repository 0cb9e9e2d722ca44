/*
 * Builds a GetVideoInfo response message, typed "rsp", and sends it through the inherited
 * sendMessage. The fields come from a BelsarioError or from a VideoItem. An error takes
 * precedence: when it is present, only the error and the given guid are set. Otherwise the item's
 * title, GUID, live flag and image URL are copied, plus metadata and stream fields when those
 * parts are non-null. If both error and item are null, a message carrying only its type is still
 * sent.
 */
package app.sync2;

import java.util.ArrayList;

import media.VideoItem;
import sync.client.DefaultSyncClient;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VideoInfoSyncClient extends DefaultSyncClient
{
    public static final String TAG = "SenderTestSyncClient";

    public void sendVideoInfoResponse(String guid, VideoItem item, BelsarioError error)
    {

        SenderTestGetVideoInfoMessage message = new SenderTestGetVideoInfoMessage();
        message.setType("rsp");

        // Precedence matters: a non-null error is sent even when an item is also supplied.
        if (error != null) {
            message.error = error;
            // The guid parameter is used only on the error path. The item path takes the GUID from
            // the item itself.
            message.setGUID(guid);
        }
        else if (item != null)
        {
            message.setTitle(item.getTitle());
            message.setGUID(item.getGuid());
            message.setIsLive(item.isLive());
            message.setImageURL(item.getImageUrl());

            VideoMetadata metadata = item.getMetadata();
            if (metadata != null) {
                message.setVideoDescription(metadata.getDescription());
                // The cue points are copied into a new ArrayList, so the message holds its own
                // list and not the metadata's.
                message.setCuepoints(new ArrayList<>(metadata.getCuePoints()));
                message.setCustomMetadata(metadata.getCustomMetadata());
            }

            VideoStreamInfo streamInfo = item.getStreamInfo();
            if (streamInfo != null) {
                message.setVideoURL(streamInfo.getVideoURL());
                // The protocol and DRM type are sent as their getValue() results, not as objects.
                message.setProtocolType(streamInfo.getScreenProtocol().getValue());
                message.setDrmType(streamInfo.getDRM().getValue());
                message.setDrmLicenseURL(streamInfo.getDrmLicenseURL());
                message.setDrmCustomData(streamInfo.getDrmCustomData());
                message.setCustomStreamInfo(streamInfo.getCustomStreamInfo());
            }
        }
        sendMessage(message, null);
        // getClass() reports the runtime class, so a subclass shows its own name in this log even
        // though TAG is fixed.
        Logger.d(TAG, String.format("[%s] Sent GetVideoInfo message %s", getClass().getSimpleName(), message));
    }
}
