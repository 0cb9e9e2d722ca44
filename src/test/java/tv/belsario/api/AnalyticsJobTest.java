/*
 * Starts an active SDK host with test screens and adds a living-room screen. It then enables
 * analytics and listens for event types. Clicking the cast icon and picking the screen must make
 * the screen-selected event reach the listener.
 */
package tv.belsario.api;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType;

/** The app's analytics listener hears the screen that the cast icon's flow selected. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theSelectedScreenReachesTheAnalyticsListener() throws Exception {
        host = SdkHost.activeForTestScreens(new SdkHost.Adapter());
        SdkHost.addLivingRoom();
        // A copy-on-write list, so adding from the listener and reading from the wait condition
        // need no locking.
        List<VZBAnalyticsEventType> heard = new CopyOnWriteArrayList<>();
        host.sdk.getAnalyticsManager().enable();
        // Records only the event type; the attributes are ignored.
        host.sdk.getAnalyticsManager().addAnalyticsListener((type, attributes) -> heard.add(type));
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        host.sdk.getSessionManager().onCastIconClicked(app);
        SdkHost.pickScreen(app);
        // The listener may hear other events first, so the test waits only until the selection
        // event appears among them.
        SdkHost.waitFor("no selection heard", () -> heard.contains(VZBAnalyticsEventType.VZBAnalyticsEventTypeScreenDeviceSelected));
    }
}
