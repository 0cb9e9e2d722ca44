/*
 * Receives the pointer socket path requested by sendKeyWithMouse. With a non-null path it opens a
 * new MouseSocketClient on it to send the stored key, and the send outcome returns through
 * SendKeyResultCallback. Each key therefore gets its own client and connection.
 */
package app.webos;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SendKeyCallback implements ICommandCallback<String> {

    public final WebOsAppControl owner;
    public final String aKey;
    public final ICommandCallback callback;

    public SendKeyCallback(WebOsAppControl owner, String aKey, ICommandCallback aCallback) {
        this.owner = owner;
        this.aKey = aKey;
        this.callback = aCallback;
    }

    @Override
    public void onSuccess(String aResp) {
        // A null path counts as failure with GENERIC_ERROR, reported only if a caller callback was
        // given.
        if (aResp != null) {
            Logger.v(WebOsAppControl.LOG_TAG, "Successfully got mouse socket path " + aResp);

            MouseSocketClient aMouseSockClient = new MouseSocketClient(aResp);
            Logger.v(WebOsAppControl.LOG_TAG, "Sending key=" + aKey);
            aMouseSockClient.sendKey(this.aKey, new SendKeyResultCallback(this));
        } else {
            Logger.v(WebOsAppControl.LOG_TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket null socket");
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Null mouse socket"));
            }
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        // Socket lookup failures pass the original error through unchanged.
        Logger.v(WebOsAppControl.LOG_TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket onFailure()");
        if (callback != null) {
            callback.onFailure(error);
        }
    }

}
