package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.pairing.PairingController;
import app.pairing2.PairingCardPresenter;
import pairing.ui.PairingFragment;
import tv.belsario.standin.tv.VizioPelmenixTv;

/** For VIZIO_PELMENIX: found over mDNS, paired over HTTPS with the PIN the TV shows, the app launched, the sync channel up. */
@RunWith(RobolectricTestRunner.class)
// The stand-in TV's TLS server runs in this JVM, where the JDK's TLS does not start with Conscrypt first among the providers.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VizioPelmenixJobTest {

    private SdkHost host;
    private VizioPelmenixTv tv;

    @After
    public void stop() throws Exception {
        KindHost.closeCards();
        host.stop();
        tv.close();
    }

    @Test
    public void theCastIconPairsAndLaunchesTheApp() throws Exception {
        // No handling of the screens list is needed here.
        host = KindHost.active(screens -> { });
        // The TV listens on the port the pairing controller uses, so pairing reaches it.
        tv = new VizioPelmenixTv("Den VIZIO", Integer.parseInt(PairingController.PORT));
        tv.announce();
        // The channel is fixed before launch; the app started on launch joins it.
        String channel = SdkHost.ipChannel();
        tv.onLaunch = (app, params) -> SdkHost.startTvApp(host, channel);
        KindHost.findOverMdns("_viziocast._tcp", tv.name);

        PairingCardPresenter card = KindHost.castIconToPinCard();
        // The card asks for as many digits as the TV's PIN has.
        assertEquals(tv.pin.length(), ((PairingFragment) card.fragment).getPinLength());
        card.submitPin(tv.pin);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        // Exactly one pairing took place.
        assertEquals(1, tv.paired.size());
        assertEquals("belsario-example", tv.running.get("APP_ID").getAsString());
    }
}
