package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.discovery2.DiscoveryManager2;
import app.pairing2.PairingCardPresenter;
import cardcontroller.LifecycleController;
import tv.belsario.standin.tv.SonyTv;

/** For SONYTV_2014: found by SSDP, a wrong PIN refused, paired with the PIN on screen, RSVP set, the app started by setActiveApp and joined. */
@RunWith(RobolectricTestRunner.class)
public class SonyJobTest {

    private SdkHost host;
    private SonyTv sony;
    private ActivityController<RemoteActivity> remote;

    /** A Sony TV on the host's LAN whose app, once started, joins the channel of the screen the phone reserved (RSVP). */
    static SonyTv sonyOn(SdkHost host) throws Exception {
        SonyTv sony = new SonyTv("Bedroom Bravia", 80, 0);
        sony.apps.add("BelsarioExample");
        sony.announceTo(host.ssdp);
        sony.onLaunch = uri -> {
            // Takes the newest RSVP, the one the phone made just before it launched the app; the
            // list is read only when the TV launches.
            JsonObject rsvp = host.cloud.rsvps.get(host.cloud.rsvps.size() - 1);
            SdkHost.startTvApp(host, rsvp.get("screen_device_id").getAsString());
        };
        return sony;
    }

    @After
    public void stop() {
        // remote and sony are still null if the test failed before setting them.
        if (remote != null) remote.pause().stop().destroy();
        if (sony != null) sony.close();
        host.stop();
        // The app leaves the foreground: discovery stops, to start afresh in the next test of this process.
        DiscoveryManager2.getInstance().onBackground();
    }

    @Test
    public void refusesAWrongPinThenPairsLaunchesAndConnects() throws Exception {
        host = KindHost.lan();
        sony = sonyOn(host);
        remote = KindHost.castIcon(host, true);
        // A wrong PIN is refused, and the TV shows a new one.
        String shown = sony.pin;
        // Sends a PIN that always differs from the one shown: 1111 if the screen shows 0000,
        // otherwise 0000.
        KindHost.pinCard().submitPin(shown.equals("0000") ? "1111" : "0000");
        // The refusal shows up as a new PIN on the TV, so the test waits for that.
        SdkHost.waitFor("no new PIN shown", () -> sony.pin != null && !sony.pin.equals(shown));
        // The wrong PIN added no client.
        assertTrue(sony.clients.isEmpty());
        KindHost.pinCard().submitPin(sony.pin);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());

        assertTrue(sony.clients.contains("Belsario Remote"));
        assertEquals("BelsarioExample", sony.running);
        // Only one RSVP is made in this test, so it is the first.
        JsonObject rsvp = host.cloud.rsvps.get(0);
        assertEquals("belsario-example", rsvp.get("app_id").getAsString());
        assertEquals("SONYTV_2014", rsvp.get("screen_device_type").getAsString());
    }

    @Test
    public void aPinSentToATvThatIsGoneFailsThePairingCard() throws Exception {
        host = KindHost.lan();
        sony = sonyOn(host);
        remote = KindHost.castIcon(host, true);
        PairingCardPresenter card = KindHost.pinCard();
        // The TV goes away after the PIN card is up but before the PIN is sent; sony.pin still
        // holds the last PIN shown.
        sony.close();
        card.submitPin(sony.pin);
        SdkHost.waitFor("the PIN card still says Checking...", () -> card.state == LifecycleController.LifecycleState.FAILED);
    }
}
