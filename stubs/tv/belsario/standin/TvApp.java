/*
 * Stands in for the SDK's app on the TV (not available here): it joins a sync channel (e.g. a
 * PubnubChannel through the SyncRelay) and plays videos as the phone asks. It answers a hello
 * "req" with a hello "rsp" that tells its state, a start with a PLAYING status, play, pause, seek
 * and stop with the matching status (PLAYING, PAUSED_BY_USER, the same status at the new
 * position, INTERRUPTED), and an exit with an olleh. There is no real player: the position runs
 * with the clock while playing. Custom events from the phone are kept (getEvents); sendEvent sends
 * one to the phone.
 */
package tv.belsario.standin;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.sync.message.VideoStatusMessage;

public class TvApp implements SyncMessageEmitter.SyncMessageReceiver {
    public static final String SENDER_SIDE = "tv";

    public final BaseChannel channel;
    private StartMessage video;
    private String status;
    private long position;
    private long positionAt;
    private final List<SyncMessageEvent> events = new CopyOnWriteArrayList<>();

    public TvApp(BaseChannel channel) {
        this.channel = channel;
    }

    public void start(IChannelProvider.IChannelStatusCallback callback) {
        channel.addReceiver(this);
        channel.connect(callback);
    }

    public void stop() {
        channel.removeReceiver(this);
        channel.disconnect();
    }

    /** The status of the video playing, null when none is. */
    public synchronized String getStatus() {
        return status;
    }

    /** The custom events received from the phone, oldest first. */
    public List<SyncMessageEvent> getEvents() {
        return events;
    }

    /** Sends a custom event to the phone. */
    public void sendEvent(String name, JSONObject data) {
        SyncMessageEvent event = new SyncMessageEvent();
        event.setEventName(name);
        event.setEventData(data);
        send(event);
    }

    @Override
    public synchronized void onReceive(SyncMessage message) {
        if (message instanceof SyncMessageEvent) {
            events.add((SyncMessageEvent) message);
        } else if (message instanceof HelloMessage) {
            if ("req".equalsIgnoreCase(message.getType())) {
                HelloMessage hello = fill(new HelloMessage());
                hello.setType("rsp");
                hello.setVideoInProgress(video != null);
                send(hello);
            }
        } else if (message instanceof StartMessage) {
            video = (StartMessage) message;
            play("PLAYING", video.getPosition());
        } else if (video == null) {
            return;
        } else if (message instanceof PlayMessage) {
            play("PLAYING", position());
        } else if (message instanceof PauseMessage) {
            play("PAUSED_BY_USER", position());
        } else if (message instanceof SeekMessage) {
            play(status, Long.parseLong(message.getParam()));
        } else if (message instanceof StopMessage) {
            play("INTERRUPTED", position());
            video = null;
        } else if (message instanceof ExitMessage) {
            video = null;
            status = null;
            send(new OllehMessage());
        }
    }

    private long position() {
        return "PLAYING".equals(status) ? position + System.currentTimeMillis() - positionAt : position;
    }

    private void play(String newStatus, long newPosition) {
        status = newStatus;
        position = newPosition;
        positionAt = System.currentTimeMillis();
        send(fill(new VideoStatusMessage()));
    }

    private <T extends VideoStatusMessage> T fill(T message) {
        if (video != null) {
            message.setGUID(video.getGUID());
            message.setTitle(video.getTitle());
            message.setImageURL(video.getImageURL());
            message.setVideoURL(video.getVideoURL());
            message.setIsLive(video.isLive());
            message.setVideoStatus(status);
            message.setVideoPosition(position());
        }
        message.setType("rsp");
        return message;
    }

    private void send(SyncMessage message) {
        message.getHeader().ss = SENDER_SIDE;
        channel.send(message, null);
    }
}
