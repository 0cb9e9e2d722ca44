/*
 * Polls an InstallChecker every second, starting at once, until it reports the app installed or
 * too many checks come back false or failed. Each startPolling call gets its own Timer and
 * PollTask, and every tick hands a new PollCallback to the checker. That callback counts retries
 * on the task, cancels the timer and posts one Notify runnable to the UI thread.
 */
package app.install;

import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.utils.ICommandCallback;

/**
 * Utility class for polling for if an app is installed.
 */
public class AppInstallPoller {
  public static final String TAG = "b";

  public InstallChecker checker;

  public AppInstallPoller(InstallChecker checker) {
    this.checker = checker;
  }

  public void startPolling(ICommandCallback<Boolean> callback) {
    Timer timer = new Timer();
    long period = 1000;
    timer.scheduleAtFixedRate(new PollTask(timer, callback), 0, period);
  }

  public final class PollTask extends TimerTask {
    public Timer timer;
    public ICommandCallback<Boolean> callback;
    /**
     * Polling ends once false or failed results exceed this count, which at one check per second
     * is about three minutes.
     */
    public final int MAX_RETRIES = 180;
    public int retryCount = 0;
    /**
     * Set by the first Notify runnable that runs, so any later one does nothing.
     */
    public boolean done;
    // Owning poller, reachable from the separate callback classes
    public final AppInstallPoller poller;

    public PollTask(Timer timer, ICommandCallback<Boolean> callback) {
      this.poller = AppInstallPoller.this;
      this.callback = callback;
      this.timer = timer;
      this.done = false;
    }

    @Override
    public void run() {
      checker.checkInstalled(new PollCallback(this));
    }
  }

}
