/*
 * Asks the TV to launch a web app by id with optional URL parameters, and tells a Boolean callback
 * whether it started. buildRequest targets the launchWebApp URI. handleResponse reads the reply
 * only after the inherited handler returns SUCCESS, and passes any other status through. A
 * "response" with returnValue "true" delivers true, other return values deliver false, and
 * messages of other types return IGNORE.
 */
package message;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.WsCommand.WsCommandStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchWebAppCommand extends MessageRequest<Boolean>{

	public static final String logTag = "h";
	/** App id */
	public String appId;
	/** list of params */
	public HashMap<String, String> params;

	public LaunchWebAppCommand(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
		super(callback);
		this.appId = appId;
		this.params = params;
	}

	@Override
	public JSONObject buildRequest() {
		JSONObject jObj = super.buildRequest();
		JSONObject other = new JSONObject();
		JSONObject payload = new JSONObject();

		try {
			jObj.put("type", "request");
			jObj.put("uri", "ssap://webapp/launchWebApp");
			payload.put("webAppId", appId);
			// Entries go under "urlParams", not "params" as in the app launch. Params
			// {"page":"home"} give the payload {"webAppId":appId,"urlParams":{"page":"home"}}, and
			// a null map omits the key.
			if (params != null) {
				Set<String> set = params.keySet();
				for (String key: set) {
					other.put(key, params.get(key));
				}
				payload.put("urlParams", other);
			}
			jObj.put("payload",payload);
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
				if (jObjResponse.getString("type").equalsIgnoreCase("response")) {
					if (payloadObj.getString("returnValue").equalsIgnoreCase("true")) {
						Logger.v(logTag, "onWSMessage [Start App] : app = " + appId + " launched successfully");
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
				// A reply missing payload, type or returnValue ends here with COMMAND_FAILED
				// instead of a Boolean.
				BelsarioError error = BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage());
				fail(error);
				return WsCommandStatus.FAILURE;
			}
		}
		return superStatus;
	}
}
