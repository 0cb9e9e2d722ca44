package tv.belsario.utils;

import tv.belsario.utils.Async.AsyncManager;

/**
 * A unit of asynchronous work. {@link #execute} runs {@link #action}; a failed run is retried up to
 * the number set with {@link #setRetries}; past the timeout set with {@link #setTimeout} (counted
 * from execute, over all tries) it fails with EXCEEDED_TIMEOUT. The callback is called once, after
 * {@link #cleanup}; results that come after that, or after {@link #cancel}, are dropped.
 */
public abstract class Command<T> {

    public final String LOG_TAG = getClass().getSimpleName();

    private int retries;
    private long timeoutMs;

    private ICommandCallback<T> callback;
    /**
     * Starts finished, so before the first execute a late result, a retry or cancel does nothing.
     */
    private boolean finished = true;
    private int triesLeft;
    /**
     * Raised on every attempt; results carrying an older number are dropped, so a slow earlier
     * attempt cannot end a later one.
     */
    private int token;
    private Runnable timeoutTask;
    private Runnable retryTask;

    public abstract void action(ICommandCallback<T> callback);

    public Command<T> setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public Command<T> setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public void execute(ICommandCallback<T> callback) {
        synchronized (this) {
            // A repeated execute drops the previous run's timers; its callback is replaced and
            // never called.
            stopTimers();
            this.callback = callback;
            finished = false;
            triesLeft = retries;
            if (timeoutMs > 0) {
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        // Passes the task itself so a timer left from an earlier execute is told
                        // apart by identity and ignored.
                        onTimeout(this);
                    }
                };
                AsyncManager.runOnUIDelayed(timeoutTask, timeoutMs);
            }
        }
        // Outside the lock, because the action may call back at once and finish then runs cleanup
        // and the callback.
        runAction();
    }

    /** Stops the command: no callback follows. */
    public void cancel() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            callback = null;
            stopTimers();
        }
        cleanup();
    }

    /** Releases what the action holds; runs once when the command ends, however it ends. */
    public void cleanup() {
    }

    /** Wait before retry number {@code retry} (1 for the first retry); 0 retries at once. */
    protected long getRetryDelay(int retry) {
        return 0;
    }

    private void runAction() {
        final int attempt;
        synchronized (this) {
            if (finished) {
                return;
            }
            attempt = ++token;
        }
        action(new ICommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                finish(attempt, true, result, null);
            }

            @Override
            public void onFailure(BelsarioError error) {
                onAttemptFailure(attempt, error);
            }
        });
    }

    private void onAttemptFailure(int attempt, BelsarioError error) {
        long delay;
        synchronized (this) {
            if (finished || attempt != token) {
                return;
            }
            if (triesLeft <= 0) {
                delay = -1;
            } else {
                // Retry number counts up from 1: with retries 3, triesLeft goes 3→2 for retry 1,
                // then 2 and 3. Zero or negative retries fail at once.
                delay = getRetryDelay(retries - --triesLeft);
            }
            // A negative delay ends the command as a failure, the same as having no retries left.
            if (delay > 0) {
                retryTask = new Runnable() {
                    @Override
                    public void run() {
                        runAction();
                    }
                };
                AsyncManager.runOnUIDelayed(retryTask, delay);
                return;
            }
        }
        if (delay < 0) {
            finish(attempt, false, null, error);
        } else {
            Logger.v(LOG_TAG, "Retrying after " + error);
            // A zero delay retries on the calling thread, outside the lock.
            runAction();
        }
    }

    private void onTimeout(Runnable task) {
        synchronized (this) {
            if (task != timeoutTask) {
                return;
            }
        }
        // Attempt -1 passes the token check, so the timeout ends whichever attempt is running.
        finish(-1, false, null, BelsarioError.newError("EXCEEDED_TIMEOUT", LOG_TAG + " timed out after " + timeoutMs + " ms"));
    }

    private void finish(int attempt, boolean success, T result, BelsarioError error) {
        ICommandCallback<T> cb;
        synchronized (this) {
            if (finished || (attempt != -1 && attempt != token)) {
                return;
            }
            finished = true;
            cb = callback;
            callback = null;
            stopTimers();
        }
        // Cleanup comes before the callback; a null callback given to execute still gets cleanup.
        cleanup();
        if (cb == null) {
            return;
        }
        if (success) {
            cb.onSuccess(result);
        } else {
            cb.onFailure(error);
        }
    }

    /**
     * Called only under the lock.
     */
    private void stopTimers() {
        if (timeoutTask != null) {
            AsyncManager.cancelUIRunnable(timeoutTask);
            timeoutTask = null;
        }
        if (retryTask != null) {
            AsyncManager.cancelUIRunnable(retryTask);
            retryTask = null;
        }
    }
}
