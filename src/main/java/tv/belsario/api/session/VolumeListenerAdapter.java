/*
 * Bridges controller volume callbacks to VolumeClient. Each callback schedules a VolumeNotifyTask
 * on the UI thread and drops the new volume and mute values.
 */
package tv.belsario.api.session;

import device.VideoStatusListener;

import tv.belsario.utils.Async.AsyncManager;

class VolumeListenerAdapter implements VideoStatusListener {

    final VolumeClient volumeClient;

    public VolumeListenerAdapter(VolumeClient client) {
        this.volumeClient = client;
    }

    @Override
    public void onVolumeChanged(float newVolume, boolean isMute) {
        AsyncManager.runOnUI(new VolumeNotifyTask(this));
    }
}
