package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import tv.belsario.standin.tv.Roku;

/** J19: the connection is kept with hellos; when the TV leaves the LAN the phone falls back to itself, and when it is back with its app the SDK reconnects. */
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
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            Thread.sleep(20);
        }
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
        assertEquals(false, host.sdk.getSessionManager().isConnected());
        // The user leaves the app and comes back to it; it scans actively and finds the Roku gone.
        DiscoveryManager2.getInstance().onBackground();
        // Away for a moment, as a user is: the stopped SSDP sender ends before the next one starts (ending later, it
        // clears the flag the new one runs on, and no search follows).
        Thread.sleep(500);
        DiscoveryManager2.getInstance().onForeground();
        SdkHost.waitFor("the Roku is still listed", () -> DeviceCache.getInstance().getSortedDevices().isEmpty());

        // It is back on the LAN, its channel still running there, and the TV app back on the sync channel: the SDK reconnects to it.
        Roku roku = new Roku("Living Room Roku", port);
        roku.dial.app("BelsarioExample", "12345", true).running = true;
        roku.announceTo(host.ssdp);
        host.roku = roku;
        SdkHost.startTvApp(host, SdkHost.ipChannel());
        SdkHost.waitFor("not reconnected", () -> host.sdk.getSessionManager().isConnected());
        assertEquals(0, roku.dial.apps.get("BelsarioExample").launches.size());
    }
}
