/*
 * Builds one JSON event and sends it twice: a local broadcast to the host app, then an
 * asynchronous POST to the collector. The event starts from the session's custom attributes, then
 * the call's properties, then the EVENT name, so later writes win when keys clash. A JSON failure
 * drops the event before either send.
 */
package tv.belsario.metrics;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Sends each event, as {"EVENT": name, <property>: value, ...} after the app's custom attributes
 * (AppSessionModel), to the app as the local broadcast
 * {@link #ACTION_METRICS_EVENT} and to the metrics collector (system property belsario.metricsUrl)
 * as {"appId", "deviceId", "event"}. Nothing is sent while MetricsDisableWorker.disableAllEvents.
 */
public class BelsarioMetrics implements IMetrics {

    public static final String TAG = "BelsarioMetrics";
    public static final String ACTION_METRICS_EVENT = "tv.belsario.METRICS_EVENT_NOTIFICATION";
    public static final String EXTRA_METRICS_EVENT = "tv.belsario.EXTRA.METRICS_EVENT";

    public final Context context;
    public final ConfigManager configManager;

    public BelsarioMetrics(Context context, ConfigManager configManager) {
        this.context = context;
        this.configManager = configManager;
    }

    @Override
    public void log(MetricsEvent event, MetricsProperties properties) {
        // Checked first, so a disabled event costs no JSON work.
        if (MetricsDisableWorker.disableAllEvents) {
            return;
        }
        JSONObject body = new JSONObject();
        // A property with the same name as a custom attribute replaces it, and a property named
        // EVENT is replaced by the event name below.
        JSONObject eventJson = AppSessionModel.getInstance().getCustomAttributes();
        try {
            // Without properties only the custom attributes and EVENT are sent.
            JSONObject values = properties != null ? properties.getProperties() : new JSONObject();
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String key = it.next();
                eventJson.put(key, values.get(key));
            }
            eventJson.put("EVENT", event.name());
            body.put("appId", configManager.getAppID());
            body.put("deviceId", configManager.getDeviceID());
            body.put("event", eventJson);
        } catch (JSONException e) {
            Logger.e(TAG, "Cannot build event " + event, e);
            return;
        }

        // LocalBroadcastManager reaches only receivers in this process, and this send happens even
        // when the POST fails later.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(ACTION_METRICS_EVENT).putExtra(EXTRA_METRICS_EVENT, eventJson.toString()));

        // The system property is read on every call, so a change applies to the next event; the
        // default is used when it is unset.
        AsyncHttp.getInstance().postJSON(System.getProperty("belsario.metricsUrl", "https://metrics.example/events"),
                body, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.v(TAG, "Sent " + event);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed POST is only logged; the event is not retried.
                        Logger.w(TAG, "Sending " + event + " failed: " + statusCode);
                    }
                });
    }
}
