/*
 * Schedules the start of the session's requested video on the current screen device, after a short
 * delay on the UI thread, with at most one start pending at a time. startTransaction filters each
 * request: it either rejects the request through the caller's callback or cancels the pending
 * start, then stores the callback and posts a TransactionTask. When the task runs, it starts
 * playback, promotes the requested video to current and reports the outcome. The fields
 * inProgress, pendingTask, deadline and callback are shared by the request path, cancelTransaction
 * and the task, while counter only labels log lines.
 */
package session;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import device.BaseDeviceController;
import media.VideoItem;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Manages a single transaction for starting a video in a session
 * 
 * States/conditions
 * 1. Ignore, requestedVideo is null
 * 2. Ignore, matches the current video
 * 3. Ignore, a transaction is in progress and the new request is not prioritized
 * 4. Accept, a transaction is in progress and the new request is prioritized (the old one is cancelled)
 * 5. Accept, new request
 */

public class StartVideoTransaction {

    public static final String TAG = "StartVideoTransaction";

    /**
     * Supplies the requested video, the requested position and the current video, and performs the
     * switch from requested to current.
     */
    public final VideoSessionManager session;
    /**
     * Incremented once per accepted request, so each log line can name its transaction number.
     */
    public final AtomicInteger counter;

    /**
     * True from the moment a task is posted until it runs or is cancelled. startTransaction uses
     * it to decide whether to cancel or reject.
     */
    public volatile boolean inProgress;
    public TransactionTask pendingTask;
    /**
     * Wall-clock time in milliseconds at which the pending task is due. The task resets it to 0,
     * and remainingTime measures against it.
     */
    public volatile long deadline;
    /**
     * Callback of the accepted request. The task clears it after reporting; cancelTransaction
     * reports failure on it and leaves it in place until the next accepted request overwrites it.
     */
    public ICommandCallback<Boolean> callback;
    
    public final Object lock = new Object();

    public StartVideoTransaction(VideoSessionManager session) {
        this.session = session;
        this.counter = new AtomicInteger(0);
        this.inProgress = false;
    }

    /**
     * Reads the videos from VideoSessionManager.getInstance(), not from the session field, and
     * prints N/A for a missing video.
     */
    public static void logState(String message) {
        VideoItem requested = VideoSessionManager.getInstance().getRequestedVideo();
        VideoItem current = VideoSessionManager.getInstance().getCurrentVideo();
        Logger.d(TAG, String.format("%s\n\tRequestedVideo = %s\n\tCurrentVideo = %s", message,
                requested != null ? requested.getTitle() : "N/A",
                current != null ? current.getTitle() : "N/A"));
    }

