package tv.belsario.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import tv.belsario.metrics.MetricsProperties;

public final class JSONUtils {

    private JSONUtils() {
    }

    /**
     * Copies the values of {@code src} into {@code dst}, nested objects included, under keys joined
     * with "_" ("a": {"b": 1} becomes "a_b": 1), each after {@code prefix} and "_" when a prefix is
     * given.
     */
    public static void flatten(String prefix, JSONObject src, JSONObject dst) throws JSONException {
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String key = it.next();
            // A null prefix leaves top-level keys as they are.
            String name = prefix == null ? key : prefix + "_" + key;
            Object value = src.get(key);
            if (value instanceof JSONObject) {
                // Only objects are descended into; arrays are copied as single values.
                flatten(name, (JSONObject) value, dst);
            } else {
                // Equal flattened names collide: "a_b": 2 and "a": {"b": 1} both write "a_b", and
                // the later one wins.
                dst.put(name, value);
            }
        }
    }

    /** Metric properties holding each value of {@code src} under prefix + separator + its key. */
    public static MetricsProperties prefixAttributeKeysWith(String prefix, String separator, JSONObject src) {
        MetricsProperties properties = new MetricsProperties();
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                // A null prefix or separator becomes the text "null" in the key.
                properties.getProperties().put(prefix + separator + key, src.get(key));
            } catch (JSONException e) {
                // A failing key is logged and skipped; the rest are still copied.
                Logger.w("JSONUtils", "Skipping " + key + ": " + e.getLocalizedMessage());
            }
        }
        return properties;
    }
}
