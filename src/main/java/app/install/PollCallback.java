/*
 * Receives the result of one install check and decides whether polling ends. False results and
 * errors share the task's retry counter. On success, or once the limit is passed, it cancels the
 * timer and posts a Notify runnable to the UI thread.
 */
package app.install;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Handles the result of a single install check.
 */
public class PollCallback implements ICommandCallback<Boolean>{

  public PollCallback(AppInstallPoller.PollTask task) {
    this.task = task;
  }

  public final AppInstallPoller.PollTask task;

  @Override
  public void onSuccess(Boolean success) {
    if (success) {
      // Cancelling stops further ticks, and the done flag in the Notify runnables keeps the caller
      // to one result if other callbacks arrive later.
      task.timer.cancel();
      AsyncManager.runOnUI(new NotifySuccess(this));
    } else {
      task.retryCount++;
      // The test is strictly greater than, so with MAX_RETRIES at 180 the 181st false or failed
      // result ends polling.
      if (task.retryCount > task.MAX_RETRIES) {
        task.timer.cancel();
        AsyncManager.runOnUI(new NotifyTimeout(this));
      } else {
        Logger.d(AppInstallPoller.TAG,
            "Polling for app with id = " + task.poller.checker.getAppId() + "; retry = " + task.retryCount
                + " prev call falsed");
      }
    }
  }

  @Override
  public void onFailure(BelsarioError error) {
    task.retryCount++;
    if (task.retryCount > task.MAX_RETRIES) {
      task.timer.cancel();
      // The error passed on is the one from the last failed check.
      AsyncManager.runOnUI(new NotifyFailure(this, error));
    } else {
      Logger.d(AppInstallPoller.TAG,
          "Polling for app with id = " + task.poller.checker.getAppId() + "; retry = " + task.retryCount
              + " prev call failed");
    }
  }
}
