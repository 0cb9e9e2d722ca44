/*
 * Runs after the store launch delay and reports true to the callback held by the given
 * DelayedStoreCallback.
 */
package app.appcontrol;

// Reports success to the wrapped store callback
public class DelayedSuccessRunnable implements Runnable {
    public final DelayedStoreCallback delayedCallback;

    public DelayedSuccessRunnable(DelayedStoreCallback delayedCallback) {
        this.delayedCallback = delayedCallback;
    }

    @Override
    public void run() {
        delayedCallback.callback.onSuccess(true);
    }
}
