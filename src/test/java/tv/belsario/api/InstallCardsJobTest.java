package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import tv.belsario.R;
import tv.belsario.standin.tv.DialTv;

/**
 * With the app missing: the install cards (InstallAppState: checkAppInstalled, then on the
 * user's "install" launchAppStore, confirmAppInstall and pollAppInstalled) get the channel
 * installed from the Roku's store, then it is launched and joined on the sync channel.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallCardsJobTest {

    private SdkHost host;
    private ActivityController<RemoteActivity> remote;

    @After
    public void stop() {
        if (remote != null) remote.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void theStoreInstallsTheMissingChannelThenItConnects() throws Exception {
        host = SdkHost.activeWithRoku(new SdkHost.Adapter());
        DialTv.App channel = host.roku.dial.apps.get("BelsarioExample");
        // With the channel not installed, the flow must go through the install cards before it can
        // launch.
        channel.installed = false;

        remote = KindHost.castIcon(host, true);
        // The button exists only once the install card is inflated, so it is awaited before the
        // click.
        SdkHost.waitFor("no install card", () -> remote.get().findViewById(R.id.vzb_appInstallPrompt_installButton) != null);
        remote.get().findViewById(R.id.vzb_appInstallPrompt_installButton).performClick();
        SdkHost.waitFor("the channel was not installed", () -> channel.installed);
        SdkHost.waitFor("not connected", () -> host.sdk.getSessionManager().isConnected());
        // The exact keys sent to the Roku during the store install, in order; any extra key fails
        // the test.
        assertEquals(List.of("Home", "Lit_z", "Select"), host.roku.keys);
        // One launch only: the channel is started once, after it is installed.
        assertEquals(1, channel.launches.size());
    }
}
