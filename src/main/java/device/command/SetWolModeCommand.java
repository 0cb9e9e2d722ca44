/*
 * Asks the device to enable its WOL mode by sending setWolMode with the single parameter
 * {"enabled": true} and the base cookie headers. The reply maps onto the Boolean callback: error
 * gives false, result gives true, neither gives false, and HTTP failures go to onFailure.
 */
package device.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class SetWolModeCommand extends RpcCommand {

    public final String tag = SetWolModeCommand.class.getSimpleName();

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

            JSONObject enable = new JSONObject();
            enable.put("enabled", true);
            JSONArray params = new JSONArray();
            params.put(0, enable);
            json = wrapRequest(json, SET_WOL_MODE, params);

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
        // responseJson is non-null here, since the base leaves the command uncancelled only after
        // parsing a 200 body with a matching id.
        if (cancelled) {
            return;
        }

        // Error is checked before result, so a reply holding both yields false; has never throws,
        // so no try block is needed.
        if (responseJson.has("error")) {
            Logger.v(tag, "onSuccess: Got error");
            callback.onSuccess(false); // not necessarily a "failure"
            return;
        }

        if (responseJson.has("result")) {
            callback.onSuccess(true);
            return;
        }

        Logger.v(tag, "onSuccess: unknown error!");
        callback.onSuccess(false);

        return;
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] response , Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        if (cancelled) {
            return;
        }

        fail(error);
    }
}
