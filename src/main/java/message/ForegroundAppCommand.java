/*
 * Asks the TV which app is in the foreground and hands its id to a String callback. buildRequest
 * produces a request for the foreground-app URI with no payload. handleResponse reads the reply
 * only after the inherited handler returns SUCCESS, and otherwise passes that status through. A
 * reply that is refused or cannot be read delivers the text "NONE" with a false flag.
 */
package message;

import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.WsCommand.WsCommandStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ForegroundAppCommand extends MessageRequest<String>{

	public static final String logTag = "e";

	/** Foreground app Id */
	public String foregroundAppId = "NONE";

	public ForegroundAppCommand(ICommandCallback<String> callback) {
		super(callback);
	}

	/**
	 * Returns the field, which starts as "NONE" and is never assigned by handleResponse, so the id
	 * from a reply reaches callers only through the callback.
	 */
	public String getForegroundAppId() {
		return foregroundAppId;
	}

	@Override
	public JSONObject buildRequest() {
		JSONObject jObj = super.buildRequest();
		JSONObject payload = new JSONObject();
		JSONObject parameter = new JSONObject();

		try {
			jObj.put("type", "request");
			jObj.put("uri", "ssap://com.webos.applicationManager/getForegroundAppInfo");
		} catch (JSONException e) {
			BelsarioError error = BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage());
			fail(error);
			return null;
		}
		return jObj;
	}

	@Override
	public WsCommandStatus handleResponse(JSONObject jObjResponse) {
		WsCommandStatus superStatus = super.handleResponse(jObjResponse);
		if (superStatus == WsCommandStatus.SUCCESS) {
			try {
				// The payload is read before the type is checked, so a message of any type without
				// a payload ends in the catch and delivers "NONE".
				JSONObject payloadObj = jObjResponse.getJSONObject("payload");
				if (jObjResponse.getString("type").equalsIgnoreCase("response")) {
					if (payloadObj.getString("returnValue").equalsIgnoreCase("true")) {
						String appId = payloadObj.getString("appId");
						// getString throws when "appId" is missing instead of returning null, so
						// that case lands in the catch, which delivers "NONE".
						if (appId != null) {
							Logger.v(logTag, "appid = " + appId);
							deliver(true, appId);
							return WsCommandStatus.SUCCESS;
						} else {
							deliver(false, "NONE");
							return WsCommandStatus.FAILURE;
						}
					} else {
						deliver(false, "NONE");
						return WsCommandStatus.FAILURE;
					}
				} else {
					return WsCommandStatus.IGNORE;
				}
			} catch (JSONException e) {
				deliver(false, "NONE");
				return WsCommandStatus.FAILURE;
			}
		}
		return superStatus;
	}
}
