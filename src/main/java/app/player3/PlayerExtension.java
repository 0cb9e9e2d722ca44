/*
 * Adds metrics reporting to the device client's video start and inherits all other behavior
 * unchanged.
 */
package app.player3;

import media.VideoItem;

import app.extension.DeviceClientExtension;
import app.metrics.MetricsReporter;
import device.SyncDeviceController;

/**
 * DeviceClientExtension delegate which implements additional device client-side
 * logic.
 *
 * */
public class PlayerExtension extends DeviceClientExtension {

    public PlayerExtension(SyncDeviceController client) {
        super(client);
    }

    @Override
    public void startVideoAtPosition(VideoItem videoInfo, long startPosition) {
        super.startVideoAtPosition(videoInfo, startPosition);
        // The new TV view is reported only after the inherited start has returned, using the same
        // video item it was given.
        MetricsReporter.logNewTvView(videoInfo);
    }

}
