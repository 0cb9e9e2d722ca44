/*
 * Sends a launch request for a configured app to a PelmeNix device over HTTPS and reports whether
 * the device accepted it. action checks the base config and picks the auth value that pairing
 * stored for this device. It then builds a JSON body of namespace, app id and package name and
 * PUTs it to the launch path of the base URL. Only a 200 JSON object that PairingResponseParser
 * judges successful yields true; other success shapes yield false, and transport or HTTP failures
 * become COMMAND_FAILED errors.
 */
package app.pelmenix;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import device2.BaseService;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import app.pairing.PairingResponseParser;
import app.settings.LocalPreferences;

public class LaunchAppCommand extends PelmeNixCommand<Boolean> {

    /**
     * When true, a missing stored auth value fails the command; when false, a fixed literal is
     * sent in the AUTH header instead.
     */
    public Boolean requireAuth;
    /**
     * Appended after "?" to the launch URL when non-empty; it is concatenated as is, with no
     * encoding applied.
     */
    public String queryString = "";

    public LaunchAppCommand(ScreenDeviceConfig deviceConfig, BaseService device, String port,
                            Boolean requireAuth) {
        super(deviceConfig, device, port);
        this.requireAuth = requireAuth;
    }

    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        // Checked first so that the empty base URL an invalid config produces is never requested.
        if (isConfigInvalid()) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "Pelmenix arguments are invalid."));
            return;
        }

        String auth = null;
        // The auth value is keyed by the device id, the same key PairingConfirmCommand writes
        // after a successful pairing.
        if (device != null && device.deviceId != null) {
            auth = LocalPreferences.getPelmeNixAuth(device.deviceId);
        }
        if (auth == null) {
            if (requireAuth) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No auth code"));
                return;
            } else {
                auth = "AUTH_CODE_PLACEHOLDER";
            }
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "*/*");
        headers.put("AUTH", auth);

        // Namespace defaults to 4 and comes from mDialName when that is set; mDialName must then
        // hold a decimal integer, since parseInt throws NumberFormatException otherwise.
        int nameSpace = 4;
        if (!TextUtils.isEmpty(deviceConfig.mDialName)) {
            nameSpace = Integer.parseInt(deviceConfig.mDialName);
        }
        String appId = "15";
        if (!TextUtils.isEmpty(deviceConfig.mAppStoreId)) {
            appId = deviceConfig.mAppStoreId;
        }
        String packageName = deviceConfig.mPackageName;

        String url = getBaseUrl() + "/app/launch";
        if (!TextUtils.isEmpty(queryString)) {
            url = url + "?" + queryString;
        }

        // Body shape: {"VALUE": {"NAME_SPACE": n, "APP_ID": id, "MESSAGE": package}}, with the
        // package name carried in MESSAGE.
        JSONObject launchRequest = null;
        try {
            JSONObject params = new JSONObject();
            params.put("NAME_SPACE", nameSpace);
            params.put("APP_ID", appId);
            params.put("MESSAGE", packageName);

            launchRequest = new JSONObject();
            launchRequest.put("VALUE", params);

        } catch (JSONException e) {
            callback.onFailure(BelsarioError.newError("JSON_ERROR", "Pelmenix error creating JSON params."));
            return;
        }

        Logger.v(LOG_TAG, "App launch URL = " + url);
        Logger.v(LOG_TAG, "App launch JSON = " + launchRequest.toString());

        AsyncHttp.getInstance().putJSON(
                url,
                headers,
                launchRequest,
                new AsyncJSONHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, JSONObject response) {
                        Logger.v(LOG_TAG, "App launch success with JSON = " + response.toString());
                        // Both conditions must hold; a 200 whose body the parser does not count as
                        // success reports false, not an error.
                        if (statusCode == 200 && new PairingResponseParser().isSuccess(response)) {
                            callback.onSuccess(true);
                        } else {
                            callback.onSuccess(false);
                        }
                    }

                    // A JSON array or plain string body is not taken as a launch reply, so it
                    // reports false rather than failing.
                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, JSONArray response) {
                        callback.onSuccess(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headerArray, String response) {
                        callback.onSuccess(false);
                    }

                    // Every failure overload builds the same COMMAND_FAILED error, using the
                    // throwable's localized message when present and a fixed text otherwise; the
                    // status code and body are not inspected.
                    @Override
                    public void onFailure(int statusCode, Header[] headerArray, Throwable error,
                                          JSONObject response) {
                        String msg = null;
                        if (error != null) {
                            msg = error.getLocalizedMessage();
                        } else {
                            msg = "PelmeNix app launch error";
                        }
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headerArray, Throwable error,
                                          JSONArray response) {
                        String msg = null;
                        if (error != null) {
                            msg = error.getLocalizedMessage();
                        } else {
                            msg = "PelmeNix app launch error";
                        }
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headerArray, String response,
                                          Throwable error) {
                        String msg = null;
                        if (error != null) {
                            msg = error.getLocalizedMessage();
                        } else {
                            msg = "PelmeNix app launch error";
                        }
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
                    }
                },
                true);
    }
}
