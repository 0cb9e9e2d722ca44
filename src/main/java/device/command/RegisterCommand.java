/*
 * Registers this client with the device without a pairing code and stores in authCookie the auth
 * part of the response's Set-Cookie header. It sends the base default headers, Content-Type only,
 * so no cookie is needed beforehand, and its actRegister body has the same client and WOL
 * parameters as PairingRegisterCommand's. A success response must carry a Set-Cookie header to
 * report true; without one the command fails. A 401 whose body names error code 401 reports false,
 * and other HTTP failures go to onFailure.
 */
package device.command;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class RegisterCommand extends RpcCommand {

    public final String tag = RegisterCommand.class.getSimpleName();

    /************************************
     *  Inner Class Command Implementation
     ************************************/

    @Override
    public HashMap<String, String> buildHeaders() {
        // Skipping buildCookieHeaders matters here, because it would fail this command while
        // authCookie is still null.
        return defaultHeaders();
    }

    @Override
    public JSONObject  buildRequest() {
        try {
            JSONObject json = super.buildRequest();
            if (cancelled) {
                return json;
            }

            // Client object
            JSONObject client = new JSONObject();
            client.put(CLIENT_ID_KEY, CLIENT_NAME);
            client.put(NICKNAME_KEY, CLIENT_NICKNAME);
            client.put(LEVEL_KEY, "private");
            // WOL object
            JSONObject wol = new JSONObject();
            wol.put(FUNCTION_KEY, "WOL");
            wol.put(VALUE_KEY, "no");
            // WOL array
            JSONArray wolArray = new JSONArray();
            wolArray.put(0, wol);
            // params array
            JSONArray params = new JSONArray();
            params.put(0, client);
            params.put(1, wolArray);
            // With requestId 2 the message is
            // {"id":2,"method":"actRegister","params":[{"clientid":…,"nickname":…,"level":"private"},[{"function":"WOL","value":"no"}]],"version":"1.0"}.
            json = wrapRequest(json, ACT_REGISTER, params);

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
        // If no Set-Cookie header is present, or headers are null, the command fails.
        if (headers != null) {
            for (Header header : headers) {
                Logger.v(tag, "header name=" + header.getName() + " value=" + header.getValue());
                if (header.getName().equalsIgnoreCase("Set-Cookie")) {
                    // extractCookie keeps only the part starting with auth; the result is true
                    // even when no such part exists and authCookie becomes null.
                    authCookie = extractCookie(header.getValue());
                    Logger.v(tag, "onSuccess: found AuthCookie");

                    callback.onSuccess(true);
                    return;
                }
            }
        }
        fail(new Exception("No Set-Cookie header in response"));
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        if (cancelled) {
            return;
        }

        // A 401 with a body is parsed; every other failure is reported through fail.
        if (statusCode == 401 && errorBody != null) {
            try {
                JSONObject errorJson = new JSONObject(errorBody);
                Logger.v(tag, "Error =" + errorBody);
                if (requestId != errorJson.getInt(ID_KEY)) {
                    Logger.v(tag, "Not our transaction ID!");
                    fail(new Exception("Wrong ID"));
                } else {
                    Logger.v(tag, "Found my transaction ID!");
                }
                // The device's code sits first in the error array; for request 2, a body like
                // {"id":2,"error":[401]} leads to onSuccess(false).
                int code = errorJson.getJSONArray("error").getInt(0);
                if (401 != code) {
                    Logger.v(tag, "Didn't find error code 401 but got error=" + code);
                    fail(new Exception("Unkown Error Code " + code));
                } else {
                    Logger.v(tag, "Found error code 401!");
                }

                callback.onSuccess(false);
            } catch (JSONException e) {
                fail(e);
                return;
            }
        } else {
            // The transport's throwable is kept as the cause of the reported exception.
            fail(new Exception("Registration failed with status " + statusCode, error));
        }
    }

}
