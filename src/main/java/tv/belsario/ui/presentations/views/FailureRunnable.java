package tv.belsario.ui.presentations.views;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Hands an image load failure to the callback of MainThreadCallback or ImageLoadCallback on the
 * view's thread. Failures are dropped when no callback was given.
 */
public class FailureRunnable implements Runnable {
    public final BelsarioError error;
    public final ICommandCallback callback;

    public FailureRunnable(MainThreadCallback owner, BelsarioError error) {
        this.callback = owner.callback;
        this.error = error;
    }

    public FailureRunnable(ImageLoadCallback owner, BelsarioError error) {
        this.callback = owner.callback;
        this.error = error;
    }

    @Override
    public void run() {
        // A null callback is allowed; the error is then dropped silently.
        if (callback == null) return;
        callback.onFailure(error);
    }
}
