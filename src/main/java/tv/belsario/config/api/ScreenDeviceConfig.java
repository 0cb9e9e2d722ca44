package tv.belsario.config.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The config of one screen device type: which app to launch on it and how, which devices of the
 * type are allowed (filters), and which sync channel reaches the app.
 */
public class ScreenDeviceConfig {

    public String mAppName;
    public String mAppStoreId;
    public String mDialName;
    public String mAppType;
    public TargetAppType mTargetAppType;
    public String mTargetAppId;
    public String mPackageName;
    public String mAppStatusMethod;
    public String mAppWakeupMethod;
    public String mLaunchDisabledErrorMessage;
    /** Device field name -> regex; every one must match. */
    public ConcurrentHashMap<String, String> mFilters = new ConcurrentHashMap<>();
    /** Groups of filter maps; a device passes if it matches every map of one group. */
    public ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mMutuallyExclusiveFilters = new ArrayList<>();
    /** The whole section, for the values read by path ("controllerInfo.requiresPairing"). */
    public JSONObject mJson;

    public ScreenDeviceConfig(JSONObject json) throws JSONException {
        mJson = json;
        // A null fallback leaves absent keys null rather than empty.
        mAppName = json.optString("appName", null);
        mAppStoreId = json.optString("appStoreId", null);
        mDialName = json.optString("dialName", null);
        mAppType = json.optString("appType", null);
        // An absent type means APP; an unknown name throws IllegalArgumentException, and
        // ConfigManager then skips the section.
        mTargetAppType = TargetAppType.valueOf(json.optString("targetAppType", TargetAppType.APP.name()));
        mTargetAppId = json.optString("targetAppId", null);
        mPackageName = json.optString("packageName", null);
        mAppStatusMethod = json.optString("appStatusMethod", null);
        mAppWakeupMethod = json.optString("appWakeupMethod", null);
        // Defaults to an empty string, unlike the others, so this message is never null.
        mLaunchDisabledErrorMessage = json.optString("launchDisabledErrorMessage", "");
        JSONArray filters = json.optJSONArray("filters");
        if (filters != null) {
            // All filters merge into one map, so two filters on the same property keep only the
            // last matcher.
            for (ConcurrentHashMap<String, String> filter : deserializeFilters(filters)) {
                mFilters.putAll(filter);
            }
        }
        JSONArray groups = json.optJSONArray("mutuallyExclusiveFilters");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            // Each group keeps its maps separate; an entry that is not an array throws
            // JSONException.
            mMutuallyExclusiveFilters.add(deserializeFilters(groups.getJSONArray(i)));
        }
    }

    public boolean hasSyncMethod() {
        return mJson.has("syncMethod");
    }

    /** pubnub, googleDefault, googleCustom or googleHybrid. */
    public String getSyncMethod() {
        return mJson.optString("syncMethod", null);
    }

    /** The "syncChannel" section ({"type": "PUBNUB", "channelId": "device_id"}), or null. */
    public SyncChannelConfig getSyncChannelConfig() {
        JSONObject sync = mJson.optJSONObject("syncChannel");
        if (sync == null) {
            return null;
        }
        // A missing or unknown type makes valueOf throw IllegalArgumentException.
        return new SyncChannelConfig(SyncChannelConfig.Type.valueOf(sync.optString("type")), sync.optString("channelId", null));
    }

    /** Filters given as [{"property": "modelName", "matcher": "regex"}, ...], one map each. */
    public static ArrayList<ConcurrentHashMap<String, String>> deserializeFilters(JSONArray filters) throws JSONException {
        ArrayList<ConcurrentHashMap<String, String>> result = new ArrayList<>();
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filter = filters.getJSONObject(i);
            ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
            // Both property and matcher are required; a missing one throws JSONException.
            map.put(filter.getString("property"), filter.getString("matcher"));
            result.add(map);
        }
        return result;
    }
}
