/*
 * Periodically verifies that a device's sync channel and its app are still reachable, and reports
 * the first failure to a DisconnectionListener. startMonitoring resets state, registers foreground
 * and background receivers and schedules onInactivityCheck every CHECK_INTERVAL_MS. On each tick,
 * if the channel's connected duration exceeds the mode's poll interval, beginChecks starts a sync
 * hello check and an app check, each retried through MetaCommand. A sync success closes the round;
 * either failure goes to abortMonitoring, which notifies the listener once and stops everything
 * until startMonitoring is called again. Timeouts use the FIRST_TIME values until that side has
 * succeeded once.
 */
package app.disconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import connection.HelloCheckCommand;
import device.SyncDeviceController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

/**
 * State machine for connection monitoring
 */
public class DisconnectionMonitor {
    // ------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------

    public static final String TAG = "DisconnectionMonitor";

    /**
     * Period of the scheduled tick, which is separate from the mode's pollIntervalMs. The tick
     * runs every 2000 ms, but checks start only when the connected duration exceeds the poll
     * interval.
     */
    public static final int CHECK_INTERVAL_MS = 2000;

    // ------------------------------------------------------------
    // States
    // ------------------------------------------------------------

    /**
     * State monitoring
     */
    public static final int STATE_CHECKING = 1;
    /**
     * Values for appState and syncState. STATE_IDLE is the value after a reset and prints as "-"
     * in toString.
     */
    public static final int STATE_OK = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_IDLE = 4;

    /**
     * A marker for the int state fields and parameters only; with SOURCE retention it is discarded
     * at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {}

    // ------------------------------------------------------------
    // Modes
    // ------------------------------------------------------------

    /**
     * Enumeration of different monitoring modes
     */
    public enum CheckMode {

        /**
         * ACTIVE and PASSIVE carry identical numbers, so choosing between them changes only the
         * mode name that is logged.
         */
        ACTIVE(5000, 10000, 30000),

        PASSIVE(5000, 10000, 30000),

        // First time trying to verify the connection.  Use longer timeouts.
        FIRST_TIME(5000, 60000, 60000);

        /**
         * Compared against the channel's connected duration in onInactivityCheck, not used as a
         * scheduling period.
         */
        public long pollIntervalMs;
        /**
         * Timeout given to the MetaCommand that wraps the app check, once the app has succeeded at
         * least once.
         */
        public long appTimeoutMs;
        /**
         * Timeout given to the MetaCommand that wraps the sync hello check, once sync has
         * succeeded at least once.
         */
        public long syncTimeoutMs;

        /**
         * Arguments are in the order poll interval, app timeout, sync timeout, all in
         * milliseconds.
         */
        CheckMode(long pollIntervalMs, long appTimeoutMs, long syncTimeoutMs) {
            this.pollIntervalMs = pollIntervalMs;
            this.appTimeoutMs = appTimeoutMs;
            this.syncTimeoutMs = syncTimeoutMs;
        }

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static CheckMode[] all() {
            return new CheckMode[] {
                    ACTIVE,
                    PASSIVE,
                    FIRST_TIME
            };
        }
    }

    // ------------------------------------------------------------
    // Callbacks
    // ------------------------------------------------------------

    public interface DisconnectionListener {
        /**
         * Called by abortMonitoring when the app check is what failed.
         */
        void onAppDisconnected();
        /**
         * Called by abortMonitoring for every other failure, which in practice means a failed sync
         * check.
         */
        void onSyncDisconnected();
    }

    // ------------------------------------------------------------
    // Member Variables
    // ------------------------------------------------------------

    public SyncDeviceController device;
    /**
     * Null while monitoring is stopped. abortMonitoring clears it after one report, so the
     * listener hears of at most one disconnection per start.
     */
    public DisconnectionListener listener;

    /**
     * Reassigned on every tick from whether media is playing. FIRST_TIME is never assigned here;
     * it only supplies fallback timeouts.
     */
    public CheckMode mode;

