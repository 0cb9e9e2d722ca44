/*
 * Routes card requests for the whole UI. Each show method looks up a card instance from
 * LayoutsHolder's card manager, usually records it in CardHistory, and pushes it onto the
 * FragmentStack hosted by the current RemoteActivity. When no RemoteActivity is held, the request
 * is queued and RemoteActivity is started from the last presented activity.
 * executePendingTransactions later replays that queue. setActivity and detachActivity keep three
 * weak activity references in step. Dismissing either pops the top card or removes one card, and
 * removing the last card finishes the host activity instead.
 */
package ui.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import activity.LayoutsHolder;
import app.cast.intro.CastIntroductionContract;
import app.devicepicker.DeviceSelectionContract;
import app.firsttimehelp.FirstTimeHelpContract;
import app.install2.AppInstallContract;
import app.overlay.OverlayContract;
import app.player.card.PlayerCardContract;
import app.switchvideo.SwitchVideoContract;
import app.ui.base.FragmentController;
import app.ui.base.ResultListener;
import devicecard.DeviceCardContract;
import manualinstall.ManualAppInstallContract;
import pairing.ui.PairingContract;
import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;
import ui.finding.FindingContract;

/**
 * Manages the UI stack of card fragments. Cards can also be presented into the RemoteActivity
 * from other activities.
 */
public final class UiStackManager {

    public final String tag = UiStackManager.class.getSimpleName();

    // View transactions queued while no fragment activity is available
    public final Queue<Pair<ResultListener, Boolean>> pendingTransactions = new LinkedList<>();

    /**
     * The fragment host; set only when setActivity receives a RemoteActivity, and cleared by
     * detachActivity and clearAll.
     */
    public WeakReference<FragmentActivity> fragmentActivityRef;

    // The last activity that was set
    public WeakReference<Activity> presentedActivityRef;

    // The last activity set that is not a RemoteActivity
    public WeakReference<Activity> activityRef;

    public final FragmentStack fragmentStack;
    public final CardHistory cardHistory;

    /**
     * Filled by addPendingDismissal and emptied by pruneDismissedCards; 6 is only the initial
     * capacity.
     */
    public final List<ResultListener> pendingDismissals;

    // Lifecycle

    public UiStackManager() {
        // Runs before any field is assigned; toString reads only presentedActivityRef, which is
        // still null here, so it prints NULL.
        logState("Initializing UiStackManager");

        pendingDismissals = new ArrayList<>(6);
        fragmentStack = new FragmentStack();
        cardHistory = new CardHistory();
    }

    public final void dismissCard2(ResultListener target, boolean finishLast) {
        Logger.d(tag, "dismissCard() stack size = " + fragmentStack.size());

        // With finishLast and at most one card, the host activity is finished rather than the card
        // popped; the stack itself is left untouched.
        if (finishLast && fragmentStack.size() <= 1) {
            // Last card: dismiss all cards
            dismissAllCards();
            return;
        }

        // Keep track if we are dismissing the top of stack
        Fragment top = fragmentStack.peekTop();

        // Popping the top also makes the card beneath visible, while popCard only removes the
        // given card.
        if (top != null && top.equals(target)) {
            // Just pop this fragment off the stack immediately
            popTopCard();
        } else {
            // Just dismiss this fragment
            popCard(target);
        }
    }

    public final ResultListener findCard(Class<?> c, FragmentController controller) {
        // Cards are looked up by the class's full name; the controller is attached only when a
        // card is found, and null is returned otherwise.
        ResultListener result = LayoutsHolder.getCardManager().getCard(c.getName());
        if (result != null) {
            result.setController(controller);
        }
        return result;
    }

    public final boolean pushCard(ResultListener listener) {
        return pushCardReplacing(listener, false);
    }

    public final boolean pushCardReplacing(ResultListener listener, boolean reset) {
        return showCard(listener, 0, reset);
    }

