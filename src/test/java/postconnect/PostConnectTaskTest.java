/*
 * Checks which device PostConnectTask targets when no screen is connected. With default
 * SmartPlayOptions it picks the local device; once the same options object asks to force-show the
 * card, it picks none. The task reads the options at call time, so a field changed after
 * setOptions is seen.
 */
package postconnect;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.DeviceInstance;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;

/** With no screen connected the video goes to the phone, unless the request asks for the card. */
@RunWith(RobolectricTestRunner.class)
public class PostConnectTaskTest {

    @Test
    public void picksThePhoneWhenNothingIsConnected() {
        // Gives the SDK singleton Robolectric's application as its context before the task is
        // used.
        BelsarioContext.getInstance().setContextForTesting(RuntimeEnvironment.getApplication());

        PostConnectTask task = new PostConnectTask();
        SmartPlayOptions options = new SmartPlayOptions();
        task.setOptions(options);
        assertSame(DeviceInstance.getLocalDevice(), task.getTargetDevice());

        // Mutates the instance already passed to setOptions; no second setOptions call is made.
        options.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        assertNull(task.getTargetDevice());
    }
}
