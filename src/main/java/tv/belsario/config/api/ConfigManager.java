/*
 * Singleton holding the fetched config and the phone's external addresses. initWithoutFetch resets
 * all state for an app id; fetchConfigInfo then downloads the config, optionally looks up the
 * external IPv4 address, and hands the parsed JSON to onFetched. onFetched rebuilds the
 * screen-config map, sets the mode and reports to the caller's callback and to every registered
 * fetch callback. The mode goes from not started to in progress to service or no-config, and only
 * service counts as an active SDK. Getters that throw ConfigDBException do so while no config with
 * data.items is held.
 */
package tv.belsario.config.api;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

/**
 * Holds the SDK config of the app id, fetched from the config cloud. The SDK is active only once a
 * fetch succeeded. The config is {"data": {"items": {...}}}; its items are "screenDevices" (device
 * type -> {@link ScreenDeviceConfig}, the allowed types being its keys), "uiConfig",
 * "systemConfig", "testMode" and the feature values read by path ("discoveryModule...",
 * "metricsParams...").
 *
 * Addresses, read from system properties: belsario.configUrl (the config is read from
 * {configUrl}/{appId}), belsario.ipv4Url and belsario.ipv6Url (answer the caller's external
 * address as plain text).
 */
public class ConfigManager {

    public static final String TAG = "ConfigManager";
    /**
     * Prefix joined to feature paths, so getFeatureBooleanConfig("testMode") reads
     * data.items.testMode.
     */
    public static final String ITEMS = "data.items.";

    public static ConfigManager instance;

    public Context context;
    public String appId;
    public boolean forceTestMode;
    public boolean skipAddressLookups;
    public URLMode urlMode = URLMode.PRODUCTION;

    /**
     * Volatile so a value written by one thread is seen by reads on any other.
     */
    public volatile ConfigMode configMode = ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE;
    /**
     * -1 means no fetch has started; timeSinceConfigFetchStartedInSeconds then answers 0.
     */
    public volatile long fetchStartedMs = -1;
    public volatile JSONObject json;
    /**
     * The code here only ever replaces this map as a whole, so a reader sees either the old map or
     * the new one.
     */
    public volatile Map<String, ScreenDeviceConfig> screenConfigs = new HashMap<>();
    public volatile String externalIPv4;
    public volatile String ipv6;
    /**
     * Copy-on-write, so the loop in onFetched is not disturbed by callbacks being added or removed
     * while it reports; adding the same callback twice keeps one entry.
     */
    public final CopyOnWriteArraySet<ICommandCallback<SDKMode>> fetchCallbacks = new CopyOnWriteArraySet<>();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** Sets up the config state for appId and forgets any earlier config; fetchConfigInfo fetches. */
    public void initWithoutFetch(Context context, String appId, boolean forceTestMode, boolean skipAddressLookups, URLMode urlMode) {
        this.context = context;
        this.appId = appId;
        this.forceTestMode = forceTestMode;
        this.skipAddressLookups = skipAddressLookups;
        this.urlMode = urlMode;
        // With json cleared, items() throws and getSdkMode answers INACTIVE until the next fetch
        // completes; registered fetch callbacks are kept.
        json = null;
        screenConfigs = new HashMap<>();
        externalIPv4 = null;
        ipv6 = null;
        fetchStartedMs = -1;
        configMode = ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE;
    }

    public String getConfigUrl() {
        // The system property replaces the whole default base. The appId is URL-encoded, so "a b"
        // becomes "a%20b" and cannot break the path.
        String base = System.getProperty("belsario.configUrl",
                urlMode == URLMode.STAGING ? "https://staging-config.example/config" : "https://config.example/config");
        return base + "/" + Uri.encode(appId);
    }