    /**
     * Returns true when the card was pushed or queued, and false when listener is null or no
     * activity is held; listener must be a Fragment because of the cast below.
     */
    public final boolean showCard(ResultListener listener, @AnimatorRes int animatorId, boolean reset) {
        if (listener == null) {
            return false;
        }

        FragmentActivity fragmentActivity = getFragmentActivity();
        if (fragmentActivity != null) {
            Logger.d(tag, "Pushing view: " + listener.getClass().getSimpleName());

            fragmentStack.pushFragment2(fragmentActivity, (Fragment) listener, animatorId, reset);
            return true;
        }

        Activity presentedActivity = getPresentedActivity();
        if (presentedActivity != null) {
            // The entry is queued before RemoteActivity is started, so executePendingTransactions
            // can replay it with the same reset flag.
            queueTransaction(listener, reset);

            Logger.d(tag, "Remote Activity is not running. Sending start intent.");
            // Start the RemoteActivity
            Context context = BelsarioContext.getInstance().getContext();
            Intent startIntent = new Intent(context, RemoteActivity.class)
                    .putExtra("tv.belsario.api.RemoteActivity.EXTRA_SOURCE", UiStackManager.class.getSimpleName())
                    .putExtra("tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION", true);
            presentedActivity.startActivity(startIntent);
            return true;
        }

        return false;
    }

    /**
     * Relies on FragmentStack.pop, which does nothing on an empty stack.
     */
    public final void popTopCard() {
        Logger.d(tag, "Popping top view");
        fragmentStack.pop();
    }

    /**
     * Removes the card wherever it sits in the stack, without checking whether it is on top.
     */
    public final void popCard(ResultListener listener) {
        Logger.d(tag, "Popping view: " + listener.getClass().getSimpleName());
        fragmentStack.dismiss((Fragment) listener);
    }

    public final void resetStack() {
        FragmentActivity fragmentActivity = getFragmentActivity();
        if (fragmentActivity != null) {
            Logger.d(tag, "Resetting Stack");
            // Only fragments hosted by the current host are removed; nothing happens when no host
            // is held.
            fragmentStack.reset(fragmentActivity);
        }
    }

    // Utils

    public final void logState(String msg) {
        Logger.d(tag, "\n-----------------------------\n" + msg + toString());
    }

    // Queues a card transaction to be performed later by executePendingTransactions()
    public final void queueTransaction(ResultListener listener, boolean reset) {
        Logger.d(tag, "Queuing view transaction");
        pendingTransactions.add(new Pair<>(listener, reset));
    }

    // Cards

    public CastIntroductionContract.IntroductionView showCastIntroduction(CastIntroductionContract.DeviceSelectionListener event) {
        // A second introduction is not stacked on top of one already showing; this case returns
        // null and records no history.
        if (fragmentStack.peekTop() instanceof CastIntroductionContract.IntroductionView) {
            return null;
        }
        // History is recorded before the push, so it is written even when no card is found or the
        // push fails.
        cardHistory.markShown(CardType.CAST_INTRODUCTION);
        CastIntroductionContract.IntroductionView v = (CastIntroductionContract.IntroductionView) this.findCard(CastIntroductionContract.IntroductionView.class, event);
        pushCard(v);
        return v;
    }

    public OverlayContract.OverlayPresenter showSmartInstall(OverlayContract.OverlayHost event) {
        // Same duplicate guard as the cast introduction, keyed on the overlay presenter type.
        if (fragmentStack != null && fragmentStack.size() > 0 && fragmentStack.peekTop() instanceof OverlayContract.OverlayPresenter) {
            return null;
        }
        cardHistory.markShown(CardType.SMART_INSTALL);
        OverlayContract.OverlayPresenter v = (OverlayContract.OverlayPresenter) this.findCard(OverlayContract.OverlayPresenter.class, event);
        pushCard(v);
        return v;
    }

    /**
     * Unlike most cards, this one records no CardHistory entry and has no duplicate guard.
     */
    public FirstTimeHelpContract.HelpView showFirstTimeHelp(FirstTimeHelpContract.HelpHost event) {
        FirstTimeHelpContract.HelpView v = (FirstTimeHelpContract.HelpView) this.findCard(FirstTimeHelpContract.HelpView.class, event);
        pushCard(v);
        return v;
    }

