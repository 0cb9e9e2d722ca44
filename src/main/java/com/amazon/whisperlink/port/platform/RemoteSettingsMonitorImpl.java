/*
 * Keeps a list of listener registrations for keys within namespaces of remote settings. When a new
 * settings JSON arrives, it posts each registered listener that key's value on the WP thread.
 * getValue reads the current value through RemoteConfiguration from the platform manager's
 * settings and can register the listener in the same call. Every access to the registration list
 * is synchronized on that list. The class also parses a connection-policy JSON into a set of
 * service ids.
 */
package com.amazon.whisperlink.port.platform;

import android.util.JsonReader;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.rcm.RemoteConfiguration;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RemoteSettingsMonitorImpl implements RemoteSettingsMonitor {

    private static final String TAG = "RemoteSettingsMonitorImpl";
    /**
     * Built from the identity-based hash, so log lines from different monitor instances can be
     * told apart.
     */
    private final String prefix = Integer.toString(this.hashCode()) + " ";

    /**
     * Guarded by its own monitor. It holds no two requests that are equal under
     * ValueRequest.equals.
     */
    private List<ValueRequest> monitoredRequests = new LinkedList<>();

    @Override
    public void onRemoteSettingsUpdated(String jsonSettings) {
        Log.info(TAG, prefix + "onRemoteSettingsUpdated() start");
        try {
            // If the whole payload fails to parse, the catch below only logs and no listener is
            // notified.
            JSONObject settingsObj = new JSONObject(jsonSettings);
            synchronized (monitoredRequests) {
                for (final ValueRequest request : monitoredRequests) {
                    // A registered namespace or key that is missing is skipped, so the listeners
                    // after it still get this update.
                    JSONObject sub = settingsObj.optJSONObject(request.namespace.name());
                    if (sub == null || !sub.has(request.key)) {
                        continue;
                    }
                    // Should getString throw, the outer catch ends the whole loop, and listeners
                    // later in the list miss this update.
                    final String value = sub.getString(request.key);

                    // The listener runs later on the WP thread, not under this lock. If it
                    // registers or deregisters, it just waits until this loop releases the list.
                    ThreadUtils.postToWPThread(
                            TAG + "_OnVal",
                            new Runnable() {
                                @Override
                                public void run() {
                                    request.listener.onValueRetrieved(
                                            request.namespace, request.key, value);
                                }
                            });
                }
            }
            Log.info(TAG, prefix + "onRemoteSettingsUpdated() end");
        } catch (Exception e) {
            Log.error(TAG, prefix + "onRemoteSettingsUpdated() exception: ", e);
        }
    }

    @Override
    public String getValue(Namespace namespace, String key, String defaultValue, Listener listener) {
        // With a null listener the call only reads. Registering does not trigger an immediate
        // callback; callbacks come only from onRemoteSettingsUpdated.
        if (listener != null) {
            registerListener(namespace, key, listener);
        }

        return RemoteConfiguration.getValue(
                PlatformManager.getPlatformManager().getRemoteSettings(), namespace, key, defaultValue);
    }

    @Override
    public void registerListener(Namespace namespace, String key, Listener listener) {
        ValueRequest request = new ValueRequest(namespace, key, listener);

        synchronized (monitoredRequests) {
            // contains uses ValueRequest.equals: same listener object, equal key, same namespace
            // object. A repeated registration is ignored, so a single deregister removes it.
            if (!monitoredRequests.contains(request)) {
                monitoredRequests.add(request);
            }
        }
    }

    @Override
    public void deregisterListener(Namespace namespace, String key, Listener listener) {
        ValueRequest request = new ValueRequest(namespace, key, listener);

        synchronized (monitoredRequests) {
            // Removes the matching request if present; otherwise nothing changes.
            monitoredRequests.remove(request);
        }
    }

    @Override
    public Set<String> parseConnectionPolicyOnePerRemoteDevice(String value) {
        // Fallback returned only when parsing fails, not when the value is empty.
        Set<String> connectionPolicyOneForTypes = new HashSet<>();
        connectionPolicyOneForTypes.add("amzn.aiv.messaging");
        Set<String> serviceIds = new HashSet<>();
        // A value StringUtil.isEmpty accepts yields an empty set. For example,
        // {"serviceIds":["a","b"]} yields {a, b}, while {"other":1} hits the throw below and
        // yields the fallback {amzn.aiv.messaging}.
        if (!StringUtil.isEmpty(value)) {
            final String arraySubName = "serviceIds";
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(value));
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals(arraySubName)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            serviceIds.add(reader.nextString());
                        }
                        reader.endArray();
                    } else {
                        throw new IllegalArgumentException("Unknown JSON name=" + name);
                    }
                }
            } catch (Exception e) {
                Log.error(
                        TAG,
                        prefix
                                + "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE"
                                + " parse error on value="
                                + value,
                        e);
                // Any ids collected before the error are discarded in favour of the fallback set.
                serviceIds = connectionPolicyOneForTypes;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e3) {
                        // fall through to return
                    }
                }
            }
        }
        return serviceIds;
    }

    /**
     * Identity of one registration, used for duplicate checks and removal in the request list.
     */
    public class ValueRequest {
        private final Namespace namespace;
        private final String key;
        private final Listener listener;

        public ValueRequest(Namespace namespace, String key, Listener listener) {
            this.namespace = namespace;
            this.key = key;
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ValueRequest request = (ValueRequest) o;

            // Listener and namespace compare by reference and the key by equals, so two distinct
            // but equal listener objects count as separate registrations.
            if (listener != request.listener) return false;
            if (!key.equals(request.key)) return false;
            if (namespace != request.namespace) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // A null namespace, key or listener throws NullPointerException here or in equals.
            // Requests that are equal share the same listener and namespace objects and equal
            // keys, so their hashes always match.
            int result = namespace.hashCode();
            result = 31 * result + key.hashCode();
            result = 31 * result + listener.hashCode();
            return result;
        }
    }
}
