package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J3: the cast button is unavailable with no screen and turns to disconnected once one is found. */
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
        button.addStateChangeListener(states::add);
        SdkHost.waitFor("no screen, yet not unavailable", () -> button.getCastState() == CastingState.UNAVAILABLE);

        SdkHost.addLivingRoom();
        SdkHost.waitFor("a screen, yet not disconnected", () -> button.getCastState() == CastingState.DISCONNECTED);
        assertEquals(CastingState.DISCONNECTED, states.get(states.size() - 1));
    }
}
