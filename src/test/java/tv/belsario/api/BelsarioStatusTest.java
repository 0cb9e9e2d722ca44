/*
 * Checks BelsarioStatus.toString: each known code gives its own name, while the no-argument
 * constructor and an unknown code such as 42 both give "Generic".
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
