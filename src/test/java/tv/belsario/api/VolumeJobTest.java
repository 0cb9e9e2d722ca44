/*
 * Connects the SDK to a Chromecast route added to MediaRouter, in two tests. The first routes
 * Pubnub channels through a SyncRelay and makes the launched receiver app a TvApp on its Cast
 * session's channel. It then sets volume and mute through the session's VolumeClient and counts
 * the change callbacks. The second uses the Google Cast sync type and starts smartPlay with the
 * Catalogue. A second GoogleApiClient then stops the media, and the player card's activity must
 * finish.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import app.discovery2.DeviceCache;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.api.session.VolumeClient;
import tv.belsario.standin.SyncRelay;
import tv.belsario.standin.TvApp;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;

/** A Chromecast is found, picked, launched and connected; the app sets its volume and mute. */
@RunWith(RobolectricTestRunner.class)
public class VolumeJobTest {

    private SdkHost host;
    private MediaRouter.RouteInfo route;
    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() {
        // The session is dropped before the activity and the route go, and the default layout
        // config then replaces the one the second test sets.
        host.sdk.getSessionManager().disconnectSession();
        if (remote != null) remote.pause().stop().destroy();
        MediaRouter.removeRoute(route);
        host.sdk.setUiConfig(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
        host.stop();
    }

    @Test
    public void theAppSetsTheChromecastsVolumeAndMute() throws Exception {
        host = new SdkHost();
        host.relay = new SyncRelay(0);
        // Set before init, so Pubnub channels created afterwards reach the relay's origin.
        System.setProperty(PubnubChannel.ORIGIN_PROPERTY, host.relay.getOrigin());
        route = MediaRouter.addCastDevice("Kitchen Chromecast", "Chromecast", "127.0.0.2");
        CastDevice chromecast = CastDevice.getFromBundle(route.getExtras());
        // The receiver app, once launched, joins the sync channel named after its Cast session.
        chromecast.onLaunch = (appId, sessionId) -> {
            // The channel config is built from the Cast session id, so the phone and the receiver
            // meet on the same channel.
            host.tvApp = new TvApp(SyncChannelFactory.create(SyncChannelConfigFactory.createPubnubChannelConfig(sessionId)));
            host.tvApp.start(null);
        };
        // The Chromecast's own config decides its app mode: the app's config has no SONY_ANDROID_TV.
        host.cloud.apps.getAsJsonObject("belsario-example").getAsJsonObject("data").getAsJsonObject("items")
                .getAsJsonObject("screenDevices").remove("SONY_ANDROID_TV");
        // The screenDevices edit above must come before init, which fetches this config.
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        // A count of exactly one means the Chromecast, and nothing else, was found before the cast
        // icon is clicked.
        SdkHost.waitFor("the Chromecast was not found", () -> DeviceCache.getInstance().getSortedDeviceCount() == 1);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        host.sdk.getSessionManager().onCastIconClicked(app);
        remote = SdkHost.pickScreenIn(app);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());

        VolumeClient volume = host.sdk.getSessionManager().getCurrentSession().getVolumeClient();
        // Counts every volume change callback: setVolume and setMute add one each, so the wait is
        // for 2, then for 3 after unmuting.
        AtomicInteger changes = new AtomicInteger();
        volume.addVolumeChangedListener(changes::incrementAndGet);
        volume.setVolume(0.25f);
        volume.setMute(true);
        SdkHost.waitFor("no volume change heard", () -> changes.get() == 2);
        // Compared as a float with a 1e-6 tolerance.
        assertEquals(0.25f, volume.getVolume(), 1e-6);
        assertTrue(volume.isMute());
        volume.setMute(false);
        SdkHost.waitFor("no unmute heard", () -> changes.get() == 3);
        assertFalse(volume.isMute());
    }

    @Test
    public void aVideoStoppedOnTheChromecastClosesItsPlayerCard() throws Exception {
        host = new SdkHost();
        route = MediaRouter.addCastDevice("Den Chromecast", "Chromecast", "127.0.0.2");
        CastDevice chromecast = CastDevice.getFromBundle(route.getExtras());
        // The app follows the Chromecast's own media session.
        LayoutsConfig ui = LayoutsConfig.getDefaultLayoutForBelsarioFutura();
        // No relay is set up in this test: the app follows the Chromecast's own media session
        // instead.
        ui.setChromecastSyncType(LayoutsConfig.ChromecastSyncType.GOOGLECAST);
        host.sdk.setUiConfig(ui);
        host.cloud.apps.getAsJsonObject("belsario-example").getAsJsonObject("data").getAsJsonObject("items")
                .getAsJsonObject("screenDevices").remove("SONY_ANDROID_TV");
        // The Catalogue supplies video-1's metadata, as in SmartPlayJobTest.
        host.init("belsario-example", new SmartPlayJobTest.Catalogue());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        SdkHost.waitFor("the Chromecast was not found", () -> DeviceCache.getInstance().getSortedDeviceCount() == 1);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        host.sdk.smartPlay(app, new BelsarioRequest("video-1", "video-1", 0));
        remote = SdkHost.pickScreenIn(app);
        VideoClient video = host.watchVideo();
        SdkHost.waitForState(video, "video-1", VideoStatus.PLAYER_STATE_PLAYING);
        SdkHost.playerCard(remote.get(), "Example video video-1");

        // Another phone stops the video on the Chromecast.
        GoogleApiClient otherPhone = new GoogleApiClient.Builder(app)
                .addApi(Cast.API, Cast.CastOptions.builder(chromecast, new Cast.Listener()).build()).build();
        // A second Cast client on the same device, apart from the SDK's session.
        otherPhone.connect();
        SdkHost.waitFor("the other phone did not connect", otherPhone::isConnected);
        Cast.CastApi.joinApplication(otherPhone, null);
        // Joins the running receiver app and stops its media, so the SDK can learn of the stop
        // only through the media session.
        new RemoteMediaPlayer().stop(otherPhone);
        // Polls the activity that remote holds until it is finishing.
        SdkHost.waitFor("the player card stayed open", remote.get()::isFinishing);
    }
}
