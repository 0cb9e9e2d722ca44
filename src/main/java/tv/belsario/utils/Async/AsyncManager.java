/*
 * Static helpers that route work to the main looper or to two shared daemon pools: an unbounded
 * cached pool for one-off tasks and a two-thread scheduler for delayed and repeating ones.
 */
package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Where the SDK runs its work: the main looper for UI work, thread pools for the rest. */
public final class AsyncManager {

    /**
     * runOnUI always posts, even when called on the main thread, so the Runnable runs later, never
     * inline.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private static final ThreadFactory daemons = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "belsario-async");
            t.setDaemon(true);
            return t;
        }
    };

    /**
     * Creates a new thread whenever none is idle, so the number of threads has no upper bound.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool(daemons);

    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, daemons);

    private AsyncManager() {
    }

    public static boolean isMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUI(Runnable r) {
        uiHandler.post(r);
    }

    public static void runOnUIDelayed(Runnable r, long delayMs) {
        uiHandler.postDelayed(r, delayMs);
    }

    /**
     * Removes only pending posts of this same Runnable instance, so the caller has to keep the
     * reference it posted.
     */
    public static void cancelUIRunnable(Runnable r) {
        uiHandler.removeCallbacks(r);
    }

    public static Future<?> runInBackground(Runnable r) {
        return background.submit(r);
    }

    public static Future<?> scheduleTask(Runnable r, long delay, TimeUnit unit) {
        return scheduler.schedule(r, delay, unit);
    }

    /**
     * If one run throws, the later runs are suppressed; with only two scheduler threads, a long
     * run also delays the other tasks.
     */
    public static Future<?> scheduleTaskAtFixedRate(Runnable r, long initialDelay, long period, TimeUnit unit) {
        return scheduler.scheduleAtFixedRate(r, initialDelay, period, unit);
    }
}
