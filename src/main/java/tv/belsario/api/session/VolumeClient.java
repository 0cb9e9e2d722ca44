/*
 * Wraps a SyncDeviceController to read and set the screen's volume and mute state. Every getter
 * and setter first checks supportsVolumeControl. When control is unsupported, the getters return
 * defaults (volume 1, not muted) and all four log a warning. One VolumeListenerAdapter is
 * registered on the controller only while at least one Listener is attached, and its callbacks
 * reach the listeners on the UI thread through notifyVolumeChanged. After release the controller
 * is null, so every call takes the unsupported path.
 */
package tv.belsario.api.session;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

import device.SyncDeviceController;
import device.VideoStatusListener;

import tv.belsario.utils.Logger;

/**
 * A client for controlling the volume of the screen
 */
public class VolumeClient {

    public static final String TAG = "VolumeClient";

    /**
     * A callback for volume state changes
     */
    public interface Listener {
        void onVolumeChanged();
    }

    public SyncDeviceController deviceController;
    public final CopyOnWriteArraySet<Listener> listeners;
    public VideoStatusListener volumeListener;

    public VolumeClient() {
        throw new RuntimeException("Must initialize VolumeClient with a DeviceController");
    }

    public VolumeClient(SyncDeviceController deviceController) {
        volumeListener = new VolumeListenerAdapter(this);
        listeners = new CopyOnWriteArraySet<>();
        this.deviceController = deviceController;
    }

    /**
     * False after release or when the controller does not report isExtraFeature; this gates every
     * volume and mute call.
     */
    public boolean supportsVolumeControl() {
        return deviceController != null && deviceController.isExtraFeature();
    }

    public float getVolume() {
        if (supportsVolumeControl() && deviceController != null) {
            return deviceController.getVolume();
        }
        warnUnsupported();

        // This default equals the "Volume max" of 1.0 that toString reports.
        return 1;
    }

    public void setVolume(float value) {
        if (supportsVolumeControl()) {
            if (deviceController != null) {
                deviceController.setVolume(value);
            }
        } else {
            warnUnsupported();
        }
    }

    /**
     * Mute is read from isMuted on the controller; without support it reports false and
     * logs a warning.
     */
    public boolean isMute() {
        if (supportsVolumeControl() && deviceController != null) {
            return deviceController.isMuted();
        }
        warnUnsupported();

        return false;
    }

    public void setMute(boolean mute) {
        if (supportsVolumeControl()) {
            if (deviceController != null) {
                deviceController.setMuted(mute);
            }
        } else {
            warnUnsupported();
        }
    }

    public void addVolumeChangedListener(Listener listener) {
        // The adapter is registered only when the first listener arrives, so the controller holds
        // it once however many listeners are added; adding the same listener twice leaves the set
        // unchanged.
        if (listeners.isEmpty() && deviceController != null) {
            deviceController.addVolumeListener(volumeListener);
        }
        listeners.add(listener);
    }

    public void removeVolumeChangedListener(Listener listener) {
        listeners.remove(listener);
        // The adapter is unregistered once the last listener leaves; removing a listener while the
        // set is already empty calls removeVolumeListener again.
        if (listeners.isEmpty() && deviceController != null) {
            deviceController.removeVolumeListener(volumeListener);
        }
    }

    public void release() {
        if (listeners != null) {
            listeners.clear();
        }
        // With the controller nulled, later getters return defaults and setters only log a
        // warning.
        deviceController = null;
    }

    public final void notifyVolumeChanged() {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onVolumeChanged();
            }
        }
    }

    public final void warnUnsupported() {
        Logger.w(TAG, "Volume controls not supported for current screen device");
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%-20s: %s\n%-20s: %f\n%-20s: %1.0f\n%-20s: %-20s",
                "Supports volume", supportsVolumeControl(),
                "Current volume", getVolume(),
                "Volume max", 1.0,
                "Is mute", isMute());
    }
}
