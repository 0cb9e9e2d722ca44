package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;

import app.device.DeviceType;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import tv.belsario.standin.tv.SamsungMsfTv;

/** For the Samsung MSF kinds: found by the MSF discover, the app checked over REST, started on the channel web socket and joined. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SamsungJobTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        // Each case is a device type with a model; the model decides which type the SDK sees,
        // checked below.
        return Arrays.asList(new Object[][]{{DeviceType.SAMSUNGTV_SMART, "14_X12_BT"}, {DeviceType.SAMSUNGTV_TIZEN, "16_HAWKM_UHD"}});
    }

    private final DeviceType kind;
    private final String model;
    private SdkHost host;
    private SamsungMsfTv tv;
    private ActivityController<RemoteActivity> remote;

    public SamsungJobTest(DeviceType kind, String model) {
        this.kind = kind;
        this.model = model;
    }

    @After
    public void stop() {
        if (remote != null) remote.pause().stop().destroy();
        if (tv != null) tv.close();
        host.stop();
        // The app leaves the foreground: discovery stops, to start afresh in the next case of this process.
        DiscoveryManager2.getInstance().onBackground();
    }

    @Test
    public void launchesTheInstalledAppAndConnects() throws Exception {
        tv = new SamsungMsfTv("Samsung " + model, model, 0);
        // Set up before KindHost.lan(), whose active scan starts at once.
        tv.pointSdkHere();
        // Installed already, so the REST check finds the app and no install is needed.
        tv.installed.add("BelsarioEx01");
        host = KindHost.lan();
        // The TV's app joins the channel of its addresses, "ext_ip:int_ip".
        String channel = SdkHost.ipChannel();
        tv.onLaunch = (app, params) -> SdkHost.startTvApp(host, channel);
        SdkHost.waitFor("the Samsung TV was not found", () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
        assertEquals(kind, DeviceCache.getInstance().getSortedDevices().get(0).getDeviceType());

        remote = KindHost.castIcon(host, true);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        // Launched and in the foreground, not only listed as running.
        assertEquals("BelsarioEx01", tv.foreground);
        assertTrue(tv.running.contains("BelsarioEx01"));
    }
}
