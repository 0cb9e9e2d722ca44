/*
 * Sends the PIN the user typed to the TV and tells a Boolean callback whether pairing finished.
 * The TV answers in two steps. First comes a "response" acknowledging the PIN, for which
 * handleResponse returns IGNORE without touching the callback. Then a "registered" message
 * arrives, whose client-key is saved in LocalPreferences under serviceId. handleResponse asks the
 * inherited handler first and keeps its IGNORE, and error replies are sorted by their "error"
 * text.
 */
package message;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.LocalPreferences;
import app.websocket.WsCommand.WsCommandStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * When pairing type of a device is "pin", we need to send user input pin to the TV.
 * This request is used in that case. 
 */
public class SetPinCommand extends MessageRequest<Boolean> {

	public static final String logTag = "b";

	public String serviceId = null;
	public String pin;

	public SetPinCommand(String inPin, ICommandCallback<Boolean> callback) {
		super(callback);
		pin = inPin;
	}

	/**
	 * Must be called before the "registered" message arrives, since the client key is stored under
	 * whatever serviceId holds then. PinRegisterCommand reads that key back with the same
	 * serviceId.
	 */
	public void setServiceId(String string) {
		serviceId = string;

	}

	@Override
	public JSONObject buildRequest() {
		JSONObject jObj = super.buildRequest();
		JSONObject payload = new JSONObject();

		try {
			jObj.put("type", "request");
			jObj.put("uri", "ssap://pairing/setPin");
			// Send the entered PIN to the TV
			payload.put("pin", pin);

			jObj.put("payload", payload);
		} catch (JSONException e) {
			BelsarioError error = BelsarioError
					.newError("COMMAND_FAILED", e.getLocalizedMessage());
			fail(error);
			return null;
		}
		return jObj;
	}

	@Override
	public WsCommandStatus handleResponse(JSONObject jObjResponse) {
		Logger.v(logTag, "In handleJSONResponse " + jObjResponse.toString());

		WsCommandStatus superStatus = super.handleResponse(true, false,
				jObjResponse);

		// If superStatus is ignore, pass it up unchanged.
		if (superStatus == WsCommandStatus.IGNORE)
			return superStatus;

		if (superStatus == WsCommandStatus.FAILURE) {
			try {
				// A FAILURE reply with no "error" field throws here and is reported through the
				// catch.
				String errorVal = jObjResponse.getString("error");
				if (errorVal != null
						&& errorVal.equalsIgnoreCase("500 Application error")) {
					Logger.v(logTag, "Pin entry failed");
					deliver(false, false);
					// A rejected PIN gives the callback false while the command reports SUCCESS,
					// the same handling PinRegisterCommand gives a registration already in
					// progress.
					return WsCommandStatus.SUCCESS;
				} else if (errorVal != null
						&& errorVal.equalsIgnoreCase("403 User denied access")) {
					Logger.v(logTag, "Ignoring redundant message - " + errorVal);
					return WsCommandStatus.IGNORE;
				}
				Logger.v(logTag, "Got unknown error during confirm pairing");
				BelsarioError error = BelsarioError
						.newError("COMMAND_FAILED",
								"Unknown error during confirm pairing");

				fail(error);
				return WsCommandStatus.FAILURE;
			} catch (JSONException e1) {
				BelsarioError error = BelsarioError
						.newError("COMMAND_FAILED",
								e1.getLocalizedMessage());
				fail(error);
				return WsCommandStatus.FAILURE;
			}
		}

		if (superStatus == WsCommandStatus.SUCCESS) {
			try {
				JSONObject payloadObj = jObjResponse.getJSONObject("payload");
				if (jObjResponse.getString("type").equalsIgnoreCase("response")
						&& payloadObj.getString("returnValue")
								.equalsIgnoreCase("true")) {
					Logger.v(logTag, "[Confirm Pairing] : got success response to send pin");
					// Wait for the "registered" message
					return WsCommandStatus.IGNORE;
				} else if (jObjResponse.getString("type").equalsIgnoreCase(
						"registered")) {
					// A "registered" message without client-key throws here, so nothing is saved
					// and the callback gets an error.
					String clientKey = payloadObj.getString("client-key");
					LocalPreferences.putWebosPin(serviceId, clientKey);
					Logger.v(logTag, "[Confirm Pairing] : paired successfully; "
							+ "saving client-key with serviceId=" + serviceId);
					deliver(true, true);
					return WsCommandStatus.SUCCESS;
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
