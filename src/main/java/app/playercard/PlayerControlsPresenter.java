/*
 * Shows the player card for the session's current video and turns its button, seek and caption
 * callbacks into VideoSessionManager or device-controller calls. start calls showCard, which
 * finishes early when there is no current video or the layout config suppresses the card, and
 * fails when the layouts return no view. addListeners subscribes to device-state broadcasts,
 * current-video broadcasts and session sync messages, the last through a weak wrapper that
 * delivers on the UI thread. removeListeners unregisters that wrapper, and a successful stop
 * finishes the controller.
 */
package app.playercard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.player.card.PlayerCardContract;
import activity.LayoutsHolder;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;
import device.BaseDeviceController;
import media.VideoItem;
import session.VideoSessionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Shows the player card and forwards its controls to the video session
 */
public class PlayerControlsPresenter extends DismissableController implements PlayerCardContract.PlayerCardController, SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Holds the wrapper registered in addListeners, so that removeListeners can unregister the
     * same instance.
     */
    public SyncMessageEmitter.SyncMessageReceiver messageReceiver;

    public PlayerControlsPresenter(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) return false;

        // Suppression is checked before any view is created, and a suppressed card counts as a
        // normal finish.
        if (!shouldShowPlayerCard()) {
            finish();
            return true;
        }

        fragment = LayoutsHolder.getSettings().showPlayer(this);

        // A null view from the layouts is a failure, and showCard returns false after calling
        // fail.
        if (fragment == null) {
            fail();
            return false;
        }

        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;

        // The result of showCard is ignored, so start returns true even when the card finished or
        // failed.
        showCard();
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) return false;

        finish();
        return true;
    }

    /**
     * Listen for connection and video changed events
     */
    @Override
    public void addListeners() {
        super.addListeners();

        BroadcastReceiver deviceStateChangeReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any state change triggers this, but onConnectionLost fails only when no current
                // device remains.
                onConnectionLost();
            }
        };
        IntentFilter deviceStateIntentFilter = new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED");
        registerReceiver2(deviceStateChangeReceiver, deviceStateIntentFilter);

        BroadcastReceiver videoChangedReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshCard();
            }
        };
        IntentFilter videoIntentFilter = new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED");
        registerReceiver2(videoChangedReceiver, videoIntentFilter);

        // listen for new messages
        messageReceiver = new WeakMessageReceiver(this);
        // Each call makes a fresh wrapper. The session manager holds the wrapper, and the wrapper
        // holds the presenter only weakly.
        VideoSessionManager.getInstance().addReceiver(messageReceiver);
    }

    @Override
    public void removeListeners() {
        super.removeListeners();

        VideoSessionManager.getInstance().removeReceiver(messageReceiver);
    }

    /**
     * Logs the status of received sync messages
     * @param syncMessage
     */
    public void onReceive(SyncMessage syncMessage) {
        // A null message is logged as "NULL" instead of throwing.
        Logger.v(className, "Status: " + ((syncMessage != null) ? syncMessage.getStatus() : "NULL"));
    }

    @Override
    public void onDeviceInfoClick(VideoItem videoItem, long customDialogPosition) {
        // Only logs; no device change is performed here.
        Logger.d(className, "Change device clicked");
    }

    /**
     * Calls the VideoSessionManager to play the video
     */
    @Override
    public void onPlayClick() {
        Logger.d(className, "Play button clicked");

        VideoSessionManager.getInstance().playVideo();
    }

    /**
     * Calls the VideoSessionManager to pause the video
     */
    @Override
    public void onPauseClick() {
        Logger.d(className, "Pause button clicked");

        VideoSessionManager.getInstance().pauseVideo();
    }

    /**
     * Calls the VideoSessionManager to stop the video
     */
    @Override
    public void onStopClick() {
        Logger.d(className, "Stop button clicked");

        // The stop reason "stop_by_user" is passed to the session, and then the card finishes.
        VideoSessionManager.getInstance().stopVideo("stop_by_user");

        finish();
    }

    /**
     * Despite its name, this toggles closed captions. true loads a single matching track, and
     * false loads an empty track list.
     */
    @Override
    public void onScrubbingChanged(boolean enable) {
        Logger.d(className, "Closed captions button clicked: enable captions = " + enable);

        // Uses the screen device rather than the current device.
        DeviceInstance instance = DeviceStateManagerHolder.getInstance().getScreenDevice();

        if (instance == null) {
            Logger.w(className, "Not sending active tracks: connected device = null");
            return;
        }

        BaseDeviceController deviceController = instance.connectionInfo;

        // Nothing is sent when there is no controller or it is not seekable.
        if (deviceController != null && deviceController.isSeekable()) {
            if (deviceController.getVideoTrackStatus() == null) {
                Logger.w(className, "Not sending active tracks: VideoTrackStatus = null");
                return;
            }

            List<VideoTrackInfo> availableTracks = deviceController.getVideoTrackStatus().getAvailableTracks();

            VideoItem currentVideoItem = VideoSessionManager.getInstance().getCurrentVideo();

            if (currentVideoItem != null) {
                if (enable) {
                    VideoTrackInfo closedCaptionTrack = null;
                    for (VideoTrackInfo trackInfo : availableTracks) {
                        // Takes the first track whose lowercased language contains "en". For
                        // example, "EN-us" matches, while "fr" does not.
                        if (trackInfo.getLanguage().toLowerCase().contains("en")) {
                            closedCaptionTrack = trackInfo;
                            break;
                        }
                    }

                    // If no track matches, nothing is sent and the caption state stays as it was.
                    if (closedCaptionTrack != null) {
                        ArrayList<VideoTrackInfo> tracks = new ArrayList<>();
                        tracks.add(closedCaptionTrack);
                        deviceController.loadTracks(currentVideoItem, tracks);
                    }
                } else {
                    // An empty track list is sent to turn captions off.
                    deviceController.loadTracks(currentVideoItem, new ArrayList<>());
                }
            }
        }
    }

    @Override
    public void onSeekRequested(long position) {
        Logger.d(className, "Seeking to: " + position);

        // The position is passed to the session unchanged.
        VideoSessionManager.getInstance().seekTo(position);
    }

    public final void onConnectionLost() {
        // Only fails when the device is gone; other state changes leave the card up.
        if (DeviceStateManagerHolder.getInstance().getCurrentDevice() == null) {
            fail();
        }
    }

    public final void refreshCard() {
        // The cast assumes showPlayer returned a PlayerCardContract.PlayerCardView.
        if (fragment != null)
            ((PlayerCardContract.PlayerCardView)fragment).refreshVideoInfo();
    }

    public final boolean shouldShowPlayerCard() {
        VideoItem videoItem = VideoSessionManager.getInstance().getCurrentVideo();

        if (videoItem == null) {
            Logger.d(className, "Current video is null, so not showing the player card");
            return false;
        }

        boolean videoIsLive = videoItem.isLive();

        // The card config is resolved by key and by whether the video is live. Only the exact
        // string "yes" suppresses the card, so null, "no" or "YES" all let it show.
        String isSuppressed = LayoutsHolder.getLayoutsConfig().resolveCardConfig("shouldSuppressPlayerCard", videoIsLive);

        if (isSuppressed != null && isSuppressed.equals("yes")) {
            return false;
        }

        return true;
    }

    /**
     * Forwards sync messages to the presenter on the UI thread without keeping it alive
     */
    public static class WeakMessageReceiver implements SyncMessageEmitter.SyncMessageReceiver {

        /**
         * A weak reference lets the presenter be collected even while the session manager still
         * holds this receiver.
         */
        public final WeakReference<PlayerControlsPresenter> presenterRef;

        public WeakMessageReceiver(@NonNull PlayerControlsPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        public void onReceive(SyncMessage syncMessage) {
            // The reference is read when the Runnable runs, so a presenter collected before then
            // simply misses the message.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    PlayerControlsPresenter presenter = presenterRef.get();
                    if (presenter != null) {
                        presenter.onReceive(syncMessage);
                    }
                }
            });
        }
    }
}
