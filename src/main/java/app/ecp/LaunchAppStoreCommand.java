/*
 * Opens the store page for one content id on an ECP device by posting, with no parameters, to the
 * launch path built from LAUNCH_CONTENT_PATH. As with app launch, only a status from 200 to 299 is
 * success. Other statuses and transport failures both reach the callback as a generic error.
 */
package app.ecp;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppStoreCommand extends Command {
    public String contentId;
    public String baseUrl;

    public LaunchAppStoreCommand(String contentId, String baseUrl) {
        super();
        this.contentId = contentId;
        this.baseUrl = baseUrl;
    }

    @Override
    public void action(ICommandCallback callback) {
        // open the store page for the app on ECP
        String launchAppStoreUrl = baseUrl + EcpAppCommands.LAUNCH_CONTENT_PATH + contentId;
        Logger.v(LOG_TAG, "Launching Appstore " + launchAppStoreUrl);

        AsyncHttp.getInstance().post(launchAppStoreUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, tv.belsario.utils.Async.Header[] headers,
                                  byte[] responseBody) {

                // Replies outside 200 to 299 that still arrive here become failures, so callers
                // get a single outcome for each attempt.
                if (statusCode >= 200 && statusCode < 300) {
                    Logger.d(LOG_TAG, "Launching Appstore success");
                    callback.onSuccess(true);
                } else {
                    Logger.w(LOG_TAG, "Failed launching appstore (got success but status > 300)");
                    BelsarioError error = BelsarioError.newError("GENERIC_ERROR", "ECP error launching app store");
                    callback.onFailure(error);
                }
            }

            @Override
            public void onFailure(int statusCode, tv.belsario.utils.Async.Header[] headers,
                                  byte[] responseBody, Throwable error) {

                Logger.w(LOG_TAG, "Failed launching appstore");

                BelsarioError belsarioErr = BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error launching app store");
                callback.onFailure(belsarioErr);
            }
        });
    }

}
