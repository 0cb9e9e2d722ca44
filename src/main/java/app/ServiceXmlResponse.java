/*
 * Keeps one app config id's configuration in SharedPreferences and refreshes it over HTTP.
 * getConfig reads the stored JSON text and its fetch date, falling back to the defaults dated 0.
 * sync builds the address from the attributes and fetches it asynchronously. It compares the
 * reply's text with the current snapshot, stores it when it differs, and reports modified,
 * unmodified, throttled or failed. The object's monitor covers getConfig and the compare-and-store
 * step, so two replies cannot interleave their writes.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;

/**
 * The remote configuration of one app config id: the last configuration synced (kept in the app's
 * preferences, the defaults until a sync succeeds), the attributes sent with each sync, and the
 * sync. A sync fetches GET {belsario.remoteConfigUrl}/{appConfigId}?{attributes}, a JSON object,
 * the address being read from the system property belsario.remoteConfigUrl; without it a sync
 * fails and the defaults stay.
 */
public class ServiceXmlResponse {

    public static final String URL_PROPERTY = "belsario.remoteConfigUrl";
    public static final String PREFERENCES = "remote_configuration";

    /**
     * Each appConfigId uses two keys in this file: the id for the JSON text and the id plus
     * SEPARATOR plus "date" for the fetch time.
     */
    public final SharedPreferences preferences;
    public final String appConfigId;
    public final JSONObject defaults;
    public final AttributeStore attributeStore = new AttributeStore();

    public ServiceXmlResponse(Context context, String appConfigId, JSONObject defaults) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.appConfigId = appConfigId;
        this.defaults = defaults;
    }

    public static Builder create(Context context, String appConfigId) {
        return new Builder(context, appConfigId);
    }

    public AttributeStore getAttributeStore() {
        return attributeStore;
    }

    /**
     * Parses the stored text afresh on each call. A missing date reads as 0. Text that no longer
     * parses is left in place while the defaults are returned.
     */
    public synchronized ConfigSnapshot getConfig() {
        String stored = preferences.getString(appConfigId, null);
        try {
            if (stored != null) {
                return new Snapshot(new JSONObject(stored), new Date(preferences.getLong(appConfigId + KeyValueStore.SEPARATOR + "date", 0)));
            }
        } catch (JSONException e) {
            // a stored configuration that no longer parses gives way to the defaults
        }
        return new Snapshot(defaults, new Date(0));
    }

    /** Fetches the configuration and tells the listener whether it changed. */
    public void sync(final ConfigListener listener) {
        // Read on every sync, so a change to the property takes effect on the next one.
        String base = System.getProperty(URL_PROPERTY);
        if (base == null) {
            listener.onFailure(new IllegalStateException("No remote configuration address (" + URL_PROPERTY + ")"));
            return;
        }
        Uri.Builder url = Uri.parse(base).buildUpon().appendPath(appConfigId);
        for (Map.Entry<String, String> attribute : attributeStore.getAttributes().entrySet()) {
            url.appendQueryParameter(attribute.getKey(), attribute.getValue());
        }
        AsyncHttp.getInstance().get(url.build().toString(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    // A null or non-JSON body throws here and ends in onFailure.
                    JSONObject config = new JSONObject(new String(body, "UTF-8"));
                    synchronized (ServiceXmlResponse.this) {
                        // Compares toString text, so the result depends on how each JSONObject
                        // orders its keys as well as on its content; a reply equal to the defaults
                        // while no configuration is stored counts as unmodified and stores
                        // nothing.
                        if (config.toString().equals(getConfig().toJson().toString())) {
                            listener.onConfigurationUnmodified(getConfig());
                            return;
                        }
                        // commit writes text and date in one edit while the lock is held, so
                        // getConfig never sees one without the other.
                        preferences.edit().putString(appConfigId, config.toString())
                                .putLong(appConfigId + KeyValueStore.SEPARATOR + "date", System.currentTimeMillis()).commit();
                    }
                    // The listener runs outside the lock, and an exception thrown by it, as by
                    // onConfigurationUnmodified, is reported through onFailure below.
                    listener.onConfigurationModified(getConfig());
                } catch (Exception e) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                if (statusCode == 429) {
                    // The throttle end is an absolute epoch time an hour from now, e.g. now plus
                    // 3,600,000 ms.
                    listener.onThrottle(System.currentTimeMillis() + 60 * 60 * 1000L);
                } else {
                    listener.onFailure(new Exception("Remote configuration sync failed: " + statusCode, error));
                }
            }
        });
    }

    public static class Builder {
        public final Context context;
        public final String appConfigId;
        /**
         * Without setDefaults the defaults are an empty JSONObject.
         */
        public JSONObject defaults = new JSONObject();

        public Builder(Context context, String appConfigId) {
            this.context = context;
            this.appConfigId = appConfigId;
        }

        public Builder setDefaults(JSONObject defaults) {
            this.defaults = defaults;
            return this;
        }

        public ServiceXmlResponse build() {
            return new ServiceXmlResponse(context, appConfigId, defaults);
        }
    }

    /** The attributes that describe this client to the configuration service. */
    public static class AttributeStore {
        /**
         * A TreeMap keeps the query order stable, and setting a key again replaces its value; a
         * null key throws.
         */
        public final Map<String, String> attributes = new TreeMap<>();

        public synchronized void setAttribute(String key, String value) {
            attributes.put(key, value);
        }

        public synchronized Map<String, String> getAttributes() {
            // Returns a copy, so sync's iteration cannot clash with a later setAttribute.
            return new TreeMap<>(attributes);
        }
    }

    /** A configuration as synced; its name is the configuration's JSON text. */
    public static class Snapshot implements ConfigSnapshot {
        public final JSONObject json;
        public final Date date;

        public Snapshot(JSONObject json, Date date) {
            this.json = json;
            this.date = date;
        }

        @Override
        public JSONObject toJson() {
            return json;
        }

        @Override
        public String getName() {
            return json.toString();
        }

        @Override
        public Date getDate() {
            return date;
        }
    }
}
