/*
 * Builds property sets for analytics events and forwards them to an IMetrics sink, but only when a
 * sink exists and logging is enabled. Each public log method creates a MetricsPropertiesBuilder
 * and chains the "with" steps it needs. It then calls build() and passes the result to logEvent.
 * The builder reads the static context, device cache, selection manager and session manager, and
 * every MetricsLogger constructor overwrites them. For that reason a MetricsLogger must be
 * constructed before any builder is used. Most of the "with" steps write fixed keys, so a later
 * step overwrites a key set by an earlier one.
 */
package app.metrics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import media.VideoItem;

import org.json.JSONArray;

import app.imaging.ViewHelper;

import app.discovery2.DeviceCache;
import app.devicecache.DeviceStateManager;
import app.device.DeviceInstance;
import app.device.DeviceType;
import app.entrypoint.EntryPointHandler.Trigger;
import device.BaseDeviceController;
import session.VideoSessionManager;

import tv.belsario.api.VideoMetadata;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.environment.Environment;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.BelsarioMetrics;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MetricsLogger {

    /**
     * Tag passed to every Logger call in this class and its builder.
     */
    public static final String TAG = "p.c";

    /**
     * Static, so the builder can read it without a logger reference; it is needed by
     * withDeviceDefaults, withGeoLocation and withDeviceName, all of which run in the builder
     * constructor or from log methods.
     */
    public static Context context;

    /**
     * These three are static and shared by all instances, so the most recently constructed
     * MetricsLogger decides which stores every builder queries.
     */
    public static DeviceCache screenDeviceStore;
    public static DeviceStateManager deviceSelectionManager;
    public static VideoSessionManager deviceCardManager;

    /**
     * When null, logEvent drops every event and only writes a debug line.
     */
    public IMetrics metrics = null;

    /**
     * Starts false. The testing constructor sets it to true, but the ConfigManager constructor
     * leaves it false, so events from that instance are dropped until enable() is called.
     */
    public boolean enabled = false;

    /**
     * Injects a ready-made IMetrics and turns logging on immediately, unlike the other
     * constructor.
     */
    @VisibleForTesting
    public MetricsLogger(Context context, IMetrics metrics,
                            DeviceCache screenDeviceStore,
                            DeviceStateManager deviceSelectionManager,
                            VideoSessionManager deviceCardManager) {
        this.enabled = true;

        this.context = context;
        this.metrics = metrics;

        this.screenDeviceStore = screenDeviceStore;
        this.deviceSelectionManager = deviceSelectionManager;
        this.deviceCardManager = deviceCardManager;
    }

    /**
     * Creates its own BelsarioMetrics from the config but does not enable logging; callers must
     * call enable() before events reach the sink.
     */
    public MetricsLogger(Context context, ConfigManager deviceConfig,
                         DeviceCache screenDeviceStore,
                         DeviceStateManager deviceSelectionManager,
                         VideoSessionManager deviceCardManager) {
        this.context = context;
        this.metrics = new BelsarioMetrics(context, deviceConfig);

        this.screenDeviceStore = screenDeviceStore;
        this.deviceSelectionManager = deviceSelectionManager;
        this.deviceCardManager = deviceCardManager;
    }

    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    /**
     * Session fields that are null or empty are recorded as "UNKNOWN" by withSessionInfo. The
     * appVideoId is stored under VIDEO_ID.
     */
    public void logVideoLinkReceived(String appVideoId, String sourceApplication, String remoteSessionId, String remoteReferrer) {
        MetricsProperties eventProperties = new MetricsPropertiesBuilder()
                .withAllowedScreenAvailability()
                .withAnyScreenAvailability()
                .withDeviceSelected()
                .withSelectedDevice()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withSessionInfo(appVideoId, sourceApplication, remoteSessionId, remoteReferrer)
                .build();

        logEvent(MetricsEvent.VZB_LINK_RECEIVED, eventProperties);
    }

    /**
     * withEntryPoint also stores the trigger in the builder's static field, so every builder
     * created later reports this trigger until another entry point is logged.
     */
    public void logEntryPoint(VideoItem video, Trigger entryPoint) {
        MetricsProperties eventProperties = new MetricsPropertiesBuilder()
                .withEntryPoint(entryPoint)
                .withAllowedScreenAvailability()
                .withAnyScreenAvailability()
                .withDeviceSelected()
                .withSelectedDevice()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withVideo(video)
                .build();

        logEvent(MetricsEvent.SDK_ENTRY_POINT, eventProperties);
    }

    /**
     * Reports the video requested from the session manager, not the one currently playing.
     */
    public void logDeviceSelectionCardShown() {
        MetricsProperties eventProperties = new MetricsPropertiesBuilder()
                .withAllowedScreenAvailability()
                .withAnyScreenAvailability()
                .withDeviceSelected()
                .withSelectedDevice()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withDeviceCardState()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, eventProperties);
    }

    /**
     * Carries the same property set as the card-shown event, so both reflect the state of the
     * device list and the requested video at the moment of the call.
     */
    public void logDeviceSelected() {
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .withAllowedScreenAvailability()
                .withAnyScreenAvailability()
                .withDeviceSelected()
                .withSelectedDevice()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withDeviceCardState()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTED, properties);
    }

    /**
     * The order of the chain sets which value wins. The device-state keys are written first, the
     * caller's properties overwrite any matching keys, and the two stage times overwrite both. For
     * example, a caller map that holds TOTAL_STAGE_TIME=5 with totalDuration=900 is logged as 900.
     */
    public void logStageTime(MetricsEvent event, long stageDuration,
                             long totalDuration, MetricsProperties metricProperties) {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder()
                .withAllowedScreenAvailability()
                .withAnyScreenAvailability()
                .withDeviceSelected()
                .withSelectedDevice()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withProperties(metricProperties)
                .putProperty(MetricsProperties.Key.PREVIOUS_STAGE_TIME, stageDuration)
                .putProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalDuration);

        logEvent(event,builder.build());
    }

    /**
     * Passing null makes withProperties a no-op, so only the device state and the two durations
     * are sent.
     */
    public void logStageTime(MetricsEvent event, long stageDuration, long totalDuration) {
        logStageTime(event, stageDuration, totalDuration, null);
    }

    /**
     * Failure variant: the cancellation value is fixed to "NONE".
     */
    public void logStageResult(MetricsEvent stageStartEvent, MetricsEvent currentStage,
                               long currentStageDuration, long totalDuration, BelsarioError failure) {
        logStageResult(stageStartEvent, currentStage, currentStageDuration, totalDuration, "NONE", failure);
    }

    /**
     * Cancellation variant: the failure is null, so FAILURE_VALUE becomes Key.NONE in the full
     * overload.
     */
    public void logStageResult(MetricsEvent stageStartEvent, MetricsEvent currentStage,
                               long currentStageDuration, long totalDuration, String cancellationValue) {
        logStageResult(stageStartEvent, currentStage, currentStageDuration, totalDuration, cancellationValue, null);
    }

    public void logStageResult(MetricsEvent stageStartEvent, MetricsEvent currentStage,
                               long currentStageDuration, long totalDuration, String cancellationValue, BelsarioError failure) {

        // The event name is stageStartEvent, and the stage actually reached travels as the
        // CURRENT_STAGE property. A failure contributes only its getError() value.
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder()
                .withAllowedScreenAvailability()
                .withAnyScreenAvailability()
                .withDeviceSelected()
                .withSelectedDevice()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .putProperty(MetricsProperties.Key.CURRENT_STAGE, currentStage)
                .putProperty(MetricsProperties.Key.CURRENT_STAGE_TIME, currentStageDuration)
                .putProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalDuration)
                .putProperty(MetricsProperties.Key.CANCELLATION_VALUE, cancellationValue)
                .putProperty(MetricsProperties.Key.FAILURE_VALUE, failure == null ? MetricsProperties.Key.NONE : failure.getError());

        logEvent(stageStartEvent, builder.build());
    }

    public void logNewTvView(VideoItem video) {
        MetricsProperties eventProperties = new MetricsPropertiesBuilder()
                .withAllowedScreenAvailability()
                .withAnyScreenAvailability()
                .withDeviceSelected()
                .withSelectedDevice()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withVideo(video)
                .build();

        logEvent(MetricsEvent.NEW_TV_VIEW, eventProperties);
    }

    /**
     * Direct views are flagged viaSmartPlay=true; the metadata-driven path below passes false.
     */
    public void logMobileView(VideoItem video) {
        logMobileView(video, true);
    }

    /**
     * Wraps the raw id in a new VideoItem and waits for its metadata, so the event carries the
     * fetched title and guid. If the fetch fails, nothing is logged and only a warning is written.
     */
    public void logMobileViewWhenMetadataReady(Object appVideoId) {
        final VideoItem itemAlias = new VideoItem();
        itemAlias.setAppVideo(appVideoId);

        itemAlias.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata vzbMetadata) {
                // itemAlias is the same object that fetched the metadata, so withVideo reads the
                // populated fields.
                logMobileView(itemAlias, false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Not logging new mobile view. Got error while trying to fetch metadata for " + appVideoId);
            }
        });
    }

    /**
     * Sends only the builder-constructor defaults plus the Wi-Fi BSSID as distinct_id; no
     * device-list or video keys are added.
     */
    public void logDeviceDiscoveryStarted() {
        String wifiBssid = Environment.getNetworkInfo().getBssid();
        MetricsProperties eventProperties = new MetricsPropertiesBuilder()
                .putProperty(MetricsProperties.Key.distinct_id, wifiBssid)
                .build();
        logEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, eventProperties);
    }

    public void logDeviceDiscoveryUpdated() {
        String wifiBssid = Environment.getNetworkInfo().getBssid();
        MetricsProperties eventProperties = new MetricsPropertiesBuilder()
                .putProperty(MetricsProperties.Key.distinct_id, wifiBssid)
                .build();
        logEvent(MetricsEvent.DEVICE_DISCOVERY_UPDATED, eventProperties);
    }

    /**
     * Rate-limited per DeviceInstance through its retryCount. Devices that are allowed and need an
     * app install are logged asynchronously once the install check answers.
     */
    public void logDeviceDiscovered(DeviceInstance deviceInstance) {
        if (deviceInstance == null) {
            return;
        }

        int DEFAULT_DEVICE_DISCOVERED_EVENT_LIMIT = 3;
        // The limit comes from feature config and falls back to 3 when that key is unset.
        long DEVICE_DISCOVERED_EVENT_LIMIT = ConfigManager.getInstance().getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", DEFAULT_DEVICE_DISCOVERED_EVENT_LIMIT);

        // With a limit of 3, the calls seeing retryCount 0, 1 and 2 are logged and each increments
        // the count. The fourth call sees 3 and returns. The count rises only on logged calls, so
        // it stays at the limit afterwards.
        if (deviceInstance.retryCount >= DEVICE_DISCOVERED_EVENT_LIMIT) {
            Logger.v(TAG, "Not logging device discovered. Exceeds per device limit = " + DEVICE_DISCOVERED_EVENT_LIMIT);
            return;
        } else {
            deviceInstance.retryCount++;
        }

        // WAN and Wi-Fi devices also produce a discovery-updated event, and it is logged before
        // the discovered event.
        if (DeviceType.WAN_DEVICE == deviceInstance.deviceType
                || DeviceType.WIFI_DEVICE == deviceInstance.deviceType) {
            logDeviceDiscoveryUpdated();
        }

        // Log the discovered device
        final MetricsProperties eventProperties = new MetricsPropertiesBuilder()
                .withScreenDevice(deviceInstance)
                .withDeviceName()
                .build();
        // Placeholders so that the three app keys are present even when the device is unknown, not
        // allowed or has no connection info. The branch below overwrites them when it can.
        eventProperties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID , "UNKNOWN");
        eventProperties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL , "UNKNOWN");
        eventProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED ,  "UNKNOWN");

        // Cleared only when the asynchronous install check takes over the logging; otherwise the
        // event is logged once at the end.
        boolean logNow = true;
        // Proceed for allowed device
        if ((!deviceInstance.getDeviceType().equals(DeviceType.UNKNOWN)) && deviceInstance.isAllowedByConfig2()) {
            final BaseDeviceController connInfo = deviceInstance.connectionInfo;
            if (connInfo != null){
                final boolean requiresAppInstall = connInfo.isAppInstallable();
                eventProperties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL , requiresAppInstall);

                String appId = "UNKNOWN";
                // An empty app id keeps "UNKNOWN" rather than logging an empty string.
                if (deviceInstance.connectionInfo != null && !deviceInstance.connectionInfo.getAppId().isEmpty()) {
                    appId = deviceInstance.connectionInfo.getAppId();
                }

                eventProperties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID , appId);

                if (requiresAppInstall) {
                    logNow = false; // Will be logged, by the callback receiver
                    // eventProperties is final and captured here. Both callbacks mutate it and
                    // then log it, so exactly one DEVICE_DISCOVERED event is logged whichever way
                    // the check ends.
                    deviceInstance.connectionInfo.checkAppInstalled(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean installed) {
                            eventProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED , installed);
                            // log the event after assigning the app installed value
                            logEvent(MetricsEvent.DEVICE_DISCOVERED, eventProperties);
                        }
                        @Override
                        public void onFailure(BelsarioError belsarioError) {
                            // A failed install check is reported as not installed rather than
                            // unknown.
                            eventProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED , Boolean.FALSE);
                            // log the event after assigning the app installed value
                            logEvent(MetricsEvent.DEVICE_DISCOVERED, eventProperties);
                        }
                    });
                }
            }
        }

        if (logNow) {
            logEvent(MetricsEvent.DEVICE_DISCOVERED, eventProperties);
        }
    }

    public final void logMobileView(VideoItem video, boolean viaSmartPlay) {
        MetricsProperties eventProperties = new MetricsPropertiesBuilder()
                .withAllowedScreenAvailability()
                .withAnyScreenAvailability()
                .withDeviceSelected()
                .withSelectedDevice()
                .withAllowedScreenDevices()
                .withAllScreenDevices()
                .withVideo(video)
                .putProperty(MetricsProperties.Key.VIA_SMART_PLAY, viaSmartPlay)
                .build();

        logEvent(MetricsEvent.NEW_MOBILE_VIEW, eventProperties);
    }

    /**
     * Single gate for all events: it needs a non-null sink and enabled=true. Otherwise the event
     * is dropped and the debug line records which of the two conditions failed.
     */
    public final void logEvent(MetricsEvent event, MetricsProperties properties) {
        if (metrics != null && enabled) {
            Logger.d(TAG, String.format("Logging %s event", event.name()));
            metrics.log(event, properties);
        } else {
            Logger.d(TAG, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s", event.name(), metrics != null, enabled));
        }
    }

    /**
     * Accumulates keys into one MetricsProperties instance and returns itself from each step so
     * calls can be chained. The constructor always adds device defaults, geolocation and timezone
     * first.
     */
    public static class  MetricsPropertiesBuilder {
        public MetricsProperties properties = null;

        public GeoLocationProvider geoLocator = null;
        /**
         * Static, so it is shared by all builders. withEntryPoint writes it, and
         * withDeviceDefaults copies it into every new builder's SDK_ENTRY_POINT.
         */
        public static Trigger entryPoint = Trigger.UNKNOWN;

        /**
         * The defaults run before any caller step, so a chained step such as withEntryPoint can
         * overwrite SDK_ENTRY_POINT.
         */
        public MetricsPropertiesBuilder() {
            properties = new MetricsProperties();
            withDeviceDefaults();
            withGeoLocation();
            withTimezone();
        }

        public MetricsPropertiesBuilder putProperty(MetricsProperties.Key key, Object value) {
            properties.put(key, value);
            return this;
        }

        /**
         * Copies each entry of the given properties into this builder, overwriting keys that
         * already exist. A null argument is ignored.
         */
        public MetricsPropertiesBuilder withProperties(MetricsProperties metricsProperties) {
            if (metricsProperties==null) {
                return this;
            }

            Iterator<?> iterator = metricsProperties.getProperties().keys();

            while (iterator.hasNext()) {
                try {
                    String key = (String) iterator.next();
                    Object value = metricsProperties.getProperties().get(key);
                    // A key name that is not a Key constant makes valueOf throw. The exception is
                    // caught and logged, and only that entry is skipped while the loop continues.
                    properties.put(MetricsProperties.Key.valueOf(key), value);
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }

            return this;
        }

        /**
         * Starts from the IDUtils device name and replaces it with the Bluetooth adapter name only
         * when BLUETOOTH permission is granted. Any exception keeps the earlier name.
         */
        public MetricsPropertiesBuilder withDeviceName() {
            String deviceId = IDUtils.getMyDeviceName();
            try {
                if (ContextCompat.checkSelfPermission(MetricsLogger.context, Manifest.permission.BLUETOOTH)
                        == PackageManager.PERMISSION_GRANTED) {
                    deviceId = BluetoothAdapter.getDefaultAdapter().getName();
                }
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }

            properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, deviceId);
            return this;
        }

        /**
         * Formats the current offset with the "ZZZZ" pattern. If formatting throws, TIMEZONE is
         * logged as an empty string.
         */
        public MetricsPropertiesBuilder withTimezone() {
            String timezone="";

            try {
                SimpleDateFormat pstFormat = new SimpleDateFormat("ZZZZ");
                Date date = new Date();
                timezone = pstFormat.format(date);
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }

            properties.put(MetricsProperties.Key.TIMEZONE, timezone);

            return this;
        }

        /**
         * geoLocator is null on the first call from the constructor, so each builder creates its
         * own provider from the static context.
         */
        public MetricsPropertiesBuilder withGeoLocation() {
            if (geoLocator == null) {
                geoLocator = new GeoLocationProvider(context);
            }

            double lat = geoLocator.getLatitude();
            double longi = geoLocator.getLongitude();

            // A coordinate of exactly 0 is treated as unavailable and logged as "UNKNOWN"; any
            // other value is logged as its string form.
            String latStr = lat !=0 ? String.valueOf(lat) : "UNKNOWN";
            String longiStr = longi !=0 ? String.valueOf(longi) : "UNKNOWN";

            properties.put(MetricsProperties.Key.GEO_LAT, latStr);
            properties.put(MetricsProperties.Key.GEO_LONG, longiStr);

            return this;
        }

        public MetricsPropertiesBuilder withEntryPoint(Trigger entryPoint) {
            // This writes the static field, so the trigger outlives this builder (see entryPoint
            // above).
            this.entryPoint = entryPoint;
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, this.entryPoint);
            return this;
        }

        /**
         * Uses the sorted device count, while the next method uses the total count. The two flags
         * can therefore differ, for example false and true when the cache holds only devices left
         * out of the sorted list.
         */
        public MetricsPropertiesBuilder withAllowedScreenAvailability() {
            boolean isAnyAllowedScreenAvailable = MetricsLogger.screenDeviceStore.getSortedDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, isAnyAllowedScreenAvailable);
            return this;
        }

        public MetricsPropertiesBuilder withAnyScreenAvailability() {
            boolean isAnyScreenAvailable = MetricsLogger.screenDeviceStore.getDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, isAnyScreenAvailable);
            return this;
        }

        /**
         * Logs only each device's type, in the order the cache's collection iterates; an empty
         * cache gives an empty array.
         */
        public MetricsPropertiesBuilder withAllScreenDevices() {
            Collection<DeviceInstance> sortedScreenDevices = MetricsLogger.screenDeviceStore.getDevices();

            JSONArray allScreenDevices = new JSONArray();
            for (DeviceInstance screenDevice : sortedScreenDevices) {
                allScreenDevices.put(screenDevice.getDeviceType());
            }

            properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, allScreenDevices);

            return this;
        }

        /**
         * Same as the previous method but over the sorted list, so the array keeps that order.
         */
        public MetricsPropertiesBuilder withAllowedScreenDevices() {
            ArrayList<DeviceInstance> sortedScreenDevices = MetricsLogger.screenDeviceStore.getSortedDevices();

            JSONArray allowedScreenDevices = new JSONArray();
            for (DeviceInstance screenDevice : sortedScreenDevices) {
                allowedScreenDevices.put(screenDevice.getDeviceType());
            }

            properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, allowedScreenDevices);

            return this;
        }

        /**
         * Writes the device id twice, as distinct_id and SCREEN_DEVICE_ID. Every other optional
         * field is added only when it is non-null, so absent fields are left out rather than sent
         * as null.
         */
        public MetricsPropertiesBuilder withScreenDevice(DeviceInstance screenDevice) {
            properties.put(MetricsProperties.Key.distinct_id, screenDevice.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, screenDevice.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, screenDevice.getConfigStatus().name());

            if (screenDevice.deviceName != null) {
                properties.put(MetricsProperties.Key.SCREEN_IDFA , screenDevice.deviceName);
            }

            if (screenDevice.friendlyName != null) {
                properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME , screenDevice.friendlyName);
            }

            if (screenDevice.serialNumber != null) {
                properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, screenDevice.serialNumber);
            }

            if (screenDevice.extraInfo1 != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, screenDevice.extraInfo1);
            }

            if (screenDevice.extraInfo2 != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, screenDevice.extraInfo2);
            }

            if (screenDevice.extraInfo3 != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, screenDevice.extraInfo3);
            }

            if (screenDevice.extraInfo4 != null) {
                properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, screenDevice.extraInfo4);
            }

            if (screenDevice.firmware != null) {
                properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, screenDevice.firmware);
            }

            if (screenDevice.deviceVersion!= null) {
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, screenDevice.deviceVersion);
            }

            if (screenDevice.modelName != null) {
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, screenDevice.modelName);
            }

            if (screenDevice.modelNumber != null) {
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, screenDevice.modelNumber);
            }

            if (screenDevice.manufacturer != null) {
                properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, screenDevice.manufacturer);
            }

            if (screenDevice.getDeviceType() != null) {
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, screenDevice.getDeviceType().name());
            }

            if (screenDevice.getBaseIpAddress() != null) {
                properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, screenDevice.getBaseIpAddress());
            }

            return this;
        }

        /**
         * Defaults to "UNKNOWN" values. These keys overlap with withScreenDevice, and whichever
         * method runs later in a chain wins.
         */
        public MetricsPropertiesBuilder withSelectedDevice() {
            String manufacturer = "UNKNOWN";
            String modelName = "UNKNOWN";
            DeviceType deviceType = DeviceType.UNKNOWN;

            DeviceInstance selectedScreenDevice = selectedScreenDevice();
            // The local device counts as no selection, so casting to the phone itself reports the
            // defaults.
            if (selectedScreenDevice != null && !DeviceInstance.getLocalDevice().equals(selectedScreenDevice)) {
                manufacturer = selectedScreenDevice.manufacturer;
                modelName = selectedScreenDevice.modelName;
                deviceType = selectedScreenDevice.getDeviceType();
            }

            properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType);
            properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer);
            properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName);

            return this;
        }

        /**
         * Uses the same rule as withSelectedDevice, so the flag is true exactly when that method
         * reports a real device.
         */
        public MetricsPropertiesBuilder withDeviceSelected() {
            boolean isDeviceSelected = false;

            DeviceInstance selectedScreenDevice = selectedScreenDevice();
            if (selectedScreenDevice != null && !DeviceInstance.getLocalDevice().equals(selectedScreenDevice)) {
                isDeviceSelected = true;
            }

            properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isDeviceSelected);
            return this;
        }

        /**
         * Reports the session's current video, whereas withDeviceCardState reports the requested
         * one.
         */
        public MetricsPropertiesBuilder withDeviceCard() {
            return withVideo(MetricsLogger.deviceCardManager.getCurrentVideo());
        }

        public MetricsPropertiesBuilder withDeviceCardState() {
            return withVideo(MetricsLogger.deviceCardManager.getRequestedVideo());
        }

        /**
         * A null video writes "UNKNOWN" for all three keys. A present video's live flag is stored
         * as the string "true" or "false".
         */
        public MetricsPropertiesBuilder withVideo(VideoItem video) {
            String guid = "UNKNOWN";
            String videoTitle = "UNKNOWN";
            String videoIsLive = "UNKNOWN";

            if (video != null) {
                guid = video.getGuid();
                videoTitle = video.getTitle();
                videoIsLive = String.valueOf(video.isLive());
            }

            properties.put(MetricsProperties.Key.VIDEO_ID, guid);
            properties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle);
            properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, videoIsLive);

            return this;
        }

        /**
         * Each argument that is null or empty becomes "UNKNOWN" before it is stored, so all four
         * keys are always present.
         */
        public MetricsPropertiesBuilder withSessionInfo(String appVideoId, String sourceApplication, String remoteSessionId, String remoteReferrer) {
            if (appVideoId == null || appVideoId.isEmpty()) {
                appVideoId = "UNKNOWN";
            }

            properties.put(MetricsProperties.Key.VIDEO_ID, appVideoId);

            if (sourceApplication == null || sourceApplication.isEmpty()) {
                sourceApplication = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceApplication);

            if (remoteSessionId == null || remoteSessionId.isEmpty()) {
                remoteSessionId = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, remoteSessionId);

            if (remoteReferrer == null || remoteReferrer.isEmpty()) {
                remoteReferrer = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.REMOTE_REFERRER, remoteReferrer);

            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so later puts on the result, as
         * in logDeviceDiscovered, change the same object.
         */
        public MetricsProperties build() {
            return properties;
        }

        /**
         * Screen type comes from ViewHelper.isSmallScreen: small screens are reported as mobile,
         * all others as tablet.
         */
        public final void withDeviceDefaults() {
            MetricsProperties.Key remoteDeviceScreenType = ViewHelper.isSmallScreen(context) ? MetricsProperties.Key.mobile : MetricsProperties.Key.tablet;

            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, this.entryPoint);
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, remoteDeviceScreenType);
            properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.5.6-rc8");
            properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);
        }

        /**
         * Reads the static selection manager, so it needs a MetricsLogger to have been constructed
         * first.
         */
        public final DeviceInstance selectedScreenDevice() {
            return deviceSelectionManager.getCurrentDevice();
        }
    }
}
