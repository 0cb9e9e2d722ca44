/*
 * Runs the cast-icon flow against LG TVs of the webOS and NetCast kinds announced over SSDP,
 * submits on the PIN card the PIN the TV holds, and waits for the session to connect. Each test
 * sets the TV's launch hook to start the TV app on a sync channel, so the launch is what brings
 * the connection up. The checks then read what the TV recorded, such as client keys, installed and
 * foreground apps, pairing and DIAL state, or the PIN stored when the card confirms.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import app.pairing2.PairingCardPresenter;
import app.settings.LocalPreferences;
import app.webos.WebOsAppControl;
import pairing.ui.PairingFragment;
import tv.belsario.standin.tv.LgNetcast;
import tv.belsario.standin.tv.LgWebOsTv;

/** For the LG kinds: found by SSDP, paired with the PIN the TV shows, the app launched, the sync channel up. */
@RunWith(RobolectricTestRunner.class)
public class LgJobTest {

    private SdkHost host;
    private LgWebOsTv webOs;
    private LgNetcast netcast;

    @After
    public void stop() {
        // Cards are closed first so that the next test's flow opens them anew. Only the TV that a
        // test made is non-null, and only that one is closed.
        KindHost.closeCards();
        host.stop();
        if (webOs != null) webOs.close();
        if (netcast != null) netcast.close();
    }

    /** Through the cast icon to the TV, the PIN card asking as many digits as the TV shows, until the TV app is connected. */
    private void connect(Supplier<String> pin) throws Exception {
        PairingCardPresenter card = KindHost.castIconToPinCard();
        // The PIN is read through the supplier only once the card is shown. The card must ask for
        // exactly as many digits as the PIN has.
        assertEquals(pin.get().length(), ((PairingFragment) card.fragment).getPinLength());
        card.submitPin(pin.get());
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
    }

    @Test
    public void webOsLaunchesTheWebApp() throws Exception {
        host = KindHost.active(screens -> { });
        webOs = new LgWebOsTv("4.1.0", Integer.parseInt(WebOsAppControl.PORT));
        webOs.announceTo(host.ssdp, "Living Room LG");
        // The webOS web app is started on the channel it was launched with, taken from its
        // deviceid parameter.
        webOs.onLaunch = (app, params) -> SdkHost.startTvApp(host, params.get("deviceid"));
        connect(() -> webOs.pin);
        assertEquals("tv.belsario.example", webOs.webApp);
        assertEquals(1, webOs.clientKeys.size());
    }

    /** With the config's appType "full": the app, not yet on the TV, is installed from its store (ENTER on its page), then launched. */
    @Test
    public void webOsFullAppIsInstalledFromTheStoreThenLaunched() throws Exception {
        host = KindHost.active(screens -> {
            JsonObject lg = screens.getAsJsonObject("LG_WEBOS");
            lg.addProperty("appType", "full");
            lg.getAsJsonObject("controllerInfo").addProperty("postAppStoreLaunchWaitTimeInMilliseconds", 500);
        });
        webOs = new LgWebOsTv("3.5.0", Integer.parseInt(WebOsAppControl.PORT));
        webOs.announceTo(host.ssdp, "Living Room LG");
        // The channel is fixed here rather than taken from the launch parameters, and the same
        // value is handed to the TV app when the app is launched.
        String channel = SdkHost.ipChannel();
        webOs.onLaunch = (app, params) -> SdkHost.startTvApp(host, channel);
        connect(() -> webOs.pin);
        assertTrue(webOs.installed.contains("tv.belsario.example"));
        assertEquals("tv.belsario.example", webOs.foreground);
        // With a full app, nothing is launched as a web app.
        assertEquals(null, webOs.webApp);
    }

    @Test
    public void netcastLaunchesOverDial() throws Exception {
        host = KindHost.active(screens -> { });
        netcast = new LgNetcast("Bedroom LG", 8080, 56789);
        netcast.dial.app("BelsarioExample", "101", true);
        netcast.announceTo(host.ssdp);
        String channel = SdkHost.ipChannel();
        netcast.dial.onLaunch = (app, params) -> SdkHost.startTvApp(host, channel);
        connect(() -> netcast.pin);
        assertTrue(netcast.paired);
        assertTrue(netcast.dial.apps.get("BelsarioExample").running);
    }

    @Test
    public void netcastKeepsThePinOnceThePinCardConfirmsIt() throws Exception {
        host = KindHost.active(screens -> { });
        netcast = new LgNetcast("Study LG", 8080, 56789);
        netcast.dial.app("BelsarioExample", "101", true);
        netcast.announceTo(host.ssdp);
        PairingCardPresenter card = KindHost.castIconToPinCard();
        // A copy-on-write list lets the wait below read it while the text listener adds to it.
        List<String> keptWhenConfirmed = new CopyOnWriteArrayList<>();
        ((PairingFragment) card.fragment).instructionsView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable text) { }
            @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The stored PIN is read at the moment the instructions turn to Confirmed!, so the
                // test sees what had been kept by then and not later.
                if (text.toString().equals("Confirmed!")) keptWhenConfirmed.add(LocalPreferences.getNetcastPin(netcast.dial.udn));
            }
        });
        String pin = netcast.pin;
        card.submitPin(pin);
        SdkHost.waitFor("the PIN card did not confirm", () -> !keptWhenConfirmed.isEmpty());
        // A single entry equal to the typed PIN means the text turned to Confirmed! once and the
        // PIN was already stored at that point.
        assertEquals(List.of(pin), keptWhenConfirmed);
    }
}
