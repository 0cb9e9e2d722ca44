/*
 * Base for the device commands: each instance posts one JSON request to url, built as {"id"} here
 * and wrapped by subclasses with method, params and version, and turns the HTTP outcome into a
 * Boolean callback. action builds headers and body through overridable hooks, posts through
 * AsyncHttp and routes the reply to handleSuccess or handleFailure. fail sets cancelled and
 * reports the error, so callers check cancelled after each step and stop once it is set. A 200
 * reply is accepted only when its id matches requestId, and calling onSuccess is left to
 * subclasses.
 */
package device.command;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RpcCommand extends Command<Boolean> {

    public final String logTag  = RpcCommand.class.getSimpleName();

    public static final String CLIENT_ID_KEY = "clientid";
    public static final String NICKNAME_KEY = "nickname";
    public static final String FUNCTION_KEY = "function";
    public static final String VALUE_KEY = "value";
    public static final String LEVEL_KEY = "level";
    public static final String METHOD_KEY = "method";
    public static final String PARAMS_KEY = "params";
    public static final String COOKIE_KEY = "cookie";
    public static final String ID_KEY = "id";
    public static final String VERSION_KEY = "version";
    public static final String URI_KEY = "uri";
    public static final String DATA_KEY = "data";
    public static final String CONTENT_TYPE_JSON = "application/json";

    public static final String ACT_REGISTER = "actRegister";
    public static final String SET_ACTIVE_APP = "setActiveApp";
    public static final String GET_SYSTEM_INFORMATION = "getSystemInformation";
    public static final String GET_NETWORK_SETTINGS = "getNetworkSettings";
    public static final String SET_WOL_MODE = "setWolMode";
    public static final String GET_WOL_MODE = "getWolMode";
    public static final String TERMINATE_APPS = "terminateApps";
    public static final String GET_PLAYING_CONTENT_INFO = "getPlayingContentInfo";

    public static final String ERR_NULL_COOKIE = "Null auth cookie";
    public static final String ERR_APP_NOT_FOUND = "App does not exist!";
    public static final String ERR_UNEXPECTED_SUCCESS = "Unexpected success code";

    public static final String CLIENT_NAME = "Belsario Remote";
    public static final String CLIENT_NICKNAME = "Belsario Remote";
    
    /**
     * This counter is shared by all instances and starts at 1; each new command takes the current
     * value as its requestId, so the first three commands get ids 1, 2 and 3.
     */
    public static int instanceCount = 1;

    // setup or initialization
    public String url;
    /**
     * The default buildHeaders sends this as the cookie header; it is set through setCookie, or by
     * the register commands from a Set-Cookie reply.
     */
    public String authCookie;
    public String uri;
    public int requestId = instanceCount++;

    // processed after action
    public ICommandCallback<Boolean> callback;
    /**
     * Parsed only from a 200 reply with a body; subclasses read it after super.handleSuccess
     * returns uncancelled.
     */
    public JSONObject responseJson;
    public boolean cancelled;
    public String responseBody;
    public String errorBody;

    /**
     * Setters return this so calls can be chained before execute, as in
     * setUrl(u).setCookie(c).setUri(x).
     */
    public RpcCommand setCookie(String authCookie) {
        this.authCookie = authCookie;
        return  this;
    }

    public RpcCommand setUri(String rpcUri) {
        this.uri = rpcUri;
        return  this;
    }

    public RpcCommand setUrl(String deviceUrl) {
        this.url = deviceUrl;
        return  this;
    }

    @Override
    public void action(ICommandCallback<Boolean> resultCallback) {
        // The callback is stored before the hooks run, so a fail inside buildHeaders or
        // buildRequest reaches the caller.
        callback = resultCallback;
        // A retry starts afresh: the fail of the previous attempt must not stop this request.
        cancelled = false;
        HashMap<String, String> headers = buildHeaders();
        if (cancelled) {
            return;
        }

        JSONObject message = buildRequest();
        // Overrides return null only after fail has set cancelled, so this check also keeps
        // message.toString from running on null.
        if (cancelled) {
            return;
        }
        Logger.v(logTag, "Action: sending message =" + message.toString());

        AsyncHttp.getInstance().postJSON(url, headers, message, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                handleSuccess(statusCode, headers,  response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                handleFailure(statusCode, headers, errorResponse, e);
            }
        });
    }
    /**
     * Reports a COMMAND_FAILED error with the throwable's localized message; before action has
     * stored a callback, it only marks the command cancelled.
     */
    public void fail(Throwable error) {
        cancelled = true;
        if (callback == null)
            return;
        callback.onFailure(BelsarioError.newError("COMMAND_FAILED",error.getLocalizedMessage()));
    }

    /************************************
     *  Overrides for use to use Command
     ************************************/
    public HashMap<String, String> buildHeaders() {
        return buildCookieHeaders();
    }

    /**
     * With requestId 5 this yields {"id":5}; subclasses add method, params and version through
     * wrapRequest.
     */
    public JSONObject  buildRequest() {
        try {
            JSONObject json = new JSONObject();
            json.put(ID_KEY, requestId);
            return json;
        }
        catch (JSONException e) {
            Logger.w(logTag, "JSONException = " + e.toString());
            fail(e);
            return null;
        }
    }

    public void handleSuccess(int statusCode, Header[] headers, byte[] response) {
        responseBody = null;
        if (response != null) {
            responseBody = new String(response);
            Logger.v(logTag, "onSuccess: response = " + responseBody);
        }

        Logger.v(logTag, "onSuccess: status code = " + statusCode);
        for (Header header : headers) {
            Logger.v(logTag, "onSuccess: header name=" + header.getName() + " value=" + header.getValue());
        }

        // Any other status, or a 200 without a body, fails with a message such as "Unexpected
        // success code : 204".
        if (statusCode == 200 && responseBody != null) {
            try {
                responseJson = new JSONObject(responseBody);

                if (!responseJson.has(ID_KEY)) {
                    Logger.v(logTag, "Did not find ID key in response!");
                    fail(new Exception("No ID"));
                    return;
                }

                if (requestId != responseJson.getInt(ID_KEY)) {
                    Logger.v(logTag, "Did not find correct ID value in response!");
                    fail(new Exception("Wrong ID"));
                    return;
                }

            } catch (JSONException e) {
                fail(e);
                return;
            }
            // A valid reply ends here without calling the callback; each subclass reports the
            // result itself.
            return;
        }
        fail(new Exception(String.format("%s : %d", ERR_UNEXPECTED_SUCCESS, statusCode)));
    }

    /**
     * Only logs and stores errorBody; it never reports to the callback, leaving that to each
     * subclass.
     */
    public void handleFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Logger.v(logTag, "onFailure: status code = " + statusCode);
        if (headers != null) {
            for (Header header : headers) {
                Logger.v(logTag, "onFailure: header name=" + header.getName() + " value=" + header.getValue());
            }
        }

        errorBody = null;

        if (errorResponse != null) {
            errorBody = new String(errorResponse);
            Logger.v(logTag, "onFailure: error = " + errorBody);
        }
    }

    /************************************
     *  some helpful methods
     ************************************/

    public HashMap<String, String> buildCookieHeaders() {
        // Without a cookie the command fails and action stops before sending; otherwise the map
        // holds Content-Type and a cookie header.
        if (authCookie == null) {
            Logger.v(logTag, "No cookie to set in header!");
            fail(new Exception(ERR_NULL_COOKIE));
            return null;
        }
        HashMap<String, String> headers = defaultHeaders();
        headers.put(COOKIE_KEY, authCookie);
        return headers;
    }

    public HashMap<String, String> defaultHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", CONTENT_TYPE_JSON);
        return headers;
    }

    public JSONObject  wrapRequest(JSONObject request, String requestMethod, JSONArray paramsArray) {
        try {
            // A null method becomes "" and null params become [], so a wrapped request carries
            // method, params and version even when given none.
            if (requestMethod == null) {
                requestMethod = "";
            }
            if (paramsArray == null) {
                paramsArray = new JSONArray();
            }
            request.put(METHOD_KEY, requestMethod);
            request.put(PARAMS_KEY, paramsArray);
            request.put(VERSION_KEY, "1.0");
            return request;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the command is cancelled and the request is returned as built so
            // far.
            fail(e);
        }
        return request;
    }

    public String extractCookie(String cookieString) {
        // The value is split on ; without trimming, so "auth=abc; Path=/" gives "auth=abc", while
        // an auth part after a ; and a space does not match; null means none was found.
        String[] bits = cookieString.split(";");
        for (String bit : bits) {
            if (bit.startsWith("auth")) {
                // Don't bother to parse the actual cookie..
                Logger.v(logTag, "Cookie found");
                return bit;
            }
        }
        return null;
    }
}
