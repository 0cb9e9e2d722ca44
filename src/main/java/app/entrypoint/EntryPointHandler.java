package app.entrypoint;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import activity.LayoutsHolder;
import app.device.DeviceInstance;
import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;
import session.state.SessionState;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;

/**
 * This handler receives various external events/triggers that are received by the application
 * eg. Deep link, Smart help etc and records them for further processing.
 */
public class EntryPointHandler extends ChildHostController implements EntryPointManager {
    /**
     * Records only the most recent trigger and its options; each handler overwrites the status.
     */
    public final SessionState launchTracker = new SessionState();

    public EntryPointHandler(ControllerNode root) {
        super(root);
    }

    @Override
    public void onSmartHelp(@NonNull SmartHelpOptions options, Activity activity) {
        // Help options are stored alongside the status so later processing can read both.
        launchTracker.setStatus(Trigger.SMART_HELP);
        launchTracker.setHelpOptions(options);
    }

    @Override
    public void onCastIcon(Activity activity) {
        // Only the status changes; options and request from an earlier Smart Help or Smart Play
        // trigger stay in the tracker.
        launchTracker.setStatus(Trigger.CAST_ICON);
    }

    @Override
    public void onSmartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions playOptions) {
        // Play options and request are stored together; other triggers leave earlier values in
        // place.
        launchTracker.setStatus(Trigger.SMART_PLAY);
        launchTracker.setPlayOptions(playOptions);
        launchTracker.setRequest(request);
    }

    @Override
    public void onDeepLink(String url, Activity activity) {
        // The url is not recorded; only the trigger kind is kept.
        launchTracker.setStatus(Trigger.DEEP_LINK);
    }

    /**
     * Device selection and post-auth record nothing, so the tracker keeps its previous status.
     */
    @Override
    public void onSelectDevice(DeviceInstance selected) {}

    @Override
    public void onPostAuth(Activity activity) {}

    /**
     * Starts the app's launch activity from the presented activity, clearing its task.
     */
    public void returnToApp() {
        // Without a presented activity there is nothing to start from, so the call does nothing.
        Activity sender = LayoutsHolder.getSettings().getPresentedActivity();

        if (sender != null) {
            // Launch intent of this app's own package, looked up through the SDK context rather
            // than the sender.
            Intent intent = BelsarioContext.getInstance().getContext().getPackageManager()
                    .getLaunchIntentForPackage(BelsarioContext.getInstance().getContext().getPackageName());

            // Clearing the task drops the activities above the launch screen instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            sender.startActivity(intent);
        }
    }

    /** A flow that ends with no card left closes the cards' activity. */
    @Override
    public boolean doFinish() {
        // Closing is scheduled only when the parent accepted the finish; a false result is passed
        // on as is.
        if (!super.doFinish()) {
            return false;
        }
        LayoutsHolder.getCardManager().closeWhenIdle();
        return true;
    }

    /**
     * Same rule as doFinish: a failed flow with no card left closes the activity.
     */
    @Override
    public boolean doFail() {
        if (!super.doFail()) {
            return false;
        }
        LayoutsHolder.getCardManager().closeWhenIdle();
        return true;
    }

    /**
     * closeWhenIdle reads this, so a paused node keeps the cards' activity open.
     */
    @Override
    public boolean isInProgress() {
        // While a child runs this node is paused.
        return isActive() || state == LifecycleState.PAUSED;
    }

    /**
     * Returns the live tracker itself, so later triggers show through a reference held earlier.
     */
    @NonNull
    @Override
    public SessionState getSessionState() {
        return launchTracker;
    }

    /**
     * Enumerates all supported type of triggers. Eg. cast icon, smart, help etc
     */
    public enum Trigger {
        SMART_HELP,
        SELECT_DEVICE,
        CAST_ICON,
        SMART_PLAY,
        DEEP_LINK,
        POST_AUTH,
        UNKNOWN;

        Trigger() {
        }

        /**
         * Returns a fresh array each call, in declaration order, so callers may modify it.
         */
        public static Trigger[] all() {
            // Must name every constant in declaration order to match the doc; a constant added
            // above but not here is left out.
            return new Trigger[]{
                    SMART_HELP,
                    SELECT_DEVICE,
                    CAST_ICON,
                    SMART_PLAY,
                    DEEP_LINK,
                    POST_AUTH,
                    UNKNOWN,
            };
        }
    }
}
