/*
 * Runs on the UI thread to pass a poll's final error to the caller's callback, unless another
 * notification has already set the task's done flag.
 */
package app.install;

import tv.belsario.utils.BelsarioError;

public class NotifyFailure implements Runnable {
  public NotifyFailure(PollCallback pollCallback, BelsarioError error) {
    this.pollCallback = pollCallback;
    this.error = error;
  }

  public final PollCallback pollCallback;
  public final BelsarioError error;

  @Override
  public void run() {
    if (!pollCallback.task.done) {
      pollCallback.task.done = true;
      pollCallback.task.callback.onFailure(error);
    }
  }
}
