package playback;

import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import app.playercard.PlayerCardSwitcher;
import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;

/**
 * This scene determines how to route a new video request based on the playback state.
 * If it's for playback on screen - it launches the Player Card Switcher: PlayerCardSwitcher.
 * If it's for playback on phone - it launches PhonePlaybackScene.
 */
public class PlaybackRouterScene extends ChildHostController {

    public PlaybackRouterScene(ControllerNode parentNode) {
        super(parentNode);
    }

    @Override
    public boolean start() {
        boolean ok = super.start();
        if (!ok) {
            return false;
        }

        /**
         * Determine how to play based on connection
         */
        DeviceStateManager.ConnectionState connectionState = DeviceStateManagerHolder.getInstance().getState();
        // In any other state no child is started, yet start still returns true.
        switch (connectionState) {
            case SCREEN_CONNECTED: {
                startChild(PlayerCardSwitcher.class);
                break;
            }
            case PHONE_CONNECTED: {
                startChild(PhonePlaybackScene.class);
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onChildFinished(ControllerNode child) {
        /**
         * Determine if we want to loop around (restart PhonePlaybackScene).
         *     a finished PhonePlaybackScene is started again
         *     any other child finishes the controller
         */
        boolean playbackOnPhone = false;
        if (child !=  null) {
            if (child instanceof PhonePlaybackScene) {
                playbackOnPhone = true;
            }
        }
        // A finished PhonePlaybackScene is started again. Because the request was cleared, the
        // next run normally finishes at once, and that finish restarts the scene again.
        if (playbackOnPhone) {
            startChild(PhonePlaybackScene.class);
        } else {
            finish();
        }
        return true;
    }

}
