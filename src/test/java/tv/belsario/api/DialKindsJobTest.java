package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;

import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import tv.belsario.standin.tv.DialTv;

/**
 * For the DIAL kinds: found by SSDP, picked on the cast icon's card, the app launched over DIAL
 * and joined on the sync channel. VIZIO is no row: SsdpService classes a VIZIO DIAL device
 * BAD_DEVICE (its TVs are found over mDNS as VIZIO_PELMENIX), so no discovery yields that kind.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DialKindsJobTest {

    /** The channel the TV app joins, from what it knows of itself. */
    interface Channel {
        /**
         * May throw, since working out the channel can fail.
         */
        String of(DialTv tv) throws Exception;
    }

    /** "ext_ip:int_ip", from the TV's addresses. */
    static final Channel BY_IP = tv -> SdkHost.ipChannel();
    /** "device_id", the TV's own. */
    static final Channel BY_DEVICE_ID = tv -> tv.udn;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        // Each row pairs a DIAL kind with the way its TV app names the sync channel.
        return Arrays.asList(new Object[][]{
                {DialTv.Kind.SONY_BDP, BY_DEVICE_ID},
                {DialTv.Kind.XBOX_ONE, BY_IP},
        });
    }

    private final DialTv.Kind kind;
    private final Channel channel;
    private SdkHost host;
    private DialTv tv;

    public DialKindsJobTest(DialTv.Kind kind, Channel channel) {
        this.kind = kind;
        this.channel = channel;
    }

    /**
     * A started SDK with this DIAL device on the LAN, announced over SSDP; its app, once started,
     * joins the sync channel that channel names for it.
     */
    static void withTv(SdkHost host, DialTv tv, Channel channel) throws Exception {
        // The relay and SSDP must be running before the TV announces to them.
        host.startRelayAndSsdp();
        tv.announceTo(host.ssdp);
        // Runs when the DIAL launch reaches the TV; the checked exception is wrapped because the
        // callback cannot throw it.
        tv.onLaunch = (app, params) -> {
            try {
                SdkHost.startTvApp(host, channel.of(tv));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        host.init("belsario-example", new SdkHost.Adapter());
        // An inactive SDK lists no screen, so discovery is only awaited after activation.
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        // The app comes to the foreground: discovery scans actively (after an earlier row of this process stopped it).
        DiscoveryManager2.getInstance().onForeground();
        SdkHost.waitFor(tv.friendlyName + " was not found", () -> !DeviceCache.getInstance().getSortedDevices().isEmpty());
    }

    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() {
        if (remote != null) remote.pause().stop().destroy();
        host.stop();
        // The TV is closed after the host, so the SDK stops before its device disappears.
        tv.close();
        // The app leaves the foreground: discovery stops, to start afresh in the next row of this process.
        DiscoveryManager2.getInstance().onBackground();
    }

    @Test
    public void theCastIconConnectsToTheScreenApp() throws Exception {
        tv = new DialTv(kind, "Den " + kind, 0);
        DialTv.App app = tv.app("BelsarioExample", "BelsarioExample", true);
        host = new SdkHost();
        withTv(host, tv, channel);
        remote = KindHost.castIcon(host, true);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        // The connected device's type name must equal the kind's name.
        assertEquals(kind.name(), DeviceStateManagerHolder.getInstance().getCurrentDevice().getDeviceType().name());
        // The cast icon launches the app once, not again on joining.
        assertEquals(1, app.launches.size());
    }
}