    /**
     * Checks run in this order: empty request, same GUID as the current video, then an in-progress
     * start. Each rejection fails cb with COMMAND_CANCELLED, and a null cb is simply skipped.
     */
    public void startTransaction(ICommandCallback<Boolean> cb, boolean prioritize) {
        
        VideoItem requested = this.session.getRequestedVideo();
        if (requested == null) {
            logState("Transaction [*]: Ignoring new transaction, requestedVideo is empty");
            if (cb != null) {
                BelsarioError error = BelsarioError.newError("COMMAND_CANCELLED", "Requested video is empty");
                cb.onFailure(error);
            }
            return;
        }

        VideoItem current = this.session.getCurrentVideo();
        // GUIDs are compared without regard to case, so abc and ABC count as the same video.
        if (current != null && current.getGuid().equalsIgnoreCase(requested.getGuid())) {
            logState("Transaction [*]: Ignoring duplicate transaction");
            if (cb != null) {
                BelsarioError error = BelsarioError.newError("COMMAND_CANCELLED", "Duplicate start video transaction");
                cb.onFailure(error);
            }
            return;
        }
        
        // Default wait before the task runs, in milliseconds.
        long delay = 100L;

        if (this.inProgress) {
            if (prioritize) {
                logState(String.format(Locale.US, "Transaction [*]: Cancelling previous transaction (%d)", this.counter.get()));
                // For example, if the old start has 700 ms left, the delay becomes max(700, 100) =
                // 700, so the new start fires no earlier than the old one would have. With 30 ms
                // left it stays at 100.
                delay = Math.max(this.remainingTime(), delay);
                // The old request's callback receives COMMAND_CANCELLED here, before the new
                // callback replaces it.
                this.cancelTransaction();
            } else {
                logState(String.format(Locale.US, "Transaction [*]: Ignoring new transaction, transaction already in progress (%d)", this.counter.get()));
                if (cb != null) {
                    BelsarioError error = BelsarioError.newError("COMMAND_CANCELLED", "New start video transaction cancelled");
                    cb.onFailure(error);
                }
                return;
            }
        }

        this.counter.getAndIncrement();
        this.callback = cb;

        // When this is true, the delay becomes 2000 ms and replaces any value computed above, even
        // a longer remaining time such as 2500 ms.
        if (this.session.stopImplicitly()) {
            delay = 2000L;
        }

        logState(String.format(Locale.US, "Transaction [%d]: Executing", this.counter.get()));
        this.pendingTask = new TransactionTask();
        // The deadline is stored before posting so that a later prioritized request can compute
        // the time still left.
        this.deadline = new Date().getTime() + delay;
        AsyncManager.runOnUIDelayed(this.pendingTask, delay);
        this.inProgress = true;
    }

    /**
     * Does nothing unless a start is pending. Otherwise it removes the posted task from the UI
     * queue and fails the stored callback. The deadline is left as it was.
     */
    public final void cancelTransaction() {
        if (this.inProgress) {
            if (this.pendingTask != null) {
                AsyncManager.cancelUIRunnable(this.pendingTask);
                this.pendingTask = null;
            }

            this.inProgress = false;
            if (this.callback != null) {
                BelsarioError error = BelsarioError.newError("COMMAND_CANCELLED", "Old start video transaction cancelled");
                this.callback.onFailure(error);
            }

            logState(String.format(Locale.US, "Transaction [%d]: Cancelled", this.counter.get()));
        }
    }

    /**
     * Clamped at zero: with a deadline of 5000 and a current time of 5300, the result is 0, not
     * -300.
     */
    public final long remainingTime() {
        return Math.max(0L, this.deadline - new Date().getTime());
    }

    /**
     * Reads the screen device, the requested video and the position when it runs, not when it was
     * scheduled, so a requested video changed during the delay is the one started.
     */
    public class TransactionTask implements Runnable {
        @Override
        public void run() {
            BaseDeviceController deviceController = null;
            DeviceInstance device = DeviceStateManagerHolder.getInstance().getScreenDevice();
            if (device != null) {
                deviceController = device.connectionInfo;
            }

            VideoItem requested = session.getRequestedVideo();
            long time = session.getRequestedPosition();

            // A missing device controller or requested video fails the callback with an error
            // built from a message only, with no COMMAND_ code.
            if (deviceController == null || requested == null) {
                if (callback != null) {
                    BelsarioError err = BelsarioError.newError("Unable to start video. Device or Video is null");
                    callback.onFailure(err);
                    callback = null;
                }

                inProgress = false;
                deadline = 0;
                logState(String.format(Locale.US, "Transaction [%d]: Abandoned because requested video is empty", counter.get()));
            } else {
                deviceController.startVideoAtPosition(requested, time);
                // Promoting the video to current means a later request for the same GUID is
                // rejected as a duplicate by startTransaction.
                session.switchRequestedToCurrent();
                if (callback != null) {
                    callback.onSuccess(true);
                    // Cleared after reporting so the same request is never reported twice.
                    callback = null;
                }

                inProgress = false;
                deadline = 0;
                logState(String.format(Locale.US, "Transaction [%d]: Finished", counter.get()));
            }
        }
    }
}
