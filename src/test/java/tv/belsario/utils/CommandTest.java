/*
 * Drives Command, MetaCommand and ExponentialRetriesCommand by hand. Probe's action only stores
 * each try's callback, so the test decides when and how each try answers, and Results records what
 * the caller is finally told. Time passes only through advance, so timeouts and retry delays fire
 * at exact millisecond marks. Each test pins down one rule, from how many tries a retry count
 * allows to cancel staying silent.
 */
package tv.belsario.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /** Keeps the callback of each try, to answer it from the test; counts cleanups. */
    static class Probe extends Command<String> {
        final List<ICommandCallback<String>> tries = new ArrayList<>();
        int cleanups;

        @Override
        public void action(ICommandCallback<String> callback) {
            // Never answers by itself, so a try stays open until the test calls the stored
            // callback; tries.size() counts how many times action ran.
            tries.add(callback);
        }

        @Override
        public void cleanup() {
            cleanups++;
        }
    }

    /** Records every callback it gets, as "ok:result" or "fail:CODE". */
    static class Results implements ICommandCallback<String> {
        final List<String> got = new ArrayList<>();

        @Override
        public void onSuccess(String result) {
            got.add("ok:" + result);
        }

        @Override
        public void onFailure(BelsarioError error) {
            got.add("fail:" + error.getError());
        }
    }

    private static void advance(long ms) {
        // Runs the main-looper tasks that fall due within the next ms milliseconds of
        // Robolectric's clock, which is how timeouts and delays fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static BelsarioError failed() {
        return BelsarioError.newError("COMMAND_FAILED", "no");
    }

    @Test
    public void retriesAfterEachFailureUpToTheCountThenReportsTheLastFailureOnce() {
        Probe probe = new Probe();
        Results results = new Results();
        probe.setRetries(2).execute(results);
        probe.tries.get(0).onFailure(failed());
        probe.tries.get(1).onFailure(failed());
        // Two retries allow three tries. The third failure starts no fourth try, and only its
        // error is reported.
        assertEquals(3, probe.tries.size());
        probe.tries.get(2).onFailure(BelsarioError.newError("APP_NOT_RUNNING", "last"));
        assertEquals(3, probe.tries.size());
        assertEquals(List.of("fail:APP_NOT_RUNNING"), results.got);
        assertEquals(1, probe.cleanups);

        Probe second = new Probe();
        Results secondResults = new Results();
        second.setRetries(3).execute(secondResults);
        second.tries.get(0).onFailure(failed());
        second.tries.get(1).onSuccess("up");
        // The success on try two ends it, though two retries were still left.
        assertEquals(2, second.tries.size());
        assertEquals(List.of("ok:up"), secondResults.got);
    }

    @Test
    public void theTimeoutSpansAllTriesAndLaterAnswersAreDropped() {
        Probe probe = new Probe();
        Results results = new Results();
        probe.setRetries(5).setTimeout(1000).execute(results);
        advance(600);
        probe.tries.get(0).onFailure(failed());
        // At 999 ms nothing is reported, although the failure at 600 ms started a second try. The
        // timeout counts from execute, not from each try, so it fires at 600 + 399 + 1 = 1000 ms.
        advance(399);
        assertEquals(List.of(), results.got);
        advance(1);
        assertEquals(List.of("fail:EXCEEDED_TIMEOUT"), results.got);
        assertEquals(1, probe.cleanups);

        // Both answers of the try still open at the timeout are dropped, and no third try starts.
        probe.tries.get(1).onSuccess("late");
        probe.tries.get(1).onFailure(failed());
        assertEquals(2, probe.tries.size());
        assertEquals(List.of("fail:EXCEEDED_TIMEOUT"), results.got);
    }

    @Test
    public void onlyTheFirstAnswerOfATryCountsAndAStaleTryIsIgnored() {
        Probe probe = new Probe();
        Results results = new Results();
        probe.setRetries(1).execute(results);
        ICommandCallback<String> first = probe.tries.get(0);
        first.onFailure(failed());
        first.onSuccess("stale");
        assertEquals(List.of(), results.got);
        probe.tries.get(1).onSuccess("a");
        // Only the first answer of try two counts; the second success and the failure are dropped.
        probe.tries.get(1).onSuccess("b");
        probe.tries.get(1).onFailure(failed());
        assertEquals(List.of("ok:a"), results.got);
        assertEquals(1, probe.cleanups);
    }

    @Test
    public void cancelStopsItWithoutACallback() {
        Probe probe = new Probe();
        Results results = new Results();
        probe.setRetries(3).setTimeout(1000).execute(results);
        // Cancel cleans up at once. After that, late answers, the 1000 ms timeout and the
        // remaining retries produce nothing, and a second cancel cleans up no more.
        probe.cancel();
        assertEquals(1, probe.cleanups);
        probe.tries.get(0).onFailure(failed());
        probe.tries.get(0).onSuccess("late");
        advance(2000);
        assertEquals(1, probe.tries.size());
        assertEquals(List.of(), results.got);
        probe.cancel();
        assertEquals(1, probe.cleanups);
    }

    @Test
    public void metaCommandRerunsTheInnerCommandOnItsTimeoutWithinItsOwn() {
        Probe inner = new Probe();
        inner.setTimeout(100);
        Results results = new Results();
        new MetaCommand<>(inner).setRetries(10).setTimeout(1000).execute(results);
        // Inner times out at 100 and 200 ms and is rerun each time, so by 250 ms three tries have
        // begun, well inside the outer 1000 ms.
        advance(250);
        assertEquals(3, inner.tries.size());
        inner.tries.get(2).onSuccess("hello");
        assertEquals(List.of("ok:hello"), results.got);

        Probe silent = new Probe();
        silent.setTimeout(300);
        Results timedOut = new Results();
        new MetaCommand<>(silent).setRetries(10).setTimeout(1000).execute(timedOut);
        // The inner command never answers, so its 300 ms timeouts drive the retries until the
        // outer timeout reports once at 1000 ms.
        advance(1000);
        assertEquals(List.of("fail:EXCEEDED_TIMEOUT"), timedOut.got);
        int tries = silent.tries.size();
        advance(1000);
        assertEquals(tries, silent.tries.size());
    }

    @Test
    public void exponentialRetriesWaitLongerBeforeEachRetry() {
        Probe inner = new Probe();
        ExponentialRetriesCommand<String> command = new ExponentialRetriesCommand<>(inner);
        command.setRetries(3);
        Results results = new Results();
        command.execute(results);
        inner.tries.get(0).onFailure(failed());
        // Default spacing: 500 ms before the first retry, then 1000 ms before the second, so each
        // delay doubles.
        advance(499);
        assertEquals(1, inner.tries.size());
        advance(1);
        inner.tries.get(1).onFailure(failed());
        advance(999);
        assertEquals(2, inner.tries.size());
        advance(1);
        assertEquals(3, inner.tries.size());

        Probe constant = new Probe();
        ExponentialRetriesCommand<String> flat = new ExponentialRetriesCommand<>(constant);
        // A multiplier of 1 keeps every delay at 500 ms, so the third try starts 500 ms after the
        // second failure.
        flat.setRetryDelayMultiplier(1);
        flat.setRetries(3);
        flat.execute(new Results());
        constant.tries.get(0).onFailure(failed());
        advance(500);
        constant.tries.get(1).onFailure(failed());
        advance(500);
        assertEquals(3, constant.tries.size());
    }
}
