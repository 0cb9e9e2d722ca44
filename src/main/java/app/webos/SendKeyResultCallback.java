/*
 * Relays the result of a mouse-socket key send back to the callback held by the SendKeyCallback
 * that started it, logging each outcome.
 */
package app.webos;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SendKeyResultCallback implements ICommandCallback<Boolean> {

    public final SendKeyCallback sendKeyCallback;

    public SendKeyResultCallback(SendKeyCallback sendKeyCallback) {
        this.sendKeyCallback = sendKeyCallback;
    }

    @Override
    public void onSuccess(Boolean aParam) {
        Logger.v(WebOsAppControl.LOG_TAG, "cmdSendKeyWithMouseController:sendKey onSuccess() " + aParam);
        // A null caller callback is allowed; the result is then only logged.
        if (sendKeyCallback.callback != null) {
            sendKeyCallback.callback.onSuccess(aParam);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(WebOsAppControl.LOG_TAG, "cmdSendKeyWithMouseController:sendKey onFailure()");
        if (sendKeyCallback.callback != null) {
            sendKeyCallback.callback.onFailure(error);
        }
    }

}
