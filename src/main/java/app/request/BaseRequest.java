/*
 * Adds request numbering and a shared reply filter to the websocket command, and subclasses reuse
 * both. buildRequest stamps each outgoing JSON with the next value of a static counter and keeps
 * that value. handleJSONResponse2 can then accept only the reply that carries this id. Channel
 * connect and ready events are skipped, while error events and replies lacking id or result fail
 * the command.
 */
package app.request;

import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.WsCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Base class for JSON commands sent to a device over the websocket.
 * 
 * Each request gets a new id; responses are checked for error events
 * and for matching id and result fields.
 */

public class BaseRequest<T> extends WsCommand<T> {

	public static final String TAG = "c";

	public static final String EVENT_KEY = "event";

	public static final String ERROR_EVENT = "ms.error";

	public static final String ID_KEY = "id";
	public static final String RESULT_KEY = "result";

	public static final String METHOD_KEY = "method";

	public static final String APP_START_METHOD = "ms.application.start";

	public static final String WEBAPP_START_METHOD = "ms.webapplication.start";

	public static final String APP_STOP_METHOD = "ms.application.stop";

	public static final String WEBAPP_STOP_METHOD = "ms.webapplication.stop";

	public static final String CHANNEL_CONNECT_EVENT = "ms.channel.connect";

	public static final String CHANNEL_READY_EVENT = "ms.channel.ready";

	/**
	 * Shared by all instances; each buildRequest call takes its value and advances it, so the
	 * first three requests built send ids "1", "2" and "3".
	 */
	public static long nextId = 1;

	public long requestId;


	public BaseRequest(ICommandCallback<T> callback) {
		super(callback);
	}


	@Override
	public JSONObject buildRequest() {
		try {
			JSONObject request = super.buildRequest();
			// requestId is only set here, so until buildRequest has run it keeps its default of 0.
			request.put(ID_KEY, String.valueOf(requestId = nextId++));
			return request;
		} catch (JSONException excp) {
			return null;
		}
	}

	@Override
	public WsCommandStatus handleResponse(JSONObject response) {
		return handleJSONResponse2(false, response);
	}

	/**
	 * With ignoreId true, any reply holding both id and result succeeds. Otherwise the id must
	 * equal requestId, ignoring case, and replies meant for other requests return IGNORE rather
	 * than failing.
	 */
	public WsCommandStatus handleJSONResponse2(boolean ignoreId, JSONObject response) {
		WsCommandStatus status = super.handleResponse(response);

		Logger.v(TAG, "handleJSONResponse() - " + response.toString());
		if (status == WsCommandStatus.SUCCESS) {
			try {

				if (response.has(EVENT_KEY)) {
					// These channel notices are not replies to this command, so they are ignored
					// before the id/result check below would fail them.
					if ( response.getString(EVENT_KEY).equalsIgnoreCase(CHANNEL_CONNECT_EVENT) || response.getString(EVENT_KEY).equalsIgnoreCase(CHANNEL_READY_EVENT)) {
						return WsCommandStatus.IGNORE;
					}
				}

				if (response.has(EVENT_KEY)
						&& response.getString(EVENT_KEY).equalsIgnoreCase(
						ERROR_EVENT)) {
					Logger.v(TAG,"handleJSONResponse : received JSON error response - "+ response.toString());
					fail(BelsarioError.newError("GENERIC_ERROR", "Got JSON error response")); 
					return WsCommandStatus.FAILURE;
				}

				// Any other message without both id and result, including events other than the
				// error event, fails the command in the else branch.
				if(response.has(ID_KEY) && response.has(RESULT_KEY)) {

					if (!ignoreId) {
						String id = response.getString(ID_KEY);
						if(id != null && id.equalsIgnoreCase(String.valueOf(requestId))) {
							return WsCommandStatus.SUCCESS;
						} else {
							return WsCommandStatus.IGNORE;
						}
					}

					return WsCommandStatus.SUCCESS;

				} else {
					Logger.v(TAG, "handleJSONResponse : received JSON error response - "+ response.toString());
					fail(BelsarioError.newError("GENERIC_ERROR", "ID or result not found"));
					return WsCommandStatus.FAILURE;
				}

			} catch (JSONException excp) {
				return WsCommandStatus.FAILURE;
			}
		}

		// A non-SUCCESS status from the parent is passed through unchanged.
		return status;
	}
}
