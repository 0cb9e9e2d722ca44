/*
 * Fetches an SSDP service's device description over HTTP, sets the service's control URL according
 * to its search target, and reports the service through a command callback. checkReachable instead
 * runs a DeviceInfoCommand against the same service. Both commands use two retries. The XML
 * response handler is given a DeviceDescriptionParser built on the same service object. The
 * success handler then reads manufacturer and model name from that object and writes controlURL
 * into it, so the service passed in is changed in place and is the one handed back.
 */
package app.ssdp;

import app.ecp.DeviceInfoCommand;

import device2.SsdpService;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ServiceInfoFetcher {
    public static final String LOG_TAG = "a";
    public final int retryCount;

    public ServiceInfoFetcher() {
        // Retry count for both commands this class runs.
        this.retryCount = 2;
    }

    public void fetchServiceInfo(String xmlUrl, SsdpService service,
                                 ICommandCallback<SsdpService> callback) {
        (new ServiceInfoCommand(service, xmlUrl))
                .setRetries(retryCount)
                .execute(callback);
    }

    public final void checkReachable(SsdpService service, ICommandCallback<Boolean> callback) {
        DeviceInfoCommand command = new DeviceInfoCommand(service);
        command.setRetries(retryCount).execute(callback);
    }

    public class ServiceInfoCommand extends Command<SsdpService> {
        public SsdpService service;
        public String url;

        public ServiceInfoCommand(SsdpService service, String url) {
            this.service = service;
            this.url = url;
        }

        @Override
        public void action(final ICommandCallback<SsdpService> callback) {
            final long startTime = System.currentTimeMillis();

            DeviceDescriptionParser xmlResponse = new DeviceDescriptionParser(service);
            AsyncHttp.getInstance().getFast(url,
                    new AsyncXMLHttpResponseHandler<DeviceDescriptionParser>(xmlResponse) {
                @Override
                public void onSuccess(int statusCode, Header[] headers) {
                    long elapsed = System.currentTimeMillis() - startTime;

                    // A DIAL reply whose manufacturer and modelName are both UNKNOWN is reported
                    // as a failure, so the scanner handles it like an unreachable description.
                    if (service.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1") &&
                            service.manufacturer.equalsIgnoreCase("UNKNOWN") && service.modelName.equalsIgnoreCase("UNKNOWN")) {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Incomplete DIAL service"));
                        return;
                    }

                    if (service.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
                        if (headers != null) {
                            // If several Application-URL headers arrive, the last one read sets
                            // controlURL.
                            for (Header h : headers) {
                                if (h.getName().equalsIgnoreCase("Application-URL")) {
                                    service.controlURL = h.getValue();
                                }
                            }
                        }
                        Logger.v(ServiceInfoCommand.this.LOG_TAG, "Found DIAL service");
                        Logger.v(ServiceInfoCommand.this.LOG_TAG, service.toDetailString());
                    }

                    if (service.searchTarget.equalsIgnoreCase("roku:ecp")) {
                        // For this target the description URL itself serves as the control URL.
                        service.controlURL = service.xmlURL;
                    }

                    if (service.searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
                        service.controlURL = "http://" + service.ipAddress + "/sony";
                    }

                    // Called on every successful path, after all control URL changes.
                    service.resetInternalMapId();

                    callback.onSuccess(service);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error) {

                    String failureMessage = "Unknown error getting SSDP service info";
                    // A null Throwable keeps the generic message; the status code is logged but is
                    // not part of the error.
                    if (error != null) {
                        failureMessage = error.getLocalizedMessage();
                    }
                    long elapsed = System.currentTimeMillis() - startTime;
                    Logger.v(ServiceInfoCommand.this.LOG_TAG, "onFailure in " + elapsed + " mServiceInstance:" + service.toTableRow());
                    Logger.v(ServiceInfoCommand.this.LOG_TAG, "FAILED get to URL=" + url + " with status=" + statusCode +
                            " and error=" + failureMessage + " mServiceInstance:" + service.toTableRow());
                    callback.onFailure(BelsarioError.newError("COMMAND_FAILED", failureMessage));

                }
            });

        }
    }
}
