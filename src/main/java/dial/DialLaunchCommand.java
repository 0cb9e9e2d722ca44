/*
 * Posts a DIAL launch request for one app and turns the HTTP outcome into a Boolean callback
 * result. DialApp.launchApp creates it with the control URL and launch parameters and executes it
 * with a timeout and retry count.
 */
package dial;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialLaunchCommand extends Command
{
    public static final String LAUNCH_URL_FORMAT = "%slaunch/%s";

    public String appName;
    public String baseUrl;
    public Map<String, String> params;

    public DialLaunchCommand(String appName, String baseUrl, Map<String, String> params)
    {
        this.appName = appName;
        this.baseUrl = baseUrl;
        this.params = params;
    }

    @Override
    public void action(final ICommandCallback callback)
    {
        // appendEncodedPath adds the app name as an already-encoded segment and inserts a slash
        // when the base path lacks one, so the base URL needs no trailing slash and the name is
        // not escaped.
        String launchUrl = Uri.parse(baseUrl).buildUpon().appendEncodedPath(appName).build().toString();

        Logger.v(LOG_TAG, "Launching app with DIAL URL: " + launchUrl);

        // A null map is replaced by an empty one and stored in the field, so later runs of this
        // command skip the warning.
        if (this.params == null)
        {
            this.params = new HashMap<>();
            Logger.w(LOG_TAG, "Launch command params are empty");
        }

        for (Map.Entry<String, String> param : this.params.entrySet())
        {
            Logger.v(LOG_TAG, String.format("Launching app with param: %s = %s", param.getKey(), param.getValue()));
        }


        AsyncHttp.getInstance().postText(launchUrl, this.params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Any 2xx status, such as 201, counts as launched; a non-2xx status delivered as
                // success, such as 304, becomes a GENERIC_ERROR failure.
                if(statusCode >= 200 && statusCode < 300)
                {
                    Logger.d(LOG_TAG, "DIAL launch succeeded with statusCode=" + statusCode);
                    callback.onSuccess(true);
                }
                else
                {
                    Logger.w(LOG_TAG, "DIAL launch failed (got success but status code > 300)");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial launch error unknown"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {

                // Every failure maps to the same GENERIC_ERROR; the status code reaches only the
                // log.
                Logger.w(LOG_TAG, "DIAL launch failed with statusCode=" + statusCode);

                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial launch error"));
            }
        });
    }
}
