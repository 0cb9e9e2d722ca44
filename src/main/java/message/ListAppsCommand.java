package message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.WsCommand.WsCommandStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * Lists the apps on the TV and tells whether an app with the given id is installed.
 */
public class ListAppsCommand extends MessageRequest<Boolean>{

	/** Log tag */
	public static final String logTag = "c";

	/** App id */
	public String appId;

	/**
	 * appId must not be null, because containsAppId calls equalsIgnoreCase on it.
	 */
	public ListAppsCommand(String appId, ICommandCallback<Boolean> callback) {
		super(callback);
		this.appId = appId;
	}

	@Override
	public JSONObject buildRequest() {
		JSONObject root = super.buildRequest();
		try {
			root.put("type", "request");
			root.put("uri", "ssap://com.webos.applicationManager/listApps");
			return root;
		}  catch (JSONException e) {
			BelsarioError error = BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage());
			fail(error);
			return null;
		}
	}

	/**
	 * A missing app and a returnValue that is not "true" both deliver false with FAILURE, so a
	 * caller cannot tell them apart.
	 */
	@Override
	public WsCommandStatus handleResponse(JSONObject jObjResponse) {
		WsCommandStatus superStatus = super.handleResponse(jObjResponse);
		if (superStatus == WsCommandStatus.SUCCESS) {
			try {
				JSONObject payloadObj = jObjResponse.getJSONObject("payload");
				if (jObjResponse.getString("type").equalsIgnoreCase("response")) {
					if (payloadObj.getString("returnValue").equalsIgnoreCase("true")) {
						JSONArray apps = payloadObj.getJSONArray("apps");
						Logger.v(logTag, "[Get App List] " + apps.toString());
						if (containsAppId(apps)) {
							deliver(true, true);
							return WsCommandStatus.SUCCESS;
						} else {
							// App id not in response, so app not installed
							deliver(false, false);
							return WsCommandStatus.FAILURE;
						}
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

	/**
	 * Getting list of apps from LG with their unique app ids, this function determines whether an app with this appId
	 * is in the list or not.
	 * 
	 * @param apps
	 * 		List of apps in LG
	 * @return
	 * 		whether app ID is in the list
	 */
	public final boolean containsAppId(JSONArray apps) {
		for (int i = 0; i < apps.length(); i++) {
			try {
				JSONObject o = (JSONObject)apps.get(i);
				if (appId.equalsIgnoreCase(o.getString("id"))) {
					return true;
				}
			} catch (JSONException e) {
				return false;
			}
		}
		return false;
	}

}
