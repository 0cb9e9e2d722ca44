/*
 * Launches a receiver application on a Google Cast device and reports either the session ID or an
 * error through the command callback. The shared GoogleApiClient from the GoogleCastFacade
 * singleton must exist and be connected; otherwise the callback fails at once with GENERIC_ERROR.
 * When it is ready, the action builds LaunchOptions from the stored flag and calls
 * launchApplication. The asynchronous result then passes on the session ID on success, or a
 * COMMAND_FAILED error with the status message on failure.
 */
package cast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppCommand extends Command<String> {

    public String appId;
    /**
     * Passed to LaunchOptions.setAndroidReceiverCompatible when the launch request is built, and
     * also logged as the app type.
     */
    public boolean androidReceiverCompatible;

    public LaunchAppCommand(String appId, boolean androidReceiverCompatible) {
        this.appId = appId;
        this.androidReceiverCompatible = androidReceiverCompatible;
    }

    @Override
    public void action(final ICommandCallback commandCallback) {
        // Check if the GoogleApiClient exists / connected
        GoogleApiClient googleApiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
        // Checked before any launch options are built, so no Cast request is made without a
        // connected client.
        if (googleApiClient == null) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is null!");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        } else if (!googleApiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is not connected!");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        // Invoke the Google Cast Command
        Logger.d(LOG_TAG, "Launching app with appStoreID=" + appId + "appType " + androidReceiverCompatible);
        // Options are built afresh on each action from the current field value, so changing
        // androidReceiverCompatible after construction affects the next launch.
        LaunchOptions launchOptions = new LaunchOptions.Builder()
                .setAndroidReceiverCompatible(androidReceiverCompatible)
                .build();
        Cast.CastApi.launchApplication(googleApiClient, appId, launchOptions).setResultCallback(
                new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(Cast.ApplicationConnectionResult result) {
                        // Success hands only the session ID to the caller; the metadata,
                        // application status and wasLaunched flag are logged and then dropped.
                        if (result.getStatus().isSuccess()) {
                            ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                            String sessionID = result.getSessionId();
                            String applicationStatus = result.getApplicationStatus();
                            boolean wasLaunched = result.getWasLaunched();

                            Logger.d(LOG_TAG,
                                    "Received sessionID =" + sessionID + " wasLaunched=" + wasLaunched + " appStatus=" + applicationStatus + " appData=" + applicationMetadata.toString());
                            if (commandCallback != null) {
                                commandCallback.onSuccess(sessionID);
                            }
                        } else {
                            // Stays empty when no status message can be read, so the failure still
                            // carries the COMMAND_FAILED code.
                            String errorString = "";
                            if (result.getStatus() != null) {
                                errorString = result.getStatus().getStatusMessage();
                            }

                            Logger.e(LOG_TAG, "error launching app: error = " + errorString);
                            if (commandCallback != null) {
                                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorString));
                            }
                        }
                    }
                });
    }
}
