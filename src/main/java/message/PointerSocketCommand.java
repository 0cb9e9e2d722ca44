/*
 * Asks the TV for its pointer input socket and gives the returned socketPath to a String callback.
 * handleResponse works only on a SUCCESS from the inherited handler, and otherwise returns that
 * status unchanged.
 */
package message;

import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.WsCommand.WsCommandStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class PointerSocketCommand extends MessageRequest<String>{

	public static final String logTag = "i";

	public PointerSocketCommand(ICommandCallback<String> callback) {
		super(callback);
	}

	@Override
	public JSONObject buildRequest() {
		JSONObject jObj = super.buildRequest();

		try {
			jObj.put("type", "request");
			jObj.put("uri", "ssap://com.webos.service.networkinput/getPointerInputSocket");
			return jObj;
		} catch (JSONException e) {
			BelsarioError error = BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage());
			fail(error);
			return null;
		}
	}

	@Override
	public WsCommandStatus handleResponse(JSONObject jObjResponse) {
		WsCommandStatus superStatus = super.handleResponse(jObjResponse);
		if (superStatus == WsCommandStatus.SUCCESS) {

			try {
				JSONObject payloadObj = jObjResponse.getJSONObject("payload");

				// Both a type other than "response" and a returnValue other than "true" fall
				// through to IGNORE, so a refused request calls no callback here. A missing
				// payload, type or returnValue fails with COMMAND_FAILED instead.
				if (jObjResponse.getString("type").equalsIgnoreCase("response")
						&& payloadObj.getString("returnValue").equalsIgnoreCase("true")) {
					// A response that lacks socketPath throws from getString and ends in the
					// catch.
					String socketPath = payloadObj.getString("socketPath");
					if (socketPath != null) {
						deliver(true, socketPath);
						return WsCommandStatus.SUCCESS;
					} else {
						complete(false);
						return WsCommandStatus.FAILURE;
					}
				}
				return WsCommandStatus.IGNORE;
			} catch (JSONException e) {
				BelsarioError error = BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage());
				fail(error);
				return WsCommandStatus.FAILURE;
			}
		}
		return superStatus;
	}
}