    /**
     * Set to CHECKING when a round starts and to OK or FAILED by the callbacks; read by
     * abortMonitoring to pick which listener method to call.
     */
    @StateDef public int appState;
    @StateDef public int syncState;

    // Whether app has ever been validated during the current session
    public boolean appOk;

    // Whether sync has ever been validated during the current session
    public boolean syncOk;

    /**
     * True while a round is open. It stops overlapping rounds and is cleared by a sync success or
     * by pauseMonitoring.
     */
    public boolean checking;
    /**
     * Holds the channel's connected duration from the last tick, not a clock timestamp; it is kept
     * only for logging via toString.
     */
    public long lastActivityTime;

    // Check commands
    public Command appCommand;
    /**
     * Kept so a running check can be cancelled on pause, on sync success or on abort.
     */
    public Command syncCommand;

    // Check scheduling
    public Future scheduledTask;

    // Broadcast receivers for pausing and continuing on app lifecycle events
    public BroadcastReceiver foregroundReceiver;
    /**
     * Registered by registerReceivers and removed by unregisterReceivers; the fields are not
     * cleared afterwards.
     */
    public BroadcastReceiver backgroundReceiver;

    // ------------------------------------------------------------
    // Init
    // ------------------------------------------------------------

    public DisconnectionMonitor(SyncDeviceController device) {
        // The monitor does nothing until startMonitoring is called.
        this.device = device;
        // The initial mode only matters until the first tick reassigns it.
        mode = CheckMode.PASSIVE;
    }

    // Start the inactivity check handler chain
    public void startMonitoring(DisconnectionListener listener) {
        Logger.i(TAG, "Start Monitoring " + device);

        // Stopping first cancels any previous schedule and unregisters old receivers, so calling
        // start twice does not double the ticks or the receivers.
        stopMonitoring();

        // The reset flags make getAppTimeout and getSyncTimeout fall back to the longer FIRST_TIME
        // values until each side succeeds again.
        syncState = STATE_IDLE;
        appState = STATE_IDLE;
        syncOk = false;
        appOk = false;

        // Set after stopMonitoring, because stopping clears the listener.
        this.listener = listener;

        registerReceivers();
        // Because the first tick runs with no delay, a check can begin right away.
        resumeMonitoring();
    }

    public void stopMonitoring() {
        Logger.i(TAG, "Stop Monitoring " + device);

        // Cancel the current check (if there is one) and scheduled tasks
        pauseMonitoring();

        // With no listener, a check that still completes cannot report a disconnection.
        listener = null;

        // Receivers are unregistered after pausing, so a late foreground broadcast cannot restart
        // the schedule once monitoring is stopped.
        unregisterReceivers();
    }

    @Override
    @NonNull
    public String toString() {
        // An example result is "PASSIVE | 7000 | CHECKING | app=C | sync=S".
        return String.format(
                Locale.US,
                "%s | %d | %s | app=%s | sync=%s",
                mode,
                lastActivityTime,
                checking ? "CHECKING" : "NOT CHECKING",
                describeState(appState),
                describeState(syncState)
        );
    }

    public final void resumeMonitoring() {
        Logger.i(TAG, "Resume Monitoring " + device);

        // The null check makes repeated resumes, such as several foreground broadcasts, a no-op
        // while a schedule exists.
        if (scheduledTask == null) {
            // The first tick runs at once (delay 0), then every CHECK_INTERVAL_MS.
            scheduledTask = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onInactivityCheck();
                }
            }, 0, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    public final void pauseMonitoring() {
        Logger.i(TAG, "Pause Monitoring " + device);

        // Commands are cancelled but not nulled, and states are left as they are; a later round
        // replaces both.
        if (appCommand != null) {
            appCommand.cancel();
        }

        if (syncCommand != null) {
            syncCommand.cancel();
        }

        // Cleared so the first tick after a resume can open a fresh round.
        checking = false;

        if (scheduledTask != null) {
            // cancel(true) also interrupts a tick that is already running.
            scheduledTask.cancel(true);
            // Nulled so resumeMonitoring will schedule again.
            scheduledTask = null;
        }
    }

