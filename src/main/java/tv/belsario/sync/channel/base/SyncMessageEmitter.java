package tv.belsario.sync.channel.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.message.SyncMessage;

/**
 * Hands each message it emits to every receiver added to it. Receivers may add or remove
 * themselves while a message is being handed out.
 */
public class SyncMessageEmitter {

    public interface SyncMessageReceiver {
        void onReceive(SyncMessage message);
    }

    private final List<SyncMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    /** A receiver added twice still gets each message once. */
    public void addReceiver(SyncMessageReceiver receiver) {
        // Null receivers are ignored.
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    /**
     * Removing a receiver that is not held does nothing.
     */
    public void removeReceiver(SyncMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    public void emit(SyncMessage message) {
        // This iterates a snapshot: a receiver removed during emit still gets this message, and
        // one added during emit does not.
        for (SyncMessageReceiver receiver : receivers) {
            receiver.onReceive(message);
        }
    }
}
