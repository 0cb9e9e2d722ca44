/*
 * Builds and interprets the ms.application.start command, which launches an app on the device by
 * its id. The request extends the base JSON with the method and a params object holding the app
 * id. When launch parameters are given, params also holds a data object whose id field contains
 * those parameters serialized as a JSON string. Once the base filter accepts a reply, its result
 * field decides the Boolean delivered to the callback.
 */
package app.request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppRequest extends BaseRequest<Boolean> {

	public static final String TAG4 = "a";
	public String appId;
	public HashMap<String, String> params;

	public LaunchAppRequest(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
		super(callback);
		this.appId = appId;
		this.params = params;
	}

	/** 
	 * Construct request for launch
	 */
	@Override
	public JSONObject buildRequest() {
		JSONObject request = super.buildRequest();

		JSONObject paramsObject = new JSONObject();
		JSONObject dataObject = new JSONObject();
		JSONObject jsonObjectParams = new JSONObject();
		try {
			request.put(METHOD_KEY, APP_START_METHOD);
			paramsObject.put("id",appId);
			if (this.params != null) {
				for(String key: this.params.keySet()) {
					jsonObjectParams.put(key, this.params.get(key));
				}
				// The parameters are stored as text, not as a nested object: params {a=1} gives
				// data.id equal to the string {"a":"1"}.
				dataObject.put("id", jsonObjectParams.toString());
				paramsObject.put("data", dataObject);
			}
			request.put("params", paramsObject);

			Logger.v(TAG4, "getRequest() - " + request.toString());
			return request;

		} catch (JSONException excp) {
			fail(BelsarioError.newError("GENERIC_ERROR", excp.getLocalizedMessage()));
			return null;
		}
	}

	/** 
	 * Checks the result field of a successful response and delivers it to the callback
	 */
	@Override
	public WsCommandStatus handleResponse(JSONObject response) {

		WsCommandStatus status = super.handleResponse(response);

		Logger.v(TAG4, "handleJSONRequest() - " + response.toString());
		if (status == WsCommandStatus.SUCCESS) {	

			try {
				// Only a result of "true", in any case, counts as launched; any other value
				// delivers false and fails the command.
				if (response.getString(RESULT_KEY).equalsIgnoreCase("true")) {
					Logger.v(TAG4, "Launched web app successfully = " + this.appId);
					deliver(true, true);
					return WsCommandStatus.SUCCESS;
				} else {
					deliver(false, false);
					return WsCommandStatus.FAILURE;
				}
			} catch (JSONException excp) {
				return WsCommandStatus.FAILURE;
			}
		}

		return status;
	}
}
