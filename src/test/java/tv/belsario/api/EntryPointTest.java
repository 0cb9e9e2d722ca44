/*
 * Starts an active SDK and a plain activity, then opens the cast-icon entry point with no screen
 * known. The flow starts RemoteActivity, which shows the device-selection card. While the flow is
 * in progress, smartHelp is refused and the entry-point manager keeps the same flow. Pressing back
 * removes the card, finishes the activity and ends the flow.
 */
package tv.belsario.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import activity.LayoutsHolder;
import app.devicepicker.DeviceSelectionContract;
import app.entrypoint.EntryPointHandler;
import tv.belsario.R;

@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {

    private SdkHost host;
    private BelsarioContext sdk;
    private Activity app;

    @Before
    public void activeSdk() throws Exception {
        host = SdkHost.active(new SdkHost.Adapter());
        sdk = host.sdk;
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    @Test
    public void aFlowShowsItsCardInRemoteActivityAndHoldsOffAnotherUntilBackEndsIt() {
        // A new entry-point handler from the primary manager; the test later checks that the
        // manager still holds this same one.
        EntryPointHandler flow = LayoutsHolder.getPrimaryManager().createEntryPointManager();
        flow.onCastIcon(app);
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // No screen is known, so the flow waits on the device picker, which starts RemoteActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        // RemoteActivity is started from the intent the flow recorded on the app activity.
        assertNotNull(started);
        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The card is the fragment placed in the SDK's fragment container.
        Fragment card = remote.getSupportFragmentManager().findFragmentById(R.id.vzb_fragment_container);
        assertTrue(card instanceof DeviceSelectionContract.DeviceSelectionView);
        assertTrue(flow.isInProgress());

        // smartHelp returns false while another flow is in progress, and the manager still holds
        // the first flow.
        assertFalse(sdk.smartHelp(app));
        assertSame(flow, LayoutsHolder.getPrimaryManager().getEntryPointManager());

        remote.onBackPressed();
        // Runs the main-thread work queued by back before the card, activity and flow are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isAdded());
        assertTrue(remote.isFinishing());
        assertFalse(flow.isInProgress());
    }
}