    // ------------------------------------------------------------
    // On Inactivity Check
    // ------------------------------------------------------------

    /**
     * Starts a new chain of checks on app and sync status if the last device activity is too old.
     *
     * This method is called by the scheduled task.
     */
    public final void onInactivityCheck() {
        // Logs the state before this tick's mode and duration updates; the log at the end shows
        // them after.
        Logger.d(TAG, "onInactivityCheck() " + toString());

        // Level of monitoring depends on the device state
        mode = device.isMediaPlaying() ? CheckMode.ACTIVE : CheckMode.PASSIVE;

        // Check last activity time to see if it is time to validate the device
        lastActivityTime = device.getChannel().getConnectedDuration();
        // With PASSIVE the poll interval is 5000, so a connected duration of 7000 starts checks
        // and one of 3000 does not.
        if (lastActivityTime > getCheckInterval()) {
            beginChecks();
        }

        Logger.v(TAG, toString());
    }

    // ------------------------------------------------------------
    // Check Chain
    // ------------------------------------------------------------

    public final void beginChecks() {
        // If already checking, no need to spawn a second check
        if (checking) {
            // A round is already open, so this tick adds nothing.
            return;
        }
        // Set before any command runs, so a tick that arrives during the round is ignored.
        checking = true;

        // Both sides show as checking until their callbacks resolve them.
        appState = STATE_CHECKING;
        syncState = STATE_CHECKING;

        // Both checks are started back to back and run side by side; the order matters only if a
        // command reports back before execute returns.
        checkSync();
        checkApp();
    }

