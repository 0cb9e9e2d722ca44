/*
 * Sends the opening "hello" message and passes the TV's whole reply to a JSONObject callback once
 * it carries a device OS version. The inherited handler is asked first: its IGNORE is returned as
 * is, and its FAILURE becomes a WEB_SOCKET_ERROR. getType and getOsVersion use opt lookups, so
 * missing keys give an empty string rather than an exception.
 */
package message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.WsCommand.WsCommandStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class HelloCommand extends MessageRequest<JSONObject> {

	public HelloCommand(ICommandCallback<JSONObject> callback) {
		super(callback);
	}

	@Override
	public JSONObject buildRequest() {
		JSONObject root = super.buildRequest();
		try {
			// If put fails, the error is only logged and the message is still returned without a
			// type.
			root.put("type", "hello");
		} catch (JSONException e) {
			Logger.e(LOG_TAG, e.getLocalizedMessage());
		}

		Logger.v(LOG_TAG, "LG Hello request = " + root);
		return root;
	}

	@Override
	public WsCommandStatus handleResponse(JSONObject response) {

		WsCommandStatus superStatus = super.handleResponse(true, false, response);
		if (superStatus == WsCommandStatus.IGNORE) {
			return superStatus;
		}

		if (superStatus == WsCommandStatus.FAILURE) {
			Logger.v(LOG_TAG, "Got unknown error during get device info");
			BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", response.optString("error"));
			fail(error);
			return WsCommandStatus.FAILURE;
		}

		String responseType = getType(response);
		String osVersion = getOsVersion(response);

		// Both texts must be non-empty and the type must be "hello" in any letter case. A hello
		// reply without payload.deviceOSVersion falls through to IGNORE.
		if (!TextUtils.isEmpty(responseType) && !TextUtils.isEmpty(osVersion) && responseType.equalsIgnoreCase("hello")) {
			deliver(true, response);
			return WsCommandStatus.SUCCESS;
		}

		Logger.w(LOG_TAG, "Unexpected case for response=" + response);

		return WsCommandStatus.IGNORE;
	}

	public final String getType(JSONObject resObj) {
		return resObj.optString("type");
	}

	public final String getOsVersion(JSONObject resObj) {
		JSONObject payloadObj = resObj.optJSONObject("payload");
		if (payloadObj != null) {
			return payloadObj.optString("deviceOSVersion");
		}

		return "";
	}

}
