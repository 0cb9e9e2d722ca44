package tv.belsario.api.analytics;

import org.json.JSONObject;

/**
 * Receives the analytics events that {@link BelsarioAnalyticsManager} passes on to the app.
 */
public interface BelsarioAnalyticsListener {

    /**
     * eventType names the event, and attributes carries its details as JSON.
     */
    void onAnalyticsEvent(BelsarioAnalyticsManager.VZBAnalyticsEventType eventType, JSONObject attributes);
}
