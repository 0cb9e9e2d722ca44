/*
 * Builds and interprets the ms.webapplication.start command, which opens a web app addressed by
 * appId. The parameters are sent twice: once appended to appId as a query string in videoURL, and
 * once as an args object. The result field of a reply accepted by the base filter decides the
 * Boolean given to the callback.
 */
package app.request;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchWebAppRequest extends BaseRequest<Boolean> {

	public static final String TAG5 = "b";
	public String appId;
	public HashMap<String, String> params;

	public LaunchWebAppRequest(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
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
		JSONObject argsObject = new JSONObject();
		try {
			request.put(METHOD_KEY, WEBAPP_START_METHOD);
			// Example: appId "x" with params {a=1, b=2} yields videoURL "x?a=1&b=2". Keys follow
			// HashMap iteration order, and values are appended as they are.
			String paramURL = "";
			boolean firstParam = true;
			if(this.params != null) {
				for(String params : this.params.keySet()) {
					if(firstParam) {
						paramURL += "?";
					} else {
						paramURL += "&";
					}
					paramURL += params+"="+ this.params.get(params);
					firstParam = false;
				}
			}
			paramsObject.put("videoURL", this.appId+paramURL);
			// args is present only when params is non-null; with null params, videoURL is appId
			// alone.
			if(this.params != null) {
				Set<String>keySet = this.params.keySet();
				for(String key : keySet) {
					argsObject.put(key, this.params.get(key));
				}
				paramsObject.put("args", argsObject);
			}
			request.put("params", paramsObject);
		} catch (JSONException excp) {
			fail(BelsarioError.newError("GENERIC_ERROR", excp.getLocalizedMessage()));
			return null;
		}
		return request;
	}

	/** 
	 * Checks the result field of a successful response and delivers it to the callback
	 */
	@Override
	public WsCommandStatus handleResponse(JSONObject response) {

		WsCommandStatus status = super.handleResponse(response);

		if (status == WsCommandStatus.SUCCESS) {	

			try {
				// A result other than "true", with case ignored, delivers false and returns
				// FAILURE.
				if (response.getString(RESULT_KEY).equalsIgnoreCase("true")) {
					Logger.v(TAG5, "Launched web app successfully = " + this.appId);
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
