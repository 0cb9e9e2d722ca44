/*
 * Relays internal metrics broadcasts to public analytics listeners. The constructor fills a
 * whitelist of event names and a whitelist of attribute keys, then registers a receiver for the
 * metrics notification action on the in-process LocalBroadcastManager. For each intent,
 * onMetricsEvent parses the JSON extra and matches its EVENT name against the event whitelist. A
 * matching event is mapped to a public event type, its attributes are stripped to the key
 * whitelist, and each registered listener is called. The enable and disable methods flip a static
 * flag on MetricsDisableWorker, which every instance shares.
 */
package tv.belsario.api.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.utils.Logger;

import app.entrypoint.EntryPointHandler;

public class BelsarioAnalyticsManager {

    /**
     * Analytics Event types
     */
    public enum VZBAnalyticsEventType {
        VZBAnalyticsEventTypeCastIntroductionCardShown,
        VZBAnalyticsEventTypeSmartInstallCardShown,
        VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown,
        VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown,
        VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown,
        VZBAnalyticsEventTypeScreenDeviceSelected,
        VZBAnalyticsEventTypePlayOnPhoneSelected,
        VZBAnalyticsEventTypePlayOnTVSelected,
        VZBAnalyticsEventTypeUnsupported;

        /**
         * Builds a new array on each call, listing every constant in declaration order, so a
         * caller can modify the result without affecting other callers.
         */
        public static VZBAnalyticsEventType[] allTypes() {
            return new VZBAnalyticsEventType[]{
                    VZBAnalyticsEventTypeCastIntroductionCardShown,
                    VZBAnalyticsEventTypeSmartInstallCardShown,
                    VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown,
                    VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown,
                    VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown,
                    VZBAnalyticsEventTypeScreenDeviceSelected,
                    VZBAnalyticsEventTypePlayOnPhoneSelected,
                    VZBAnalyticsEventTypePlayOnTVSelected,
                    VZBAnalyticsEventTypeUnsupported
            };
        }
    }

    public static final String TAG = "BelsarioAnalyticsManager";
    public Context context;
    public List<MetricsEvent> metricsEvents;
    public List<MetricsProperties.Key> metricsPropertyKeys;

    @VisibleForTesting
    public CopyOnWriteArraySet<BelsarioAnalyticsListener> mAnalyticsEventListeners;

    /* Main constructor */
    public BelsarioAnalyticsManager(Context context) {
        mAnalyticsEventListeners = new CopyOnWriteArraySet<>();
        initMetricsEvents();
        initPropertyKeys();
        // Runs after both lists are filled because the receiver's path reads metricsEvents and
        // metricsPropertyKeys; the receiver itself already exists, since field initializers run
        // before the constructor body.
        registerMetricsReceiver(context);
    }

    public void disable() {
        Logger.i(TAG, "Disable all events");
        // The flag is static, so this switches events off for all managers at once; listeners and
        // the broadcast receiver stay registered.
        MetricsDisableWorker.disableAllEvents = true;
    }

    public void enable() {
        Logger.i(TAG, "Enable all events");
        MetricsDisableWorker.disableAllEvents = false;
    }

    public void addAnalyticsListener(BelsarioAnalyticsListener listener) {
        // Adding the same listener twice has no effect because CopyOnWriteArraySet ignores
        // duplicates, and the copy-on-write iteration lets listeners be added or removed while
        // notifyListeners is running.
        mAnalyticsEventListeners.add(listener);
    }

    public void removeAnalyticsListener(BelsarioAnalyticsListener listener) {
        mAnalyticsEventListeners.remove(listener);
    }

