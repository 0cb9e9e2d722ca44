/*
 * Card-flow step that shows the first-time help card at most until it is dismissed. start finishes
 * at once unless both the stored walkthrough flag and the config allow the card. When the card is
 * shown, it is created through the layouts settings with this object as host. onFinishHelp clears
 * the flag, gives up ownership of the card, removes it and finishes, so later runs skip it.
 */
package app.state;

import activity.LayoutsHolder;

import app.config.ConfigProxy;
import app.firsttimehelp.FirstTimeHelpContract;
import app.settings.LocalPreferences;

import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;

import tv.belsario.utils.Logger;

public class ActiveState extends DismissableController implements FirstTimeHelpContract.HelpHost {
    public ActiveState(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;

        boolean shouldShowCard = LocalPreferences.getShowWalkThrough() && ConfigProxy.getInstance().shouldShowFirstTimeUserHelpCard();
        if (!shouldShowCard) {
            // Not a first time user -> finish directly
            finish();
        } else {
            Logger.d(className, "First time user!");
            showCard();
        }
        return true;
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) return false;
        fragment = LayoutsHolder.getSettings().showFirstTimeHelp(this);
        return true;
    }

    @Override
    public void onFinishHelp() {
        Logger.d(className, "[]");
        LocalPreferences.putShowWalkThrough(false);
        ownsCard = false;
        LayoutsHolder.getCardManager().removeCard(fragment);
        finish();
    }
}
