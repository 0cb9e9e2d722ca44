/*
 * Callbacks for the host app moving between the foreground and the background.
 */
package tv.belsario.utils.appstatemonitor;

public interface AppStateListener {

    void onForeground();

    void onBackground();
}
