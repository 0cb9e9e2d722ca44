package tv.belsario.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;

import activity.LayoutsHolder;
import app.devicepicker.DeviceSelectionContract;
import app.dortevan.DorteVanHandler;
import tv.belsario.R;
import tv.belsario.standin.cloud.StandInCloud;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {

    private static class Adapter implements ISmartPlayAdapter {
        @Override public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {}
        @Override public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {}
        @Override public void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {}
        @Override public void playOnLocalDevice(Context context, Object video, long startPosition, boolean success) {}
    }

    private StandInCloud cloud;
    private BelsarioContext sdk;
    private Activity app;

    @Before
    public void activeSdk() throws Exception {
        cloud = new StandInCloud(Paths.get(StandInCloud.DATA_FILE), 0);
        cloud.pointSdkHere();
        // Discovery stays on the loopback interface; no screen answers there.
        System.setProperty("belsario.ssdpAddress", "127.0.0.1");
        System.setProperty("belsario.msfAddress", "127.0.0.1");
        // The phone is on Wi-Fi.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // A network watcher left by an earlier test belongs to another application.
        tv.belsario.environment.Environment.networkManager = null;
        BelsarioContext.mInstance = null;
        sdk = BelsarioContext.getInstance();
        sdk.init(RuntimeEnvironment.getApplication(), "belsario-example", new Adapter(),
                new BelsarioOptions.Builder().build());
        long end = System.currentTimeMillis() + 10000;
        while (!sdk.isActive()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("the SDK did not become active");
            }
            Thread.sleep(20);
        }
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void aFlowShowsItsCardInRemoteActivityAndHoldsOffAnotherUntilBackEndsIt() {
        DorteVanHandler flow = LayoutsHolder.getPrimaryManager().createEntryPointManager();
        flow.onCastIcon(app);
        shadowOf(Looper.getMainLooper()).idle();

        // No screen is known, so the flow waits on the device picker, which starts RemoteActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment card = remote.getSupportFragmentManager().findFragmentById(R.id.vzb_fragment_container);
        assertTrue(card instanceof DeviceSelectionContract.DeviceSelectionView);
        assertTrue(flow.isInProgress());

        assertFalse(sdk.smartHelp(app));
        assertSame(flow, LayoutsHolder.getPrimaryManager().getEntryPointManager());

        remote.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isAdded());
        assertTrue(remote.isFinishing());
        assertFalse(flow.isInProgress());
    }
}
