/*
 * Follows the cast button's state. With an active SDK and no screen it is UNAVAILABLE; finding a
 * screen turns it DISCONNECTED. Under an app id whose config is refused, the SDK stays inactive
 * and the button stays DEACTIVATED even after the device cache changes.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** The cast button is unavailable with no screen and turns to disconnected once one is found; deactivated while the SDK is inactive. */
@RunWith(RobolectricTestRunner.class)
public class CastButtonJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aFoundScreenMakesTheButtonAvailable() throws Exception {
        host = SdkHost.activeForTestScreens(new SdkHost.Adapter());
        CastIconProxy button = host.sdk.getCastIconProxy();
        List<CastingState> states = new ArrayList<>();
        // Records every state change in order, so the last entry can be checked after the wait.
        button.addStateChangeListener(states::add);
        // Waiting for UNAVAILABLE first ensures the later DISCONNECTED comes from the screen added
        // next.
        SdkHost.waitFor("no screen, yet not unavailable", () -> button.getCastState() == CastingState.UNAVAILABLE);

        SdkHost.addLivingRoom();
        // Fails if no screen has been found.
        SdkHost.waitFor("a screen, yet not disconnected", () -> button.getCastState() == CastingState.DISCONNECTED);
        assertEquals(CastingState.DISCONNECTED, states.get(states.size() - 1));
    }

    @Test
    public void anUnknownAppIdKeepsTheButtonDeactivated() throws Exception {
        host = new SdkHost();
        host.sdk.suppressHelpCard();
        host.sdk.excludeDevices("none");
        AtomicBoolean refused = new AtomicBoolean();
        // The listener is added before init so the config refusal from init is not missed.
        host.sdk.addListener(new ICommandCallback<Boolean>() {
            @Override public void onSuccess(Boolean active) { }
            @Override public void onFailure(BelsarioError error) { refused.set(true); }
        });
        host.init("no-such-app", new SdkHost.Adapter());
        // The config for the unknown id is refused through onFailure.
        SdkHost.waitFor("the config was not refused", refused::get);

        // The SDK lists no screen while inactive, but the device cache still changes.
        SdkHost.discoverLivingRoom();
        // Runs the state updates posted to the main thread before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CastingState.DEACTIVATED, host.sdk.getCastIconProxy().getCastState());
    }
}
