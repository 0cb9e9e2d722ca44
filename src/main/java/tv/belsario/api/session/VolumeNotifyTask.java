/*
 * Runnable posted to the UI thread that tells the client's listeners the volume changed.
 */
package tv.belsario.api.session;

class VolumeNotifyTask implements Runnable {

    private final VolumeListenerAdapter adapter;

    VolumeNotifyTask(VolumeListenerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.volumeClient.notifyVolumeChanged();
    }
}
