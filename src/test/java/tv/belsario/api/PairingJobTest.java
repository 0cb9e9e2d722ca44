package tv.belsario.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.function.Supplier;

import app.pairing.PairingController;
import app.pairing2.PairingCardPresenter;
import app.webos.WebOsAppControl;
import pairing.ui.PairingFragment;
import tv.belsario.standin.tv.LgWebOsTv;
import tv.belsario.standin.tv.VizioPelmenixTv;

/** A wrong PIN: the TV refuses it, the PIN card says so and asks again, and the screen is neither paired nor connected. */
@RunWith(RobolectricTestRunner.class)
// The VIZIO stand-in's TLS server runs in this JVM, where the JDK's TLS does not start with Conscrypt first among the providers.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PairingJobTest {

    private SdkHost host;
    private LgWebOsTv webOs;
    private VizioPelmenixTv vizio;

    @After
    public void stop() throws Exception {
        KindHost.closeCards();
        host.stop();
        if (webOs != null) webOs.close();
        if (vizio != null) vizio.close();
    }

    /** Through the cast icon to the PIN card, where the user types the PIN shown with each digit off by one. */
    private void typeWrongPin(Supplier<String> shown) throws Exception {
        PairingCardPresenter card = KindHost.castIconToPinCard();
        StringBuilder wrong = new StringBuilder();
        // Each digit plus one, modulo 10: "1234" becomes "2345", "9" becomes "0", so every digit
        // differs; the PIN must be digits only.
        for (char digit : shown.get().toCharArray()) wrong.append((digit - '0' + 1) % 10);
        card.submitPin(wrong.toString());
        PairingFragment view = (PairingFragment) card.fragment;
        // The card tells of the refusal by putting its error text in the instructions view.
        SdkHost.waitFor("the card did not tell of the wrong PIN", () -> view.errorText.contentEquals(view.instructionsView.getText()));
        // The same card is still the leaf: no card follows a refused PIN.
        assertTrue("the PIN card is still up", KindHost.leaf() == card);
        assertFalse(host.sdk.getSessionManager().isConnected());
    }

    @Test
    public void webOsRefusesAWrongPin() throws Exception {
        host = KindHost.active(screens -> { });
        webOs = new LgWebOsTv("4.1.0", Integer.parseInt(WebOsAppControl.PORT));
        webOs.announceTo(host.ssdp, "Living Room LG");
        typeWrongPin(() -> webOs.pin);
        // No client key: the refused PIN paired nothing.
        assertTrue(webOs.clientKeys.isEmpty());
    }

    @Test
    public void vizioRefusesAWrongPin() throws Exception {
        host = KindHost.active(screens -> { });
        vizio = new VizioPelmenixTv("Den VIZIO", Integer.parseInt(PairingController.PORT));
        vizio.announce();
        KindHost.findOverMdns("_viziocast._tcp", vizio.name);
        typeWrongPin(() -> vizio.pin);
        assertTrue(vizio.paired.isEmpty());
    }
}
