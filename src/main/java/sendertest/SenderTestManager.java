/*
 * Connects a SenderTestClient session and answers sender test messages that arrive on its channel.
 * start registers messageReceiver and launches the connection; stop unregisters it and
 * disconnects. A video info request starts a VideoInfoLoader for the requested guid and sends the
 * loaded item or the error back over the channel. A hello message gets a "rsp" hello reply.
 */
package sendertest;

import androidx.annotation.NonNull;

import device.DeviceSession;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import app.appcontrol.SenderTestClient;
import app.sync2.VideoInfoSyncClient;
import media.VideoItem;

public class SenderTestManager {
    public static final String TAG = "SenderTestManager";

    // ----------- Device session -----------

    @NonNull
    public final SenderTestClient session;

    // ----------- Async commands -----------

    @NonNull
    public VideoInfoLoader videoInfoLoader;

    // Strong reference to the pending callback, since the loader holds it only weakly.
    private ICommandCallback<VideoItem> videoInfoCallback;

    // ----------- Construction -----------

    public SenderTestManager() {
        // The session is created once per manager and reused across start and stop.
        this.session = new SenderTestClient();
    }

    // ----------- Lifecycle -----------

    public void start() {
        Logger.i(TAG, "Sender Test Manager started");

        // The receiver is attached only if the channel already exists when start runs.
        if (session.channel != null) {
            // messageReceiver is a field initializer, run before the constructor body, so it is
            // non-null here.
            session.channel.addReceiver(messageReceiver);
        }

        session.launchAndConnect(null, false, new DeviceSession.ConnectionListener2() {
            @Override
            public void onProgress(int progress, String message, int i) {
                // ignore
            }

            @Override
            public void onConnectionSuccess() {
                Logger.i(TAG, "Connected to sender test client on channel: " + session.getChannelConfig().getChannelId());
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.i(TAG, "Connecting to sender test client failed. Error: " + error.getError());
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.i(TAG, "Disconnected from sender test client. Error: " + error.getError());
            }
        });

    }

    public void stop() {
        Logger.i(TAG, "Sender Test Manager stopped");

        // Removing the receiver before disconnecting stops further messages from reaching this
        // manager.
        if (session.channel != null) {
            session.channel.removeReceiver(messageReceiver);
        }

        session.disconnectFromSync();
    }

    // ----------- Message receiving -----------

    public SyncMessageEmitter.SyncMessageReceiver messageReceiver = new SyncMessageEmitter.SyncMessageReceiver() {
        @Override
        public void onReceive(SyncMessage message) {
            Logger.v(TAG, "onReceive : sender test client received message = " + (message != null ? message.toString() : "null"));

            // Message types other than these two are logged and ignored.
            if(message instanceof SenderTestGetVideoInfoMessage) {
                handleVideoInfoRequest((SenderTestGetVideoInfoMessage) message);
            }
            else if (message instanceof HelloMessage) {
                // reply to a hello message
                if(session.channel != null) {
                    // The hello reply is sent only while a channel exists.
                    session.channel.hello("rsp");
                }
            }
        }
    };

    public final void handleVideoInfoRequest(@NonNull SenderTestGetVideoInfoMessage message) {
        // The message parameter carries the guid of the video to load.
        final String guid = message.getParam();
        // Each request replaces both fields, so only the newest request's callback stays strongly
        // reachable from here.
        videoInfoLoader = new VideoInfoLoader(guid);
        videoInfoCallback = new ICommandCallback<VideoItem>() {
            @Override
            public void onSuccess(VideoItem videoItem) {
                // The channel is cast to VideoInfoSyncClient, so it must implement that type; the
                // reply carries the guid with either the item or the error, the other slot null.
                if(session.channel != null) {
                    ((VideoInfoSyncClient) session.channel).sendVideoInfoResponse(guid, videoItem, null);
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                if(session.channel != null) {
                    ((VideoInfoSyncClient) session.channel).sendVideoInfoResponse(guid, null, belsarioError);
                }
            }
        };
        // The loader keeps the callback only in a WeakReference, so the field assignment above is
        // what keeps it alive until the reply.
        videoInfoLoader.invoke(videoInfoCallback);
    }
}
