/*
 * Fetches app configs from a StandInCloud started before each test and checks what the
 * ConfigManager singleton then reports. fetch resets the manager with initWithoutFetch, registers
 * one callback and passes another to fetchConfigInfo. It checks that the mode moves from not
 * started to in progress, and polls through waitFor until both callbacks give the same text. The
 * first test covers app and system settings and the IPv6 lookup; the second covers per-screen
 * configs, filters, sync channels and feature-path defaults.
 */
package tv.belsario.config.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import tv.belsario.standin.cloud.StandInCloud;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private StandInCloud cloud;
    /**
     * The same instance in every test, so state one test sets stays until fetch or stopCloud
     * resets it.
     */
    private final ConfigManager config = ConfigManager.getInstance();

    @Before
    public void startCloud() throws Exception {
        cloud = new StandInCloud(Paths.get(StandInCloud.DATA_FILE), 0);
        // Points the SDK's requests at this cloud before any fetch.
        cloud.pointSdkHere();
    }

    @After
    public void stopCloud() {
        cloud.stop();
        // Drops the callbacks fetch registered; left in place, they would also be called on the
        // next test's fetch, with the old test's answer holders.
        config.fetchCallbacks.clear();
    }

    /** Fetches the config of appId; answers "ACTIVE" or the error code, checked to be the same for a registered callback. */
    private String fetch(String appId) throws InterruptedException {
        // Resets the manager for appId without fetching, so the mode check below starts from not
        // started.
        config.initWithoutFetch(RuntimeEnvironment.getApplication(), appId, false, false, URLMode.PRODUCTION);
        assertEquals(ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE, config.getConfigMode());
        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<String> registered = new AtomicReference<>();
        // Registered before the fetch so it hears this fetch's answer.
        config.addConfigFetchCallback(callback(registered));
        config.fetchConfigInfo(callback(answer));
        // Read as soon as fetchConfigInfo returns, so the fetch must set this mode before its
        // answer can arrive.
        assertEquals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE, config.getConfigMode());
        // Waits for both holders, since the two callbacks may answer at different times.
        waitFor(() -> answer.get() != null && registered.get() != null);
        assertEquals(answer.get(), registered.get());
        return answer.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds, running the main looper's queued tasks on each
        // pass so callbacks posted there can arrive; fail ends the test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            Thread.sleep(5);
        }
    }

    private static ICommandCallback<SDKMode> callback(final AtomicReference<String> answer) {
        return new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode mode) {
                // A success gives the mode's name, such as "ACTIVE", and a failure gives the error
                // code, so both fit in one string.
                answer.set(mode.name());
            }

            @Override
            public void onFailure(BelsarioError error) {
                answer.set(error.getError());
            }
        };
    }

    @Test
    public void aKnownAppIdIsActiveWithItsConfig() throws Exception {
        assertEquals("ACTIVE", fetch("belsario-example"));

        assertEquals(ConfigMode.CONFIG_SERVICE_MODE, config.getConfigMode());
        assertEquals(SDKMode.ACTIVE, config.getSdkMode());
        assertEquals("belsario-example", config.getAppID());
        assertEquals("127.0.0.1", config.getExternalIPV4Address());
        assertFalse(config.isInTestMode());
        // All thirteen allowed types, compared as a set so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("ROKU", "CHROMECAST", "SONY_ANDROID_TV", "SONYTV_2014", "SONY_BDP",
                "SAMSUNGTV_TIZEN", "SAMSUNGTV_SMART", "LG_WEBOS", "LG_NETCAST", "VIZIO_PELMENIX", "FIRETV", "XBOX_ONE",
                "TEST_DEVICE")), config.getAllowedDeviceSet());
        // The default of 0 would show only if this path were missing from the fetched JSON.
        assertEquals(21, JSONReader.getInteger(config.getJson(),
                "data.items.discoveryModule.scanners.mdns.androidMinSupportedVersion", 0));
        assertTrue(config.getUIConfig().hasShouldShowTroubleshootingCards());
        assertFalse(config.getUIConfig().hasShouldSyncReconnect());
        assertEquals(3, config.getUIConfig().getSmartPlayCardFrequency());
        assertEquals("4.0.0", config.getSystemConfig().getLGWebOSVersionFor8DigitPinCode());

        // The stand-in is reached over IPv4 only, so the IPv6 lookup finds no address.
        config.fetchIPv6Address();
        waitFor(() -> config.ipv6 != null);
        // The lookup counts as done once ipv6 is non-null, and its result is an empty string
        // rather than null.
        assertEquals("", config.getIPv6Address());
    }

    @Test
    public void screenConfigsFiltersAndFeaturePathsHaveTheirDefaults() throws Exception {
        assertEquals("ACTIVE", fetch("belsario-example"));

        ScreenDeviceConfig roku = config.getScreenDeviceConfig("ROKU");
        assertEquals("12345", roku.mAppStoreId);
        assertEquals("BelsarioExample", roku.mDialName);
        assertEquals("ecpanddial", roku.mAppStatusMethod);
        assertEquals("ecp", roku.mAppWakeupMethod);
        assertEquals(TargetAppType.APP, roku.mTargetAppType);
        // Filters are regular expressions keyed by field; (?i) makes this match ignore case.
        assertEquals("(?i).*roku.*", roku.mFilters.get("manufacturer"));
        assertTrue(roku.mMutuallyExclusiveFilters.isEmpty());
        assertTrue(JSONReader.getBoolean(roku.mJson, "controllerInfo.canLaunchAppStore", false));
        assertFalse(roku.hasSyncMethod());
        assertNull(roku.getSyncChannelConfig());
        assertFalse(ConfigHelper.Companion.isTargetAppReceiverWithApplets("ROKU"));

        ScreenDeviceConfig vizio = config.getScreenDeviceConfig("VIZIO_PELMENIX");
        assertEquals(2, vizio.mMutuallyExclusiveFilters.size());
        // Mutually exclusive filters are groups of filter maps: two groups here, the first map of
        // the first group matching on manufacturer.
        assertEquals("(?i)vizio.*", vizio.mMutuallyExclusiveFilters.get(0).get(0).get("manufacturer"));
        assertEquals("googleHybrid", config.getScreenDeviceConfig("CHROMECAST").getSyncMethod());

        SyncChannelConfig sync = config.getScreenDeviceConfig("TEST_DEVICE").getSyncChannelConfig();
        assertEquals(SyncChannelConfig.Type.PUBNUB, sync.getType());
        assertEquals("device_id", sync.getChannelId());
        // A type with no screen config gives null, not a default config.
        assertNull(config.getScreenDeviceConfig("APPLETV"));

        assertTrue(config.getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN"));
        assertFalse(config.getFeatureBooleanConfig("discoveryModule.scanners.shouldAcceptAllSearchTargets"));
        // A feature path that is absent reads as false.
        assertFalse(config.getFeatureBooleanConfig("discoveryModule.scanners.notThere"));
        // A present integer wins over the default, 5 here, while the missing path below gives back
        // its default of 10.
        assertEquals(5, config.getFeatureIntegerConfig("discoveryModule.cache.wifiServicesLimit", 10));
        assertEquals(10, config.getFeatureIntegerConfig("discoveryModule.cache.notThere", 10));
    }
}
