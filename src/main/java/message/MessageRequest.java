/*
 * Base for web-socket request commands that tag each request with a numeric ID and match responses
 * back to it. Each instance takes the next value of a static counter at construction, and
 * buildRequest adds that value under the id key. handleResponse then decides whether an incoming
 * payload is this request's reply. Responses that fail the parent check, report an error type or
 * lack a payload count as failures. Replies with a missing or different ID are ignored, so another
 * pending request can take them.
 */
package message;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.WsCommand;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * MessageRequest
 *
 * Base request implementing Message request/response processing.
 * It adds the requestId to requests and checks the status, errors and id of responses.
 */
public class MessageRequest<T> extends WsCommand<T> {

    public static final String LOG_TAG = "j";

    public static final String KEY_TYPE = "type";
    public static final String KEY_ERROR = "error";
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_REGISTERED = "registered";
    public static final String KEY_HELLO = "hello";
    public static final String KEY_ID = "id";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_PAIRING_TYPE = "pairingType";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APPS = "apps";
    public static final String KEY_SOCKET_PATH = "socketPath";
    public static final String KEY_PIN = "PIN";
    public static final String KEY_DEVICE_OS_VERSION = "deviceOSVersion";
    public static final String KEY_RETURN_VALUE = "returnValue";
    public static final String KEY_CLIENT_KEY = "client-key";

    /**
     * Set once at construction and sent as a string, so it is compared as text against the
     * response id.
     */
    public long requestId;
    /**
     * Shared by all instances: the first request gets 1, the next gets 2, and so on.
     */
    public static long nextRequestId = 1;

    public MessageRequest(ICommandCallback<T> completionHandler) {
        super(completionHandler);
        requestId = nextRequestId++; // Take the next request id and auto-increment
    }

    @Override
    public JSONObject buildRequest() {

        JSONObject request = super.buildRequest();

        try {
            // If the put fails, the error is only logged and the request is still returned,
            // without an id.
            request.put(KEY_ID, String.valueOf(requestId));
        } catch (JSONException e) {
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }

        return request;
    }

    @Override
    public WsCommandStatus handleResponse(JSONObject payload) {
        // Default behaviour: match on the request ID and call fail on error responses.
        return handleResponse(false, true, payload);
    }

    public WsCommandStatus handleResponse(boolean ignoreRequestId, boolean checkForError, JSONObject payload) {

        WsCommandStatus wsCommandStatus = super.handleResponse(payload);

        Logger.v(LOG_TAG, "Received response " + payload);

        // Any result from the parent other than SUCCESS is returned as is, so none of the checks
        // below run.
        if (wsCommandStatus != WsCommandStatus.SUCCESS) {
            return wsCommandStatus;
        }

        // Check if any Socket Errors, if so return the response

        String responseType = payload.optString(KEY_TYPE);

        if (!TextUtils.isEmpty(responseType)) {
            if (responseType.equalsIgnoreCase(KEY_ERROR)) {
                String errorMessage = payload.optString(KEY_ERROR);
                BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", errorMessage);
                // With checkForError false, the FAILURE status is still returned but the callback
                // is not failed.
                if (checkForError) {
                    fail(error);
                }
                return WsCommandStatus.FAILURE;
            }
        }

        JSONObject responsePayloadJsonObj = payload.optJSONObject(KEY_PAYLOAD);

        if (responsePayloadJsonObj == null) {
            BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", "Payload not found");
            if (checkForError) {
                fail(error);
            }
            return WsCommandStatus.FAILURE;
        }

        // Check if the payload and request identifiers match
        String incomingMessageID = payload.optString(KEY_ID);

        // The ID check runs only after the error type and payload checks have passed.
        if (ignoreRequestId) {
            return WsCommandStatus.SUCCESS;
        }

        if (TextUtils.isEmpty(incomingMessageID)) {
            return WsCommandStatus.IGNORE;
        }

        // Example: a requestId of 7 matches an incoming id of "7", while an id of "8" returns
        // IGNORE.
        if (incomingMessageID.equalsIgnoreCase(String.valueOf(requestId))) {
            Logger.v(LOG_TAG, String.format(Locale.US, "Msg ID = %s myID = %s", incomingMessageID, String.valueOf(requestId)));
            return WsCommandStatus.SUCCESS;
        }

        return WsCommandStatus.IGNORE;
    }
}
