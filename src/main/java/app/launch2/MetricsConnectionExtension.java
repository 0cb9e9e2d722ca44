/*
 * Adds latency metrics to each stage of a launch-and-connect attempt, then hands the event on to
 * AppConnectionExtension. One ElapsedTimer is reset at the start and marked after most logged
 * stages, so each report carries the time since the previous mark and since the start. The vtvMode
 * flag picks the VTV or APP family of events at every step. Most reports use the same flag checks
 * the parent uses to drop repeats, so each stage is logged once per attempt.
 */
package app.launch2;

import java.util.HashMap;

import app.imaging.ElapsedTimer;
import app.metrics.MetricsReporter;
import app.sync.base.BaseSyncClient;
import device.DeviceSession;
import device.SyncDeviceController;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.BelsarioError;

public class MetricsConnectionExtension extends AppConnectionExtension
{
    /**
     * Shared by every stage of one attempt; launchAndConnect resets it, so readings from an
     * earlier attempt are cleared.
     */
    public ElapsedTimer latencyTimer = new ElapsedTimer();

    public MetricsConnectionExtension(SyncDeviceController deviceController)
    {
        super(deviceController);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> app_params, boolean reconnection, DeviceSession.ConnectionListener2 listener)
    {
        // The start event is logged with zero latencies, then mark sets the reference for the
        // first stage. vtvMode is read here, so setVtvMode has to come before this call.
        latencyTimer.reset();

        MetricsProperties props = new MetricsProperties();
        props.put(MetricsProperties.Key.RECONNECTION, reconnection);

        if (vtvMode)
        {
            MetricsReporter.logStageTime(MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, 0L, 0L, props);
        }
        else
        {
            MetricsReporter.logStageTime(MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0L, 0L, props);
        }
        latencyTimer.mark();

        // Call super to get the flag initializations
        super.launchAndConnect(app_params, reconnection, listener);
    }

    @Override
    public void disconnect2(boolean disconnect_screen, String info)
    {
        // With both flags set the attempt had completed, so the disconnect is logged as a
        // disconnection after success; otherwise it is a cancellation counted from the start
        // event. For example, appLaunched true but syncHelloReceived false in APP mode gives
        // APP_LAUNCH_CONNECT_CANCELLED after APP_LAUNCH_CONNECT_STARTED.
        MetricsEvent cancelledStage;
        MetricsEvent beforeCancelledStage;

        // If we connected and appLaunched and syncHello, then this is not a cancellation
        if (vtvMode)
        {
            if (appLaunched && syncHelloReceived)
            {
                cancelledStage = MetricsEvent.VTV_DISCONNECTED;
                beforeCancelledStage = MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS;
            } else
            {
                cancelledStage = MetricsEvent.VTV_LAUNCH_CONNECT_CANCELLED;
                beforeCancelledStage = MetricsEvent.VTV_LAUNCH_CONNECT_STARTED;
            }
        }
        else
        {
            if (appLaunched && syncHelloReceived)
            {
                cancelledStage = MetricsEvent.APP_DISCONNECTED;
                beforeCancelledStage = MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS;
            }
            else
            {
                cancelledStage = MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED;
                beforeCancelledStage = MetricsEvent.APP_LAUNCH_CONNECT_STARTED;
            }
        }

        // Logged before the parent tears the session down; the timer is not marked because the
        // attempt ends here.
        MetricsReporter.logStageCancellationWithDevice(cancelledStage, beforeCancelledStage,
                latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(),
                info, getSyncContext(), buildProperties());

        super.disconnect2(disconnect_screen, info);
    }

    @Override
    public void onAppLaunched()
    {
        // Only the first launch report is timed; the parent sets appLaunched afterwards, so a
        // repeated call skips straight to it.
        if (!appLaunched)
        {
            if (vtvMode)
            {
                // Init app is launched, lets report
                MetricsReporter.logStageTime(MetricsEvent.VTV_LAUNCH_SUCCESS, latencyTimer.getElapsedSinceLast(),
                        latencyTimer.getElapsedSinceStart(), buildProperties());
            }
            else
            {
                // Init app is launched, lets report
                MetricsReporter.logStageTime(MetricsEvent.APP_LAUNCH_SUCCESS, latencyTimer.getElapsedSinceLast(),
                        latencyTimer.getElapsedSinceStart(), buildProperties());
            }
            // Marking here makes the sync stage measure only its own time.
            latencyTimer.mark();
        }

        super.onAppLaunched();
    }

