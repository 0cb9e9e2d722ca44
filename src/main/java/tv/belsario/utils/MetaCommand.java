package tv.belsario.utils;

/**
 * Runs another command (with its own, shorter timeout) again after each failure, up to the retries
 * set here, within this command's overall timeout. Ending or cancelling this command cancels the
 * inner one.
 */
public class MetaCommand<T> extends Command<T> {

    public final Command<T> command;

    public MetaCommand(Command<T> command) {
        this.command = command;
    }

    @Override
    public void action(ICommandCallback<T> callback) {
        // The inner command reports through this attempt's callback, so its result counts as this
        // attempt's.
        command.execute(callback);
    }

    @Override
    public void cleanup() {
        // Cancelling an inner command that has already ended does nothing.
        command.cancel();
    }
}
