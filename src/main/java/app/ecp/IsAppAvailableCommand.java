/*
 * Reports whether one app id is listed in an ECP device's app query reply. Each run builds a fresh
 * AppIdXmlHandler and requests controlURL plus query/apps. Once parsing succeeds it passes the
 * handler's found flag to the callback, while a request failure becomes a generic error.
 */
package app.ecp;

import device2.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class IsAppAvailableCommand extends Command {
    public SsdpService ecpService;
    public String appId;

    public IsAppAvailableCommand(SsdpService ecpService, String appId) {
        super();
        this.ecpService = ecpService;
        this.appId = appId;
    }

    @Override
    public void action(ICommandCallback callback) {
        // Missing inputs fail at once with BAD_ARGS and no request is made, since the URL and the
        // handler both need them.
        if (appId == null  || ecpService == null || ecpService.controlURL == null)
        {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "ECP service or appId is null"));
            return;
        }

        // Created for each run, so found starts false on every attempt.
        final AppIdXmlHandler appIdHandler = new AppIdXmlHandler(appId);

        String availableAppsUrl = ecpService.controlURL + EcpAppCommands.QUERY_APPS_PATH;
        Logger.v(LOG_TAG, "Querying for app url " + availableAppsUrl);

        AsyncHttp.getInstance().get(availableAppsUrl, new AsyncXMLHttpResponseHandler<AppIdXmlHandler>(appIdHandler)
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                Logger.d(LOG_TAG, "Success: app with id " + appId + " installed? " + appIdHandler.found);
                // False here means the list was read with no matching id, not that the request
                // failed.
                callback.onSuccess(appIdHandler.found);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                Logger.w(LOG_TAG, "Failed query apps command");
                BelsarioError error = BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error check if app is available");
                callback.onFailure(error);
            }

        });
    }
}
