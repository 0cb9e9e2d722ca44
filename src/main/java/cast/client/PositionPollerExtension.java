package cast.client;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.sync.base.BaseSyncClient;
import app.sync.state.SyncChannel;
import app.sync.state.SyncMessageState;
import sync.ext.SyncClientExtension;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Class that sends polling messages every so often, currently every one second if in the state of playing.
 */
public class PositionPollerExtension extends SyncClientExtension {
    public static final String LOG_TAG = "GCPositionPollerExtension";

    public Future pollTask;

    public PositionPollerExtension(BaseSyncClient delegate) {
        super(delegate);
    }

    /**
     * Notify from lower layer that a message has been received.
     * @param message the received message.
     */
    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);
        // Polling depends on the delegate exposing sync state. Any other delegate never starts or
        // stops polling.
        if (delegate instanceof SyncChannel) {
            SyncMessageState state = ((SyncChannel) delegate).getState();
            // Polling runs only while the video is PLAYING. Every other status cancels it, so each
            // received message re-evaluates the state.
            if ("PLAYING".equals(state.videoStatus)) {
                startPolling();
            } else {
                stopPolling();
            }
        }
    }

    /**
     * Convenience getter for the current state of the sync message.
     * @return current state of the sync message.
     */
    public final SyncMessageState getState() {
        // Returns null with an error log when the delegate is not a SyncChannel, so callers must
        // handle null.
        if (delegate instanceof SyncChannel) {
            return ((SyncChannel) delegate).getState();
        } else {
            Logger.e(LOG_TAG, "Called getState with incorrect child extension!");
            return null;
        }
    }

    /**
     * Convenience method to request a video status update.
     */
    public final void requestStatus2() {
        GoogleCastFacade.getInstance().requestStatus();
    }

    /**
     * Starts sending polling messages every one sec.
     */
    public final void startPolling() {
        // The null check keeps a single repeating task alive even though PLAYING messages arrive
        // repeatedly.
        if (this.pollTask == null) {
            Logger.d(LOG_TAG, "STARTING TIMER");
            // First run is immediate, then every 1000 ms. Each run asks Cast for status, and the
            // answer arrives through onStatusUpdated.
            this.pollTask = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    requestStatus2();
                }
            }, 0L, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops sending polling messages.
     */
    public final void stopPolling() {
        Logger.d(LOG_TAG, "STOPPING TIMER");
        if (this.pollTask != null) {
            // cancel(false) lets a run already in progress finish. Clearing the field allows a
            // later startPolling to schedule again.
            this.pollTask.cancel(false);
            this.pollTask = null;
        }
    }
}
