/*
 * Handles the result of the cast introduction rule check for a DeviceCacheStage: success queues a
 * DeviceCacheRunnable through AsyncManager.runOnUI to show the card, and failure finishes the
 * stage at once.
 */
package app.cast;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class DeviceCacheCallback implements ICommandCallback<Boolean> {

    public final DeviceCacheStage stage;

    public DeviceCacheCallback(DeviceCacheStage stage) {
        this.stage = stage;
    }

    @Override
    public void onSuccess(Boolean canCast) {

        AsyncManager.runOnUI(new DeviceCacheRunnable(this));
    }

    @Override
    public void onFailure(BelsarioError error) {
        stage.finish();
    }
}
