/*
 * Handles the result of the smart install rule check for a SmartInstallStage: success queues a
 * SmartInstallRunnable carrying the returned object through AsyncManager.runOnUI, and failure
 * finishes the stage at once.
 */
package app.cast;

import androidx.annotation.NonNull;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class SmartInstallCallback implements ICommandCallback<Object> {

    public final SmartInstallStage stage;

    public SmartInstallCallback(final SmartInstallStage stage) {
        this.stage = stage;
    }

    @Override
    public void onSuccess(@NonNull Object userObject) {
        AsyncManager.runOnUI(new SmartInstallRunnable(this, userObject));
    }

    @Override
    public void onFailure(BelsarioError error) {
        stage.finish();
    }
}
