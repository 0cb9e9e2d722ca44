/*
 * Fetches the device-info XML from an ECP service and lets DeviceInfoHandler copy its fields onto
 * that same service object while parsing. The fields are MAC addresses, network name, advertising
 * id and serial number. The callback only learns success as true or failure as a generic error, so
 * the data itself is read from the service afterwards.
 */
package app.ecp;

import android.net.Uri;

import device2.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceInfoCommand extends Command {

    public SsdpService ecpService;

    public DeviceInfoCommand(SsdpService ecpService) {
        super();
        this.ecpService = ecpService;
    }

    @Override
    public void action(ICommandCallback callback) {
        final DeviceInfoHandler deviceInfoHandler = new DeviceInfoHandler(ecpService);

        Uri u = Uri.parse(ecpService.controlURL);
        u = u.buildUpon().path("/query/device-info").build();

        String queryDeviceInfoUrl = u.toString();

        AsyncHttp.getInstance().get(queryDeviceInfoUrl, new AsyncXMLHttpResponseHandler<DeviceInfoHandler>(deviceInfoHandler)
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                Logger.d(LOG_TAG, "Success getting deviceinfo");
                // Success is reported as true whatever the status code, because the useful result
                // already sits in ecpService.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                Logger.w(LOG_TAG, "Failed getting deviceinfo");
                BelsarioError error = BelsarioError.newError("GENERIC_ERROR", "ECPDeviceInfoCommand failed");
                callback.onFailure(error);
            }

        });
    }
}
