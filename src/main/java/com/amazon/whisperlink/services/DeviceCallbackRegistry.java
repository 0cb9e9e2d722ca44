package com.amazon.whisperlink.services;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.annotation.VisibleForTesting;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Device callback registry, keep track of device callback instances by caller
 * interface.
 * 
 */
@Concurrency.ThreadSafe
public class DeviceCallbackRegistry {
    private static final String TAG = "DeviceCallbackRegistry";

    /**
     * Keys are the supported interfaces fixed at construction; a null value means the interface is
     * supported but has no callbacks yet.
     */
    private final Map<Class<?>, Set<DeviceCallback>> deviceCallbackMap;

    /**
     * The constructor builds map with keys initialized by deviceCallbackInterfaces
     * and values with default value of null.
     *
     * @param deviceCallbackInterfaces
     *          The interfaces which are used to store callbacks.
     */
    public DeviceCallbackRegistry(final @Nullable Class<?>[] deviceCallbackInterfaces) {
        deviceCallbackMap = new HashMap<>();
        if (deviceCallbackInterfaces != null && deviceCallbackInterfaces.length != 0) {
            for (Class<?> callbackInterface : deviceCallbackInterfaces) {
                // Seeding keys here is what makes an interface supported; interfaces not listed
                // are rejected by every add, remove and lookup.
                deviceCallbackMap.put(callbackInterface, null);
            }
        }
    }

    private boolean isInputParamsValid(final @Nullable Class<?> iface, final @Nullable DeviceCallback deviceCallback) {
        if (iface == null || deviceCallback == null) {
            Log.debug(TAG, "Input callback interface or device callback is null, callbackInterface=" + iface +
                    ", deviceCallback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
            return false;
        }

        // Unknown interfaces are refused rather than added, so the set of keys never grows after
        // construction.
        if (!deviceCallbackMap.containsKey(iface)) {
            Log.debug(TAG, "Input callback interface is not supported, callbackInterface=" + iface +
                    ", deviceCallback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
            return false;
        }

        return true;
    }

    /**
     * Add device callback.
     *
     * @param iface
     *          The interface which is used to store callbacks.
     * @param deviceCallback
     *          Device callback object.
     * @return true if callback was added.
     */
    public synchronized boolean addDeviceCallback(final @Nullable Class<?> iface, final @Nullable DeviceCallback deviceCallback) {
        Log.info(TAG, "Adding callback, " + "type=" + ((iface == null) ? "null" : iface.getName()) +
                ", callback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));

        if (!isInputParamsValid(iface, deviceCallback)) {
            Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
            return false;
        }

        // Check if the deviceCallbackSet has already been initialized for the current interface. If so simply add to the set.
        Set<DeviceCallback> deviceCallbackSet = deviceCallbackMap.get(iface);
        if (deviceCallbackSet == null) {
            // Create a new set for callbacks for this interface with the initial callback.
            deviceCallbackSet = new HashSet<>();
            deviceCallbackMap.put(iface, deviceCallbackSet);
        }
        // Make a deep copy of the DeviceCallback
        deviceCallbackSet.add(deviceCallback.deepCopy());

        return true;
    }

    /**
     * Remove device callback.
     *
     * @param iface
     *          The interface which is used to store callbacks.
     * @param deviceCallback
     *          Device callback object.
     * @return true if callback was removed.
     */
    public synchronized boolean removeDeviceCallback(final @Nullable Class<?> iface, final @Nullable DeviceCallback deviceCallback) {
        Log.info(TAG, "Removing callback, " + "type=" + ((iface == null) ? "null" : iface.getName()) +
                ", callback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));

        if (!isInputParamsValid(iface, deviceCallback)) {
            Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
            return false;
        }

        // Check if the deviceCallbackSet has already been initialized for the current interface. If so remove from the set.
        Set<DeviceCallback> deviceCallbackSet = deviceCallbackMap.get(iface);
        if (deviceCallbackSet != null) {
            // Relies on DeviceCallback equality, since the stored element is a copy rather than
            // the object passed to add.
            return deviceCallbackSet.remove(deviceCallback);
        }
        return false;
    }

    /**
     * @param iface
     *          The interface which is used to store callbacks.
     * @param deviceCallback
     *          Device callback object.
     * @return true if device callback is present.
     */
    public synchronized boolean hasDeviceCallback(final @Nullable Class<?> iface, final @Nullable DeviceCallback deviceCallback) {
        if (!isInputParamsValid(iface, deviceCallback)) {
            Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
            return false;
        }

        Set<DeviceCallback> deviceCallbackSet = deviceCallbackMap.get(iface);
        if (deviceCallbackSet != null) {
            return deviceCallbackSet.contains(deviceCallback);
        }
        return false;
    }

    /**
     * Get set of registered device callbacks.
     *
     * @param iface
     *          The interface which is used to store callbacks.
     * @return Set of device callback objects.
     */
    public @NotNull synchronized Set<DeviceCallback> getDeviceCallbacks(final @Nullable Class<?> iface) {
        if (iface == null) {
            Log.info(TAG, "Input callback interface or device callback is null");
            return Collections.emptySet();
        }

        if (!deviceCallbackMap.containsKey(iface)) {
            return Collections.emptySet();
        }

        // Get all the callbacks registered for the interface
        Set<DeviceCallback> deviceCallbackSet = deviceCallbackMap.get(iface);
        if (deviceCallbackSet == null || deviceCallbackSet.isEmpty()) {
            return Collections.emptySet();
        }
        Log.debug(TAG, "Interface=" + iface.getName() + " has callbacks=" + deviceCallbackSet.size());

        // Returns a copy so callers can iterate outside this lock without concurrent modification
        // errors.
        return new HashSet<>(deviceCallbackSet);
    }

    /**
     * Remove device callbacks for the given appId.
     *
     * @param appId
     *          The id of application the device callbacks belong to.
     */
    public synchronized void removeDeviceCallbacksByApp(final @Nullable String appId) {
        for (Map.Entry<Class<?>, Set<DeviceCallback>> entry : deviceCallbackMap.entrySet()) {
            Class<?> key = entry.getKey();
            Set<DeviceCallback> cbSet = entry.getValue();
            if (cbSet == null) {
                continue;
            }

            for (Iterator<DeviceCallback> it = cbSet.iterator(); it.hasNext();) {
                DeviceCallback deviceCallback = it.next();
                Description description = deviceCallback.getCallbackService();
                // Callbacks with no callback service are removed for every appId, since they
                // cannot be matched to any app.
                if (description == null) {
                    Log.info(TAG, "Removing device callback" +
                            ", callbackInterface=" + ((key != null) ? key.getName() : "null") +
                            ", deviceCallback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
                    it.remove();
                } else {
                    String sid = description.getSid();
                    // Matching is by substring of the sid, so one appId can remove callbacks whose
                    // sid merely contains it; an empty appId removes only callbacks with an empty
                    // sid.
                    if (StringUtil.isEmpty(sid) || (!StringUtil.isEmpty(appId) && sid.contains(appId))) {
                        Log.info(TAG, "Removing device callback" +
                                ", callbackInterface=" + ((key != null) ? key.getName() : "null") +
                                ", deviceCallback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
                        it.remove();
                    }
                }
            }
        }
    }

    @VisibleForTesting
    public @NotNull Map<Class<?>, Set<DeviceCallback>> getDeviceCallbackMap() {
        // Shallow copy: the map is new but the callback sets inside are the live ones.
        Map<Class<?>, Set<DeviceCallback>> copy = new HashMap<>(deviceCallbackMap);
        return copy;
    }
}
