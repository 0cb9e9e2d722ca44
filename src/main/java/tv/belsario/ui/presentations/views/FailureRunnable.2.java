package tv.belsario.ui.presentations.views;

import tv.belsario.utils.BelsarioError;

/**
 * Failures are dropped when no callback was given.
 */
public class FailureRunnable implements Runnable {
    public final BelsarioError error;
    public final ImageLoadCallback owner;

    public FailureRunnable(ImageLoadCallback owner, BelsarioError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onFailure(error);
        }
    }
}
