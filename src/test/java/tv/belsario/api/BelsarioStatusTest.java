package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.R;

@RunWith(RobolectricTestRunner.class)
public class BelsarioStatusTest {

    @Test
    public void eachCodeHasItsNameAndUnknownCodesReadAsGeneric() {
        assertEquals("SDKNotInitialized", new BelsarioStatus(BelsarioStatus.SDK_NOT_INITIALIZED).toString());
        assertEquals("FailedToResolveStreamInfo",
                new BelsarioStatus(BelsarioStatus.FAILED_TO_RESOLVE_STREAM_INFO).toString());
        assertEquals("Generic", new BelsarioStatus().toString());
        assertEquals("Generic", new BelsarioStatus(42).toString());
    }

    @Test
    public void remoteActivityThemeHasAnActionBar() {
        Context context = RuntimeEnvironment.getApplication();
        TypedArray a = context.obtainStyledAttributes(R.style.Theme_Belsario_Remote,
                new int[] {androidx.appcompat.R.attr.windowActionBar});
        assertTrue(a.getBoolean(0, false));
        a.recycle();
    }
}