    @Override
    public void onSyncHelloReceived()
    {
        if (!syncHelloReceived)
        {
            MetricsEvent time = MetricsEvent.APP_CONNECTION_SUCCESS;

            if (vtvMode)
            {
                time = MetricsEvent.VTV_CONNECTION_SUCCESS;
            }

            // The channel id comes from the channel held by delegate and falls back to an empty
            // string when there is none.
            BaseSyncClient client = delegate.getChannel();

            // Init client connection is completed, lets report
            MetricsProperties props = new MetricsProperties();
            String deviceChannelId = "";
            if (client != null)
            {
                deviceChannelId = client.getChannelId();
            }
            props.put(MetricsProperties.Key.SYNC_CHANNEL_ID, deviceChannelId);
            // Builds its own properties rather than using buildProperties, so the channel id can
            // sit beside the reconnection flag.
            props.put(MetricsProperties.Key.RECONNECTION, reconnection);
            MetricsReporter.logStageTime(time, latencyTimer.getElapsedSinceLast(),
                    latencyTimer.getElapsedSinceStart(), props);
            latencyTimer.mark();
        }

        super.onSyncHelloReceived();
    }

    @Override
    public void onConnectionSuccess2()
    {
        // Same check the parent makes, so the end-to-end latency is logged exactly when the
        // listener is about to be told of success.
        if (connectionCallback != null && !successNotified)
        {
            if (vtvMode)
            {
                // Report end to end latency as we get the success callback
                MetricsReporter.logStageTime(MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, latencyTimer.getElapsedSinceLast(),
                        latencyTimer.getElapsedSinceStart(), buildProperties());
            }
            else
            {
                // Report end to end latency as we get the success callback
                MetricsReporter.logStageTime(MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, latencyTimer.getElapsedSinceLast(),
                        latencyTimer.getElapsedSinceStart(), buildProperties());
            }
            latencyTimer.mark();
        }

        super.onConnectionSuccess2();
    }

    @Override
    public void onConnectionError(BelsarioError error)
    {
        // Callback called for connection error
        if (connectionCallback != null && !successNotified)
        {
            // A launch failure is logged against the start event, since the attempt never reached
            // success; it is skipped once successNotified is set, matching the parent's guard.
            if (vtvMode)
            {
                MetricsReporter.logStageFailureWithDevice(MetricsEvent.VTV_LAUNCH_FAILURE, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(), error,
                        getSyncContext(), buildProperties());
            }
            else
            {
                MetricsReporter.logStageFailureWithDevice(MetricsEvent.APP_LAUNCH_FAILURE, MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(), error,
                        getSyncContext(), buildProperties());
            }
            latencyTimer.mark();
        }

        super.onConnectionError(error);
    }

    @Override
    public void onConnectionFailure2(BelsarioError error)
    {
        // Callback called for connect failure
        if (connectionCallback != null && !successNotified)
        {
            // Same as the launch failure above, but with the connection-failure event instead of
            // the launch-failure one.
            if (vtvMode)
            {
                MetricsReporter.logStageFailureWithDevice(MetricsEvent.VTV_CONNECTION_FAILURE, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(), error,
                        getSyncContext(), buildProperties());
            }
            else
            {
                MetricsReporter.logStageFailureWithDevice(MetricsEvent.APP_CONNECTION_FAILURE, MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(), error,
                        getSyncContext(), buildProperties());
            }
            latencyTimer.mark();
        }

        super.onConnectionFailure2(error);
    }

    @Override
    public void onDisconnection2(BelsarioError error)
    {
        // Callback called for disconnection
        if (connectionCallback != null && !disconnectNotified)
        {
            // Logged as a disconnection after success with the info text SCREEN_APP_UNLAUNCHED;
            // the timer is not marked, and the parent then sets disconnectNotified so a later
            // disconnection is not logged again.
            if (vtvMode)
            {
                MetricsReporter.logStageResultWithDevice(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(),
                        "SCREEN_APP_UNLAUNCHED", error, getSyncContext(), buildProperties());
            }
            else
            {
                MetricsReporter.logStageResultWithDevice(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(),
                        "SCREEN_APP_UNLAUNCHED", error, getSyncContext(), buildProperties());
            }
        }

        super.onDisconnection2(error);
    }

    @Override
    public void onScreenDisconnected(BelsarioError error)
    {
        // Callback called for screen disconnection
        if (connectionCallback != null && !disconnectNotified)
        {
            // Mirrors onDisconnection2 but reports SCREEN_APP_DISCONNECTED; both share
            // disconnectNotified, so only the first of the two is logged.
            if (vtvMode)
            {
                MetricsReporter.logStageResultWithDevice(MetricsEvent.VTV_DISCONNECTED, MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(),
                        "SCREEN_APP_DISCONNECTED", error, getSyncContext(), buildProperties());
            }
            else
            {
                MetricsReporter.logStageResultWithDevice(MetricsEvent.APP_DISCONNECTED, MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        latencyTimer.getElapsedSinceLast(), latencyTimer.getElapsedSinceStart(),
                        "SCREEN_APP_DISCONNECTED", error, getSyncContext(), buildProperties());
            }
        }
        super.onScreenDisconnected(error);
    }

    public MetricsProperties buildProperties() {

        // Carries only the reconnection flag; a new object is built for each report.
        MetricsProperties props = new MetricsProperties();
        props.put(MetricsProperties.Key.RECONNECTION, reconnection);
        return props;
    }

}
