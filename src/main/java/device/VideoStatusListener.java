/*
 * Receives volume and mute changes, dispatched by ListenerRegistry.notifyVolumeChanged.
 */
package device;

public interface VideoStatusListener {
    void onVolumeChanged(float volume, boolean muted);
}
