/*
 * Routes each availability result from InstalledPoller's checks. True cancels the poller's timer
 * and hands success to the UI thread through PollSuccessRunnable; false or an error counts as one
 * failed poll.
 */
package dial;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class PollCallback implements ICommandCallback<Boolean> {

    public final DialApp.InstalledPoller poller;

    public PollCallback(DialApp.InstalledPoller poller) {
        this.poller = poller;
    }

    @Override
    public void onSuccess(Boolean result) {
        if (result) {
            this.poller.timer.cancel();
            AsyncManager.runOnUI(new PollSuccessRunnable(this));
            return;
        }

        this.poller.handleFailedPoll();
    }

    @Override
    public void onFailure(BelsarioError error) {
        this.poller.handleFailedPoll();
    }
}
