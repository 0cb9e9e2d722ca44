/*
 * Plays the video requested in the shared video session on the phone and then finishes itself.
 * start reads the requested item, position and autoplay setting, and hands them to
 * playVideoOnPhone when there is an app video to play. Once the parent start has succeeded, start
 * calls finish in every case. playVideoOnPhone needs a presenting activity, logs a metrics view
 * and picks a status from the device connection state. After invoking play, it clears the
 * requested and current session entries.
 */
package playback;

import android.app.Activity;

import androidx.annotation.VisibleForTesting;

import activity.LayoutsHolder;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.metrics.MetricsReporter;
import cardcontroller.DismissableController;
import cardcontroller.ControllerNode;
import media.VideoItem;
import session.VideoSessionManager;

import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.utils.Logger;

/**
 * This scene assumes that we want to playback video on the phone.
 * It attempts to do so, and then finishes.
 */
public class PhonePlaybackScene extends DismissableController {

    public PhonePlaybackScene(ControllerNode parentNode) {
        super(parentNode);
    }

    @Override
    public boolean start() {
        boolean ok = super.start();
        if (!ok) {
            return false;
        }
        VideoItem requestedVideoItem = VideoSessionManager.getInstance().getRequestedVideo();
        long requestedPosition = VideoSessionManager.getInstance().getRequestedPosition();
        // Autoplay is the inverse of the session's autoplay block flag.
        boolean requestedAutoPlay = !VideoSessionManager.getInstance().isAutoPlayBlocked();

        // Nothing is played when either the item or its app video is missing, but the scene still
        // finishes.
        if (requestedVideoItem == null || requestedVideoItem.getAppVideo() == null) {
            Logger.d(className, "Nothing to play on phone (done).");
        } else {
            Logger.d(className, "Playing on phone (done).");
            playVideoOnPhone(requestedVideoItem, requestedPosition, requestedAutoPlay);
        }
        
        LayoutsHolder.getLayoutsConfig();

        finish();
        return true;
    }

    @VisibleForTesting
    public void playVideoOnPhone(VideoItem videoItem, long position, boolean autoPlayVideo) {
        Activity currentPresentingActivity = LayoutsHolder.getSettings().getPresentedActivity();
        // Without a presenting activity the method returns early, so no metrics are logged and the
        // session request is not cleared.
        if (currentPresentingActivity == null) {
            Logger.e(className, "Couldn't get the presenting activity to play video on phone");
            return;
        }

        Logger.d(className, "Playing video on phone");

        MetricsReporter.logNewMobileView(videoItem);

        // Get the current device state
        DeviceStateManager.ConnectionState state = DeviceStateManagerHolder.getInstance().getState();
        // Connection states other than the two checked below keep this default status.
        BelsarioStatus belsarioStatus = new BelsarioStatus();

        // If the device was connected, set the playOnPhone appropriately
        if (state == DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
            belsarioStatus = new BelsarioStatus(4);
        } else if (state == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            belsarioStatus = new BelsarioStatus(5);
        }

        BelsarioContext.getInstance().invokePlayOnPhoneWithStatus(currentPresentingActivity, videoItem.getAppVideo(), position, autoPlayVideo, belsarioStatus);
        // Only a RemoteActivity is finished after playback is handed off; other activities stay
        // open.
        if (currentPresentingActivity instanceof RemoteActivity) {
            currentPresentingActivity.finish();
        }

        VideoSessionManager.getInstance().clearRequestedAndCurrent();
    }
}