    public FindingContract.Presenter showFinding(FindingContract.Callbacks event) {
        // A finding card already on top is not pushed again, and this case returns null.
        if (fragmentStack != null && fragmentStack.size() > 0 && fragmentStack.peekTop() instanceof FindingContract.Presenter) {
            return null;
        }
        cardHistory.markShown(CardType.FINDING_DEVICE);
        FindingContract.Presenter v = (FindingContract.Presenter) this.findCard(FindingContract.Presenter.class, event);
        pushCard(v);
        return v;
    }

    public DeviceSelectionContract.DeviceSelectionView showDeviceSelection(DeviceSelectionContract.DeviceSelectionPresenter event) {
        cardHistory.markShown(CardType.DEVICE_SELECTION);
        DeviceSelectionContract.DeviceSelectionView v = (DeviceSelectionContract.DeviceSelectionView) this.findCard(DeviceSelectionContract.DeviceSelectionView.class, event);
        pushCard(v);
        return v;
    }

    public DeviceCardContract.DeviceCardView showDeviceStatus(DeviceCardContract.DeviceCardListener event) {
        cardHistory.markShown(CardType.DEVICE_STATUS);
        DeviceCardContract.DeviceCardView v = (DeviceCardContract.DeviceCardView) this.findCard(DeviceCardContract.DeviceCardView.class, event);
        // reset true removes every tracked card when the host is available; if the card is queued,
        // the flag is kept for the replay.
        pushCardReplacing(v, true);
        return v;
    }

    public PairingContract.PairingView showPairing(PairingContract.PairingPresenter event) {
        cardHistory.markShown(CardType.PAIRING);
        PairingContract.PairingView v = (PairingContract.PairingView) this.findCard(PairingContract.PairingView.class, event);
        pushCard(v);
        return v;
    }

    public AppInstallContract.Presenter showAppInstall(AppInstallContract.View2 event) {
        cardHistory.markShown(CardType.APP_INSTALL);
        AppInstallContract.Presenter v = (AppInstallContract.Presenter) this.findCard(AppInstallContract.Presenter.class, event);
        pushCard(v);
        return v;
    }

    public ManualAppInstallContract.ManualAppInstallView showManualAppInstall(ManualAppInstallContract.InstallListener event) {
        cardHistory.markShown(CardType.MANUAL_APP_INSTALL);
        ManualAppInstallContract.ManualAppInstallView v = (ManualAppInstallContract.ManualAppInstallView) this.findCard(ManualAppInstallContract.ManualAppInstallView.class, event);
        pushCard(v);
        return v;
    }

    /**
     * No CardHistory entry is recorded for this card.
     */
    public SwitchVideoContract.View2 showSwitchVideo(SwitchVideoContract.Presenter event) {
        SwitchVideoContract.View2 v = (SwitchVideoContract.View2) this.findCard(SwitchVideoContract.View2.class, event);
        pushCard(v);
        return v;
    }

    public PlayerCardContract.PlayerCardView showPlayer(PlayerCardContract.PlayerCardController event) {
        cardHistory.markShown(CardType.PLAYER);
        PlayerCardContract.PlayerCardView v = (PlayerCardContract.PlayerCardView) this.findCard(PlayerCardContract.PlayerCardView.class, event);
        // Unlike the other show methods, this one returns null when the card was neither pushed
        // nor queued.
        if (pushCardReplacing(v, true)) {
            return v;
        }

        return null;
    }

    public app.player2.PlayerCardContract.View2 showUnextendedPlayer(app.player2.PlayerCardContract.Listener event) {
        cardHistory.markShown(CardType.UNEXTENDED_PLAYER);
        app.player2.PlayerCardContract.View2 v = (app.player2.PlayerCardContract.View2) this.findCard(app.player2.PlayerCardContract.View2.class, event);
        // Also replaces the whole stack, but the card is returned even if the push failed.
        pushCardReplacing(v, true);
        return v;
    }

    // Implementation

    public void dismissCard(ResultListener listener) {
        // finishLast true means dismissing the only remaining card finishes the host activity.
        dismissCard2(listener, true);
    }

    public void onBackPressed() {
        Logger.d(tag, "onBackPressed() stack size = " + fragmentStack.size());
        popTopCard();
        // Popping with an empty stack is a no-op, so a back press with no cards still finishes the
        // host.
        if (fragmentStack.size() < 1) {
            dismissAllCards();
        }
    }

