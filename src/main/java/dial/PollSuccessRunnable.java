/*
 * Runnable posted to the UI thread that reports true to the callback originally passed to
 * pollAppInstalled.
 */
package dial;

public class PollSuccessRunnable implements Runnable {
    public final PollCallback pollCallback;

    public PollSuccessRunnable(PollCallback pollCallback) {
        this.pollCallback = pollCallback;
    }

    @Override
    public void run() {
        this.pollCallback.poller.callback.onSuccess(true);
    }
}
