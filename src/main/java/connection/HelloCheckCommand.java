/*
 * Resolves to true as soon as any message reaches the channel after it has sent a hello request.
 * action registers this command as a receiver, sends hello("req"), and schedules one delayed
 * resend on the UI thread. The first message received calls success, removes the receiver, drops
 * the callback and cancels the pending resend. Failure and timeout are not handled here and are
 * left to the Command machinery.
 */
package connection;

import java.lang.ref.WeakReference;

import app.sync.base.BaseSyncClient;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class HelloCheckCommand extends Command<Boolean> implements SyncMessageEmitter.SyncMessageReceiver {

    public BaseSyncClient channel;
    public ICommandCallback<Boolean> callback;

    public boolean waitingForHello;

    public static final long DEFAULT_TIMEOUT_IN_MILLIS = 5000;

    public Runnable timeoutTask;

    public HelloCheckCommand(BaseSyncClient channel) {
        this.channel = channel;
    }

    @Override
    public void action(ICommandCallback<Boolean> callback) {

        // The callback is stored before the receiver is registered. A reply that arrives straight
        // away still finds a callback to call.
        Logger.d(LOG_TAG, "Running check hello command on channel " + channel.getAlias());

        this.callback = callback;

        // If a response is received within timeout, we are
        // fully connected
        registerReceiver();

        // Request a hello from the other side
        channel.hello("req");

        // Schedule a task to resend hello in 2 seconds, if we have not
        // received a hello response by then.
        synchronized (this) {
            // This assignment shares the object lock with cleanup, so a concurrent cleanup cannot
            // miss a task that is being scheduled.
            timeoutTask = new DelayedHelloTask(channel);
            AsyncManager.runOnUIDelayed(timeoutTask, 2000);
        }
    }

    public void onReceive(SyncMessage msg) {
        Logger.d(LOG_TAG, String.format(
                "Got message on channel = %s while waiting for hello response %s",
                channel.getAlias(), msg.toString()));
        // Any message counts as proof of the connection, not only a hello response. The flag stops
        // a second message from reaching the callback after it has been nulled.
        if (waitingForHello) {
            callback.onSuccess(true);
            unregisterReceiver();
        }
    }

    public final void registerReceiver() {
        waitingForHello = true;
        channel.addReceiver(this);
    }

    public final void unregisterReceiver() {
        waitingForHello = false;
        channel.removeReceiver(this);
        // The callback is dropped so it can fire at most once, and the resend is cancelled through
        // cleanup.
        callback = null;
        cleanup();
    }

    @Override
    public final synchronized void cleanup() {
        if (timeoutTask != null) {
            AsyncManager.cancelUIRunnable(timeoutTask);
            timeoutTask = null;
        }
    }

    public static class DelayedHelloTask implements Runnable {

        /**
         * A weak reference keeps a pending resend from holding on to the channel. If the channel
         * has already been collected, run does nothing.
         */
        public final WeakReference<BaseSyncClient> connectionRef;

        public DelayedHelloTask(BaseSyncClient channel) {
            connectionRef = new WeakReference<BaseSyncClient>(channel);
        }

        @Override
        public void run() {
            BaseSyncClient channel = connectionRef.get();
            if (channel != null) {
                channel.hello("req");
            }
        }
    }

}
