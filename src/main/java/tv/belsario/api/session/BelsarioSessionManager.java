package tv.belsario.api.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import activity.LayoutsHolder;

import app.convert.ScreenStateMapper;

import app.device.DeviceInstance;

import app.devicecache.DeviceStateManagerHolder;

import app.discovery2.DeviceCache;

import app.metrics.MetricsReporter;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Entry point for accessing the current session, if present, and controlling the
 * device selection dialog.
 */
public class BelsarioSessionManager {

    public int sessionState;
    public CopyOnWriteArraySet<SessionStateListener> listeners;
    public @Nullable BelsarioSession session;
    public BroadcastReceiver cacheChangedReceiver;
    public BroadcastReceiver selectedDeviceReceiver;

    /**
     * Both broadcasts lead to the same recomputation of session state.
     */
    public BelsarioSessionManager(Context context) {
        cacheChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSessionState();
            }
        };

        selectedDeviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSessionState();
            }
        };

        listeners = new CopyOnWriteArraySet<>();
        // 1: no devices available
        sessionState = 1;
        // Registration ends with an immediate state update, so a connected device at construction
        // produces a session at once.
        registerReceivers(context);
    }

    /**
     * The current state of the screen
     *
     * @return An integer value which holds screen state information
     */
    public int getSessionState() {
        return sessionState;
    }

    /**
     * Adds given session state listener to the list of listeners
     * and will receive session state updates.
     */
    public void addSessionStateListener(SessionStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes given session state listener from
     * the list of listeners.
     */
    public void removeSessionStateListener(SessionStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns true if a device is currently connecting
     *
     * @return boolean The state of the connecting to screen
     */
    public boolean isConnecting() {
        // Code 3 means connecting.
        return sessionState == 3;
    }


    /**
     * Returns true if a device has already been
     * selected and connected
     */
    public boolean isConnected() {
        // Code 4 means connected.
        return sessionState == 4;
    }

    /**
     * Returns whether the current device connection was a reconnection.
     */
    public boolean didReconnect() {
        return DeviceStateManagerHolder.getInstance().isLaunched();
    }

    /**
     * Disconnects the app from the already connected screen.
     */
    public void disconnectSession() {
        // Asks for a disconnect only when a session exists, which in turn requires the connected
        // state.
        if (getCurrentSession() != null) {
            DeviceStateManagerHolder.getInstance().disconnect(false);
        }
    }

    /**
     * The current session to the screen. Method will return null if no connected device is selected.
     *
     * @return The current session. returns null if the device is not connected.
     * @see BelsarioSessionManager#isConnected()
     */
    public @Nullable
    BelsarioSession getCurrentSession() {
        // The stored session is hidden unless the state is connected.
        if (isConnected()) {
            return session;
        }
        return null;
    }

    /**
     * Should be called when a user clicks the Cast Icon.
     *
     * @param activity The activity from which Cast Icon is clicked.
     */
    public void onCastIconClicked(Activity activity) {
        LayoutsHolder.getPrimaryManager().createEntryPointManager().onCastIcon(activity);
    }

    /**
     * Sends the analytics event when the device selection dialog is shown to the user.
     */
    public void trackDeviceSelectionShownEvent() {
        MetricsReporter.logDeviceSelectionCardShown();
    }

    /**
     * Receivers go to the local broadcast manager, so only in-process broadcasts with these
     * actions trigger updates.
     */
    public final void registerReceivers(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(cacheChangedReceiver,
                new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        LocalBroadcastManager.getInstance(context).registerReceiver(selectedDeviceReceiver,
                new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        updateSessionState();
    }

    public final void updateSessionState() {
        int sessionState;
        // An empty device cache forces code 1 regardless of any selected device state.
        if (DeviceCache.getInstance().getSortedDevices().isEmpty()) {
            // 1: no devices available
            sessionState = 1;
        } else {
            sessionState = ScreenStateMapper.toScreenCode(DeviceStateManagerHolder.getInstance().getState());
        }
        // Unchanged states are ignored, so listeners see only real transitions and a connected
        // session is not rebuilt.
        if (sessionState != this.sessionState) {
            setSessionState(sessionState);
        }
    }

    /**
     * Entering the connected state builds a fresh session for the selected device; any other state
     * closes the session.
     */
    public final void setSessionState(int state) {
        // 4: connected
        if (4 == state) {
            DeviceInstance selectedDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
            if (selectedDevice == null) {
                // Without a selected device the state stays unchanged and no listener is notified,
                // so a later update can retry.
                return;
            }
            // The previous session is replaced without release here.
            session = new BelsarioSession(selectedDevice);
        } else {
            closeSession();
        }
        // Listeners are notified only after the state and session have both been updated.
        sessionState = state;

        for (final SessionStateListener listener : listeners) {
            if (listener != null) {
                listener.onSessionStateChanged(sessionState);
            }
        }
    }

    /**
     * Releases the session's clients before dropping it; safe to call repeatedly.
     */
    public final void closeSession() {
        if (session != null) {
            session.release();
        }
        session = null;
    }
}
