/*
 * Opens the TV's app store app on a game category and tells a Boolean callback whether the launch
 * was accepted. buildRequest targets the launcher URI with the fixed app id
 * com.webos.app.discovery and a query built from category. handleResponse acts only when the
 * inherited handler returns SUCCESS, and passes any other status through.
 */
package message;

import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.WsCommand.WsCommandStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppStoreCommand extends MessageRequest<Boolean>{

	public static final String logTag = "g";
	public String pendingValue = null;
	/** Category for launching app store */
	public String category;

	public LaunchAppStoreCommand(String category, ICommandCallback<Boolean> callback) {
		super(callback);
		this.category = category;
	}

	@Override
	public JSONObject buildRequest() {
		JSONObject jObj = super.buildRequest();
		JSONObject payload = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			jObj.put("type", "request");
			jObj.put("uri", "ssap://system.launcher/launch");
			payload.put("id", "com.webos.app.discovery");
			// The category is appended to a fixed prefix: category "ACTION" gives the query
			// "category/GAME_APPS/ACTION".
			params.put("query", "category/GAME_APPS/" + category);
			payload.put("params", params);
			jObj.put("payload", payload);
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
				JSONObject payloadObj = jObjResponse.getJSONObject("payload");
				// Replies of another type return IGNORE without calling the callback. A "response"
				// whose returnValue is anything but "true" delivers false.
				if (jObjResponse.getString("type").equalsIgnoreCase("response")) {
					if (payloadObj.getString("returnValue").equalsIgnoreCase("true")) {
						Logger.v(logTag, "onWSMessage [Launch App Store] : app = " + category + " launched successfully");

						deliver(true, true);
						return WsCommandStatus.SUCCESS;
					} else {
						deliver(false, false);
						return WsCommandStatus.FAILURE;
					}
				} else {
					return WsCommandStatus.IGNORE;
				}
			} catch (JSONException e) {
				// A missing payload, type or returnValue lands here, so the callback gets an error
				// rather than a Boolean.
				BelsarioError error = BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage());
				fail(error);
				return WsCommandStatus.FAILURE;
			}
		}
		return superStatus;
	}

}
