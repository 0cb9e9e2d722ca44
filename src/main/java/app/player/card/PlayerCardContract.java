/*
 * Splits the extended player card into a view, which the player logic drives with loading, paused,
 * playing and ad states and info refreshes, and a controller, which gets the card's clicks and
 * seeks.
 */
package app.player.card;

import app.ui.base.FragmentController;
import app.ui.base.ResultListener;
import media.VideoItem;

/**
 * The extended player card: playback status shown on the card, and the controls it reports.
 */
public interface PlayerCardContract {

    interface PlayerCardView extends ResultListener<PlayerCardController> {
        void showLoading();

        void showPaused();

        void refreshVideoInfo();

        void updatePlaybackStatus(long position, long duration);

        void updateAdProgress(long position, long duration);
    }

    interface PlayerCardController extends FragmentController {
        /**
         * Gets the session's current video, which may be null, and the last playing position the
         * view kept.
         */
        void onDeviceInfoClick(VideoItem videoItem, long position);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onScrubbingChanged(boolean enable);

        void onSeekRequested(long position);
    }
}
