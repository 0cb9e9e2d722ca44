/*
 * Unit tests of the BelsarioContext singleton, each starting from a new instance. validateInitArgs
 * checks its arguments in a fixed order and logs one error for the first bad one. init does
 * nothing when the context is already initialized or when the device is in television mode.
 * smartPlay before init answers the request's callback with SDK_NOT_INITIALIZED.
 */
package tv.belsario.api;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class BelsarioContextTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BelsarioOptions options = new BelsarioOptions.Builder().build();

    /**
     * Empty implementations; it only has to be a non-null ISmartPlayAdapter.
     */
    private static class Adapter implements ISmartPlayAdapter {
        @Override public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {}
        @Override public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {}
        @Override public void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {}
        @Override public void playOnLocalDevice(Context context, Object video, long startPosition, boolean success) {}
    }

    @Before
    public void freshContext() {
        // Clearing the static instance makes getInstance build a new context, so flags and fields
        // set in one test do not reach the next.
        BelsarioContext.mInstance = null;
    }

    /** Returns the one error that validateInitArgs logs for a refused set of arguments. */
    private String firstProblem(Application application, String appId, ISmartPlayAdapter adapter, BelsarioOptions belsarioOptions) {
        // Clears the log so that only this call's messages are counted; exactly one VZBSDK entry
        // shows that validation stops at the first problem.
        ShadowLog.clear();
        assertFalse(BelsarioContext.getInstance().validateInitArgs(application, appId, adapter, belsarioOptions));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VZBSDK");
        assertEquals(1, logs.size());
        return logs.get(0).msg;
    }

    @Test
    public void validateInitArgsChecksApplicationThenAppIdThenAdapterThenOptions() {
        // Each line fixes one more argument, so each message names the next check in order; an
        // empty app id is refused just as a null one would be.
        assertThat(firstProblem(null, null, null, null), containsString("null Application"));
        assertThat(firstProblem(app, "", null, null), containsString("empty app Id"));
        assertThat(firstProblem(app, "appId", null, null), containsString("null ISmartPlayAdapter"));
        assertThat(firstProblem(app, "appId", new Adapter(), null), containsString("null BelsarioOptions"));
        assertTrue(BelsarioContext.getInstance().validateInitArgs(app, "appId", new Adapter(), options));
    }

    @Test
    public void aSecondInitIsIgnored() {
        BelsarioContext context = BelsarioContext.getInstance();
        ISmartPlayAdapter first = new Adapter();
        // Marks the context initialized by hand without running init, so no Application context is
        // stored.
        context.mSmartPlayAdapter = first;
        context.mIsInitialized = true;

        context.init(app, "appId", new Adapter(), options);

        // The first adapter is kept and the context stays null, showing the second init returned
        // before storing anything.
        assertSame(first, context.getSmartPlayAdapter());
        assertNull(context.getContext());
    }

    @Test
    public void initIsRefusedOnATelevision() {
        // Sets the Robolectric UiModeManager to television mode before init.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        BelsarioContext context = BelsarioContext.getInstance();

        context.init(app, "appId", new Adapter(), options);

        assertFalse(context.mIsInitialized);
        assertNull(context.getSmartPlayAdapter());
        assertNull(context.getContext());
    }

    @Test
    public void smartPlayBeforeInitAnswersTheRequestWithSdkNotInitialized() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BelsarioRequest request = new BelsarioRequest(new Object(), "guid", 0L);
        // An array so the lambda can write to it; -1 would mean the callback never ran.
        int[] status = {-1};
        request.setCallback(s -> status[0] = s.getStatusCode());

        BelsarioContext.getInstance().smartPlay(activity, request, new SmartPlayOptions());

        assertEquals(BelsarioStatus.SDK_NOT_INITIALIZED, status[0]);
    }
}
