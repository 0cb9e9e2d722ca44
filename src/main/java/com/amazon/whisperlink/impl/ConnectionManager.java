/*
 * Keeps one process-wide set of live connections and runs three kinds of work over it: a periodic
 * idle check, forwarding of system time changes, and an authentication-lost event when the account
 * changes. Connections join through startTracking and leave through stopTracking. A single Timer
 * runs once a tracked connection has an idle timeout, and it is cancelled when the set empties.
 * start registers the manager for platform time and account events; shutDown undoes that, stops
 * the timer and closes every connection still tracked.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.platform.listener.TimeChangeEventListener;
import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionManager implements TimeChangeEventListener, AccountChangeListener {
    private static final String TAG = "ConnectionManager";
    /**
     * Used as both the first delay and the period of the idle check, so the first check runs
     * 120000 ms after the timer is created.
     */
    private static final int DEFAULT_SCHEDULE_TIME_IN_MILLIS = 2 * 60 * 1000; // 2 minutes
    /**
     * A synchronized wrapper: single calls lock on their own, but copies and iteration below still
     * take its monitor, as Collections.synchronizedSet requires for iteration.
     */
    private final Set<ConnectionV2> managedConnections = Collections.synchronizedSet(new HashSet<ConnectionV2>());
    private final Object timerLock = new Object();
    @Concurrency.GuardedBy("timerLock")
    private Timer timer;
    private int checkFrequency = DEFAULT_SCHEDULE_TIME_IN_MILLIS;

    public static ConnectionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ConnectionManager() {
    }

    private void closeAuthenticatedConnections() {
        final Set<ConnectionV2> authenticatedConnections;
        synchronized (managedConnections) {
            // Copying under the lock lets the events be delivered without holding the set's
            // monitor, so the loop does not see later additions or removals.
            authenticatedConnections = new HashSet<ConnectionV2>(managedConnections);
        }

        try {
            for (ConnectionV2 connection : authenticatedConnections) {
                connection.onEvent(ConnectionV2.ConnectionEvent.AUTHENTICATION_LOST);
            }
        } catch (Exception e) {
            Log.error(TAG, "Error closing all authenticated connections.", e);
        }
    }

    private void setUpTimer() {
        synchronized (timerLock) {
            // The null check keeps a single timer no matter how many idle-timeout connections are
            // added.
            if (timer == null) {
                timer = new Timer();
                AutoCloseConnectionsTask task = new AutoCloseConnectionsTask();

                timer.scheduleAtFixedRate(task, checkFrequency, checkFrequency);
                Log.debug(TAG, "scheduled timer to run every " + checkFrequency);
            }
        }
    }

    private void cancelTimer() {
        synchronized (timerLock) {
            if (timer != null) {
                timer.cancel();
                // A cancelled Timer cannot schedule tasks again, so the field is cleared and the
                // next setUpTimer builds a new one.
                timer = null;
                Log.debug(TAG, "canceled timer");
            }
        }
    }

    private void closeAllConnections(Set<ConnectionV2> connections) {
        synchronized (connections) {
            try {
                for (ConnectionV2 connection : connections) {
                    connection.close();
                }
            } catch (Exception e) {
                Log.warning(TAG, "Error closing all connections", e);
            }
        }
    }

    public void start() {
        PlatformManager.getPlatformManager().registerListener(this);
    }

    public void shutDown() {
        // Deregistering first stops time and account events from reaching connections that are
        // being closed.
        PlatformManager.getPlatformManager().deregisterListener(this);
        cancelTimer();
        closeAllConnections(new HashSet<ConnectionV2>(managedConnections));
        managedConnections.clear();
    }

    public void startTracking(@NotNull ConnectionV2 connection) {
        managedConnections.add(connection);
        // A connection without an idle timeout is tracked but does not start the timer; a timer
        // that is already running keeps running.
        if (connection.hasIdleTimeout()) {
            setUpTimer();
        }
    }

    public void stopTracking(@NotNull ConnectionV2 connection) {
        managedConnections.remove(connection);
        // if There are no connection, cancel timer
        if (managedConnections.isEmpty()) {
            cancelTimer();
        }
    }

    @Override
    public void handleSystemTimeChange() {
        Log.debug(TAG, "Sytem time changed");
        synchronized (managedConnections) {
            // Iterating the synchronized set directly is allowed here only because the loop holds
            // its monitor.
            for (ConnectionV2 connection : managedConnections) {
                connection.handleSystemTimeChange();
            }
        }
    }

    @Override
    public void accountChanged() {
        Log.debug(TAG, "accountChanged() closeAuthenticatedConnections");
        closeAuthenticatedConnections();
    }

    public static class SingletonHolder {
        private static final ConnectionManager INSTANCE = new ConnectionManager();

        private SingletonHolder() {
        }
    }

    public class AutoCloseConnectionsTask extends TimerTask {
        private AutoCloseConnectionsTask() {
        }

        @Override
        public void run() {
            Set<ConnectionV2> openConnections;
            synchronized (managedConnections) {
                // Works on a snapshot, so connections can leave the set while checkAndAutoClose
                // runs without disturbing this loop.
                openConnections = new HashSet<ConnectionV2>(managedConnections);
            }

            for (ConnectionV2 connection : openConnections) {
                // Close the connection if it has been idle too long
                connection.checkAndAutoClose();
            }
            Log.debug(TAG, "CloseConnectionTask completed: new set =" + managedConnections);
        }
    }
}
