/*
 * Stands in for Google Play services' GoogleApiClient (not served here): connects the APIs added
 * to it (here Cast.API, to a Cast device) asynchronously and reports to the callbacks on the main
 * thread; connecting fails when an API's connector refuses (the Cast device left the network).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        /**
         * This stub ignores the context, which Play services' builder uses to reach Google Play
         * services.
         */
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            client.apis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private enum State { DISCONNECTED, CONNECTING, CONNECTED }

    private final Map<Api<?>, Object> apis = new LinkedHashMap<>();
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile State state = State.DISCONNECTED;

    public void connect() {
        if (state != State.DISCONNECTED) {
            return;
        }
        state = State.CONNECTING;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state != State.CONNECTING) {
                return; // disconnected meanwhile
            }
            for (Map.Entry<Api<?>, Object> api : apis.entrySet()) {
                if (!connect(api.getKey(), api.getValue())) {
                    disconnect();
                    for (OnConnectionFailedListener listener : failedListeners) {
                        // This stub reports NETWORK_ERROR for every refusal, whereas Play services
                        // passes the actual reason.
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
                    }
                    return;
                }
            }
            state = State.CONNECTED;
            for (ConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onConnected(null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <O> boolean connect(Api<O> api, Object options) {
        return api.connector.connect(this, (O) options);
    }

    public void disconnect() {
        for (Api<?> api : apis.keySet()) {
            api.connector.disconnect(this);
        }
        state = State.DISCONNECTED;
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    public boolean isConnecting() {
        return state == State.CONNECTING;
    }
}
