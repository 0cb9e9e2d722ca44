package tv.belsario.sync.message;

import org.json.JSONObject;

/** A custom event between the host app and its app on the TV. */
public class SyncMessageEvent extends SyncMessage {
    /**
     * eventName is what the TV side matches on; eventData is stored as given and may be null.
     */
    private String eventName;
    private JSONObject eventData;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject getEventData() {
        return eventData;
    }

    public void setEventData(JSONObject eventData) {
        // Stored by reference, so later changes made by the caller show here.
        this.eventData = eventData;
    }
}
