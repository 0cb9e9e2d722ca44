/*
 * Joins an already running receiver application on a Google Cast device and reports the outcome
 * asynchronously through the command callback. The action first reads the shared GoogleApiClient
 * from the GoogleCastFacade singleton and fails at once if it is absent or not connected.
 * Otherwise it issues joinApplication and, when the result arrives, passes on the session ID on
 * success or a COMMAND_FAILED error carrying the status message on failure.
 */
package cast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class JoinAppCommand extends Command<String> {
    /**
     * Receiver application ID to join. It is public and not final, so it can be changed after
     * construction, and its value is read when action runs.
     */
    public String appId;

    public JoinAppCommand(String appId) {
        this.appId = appId;
    }

    @Override
    public void action(final ICommandCallback commandCallback) {
        // Check if the GoogleApiClient exists / connected
        GoogleApiClient googleApiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
        // Both guards report GENERIC_ERROR and return before any Cast call, so no join request is
        // made without a usable client.
        if (googleApiClient == null) {
            Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is null!");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        } else if (!googleApiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is not connected!");
            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        // Invoke the Google Cast Command
        Logger.d(LOG_TAG, "Joining app with appStoreID=" + appId);
        Cast.CastApi.joinApplication(googleApiClient, appId).setResultCallback(
                new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(Cast.ApplicationConnectionResult result) {
                        // Runs later, in the result callback. On success only the session ID
                        // reaches the caller; the metadata, application status and wasLaunched
                        // values are only logged.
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
                            // Empty by default, so the error carries an empty message when no
                            // status text can be read.
                            String errorString = "";
                            if (result.getStatus() != null) {
                                errorString = result.getStatus().getStatusMessage();
                            }

                            Logger.e(LOG_TAG, "Error joining app: error = " + errorString);
                            if (commandCallback != null) {
                                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorString));
                            }
                        }
                    }
                });
    }
}
