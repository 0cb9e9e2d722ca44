/*
 * Asks a PelmeNix device whether this app is still paired, using the auth value stored for that
 * device. With no stored value it reports false without a network call; otherwise it sends a GET
 * with that value in the AUTH header to the pairing status path. A 200 JSON object reply means
 * paired. A 403 failure, or a success in any other shape, means not paired, and every other
 * failure becomes a COMMAND_FAILED error.
 */
package app.pelmenix;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import device2.BaseService;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import app.settings.LocalPreferences;

public class PairingStatusCommand extends PelmeNixCommand<Boolean> {

    public PairingStatusCommand(ScreenDeviceConfig deviceConfig, BaseService device, String port) {
        super(deviceConfig, device, port);
    }

    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        // Validation comes first so the empty base URL set for an invalid config is never
        // requested.
        if (isConfigInvalid()) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "Pelmenix arguments are invalid."));
            return;
        }

        String auth = null;
        if (device != null && device.deviceId != null) {
            auth = LocalPreferences.getPelmeNixAuth(device.deviceId);
        }
        // A missing auth value is an answer, not paired, rather than an error, unlike
        // LaunchAppCommand with requireAuth set.
        if (auth == null) {
            callback.onSuccess(false);
            return;
        }

        String url = getBaseUrl() + "/pairing/status";
        Logger.v(LOG_TAG, "Pairing status URL = " + url);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "*/*");
        headers.put("AUTH", auth);

        AsyncHttp.getInstance().get(
                url,
                headers,
                new AsyncJSONHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, JSONObject response) {
                        // Only the status code decides; the body is not parsed, so any 200 JSON
                        // object counts as paired, and non-200 codes that still arrive as success
                        // report false.
                        if (statusCode == 200) {
                            callback.onSuccess(true);
                        } else {
                            callback.onSuccess(false);
                        }
                    }

                    // A JSON array or plain string body is treated as not paired.
                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, JSONArray response) {
                        callback.onSuccess(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, String response) {
                        callback.onSuccess(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headerArray, Throwable error,
                                          JSONObject response) {
                        // A 403 is taken as a rejected auth value and reported as not paired
                        // instead of as an error; the same check opens each failure overload.
                        if (statusCode == 403) {
                            callback.onSuccess(false);
                            return;
                        }
                        // Logged only for non-403 failures, just before the error is built.
                        Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode +
                                " and JSONObject");
                        // The throwable's localized message is preferred; a fixed text covers a
                        // missing throwable.
                        String msg = null;
                        if (error != null) {
                            msg = error.getLocalizedMessage();
                        } else {
                            msg = "PelmeNix pairing status error";
                        }
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headerArray, Throwable error,
                                          JSONArray response) {
                        if (statusCode == 403) {
                            callback.onSuccess(false);
                            return;
                        }
                        Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode +
                                " and JSONArray");
                        String msg = null;
                        if (error != null) {
                            msg = error.getLocalizedMessage();
                        } else {
                            msg = "PelmeNix pairing status error";
                        }
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headerArray, String response,
                                          Throwable error) {
                        if (statusCode == 403) {
                            callback.onSuccess(false);
                            return;
                        }
                        // The string variant also logs the raw response body, which the JSON
                        // variants do not.
                        Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode +
                                " and responseString = " + response);
                        String msg = null;
                        if (error != null) {
                            msg = error.getLocalizedMessage();
                        } else {
                            msg = "PelmeNix pairing status error";
                        }
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                    }
                },
                true);
    }
}
