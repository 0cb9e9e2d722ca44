/*
 * Wraps the app store launch callback. Failure is passed on at once, while success is held back by
 * the owning connection's launch delay and then delivered through a DelayedSuccessRunnable.
 */
package app.appcontrol;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

// Store callback wrapper that reports success only after the launch timeout has passed
public class DelayedStoreCallback implements ICommandCallback<Boolean> {
    public final ICommandCallback callback;
    public final DialUdapConnection owner;

    public DelayedStoreCallback(DialUdapConnection owner, ICommandCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean success) {
        // The Boolean reported by the store command is ignored. After owner.launchTimeoutMs (7000
        // ms) on the UI thread, the wrapped callback gets true.
        AsyncManager.runOnUIDelayed(new DelayedSuccessRunnable(this), owner.launchTimeoutMs);
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.d(DialUdapConnection.TAG, "Launch app store failed!");
        callback.onFailure(error);
    }
}
