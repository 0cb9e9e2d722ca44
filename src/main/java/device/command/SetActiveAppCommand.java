/*
 * Asks the device to launch the app named by the uri set through setUri, sending the single
 * parameter {"uri": uri, "data": ""} with the base cookie headers. The reply maps onto the Boolean
 * callback: error code 41401 gives false, a result gives true, and anything else gives false; JSON
 * type errors and HTTP failures go to onFailure.
 */
package device.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class SetActiveAppCommand extends RpcCommand {

    public final String tag = SetActiveAppCommand.class.getSimpleName();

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

            JSONObject appData = new JSONObject();
            // String.format turns a null uri into the text "null", so the request is still sent.
            appData.put(URI_KEY, String.format("%s", uri));
            appData.put(DATA_KEY, "");
            JSONArray params = new JSONArray();
            params.put(0, appData);
            json = wrapRequest(json, SET_ACTIVE_APP, params);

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
            int errorCode = -1;
            // Only 41401 ends here; an error with any other code falls through to the result
            // check, and without a result it gives false.
            if (responseJson.has("error")) {
                errorCode = responseJson.getJSONArray("error").getInt(0);
                if (errorCode == 41401) {
                    Logger.v(tag, "onSuccess: Got failed to launch error (41401)");
                    callback.onSuccess(false);
                    return;
                }
            }

            // The presence of result is enough; its contents are not read.
            if (responseJson.has("result")) {
                Logger.v(tag, "onSuccess: app launch SUCCESS!");
                // This is the success case
                callback.onSuccess(true);
                return;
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
    public void handleFailure(int statusCode, Header[] headers, byte[] response , Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        if (cancelled) {
            return;
        }

        // HTTP failures are reported as failures with the transport's throwable.
        fail(error);
    }

}
