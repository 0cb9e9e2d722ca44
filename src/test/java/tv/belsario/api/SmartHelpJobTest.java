/*
 * Checks when Smart Help may start and what happens when a TV is picked on its introduction card.
 * Each test starts the SDK with the test screens allowed and the help card suppressed, adds the
 * Living Room, and then calls smartHelp from a built Activity. The first test checks its answer
 * for a non-activity context, for an activity and for a second call while the flow runs; the
 * second builds the RemoteActivity it opens, picks a screen and follows the cards until the
 * session connects and the activity finishes.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.Supplier;

import app.appcontrol.AppStatusConfig;
import app.cast.intro.IntroductionFragment;
import app.device.DeviceType;
import app.discovery2.DeviceCache;
import device2.ServiceType;
import devicecard.DeviceCardFragment;
import discovery.test.TestDiscovery;

/** Smart Help opens its card over the app's activity, and only one flow runs at a time; a TV picked on it connects. */
@RunWith(RobolectricTestRunner.class)
public class SmartHelpJobTest {

    private SdkHost host;
    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() {
        // Only the second test sets remote; it is paused, stopped and destroyed before the host
        // shuts down.
        if (remote != null) remote.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void smartHelpOpensOnceFromAnActivity() throws Exception {
        host = SdkHost.activeForTestScreens(new SdkHost.Adapter());
        SdkHost.addLivingRoom();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // The application context is not an activity, so the call refuses and opens nothing.
        assertFalse("not an activity", host.sdk.smartHelp(RuntimeEnvironment.getApplication()));
        assertTrue(host.sdk.smartHelp(app));
        // Runs pending main-looper work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The flow from the call before is still running, so this second call is refused.
        assertFalse("a flow is busy", host.sdk.smartHelp(app));
    }

    @Test
    public void aTvPickedOnTheIntroductionShowsItConnecting() throws Exception {
        host = SdkHost.activeForTestScreens(new SdkHost.Adapter());
        SdkHost.addLivingRoom();
        TestDiscovery.getInstance().addDeviceAndSetMode(DeviceType.TEST_DEVICE, ServiceType.TEST, "Den", "den", "test_ip_den", "den",
                new AppStatusConfig.AppStatusConfigBuilder().setStopDelayMs(100).build(), true);
        // Both screens must be listed before Smart Help starts, so the introduction can offer
        // either.
        SdkHost.waitFor("the Den was not found", () -> DeviceCache.getInstance().getSortedDeviceCount() == 2);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(host.sdk.smartHelp(app));
        SdkHost.waitFor("no card shown", () -> shadowOf(app).peekNextStartedActivity() != null);
        remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // A supplier re-reads the fragment list at each check, as cards are replaced while the
        // flow advances.
        Supplier<List<Fragment>> cards = remote.get().getSupportFragmentManager()::getFragments;
        SdkHost.waitFor("no introduction card", () -> !cards.get().isEmpty() && cards.get().get(0) instanceof IntroductionFragment);

        ((IntroductionFragment) cards.get().get(0)).selectDevice(DeviceCache.getInstance().getSortedDevices().get(0));
        SdkHost.waitFor("no connecting card", () -> cards.get().size() == 1 && cards.get().get(0) instanceof DeviceCardFragment);
        // While the connecting card shows, the activity is still open; it finishes only after the
        // session connects.
        assertFalse(remote.get().isFinishing());
        SdkHost.waitFor("not connected", host.sdk.getSessionManager()::isConnected);
        // Smart Help ends with the TV connected, and closes its cards.
        SdkHost.waitFor("RemoteActivity left open", remote.get()::isFinishing);
    }
}
