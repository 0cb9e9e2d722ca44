package tv.belsario.utils;

/**
 * A {@link MetaCommand} that waits before each retry: {@link #BASE_DELAY_MS} before the first,
 * then that wait times the multiplier each time (a multiplier of 1 keeps it constant).
 */
public class ExponentialRetriesCommand<T> extends MetaCommand<T> {

    public static final long BASE_DELAY_MS = 500;

    public int retryDelayMultiplier = 2;

    public ExponentialRetriesCommand(Command<T> command) {
        super(command);
    }

    public void setRetryDelayMultiplier(int multiplier) {
        retryDelayMultiplier = multiplier;
    }

    @Override
    protected long getRetryDelay(int retry) {
        // With multiplier 2: retry 1 waits 500 ms, retry 2 1000, retry 3 2000. Capped at
        // Integer.MAX_VALUE ms.
        return (long) Math.min(BASE_DELAY_MS * Math.pow(retryDelayMultiplier, retry - 1), Integer.MAX_VALUE);
    }
}
