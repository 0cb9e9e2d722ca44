package app.ui.base;

/**
 * A card on the UI stack: it is given the controller it reports to, and shows user-facing
 * messages. BaseFragment implements both.
 */
public interface ResultListener<T>
{
    void setController(T controller);
    void showMessage(String msg);
}
