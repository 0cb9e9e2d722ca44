/*
 * Static wrapper over one SharedPreferences file named by SdkConstants.PREFERENCES_NAME, opened
 * lazily from BelsarioContext by ensurePrefs. Most accessors call ensurePrefs first and then write
 * through the shared editor with commit(), so each write is on disk when the call returns. Getters
 * fall back to fixed defaults for missing keys: "", 0, false, "NONE" or true, depending on the
 * method. Per-device and per-network values use keys built as prefix plus guid or ssid. The
 * service cache stores each network's list as one count key plus indexed detail and type keys,
 * which two getters read back in parallel.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.imagecache.CachedUrl;
import device2.BaseService;
import device2.ServiceType;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class LocalPreferences
{
    public final static String TAG = "c";

    /**
     * One preferences instance and one editor are shared by every caller. An edit staged here is
     * written by whichever commit runs next.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    /**
     * Until a context is available, both fields stay null. Callers that then dereference them, all
     * but getPelmeNixAuth, fail, so a context must be set before use.
     */
    public static void ensurePrefs()
    {
        synchronized (LocalPreferences.class) {
            // Once both fields are set this is a no-op. The lock only stops two threads from
            // opening the file at the same time.
            if (preferences == null || editor == null) {
                // Preferences stay unset while no context is available yet.
                Context ctx = BelsarioContext.getInstance().getContext();

                if (ctx != null) {
                    preferences = ctx.getSharedPreferences(
                            SdkConstants.PREFERENCES_NAME,
                            Context.MODE_PRIVATE);
                    editor = preferences.edit();
                }
            }
        }
    }

    public static boolean hasKey(String keyName)
    {
        ensurePrefs();

        // Unlike getPelmeNixAuth, this does not check for null preferences, so it fails when no
        // context is available.
        return preferences.contains(keyName);
    }

    public static void putString(String keyName, String data)
    {
        ensurePrefs();

        // commit() writes synchronously on the calling thread. It also flushes any earlier staged
        // edits.
        editor.putString(keyName, data).commit();
    }

    public static String getString(String keyName)
    {
        ensurePrefs();

        // A missing key gives "", never null.
        return preferences.getString(keyName, "");
    }

    public static void putInt(String keyName, int data)
    {
        ensurePrefs();

        editor.putInt(keyName, data).commit();
    }

    public static int getInt(String keyName)
    {
        ensurePrefs();

        return preferences.getInt(keyName, 0);
    }

    public static void putLong(String keyName, long data)
    {
        ensurePrefs();

        editor.putLong(keyName, data).commit();
    }

    public static long getLong(String keyName)
    {
        ensurePrefs();

        return preferences.getLong(keyName, 0L);
    }

    public static void putFloat(String keyName, float data)
    {
        ensurePrefs();

        editor.putFloat(keyName, data).commit();
    }

    public static float getFloat(String keyName)
    {
        ensurePrefs();

        return preferences.getFloat(keyName, 0.0f);
    }

    public static void putBoolean(String keyName, boolean data)
    {
        ensurePrefs();

        editor.putBoolean(keyName, data).commit();
    }

    public static boolean getBoolean(String keyName)
    {
        ensurePrefs();

        return preferences.getBoolean(keyName, false);
    }

    public static void putJson(String keyName, JSONObject data)
    {
        ensurePrefs();

        // Stored as the object's string form, which getJson parses back.
        editor.putString(keyName, data.toString()).commit();
    }

    public static JSONObject getJson(String keyName)
    {
        ensurePrefs();

        // A missing key gives "". JSONObject("") throws, so the catch returns an empty object, and
        // the result is never null.
        String theJson = preferences.getString(keyName, "");
        JSONObject jObj;
        try
        {
            jObj = new JSONObject(theJson);
        }
        catch (JSONException e)
        {
            Logger.w(TAG, e.getLocalizedMessage());

            jObj = new JSONObject();
        }

        return jObj;
    }

    public static void putGuidUrlMap(@NonNull String keyName, @NonNull HashMap<String, CachedUrl> data)
    {
        ensurePrefs();

        Gson gson = new Gson();
        // Gson turns the map into one JSON string stored under a single key.
        String json = gson.toJson(data);
        Logger.d(TAG,"putGuidUrlMap = " + json);

        editor.putString(keyName, json).commit();
    }

    @NonNull
    public static HashMap<String, CachedUrl> getGuidUrlMap(@NonNull String keyName)
    {
        ensurePrefs();

        String jObj = preferences.getString(keyName, "");
        Logger.d(TAG,"getGuidUrlMap = " + jObj);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, CachedUrl>>() {}.getType();
        HashMap<String, CachedUrl> guidUrlMap = new HashMap<>();
        if(jObj != null) {
            // For a missing key the stored "" makes Gson return null, which is swapped for an
            // empty map. Malformed stored JSON is not caught here, so Gson's exception reaches the
            // caller.
            guidUrlMap = gson.fromJson(jObj, type);
            if(guidUrlMap == null) {
                guidUrlMap = new HashMap<>();
            }
        }
        return guidUrlMap;
    }

    public static void remove(String keyName)
    {
        ensurePrefs();

        // The removal is only staged until the commit on the next line writes it.
        editor.remove(keyName);

        editor.commit();
    }

    @VisibleForTesting // Only for testing
    public static void clearAll()
    {
        ensurePrefs();

        editor.clear().commit();
    }

    // Connected Device Authentication Token
    public static final String PELMENIX_AUTH_PREFIX = "key_pelmenix_auth_prefix_";

    public static void putPelmeNixAuth(String guid, String authToken)
    {
        ensurePrefs();

        // The key is the prefix followed by the guid. A null guid becomes the text "null" in the
        // key.
        editor.putString(PELMENIX_AUTH_PREFIX + guid, authToken).commit();
    }

    public static String getPelmeNixAuth(String guid)
    {
        // A null guid returns before preferences are touched. This getter also returns null rather
        // than failing when no context exists.
        if (guid == null)
        {
            return null;
        }

        ensurePrefs();

        if (preferences == null)
        {
            return null;
        }

        return preferences.getString(PELMENIX_AUTH_PREFIX + guid, null);
    }

    public static final String WEBOS_PIN_PREFIX = "key_webos_pin_prefix_";
    public static void putWebosPin(String guid, String pin)
    {
        ensurePrefs();
        editor.putString(WEBOS_PIN_PREFIX + guid, pin).commit();
    }
    public static String getWebosPin(String guid)
    {
        ensurePrefs();
        // "NONE", not null or "", marks a device with no stored pin.
        return preferences.getString(WEBOS_PIN_PREFIX + guid, "NONE");
    }

    public static final String NETCAST_PIN_PREFIX = "key_netcast_pin_prefix_";

    // Stores the pin and commits it.
    public static void putNetcastPin(String guid, String pin)
    {
        ensurePrefs();

        editor.putString(NETCAST_PIN_PREFIX + guid, pin).commit();
    }

    public static String getNetcastPin(String guid)
    {
        ensurePrefs();

        return preferences.getString(NETCAST_PIN_PREFIX + guid, "NONE");
    }

    // Walkthrough Settings
    public static final String SHOW_WALK_THROUGH_KEY = "key_show_walk_through";
    public static void putShowWalkThrough(boolean show)
    {
        ensurePrefs();

        editor.putBoolean(SHOW_WALK_THROUGH_KEY, show).commit();
    }
    public static boolean getShowWalkThrough()
    {
        ensurePrefs();

        // Defaults to true, so the walkthrough counts as on until false has been stored.
        return preferences.getBoolean(SHOW_WALK_THROUGH_KEY, true);
    }

    // Previous configuration status
    public static final String PREV_CONFIG_STATUS_KEY = "key_prev_config_status";
    public static void putPrevConfigStatus(boolean prevConfig)
    {
        ensurePrefs();

        editor.putBoolean(PREV_CONFIG_STATUS_KEY, prevConfig).commit();
    }
    public static boolean getPrevConfigStatus()
    {
        ensurePrefs();

        return preferences.getBoolean(PREV_CONFIG_STATUS_KEY, true);
    }

    // Timestamp for time of device selection
    public static final String DEVICE_SELECTION_TIME_KEY = "key_device_selection_time";
    /**
     * The Long is unboxed for putLong, so a null argument throws.
     */
    public static void putDeviceSelectionTime(Long currentMillis)
    {
        ensurePrefs();

        editor.putLong(DEVICE_SELECTION_TIME_KEY, currentMillis).commit();
    }
    public static Long getDeviceSelectionTime()
    {
        ensurePrefs();

        return preferences.getLong(DEVICE_SELECTION_TIME_KEY, 0L);
    }

    // Property for number of times SmartPlay is invoked
    public static final String SMART_PLAY_COUNT_KEY = "key_smart_play_count";
    public static void putSmartPlayCount(int count)
    {
        ensurePrefs();

        editor.putInt(SMART_PLAY_COUNT_KEY, count).commit();
    }
    public static int getSmartPlayCount()
    {
        ensurePrefs();

        return preferences.getInt(SMART_PLAY_COUNT_KEY, 0);
    }
    public static void resetSmartPlayCount()
    {
        ensurePrefs();

        // Writes an explicit 0 instead of removing the key, so hasKey still finds it.
        editor.putInt(SMART_PLAY_COUNT_KEY, 0).commit();
    }

    // Service discovery cache
    public static final String BSSID_SERVICE_DETAILS_PREFIX = "v1_key_bssid_saved_service_details_prefix_";
    public static final String BSSID_SERVICE_TYPES_PREFIX = "v1_key_bssid_saved_service_types_prefix_";
    public static final String BSSID_SERVICE_COUNT_PREFIX = "v1_key_bssid_saved_service_count_prefix_";

    /**
     * Reads count entries for one ssid. For example, a count of 2 reads types keys ending in ssid
     * + "_0" and ssid + "_1".
     */
    public static ArrayList<ServiceType> getServiceTypes(String ssid)
    {
        ensurePrefs();

        String countKey = BSSID_SERVICE_COUNT_PREFIX + ssid;
        String serviceTypeKeyPrefix = BSSID_SERVICE_TYPES_PREFIX + ssid + "_";
        ArrayList<ServiceType> serviceTypes = new ArrayList<ServiceType>();
        int count = preferences.getInt(countKey, 0);
        String serviceType;
        ServiceType serviceTypeName;

        if (count > 0)
        {
            logHeader("Getting Service Types");
        }

        // Every index adds exactly one entry, so the list length always equals the stored count.
        for(int i=0; i<count; i++)
        {
            // A missing type gives "", which valueOf rejects. That entry is logged and kept as
            // UNKNOWN, so the list stays aligned with getServiceDetails.
            serviceType = preferences.getString(serviceTypeKeyPrefix + i, "");
            try
            {
                serviceTypeName = ServiceType.valueOf(serviceType);
                serviceTypes.add(serviceTypeName);
                Logger.d(SdkConstants.STORAGE_TAG, "(" + i + "): " + serviceType);
            }
            catch(IllegalArgumentException e)
            {
                Logger.e(SdkConstants.STORAGE_TAG, String.format(Locale.US, "(%d): error: %s", i, e.getLocalizedMessage()));
                serviceTypes.add(ServiceType.UNKNOWN);
            }
        }

        return serviceTypes;
    }

    public static ArrayList<String> getServiceDetails(String ssid)
    {
        ensurePrefs();

        String countKey = BSSID_SERVICE_COUNT_PREFIX + ssid;
        String serviceDetailsKeyPrefix = BSSID_SERVICE_DETAILS_PREFIX + ssid + "_";
        ArrayList<String> serviceDetails = new ArrayList<String>();
        int count = preferences.getInt(countKey, 0);
        String serviceDetail;

        if (count > 0)
        {
            logServiceTable("Getting Service Details");
        }

        for(int i=0; i<count; i++)
        {
            serviceDetail = preferences.getString(serviceDetailsKeyPrefix + i, "");
            // Inserting at i is the same as appending, since i always equals the list's current
            // size.
            serviceDetails.add(i, serviceDetail);
            // Each detail is parsed into a BaseService only to print a table row.
            logFormatted(serviceDetail, String.valueOf(i));
        }

        return serviceDetails;
    }

    // Writes all the key value pairs from hash map for service types and service details
    public static void putServiceTypesAndDetails(String ssid, HashMap<String, String> serviceTypeAndDetailsMap, HashMap<String, String> serviceNameAndTypeMap)
    {
        ensurePrefs();

        String countKey = BSSID_SERVICE_COUNT_PREFIX + ssid;
        String serviceDetailKeyPrefix = BSSID_SERVICE_DETAILS_PREFIX + ssid + "_";
        String serviceTypeKeyPrefix = BSSID_SERVICE_TYPES_PREFIX + ssid + "_";

        int count = serviceTypeAndDetailsMap.size();
        // The count is replaced by the new map's size. Indexed keys from a larger earlier write
        // stay stored, but the getters never read past the count.
        editor.putInt(countKey, count);

        if (serviceTypeAndDetailsMap.keySet().size() > 0)
        {
            logServiceTable("Putting Service Type and Details");
        }
        int c = 0;
        // Index c follows the map's iteration order. A service's detail and type always share one
        // index, which keeps getServiceDetails and getServiceTypes aligned.
        for (String key : serviceTypeAndDetailsMap.keySet())
        {
            String serviceDetail = serviceTypeAndDetailsMap.get(key);
            // When the second map lacks the key this is null. Android treats putString with null
            // as a removal, so getServiceTypes reads "" and reports UNKNOWN.
            String serviceType = serviceNameAndTypeMap.get(key);
            String serviceDetailKey = serviceDetailKeyPrefix + c;
            String serviceTypeKey = serviceTypeKeyPrefix + c;
            editor.putString(serviceDetailKey, serviceDetail);
            editor.putString(serviceTypeKey, serviceType);
            logFormatted(serviceDetail, String.valueOf(c));
            c++;
        }

        // One commit writes the count and all indexed entries together.
        editor.commit();
    }

    // Tracks if an update check has been performed
    public static final String UPDATE_CHECK_PREFIX = "key_belsario_update_check_performed_";

    public static boolean hasUpdateCheck(String ssid)
    {
        ensurePrefs();

        // Only the key's presence matters. markUpdateCheck always stores true.
        return preferences.contains(UPDATE_CHECK_PREFIX + ssid);
    }

    public static void markUpdateCheck(String ssid)
    {
        ensurePrefs();

        editor.putBoolean(UPDATE_CHECK_PREFIX + ssid, true).commit();
    }

    public static void clearServiceCache()
    {
        ensurePrefs();

        Set<String> keys = preferences.getAll().keySet();
        for (String key: keys)
        {
            // Prefix matching removes count, type and detail keys for every network at once.
            if (key.startsWith(BSSID_SERVICE_DETAILS_PREFIX) || key.startsWith(BSSID_SERVICE_TYPES_PREFIX) || key.startsWith(BSSID_SERVICE_COUNT_PREFIX))
            {
                editor.remove(key);
            }
        }

        editor.commit();

        // Also clears entries stored under the older ssid-based key prefixes.
        clearLegacySsidServices();
    }

    public static void clearLegacySsidServices()
    {
        // This does not call ensurePrefs, so preferences must already be open. clearServiceCache
        // makes sure of that before calling it.
        Set<String> keys = preferences.getAll().keySet();
        for (String key: keys)
        {
            if (key.startsWith("v1_key_ssid_saved_service_details_prefix_") || key.startsWith("v1_key_ssid_saved_service_types_prefix_") || key.startsWith("v1_key_ssid_saved_service_count_prefix_"))
            {
                editor.remove(key);
            }
        }

        editor.commit();
    }

    // Write Service Table
    public static void logServiceTable(String prefix)
    {
        // Fixed-width, left-aligned columns. For example, %-5s pads INDEX out to five characters
        // so the rows line up underneath.
        String header = String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n", "INDEX", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER", "MODEL NAME", "MODEL NUMBER", "IP ADDRESS", "STG ID", "MAP ID", "SERVICE UUID");
        String left = String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-20s\n", "=====", "===", "=============", "====", "============", "==========", "============", "==========", "======", "======", "============");
        logHeader(prefix);
        Logger.v(SdkConstants.STORAGE_TAG, header);
        Logger.v(SdkConstants.STORAGE_TAG, left);
    }

    public static void logFormatted(String detail, String c) 
    {
        String data;
        BaseService info = new BaseService();
        // The stored JSON detail is loaded into a BaseService, which renders the labeled row.
        info.fromJsonString(detail);
        String index = c;
        // Pads single-digit indexes, so "3" becomes "03" while "12" stays as it is.
        if (c.length() == 1)
        {
            index = "0" + c;
        }
        data = info.toLabeledRow(index);
        Logger.v(SdkConstants.STORAGE_TAG, data);
    }

    public static void logHeader(String prefix)
    {
        Logger.v(SdkConstants.STORAGE_TAG, "======================================");
        Logger.v(SdkConstants.STORAGE_TAG, prefix);
        Logger.v(SdkConstants.STORAGE_TAG, "======================================");
    }
}
