/*
 * Tracks one application on a DIAL server and answers availability, running, store-launch, launch
 * and stop requests for it. AvailabilityCommand reads the server's XML description and fills the
 * state and storeUrl fields, then stamps lastUpdated through updateTimestamp. The public query
 * methods answer from those fields while the stamp is younger than cacheTimeout; otherwise they
 * run that command first and answer from the refreshed fields. Store launching needs the cached
 * state to be INSTALLABLE with a store URL. pollAppInstalled repeats forced availability checks
 * once a second through InstalledPoller and PollCallback until the app shows as running or
 * stopped, or until the attempt limit is hit.
 */
package dial;

import androidx.annotation.VisibleForTesting;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.status.PluginStatus;
import device2.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialApp
{
    public static final String TAG = "a";

    /**
     * Milliseconds a cached state stays usable; isCacheFresh compares the age of lastUpdated
     * against it, and an age exactly equal to it still counts as fresh.
     */
    public final long cacheTimeout = 2000;
    /**
     * Passed to setRetries for the availability and store-launch commands; launchApp uses its own
     * count of 20 instead.
     */
    public final int maxRetries = 3;

    public String appName;
    public SsdpService service;

    /**
     * Last known DIAL state. Only AvailabilityCommand writes it and the cached getters read it; it
     * starts as INVALID, so a new instance reports the app as unavailable until a query succeeds.
     */
    public PluginStatus state;
    /**
     * Set only when the state is INSTALLABLE, from the text the server gave after '='; cleared on
     * every other outcome.
     */
    public String storeUrl;
    /**
     * Epoch milliseconds of the last definite server answer; -1 makes the cache stale from the
     * start, because now minus -1 is far above 2000.
     */
    public long lastUpdated = -1;

    public DialApp(String appName, SsdpService service) {
        this.appName = appName;
        this.service = service;
        this.state = PluginStatus.INVALID;
        this.storeUrl = null;
    }

    public void queryAvailability(ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "cmdIsAppAvailable invoked");
        checkAvailability(false, callback);
    }

    /**
     * Refreshes when forced or stale, then answers from the cached fields rather than from the
     * command's own result; a command failure is passed straight to the caller.
     */
    public void checkAvailability(boolean forceRefresh, ICommandCallback<Boolean> callback) {
        if (forceRefresh || !isCacheFresh()) {
            final DialApp outer = this;
            final ICommandCallback<Boolean> originalCallback = callback;
            // The wrapper discards the command's Boolean: on a 404 the command reports success
            // with state INVALID, so the caller gets false rather than an error.
            callback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    outer.getCachedAvailability(originalCallback);
                }
                @Override
                public void onFailure(BelsarioError error) {
                    originalCallback.onFailure(error);
                }
            };
            Command<Boolean> cmd = new AvailabilityCommand();
            cmd.setRetries(maxRetries).execute(callback);
            return;
        }

        getCachedAvailability(callback);
    }

    /**
     * Reports true for RUNNING or STOPPED, meaning the app is installed; INSTALLABLE and INVALID
     * both give false, and this path never fails.
     */
    @VisibleForTesting
    public void getCachedAvailability(final ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "cmdIsAppAvailable FROM CACHE invoked");

        if (this.state == PluginStatus.RUNNING || this.state == PluginStatus.STOPPED)
            callback.onSuccess(true);
        else
            callback.onSuccess(false);
    }

    /**
     * Unlike checkAvailability there is no force flag; a fresh cache is used as is, and a stale
     * one is refreshed before deciding whether the store can be opened.
     */
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        // If stale then have the system refresh
        if (!isCacheFresh()) {
            Command<Boolean> cmd = new AvailabilityCommand();
            final DialApp outer = this;
            cmd.setRetries(maxRetries).execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    outer.launchStoreIfInstallable(callback);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    callback.onFailure(error);
                }
            });
            return;
        }

        Logger.v(TAG, "cmdLaunchAppStore - responding from cache");

        launchStoreIfInstallable(callback);
    }

    /**
     * Fails at once unless the cached state is INSTALLABLE and a store URL was parsed; otherwise a
     * StoreLaunchCommand fetches storeUrl.
     */
    @VisibleForTesting
    public void launchStoreIfInstallable(final ICommandCallback<Boolean> callback) {

        if (state != PluginStatus.INSTALLABLE || storeUrl == null) {
            Logger.v(TAG, "Launch app store called when app is in invalid state = " + state.toString());
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid DIAL state"));
        } else {
            Command<Boolean> cmd = new StoreLaunchCommand();
            cmd.setRetries(maxRetries).execute(callback);
        }
    }

    /**
     * Each call starts its own Timer, whose first check runs immediately and then every 1000 ms.
     * Only PollCallback on success or InstalledPoller after too many failures cancels it, so with
     * maxAttempts 180 a caller waits about three minutes of failed polls before the timeout error.
     */
    public void pollAppInstalled(final ICommandCallback<Boolean> callback) {

        Logger.v(TAG, "cmdPollAppInstalled invoked");

        TimerTask task;
        Timer timer;
        task = new InstalledPoller(timer = new Timer(), callback);
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * Refreshes when stale, then reports whether the app is running; only RUNNING counts, so
     * STOPPED gives false here even though checkAvailability reports it as available.
     */
    public void checkRunning(final ICommandCallback<Boolean> callback)
    {
        if (!isCacheFresh()) {

            Command<Boolean> cmd = new AvailabilityCommand();
            final DialApp outer = this;
            cmd.setRetries(maxRetries).execute(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    outer.getCachedRunning(callback);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    callback.onFailure(error);
                }
            });
            return;
        }

        getCachedRunning(callback);
    }

    @VisibleForTesting
    public void getCachedRunning(ICommandCallback<Boolean> callback)
    {
        if (state == PluginStatus.RUNNING)
        {
            callback.onSuccess(true);
        } else {
            callback.onSuccess(false);
        }
    }

    /**
     * Sends the launch to the raw controlURL, because DialLaunchCommand joins the app name with
     * Uri's path builder. The timeout is 60*1000 = 60000 ms with 20 retries, and the cached state
     * is neither consulted nor updated.
     */
    public void launchApp(Map<String, String> params, ICommandCallback<Boolean> callback)
    {
        Logger.v(TAG, "cmdLaunchApp invoked");

        Command<Boolean> cmd = new DialLaunchCommand(appName, service.controlURL, params);
        cmd.setTimeout(60*1000).setRetries(20).execute(callback);
    }

    /**
     * Stops the app with an HTTP DELETE on its run resource; for a control URL ending in apps, the
     * request goes to apps/<appName>/run.
     */
    public void stopApp(final ICommandCallback<Boolean> callback)
    {
        // getBaseUrl makes sure controlURL ends in a slash before the app name is appended.
        String closeUrl = getBaseUrl() + appName + "/run";

        AsyncHttp.getInstance().delete(closeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Only 200 counts as stopped; any other status delivered as success reports false
                // rather than an error.
                if (statusCode == 200) {
                    Logger.d(TAG, "DIAL launch succeeded");
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {

                Logger.d(TAG, "DIAL launch failed");

                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial command close app error: " +
                        (error != null ? error.getLocalizedMessage() : "unknown")));
            }
        });
    }

    /**
     * Example: with lastUpdated 10000, a call at 11500 gives 1500 <= 2000 and is fresh, while one
     * at 12500 gives 2500 and is stale. Nothing is cleared when the cache goes stale; each caller
     * decides whether to refresh.
     */
    public final boolean isCacheFresh() {

        long now = System.currentTimeMillis();

        return (now - lastUpdated) <= this.cacheTimeout;
    }

    /**
     * Called only after the server gave a definite answer (a parsed state or a 404), so transient
     * failures leave the cache stale and the next call queries again.
     */
    public final void updateTimestamp() {

        Logger.v(TAG, "AppState updated");
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Adds a slash only when one is missing: 'x/apps' becomes 'x/apps/' and 'x/apps/' is returned
     * unchanged.
     */
    public final String getBaseUrl() {

        return this.service.controlURL.endsWith("/") ? this.service.controlURL :
                this.service.controlURL + "/";
    }

    /**
     * storeUrl is read from the outer instance when the command runs, not when it is created.
     */
    public class StoreLaunchCommand extends Command<Boolean> {

        @Override
        public void action(final ICommandCallback<Boolean> callback) {

            Logger.v(LOG_TAG, "Launch app store page for app " + appName);
            Logger.v(LOG_TAG, "App store URL = " + storeUrl);

            AsyncHttp.getInstance().get(storeUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // Only 200 counts; other statuses delivered as success yield false rather than
                    // an error.
                    if (statusCode == 200) {
                        callback.onSuccess(true);
                    } else {
                        callback.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    String errMsg = (throwable != null ? throwable.getLocalizedMessage() : "Unknown DIAL Launch app error");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errMsg));
                }
            });
        }
    }

    /**
     * Queries the app's DIAL resource at the base URL plus the app name, and copies the parsed
     * result into the outer state, storeUrl and lastUpdated fields.
     */
    public class AvailabilityCommand extends Command<Boolean> {

        @Override
        public void action(final ICommandCallback<Boolean> callback) {

            final DialStateHandler handler = new DialStateHandler(appName);
            // Clearing the cached state when a query fails or cannot be parsed leaves the app
            // reported as unavailable rather than keeping the old answer.
            final String url = getBaseUrl() + appName;

            Logger.v(LOG_TAG, "Checking for availability of app with name " + appName);
            Logger.v(LOG_TAG, "DIAL URL = " + url);

            // Each request parses into its own new DialStateHandler, so name and state text never
            // carry over between queries.
            AsyncHttp.getInstance().get(url, new AsyncXMLHttpResponseHandler<DialStateHandler>(handler) {
                @Override
                public void onSuccess(int statusCode, Header[] headers) {

                    // A 200 without a matching name element counts as a failure and is not
                    // timestamped, so the next call queries again.
                    if (200 != statusCode || !handler.found) {
                        state = PluginStatus.INVALID;
                        storeUrl = null;
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown HTTP success code: " + statusCode));
                        return;
                    }

                    Logger.v(LOG_TAG, "App with DIAL name " + appName + " found in state " + handler.state.toString());

                    // An INVALID state is a definite answer, so it is timestamped even though the
                    // callback fails.
                    if (handler.state == PluginStatus.INVALID) {
                        state = PluginStatus.INVALID;
                        storeUrl = null;
                        updateTimestamp();
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid state"));
                        return;
                    }

                    if (handler.state == PluginStatus.RUNNING || handler.state == PluginStatus.STOPPED) {
                        state = handler.state;
                        storeUrl = null;
                        updateTimestamp();
                        callback.onSuccess(true);
                        return;
                    }

                    // This is the only branch that sets storeUrl, taken from the text after '=' in
                    // the state element.
                    if (handler.state == PluginStatus.INSTALLABLE) {
                        state = handler.state;
                        storeUrl = handler.installableUrl;
                        updateTimestamp();
                        callback.onSuccess(true);
                        return;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                    // A 404 means the server does not know the app. It is cached as INVALID and
                    // reported as success, so callers read "not available" from the cache instead
                    // of receiving an error.
                    if (404 == statusCode) {
                        Logger.v(LOG_TAG, "cmdIsAppRunning returned 404 app not installed");
                        state = PluginStatus.INVALID;
                        storeUrl = null;
                        updateTimestamp();
                        callback.onSuccess(true);
                        return;
                    } else {
                        // Other failures are not timestamped, so the cache stays stale and the
                        // next caller repeats the query.
                        String statusCodeStr = statusCode + " e" + (throwable == null ? "null" : throwable.toString());
                        Logger.v(LOG_TAG, "cmdIsAppAvailable failed with statuscode=" + statusCodeStr);
                        state = PluginStatus.INVALID;
                        storeUrl = null;
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", statusCodeStr));
                    }
                }
            });
        }
    }

    /**
     * TimerTask behind pollAppInstalled; each tick starts one availability check whose outcome
     * goes to a PollCallback.
     */
    public final class InstalledPoller extends TimerTask {

        public ICommandCallback<Boolean> callback;
        public Timer timer;
        /**
         * Counts failed polls only; a successful poll cancels the timer instead.
         */
        public int attempts = 0;
        /**
         * With the 1000 ms period, this allows about three minutes of failed polls.
         */
        public int maxAttempts = 180;

        public InstalledPoller(Timer timer, ICommandCallback<Boolean> callback) {
            this.callback = callback;
            this.timer = timer;
        }

        @Override
        public void run() {
            // forceRefresh true bypasses the cache, so every tick queries the server.
            checkAvailability(true, new PollCallback(this));
        }

        /**
         * Called from PollCallback on a false or failed check. The 181st failure, when ++attempts
         * first exceeds 180, cancels the timer and posts EXCEEDED_TIMEOUT to the UI thread;
         * earlier failures only log and wait for the next tick.
         */
        public final void handleFailedPoll() {
            if (++this.attempts > maxAttempts) {
                this.timer.cancel();
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(BelsarioError.newError(
                                "EXCEEDED_TIMEOUT",
                                "Timed out polling for DIAL installed app availability"));
                    }
                });
                return;
            }

            Logger.d(TAG, "Polling for app with id = " + appName + "; retry = " + this.attempts + " prev call failed");
        }
    }
}
