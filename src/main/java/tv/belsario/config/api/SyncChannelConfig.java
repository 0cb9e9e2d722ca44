package tv.belsario.config.api;

/**
 * Which sync channel to open to the TV-side app, and under which channel id. The id may still be a
 * template ("device_id", "session_id", "ext_ip:int_ip") until the channel config factory fills it.
 */
public class SyncChannelConfig {

    public enum Type { PUBNUB, GOOGLE_CAST, SENDER_TEST }

    /**
     * The fields are final, so filling a template id makes a new config rather than changing this
     * one.
     */
    public final Type type;
    public final String channelId;

    public SyncChannelConfig(Type type, String channelId) {
        this.type = type;
        this.channelId = channelId;
    }

    public Type getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * A template id such as "device_id" still counts as valid, because only null and empty ids are
     * rejected.
     */
    public boolean isValid() {
        return type != null && channelId != null && !channelId.isEmpty();
    }

    @Override
    public String toString() {
        return "SyncChannelConfig{" + type + ", " + channelId + "}";
    }
}
