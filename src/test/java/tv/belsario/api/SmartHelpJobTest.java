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
import org.robolectric.RuntimeEnvironment;

/** J6: Smart Help opens its card over the app's activity, and only one flow runs at a time. */
@RunWith(RobolectricTestRunner.class)
public class SmartHelpJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void smartHelpOpensOnceFromAnActivity() throws Exception {
        host = SdkHost.activeForTestScreens(new SdkHost.Adapter());
        SdkHost.addLivingRoom();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse("not an activity", host.sdk.smartHelp(RuntimeEnvironment.getApplication()));
        assertTrue(host.sdk.smartHelp(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse("a flow is busy", host.sdk.smartHelp(app));
    }
}
