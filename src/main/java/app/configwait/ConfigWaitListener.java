/*
 * Receives the end of a config wait: true after a successful fetch, false after a failed fetch or
 * a timeout.
 */
package app.configwait;

public interface ConfigWaitListener {

    void onWaitCompleted(boolean isSuccess);
}
