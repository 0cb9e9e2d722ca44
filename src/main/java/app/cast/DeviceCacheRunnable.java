/*
 * Runs the stage's showCard, reaching the stage through the callback it was built with.
 */
package app.cast;

public class DeviceCacheRunnable implements Runnable {

    public final DeviceCacheCallback callback;

    public DeviceCacheRunnable(final DeviceCacheCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.stage.showCard();
    }
}
