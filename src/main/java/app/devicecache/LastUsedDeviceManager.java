/*
 * Persists one last used device entry, holding the device id and a millisecond timestamp, inside a
 * JSON object stored in LocalPreferences under CACHE_NAME. Each public method first calls
 * prepareKey to set the entry's key, then reads the whole JSON object, changes or inspects that
 * one entry, and for writes stores the whole object back. addDevice overwrites the entry,
 * removeDevice deletes it, and isLastUsedDevice compares ids after deleting entries older than
 * EXPIRY_SECONDS. DeviceCacheReceiver drives all three methods.
 */
package app.devicecache;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceInstance;
import app.settings.LocalPreferences;
import tv.belsario.utils.Logger;

public class LastUsedDeviceManager {

    /**
     * Preference name for the JSON object that maps keys to entries.
     */
    public static final String CACHE_NAME = "tv.belsario.LastUsedDeviceManager";

    /**
     * Entries expire after this many seconds, which is five days.
     */
    public static final int EXPIRY_SECONDS = 432000;// 5 * 24 * 3600

    public static final String TAG = "LastUsedDeviceManager";
    public static final String DEVICE_ID_KEY = "deviceID";
    public static final String TIMESTAMP_KEY = "timestamp";

    /**
     * Set by prepareKey at the start of every public method, so it is assigned before any read or
     * write uses it.
     */
    public String key;

    public LastUsedDeviceManager() {

    }

    public void addDevice(DeviceInstance device) {

        // A null device or device id is logged and ignored, and nothing is stored.
        if (device == null || device.deviceId == null) {
            Log.wtf(TAG, "Got empty device or deviceID");
            return;
        }
        if (!prepareKey())
            return;

        // Overwrite the device if present. Therefore, any element is only ever
        // updated.

        Logger.v(TAG, String.format("AddDevice %s %s", key, device.friendlyName));
        try {
            JSONObject deviceDetails = new JSONObject();
            deviceDetails.put(DEVICE_ID_KEY, device.deviceId);
            // The timestamp is in epoch milliseconds, the same unit that isLastUsedDevice
            // subtracts from the current time.
            deviceDetails.put(TIMESTAMP_KEY, Calendar.getInstance().getTimeInMillis());

            JSONObject allDetails = LocalPreferences.getJson(CACHE_NAME);
            // put replaces any entry already under this key, so only the most recently connected
            // device is kept.
            allDetails.put(key, deviceDetails);
            LocalPreferences.putJson(CACHE_NAME, allDetails);
            Logger.v(TAG, allDetails.toString());
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
    }

    public void removeDevice() {

        if (!prepareKey())
            return;

        Logger.v(TAG, String.format("RemoveDevice %s", key));

        JSONObject allDetails = LocalPreferences.getJson(CACHE_NAME);
        // Removing an absent key does nothing, but the object is still written back.
        allDetails.remove(key);
        LocalPreferences.putJson(CACHE_NAME, allDetails);
        Logger.v(TAG, allDetails.toString());
    }

    public boolean isLastUsedDevice(DeviceInstance device) {

        if (!prepareKey())
            return false;

        Logger.v(TAG, String.format("IsLastUsedDevice %s %s", key, device != null ? device.friendlyName : "null"));

        JSONObject allDetails = LocalPreferences.getJson(CACHE_NAME);
        if (allDetails == null) {
            return false;
        }
        Logger.v(TAG, allDetails.toString());

        // optJSONObject gives null when the key is missing or not an object, and the method then
        // returns false.
        JSONObject deviceDetails = allDetails.optJSONObject(key);
        if (deviceDetails == null) {
            return false;
        }

        // Check if device info is too stale
        long deviceTimestamp = deviceDetails.optLong(TIMESTAMP_KEY);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeDelta = currentTime - deviceTimestamp;
        long timeDeltaInMillis = timeDelta;
        // Example: an entry written more than five days ago is deleted, and the method returns
        // false.
        if (timeDeltaInMillis > EXPIRY_SECONDS * 1000L) {
            Logger.v(TAG, String.format(Locale.US, "Deleting stale last used device (%d) %s %s", timeDelta, key,
                    device != null ? device.friendlyName : "null"));
            removeDevice();
            return false;
        } else {
            Logger.v(TAG, String.format(Locale.US, "Valid last used device (%d) %s %s", timeDelta, key,
                    device != null ? device.friendlyName : "null"));
        }

        boolean isSameDevice = false;
        String deviceId = deviceDetails.optString(DEVICE_ID_KEY);
        // An empty or missing stored id gives false without comparing.
        if (!TextUtils.isEmpty(deviceId))
            isSameDevice = deviceId.equals(device.deviceId);
        if (isSameDevice)
            Logger.v(TAG, String.format("YES: IsLastUsedDevice %s %s", key, device.friendlyName));
        return isSameDevice;
    }

    /**
     * Sets the key under which the last used device is stored.
     * 
     * @return true if key generation is successful, false otherwise
     */
    public final boolean prepareKey() {
        // The key is fixed and true is always returned, so the early returns in callers never fire
        // and one entry is shared by every call.
        key = "COMMON_WIFI_BSSID";
        return true;
    }

}
