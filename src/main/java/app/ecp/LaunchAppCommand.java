/*
 * Starts an app on an ECP device by posting to the launch path for its app id, sending the given
 * parameter map with the request. A reply counts as success only with a status from 200 to 299.
 * Any other status and any transport failure both go to the callback as the same generic error.
 */
package app.ecp;

import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppCommand extends Command
{
    public static final String LAUNCH_URL_FORMAT = "%slaunch/%s";

    public String appId;
    public String baseUrl;
    public Map<String, String> launchParams;

    public LaunchAppCommand(String appId, String controlURL, Map<String,String> launchParams)
    {
        super();
        this.appId = appId;
        this.baseUrl = controlURL;
        this.launchParams = launchParams;
    }

    @Override
    public void action(ICommandCallback callback) {
        String launchAppUrl = String.format(LAUNCH_URL_FORMAT, baseUrl, appId);
        Logger.d(LOG_TAG, "launchAppUrl =" + launchAppUrl);

        // launchParams goes out as the request parameters exactly as the caller supplied them.
        AsyncHttp.getInstance().post(launchAppUrl, launchParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, tv.belsario.utils.Async.Header[] headers,
                                  byte[] responseBody) {
                // Statuses outside 200 to 299 that still arrive here are turned into failures, so
                // callers never see success for them.
                if (statusCode >= 200 && statusCode < 300) {
                    Logger.d(LOG_TAG, "Success launching app");
                    callback.onSuccess(true);
                } else {
                    Logger.w(LOG_TAG, "Failed launching app (got success but status > 300)");
                    BelsarioError error = BelsarioError.newError("GENERIC_ERROR", "ECP error launching app");
                    callback.onFailure(error);
                }
            }

            @Override
            public void onFailure(int statusCode, tv.belsario.utils.Async.Header[] headers,
                                  byte[] responseBody, Throwable error) {

                Logger.w(LOG_TAG, "Failed launching app");
                BelsarioError belsarioErr = BelsarioError.newError("GENERIC_ERROR", "ECP error launching app");
                callback.onFailure(belsarioErr);
            }
        });
    }
}
