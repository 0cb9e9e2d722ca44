package tv.belsario.ui.presentations.views;

import tv.belsario.utils.BelsarioError;

public class FailureRunnable implements Runnable {
    public final BelsarioError error;
    public final MainThreadCallback owner;

    public FailureRunnable(MainThreadCallback owner, BelsarioError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        // A null callback is allowed; the error is then dropped silently.
        if (owner.callback == null) return;
        owner.callback.onFailure(error);
    }
}
