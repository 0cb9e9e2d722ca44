/*
 * Keeps volume listeners and passes each volume and mute change on to every one of them.
 */
package device;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 音量变化监听的注册与通知
 */
public class ListenerRegistry {
    /**
     * A copy-on-write set ignores duplicate adds and lets notification iterate over a snapshot, so
     * listeners can register or unregister during a callback without breaking the loop.
     */
    public CopyOnWriteArraySet<VideoStatusListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(VideoStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(VideoStatusListener listener) {
        listeners.remove(listener);
    }

    public void notifyVolumeChanged(float volume, boolean muted) {
        for (VideoStatusListener listener : this.listeners) {
            listener.onVolumeChanged(volume, muted);
        }
    }
}
