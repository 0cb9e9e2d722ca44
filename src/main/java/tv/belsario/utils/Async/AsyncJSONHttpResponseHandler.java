/*
 * Turns the raw bytes from AsyncHttp into JSON before calling back. The two final raw callbacks
 * decode the body, parse it once and pick one of the six abstract typed variants, which subclasses
 * implement; nothing is kept between calls.
 */
package tv.belsario.utils.Async;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Parses the body and calls the variant that fits it: a JSON object, a JSON array, or else the
 * text. A failure without a body comes as the JSONObject variant with null.
 */
public abstract class AsyncJSONHttpResponseHandler extends AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, JSONObject response);

    public abstract void onSuccess(int statusCode, Header[] headers, JSONArray response);

    public abstract void onSuccess(int statusCode, Header[] headers, String response);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray response);

    public abstract void onFailure(int statusCode, Header[] headers, String response, Throwable error);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // E.g. " {"a":1} " gives the JSONObject variant, "[1]" the JSONArray one, "OK" the String
        // one, and an empty or null body the String one with "".
        Object body = parse(responseBody);
        if (body instanceof JSONObject) {
            onSuccess(statusCode, headers, (JSONObject) body);
        } else if (body instanceof JSONArray) {
            onSuccess(statusCode, headers, (JSONArray) body);
        } else {
            onSuccess(statusCode, headers, (String) body);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Failures use another order: an array, then non-empty text, then the JSONObject variant
        // with the object or null, so a status-0 failure with a null body arrives as onFailure(0,
        // headers, error, null).
        Object body = parse(responseBody);
        if (body instanceof JSONArray) {
            onFailure(statusCode, headers, error, (JSONArray) body);
        } else if (body instanceof String && !((String) body).isEmpty()) {
            onFailure(statusCode, headers, (String) body, error);
        } else {
            onFailure(statusCode, headers, error, (JSONObject) (body instanceof JSONObject ? body : null));
        }
    }

    private static Object parse(byte[] responseBody) {
        // Decoded as UTF-8 whatever charset the response declares; trimming lets JSON with leading
        // whitespace still be recognised.
        String text = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8).trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
        } catch (JSONException e) {
            // not JSON after all: handed on as text
        }
        // Malformed JSON such as "{oops" also ends here and is handed on as the text "{oops".
        return text;
    }
}
