package app.smarthelp;

import activity.LayoutsHolder;
import session.state.SessionState;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Decides whether a Smart Help card may be shown: its subflow must be enabled in the options the
 * current Smart Help session was started with (the defaults when there are none), and its rule must
 * hold.
 */
public class SmartHelpChecker {

    public <T> void check(SmartHelpRule<T> rule, ICommandCallback<? super T> callback) {
        SessionState session = LayoutsHolder.getPrimaryManager().getWorkflowStatus();
        // No session or no help options falls back to a new SmartHelpOptions, whose default
        // subflows then decide.
        SmartHelpOptions options = session != null && session.getHelpOptions() != null ? session.getHelpOptions() : new SmartHelpOptions();
        // enabledSubflows is a bit mask; any bit shared with the rule's subflow enables it.
        if ((options.enabledSubflows & rule.subflow) == 0) {
            callback.onFailure(BelsarioError.newError("SMART_HELP_SUBFLOW_DISABLED", "Subflow " + rule.subflow + " is not enabled"));
            return;
        }
        // The rule answers on the same callback, with success or its own failure.
        rule.evaluate(callback);
    }
}
