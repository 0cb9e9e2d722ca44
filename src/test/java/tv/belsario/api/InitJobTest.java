/*
 * Initialises the SDK with an app id and records in one shared list what its listener and a local
 * SDK_MODE_CHANGED broadcast report. Each test can then check both the active flag and the order
 * of the two signals. A known id ends active with the listener told true; an unknown id ends
 * inactive with the listener's failure.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.ArrayList;
import java.util.List;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Init fetches the config; the app hears the outcome through its listener and a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    private SdkHost host;
    /**
     * JUnit makes a new test instance for each method, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * The receiver and the listener are registered before init so that neither outcome can be
     * missed. Only the broadcast is awaited, because the assertions expect the listener's entry to
     * come first.
     */
    private void initAndWait(String appId) throws Exception {
        host = new SdkHost();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { heard.add("broadcast"); }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));
        host.sdk.addListener(new ICommandCallback<Boolean>() {
            @Override public void onSuccess(Boolean active) { heard.add("active " + active); }
            @Override public void onFailure(BelsarioError error) { heard.add(error.getError()); }
        });
        host.init(appId, new SdkHost.Adapter());
        SdkHost.waitFor("no SDK_MODE_CHANGED", () -> heard.contains("broadcast"));
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aKnownAppIdMakesTheSdkActive() throws Exception {
        initAndWait("belsario-example");
        assertTrue(host.sdk.isActive());
        assertEquals(List.of("active true", "broadcast"), heard);
    }

    @Test
    public void anUnknownAppIdLeavesItInactive() throws Exception {
        initAndWait("no-such-app");
        assertFalse(host.sdk.isActive());
        assertEquals(List.of("GENERIC_ERROR", "broadcast"), heard);
    }
}
