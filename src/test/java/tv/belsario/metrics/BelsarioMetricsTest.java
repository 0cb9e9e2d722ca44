/*
 * Logs one metrics event and checks that it reaches the app, as a local broadcast whose extra
 * holds the event JSON. It also checks that the event reaches the StandInCloud as an upload. With
 * all events disabled, a second log must reach neither. start points the SDK at the cloud, sets up
 * the config manager without fetching and registers the receiver; stop undoes each of these,
 * together with the static and singleton state the test changes.
 */
package tv.belsario.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.standin.cloud.StandInCloud;
import tv.belsario.utils.model.session.app.AppSessionModel;

@RunWith(RobolectricTestRunner.class)
public class BelsarioMetricsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so the polling loop can read the list while the receiver adds to it.
     */
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Keeps only the event JSON text carried in the extra.
            broadcasts.add(intent.getStringExtra("tv.belsario.EXTRA.METRICS_EVENT"));
        }
    };
    private StandInCloud cloud;

    @Before
    public void start() throws Exception {
        cloud = new StandInCloud(Paths.get(StandInCloud.DATA_FILE), 0);
        cloud.pointSdkHere();
        // The metrics read the app id from this config, so no fetch is needed.
        ConfigManager.getInstance().initWithoutFetch(context, "belsario-example", false, false, URLMode.PRODUCTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter("tv.belsario.METRICS_EVENT_NOTIFICATION"));
    }

    @After
    public void stop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        // The static flag and the singleton's attributes outlive the test, so both are put back
        // here.
        MetricsDisableWorker.disableAllEvents = false;
        AppSessionModel.getInstance().setCustomAttributes(null);
        cloud.stop();
    }

    @Test
    public void anEventReachesTheAppAndTheCollectorUnlessAllEventsAreDisabled() throws Exception {
        // Custom attributes join the logged event, which is why PLAN shows up in the broadcast
        // below.
        AppSessionModel.getInstance().setCustomAttributes(new JSONObject().put("PLAN", "gold"));
        MetricsProperties properties = new MetricsProperties();
        properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, "ROKU");
        properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, MetricsProperties.Key.mobile);
        BelsarioMetrics metrics = new BelsarioMetrics(context, ConfigManager.getInstance());

        metrics.log(MetricsEvent.DEVICE_SELECTED, properties);

        // Waits up to 10 seconds for both the broadcast and the upload, idling the main looper on
        // each pass.
        long end = System.currentTimeMillis() + 10000;
        while (broadcasts.isEmpty() || cloud.metrics.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("event not delivered");
            }
            Thread.sleep(5);
        }
        JSONObject event = new JSONObject(broadcasts.get(0));
        assertEquals("DEVICE_SELECTED", event.getString("EVENT"));
        assertEquals("ROKU", event.getString("SCREEN_DEVICE_TYPE"));
        assertEquals("mobile", event.getString("REMOTE_DEVICE_SCREEN_TYPE"));
        assertEquals("gold", event.getString("PLAN"));
        JsonObject uploaded = cloud.metrics.get(0);
        assertEquals("belsario-example", uploaded.get("appId").getAsString());
        // The upload carries the id the config manager gives this device.
        assertEquals(ConfigManager.getInstance().getDeviceID(), uploaded.get("deviceId").getAsString());
        assertEquals("DEVICE_SELECTED", uploaded.getAsJsonObject("event").get("EVENT").getAsString());
        assertEquals("ROKU", uploaded.getAsJsonObject("event").get("SCREEN_DEVICE_TYPE").getAsString());

        MetricsDisableWorker.disableAllEvents = true;
        metrics.log(MetricsEvent.NEW_TV_VIEW, properties);
        // Gives any delivery of the disabled event time to land, then runs the main looper, so
        // counts still at 1 show that nothing more was sent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertEquals(1, cloud.metrics.size());
    }
}
