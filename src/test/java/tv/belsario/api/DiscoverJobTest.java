/*
 * Runs an SSDP responder with a Roku announced on it and points the SDK at it before init. The
 * Roku must then appear in home discovery with its name, manufacturer and type, and a
 * DEVICE_CACHE_CHANGED broadcast must be sent. Roku must also be listed among the cast icon's
 * allowed screen devices.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.discovery.HomeDeviceType;
import tv.belsario.standin.tv.Roku;
import tv.belsario.standin.tv.SsdpResponder;

/** A TV on the LAN shows up in the app's home discovery, with a DEVICE_CACHE_CHANGED broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {

    private SsdpResponder ssdp;
    private Roku roku;
    private SdkHost host;

    @After
    public void stop() {
        // Stops the SDK first, then closes the Roku and the responder it was announced on.
        host.stop();
        roku.close();
        ssdp.close();
    }

    @Test
    public void aRokuOnTheLanIsListed() throws Exception {
        // Port 0 binds a free port.
        ssdp = new SsdpResponder(0);
        roku = new Roku("Living Room Roku", 0);
        roku.announceTo(ssdp);
        AtomicInteger changes = new AtomicInteger();
        // The receiver only counts broadcasts of the cache-changed action sent through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { changes.incrementAndGet(); }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        host = new SdkHost();
        // Has to run before init so the SDK's discovery uses this responder.
        ssdp.pointSdkHere();
        host.init("belsario-example", new SdkHost.Adapter());

        // Waits for both a broadcast and a listed device, since either may come first.
        SdkHost.waitFor("no device listed", () -> changes.get() > 0 && !host.sdk.getHomeDiscovery().getDevices().isEmpty());
        HomeDevice tv = host.sdk.getHomeDiscovery().getDevices().get(0);
        assertEquals("Living Room Roku", tv.getFriendlyName());
        assertEquals("Roku", tv.getManufacturer());
        assertEquals(HomeDeviceType.ROKU, tv.getDeviceType());
        assertTrue(host.sdk.getCastIconProxy().getAllowedScreenDevices().contains("Roku"));
    }
}
