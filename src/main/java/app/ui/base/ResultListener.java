package app.ui.base;

/**
 * Callback for a delivered result plus a user-facing message, registered through
 * BaseFragment.registerListener.
 */
public interface ResultListener<T>
{
    void onResult(T result);
    void showMessage(String msg);
}
