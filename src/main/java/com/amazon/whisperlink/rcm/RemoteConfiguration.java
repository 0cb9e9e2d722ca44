/*
 * Process-wide singleton that owns the remote configuration manager and its sync operation.
 * initializeConfiguration must run first: it builds the manager, sets the attributes and creates
 * the sync operation that startSync and onNetworkEvent delegate to. Callers read the configuration
 * as a JSON string via getConfiguration and register listeners there; configurationUpdated pushes
 * new configurations to them. getValue is a static helper that pulls one string out of such a JSON
 * string.
 */
package com.amazon.whisperlink.rcm;

import app.ServiceXmlResponse;

import android.content.Context;

import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfiguration {
    private static final String TAG = RemoteConfiguration.class.getSimpleName();
    private static final String APP_CONFIG_ID = "arn:aws:remote-config:us-west-2:000000000000:" +
            "appConfig:APP_CONFIG_ID_PLACEHOLDER";
    /**
     * A stored value equal to this string is returned as Java null by getValue.
     */
    private static final String NULL_CONFIGURATION = "NULL";

    public static final String ATTRIBUTE_SSO_TYPE = "sso_type";
    public static final String ATTRIBUTE_DEVICE_ID = "device_id";
    public static final String ATTRIBUTE_ANDROID_VERSION = "android_version";
    public static final String ATTRIBUTE_WP_VERSION = "wp_version";

    private ConfigurationSyncOperation mSyncOperation;
    private ServiceXmlResponse mManager = null;
    private final List<Listener> listeners = new LinkedList<Listener>();

    private RemoteConfiguration() {
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which happens on the
     * first getInstance call, and class initialization makes that creation thread-safe.
     */
    public static class RemoteConfigurationHolder {
        private static final RemoteConfiguration INSTANCE = new RemoteConfiguration();

        private RemoteConfigurationHolder() {
        }
    }

    public static RemoteConfiguration getInstance() {
        return RemoteConfigurationHolder.INSTANCE;
    }

    /**
     * Reads config as JSON, looks up the object named after the namespace, and returns its string
     * under key. A null config, a missing or null namespace, or any parse or lookup error gives
     * defval. For example, with {"NS":{"k":"NULL"}} and namespace NS, key k returns null, while
     * key x throws inside getString and yields defval.
     */
    public static String getValue(String config, RemoteSettingsMonitor.Namespace namespace, String key, String defval) {

        final String strprefix =
                "getValue(): ns=" + namespace.name() + " key=" + key + " def=" + defval + " val=";
        String val = null;
        String result = "";
        try {
            if (config != null) {
                JSONObject remoteConfig = new JSONObject(config);
                if (remoteConfig.isNull(namespace.name())) {
                    Log.debug(TAG, strprefix + "<cannot find>");
                    return defval;
                }
                val = remoteConfig.getJSONObject(namespace.name()).getString(key);
                Log.debug(TAG, strprefix + val);
                if (StringUtil.sameString(val, NULL_CONFIGURATION)) {
                    result = null;
                } else {
                    result = val;
                }
            } else {
                Log.debug(TAG, strprefix + "<null config>");
                result = defval;
            }
        } catch (Exception ex) {
            Log.error(TAG, strprefix + "<exception> " +
                    ex.getMessage());
            result = defval;
        }
        return result;
    }

    /**
     * Only the first successful call builds the manager; later calls just log, and their
     * attributes and isPeriodic are ignored. Failures while building are logged, not thrown. A
     * null context is the one case that throws.
     */
    public synchronized void initializeConfiguration(Context context, Map<String,
            String> attributes, boolean isPeriodic) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (mManager != null) {
            Log.info(TAG, "RemoteConfigurationManager available");
        } else {
            Log.info(TAG, "RemoteConfigurationManager unavailable. Requesting createOrGet()");
            try {
                JSONObject defaults = new JSONObject();
                ServiceXmlResponse.Builder builder = ServiceXmlResponse.create(context,
                                APP_CONFIG_ID).
                        setDefaults(defaults);
                // The manager is built with an empty defaults object, so until a sync succeeds its
                // configuration is empty, which is what ConfigurationSyncOperation treats as never
                // synced.
                mManager = builder.build();

                for (String key : attributes.keySet()) {
                    mManager.getAttributeStore().setAttribute(key, attributes.get(key));
                }

                Log.debug(TAG, "configuration attributes: " + mManager.getAttributeStore().getAttributes().toString());

                // Creating the sync operation may start a sync at once when it is periodic.
                mSyncOperation = new ConfigurationSyncOperation(mManager, context, isPeriodic);
            } catch (Exception ex) {
                Log.error(TAG, "Unable to initialize configuration manager: ", ex);
            }
        }
    }

    /**
     * Requires initializeConfiguration to have created the sync operation first.
     */
    public void startSync(Listener listener) {
        mSyncOperation.sync(listener);
    }

    public synchronized void onNetworkEvent(NetworkStateSnapshot snapshot) {
        if (mSyncOperation != null) {
            mSyncOperation.onNetworkEvent(snapshot);
        }
    }

    /**
     * Registers a non-null listener once, skipping duplicates, and returns the manager's current
     * configuration name. "{}" is returned if reading it throws, for example before the manager
     * exists.
     */
    public String getConfiguration(Listener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

        String result = "{}";
        try {
            result = mManager.getConfig().getName();
            Log.debug(TAG, " getConfiguration(): " + result);
        } catch (Exception ex) {
            Log.error(TAG, "Exception obtaining value from remote settings: " + ex);
        }

        return result;
    }

    public void deregisterListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Called by the sync operation when a modified configuration arrives; listeners run while the
     * list lock is held, so they are notified one at a time.
     */
    public void configurationUpdated(String jsonString) {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onConfigurationUpdated(jsonString);
            }
        }
    }

    public interface Listener  {
        void onConfigurationUpdated(String jsonString);
    }

}
