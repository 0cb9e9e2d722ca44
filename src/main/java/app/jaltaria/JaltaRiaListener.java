package app.jaltaria;

/**
 * Receives the outcome of a ConfigWaiter: true if config fetched, false on failure or timeout.
 */
public interface JaltaRiaListener {

    void onWaitCompleted(boolean isSuccess);
}
