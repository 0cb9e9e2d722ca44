/*
 * Starts the SDK under an app id and plays a video without an activity, which sends the app back
 * to the phone and logs the view there. Under an id whose config is refused, nothing reaches the
 * cloud collector. Under a known id, once active, the NEW_MOBILE_VIEW event carries the app id,
 * the option's custom attribute and an attribute added later.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** The SDK's events reach the cloud's collector only once it is active, with the app's custom attributes. */
@RunWith(RobolectricTestRunner.class)
public class CloudMetricsJobTest {

    private SdkHost host;
    private final AtomicInteger metadataAsked = new AtomicInteger();
    /**
     * Shared by both init calls; only the first, refused init sets it.
     */
    private final AtomicBoolean refused = new AtomicBoolean();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Replaces host on each call, so the first host has to be stopped before the second init.
     */
    private void init(String appId) throws Exception {
        host = new SdkHost();
        host.sdk.addListener(new ICommandCallback<Boolean>() {
            @Override public void onSuccess(Boolean active) { }
            @Override public void onFailure(BelsarioError error) { refused.set(true); }
        });
        // The catalogue counts metadata requests so playWithoutActivity can tell that its own play
        // reached the adapter.
        host.sdk.init(RuntimeEnvironment.getApplication(), appId, new SmartPlayJobTest.Catalogue() {
            @Override
            public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
                metadataAsked.incrementAndGet();
                super.getMetadataFromVideo(video, callback);
            }
        }, new BelsarioOptions.Builder().setCustomMetricsAttributes(new JSONObject().put("plan", "gold")).build());
    }

    /** Called without an activity, smartPlay sends the app back to the phone and logs the view on the phone. */
    private void playWithoutActivity() throws InterruptedException {
        // The count is read before playing, so the wait needs a metadata request made by this call
        // and not an earlier one.
        int asked = metadataAsked.get();
        AtomicBoolean toPhone = new AtomicBoolean();
        BelsarioRequest request = new BelsarioRequest("video-1", "video-1", 0);
        request.setCallback(status -> toPhone.set(true));
        // Passes the Application, not an activity, which is the case that sends the app back to
        // the phone.
        host.sdk.smartPlay(RuntimeEnvironment.getApplication(), request);
        SdkHost.waitFor("not sent back to the phone", () -> toPhone.get() && metadataAsked.get() > asked);
    }

    @Test
    public void eventsReachTheCloudOnlyWhileActiveWithTheAppsAttributes() throws Exception {
        init("no-such-app");
        SdkHost.waitFor("the config fetch did not fail", refused::get);
        playWithoutActivity();
        // A fixed pause gives any send time to happen, so the empty metrics list shows that
        // nothing was sent while inactive.
        Thread.sleep(1000);
        assertTrue("sent while inactive", host.cloud.metrics.isEmpty());
        host.stop();

        init("belsario-example");
        SdkHost.waitFor("the SDK did not become active", host.sdk::isActive);
        // Added after the SDK became active and before playing, so it must appear in the event
        // together with plan.
        host.sdk.addCustomEventAttributes(new JSONObject().put("screen", "home"));
        playWithoutActivity();
        SdkHost.waitFor("no mobile view collected", () -> host.cloud.metrics.stream()
                .anyMatch(m -> "NEW_MOBILE_VIEW".equals(m.getAsJsonObject("event").get("EVENT").getAsString())));
        // The first NEW_MOBILE_VIEW metric; other events may come before it.
        JsonObject sent = host.cloud.metrics.stream()
                .filter(m -> "NEW_MOBILE_VIEW".equals(m.getAsJsonObject("event").get("EVENT").getAsString())).findFirst().get();
        assertEquals("belsario-example", sent.get("appId").getAsString());
        assertEquals("gold", sent.getAsJsonObject("event").get("plan").getAsString());
        assertEquals("home", sent.getAsJsonObject("event").get("screen").getAsString());
    }
}
