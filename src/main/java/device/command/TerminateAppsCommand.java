/*
 * Sends a terminateApps JSON request, relying on RpcCommand to build the request and handle the
 * response, and reports the outcome to a Boolean callback. Each override runs the base class step
 * first and then acts only if the command is not cancelled, so a cancelled command never reaches
 * its callback.
 */
package device.command;

import org.json.JSONObject;

import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;

public class TerminateAppsCommand extends RpcCommand {
    public final String tag = TerminateAppsCommand.class.getSimpleName();

    @Override
    public JSONObject buildRequest() {
        JSONObject payload = super.buildRequest();
        if (!this.cancelled) {
            payload = this.wrapRequest(payload, "terminateApps", null);
        }

        return payload;
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] bytes) {
        super.handleSuccess(statusCode, headers, bytes);
        if (!this.cancelled) {
            // Any response that reaches handleSuccess counts as success; the body is not checked
            // here.
            this.callback.onSuccess(Boolean.TRUE);
        }

    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        super.handleFailure(statusCode, headers, bytes, throwable);
        if (!this.cancelled) {
            this.callback.onFailure(BelsarioError.newError("COMMAND_FAILED", throwable != null ? throwable.getLocalizedMessage() : "Unknown error terminating Scalar app"));
        }

    }
}
