/*
 * Asks the device for its playing-content info and reports through the Boolean callback whether a
 * web app is running. The answer is true only when the first result entry has both source and uri
 * equal to "unknown"; any other well-formed reply gives false. RpcCommand sends the request and
 * validates the response id, and each override here acts only if that base step left the command
 * uncancelled.
 */
package device.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class GetPlayingContentCommand extends RpcCommand {

    public final String tag = GetPlayingContentCommand.class.getSimpleName();

    /************************************
     *  Inner Class Command Implementation
     ************************************/
    @Override
    public JSONObject buildRequest() {
        JSONObject json = super.buildRequest();
        if (cancelled) {
            return json;
        }

        // No parameters are needed; wrapRequest turns the null into an empty params array.
        json = wrapRequest(json, GET_PLAYING_CONTENT_INFO, null);

        return json;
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
            if (responseJson.has("result")) {
                JSONArray resultArray = responseJson.getJSONArray("result");
                // An empty result array makes getJSONObject(0) throw, which ends in fail rather
                // than false; a reply like {"result":[{"source":"tv","uri":"x"}]} gives false.
                JSONObject resultObject = resultArray.getJSONObject(0);
                if ( resultObject.has("source") && resultObject.has("uri")) {
                    if (resultObject.getString("source").equals("unknown") && resultObject.getString("uri").equals("unknown")) {
                        Logger.v(tag, "onSuccess: some web app is running!");
                        callback.onSuccess(true);
                        return;
                    }
                }
            }
            Logger.v(tag, "onSuccess: NO web app is running!");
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

        fail(error);
    }

}
