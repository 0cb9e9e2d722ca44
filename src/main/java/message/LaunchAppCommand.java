/*
 * Asks the TV to launch the app with the given id, optionally with string parameters, and tells a
 * Boolean callback whether the TV accepted. buildRequest turns appId and params into the payload.
 * handleResponse inspects the reply only when the inherited handler returns SUCCESS, and otherwise
 * returns its status unchanged. A "response" with returnValue "true" delivers true, any other
 * returnValue delivers false, and unreadable replies fail with COMMAND_FAILED.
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

public class LaunchAppCommand extends MessageRequest<Boolean>{

	public static final String logTag = "f";
	/** App id */
	public String appId;
	/** Parameters */
	public HashMap<String, String> params;

	public LaunchAppCommand(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
		super(callback);
		this.appId = appId;
		this.params = params;
	}

	@Override
	public JSONObject buildRequest() {
		JSONObject jObj = super.buildRequest();
		JSONObject payload = new JSONObject();
		JSONObject parameter = new JSONObject();

		try {
			jObj.put("type", "request");
			jObj.put("uri", "ssap://system.launcher/launch");
			payload.put("id", appId);
			jObj.put("payload", payload);
			// Each map entry is copied as a string field. With params {"contentId":"42"} the
			// payload becomes {"id":appId,"params":{"contentId":"42"}}, and a null map leaves out
			// "params" entirely.
			if (params != null) {
				Set<String> set = params.keySet();
				for (String key: set) {
					parameter.put(key, params.get(key));
				}
				payload.put("params", parameter);
			}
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
				// The payload is read before the type is checked, so a message without a payload
				// fails the command instead of being ignored.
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
				BelsarioError error = BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage());
				fail(error);
				return WsCommandStatus.FAILURE;
			}
		}
		return superStatus;
	}
}
