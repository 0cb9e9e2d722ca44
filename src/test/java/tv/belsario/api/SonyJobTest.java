package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import activity.LayoutsHolder;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import app.pairing2.PairingCardPresenter;
import app.pairing2.SmartPlayState;
import cardcontroller.ControllerNode;
import tv.belsario.standin.SyncRelay;
import tv.belsario.standin.TvApp;
import tv.belsario.standin.tv.SonyTv;
import tv.belsario.standin.tv.SsdpResponder;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;

/** J4 for SONYTV_2014: found by SSDP, a wrong PIN refused, paired with the PIN on screen, RSVP set, the app started by setActiveApp and joined. */
@RunWith(RobolectricTestRunner.class)
public class SonyJobTest {

    private SdkHost host;
    private SonyTv sony;
    private ActivityController<RemoteActivity> remote;

    /** Starts the cloud, the sync relay and the SSDP responder on 127.0.0.1, then inits the SDK and waits until it is active. */
    static SdkHost lan() throws Exception {
        SdkHost host = new SdkHost();
        host.relay = new SyncRelay(0);
        System.setProperty(PubnubChannel.ORIGIN_PROPERTY, host.relay.getOrigin());
        host.ssdp = new SsdpResponder(0);
        host.ssdp.pointSdkHere();
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        // The app is in the foreground: discovery scans actively (also after an earlier test of this process stopped it).
        DiscoveryManager2.getInstance().onForeground();
        return host;
    }

    /** The TV starts the SDK's app, which joins the sync channel of this id. */
    static void startTvApp(SdkHost host, String channelId) {
        host.tvApp = new TvApp(SyncChannelFactory.create(SyncChannelConfigFactory.createPubnubChannelConfig(channelId)));
        host.tvApp.start(null);
    }

    /** The user taps the cast icon and, if pick, picks the screen found; the cards' activity is returned, for the test to close. */
    static ActivityController<RemoteActivity> castIcon(SdkHost host, boolean pick) throws InterruptedException {
        SdkHost.waitFor("no screen found", () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
        Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
        host.sdk.getSessionManager().onCastIconClicked(phone);
        SdkHost.waitFor("no card shown", () -> shadowOf(phone).peekNextStartedActivity() != null);
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(phone).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SmartPlayState picker = SdkHost.picker();
        if (pick && picker != null && picker.child == null) picker.onDeviceSelected(DeviceCache.getInstance().getSortedDevices().get(0));
        return remote;
    }

    /** The PIN card the running flow shows, once shown. */
    static PairingCardPresenter pinCard() throws InterruptedException {
        SdkHost.waitFor("no PIN card", () -> card() instanceof PairingCardPresenter
                && ((PairingCardPresenter) card()).fragment != null);
        return (PairingCardPresenter) card();
    }

    static ControllerNode card() {
        ControllerNode node = LayoutsHolder.getPrimaryManager().getEntryPointManager();
        while (node != null && node.child != null) node = node.child;
        return node;
    }

    /** A Sony TV on the host's LAN whose app, once started, joins the channel of the screen the phone reserved (RSVP). */
    static SonyTv sonyOn(SdkHost host) throws Exception {
        SonyTv sony = new SonyTv("Bedroom Bravia", 80, 0);
        sony.apps.add("BelsarioExample");
        sony.announceTo(host.ssdp);
        sony.onLaunch = uri -> {
            JsonObject rsvp = host.cloud.rsvps.get(host.cloud.rsvps.size() - 1);
            startTvApp(host, rsvp.get("screen_device_id").getAsString());
        };
        return sony;
    }

    @After
    public void stop() {
        if (remote != null) remote.pause().stop().destroy();
        if (sony != null) sony.close();
        host.stop();
    }

    @Test
    public void refusesAWrongPinThenPairsLaunchesAndConnects() throws Exception {
        host = lan();
        sony = sonyOn(host);
        remote = castIcon(host, true);
        // A wrong PIN is refused, and the TV shows a new one.
        String shown = sony.pin;
        pinCard().submitPin(shown.equals("0000") ? "1111" : "0000");
        SdkHost.waitFor("no new PIN shown", () -> sony.pin != null && !sony.pin.equals(shown));
        assertTrue(sony.clients.isEmpty());
        pinCard().submitPin(sony.pin);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());

        assertTrue(sony.clients.contains("Belsario Remote"));
        assertEquals("BelsarioExample", sony.running);
        JsonObject rsvp = host.cloud.rsvps.get(0);
        assertEquals("belsario-example", rsvp.get("app_id").getAsString());
        assertEquals("SONYTV_2014", rsvp.get("screen_device_type").getAsString());
    }
}
