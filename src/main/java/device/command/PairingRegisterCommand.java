/*
 * Registers this client with the device using a pairing code and, on success, stores the auth part
 * of the device's Set-Cookie header in authCookie. The code travels as HTTP Basic credentials with
 * an empty user name, replacing the cookie headers the base class would build. The request body is
 * the actRegister call with the client's id, nickname, private level and a WOL entry of no. The
 * Boolean callback gets true when a Set-Cookie header arrives, false when none arrives or for a
 * 401 carrying error code 401, and onFailure otherwise.
 */
package device.command;

import android.util.Base64;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

public class PairingRegisterCommand extends RpcCommand {

    public final String tag = PairingRegisterCommand.class.getSimpleName();
    public String pairingCode;

    public PairingRegisterCommand(String pairingCode) {
        this.pairingCode = pairingCode;
    }
    /************************************
     *  Inner Class Command Implementation
     ************************************/

    @Override
    public HashMap<String, String> buildHeaders() {
        // Overriding the base headers means no stored cookie is required; with pairingCode "1234"
        // the header is "Basic " plus the Base64 of ":1234", i.e. "Basic OjEyMzQ=". Only
        // Authorization is set, with no Content-Type.
        String pairCode = ":" + pairingCode;
        // NO_WRAP keeps the encoded value free of line breaks, which a header value cannot
        // contain.
        String base64EncodedCredentials = Base64.encodeToString(pairCode.getBytes(), Base64.NO_WRAP);
        String authHeader = "Basic " + base64EncodedCredentials;
        Logger.v(tag, "Pairing auth header built");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authHeader);

        return headers;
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
            JSONArray wolArray = new JSONArray();
            JSONObject wol = new JSONObject();
            wol.put(FUNCTION_KEY, "WOL");
            wol.put(VALUE_KEY, "no");
            // wolArray
            wolArray.put(0, wol);
            // params array
            JSONArray params = new JSONArray();
            params.put(0, client);
            // The second parameter is an array holding the WOL object, not the object itself.
            params.put(1, wolArray);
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
        Logger.v(tag, "Got success response");
        super.handleSuccess(statusCode, headers, response);
        if (cancelled) {
            return;
        }
        if (headers == null) {
            return;
        }
        for (Header header : headers) {
            Logger.v(tag, "header name=" + header.getName() + " value=" + header.getValue());
            // The first Set-Cookie header settles the result as true whatever it holds; authCookie
            // becomes null when no ;-separated part of it starts with auth.
            if (header.getName().equalsIgnoreCase("Set-Cookie")) {
                authCookie = extractCookie(header.getValue());
                Logger.v(tag, "onSuccess: found AuthCookie");

                callback.onSuccess(true);
                return;
            }
        }
        callback.onSuccess(false);
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        if (cancelled) {
            return;
        }

        // Other failures are reported through fail.
        if (statusCode != 401 || errorBody == null) {
            fail(new Exception("Request failed with status " + statusCode, error));
            return;
        }

        try {
            JSONObject errorJson = new JSONObject(errorBody);
            Logger.v(tag, "Error =" + errorBody);
            if (requestId != errorJson.getInt(ID_KEY)) {
                Logger.v(tag, "Not our transaction ID!");
                fail(new Exception("Wrong ID"));
            } else {
                Logger.v(tag, "Found my transaction ID!");
            }
            // The code is the first entry of the error array; for requestId 3, a body
            // {"id":3,"error":[401]} reaches onSuccess(false).
            int errorCode = errorJson.getJSONArray("error").getInt(0);
            if (401 != errorCode) {
                Logger.v(tag, "Didn't find error code 401 but got error=" + errorCode);
                fail(new Exception("Unkown Error Code " + errorCode));
                return;
            } else {
                Logger.v(tag, "Found error code 401!");
            }
            callback.onSuccess(false);
        } catch (JSONException e) {
            fail(e);
            return;
        }
    }
}
