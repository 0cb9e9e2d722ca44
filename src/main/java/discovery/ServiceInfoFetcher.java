/*
 * Fetches an MSF device's JSON service description over HTTP and copies its fields onto that same
 * device object. fetchServiceInfo wraps the device in a ServiceInfoCommand set to 2 retries and
 * executes it. action sends a GET to the device's service URL. A reply is rejected if its
 * top-level id names another device; otherwise the name, type and nested device fields are filled
 * in and the device goes to onSuccess. HTTP errors and JSON errors both reach onFailure as
 * GENERIC_ERROR.
 */
package discovery;

import android.text.Html;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import device2.SamsungMsfDevice;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ServiceInfoFetcher {
    public static final String TAG = "a";

    public void fetchServiceInfo(SamsungMsfDevice device, ICommandCallback<SamsungMsfDevice> callback) {
        // Each call builds a new command, so fetches share no state.
        new ServiceInfoCommand(device).setRetries(2).execute(callback);
    }

    @VisibleForTesting
    public class ServiceInfoCommand extends Command<SamsungMsfDevice> {

        public SamsungMsfDevice device;
        /**
         * The URL is read once here, so later changes to device.serviceUrl do not affect a command
         * already built.
         */
        public String url;

        public ServiceInfoCommand(SamsungMsfDevice sp) {
            this.device = sp;
            this.url = sp.serviceUrl;
        }

        @Override
        public void action(final ICommandCallback<SamsungMsfDevice> callback) {
            Logger.v(LOG_TAG, "Fetching service data = " + url);

            AsyncHttp.getInstance().getFast(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // With a null body, neither callback runs.
                    if (response != null) {
                        String responseBody = null;
                        try {
                            responseBody = new String(response, "UTF-8");
                            Logger.v(LOG_TAG, "response =" + responseBody);
                            JSONObject responseJSON = new JSONObject(responseBody);
                            // The "device" object is required, so a reply without it raises
                            // JSONException and the failure callback runs.
                            JSONObject deviceJSON = responseJSON.getJSONObject("device");
                            // The reply is filtered only when it has a non-empty top-level id. The
                            // comparison with the sid ignores case. Example: sid abc with id ABC
                            // passes, a missing id passes, and id xyz goes to onFailure with "ID
                            // mismatch".
                            if (!responseJSON.optString("id").isEmpty() &&
                                    !device.sid.equalsIgnoreCase(responseJSON.optString("id"))) {
                                Logger.w(LOG_TAG,
                                        String.format("FILTERING: Received response with wrong SID! sid=%s, id=%s", device.sid, responseJSON.optString("id")));
                                if (callback != null) {
                                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ID mismatch"));
                                }

                                return;
                            }

                            // The name may hold markup or entities; stripHtml turns it into plain
                            // text, so A&amp;B becomes A&B.
                            if (responseJSON.has("name")) {
                                String nameWithTags = responseJSON.getString("name");
                                device.friendlyName = stripHtml(nameWithTags);
                            }
                            if (responseJSON.has("type")) {
                                device.manufacturer = responseJSON.getString("type");
                            }

                            if (deviceJSON.has("modelName")) {
                                device.modelName = deviceJSON.getString("modelName");
                            }

                            if (deviceJSON.has("model")) {
                                device.modelNumber = deviceJSON.getString("model");
                            }

                            // The presence test and the value both use the nested "device" object.
                            if (deviceJSON.has("id")) {
                                device.deviceId = deviceJSON.getString("id");
                            }

                            // udn is read after id, so when both are present deviceId ends up as
                            // the udn value.
                            if (deviceJSON.has("udn")) {
                                device.deviceId = deviceJSON.getString("udn");
                            }

                            if (deviceJSON.has("ssid")) {
                                device.wifiBssid = deviceJSON.getString("ssid");
                            }

                            if (deviceJSON.has("wifiMac")) {
                                device.macAddress = deviceJSON.getString("wifiMac");
                                // The one wifiMac value fills both macAddress and wifiMac.
                                device.wifiMac = deviceJSON.getString("wifiMac");
                            }

                            if (deviceJSON.has("ip")) {
                                device.ipAddress = deviceJSON.getString("ip");
                            }

                            device.resetInternalMapId();
                            // The device passed in is the object returned, updated in place.
                            callback.onSuccess(device);

                        } catch (UnsupportedEncodingException e) {
                            Logger.w(LOG_TAG, Log.getStackTraceString(e));
                        } catch (JSONException e) {
                            Logger.w(LOG_TAG, Log.getStackTraceString(e));
                            if (callback != null) {
                                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    // The default text is used only when no Throwable is given; the status code is
                    // logged either way.
                    String errTxt = "Unknown error getting MSF service info";

                    if (e != null) {
                        errTxt = e.getLocalizedMessage();
                    }

                    Logger.v(LOG_TAG, "FAILED get to mVideoURL="
                            + url +
                            " with status=" + statusCode +
                            " and error=" + errTxt
                    );

                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errTxt));
                }
            });
        }
    }


    /**
     * Uses Android's Html parser and keeps only the rendered text, so tags are dropped and
     * entities decoded.
     */
    @VisibleForTesting
    public String stripHtml(String htmlText) {
        return Html.fromHtml(htmlText).toString();
    }
}
