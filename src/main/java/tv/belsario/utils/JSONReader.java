package tv.belsario.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads a value at a dotted path ("a.b.c") of nested objects, or the default when it is absent. */
public final class JSONReader {

    private JSONReader() {
    }

    public static boolean getBoolean(JSONObject root, String path, boolean defaultValue) {
        JSONObject parent = parent(root, path);
        return parent == null ? defaultValue : parent.optBoolean(lastKey(path), defaultValue);
    }

    public static int getInteger(JSONObject root, String path, int defaultValue) {
        JSONObject parent = parent(root, path);
        return parent == null ? defaultValue : parent.optInt(lastKey(path), defaultValue);
    }

    public static JSONArray getJSONArray(JSONObject root, String path, JSONArray defaultValue) {
        JSONObject parent = parent(root, path);
        // A value that is not an array also gives the default.
        JSONArray value = parent == null ? null : parent.optJSONArray(lastKey(path));
        return value == null ? defaultValue : value;
    }

    private static String lastKey(String path) {
        // A path with no dot is itself the key: lastIndexOf gives -1.
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The object that holds the path's last key, or null. */
    private static JSONObject parent(JSONObject root, String path) {
        String[] keys = path.split("\\.");
        JSONObject o = root;
        // Walks every key but the last; stops at null when a key is absent or not an object.
        for (int i = 0; o != null && i < keys.length - 1; i++) {
            o = o.optJSONObject(keys[i]);
        }
        return o;
    }
}
