/*
 * Requests the device's system information and records the macAddr value of the first result
 * entry, which getMacAddress exposes afterwards. The callback gets true only when that field was
 * found; a reply carrying "error", or lacking result or macAddr, gives false. JSON type errors in
 * the reply and HTTP failures reach onFailure through fail.
 */
package device.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class GetSystemInfoCommand extends RpcCommand {

    public final String tag = GetSystemInfoCommand.class.getSimpleName();
    public String macAddress = null;

    /************************************
     *  Inner Class Command Implementation
     ************************************/
    @Override
    public JSONObject buildRequest() {

        try {
            JSONObject json = super.buildRequest();
            if (cancelled) {
                return json;
            }

            // The method is sent with one empty object as its parameter, so params serialises as
            // [{}].
            JSONObject dummy = new JSONObject();

            JSONArray params = new JSONArray();
            params.put(0, dummy);
            json = wrapRequest(json, GET_SYSTEM_INFORMATION, params);

            return json;
        }
        catch (JSONException e) {
            Logger.w(tag, "JSONException = " + e.toString());
            fail(e);
            return null;
        }
    }

    /************************************
     *  AsyncHttpResponseHandler Implementation
     ************************************/
    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
        super.handleSuccess(statusCode, headers, response);
        if (cancelled) {
            return;
        }

        try {
            // The error check comes first, so a reply holding both error and result yields false.
            if (responseJson.has("error")) {
                Logger.v(tag, "onSuccess: Got error");
                callback.onSuccess(false);
                return;
            }

            if (responseJson.has("result")) {
                JSONArray resultArray = responseJson.getJSONArray("result");
                if (resultArray != null) {
                    JSONObject resultObject = resultArray.getJSONObject(0);
                    if (resultObject != null && resultObject.has("macAddr")) {
                        // For request 7, a reply such as {"id":7,"result":[{"macAddr":"aa:bb"}]}
                        // stores "aa:bb" and reports true.
                        macAddress = resultObject.getString("macAddr");
                        Logger.v(tag, "onSuccess: getNetworkSettings SUCCESS!");

                        callback.onSuccess(true);
                        return;
                    }
                }
            }

            Logger.v(tag, "onSuccess: unknown error!");
            callback.onSuccess(false);
        }  catch (JSONException e) {
            e.printStackTrace();
            fail(e);
            return;
        }
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        if (cancelled) {
            return;
        }

        // HTTP failures are reported as failures, carrying the transport's throwable.
        fail(error);
    }

    /**
     * Null unless this instance has handled a reply with macAddr.
     */
    public String getMacAddress() {
        return macAddress;
    }

}
