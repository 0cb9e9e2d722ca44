/*
 * Stands in for Google Play services' Cast entry point (not served here): Cast.API with its
 * options (the device and the sender's listener) for a GoogleApiClient, the sender's Listener,
 * and CastApi, whose calls the connected CastDevice answers from its state.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
    public static final Api<CastOptions> API = new Api<>(new Api.Connector<CastOptions>() {
        @Override
        public boolean connect(GoogleApiClient client, CastOptions options) {
            return options.device.attach(client, options.listener);
        }

        @Override
        public void disconnect(GoogleApiClient client) {
            CastDevice.detach(client);
        }
    });

    private Cast() {
    }

    public static final class CastOptions {
        final CastDevice device;
        final Listener listener;

        CastOptions(CastDevice device, Listener listener) {
            this.device = device;
            this.listener = listener;
        }

        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(new CastOptions(device, listener));
        }

        public static final class Builder {
            private final CastOptions options;

            Builder(CastOptions options) {
                this.options = options;
            }

            public CastOptions build() {
                return options;
            }
        }
    }

    /** What the device tells a connected sender; called on the main thread. */
    public static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }

        public void onApplicationStatusChanged() {
        }

        public void onVolumeChanged() {
        }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public static final class ApplicationConnectionResult {
        private final Status status;
        private final ApplicationMetadata applicationMetadata;
        private final String sessionId;
        private final boolean wasLaunched;

        ApplicationConnectionResult(Status status, ApplicationMetadata applicationMetadata,
                                    String sessionId, boolean wasLaunched) {
            this.status = status;
            this.applicationMetadata = applicationMetadata;
            this.sessionId = sessionId;
            this.wasLaunched = wasLaunched;
        }

        public Status getStatus() {
            return status;
        }

        public ApplicationMetadata getApplicationMetadata() {
            return applicationMetadata;
        }

        public String getSessionId() {
            return sessionId;
        }

        /** The receiver application sets no status text. */
        public String getApplicationStatus() {
            // Fixed empty here; Play services returns the text the receiver application set.
            return "";
        }

        public boolean getWasLaunched() {
            return wasLaunched;
        }
    }

    public static final class CastApi {
        private CastApi() {
        }

        /** Joins appId when it is running, else starts it (stopping the running one) and joins it. */
        public static PendingResult<ApplicationConnectionResult> launchApplication(
                GoogleApiClient client, String appId, LaunchOptions options) {
            // options is ignored here; Play services relaunches a running appId when options asks
            // for relaunchIfRunning.
            CastDevice.Sender sender = CastDevice.sender(client);
            return new PendingResult<>(sender == null ? notConnected() : sender.device.launch(sender, appId));
        }

        /** Joins appId's session (any running application's when appId is null). */
        public static PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String appId) {
            CastDevice.Sender sender = CastDevice.sender(client);
            return new PendingResult<>(sender == null ? notConnected() : sender.device.join(sender, appId));
        }

        /** Leaves the session; the application keeps running. */
        public static PendingResult<Status> leaveApplication(GoogleApiClient client) {
            CastDevice.Sender sender = CastDevice.sender(client);
            return new PendingResult<>(sender == null ? CastDevice.NOT_CONNECTED : sender.device.leave(sender));
        }

        /** The running application's, whether or not this sender joined it; null when none runs. */
        public static ApplicationMetadata getApplicationMetadata(GoogleApiClient client) {
            return connected(client).device.getApplicationMetadata();
        }

        public static double getVolume(GoogleApiClient client) {
            return connected(client).device.getVolume();
        }

        public static void setVolume(GoogleApiClient client, double volume) throws IOException {
            connected(client).device.setVolume(volume);
        }

        public static boolean isMute(GoogleApiClient client) {
            return connected(client).device.isMute();
        }

        public static void setMute(GoogleApiClient client, boolean mute) throws IOException {
            connected(client).device.setMute(mute);
        }

        /** To the joined application, which must listen on namespace. */
        public static PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            CastDevice.Sender sender = CastDevice.sender(client);
            return new PendingResult<>(sender == null ? CastDevice.NOT_CONNECTED
                    : sender.device.receive(sender, namespace, message));
        }

        /** Messages of the joined application on namespace go to callback, on the main thread. */
        public static void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                                       MessageReceivedCallback callback) throws IOException {
            connected(client).callbacks.put(namespace, callback);
        }

        public static void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            connected(client).callbacks.remove(namespace);
        }

        private static CastDevice.Sender connected(GoogleApiClient client) {
            CastDevice.Sender sender = CastDevice.sender(client);
            if (sender == null) {
                throw new IllegalStateException(CastDevice.NOT_CONNECTED.getStatusMessage());
            }
            return sender;
        }

        private static ApplicationConnectionResult notConnected() {
            return new ApplicationConnectionResult(CastDevice.NOT_CONNECTED, null, null, false);
        }
    }
}
