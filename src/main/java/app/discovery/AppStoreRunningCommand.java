/*
 * Enqueues a ForegroundAppCommand on the given queue and turns its answer into a yes-or-no result
 * on the caller's callback. The callback gets success with true only when the returned id equals
 * APP_STORE_PACKAGE, ignoring case. A null, "NONE" or any other id becomes a GENERIC_ERROR
 * failure. A failed query passes its own error, which may be null, straight through after logging
 * it.
 */
package app.discovery;

import message.ForegroundAppCommand;
import app.websocket.WsCommandQueue;

import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppStoreRunningCommand extends Command {

	public static String APP_STORE_PACKAGE = "com.webos.app.discovery";

	public WsCommandQueue connector;

	public AppStoreRunningCommand(WsCommandQueue connector) {
		this.connector = connector;
	}

	@Override
	public void action(final ICommandCallback callback) {

		ForegroundAppCommand fgAppCommand = new ForegroundAppCommand(new ICommandCallback<String>() {
			@Override
			public void onSuccess(String appId) {
				if (appId != null && !appId.equalsIgnoreCase("NONE") && appId.equalsIgnoreCase(APP_STORE_PACKAGE)) {
					Logger.d(LOG_TAG, "App store is running");
					callback.onSuccess(true);
				} else {
					Logger.d(LOG_TAG, "App store is not running");
					callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App store is not running"));
				}
			}

			@Override
			public void onFailure(BelsarioError belsarioError) {
				String message = "Unknown error";
				if (belsarioError != null) {
					message = belsarioError.getLocalizedMessage();
				}
				Logger.e(LOG_TAG, "Failed to verify running state of the app store. Error = " + message);

				callback.onFailure(belsarioError);
			}
		});

		connector.enqueue(fgAppCommand);
	}
}