    /**
     * Fetches the config, then the external IPv4 address. The callback and every registered fetch
     * callback get ACTIVE, or the failure (the mode then becomes NO_CONFIG_MODE).
     */
    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        // Set before the request goes out, so getConfigMode and the elapsed time already show a
        // fetch in progress.
        fetchStartedMs = System.currentTimeMillis();
        configMode = ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE;
        final String url = getConfigUrl();
        Logger.d(TAG, "Fetching config from " + url);
        AsyncHttp.getInstance().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                final JSONObject config;
                try {
                    // Any exception here, bad JSON included, ends in NO_CONFIG_MODE with a
                    // JSON_ERROR.
                    config = new JSONObject(new String(body, "UTF-8"));
                } catch (Exception e) {
                    onFetched(null, callback, BelsarioError.newError("JSON_ERROR", "Bad config: " + e.getMessage()));
                    return;
                }
                // "" rather than null, so getExternalIPV4Address returns "" instead of throwing.
                if (skipAddressLookups) {
                    externalIPv4 = "";
                    onFetched(config, callback, null);
                    return;
                }
                // onFetched runs only after the lookup answers, so callbacks see the address
                // already set; a failed lookup stores "" and still reports the config as fetched.
                lookUpAddress("belsario.ipv4Url", "https://ipv4.example/", new ICommandCallback<String>() {
                    @Override
                    public void onSuccess(String address) {
                        externalIPv4 = address;
                        onFetched(config, callback, null);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        externalIPv4 = "";
                        onFetched(config, callback, null);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A failed fetch passes a null config, so any earlier config is dropped; the
                // message holds the status code plus the throwable's message when there is one.
                onFetched(null, callback, BelsarioError.newError("GENERIC_ERROR",
                        "Config fetch from " + url + " failed: " + statusCode + (error != null ? " " + error.getMessage() : "")));
            }
        });
    }

    public final void onFetched(JSONObject config, ICommandCallback<SDKMode> callback, BelsarioError error) {
        // Stored first because getItem reads json; on failure it is null and the map below ends up
        // empty.
        json = config;
        Map<String, ScreenDeviceConfig> parsed = new HashMap<>();
        JSONObject sections = getItem("screenDevices");
        // The iterator is null when there is no screenDevices section, which skips the loop.
        for (Iterator<String> it = sections != null ? sections.keys() : null; it != null && it.hasNext(); ) {
            String key = it.next();
            try {
                parsed.put(key, new ScreenDeviceConfig(sections.getJSONObject(key)));
            } catch (JSONException | IllegalArgumentException e) {
                Logger.e(TAG, "Skipping the bad config of " + key, e);
            }
        }
        // Published only after the whole parse, so readers never see a half-built map.
        screenConfigs = parsed;
        // Set before any callback runs, so callbacks read the final mode.
        configMode = error == null ? ConfigMode.CONFIG_SERVICE_MODE : ConfigMode.NO_CONFIG_MODE;
        Logger.i(TAG, "Config fetch " + (error == null ? "succeeded" : "failed: " + error));
        if (callback != null) {
            report(callback, error);
        }
        for (ICommandCallback<SDKMode> registered : fetchCallbacks) {
            report(registered, error);
        }
    }

    /**
     * Success always reports ACTIVE, the same value getSdkMode gives in service mode.
     */
    public static void report(ICommandCallback<SDKMode> callback, BelsarioError error) {
        if (error == null) {
            callback.onSuccess(SDKMode.ACTIVE);
        } else {
            callback.onFailure(error);
        }
    }

    /** Looks up this phone's external IPv6 address; "" when it has none. */
    public void fetchIPv6Address() {
        // ipv6 stays null until the lookup answers, so getIPv6Address throws until then and
        // returns "" after a failure.
        lookUpAddress("belsario.ipv6Url", "https://ipv6.example/", new ICommandCallback<String>() {
            @Override
            public void onSuccess(String address) {
                ipv6 = address;
            }

            @Override
            public void onFailure(BelsarioError error) {
                ipv6 = "";
            }
        });
    }

    public final void lookUpAddress(String property, String defaultUrl, final ICommandCallback<String> callback) {
        // The system property, when set, replaces the default lookup address.
        AsyncHttp.getInstance().get(System.getProperty(property, defaultUrl), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // Trimmed so a trailing newline in the plain-text answer is dropped; an empty or
                // null body gives "".
                callback.onSuccess(body == null ? "" : new String(body).trim());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // The error message carries only the HTTP status code.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Address lookup failed: " + statusCode));
            }
        });
    }

    /**
     * Registered callbacks stay until removed and hear the result of every later fetch.
     */
    public void addConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        fetchCallbacks.add(callback);
    }

    public void removeConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        fetchCallbacks.remove(callback);
    }

    public ConfigMode getConfigMode() {
        return configMode;
    }

    public SDKMode getSdkMode() {
        // Not started, in progress and no-config all map to INACTIVE.
        return configMode == ConfigMode.CONFIG_SERVICE_MODE ? SDKMode.ACTIVE : SDKMode.INACTIVE;
    }

    public Long timeSinceConfigFetchStartedInSeconds() {
        // Whole seconds, truncated: 2999 ms elapsed gives 2.
        return fetchStartedMs < 0 ? 0L : (System.currentTimeMillis() - fetchStartedMs) / 1000;
    }

    public boolean isInTestMode() {
        // forceTestMode wins; otherwise data.items.testMode decides, false when absent.
        return forceTestMode || getFeatureBooleanConfig("testMode");
    }

    public String getAppID() {
        return appId;
    }

    public String getDeviceID() {
        return IDUtils.getMyDeviceID();
    }

    /** The whole config, or an empty object before a fetch succeeded. */
    public JSONObject getJson() {
        // Read into a local once, so the null check and the return see the same value even if
        // onFetched replaces it in between.
        JSONObject config = json;
        // An empty object lets the path readers fall back to their defaults.
        return config != null ? config : new JSONObject();
    }

    /** An item of the config by path ("discoveryModule.scanners.shouldSearchForWAN"); false if absent. */
    public boolean getFeatureBooleanConfig(String path) {
        return JSONReader.getBoolean(getJson(), ITEMS + path, false);
    }

    public long getFeatureIntegerConfig(String path, long defaultValue) {
        // Reads data.items.path, the default being used when that path is absent.
        return JSONReader.getInteger(getJson(), ITEMS + path, (int) defaultValue);
    }

    public SystemConfig getSystemConfig() {
        JSONObject system = getItem("systemConfig");
        // Never null: a missing systemConfig section gives a SystemConfig built from an empty
        // object.
        return new SystemConfig(system != null ? system : new JSONObject());
    }

    /** The device types the config allows: those with a screen config. */
    public Set<String> getAllowedDeviceSet() throws ConfigDBException {
        // items() is called only so that a missing config throws; a copy is returned, so callers
        // cannot change the held map.
        items();
        return new HashSet<>(screenConfigs.keySet());
    }

    /** The config of a device type, or null if the type is not configured. */
    public ScreenDeviceConfig getScreenDeviceConfig(String key) throws ConfigDBException {
        // Null also for a type whose entry failed to parse in onFetched.
        items();
        return screenConfigs.get(key);
    }

    public UIConfig getUIConfig() throws ConfigDBException {
        // A missing uiConfig section gives a UIConfig built from an empty object, but having no
        // config at all throws.
        JSONObject ui = items().optJSONObject("uiConfig");
        return new UIConfig(ui != null ? ui : new JSONObject());
    }

    public String getExternalIPV4Address() throws ConfigDBException {
        // Null until a fetch has finished or been told to skip lookups; "" means the lookup failed
        // or was skipped.
        if (externalIPv4 == null) {
            throw new ConfigDBException("External IPv4 address not fetched");
        }
        return externalIPv4;
    }

    public String getIPv6Address() throws ConfigDBException {
        if (ipv6 == null) {
            throw new ConfigDBException("IPv6 address not fetched");
        }
        return ipv6;
    }

    /** data.items of the fetched config. */
    public final JSONObject items() throws ConfigDBException {
        // An empty key makes getItem return data.items itself.
        JSONObject items = getItem("");
        if (items == null) {
            throw new ConfigDBException("No config fetched for " + appId);
        }
        return items;
    }

    /** The object under key in data.items ("": data.items itself), or null. */
    public final JSONObject getItem(String key) {
        JSONObject data = getJson().optJSONObject("data");
        JSONObject items = data != null ? data.optJSONObject("items") : null;
        // The empty-key test is needed because optJSONObject("") would look up a key named "".
        // getItem("screenDevices") returns data.items.screenDevices, or null when data, items or
        // that key is missing or not an object.
        return items == null || key.isEmpty() ? items : items.optJSONObject(key);
    }
}
