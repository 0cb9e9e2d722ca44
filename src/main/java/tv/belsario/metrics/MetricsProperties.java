/*
 * Collects the properties of one metrics event in a JSON object keyed by the exact enum constant
 * names. put converts each value with JSONObject.wrap, and combine copies another instance's
 * entries over these ones. Both of them log an entry that the JSON library rejects and leave it
 * out, rather than throwing.
 */
package tv.belsario.metrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import tv.belsario.utils.Logger;

/** The properties of one metrics event, kept as JSON under the key names. */
public class MetricsProperties {

    /**
     * Each constant's name() is used unchanged as its JSON key, so distinct_id, mobile and tablet
     * give lowercase keys while all the others are upper case.
     */
    public enum Key {
        ALLOWED_SCREEN_DEVICES_LIST, ALL_SCREEN_DEVICES_LIST, AUTO_SELECTED, CANCELLATION_VALUE,
        CURRENT_STAGE, CURRENT_STAGE_TIME, PREVIOUS_STAGE_TIME, TOTAL_STAGE_TIME,
        EXTERNAL_IP_ADDRESS, IPV6_ADDRESS, FAILURE_VALUE, GEO_LAT, GEO_LONG,
        IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, IS_ANY_SCREEN_DEVICE_AVAILABLE, IS_FROM_SMARTNOTIFICATION,
        IS_SCREEN_DEVICE_SELECTED, NONE, UNKNOWN, RECONNECTION,
        REMOTE_DEVICE_CURRENT_CARRIERS, REMOTE_DEVICE_REGISTERED_CARRIERS, REMOTE_DEVICE_SCREEN_TYPE,
        REMOTE_FRIENDLY_NAME, REMOTE_NETWORK_SESSION_ID, REMOTE_OS_VERSION, REMOTE_REFERRER,
        REMOTE_SDK_VERSION, REMOTE_SESSION_ID,
        SCREEN_ALLOWED_STATUS, SCREEN_APP_INSTALLED, SCREEN_DEVICE_FILTERED, SCREEN_DEVICE_ID,
        SCREEN_DEVICE_TYPE, SCREEN_DEVICE_VERSION, SCREEN_ETH_MAC_ADDRESS, SCREEN_FRIENDLY_NAME,
        SCREEN_IDFA, SCREEN_INTERNAL_IP, SCREEN_MAC_ADDRESS, SCREEN_MANUFACTURER, SCREEN_MODEL_NAME,
        SCREEN_MODEL_NUMBER, SCREEN_REQUIRES_APP_INSTALL, SCREEN_SERIAL_NUMBER, SCREEN_WIFI_BSSID,
        SCREEN_WIFI_MAC_ADDRESS, SCREEN_WIFI_SSID,
        SDK_ENTRY_POINT, SMART_PLAY_CARD_VISIBILITY, SOURCE_APPLICATION, SYNC_CHANNEL_ID, TIMEZONE,
        VIA_SMART_PLAY, VIDEO_ID, VIDEO_IS_LIVE, VIDEO_TITLE, VZB_SCREEN_APP_ID, WANS, WIFIS,
        WIFI_BSSID, WIFI_CONNECTED, WIFI_ON_COUNT, WIFI_SSID,
        distinct_id, mobile, tablet
    }

    /**
     * getProperties hands out this same object, so whatever a caller writes to the result also
     * changes this event.
     */
    public final JSONObject properties = new JSONObject();

    /** Lists become JSON arrays; values of other types are stored as their string. */
    public void put(Key key, Object value) {
        // wrap turns a null value into JSON null, a collection into a JSON array and a map into a
        // JSON object. When wrap returns null, the value's toString is stored instead.
        Object wrapped = JSONObject.wrap(value);
        try {
            // put replaces an earlier value under the same key; the JSON library throws for a
            // value it cannot hold, such as a NaN or infinite Double.
            properties.put(key.name(), wrapped != null ? wrapped : value.toString());
        } catch (JSONException e) {
            Logger.w("MetricsProperties", "Skipping " + key + ": " + e.getMessage());
        }
    }

    public JSONObject getProperties() {
        return properties;
    }

    /** Copies every property of other into these, whatever its key. */
    public void combine(MetricsProperties other) {
        for (Iterator<String> it = other.properties.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                // The stored values are copied as they are, so on a key both objects hold, the
                // value from other replaces the existing one.
                properties.put(key, other.properties.get(key));
            } catch (JSONException e) {
                Logger.w("MetricsProperties", "Skipping " + key + ": " + e.getMessage());
            }
        }
    }
}
