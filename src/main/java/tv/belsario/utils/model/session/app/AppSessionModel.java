package tv.belsario.utils.model.session.app;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** The custom attributes the host app attaches to the SDK's metrics. */
public class AppSessionModel {

    private static final AppSessionModel instance = new AppSessionModel();

    private JSONObject customAttributes = new JSONObject();

    public static AppSessionModel getInstance() {
        return instance;
    }

    /** Replaces the attributes (null clears them). */
    public synchronized void setCustomAttributes(JSONObject attributes) {
        // A new object, so copies already handed out are left as they were.
        customAttributes = new JSONObject();
        addCustomAttributes(attributes);
    }

    /** Adds to the attributes, replacing values under the same keys. */
    public synchronized void addCustomAttributes(JSONObject attributes) {
        if (attributes == null) {
            return;
        }
        for (Iterator<String> it = attributes.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                // Nested objects and arrays are stored as the caller's own instances.
                customAttributes.put(key, attributes.get(key));
            } catch (JSONException e) {
                // a key just listed is there
            }
        }
    }

    /** A copy of the attributes, for the metrics that carry them. */
    public synchronized JSONObject getCustomAttributes() {
        try {
            // The round trip through text gives a deep copy, so callers cannot change the stored
            // attributes.
            return new JSONObject(customAttributes.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
