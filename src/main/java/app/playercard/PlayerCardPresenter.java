/*
 * Decides whether to show a switch-video card by comparing the session's requested and current
 * videos while the selected device is screen-connected. start runs updatePlayerCard, which either
 * fails, finishes, or calls showCard to display the switch view with this presenter as its
 * callback target. While the view is up, each broadcast of updated current-video info refreshes
 * it. Confirming stops the session implicitly and cancelling saves the current video as requested;
 * both then finish this controller.
 */
package app.playercard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.config.ConfigProxy;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.switchvideo.SwitchVideoContract;
import activity.LayoutsHolder;
import cardcontroller.DismissableController;
import cardcontroller.ControllerNode;
import media.VideoItem;
import session.VideoSessionManager;

import tv.belsario.utils.Logger;

/**
 * Show the player card
 */
public class PlayerCardPresenter extends DismissableController implements SwitchVideoContract.Presenter {

    public PlayerCardPresenter(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) return false;

        ownsCard = false;

        // The returned view is kept in the inherited fragment field, which refreshCard reads
        // later.
        fragment = LayoutsHolder.getSettings().showSwitchVideo(this);

        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;

        // Every path through updatePlayerCard returns true, so start succeeds whenever super.start
        // does, even if the card then fails or finishes.
        return updatePlayerCard();
    }

    @Override
    public void addListeners() {
        super.addListeners();

        // Any broadcast with this action refreshes the view; refreshCard does nothing until
        // showCard has set a view.
        BroadcastReceiver videoUpdatedReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshCard();
            }
        };
        IntentFilter intentFilter = new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED");
        registerReceiver2(videoUpdatedReceiver, intentFilter);
    }

    @Override
    public void onConfirmSwitch() {
        VideoSessionManager.getInstance().stopImplicitly();
        finish();
    }

    @Override
    public void onCancelSwitch() {
        VideoSessionManager.getInstance().saveCurrentToRequested();
        finish();
    }

    /**
     * Every branch returns true. The outcome is signalled through fail, finish or showCard
     * instead.
     */
    public final boolean updatePlayerCard() {
        DeviceInstance tv = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if (tv == null) {
            Logger.w(className, "device is null, so not going to show player card");

            // A missing device counts as a failure, not a normal finish.
            fail();
            return true;
        }

        DeviceStateManager.ConnectionState state = DeviceStateManagerHolder.getInstance().getState();

        VideoItem requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
        VideoItem currentVideo = VideoSessionManager.getInstance().getCurrentVideo();

        // Any connection state other than SCREEN_CONNECTED just finishes without showing anything.
        if (state == DeviceStateManager.ConnectionState.SCREEN_CONNECTED) {
            // With neither video there is nothing to compare, so this fails. If only one of the
            // two is present, there is no switch to offer and it finishes.
            if (requestedVideo == null && currentVideo == null) {
                Logger.d(className,  String.format("[%s] Requested == null. Current == null.", tv.friendlyName));

                fail();
                return true;
            } else if (requestedVideo == null && currentVideo != null) {
                Logger.d(className, String.format("[%s] Requested == null. Current != null.", tv.friendlyName));

                finish();
                return true;
            } else if (requestedVideo != null && currentVideo == null) {
                Logger.d(className, String.format("[%s] Requested != null. Current == null.", tv.friendlyName));

                finish();
                return true;
            } else {
                // Both videos are non-null here, so the two GUIDs can be compared directly. Equal
                // GUIDs mean the requested video is already playing.
                if (requestedVideo.getGuid().equals(currentVideo.getGuid())) {
                    Logger.d(className, String.format("[%s] Requested is same as current", tv.friendlyName));
                    finish();
                    return true;
                } else {
                    // For example, requested GUID "b" against current "a" shows the card only if
                    // config allows it; otherwise it finishes.
                    if (ConfigProxy.getInstance().shouldShowSwitchVideoCard()) {
                        Logger.d(className, String.format("[%s] Requested is not same as current", tv.friendlyName));
                        Logger.d(className, "Switch Video");
                        // The return value of showCard is ignored. If super.showCard refuses, no
                        // card appears, yet this method still returns true.
                        showCard();
                    } else {
                        finish();
                        return true;
                    }
                }

                return true;
            }
        } else {
            finish();

            return true;
        }
    }

    public final void refreshCard() {
        // The cast assumes showSwitchVideo returned a SwitchVideoContract.View2.
        if (fragment != null)
            ((SwitchVideoContract.View2)fragment).refresh();
    }
}
