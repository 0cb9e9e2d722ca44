/*
 * Waits for one config fetch result or a timeout, whichever comes first, and reports it to a
 * ConfigWaitListener. startWaiting schedules the timeout and then registers the fetch callback
 * with ConfigManager. notifyResult runs stop before calling the listener, so whichever source
 * fires first cancels the other.
 */
package app.configwait;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigWaiter {

    public static final String TAG = "b";

    public Future<?> timeoutFuture;
    public final ConfigWaitListener listener;
    /**
     * Kept in a field so the same instance can be removed again in unregisterConfigCallback.
     */
    public ICommandCallback<SDKMode> configFetchCallback = new ICommandCallback<SDKMode>() {
        @Override
        public void onSuccess(SDKMode sdkMode) {
            Logger.d(TAG, "Config fetch success callback");
            notifyResult(true);
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.d(TAG, "Config fetch failure callback " + error.getMessage());
            notifyResult(false);
        }
    };

    public ConfigWaiter(ConfigWaitListener listener1) {
        listener = listener1;
    }

    public void startWaiting(Long timeoutSeconds) {
        scheduleTimeout(timeoutSeconds);
        registerConfigCallback();
    }

    public void stop() {
        cancelTimeout();
        unregisterConfigCallback();
    }

    public final void scheduleTimeout(Long timeoutSeconds) {
        // The timeout always reports false, the same result as a failed fetch.
        timeoutFuture = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                notifyResult(false);
            }
        }, timeoutSeconds, TimeUnit.SECONDS);
    }

    public final void registerConfigCallback() {
        ConfigManager.getInstance().addConfigFetchCallback(configFetchCallback);
    }

    public final void notifyResult(boolean isSuccess) {
        // Cancels the timeout and removes the fetch callback before the listener runs.
        stop();
        if (listener != null) {
            listener.onWaitCompleted(isSuccess);
        }
    }

    public final void cancelTimeout() {
        // Null until startWaiting has scheduled a timeout; a stop before that only unregisters the
        // callback.
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
        }
    }

    public final void unregisterConfigCallback() {
        ConfigManager.getInstance().removeConfigFetchCallback(configFetchCallback);
    }
}
