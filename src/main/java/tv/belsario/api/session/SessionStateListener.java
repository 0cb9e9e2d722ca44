package tv.belsario.api.session;

/**
 * Told of each change of {@link BelsarioSessionManager#getSessionState()}.
 */
public interface SessionStateListener {

    /**
     * state is the new value of getSessionState(), passed as an int.
     */
    void onSessionStateChanged(int state);
}
