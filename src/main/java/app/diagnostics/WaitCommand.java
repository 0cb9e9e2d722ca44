package app.diagnostics;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * The action never calls the callback, so completion comes only from the timeout set by the
 * caller.
 */
public class WaitCommand extends Command<Boolean> {

    @Override
    public void action(ICommandCallback<Boolean> callback) {
        // Here for its timeout aspects.. which is all we need
    }
}
