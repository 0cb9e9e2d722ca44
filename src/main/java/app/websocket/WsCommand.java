package app.websocket;

import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * One request/response exchange over the socket; subclasses override buildRequest and
 * handleResponse, and the callback fires at most once.
 */
public class WsCommand<T> {

    // Result of handling an incoming response
    public enum WsCommandStatus {
        SUCCESS, // Response handled, the command is complete
        FAILURE, // Used when there's failure in processing the incoming message
        IGNORE   // Used when the incoming message needs to be ignored
    }

    public final static String logTag = "WSCommand";

    public boolean responded;
    public ICommandCallback<T> callback;

    public WsCommand(ICommandCallback<T> callback) {
        this.callback = callback;
    }

    public JSONObject buildRequest() {
        return new JSONObject();
    }

    /**
     * Default treats any response as final; override to return IGNORE for messages that belong to
     * other exchanges.
     */
    public WsCommandStatus handleResponse(JSONObject response) {
        return WsCommandStatus.SUCCESS;
    }

    public void complete(boolean success) {
        deliver(success, null);
    }

    /**
     * The responded flag makes deliver and fail mutually exclusive: whichever runs first wins and
     * later calls only log a warning.
     */
    public void deliver(boolean success, T reply) {
        if (!responded) {
            // A null callback still marks the command as responded.
            if (null != callback) {
                callback.onSuccess(reply);
            }
            responded = true;
        } else {
            Logger.w(logTag, "Duplicate command response ignored!");
        }
    }

    public void fail(BelsarioError error) {
        if (!responded) {
            if (null != callback) {
                callback.onFailure(error);
            }
            responded = true;
        } else {
            Logger.w(logTag, "Duplicate command response ignored!");
        }
    }

}
