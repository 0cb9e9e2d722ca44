package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.devicecache.LastUsedDeviceManager;
import app.discovery2.DeviceCache;
import app.settings.LocalPreferences;
import tv.belsario.standin.tv.Roku;

/** The connection is kept with hellos; when the TV leaves the LAN the phone falls back to itself, and when it is back with its app the SDK reconnects. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveJobTest {

    private SdkHost host;
    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() {
        if (remote != null) remote.pause().stop().destroy();
        host.stop();
    }

    /** As SdkHost.waitFor, with the main looper's clock (the commands' timeouts) running a second for every 20 ms, at most 20 s. */
    private static void waitFast(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20 s real bound at about 20 ms a round allows roughly 1000 looper seconds before
        // failing.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Moving the looper clock lets hello and command timeouts fire without waiting for
            // them in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            Thread.sleep(20);
        }
    }

    /** The phone joins or leaves the Wi-Fi, and the system says so. */
    private static void setWifi(boolean on) {
        SdkHost.setWifi(on);
        // Without this broadcast, receivers of connectivity changes would not learn of the new
        // Wi-Fi state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theTvGoesAwayThenComesBack() throws Exception {
        host = SdkHost.activeWithRoku(new SdkHost.Adapter());
        remote = KindHost.castIcon(host, true);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        remote.pause().stop().destroy();
        remote = null;

        // The Roku drops off the LAN, and the TV app off the sync channel.
        int port = host.roku.server.getAddress().getPort();
        host.tvApp.stop();
        host.roku.close();
        waitFast("the lost TV was not noticed", () -> DeviceStateManagerHolder.getInstance().getState()
                == DeviceStateManager.ConnectionState.PHONE_CONNECTED);
        // The fall back to the phone must also end the SDK session.
        assertEquals(false, host.sdk.getSessionManager().isConnected());
        // The phone leaves the Wi-Fi (a re-scan in the app instead can see the gone TV ON for a moment and spend the reconnect on it).
        setWifi(false);
        SdkHost.waitFor("the Roku is still listed", () -> DeviceCache.getInstance().getSortedDevices().isEmpty());
        // The user is away ten minutes: the Roku was last used that long ago.
        JSONObject lastUsed = LocalPreferences.getJson(LastUsedDeviceManager.CACHE_NAME);
        JSONObject used = lastUsed.getJSONObject("COMMON_WIFI_BSSID");
        // 10 * 60 * 1000 = 600000 ms taken off the stored timestamp makes the last use ten minutes
        // old.
        used.put(LastUsedDeviceManager.TIMESTAMP_KEY, used.getLong(LastUsedDeviceManager.TIMESTAMP_KEY) - 10 * 60 * 1000);
        LocalPreferences.putJson(LastUsedDeviceManager.CACHE_NAME, lastUsed);

        // It is back on the LAN, its channel still running there, and the TV app back on the sync channel: the SDK reconnects to it.
        Roku roku = new Roku("Living Room Roku", port);
        // The channel is already running, so reconnecting needs no launch; the last assert checks
        // that.
        roku.dial.app("BelsarioExample", "12345", true).running = true;
        roku.announceTo(host.ssdp);
        // Replaced so that stop() closes this Roku, not the closed one.
        host.roku = roku;
        SdkHost.startTvApp(host, SdkHost.ipChannel());
        // The phone rejoins the Wi-Fi.
        setWifi(true);
        SdkHost.waitFor("not reconnected", () -> host.sdk.getSessionManager().isConnected());
        // Zero launches: the SDK joins the running channel rather than launching it again.
        assertEquals(0, roku.dial.apps.get("BelsarioExample").launches.size());
    }
}
