/*
 * Runs the step that launches the app on the selected device and waits for a connection that
 * reaches SCREEN_CONNECTED. tryStart picks one of three paths from the shared connection state and
 * from whether a video is requested or already playing. A broadcast receiver for selected-device
 * state changes calls onLaunchStateChanged, which refreshes the shown card and then either
 * finishes or fails it. When the screen connects with no video, finishing waits behind a 2000 ms
 * countdown held in selectionTimer so that it can be cancelled; the CountdownTask holds the card
 * only weakly.
 */
package app.playercard2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.metrics.MetricsReporter;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;
import devicecard.DeviceCardContract;
import session.VideoSessionManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class AppLaunchCard extends DismissableController implements DeviceCardContract.DeviceCardListener {

    /**
     * Pending countdown task, or null when none is scheduled; startSelectionCountdown replaces it
     * and cancelSelectionCountdown clears it.
     */
    public Runnable selectionTimer;

    public AppLaunchCard(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // onLaunchStateChanged later casts this fragment to DeviceCardContract.DeviceCardView to
        // refresh it, so the view returned here must implement that interface.
        this.fragment = LayoutsHolder.getSettings().showDeviceStatus(this);
        return true;
    }

    @Override
    public boolean tryStart(ControllerNode child) {
        if (!super.tryStart(child)) return false;

        // The device is read before launchAndConnect so that the call targets the
        // pending-or-current device.
        DeviceInstance pendingOrCurrentDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();

        DeviceStateManager.ConnectionState currentDeviceState = DeviceStateManagerHolder.getInstance().getState();
        // Three cases: not yet screen-connected shows the card and starts the launch;
        // screen-connected with a requested or current video finishes at once without any card;
        // screen-connected with no video shows the card and waits.
        if (DeviceStateManager.ConnectionState.SCREEN_CONNECTED != currentDeviceState) {
            Logger.v(this.className, "Launching DeviceCard (Starting LaunchAndConnect...) ");
            showCard();
            // The outcome does not come back from this call; it arrives through the state-change
            // broadcast registered in addListeners.
            DeviceStateManagerHolder.getInstance().launchAndConnect(pendingOrCurrentDevice);
        } else if (VideoSessionManager.getInstance().getRequestedVideo() != null ||
                VideoSessionManager.getInstance().getCurrentVideo() != null) {
            finish();
        } else {
            Logger.v(this.className, "Launching DeviceCard (Connected but no video)");
            showCard();
        }

        return true;
    }

    @Override
    public void failCard() {
        // The countdown is cancelled first so that a pending CountdownTask cannot call finish
        // after the card has already failed.
        cancelSelectionCountdown();
        fail();
    }

    @Override
    public void addListeners() {
        super.addListeners();
        // The intent's contents are ignored; every broadcast of this action makes
        // onLaunchStateChanged re-read the state from DeviceStateManagerHolder.
        registerReceiver2(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLaunchStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public void onDisconnect() {
        DeviceInstance device = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        DeviceStateManager.ConnectionState connectionState = DeviceStateManagerHolder.getInstance().getState();

        // A cancellation metric is logged only while a device is set and the screen is not yet
        // connected, that is, when the connect is abandoned midway; both durations are passed as
        // 0.
        if (device != null && connectionState != DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            MetricsReporter.logStageCancellationWithDevice(MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED, MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0L, 0L, "USER_INVOKED_CANCEL", device, null);
        }

        // The disconnect happens in every state, including when the screen is already connected,
        // and only then does the card finish.
        DeviceStateManagerHolder.getInstance().disconnectCurrent();
        finish();
    }

    public final void onLaunchStateChanged() {
        DeviceStateManager deviceStateManager = DeviceStateManagerHolder.getInstance();

        // fragment stays null when tryStart took the finish path without showing a card, so the
        // refresh is skipped.
        if (this.fragment != null) {
            ((DeviceCardContract.DeviceCardView) this.fragment).refresh();
        }

        // Only SCREEN_CONNECTED and DISCONNECTED act; any other state only refreshes the card and
        // keeps waiting for the next broadcast.
        if (DeviceStateManager.ConnectionState.SCREEN_CONNECTED == deviceStateManager.getState()) {
            Logger.v(this.className, "App launch success on " + deviceStateManager.getCurrentDevice().friendlyName);

            onSessionConnected();
        } else if (DeviceStateManager.ConnectionState.DISCONNECTED == deviceStateManager.getState()) {
            Logger.v(this.className, "App connection disconnected");
            failCard();
        }
    }

    public final void onSessionConnected() {
        // With no requested and no current video, the user gets the countdown window on the card;
        // otherwise ownsCard is cleared and the card finishes at once.
        if (VideoSessionManager.getInstance().getRequestedVideo() == null && VideoSessionManager.getInstance().getCurrentVideo() == null) {
            startSelectionCountdown();
        } else {
            ownsCard = false;
            finish();
        }
    }

    public final void startSelectionCountdown() {
        Logger.v(this.className, "Starting selection count down timer");
        // Cancelling first keeps at most one countdown pending, so a repeated connected broadcast
        // restarts the full 2000 ms rather than stacking timers.
        cancelSelectionCountdown();
        selectionTimer = new CountdownTask(this);
        AsyncManager.runOnUIDelayed(selectionTimer, 2000);
    }

    public final void cancelSelectionCountdown() {
        Logger.v(this.className, "Aborting selection count down timer");
        if (selectionTimer != null) {
            AsyncManager.cancelUIRunnable(selectionTimer);
            selectionTimer = null;
        }
    }

    public final void onSelectionCountdownFinished() {
        Logger.v(this.className, "Finished selection count down timer");
        finish();
    }

    /**
     * Runnable posted for the countdown; the weak reference lets a still-queued task avoid keeping
     * a discarded card alive, and run does nothing once the card is gone.
     */
    public static class CountdownTask implements Runnable {
        public final WeakReference<AppLaunchCard> owner;

        public CountdownTask(@NonNull AppLaunchCard owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            AppLaunchCard callbackOwner = owner.get();
            if (callbackOwner != null) {
                callbackOwner.onSelectionCountdownFinished();
            }

            // Clearing the reference after the callback means a second run of the same task finds
            // null and does nothing.
            owner.clear();
        }
    }
}
