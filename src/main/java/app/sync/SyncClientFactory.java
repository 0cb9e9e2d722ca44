/*
 * Builds the sync client for a device by choosing a base client and stacking wrappers around it.
 * Non-Chromecast devices get a DefaultSyncClient, while Chromecast devices get a base client
 * chosen by the configured sync type. Every path except the GOOGLECAST one ends in wrapClient.
 * From the inside out, wrapClient layers a ChannelConnection using the device type's timeout, then
 * filtering, then optional image selection keyed on the config's extra text, then event routing,
 * and finally a SyncChannel, which is what callers receive.
 */
package app.sync;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.filter.FilteredSyncChannel;
import app.imagecache.GuidImageUrlCache;
import app.imageselector.ImageSelectorExtension;
import app.sync.base.BaseSyncClient;
import app.sync.state.SyncChannel;
import cast.client.CustomChannelClient;
import cast.client.DefaultClient;
import cast.client.PositionPollerExtension;
import cast.client.SyncHybridClient;
import connection.ChannelConnection;
import device.DeviceType;
import eventrouting.EventRoutingExtension;
import sync.client.DefaultSyncClient;
import sync.ext.SyncClientExtension;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class SyncClientFactory {

    public static final String LOG_TAG = "SyncClientFactory";

    public static final int SHORT_TIMEOUT_MS = 6000;
    public static final int MEDIUM_TIMEOUT_MS = 90000;
    public static final int LONG_TIMEOUT_MS = 120000;
    public static final int EXTRA_LONG_TIMEOUT_MS = 300000;

    public static final String FULL_PORTRAIT_INTERSTITIAL_KEY = "full_portrait_image_interstitial";

    public static BaseSyncClient createClient(DeviceInstance device, DeviceType type) {

        // type must not be null, since equals is called on it.
        if (type.equals(DeviceType.CHROMECAST)) {
            return createChromecastClient(device, type);
        } else {
            BaseSyncClient baseClient = new DefaultSyncClient();
            return wrapClient(baseClient, device, type);
        }
    }

    // Wraps the base client: channel connection, filtering, optional image selection, event routing, sync channel.
    public static BaseSyncClient wrapClient(
            BaseSyncClient baseClient,
            DeviceInstance device,
            DeviceType type) {
        // The base client is innermost and each later layer wraps the one before it, so the order
        // of these steps sets the order in which calls pass through the layers.
        ChannelConnection channelConnection = new ChannelConnection(baseClient, type.timeoutMs);
        SyncClientExtension client = new FilteredSyncChannel(channelConnection);
        // Putting the constant first lets a null extra text compare as unequal without throwing,
        // which simply skips image selection.
        if (FULL_PORTRAIT_INTERSTITIAL_KEY.equals(ConfigProxy.getInstance().getExtraText())) {
            GuidImageUrlCache guidImageUrlCache = GuidImageUrlCache.getInstance();
            client = new ImageSelectorExtension(client, guidImageUrlCache);
        }
        EventRoutingExtension eventRoutingExtension = new EventRoutingExtension(client);
        return new SyncChannel(eventRoutingExtension);
    }

    public static BaseSyncClient createChromecastClient(DeviceInstance device, DeviceType type) {
        LayoutsConfig.ChromecastSyncType chromecastSyncType = ConfigProxy.getInstance().getChromecastSyncType();
        // Constant-first comparisons keep a null sync type from throwing, so it falls through to
        // the last branch.
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST.equals(chromecastSyncType)) {
            Logger.v(LOG_TAG, "Using GC ONLY client for Chromecast");
            // This branch alone bypasses wrapClient: it has no ChannelConnection, filtering or
            // event routing, and its SyncChannel sits inside PositionPollerExtension rather than
            // being the outermost layer.
            DefaultClient baseClient = new DefaultClient();
            SyncChannel client = new SyncChannel(baseClient);
            PositionPollerExtension positionPollerExtension = new PositionPollerExtension(client);
            return positionPollerExtension;
        } else if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL.equals(chromecastSyncType)) {
            Logger.v(LOG_TAG, "Using GC WITH CUSTOM CHANNEL client for Chromecast");
            BaseSyncClient baseClient = new CustomChannelClient();
            return wrapClient(baseClient, device, type);
        } else if (LayoutsConfig.ChromecastSyncType.HYBRID.equals(chromecastSyncType)) {
            Logger.v(LOG_TAG, "Using HYBRID client for Chromecast");
            BaseSyncClient baseClient = new SyncHybridClient();
            return wrapClient(baseClient, device, type);
        } else { // null or any other sync type
            Logger.v(LOG_TAG, "Using SYNC ONLY for Chromecast");
            BaseSyncClient baseClient = new DefaultSyncClient();
            return wrapClient(baseClient, device, type);
        }
    }

    /**
     * SOURCE retention means the compiler discards this annotation, so it has no effect at runtime
     * or in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientMarker {}
}
