/*
 * Ties a lifecycle controller to a card fragment. showCard marks the card as showing when no
 * fragment is attached yet. hideCard removes an attached fragment through the card manager only
 * when the controller owns it, then clears it. Successful stop, finish and fail transitions each
 * hide the card after their own work. A detach of the showing fragment, such as a back press,
 * marks the card dismissed when the controller is active, and then fails the controller.
 */
package cardcontroller;

import androidx.fragment.app.Fragment;

import activity.LayoutsHolder;
import app.ui.base.FragmentController;
import app.ui.base.ResultListener;
import tv.belsario.utils.Logger;

public abstract class CardController extends ReceiverController implements FragmentController {
    public enum CardState {
        SHOWING,
        HIDDEN,
        DISMISSED;

        public static CardState[] all() {
            return new CardState[]{SHOWING, HIDDEN, DISMISSED};
        }

        @Override
        public String toString() {
            // Right-aligns the name in 16 columns and cuts longer names, so log lines stay
            // aligned; e.g. HIDDEN prints with ten leading spaces.
            return String.format("%16s", name().substring(0, Math.min(name().length(), 16)));
        }
    }

    public CardState cardState;
    public ResultListener fragment;
    /**
     * Decides whether hideCard asks the card manager to remove the fragment; showCard and hideCard
     * both set it back to true.
     */
    public boolean ownsCard;

    public void setCardState(CardState newState) {
        cardState = newState;
        Logger.d(TAG, String.format("%s %s", newState, describe()));
    }

    // Card display support
    public boolean showCard() {
        // Set even when a card is already attached and the call returns false.
        ownsCard = true;
        if (fragment == null) {
            setCardState(CardState.SHOWING);
            return true;
        }
        return false;
    }

    public boolean hideCard() {
        if (fragment != null) {
            setCardState(CardState.HIDDEN);
            if (ownsCard) {
                LayoutsHolder.getCardManager().removeCard(fragment);
            }
            fragment = null;
            // Reset so the next card counts as owned unless the field is changed before hideCard
            // runs again.
            ownsCard = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean doStop() {
        if (super.doStop()) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    public boolean doFinish() {
        if (super.doFinish()) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    public boolean doFail() {
        if (super.doFail()) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    public void onFragmentDetached(Fragment detachedFragment) {
        Logger.d(className, "cardWasDismissed(): User pressed the back button");
        if (this.fragment != null && cardState == CardState.SHOWING) {
            // Ignores a detach of some other fragment; the comparison is by reference.
            if (this.fragment != null && this.fragment != detachedFragment) {
                Logger.d(className, "Got onDismissed when not showing -- perhaps my own hide command");
                return;
            }

            // Only an active controller records the dismissal and drops the fragment; either way
            // failCard runs next.
            if (this.fragment != null && this.isActive()) {
                Logger.d(className, "Dismissing card...");
                setCardState(CardState.DISMISSED);
                fragment = null;
            }

            failCard();
        } else {
            Logger.d(className, "Got onDismissed when not showing -- perhaps my own hide command");
        }
    }

    public void failCard() {
        fail();
    }
}
