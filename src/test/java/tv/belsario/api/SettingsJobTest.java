/*
 * Checks that settings made on the SDK before or after init change what it does. Logging is
 * checked by searching the Robolectric log for one init message, once with info and once with
 * verbose logging, on two hosts in turn. The theme and UI config are checked on the RemoteActivity
 * that the cast icon opens, and the device filters by comparing the cached devices with the names
 * that home discovery lists.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import app.discovery2.DeviceCache;
import app.firsttimehelp.StyleableFirstTimeHelpFragment;
import discovery.test.TestDiscovery;
import tv.belsario.homeos.discovery.HomeDevice;

/** The app's settings take effect: logging level, theme and UI config of the cards, and the device filters. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Scans every entry ShadowLog holds for this test, across both hosts of the logging test.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void initSilencesInfoLoggingButKeepsVerbose() throws Exception {
        host = new SdkHost();
        host.sdk.enableInfoLogging();
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        // This holds before the second host starts, so the log then contains no such line and a
        // match later must come from the verbose run.
        assertFalse(logged("Initializing ConfigManager"));
        host.stop();

        // A new SdkHost clears the SDK instance, so the second init starts a fresh SDK with
        // verbose logging set.
        host = new SdkHost();
        host.sdk.enableVerboseLogging();
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        assertTrue(logged("Initializing ConfigManager"));
    }

    @Test
    public void theThemeAndUiConfigShapeTheCards() throws Exception {
        host = SdkHost.activeForTestScreens(new SdkHost.Adapter());
        SdkHost.addLivingRoom();
        LayoutsConfig ui = new LayoutsConfig();
        ui.setShouldShowFirstTimeUserHelpCard(true);
        // The UI config and theme are set after init and before the cast icon is clicked, so the
        // cards opened next must pick them up.
        host.sdk.setUiConfig(ui);
        host.sdk.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        host.sdk.getSessionManager().onCastIconClicked(app);
        SdkHost.waitFor("no card shown", () -> shadowOf(app).peekNextStartedActivity() != null);
        // RemoteActivity is built from the intent the SDK started; the idle that follows lets its
        // cards attach before they are read.
        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The theme resource id given to setTheme is the one RemoteActivity was themed with.
        assertEquals(androidx.appcompat.R.style.Theme_AppCompat, (int) shadowOf(remote).callGetThemeResId());
        assertTrue("the first-time help card, styleable", remote.getSupportFragmentManager().getFragments().stream()
                .anyMatch(card -> card instanceof StyleableFirstTimeHelpFragment));
    }

    @Test
    public void excludeDevicesAndTheCloudFilterChooseTheTestScreens() throws Exception {
        host = new SdkHost();
        host.sdk.suppressHelpCard();
        // Of the test screens only these two are found; Device 4's kind is not in the app's cloud config.
        host.sdk.excludeDevices(TestDiscovery.DEVICE_2_TEST, "test_device_4_test");
        host.sdk.setUseCloudConfigForDeviceFilter(true);
        host.init("belsario-example", new SdkHost.Adapter());
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);

        // The cache counts both screens found, while the listed names below show only one, so the
        // cloud filter acts on listing, not on discovery.
        SdkHost.waitFor("Device 2 and 4 were not found", () -> DeviceCache.getInstance().getDeviceCount() == 2);
        // Waited for separately, since the listing may still lack Device 2 when the count first
        // reaches 2.
        SdkHost.waitFor("Device 2 was not listed", () -> names().contains("Device 2"));
        assertEquals(List.of("Device 2"), names());
    }

    private List<String> names() {
        // distinct collapses repeated names, so a screen listed more than once still gives one
        // entry.
        return host.sdk.getHomeDiscovery().getDevices().stream().map(HomeDevice::getFriendlyName).distinct().collect(Collectors.toList());
    }
}
