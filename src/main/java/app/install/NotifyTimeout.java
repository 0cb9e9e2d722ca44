/*
 * Reports an EXCEEDED_TIMEOUT error once checks have kept returning false past the retry limit. It
 * is skipped if done is already set.
 */
package app.install;

import tv.belsario.utils.BelsarioError;

public class NotifyTimeout implements Runnable {
  public NotifyTimeout(PollCallback pollCallback) {
    this.pollCallback = pollCallback;
  }

  public final PollCallback pollCallback;

  @Override
  public void run() {
    if (!pollCallback.task.done) {
      pollCallback.task.done = true;
      pollCallback.task.callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", "Timed out polling for app install"));
    }
  }
}