    /**
     * Drops the list and all three references without any transaction or finish; the pending
     * queues are left as they are.
     */
    public void clearAll() {
        // Nuke all relevant lists
        fragmentStack.clear();
        // Clear all activity references
        if (fragmentActivityRef != null) {
            fragmentActivityRef.clear();
        }
        if (presentedActivityRef != null) {
            presentedActivityRef.clear();
        }
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public Fragment currentFragment() {
        return fragmentStack.peekTop();
    }

    @NonNull
    public CardHistory getCardHistory() {
        return cardHistory;
    }

    @Nullable
    public FragmentActivity getFragmentActivity() {
        Activity activity = null;
        // instanceof is false for a null or collected referent, so that case returns null.
        if (fragmentActivityRef != null && (activity = fragmentActivityRef.get()) instanceof FragmentActivity) {
            return (FragmentActivity) activity;
        }
        return null;
    }

    // Get the last activity that was set
    public Activity getPresentedActivity() {
        Activity activity = null;
        if (presentedActivityRef != null) {
            activity = presentedActivityRef.get();
        }
        return activity;
    }

    // Get the last activity set that is not a RemoteActivity
    public Activity getActivity() {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        return activity;
    }

    // Sets the current activity; a RemoteActivity also becomes the fragment host
    public void setActivity(Activity presentedActivity) {
        // The presented activity is replaced on every call; a RemoteActivity also becomes the
        // fragment host and leaves activityRef unchanged. Any other activity updates activityRef
        // and keeps the current host.
        this.presentedActivityRef = new WeakReference<Activity>(presentedActivity);
        if (presentedActivity instanceof RemoteActivity) {
            fragmentActivityRef = new WeakReference<>((FragmentActivity) presentedActivity);
        } else {
            this.activityRef = new WeakReference<Activity>(presentedActivity);
        }
        logState("Setting activity");
    }

    // RemoteActivity is going away: its cards go with it, and later cards start it again from the
    // last activity that is not a RemoteActivity
    public void detachActivity() {
        // The list is cleared without transactions, since its fragments belong to the host being
        // detached.
        fragmentStack.clear();
        if (fragmentActivityRef != null) {
            fragmentActivityRef.clear();
        }
        // Both fields now hold the same WeakReference object, so showCard starts RemoteActivity
        // from the last activity that is not a RemoteActivity.
        presentedActivityRef = activityRef;
    }

    public void addPendingDismissal(ResultListener listener) {
        pendingDismissals.add(listener);
    }

    public void pruneDismissedCards() {
        // finishLast false means pruning never finishes the host, even when it removes the last
        // card.
        for (ResultListener listener : pendingDismissals) {
            Logger.d(tag, "Pruning cards marked for dismissal");
            dismissCard2(listener, false);
        }
        // The list is emptied only after the loop, so adding to it from inside dismissCard2 would
        // break the iteration.
        pendingDismissals.clear();
    }

    public void dismissAllCards() {
        // Finishing the host is the only step here; the stack is not cleared, and nothing happens
        // without a host.
        Activity activity = getFragmentActivity();
        if (activity != null) {
            Logger.d(tag, "Dismissing all cards");
            activity.finish();
        }
    }

    @Override
    public String toString() {
        return "\n-----------------------------\n"
                + "PresentedActivity Activity = "
                + (presentedActivityRef != null && presentedActivityRef.get() != null ? presentedActivityRef.get() : "NULL")
                + "\n-----------------------------"
                ;
    }

    // Execute pending transactions from the queue
    public void executePendingTransactions() {
        // Call once a RemoteActivity has been set, so showCard pushes each card directly instead
        // of queuing it again.
        Logger.d(tag, "Executing pending transactions: " + pendingTransactions.size());

        Iterator<Pair<ResultListener, Boolean>> iterator = pendingTransactions.iterator();
        while (iterator.hasNext()) {
            Pair<ResultListener, Boolean> pair = iterator.next();
            // Replayed cards use the slide-in-from-bottom animator and keep their original reset
            // flag.
            showCard(pair.first, R.animator.vzb_slide_in_bottom, pair.second);
            iterator.remove();
        }
    }
}
