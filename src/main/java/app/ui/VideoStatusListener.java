/*
 * Lets views receive video status messages through one updateStatus callback.
 */
package app.ui;

import tv.belsario.sync.message.VideoStatusMessage;

public interface VideoStatusListener {

    public void updateStatus(VideoStatusMessage message);

}
