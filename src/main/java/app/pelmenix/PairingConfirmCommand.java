/*
 * Completes PIN pairing with a PelmeNix device and stores the auth value the device returns.
 * action requires a valid base config, a PIN and a nonzero pairingToken, then PUTs this app's
 * device id, the PIN and the token to the pairing path. On a 200 JSON reply, PairingResponseParser
 * extracts an auth token, which is saved in LocalPreferences under the device id. LaunchAppCommand
 * and PairingStatusCommand read that saved value, and the command reports true.
 */
package app.pelmenix;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import device2.BaseService;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import app.pairing.PairingResponseParser;
import app.settings.LocalPreferences;

public class PairingConfirmCommand extends PelmeNixCommand<Boolean> {

	/**
	 * Zero means unset; the caller must assign the token from the pairing request before calling
	 * action, or the command fails without sending anything.
	 */
	public int pairingToken = 0;
	public String pin;

	public PairingConfirmCommand(ScreenDeviceConfig deviceConfig, BaseService device, String port,
			String pin) {
		super(deviceConfig, device, port);
		this.pin = pin;
	}

	@Override
	public void action(final ICommandCallback<Boolean> callback) {
		if (isConfigInvalid()) {
			Logger.w(LOG_TAG, "Invalid args");
			callback.onFailure(BelsarioError.newError("BAD_ARGS", "Pelmenix arguments are invalid."));
			return;
		}
		// pin is checked for null only, so an empty PIN is still sent.
		if (pin == null || pairingToken == 0) {
			Logger.w(LOG_TAG, "Invalid pin or token");
			callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No pin or pairing request token"));
			return;
		}

		HashMap<String, String> headers = new HashMap<>();
		headers.put("Accept", "*/*");

		String url = getBaseUrl() + "/pairing/pair";

		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("DEVICE_ID", IDUtils.getMyDeviceID());
			// Body example: DEVICE_ID from IDUtils, CHALLENGE_TYPE 1, RESPONSE_VALUE the PIN and
			// PAIRING_REQ_TOKEN the token, all at top level rather than nested under VALUE as in
			// the launch request.
			params.put("CHALLENGE_TYPE", 1);
			params.put("RESPONSE_VALUE", pin);
			params.put("PAIRING_REQ_TOKEN", pairingToken);
		} catch (JSONException e) {
			callback.onFailure(
					BelsarioError.newError("JSON_ERROR", "Pelmenix error creating JSON params."));
			return;
		}

		Logger.v(LOG_TAG, "Confirm pairing URL = " + url);
		Logger.v(LOG_TAG, "Confirm pairing JSON = " + params.toString());

		AsyncHttp.getInstance().putJSON(
				url,
				headers,
				params,
				new AsyncJSONHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headerArray, JSONObject response) {
						Logger.v(LOG_TAG, "Got success with statuscode = " + statusCode);
						Logger.v(LOG_TAG, "Got success with json object = " + (response != null ? response.toString() : "NULL"));
						String auth = null;
						// The parser runs only for status 200; any other status leaves auth null
						// and reports false.
						if (statusCode == 200)
							auth = new PairingResponseParser().getAuthToken(response);
						if (auth != null) {
							// The token is stored before success is reported, so a caller can
							// issue an authenticated command from within its callback.
							LocalPreferences.putPelmeNixAuth(device.deviceId, auth);
							callback.onSuccess(true);
						} else {
							Logger.w(LOG_TAG, "Returning success with FALSE");
							callback.onSuccess(false);
						}
					}

					// Here a JSON array or string reply becomes a COMMAND_FAILED error, not false,
					// so callers see a failure rather than an unpaired result.
					@Override
					public void onSuccess(int statusCode, Header[] headerArray, JSONArray response) {
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headerArray, String response) {
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
					}

					// Each failure overload maps to COMMAND_FAILED with the throwable's localized
					// message, or a fixed text when no throwable is given.
					@Override
					public void onFailure(int statusCode, Header[] headerArray, Throwable error,
										  JSONObject response) {
						String msg = null;
						if (error != null) {
							msg = error.getLocalizedMessage();
						} else {
							msg = "PelmeNix pairing pair error";
						}
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
					}

					@Override
					public void onFailure(int statusCode, Header[] headerArray, Throwable error,
										  JSONArray errorResponse) {
						String msg = null;
						if (error != null) {
							msg = error.getLocalizedMessage();
						} else {
							msg = "PelmeNix pairing pair error";
						}
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
					}

					@Override
					public void onFailure(int statusCode, Header[] headerArray, String errorResponse,
										  Throwable error) {
						String msg = null;
						if (error != null) {
							msg = error.getLocalizedMessage();
						} else {
							msg = "PelmeNix pairing pair error";
						}
						callback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
					}
				},
				true);
	}
}
