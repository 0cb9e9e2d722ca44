package tv.belsario.sync.channel.factory;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.belsario.config.api.SyncChannelConfig;

/**
 * Makes channel configs. Their ids are templates whose placeholders ("int_ip", "ext_ip",
 * "serial_number", "friendly_name", "device_id", "app_id", "&lt;ws_base_url&gt;", "device_type",
 * "session_id") are filled from the data of the device, e.g. "ext_ip:int_ip" becomes
 * "203.0.113.7:192.168.1.20".
 */
public class SyncChannelConfigFactory {

    /** Namespace of the custom channel between the SDK and its receiver app on a Cast device. */
    public static final String GOOGLE_CAST_NAMESPACE = "urn:x-cast:tv.belsario.sync";

    public interface ChannelConfigDataProvider {
        @NonNull
        HashMap<String, String> getData();
    }

    /**
     * The template is kept as it is; getEnrichedSyncChannelConfig fills it later.
     */
    public static SyncChannelConfig createPubnubChannelConfig(String template) {
        return new SyncChannelConfig(SyncChannelConfig.Type.PUBNUB, template);
    }

    public static SyncChannelConfig createGoogleCastChannelConfig() {
        return new SyncChannelConfig(SyncChannelConfig.Type.GOOGLE_CAST, GOOGLE_CAST_NAMESPACE);
    }

    public static SyncChannelConfig createSenderTestChannelConfig(String template) {
        return new SyncChannelConfig(SyncChannelConfig.Type.SENDER_TEST, template);
    }

    /**
     * The config with each placeholder of its id replaced by the provider's value for it, in one
     * pass, so that a value is never read as a placeholder. Placeholders without a value stay.
     */
    public SyncChannelConfig getEnrichedSyncChannelConfig(SyncChannelConfig config, ChannelConfigDataProvider provider) {
        // A null config or id is returned as it is, and the provider is never asked.
        if (config == null || config.getChannelId() == null) {
            return config;
        }
        Map<String, String> data = provider.getData();
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // An empty key would match at every position, so it is skipped. A null value is
            // skipped so its placeholder stays.
            if (entry.getKey() != null && !entry.getKey().isEmpty() && entry.getValue() != null) {
                // Quoted so that keys such as "<ws_base_url>" match literally rather than as a
                // regex.
                keys.add(Pattern.quote(entry.getKey()));
            }
        }
        // With no usable keys, the same object comes back rather than a new one.
        if (keys.isEmpty()) {
            return config;
        }
        // Longer keys first, so that a key that is part of another does not win.
        keys.sort((a, b) -> b.length() - a.length());
        // For "ext_ip:int_ip", the first match is ext_ip, then int_ip; the ":" between them is
        // copied by appendReplacement.
        Matcher matcher = Pattern.compile(String.join("|", keys)).matcher(config.getChannelId());
        StringBuffer id = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement makes "$" and "\" in a value copy literally instead of acting as
            // group references.
            matcher.appendReplacement(id, Matcher.quoteReplacement(data.get(matcher.group())));
        }
        matcher.appendTail(id);
        // When keys exist but none match, this is a new config with the same id and type.
        return new SyncChannelConfig(config.getType(), id.toString());
    }
}
