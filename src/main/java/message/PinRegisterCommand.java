/*
 * Registers this client with the TV using PIN pairing, either sending a client key stored for the
 * service or asking the TV to prompt for a PIN. setServiceId must be called before buildRequest
 * for a stored key to be sent, and before the reply for a new key to be saved; both go through
 * LocalPreferences keyed by serviceId. handleResponse asks the inherited handler first and keeps
 * its IGNORE, then sorts error replies and success replies. The Boolean callback gets true once
 * the TV answers "registered", and false while a PIN is still needed or a registration is already
 * running.
 */
package message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.LocalPreferences;
import app.websocket.WsCommand.WsCommandStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * Registration request using pairing type "PIN". The PIN entered by the user
 * is sent afterwards with a separate pairing command.
 */
public class PinRegisterCommand extends MessageRequest<Boolean> {

	public static final String logTag = "a";

	public String serviceId = null;

	public PinRegisterCommand(ICommandCallback<Boolean> callback) {
		super(callback);
	}

	public void setServiceId(String string) {
		serviceId = string;

	}

	@Override
	public JSONObject buildRequest() {
		JSONObject jObj = super.buildRequest();

		JSONObject payload = new JSONObject();
		JSONObject manifest = new JSONObject();
		JSONArray permissions = new JSONArray();

		try {
			jObj.put("type", "register");
			payload.put("pairingType", "PIN");

			/*
			 * Looking for any saved client-key to be sent along with pin
			 * pairing.
			 */
			if (serviceId != null) {
				Logger.v(logTag, "Looking for saved client key for serviceID="
						+ serviceId);
				// A stored value of "NONE", in any letter case, counts as no key, so the request
				// then goes out with no client-key field.
				String savedClientKey = LocalPreferences.getWebosPin(serviceId);
				if (!savedClientKey.equalsIgnoreCase("NONE")) {
					Logger.v(logTag, "Found saved client key");

					payload.put("client-key", savedClientKey);
				} else
					Logger.v(logTag, "Did not find client key ="
							+ savedClientKey);
			}

			manifest.put("manifestVersion", "1");

			permissions.put("LAUNCH");
			permissions.put("LAUNCH_WEBAPP");
			permissions.put("APP_TO_APP");
			permissions.put("READ_INSTALLED_APPS");
			permissions.put("READ_RUNNING_APPS");
			permissions.put("CONTROL_INPUT_TEXT");
			permissions.put("CONTROL_MOUSE_AND_KEYBOARD");
			permissions.put("CONTROL_DISPLAY");
			permissions.put("CONTROL_INPUT_JOYSTICK");
			permissions.put("CONTROL_INPUT_TV");

			manifest.put("permissions", permissions);

			payload.put("manifest", manifest);
			jObj.put("payload", payload);
		} catch (JSONException e) {
			BelsarioError error = BelsarioError.newError(
					"GENERIC_ERROR", e.getLocalizedMessage());
			fail(error);
			return null;
		}

		return jObj;
	}

	@Override
	public WsCommandStatus handleResponse(JSONObject jObjResponse) {

		WsCommandStatus superStatus = super.handleResponse(false, false,
				jObjResponse);

		Logger.v(logTag, "In handleJSONResponse " + jObjResponse.toString());

		// If superStatus is ignore, pass it up unchanged.
		if (superStatus == WsCommandStatus.IGNORE)
			return superStatus;

		if (superStatus == WsCommandStatus.FAILURE) {
			try {
				// A FAILURE reply without an "error" field throws here and is reported through the
				// catch with the exception text.
				String errorVal = jObjResponse.getString("error");
				if (errorVal != null
						&& errorVal
								.equalsIgnoreCase("409 register already in progress")) {
					Logger.v(logTag, "Registration already in progress!");
					deliver(false, false);
					// A registration already in progress is not treated as an error: the callback
					// gets false and the command reports SUCCESS.
					return WsCommandStatus.SUCCESS;
				} else if (errorVal != null
						&& errorVal.equalsIgnoreCase("403 User denied access")) {
					Logger.v(logTag, "Ignoring redundant message = "
							+ errorVal);
					// A denied-access reply returns IGNORE without touching the callback.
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
				// The conditions short-circuit, so returnValue and pairingType are read only for
				// "response" messages. A "response" with returnValue "true" but no pairingType
				// throws into the catch.
				if (jObjResponse.getString("type").equalsIgnoreCase("response")
						&& payloadObj.getString("returnValue")
								.equalsIgnoreCase("true")
						&& payloadObj.getString("pairingType")
								.equalsIgnoreCase("PIN")) {

					Logger.v(logTag, "Got pairing response with pairingType = pin");
					// The TV has accepted PIN pairing but not finished it, so the callback gets
					// false. The PIN itself is sent later by the separate pairing command.
					deliver(false, false);
					return WsCommandStatus.SUCCESS;

				} else if (jObjResponse.getString("type").equalsIgnoreCase(
						"registered")) {
					String clientKey = payloadObj.getString("client-key");

					if (serviceId != null) {
						// Without a serviceId the key is not stored, so the next buildRequest has
						// no saved key to send.
						LocalPreferences.putWebosPin(serviceId, clientKey);
					}

					Logger.v(logTag, "Already paired; saving client-key");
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
