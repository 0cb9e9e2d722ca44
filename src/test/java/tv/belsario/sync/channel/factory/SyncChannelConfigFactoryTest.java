/*
 * Checks that enriching a sync channel config fills placeholder names in its channel id with
 * values from a data provider and keeps its type. Each case builds a config around a template id,
 * enriches it against one shared map and compares the resulting id.
 */
package tv.belsario.sync.channel.factory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;

public class SyncChannelConfigFactoryTest {

    /**
     * Wraps the map in an anonymous provider and asserts that the enriched config keeps the
     * input's type. It then returns only the enriched channel id, which is what the cases compare.
     */
    private static String enrich(SyncChannelConfig config, final HashMap<String, String> data) {
        SyncChannelConfig enriched = new SyncChannelConfigFactory().getEnrichedSyncChannelConfig(config,
                new SyncChannelConfigFactory.ChannelConfigDataProvider() {
                    @Override
                    public HashMap<String, String> getData() {
                        return data;
                    }
                });
        assertEquals(config.getType(), enriched.getType());
        return enriched.getChannelId();
    }

    @Test
    public void placeholdersOfTheChannelIdAreFilledFromTheProvider() {
        HashMap<String, String> data = new HashMap<>();
        data.put("int_ip", "192.168.1.20");
        data.put("ext_ip", "203.0.113.7");
        data.put("device_id", "uuid:device_type-1");
        data.put("device_type", "ROKU");
        data.put("app_id", "app");
        // A null value leaves its placeholder name in the id as plain text, as the last case
        // shows.
        data.put("serial_number", null);

        assertEquals("203.0.113.7:192.168.1.20", enrich(SyncChannelConfigFactory.createPubnubChannelConfig("ext_ip:int_ip"), data));
        // A value holding a placeholder's name is not filled again.
        assertEquals("uuid:device_type-1", enrich(SyncChannelConfigFactory.createPubnubChannelConfig("device_id"), data));
        // The serial_number entry maps to null, so "device_type/app_id-serial_number" becomes
        // "ROKU/app-serial_number", with only two of the three names filled.
        assertEquals("ROKU/app-serial_number", enrich(SyncChannelConfigFactory.createSenderTestChannelConfig("device_type/app_id-serial_number"), data));
    }
}
