package app.smarthelp;

import tv.belsario.utils.ICommandCallback;

/**
 * Condition for one Smart Help card, tied to the SmartHelpOptions subflow that enables the card.
 * It answers with what the card shows on success, or fails when the card is not to be shown.
 */
public abstract class SmartHelpRule<T> {

    public final int subflow;

    public SmartHelpRule(int subflow) {
        this.subflow = subflow;
    }

    /**
     * Implementations answer through the callback, either the card's content on success or a
     * failure.
     */
    public abstract void evaluate(ICommandCallback<? super T> callback);
}
