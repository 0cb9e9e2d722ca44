package tv.belsario.utils;

/** Result of an asynchronous operation: exactly one of the two methods is called. */
public interface ICommandCallback<T> {

    void onSuccess(T result);

    /**
     * Also called for timeouts, with code EXCEEDED_TIMEOUT.
     */
    void onFailure(BelsarioError error);
}
