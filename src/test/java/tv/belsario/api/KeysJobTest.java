/*
 * Builds a keypad view and gives it the command sender made for the first listed device. It taps
 * keys and checks the key names the host's Roku records, in order.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.discovery2.DeviceCache;
import app.remote.CommandSenderFactory;
import tv.belsario.R;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;

/**
 * The keypad of the install card, given its sender by CommandSenderFactory for a Roku found by
 * SSDP, sends the keys tapped through RokuCommandSender and the Roku's controller to the Roku.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysJobTest {

    private SdkHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void keypadTapsReachTheRoku() throws Exception {
        host = SdkHost.activeWithRoku(new SdkHost.Adapter());
        KeypadRemoteView keypad = new KeypadRemoteView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Belsario_Remote));
        keypad.setKeycodeSender(CommandSenderFactory.create(DeviceCache.getInstance().getSortedDevices().get(0)));

        keypad.findViewById(R.id.pinNumOne).performClick();
        // Each wait counts all the keys received so far: 1 after the first tap, 2 after OK, then
        // 4, because tapping 2 after OK sends two keys.
        SdkHost.waitFor("1 not sent", () -> host.roku.keys.size() == 1);
        keypad.actionControlsView.getConfirmActionButton().performClick();
        SdkHost.waitFor("OK not sent", () -> host.roku.keys.size() == 2);
        keypad.findViewById(R.id.pinNumTwo).performClick();
        SdkHost.waitFor("2 not sent", () -> host.roku.keys.size() == 4);
        // Up comes before Lit_2, so the extra key sent for the tap after OK goes out ahead of the
        // digit.
        assertEquals(List.of("Lit_1", "Select", "Up", "Lit_2"), host.roku.keys);
    }
}
