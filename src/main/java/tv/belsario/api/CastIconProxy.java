/*
 * Keeps one CastingState for a cast icon and tells registered listeners when it changes. The
 * constructor registers three local-broadcast receivers (SDK mode, selected-device state, device
 * cache) and runs an initial update. Each update goes through updateForSdkMode, updateAvailability
 * and updateFromSessionState, and ends in setState, which notifies listeners only when the value
 * actually changes. getAllowedScreenDevices builds a sorted list of display names from the
 * configured allowed device types, and unregisterReceivers removes every receiver added.
 */
package tv.belsario.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.DeviceType;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Logger;

public class CastIconProxy {


    public static final String TAG = "CastIconProxy";
    /**
     * The application context is used for both LocalBroadcastManager registration and
     * unregistration.
     */
    public Context appContext;
    /**
     * In a copy-on-write set, duplicate listeners are ignored and notifyListeners iterates a
     * snapshot, so a listener may add or remove listeners during its callback.
     */
    public CopyOnWriteArraySet<CastIconStateListener> stateListeners;
    /**
     * Every receiver added through registerReceiver is kept here, so unregisterReceivers can
     * remove all of them.
     */
    public ArrayList<BroadcastReceiver> receivers;
    public CastingState castingState;

    public interface CastIconStateListener {
        void onStateChange(CastingState state);
    }

    public CastIconProxy(Context context) {
        castingState = CastingState.DEACTIVATED;
        appContext = context.getApplicationContext();
        stateListeners = new CopyOnWriteArraySet<>();
        receivers = new ArrayList<>();

        // The initial update may change the state before any listener exists, so a newly added
        // listener should read getCastState for the current value.
        registerReceivers();
    }

    /**
     * To be called when cast icon receives a click.
     */
    public void performClick(Activity activity) {
        if (activity == null) return;

        BelsarioContext.getInstance().dismissSmartHelp(activity);
    }

    public void addStateChangeListener(CastIconStateListener listener) {
        if (listener == null) return;

        stateListeners.add(listener);
    }

    public void removeStateChangeListener(CastIconStateListener listener) {
        if (listener == null) return;

        stateListeners.remove(listener);
    }

    public CastingState getCastState() {
        return castingState;
    }

    /**
     * Unrecognised type strings (DeviceType.UNKNOWN) are skipped. For example, a config set with
     * two entries, one unknown, yields one display name. On ConfigDBException the list gathered so
     * far is returned, possibly empty.
     */
    public List<String> getAllowedScreenDevices() {
        List<String> deviceList = new ArrayList<>();
        try {
            Set<String> allowedDeviceList =
                    ConfigManager.getInstance().getAllowedDeviceSet();

            for (String allowedScreenApp : allowedDeviceList) {
                DeviceType screenApp = DeviceType.fromString(allowedScreenApp);
                if (!DeviceType.UNKNOWN.equals(screenApp)) {
                    String displayName = screenApp.displayName;
                    deviceList.add(displayName);
                }
            }

            // If we can, sort the devices by name
            try {
                Collections.sort(deviceList);
            } catch (Exception ex) {
                // If sorting fails, the error is logged and the unsorted list is returned.
                Logger.w(TAG, ex.getLocalizedMessage());
            }

        } catch (ConfigDBException ex) {
            ex.printStackTrace();
        }

        return deviceList;
    }

    public final void registerReceivers() {

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateForSdkMode();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateForSdkMode();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // Trigger an initial update
        updateForSdkMode();
    }

    public final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    public final void unregisterReceivers() {
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        }
        receivers.clear();
    }

    public final void notifyListeners() {
        // Listeners are called synchronously, on whichever thread triggered the state change.
        Logger.d(TAG, "notifyListeners - State: " + castingState.name());
        for (CastIconStateListener listener : stateListeners) {
            listener.onStateChange(castingState);
        }
    }

    /**
     * An inactive SDK gives DEACTIVATED. An active SDK with zero cached devices gives UNAVAILABLE.
     * Otherwise the state follows the device session.
     */
    public final void updateForSdkMode() {
        if (BelsarioContext.getInstance().isActive()) {
            updateAvailability();
        } else {
            setState(CastingState.DEACTIVATED);
        }
    }

    public final void updateAvailability() {
        if (DeviceCache.getInstance().getSortedDeviceCount() == 0) {
            setState(CastingState.UNAVAILABLE);
        } else {
            updateFromSessionState();
        }
    }

    public final void onDeviceStateChanged() {
        updateForSdkMode();
    }

    public final void updateFromSessionState() {
        DeviceStateManager state = DeviceStateManagerHolder.getInstance();

        // The five in-progress states map to CONNECTING, SCREEN_CONNECTED maps to CONNECTED, and
        // any other state, including DISCONNECTED, maps to DISCONNECTED.
        switch (state.getState()) {
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
                setState(CastingState.CONNECTING);
                break;
            case SCREEN_CONNECTED:
                setState(CastingState.CONNECTED);
                break;

            default:
                setState(CastingState.DISCONNECTED);
        }
    }

    public final void setState(CastingState newState) {
        // Repeated states are dropped. For example, two cache broadcasts while UNAVAILABLE produce
        // no notification after the first change.
        if (newState != castingState) {
            castingState = newState;
            notifyListeners();
        }
    }
}
