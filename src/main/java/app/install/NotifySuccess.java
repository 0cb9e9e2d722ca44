/*
 * Posted to the UI thread after a positive check, and reports true unless another notification has
 * already set done.
 */
package app.install;

public class NotifySuccess implements Runnable {
  public NotifySuccess(PollCallback pollCallback) {
    this.pollCallback = pollCallback;
  }

  public final PollCallback pollCallback;

  @Override
  public void run() {
    if (!pollCallback.task.done) {
      pollCallback.task.done = true;
      pollCallback.task.callback.onSuccess(true);
    }
  }
}