    public final void checkSync() {
        Logger.d(TAG, "Checking sync status");
        syncState = STATE_CHECKING;

        // Create command to say hello with timeout
        HelloCheckCommand helloCheckCommand = new HelloCheckCommand(device.getChannel());
        // Each hello attempt times out after 4000 ms. The wrapper gets the sync timeout (60000 ms
        // until sync has succeeded once, then 30000) and 50 retries.
        helloCheckCommand.setTimeout(4000);
        syncCommand = new MetaCommand(helloCheckCommand)
                .setTimeout(getSyncTimeout())
                .setRetries(50);

        // Say hello
        syncCommand.execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The first success closes the round, including the app check.
                onSyncCheckSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Any final sync failure ends monitoring and reports a sync disconnection.
                onSyncCheckFailure();
            }
        });
    }

    public final void checkApp() {
        Logger.d(TAG, "Checking app status");

        // Get command for the device's launch mode
        Command command = null;
        // Launch mode 2 uses AnyAppRunningCommand, modes 1 and 3 use StatusCheckCommand, and any
        // other mode has no app check.
        switch (device.getLaunchMode()) {
            case 2:
                AnyAppRunningCommand anyAppCommand = new AnyAppRunningCommand(device);
                command = anyAppCommand;
                break;
            case 1:
            case 3:
                StatusCheckCommand statusCheckCommand = new StatusCheckCommand(device);
                command = statusCheckCommand;
                break;
        }

        // With no app check, the app counts as OK at once and appCommand is cleared, so nothing
        // stale is cancelled later.
        if (command == null) {
            appCommand = null;
            onAppCheckSuccess();
            return;
        }

        // Set command timeout
        command.setTimeout(4000);

        // Wrap command with MetaCommand retries
        appCommand = new MetaCommand(command)
                .setTimeout(getAppTimeout())
                .setRetries(50);

        // Check if the app is running
        appCommand.execute(new ICommandCallback() {
            @Override
            public void onSuccess(Object o) {
                // App success only updates state; the round stays open until the sync check
                // resolves.
                onAppCheckSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A final app failure aborts monitoring; with appState set to FAILED, the listener
                // hears of an app disconnection.
                onAppCheckFailure();
            }
        });
    }

    public final void onSyncCheckSuccess() {
        Logger.d(TAG, "Sync check successful!");
        // A sync success records OK for sync and, via syncOk, switches later sync checks to the
        // mode's shorter timeout.
        syncState = STATE_OK;
        syncOk = true;
        if (syncCommand != null) {
            syncCommand.cancel();
            syncCommand = null;
        }
        // The app check still in flight is cancelled, so a round's app check matters only if it
        // fails before sync succeeds.
        if (appCommand != null) {
            appCommand.cancel();
            appCommand = null;
        }

        // Clearing this lets the next tick whose connected duration exceeds the poll interval
        // start a new round.
        checking = false;
    }

    public final void onSyncCheckFailure() {
        Logger.d(TAG, "Sync check failed!");
        // The state is set before aborting because abortMonitoring reads appState, not syncState,
        // to choose the listener method.
        syncState = STATE_FAILED;
        abortMonitoring();
    }

    public final void onAppCheckSuccess() {
        Logger.d(TAG, "App check successful!");
        appState = STATE_OK;
        // The flag switches later app checks to the mode's shorter timeout.
        appOk = true;
    }

    public final void onAppCheckFailure() {
        Logger.d(TAG, "App check failed!");
        // FAILED here is what makes abortMonitoring call onAppDisconnected.
        appState = STATE_FAILED;
        abortMonitoring();
    }

    // Give up on monitoring the connection until it is started again
    public final void abortMonitoring() {
        // Both commands are cancelled and nulled before stopMonitoring, so pauseMonitoring finds
        // nothing left to cancel.
        if (syncCommand != null) {
            syncCommand.cancel();
            syncCommand = null;
        }
        if (appCommand != null) {
            appCommand.cancel();
            appCommand = null;
        }
        if (listener != null) {
            // App failures are reported as an app disconnection, all others as a sync disconnection.
            if (appState == STATE_FAILED) {
                listener.onAppDisconnected();
            } else {
                listener.onSyncDisconnected();
            }
            // Cleared right after notifying, so only one disconnection is reported even if the
            // other check also fails.
            listener = null;
        }
        // After this, only a new startMonitoring schedules checks again; a foreground broadcast
        // cannot, because the receivers are gone.
        stopMonitoring();
    }

    // ------------------------------------------------------------
    // Broadcast Receivers
    // ------------------------------------------------------------

    public final void registerReceivers() {
        // register to selected application lifecycle events
        // resume monitoring when app enters the foreground
        foregroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resumeMonitoring();
            }
        };
        // Receivers listen on the local broadcast manager of the app context held by
        // BelsarioContext, so only broadcasts sent within this app reach them.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(
                foregroundReceiver,
                new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_FOREGROUND"));

        // pause monitoring when app enters background
        backgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Backgrounding cancels checks and the schedule but keeps the listener, so a
                // foreground event resumes the same session.
                pauseMonitoring();
            }
        };
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(
                backgroundReceiver,
                new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_BACKGROUND"));
    }

    public final void unregisterReceivers() {
        // Guards cover a stop before any start, while both fields are still null.
        if (foregroundReceiver != null) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(foregroundReceiver);
        }

        if (backgroundReceiver != null) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(backgroundReceiver);
        }
    }

    // ------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------

    public final long getCheckInterval() {
        // Returns 5000 for every mode.
        return mode.pollIntervalMs;
    }

    public final long getAppTimeout() {
        // Returns 60000 until the app has passed a check this session, then the mode's 10000.
        return appOk ? mode.appTimeoutMs : CheckMode.FIRST_TIME.appTimeoutMs;
    }

    public final long getSyncTimeout() {
        // Returns 60000 until sync has passed a check this session, then the mode's 30000.
        return syncOk ? mode.syncTimeoutMs : CheckMode.FIRST_TIME.syncTimeoutMs;
    }

    public final String describeState(@StateDef int state) {
        // CHECKING, OK and FAILED map to C, S and F; IDLE and any other value map to "-".
        switch (state) {
            case STATE_CHECKING:
                return "C";
            case STATE_OK:
                return "S";
            case STATE_FAILED:
                return "F";
            default:
                return "-";
        }
    }
}