    public BroadcastReceiver analyticsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMetricsEvent(intent);
        }
    };

    @VisibleForTesting
    public void onMetricsEvent(Intent intent) {
        // A null intent or one without extras is dropped silently, with no log entry.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        if (intent.getExtras().containsKey("tv.belsario.EXTRA.METRICS_EVENT")) {
            try {
                String metricsEvent = intent.getExtras().getString("tv.belsario.EXTRA.METRICS_EVENT");
                if (metricsEvent != null) {
                    JSONObject eventJson = new JSONObject(metricsEvent);
                    // optString returns an empty string when EVENT is absent, which matches no
                    // enum name, so the event ends in the ignore log below.
                    String eventStr = eventJson.optString("EVENT");
                    Logger.i(TAG, "Received event = " + eventStr);
                    boolean eventFound = false;
                    // Only whitelisted names pass; for example, EVENT "DEVICE_SELECTED" matches
                    // and maps to VZBAnalyticsEventTypeScreenDeviceSelected.
                    for (MetricsEvent event : metricsEvents) {
                        if (event.name().equals(eventStr)) {
                            eventFound = true;
                            VZBAnalyticsEventType eventType = mapToEventType(event, eventJson);
                            // Each of the six whitelisted events currently has its own case in
                            // mapToEventType, so this return is reached only if the whitelist
                            // gains an event without a case, and such events are dropped without
                            // logging.
                            if (eventType == VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported) {
                                return;
                            }
                            JSONObject filteredAttr = filterAttributes(eventJson);
                            notifyListeners(eventType, filteredAttr);
                            break;
                        }
                    }
                    if (!eventFound) {
                        Logger.v(TAG, "Ignore notifying event=" + eventStr);
                    }
                }
            } catch (JSONException e) {
                Logger.e(TAG, "ERROR when notifying metrics event : ", e);
            }
        }
    }

    public final void initMetricsEvents() {
        // An event added here also needs a case in mapToEventType, or it resolves to Unsupported
        // and is discarded.
        metricsEvents = new ArrayList<>();
        metricsEvents.add(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN);
        metricsEvents.add(MetricsEvent.SMART_INSTALL_CARD_SHOWN);
        metricsEvents.add(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN);
        metricsEvents.add(MetricsEvent.DEVICE_SELECTED);
        metricsEvents.add(MetricsEvent.NEW_MOBILE_VIEW);
        metricsEvents.add(MetricsEvent.NEW_TV_VIEW);
    }

    public final void initPropertyKeys() {
        // SDK_ENTRY_POINT is absent from this list, so resolveDeviceSelectionType can read it, but
        // filterAttributes strips it before listeners see the attributes.
        metricsPropertyKeys = new ArrayList<>();
        metricsPropertyKeys.add(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION);
        metricsPropertyKeys.add(MetricsProperties.Key.SCREEN_DEVICE_TYPE);
        metricsPropertyKeys.add(MetricsProperties.Key.SCREEN_DEVICE_ID);
        metricsPropertyKeys.add(MetricsProperties.Key.SCREEN_FRIENDLY_NAME);
        metricsPropertyKeys.add(MetricsProperties.Key.SCREEN_MODEL_NAME);
        metricsPropertyKeys.add(MetricsProperties.Key.SCREEN_MODEL_NUMBER);
        metricsPropertyKeys.add(MetricsProperties.Key.SCREEN_MANUFACTURER);
        metricsPropertyKeys.add(MetricsProperties.Key.VIDEO_ID);
        metricsPropertyKeys.add(MetricsProperties.Key.VIDEO_TITLE);
        metricsPropertyKeys.add(MetricsProperties.Key.VIDEO_IS_LIVE);
    }

    public final void notifyListeners(final VZBAnalyticsEventType eventType, final JSONObject attributes) {
        for (BelsarioAnalyticsListener listener : mAnalyticsEventListeners) {
            // CopyOnWriteArraySet accepts a null element, so a registered null is skipped here
            // rather than dereferenced.
            if (listener != null) {
                Logger.i(TAG, "Notifying listener = " + listener + " with eventType = " + eventType + "\n Attrributes = " + (attributes == null ? "" : attributes.toString()));
                listener.onAnalyticsEvent(eventType, attributes);
            }
        }
    }

    public final void registerMetricsReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(analyticsReceiver, new IntentFilter("tv.belsario.METRICS_EVENT_NOTIFICATION"));
    }

    /**
     * Maps a metrics event to its analytics event type.
     */
    public final VZBAnalyticsEventType mapToEventType(MetricsEvent event, JSONObject metricsAttributes) {
        // Starts at Unsupported, so any MetricsEvent without a case below falls back to this
        // value.
        VZBAnalyticsEventType eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported;
        switch (event) {
            case CAST_INTRODUCTION_CARD_SHOWN:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIntroductionCardShown;
                break;
            case SMART_INSTALL_CARD_SHOWN:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartInstallCardShown;
                break;
            case DEVICE_SELECTION_CARD_SHOWN:
                eventType = resolveDeviceSelectionType(metricsAttributes);
                break;
            case DEVICE_SELECTED:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeScreenDeviceSelected;
                break;
            case NEW_MOBILE_VIEW:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnPhoneSelected;
                break;
            case NEW_TV_VIEW:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnTVSelected;
                break;
        }
        return eventType;
    }

    /**
     * Depending on the SDK entry point, we pick the appropriate event type
     */
    public final VZBAnalyticsEventType resolveDeviceSelectionType(JSONObject metricsAttributes) {
        // For a missing key optString yields an empty string rather than null; that string matches
        // neither trigger and reaches the cast icon default at the end.
        String entryPoint = metricsAttributes.optString(MetricsProperties.Key.SDK_ENTRY_POINT.name());

        if (entryPoint != null) {
            if (entryPoint.equals(EntryPointHandler.Trigger.CAST_ICON.name())) {
                return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
            } else if (entryPoint.equals(EntryPointHandler.Trigger.SMART_PLAY.name())) {
                // A missing or false IS_FROM_SMARTNOTIFICATION gives false, so a SMART_PLAY entry
                // point without that flag maps to the smart play card type.
                boolean isFromSmartNotification = metricsAttributes.optBoolean(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION.name());
                if(isFromSmartNotification) {
                    return VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown;
                } else {
                    return VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown;
                }
            }
        }
        // Any other or missing entry point defaults to the cast icon type
        return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
    }

    public final JSONObject filterAttributes(JSONObject attributes) throws JSONException {
        // The copy is made through a string round trip so that keys can be removed from the copy
        // while iterating over the original's keys; the original is never modified.
        String attributesJson = attributes.toString();
        JSONObject filteredObject = new JSONObject(attributesJson);

        Iterator<String> it = attributes.keys();
        while (it.hasNext()) {
            String key = it.next();

            boolean allowedKey = false;
            // An example of the filtering: with
            // {"EVENT":"NEW_TV_VIEW","VIDEO_ID":"v1","SDK_ENTRY_POINT":"CAST_ICON"}, only VIDEO_ID
            // is a whitelisted name, so the result is {"VIDEO_ID":"v1"} and EVENT itself is
            // removed too.
            for (MetricsProperties.Key metricsProperty : metricsPropertyKeys) {
                String property = metricsProperty.name();
                if (property.equals(key)) {
                    allowedKey = true;
                    break;
                }
            }
            if (!allowedKey) {
                filteredObject.remove(key);
            }
        }
        return filteredObject;
    }
}
