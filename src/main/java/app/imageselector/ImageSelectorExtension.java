package app.imageselector;

import androidx.annotation.NonNull;

import media.VideoItem;

import app.sync.base.BaseSyncClient;
import app.imagecache.UrlCache;
import sync.ext.SyncClientExtension;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * A SyncClientExtension delegate that implements the {@link VideoItem} poster image URL propagation.
 *
 * The poster image URL of a started {@link VideoItem} is cached by GUID and put back into
 * incoming {@link VideoStatusMessage}s for the same GUID.
 */
public class ImageSelectorExtension extends SyncClientExtension {

    public final String tag = "SyncVideoImageSelectorExtension";
    public UrlCache selector;

    public ImageSelectorExtension(@NonNull BaseSyncClient client, @NonNull UrlCache selector) {
        super(client);
        this.selector = selector;
    }

    // when the app sends out a SyncMessageStart to a player, save the poster image url into cache
    @Override
    public void start(VideoItem videoItem, long startPosition) {
        // The base handling runs before the null check, so the start is forwarded even when no
        // poster URL can be cached.
        super.start(videoItem, startPosition);

        if (videoItem == null) {
            Logger.w(tag, "Video info is null at start");
            return;
        }

        Logger.d(tag, "Sender onStart Image Url = " + videoItem.getImageUrl() + " Guid = " + videoItem.getGuid());
        // Keyed by GUID, so a second start of the same GUID replaces the cached URL.
        selector.put(videoItem.getGuid(), videoItem.getImageUrl());
    }

    @Override
    public void onReceive(SyncMessage message)
    {
        // when app (sender) receives a SyncMessageVideoStatus, pick up the poster url from the cache.
        if (message instanceof VideoStatusMessage) {
            // A cached URL wins over the one carried in the message; with no cache entry the
            // message keeps its own URL.
            String imageUrl = selector.get(((VideoStatusMessage)message).getGUID());

            Logger.d(tag, "onReceive Image Url " + ((VideoStatusMessage)message).getImageURL() + " for Guid = " + ((VideoStatusMessage)message).getGUID());
            if (imageUrl != null) {
                Logger.d(tag, "Image Url available in cache " + imageUrl + " for Guid = " + ((VideoStatusMessage)message).getGUID());
                ((VideoStatusMessage)message).setImageURL(imageUrl);
            } else {
                Logger.d(tag, "onReceive Image Url not available in cache");
            }
            Logger.d(tag, "Image Url used in Player card V3 = " + ((VideoStatusMessage)message).getImageURL());
        }

        // Runs after the rewrite so downstream receivers see the cached poster URL.
        super.onReceive(message);
    }
}
