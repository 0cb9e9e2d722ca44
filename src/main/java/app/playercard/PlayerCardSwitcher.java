/*
 * Runs the switch-video step and then the follow-up state. start launches PlayerCardPresenter
 * first, and onChildFinished picks the next step from whichever child ended.
 */
package app.playercard;

import playback.PhonePlaybackScene;
import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;

/**
 * Handle the transition between the switch video and player states
 */
public class PlayerCardSwitcher extends ChildHostController {

    public PlayerCardSwitcher(ControllerNode parent) {
        super(parent);
    }


    @Override
    public boolean start() {
        if (!super.start()) return false;

        startChild(PlayerCardPresenter.class);

        return true;
    }


    @Override
    public boolean onChildFinished(ControllerNode child) {
        // A finished playback scene goes to tryFinish. Otherwise, if the child field still holds
        // the presenter, PlayerCardState starts next. Anything else ends the switcher.
        if (child instanceof PhonePlaybackScene) {
            tryFinish(child);
            return true;
        } else if (this.child instanceof PlayerCardPresenter) {
            startChild(PlayerCardState.class);
            return true;
        } else {
            finish();
            return true;
        }
    }
}
