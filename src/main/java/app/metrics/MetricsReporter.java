/*
 * Gathers device, network, session, location and video state into property maps and sends them as
 * named analytics events through one shared IMetrics sink. Each public log method creates a fresh
 * PropertiesBuilder, whose constructor first records environment, session, location and timezone
 * fields. The method then chains the add calls for its event and passes the built map to logEvent.
 * logEvent drops the event unless init or overrideMetrics has set metrics and enable or
 * overrideMetrics has set enabled. Two paths log later from callbacks, after a metadata fetch or
 * an app-install check, instead of before the method returns.
 */
package app.metrics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import activity.LayoutsHolder;
import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.device.DeviceType;
import app.discovery2.DeviceCache;
import app.imaging.ViewHelper;
import app.entrypoint.EntryPointHandler;
import media.VideoItem;
import session.VideoSessionManager;
import session.state.SessionState;

import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.BelsarioMetrics;
import tv.belsario.utils.CarrierInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONUtils;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Builds and logs metrics events.
 */

public class MetricsReporter {

  /**
   * Tag passed to every Logger call in this class and in its builder.
   */
  public static final String TAG = "b";

  /**
   * Gate read by logEvent. It starts false, so no event reaches the sink until enable or
   * overrideMetrics runs.
   */
  public static boolean enabled = false;

  /**
   * Sink that logEvent forwards to. It stays null until init or overrideMetrics assigns it, and
   * logEvent skips events while it is null.
   */
  public static IMetrics metrics;

  // ------------------------------------------------------------------------
  // Initialization
  // ------------------------------------------------------------------------

  public static void init(@NonNull final Context context) {

    // Creates the sink from the context and the config manager singleton but leaves enabled
    // unchanged, so enable must also be called before any event is sent.
    metrics = new BelsarioMetrics(context, ConfigManager.getInstance());

  }

  /**
   * To be used only for testing purpose.
   */
  @VisibleForTesting
  public static void overrideMetrics(@NonNull final Context context, IMetrics metrics) {

    // The context argument is not used. Both the sink and the gate are set here, so a test needs
    // no separate enable call.
    MetricsReporter.metrics = metrics;
    MetricsReporter.enabled = true;

  }

  /**
   * Only flips the gate. Events are still dropped while metrics is null.
   */
  public static void enable() {
    enabled = true;
  }

  public static void disable() {
    enabled = false;
  }

  // ------------------------------------------------------------------------
  // Interface
  // ------------------------------------------------------------------------

  public static void logLinkReceived(String videoId, String sourceApplication, String remoteSessionId, String remoteReferrer) {

    // The VIDEO_ID here comes from the link arguments through addLinkDetails, not from a
    // VideoItem.
    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addCurrentScreenSelection()
        .addSelectedScreenDevice()
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addLinkDetails(videoId, sourceApplication, remoteSessionId, remoteReferrer)
        .build();

    // Returns nothing. Whether the event was sent is only visible through logEvent's result and
    // log output.
    logEvent(MetricsEvent.VZB_LINK_RECEIVED, properties);

  }

  public static void logEntryPoint(VideoItem video, EntryPointHandler.Trigger entryPoint) {

    // setEntryPoint runs first. It stores the trigger in the builder's static field and overwrites
    // the SDK_ENTRY_POINT value that the constructor wrote.
    MetricsProperties properties = new PropertiesBuilder()
        .setEntryPoint(entryPoint)
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addCurrentScreenSelection()
        .addSelectedScreenDevice()
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addVideoDetails(video)
        .build();

    logEvent(MetricsEvent.SDK_ENTRY_POINT, properties);

  }

  public static void logDeviceSelectionCardShown() {

    // addPendingVideo describes the video that was requested in VideoSessionManager, which may
    // differ from the one playing.
    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addCurrentScreenSelection()
        .addSelectedScreenDevice()
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addPendingVideo()
        .build();

    logEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, properties);

  }

  public static void logCastIntroCardShown() {

    // Same properties as the device selection card event; only the event name differs.
    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addCurrentScreenSelection()
        .addSelectedScreenDevice()
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addPendingVideo()
        .build();

    logEvent(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN, properties);

  }

  public static void logSmartInstallCardShown(@NonNull final DeviceInstance smartInstallDevice) {

    // Describes the given device rather than the current selection. IS_SCREEN_DEVICE_SELECTED is
    // true whenever that device is not the local device.
    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addScreenSelection(smartInstallDevice)
        .addDeviceDetails(smartInstallDevice)
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .build();

    logEvent(MetricsEvent.SMART_INSTALL_CARD_SHOWN, properties);

  }

  public static void logDeviceSelected() {

    // Also records AUTO_SELECTED, which reflects whether the entry point session tracker already
    // holds a selected device.
    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addCurrentScreenSelection()
        .addSelectedScreenDevice()
        .addAutoSelected()
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addPendingVideo()
        .build();

    logEvent(MetricsEvent.DEVICE_SELECTED, properties);

  }

  public static void logStageTime(final MetricsEvent vzbEvent, final long previousStageTime, final long totalStageTime, final MetricsProperties flowParameter) {

    // flowParameter may be null, in which case addProperties adds nothing. The two timing keys are
    // written after the flow parameters.
    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addSelectedScreenDevice()
        .addCurrentScreenSelection()
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addProperties(flowParameter)
        .put(MetricsProperties.Key.PREVIOUS_STAGE_TIME, previousStageTime)
        .put(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime)
        .build();

    logEvent(vzbEvent, properties);

  }

  // Default no flow parameters
  public static void logStageTime(final MetricsEvent vzbEvent, final long previousStageTime, final long totalStageTime) {

    // Passes null flow parameters, so only the screen, timing and constructor fields are sent.
    logStageTime(vzbEvent, previousStageTime, totalStageTime, null);

  }

  public static void logStageFailure(final MetricsEvent vzbEvent, final MetricsEvent currentStage, final long currentStageTime, final long totalStageTime, BelsarioError error) {

    // A failure is recorded with the literal cancellation value "NONE" next to the error text
    // built in logStageResultWithDevice.
    logStageResult(vzbEvent, currentStage, currentStageTime, totalStageTime, "NONE", error);

  }

  public static void logStageFailureWithDevice(final MetricsEvent vzbEvent, final MetricsEvent currentStage, final long currentStageTime, final long totalStageTime, BelsarioError error, DeviceInstance device, MetricsProperties flowParams) {

    logStageResultWithDevice(vzbEvent, currentStage, currentStageTime, totalStageTime, "NONE", error, device, flowParams);

  }

  public static void logStageCancellation(final MetricsEvent vzbEvent, final MetricsEvent currentStage, final long currentStageTime, final long totalStageTime, final String cancellationValue) {

    // The error is null, so FAILURE_VALUE becomes the text of Key.NONE while the cancellation
    // value is kept as given.
    logStageResult(vzbEvent, currentStage, currentStageTime, totalStageTime, cancellationValue, null);

  }

  public static void logStageCancellationWithDevice(final MetricsEvent vzbEvent, final MetricsEvent currentStage, final long currentStageTime, final long totalStageTime, final String cancellationValue, DeviceInstance device, MetricsProperties flowParams) {

    logStageResultWithDevice(vzbEvent, currentStage, currentStageTime, totalStageTime, cancellationValue, null, device, flowParams);

  }

  public static void logStageResult(final MetricsEvent vzbEvent, final MetricsEvent currentStage, final long currentStageTime, final long totalStageTime, final String cancellationValue, BelsarioError error) {

    // No device and no flow parameters are given, so the current device is looked up by the method
    // it calls.
    logStageResultWithDevice(vzbEvent, currentStage, currentStageTime, totalStageTime, cancellationValue, error, null, null);

  }

  /**
   * Every failure and cancellation variant ends here. It writes the stage, the timing, the
   * cancellation value and the failure value after any flow parameters.
   */
  public static void logStageResultWithDevice(final MetricsEvent vzbEvent, final MetricsEvent currentStage, final long currentStageTime, final long totalStageTime, final String cancellationValue, BelsarioError error, DeviceInstance device, MetricsProperties flowParameter) {

    // Falls back to the current device. If that is also null, addDeviceDetails writes UNKNOWN
    // fields and addScreenSelection writes false.
    if (device == null) {
      // Device passed in could be null, fall back to the current selected device
      device = DeviceStateManagerHolder.getInstance().getCurrentDevice();
    }

    // Failure text is built from the error and, when present, its message. For example, an error
    // whose getError gives TIMEOUT and whose message is "no reply" yields "TIMEOUT:no reply"; with
    // a null message it yields just "TIMEOUT".
    String failureValue = MetricsProperties.Key.NONE.toString();
    if (error != null) {
      failureValue = error.getError() + (error.getMessage() != null ? ":" + error.getMessage() : "");
    }

    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addDeviceDetails(device)
        .addScreenSelection(device)
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addProperties(flowParameter)
        .put(MetricsProperties.Key.CURRENT_STAGE, currentStage)
        .put(MetricsProperties.Key.CURRENT_STAGE_TIME, currentStageTime)
        .put(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime)
        .put(MetricsProperties.Key.CANCELLATION_VALUE, cancellationValue)
        .put(MetricsProperties.Key.FAILURE_VALUE, failureValue)
        .build();

    logEvent(vzbEvent, properties);

  }

  public static void logNewTvView(VideoItem video) {

    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addCurrentScreenSelection()
        .addSelectedScreenDevice()
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addVideoDetails(video)
        .build();

    logEvent(MetricsEvent.NEW_TV_VIEW, properties);

  }

  public static void logNewMobileView(final VideoItem video) {

    logNewMobileViewWithOptions(video, null, true);

  }

  public static void logNewMobileViewAfterMetadata(final Object appVideo, final SmartPlayOptions smartPlayOptions, final boolean isFromSmartNotification) {

    // Wraps the app's video object in a VideoItem and waits for its metadata. The event is logged
    // only from onSuccess, so its video fields reflect the fetched metadata. On failure no event
    // is sent at all.
    final VideoItem v = new VideoItem();
    v.setAppVideo(appVideo);
    v.fetchMetadata(new ICommandCallback<VideoMetadata>() {
      @Override
      public void onSuccess(VideoMetadata data) {
        logNewMobileViewWithOptions(v, smartPlayOptions, isFromSmartNotification);
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.w(TAG, "Not logging new mobile view. Got error while trying to fetch metadata for " + appVideo);
      }
    });
  }

  /**
   * VIA_SMART_PLAY comes from the flag argument. When playOptions is non-null, addSmartPlayOptions
   * also writes IS_FROM_SMARTNOTIFICATION from the options, after any value the constructor took
   * from the session state.
   */
  public static void logNewMobileViewWithOptions(final VideoItem video, final SmartPlayOptions playOptions, final boolean isFromSmartNotification) {

    MetricsProperties properties = new PropertiesBuilder()
        .addScreenAvailability()
        .addAnyScreenAvailability()
        .addCurrentScreenSelection()
        .addSelectedScreenDevice()
        .addAllowedScreenDevices()
        .addAllScreenDevices()
        .addVideoDetails(video)
        .addSmartPlayOptions(playOptions)
        .put(MetricsProperties.Key.VIA_SMART_PLAY, isFromSmartNotification)
        .build();

    logEvent(MetricsEvent.NEW_MOBILE_VIEW, properties);

  }

  public static void logDeviceDiscoveryStarted() {

    // Only the constructor fields and distinct_id, set to the default network id, are sent. No
    // screen or video fields are added.
    String localId = Environment.getNetworkManager().getDefaultNetworkId();
    MetricsProperties properties = new PropertiesBuilder()
        .put(MetricsProperties.Key.distinct_id, localId)
        .build();

    logEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, properties);

  }

  public static void logDeviceDiscoveryUpdated() {

    // Same fields as the discovery-started event. logDeviceDiscovered also calls this method for
    // WAN and Wi-Fi devices.
    String localId = Environment.getNetworkManager().getDefaultNetworkId();
    MetricsProperties properties = new PropertiesBuilder()
        .put(MetricsProperties.Key.distinct_id, localId)
        .build();

    logEvent(MetricsEvent.DEVICE_DISCOVERY_UPDATED, properties);

  }

  public static void logDeviceDiscovered(final DeviceInstance device) {

    // A null device is ignored before its counter or any event is touched.
    if (device == null) {
      return;
    }

    // Caps events per DeviceInstance using its retryCount field. The limit comes from config and
    // defaults to 3. With a limit of 3, calls that see retryCount 0, 1 and 2 proceed and raise it.
    // The call that sees 3 returns here without logging.
    final long count = ConfigManager.getInstance().getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", 3);
    if (device.retryCount < count) {
      device.retryCount++;
    } else {
      Logger.v(TAG, "Not logging device discovered. Exceeds per device limit = " + count);
      return;
    }

    // For WAN and Wi-Fi devices, a discovery-updated event carrying the network id is sent before
    // the discovered event.
    if (DeviceType.WAN_DEVICE == device.deviceType || DeviceType.WIFI_DEVICE == device.deviceType) {
      // Bump up present network info
      logDeviceDiscoveryUpdated();
    }

    // addScreenDevice sets distinct_id to the device id. It adds only the fields that are non-null
    // on the device.
    final MetricsProperties properties = new PropertiesBuilder()
        .addScreenDevice(device)
        .addDeviceName()
        .build();

    // Placeholders cover devices of unknown type, devices not allowed by config, and devices
    // without connectionInfo. The block below replaces them only for devices that pass all of
    // these checks.
    properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
    properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
    properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");
    boolean requiresAppInstall = false;

    if (!device.getDeviceType().equals(DeviceType.UNKNOWN) && device.isAllowedByConfig2()) {
      if (device.connectionInfo != null) {
        requiresAppInstall = device.connectionInfo.isAppInstallable();
        properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, requiresAppInstall);
        // getAppId must not return null here, because isEmpty is called on it. An empty id is
        // reported as "UNKNOWN".
        properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, device.connectionInfo != null && !device.connectionInfo.getAppId().isEmpty() ? device.connectionInfo.getAppId() : "UNKNOWN");

        // When an install is required, the event is sent only from the callback, after
        // SCREEN_APP_INSTALLED is known. A failed check records false.
        if (requiresAppInstall) {
          device.connectionInfo.checkAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean installed) {
              Logger.d(TAG, "isAppInstalled on " + device.getDeviceType() + (installed ? " : YES" : " : NO"));
              // The callback writes into the same properties object built above, after this method
              // may already have returned.
              properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, installed);
              logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
            }

            @Override
            public void onFailure(BelsarioError error) {
              Logger.d(TAG, "Failed to fetch AppInstall status for " + device.getDeviceType() + " error " + error);
              properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
              logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
            }
          });
        }
      }
    }
    // The synchronous path logs exactly once here. The install-check path skips it, so the event
    // is not sent twice.
    if (!requiresAppInstall) {
      logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
    }
  }

  // ------------------------------------------------------------------------
  // Helpers
  // ------------------------------------------------------------------------

  public static boolean logEvent(final MetricsEvent event, final MetricsProperties properties) {

    // Returns true only when the event was handed to the sink. Otherwise it logs which of the two
    // conditions was missing and returns false.
    if (metrics != null && enabled) {
      Logger.d(TAG, String.format("Logging %s event", event.name()));
      metrics.log(event, properties);
      return true;
    } else {
      Logger.d(TAG, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s", event.name(), metrics != null, enabled));
      return false;
    }

  }

  // ------------------------------------------------------------------------
  // Helper class - Metrics properties builder
  // ------------------------------------------------------------------------

  public static class PropertiesBuilder {

    /**
     * Map that every add method writes into. build returns this same object, not a copy.
     */
    public MetricsProperties properties;

    /**
     * Static, so it is shared by all builders. setEntryPoint overwrites it for every later
     * builder.
     */
    public static EntryPointHandler.Trigger entryPoint = EntryPointHandler.Trigger.UNKNOWN;
    /**
     * Per-builder provider. It is still null when the constructor calls addGeoLocation, so each
     * builder creates its own provider whenever a context is available.
     */
    public GeoLocationProvider locationProvider;

    /**
     * The constructor order matters. addSessionInfo runs after addEnvironmentInfo and overwrites
     * its SDK_ENTRY_POINT whenever an entry point handler exists.
     */
    public PropertiesBuilder() {
      properties = new MetricsProperties();
      addEnvironmentInfo();
      addSessionInfo();
      addGeoLocation();
      addTimezone();
    }

    public PropertiesBuilder put(MetricsProperties.Key key, Object value) {
      properties.put(key, value);
      return this;
    }

    /**
     * Copies entries whose string keys match a Key constant name. For an unknown name, valueOf
     * throws. That entry is logged and skipped, and the loop continues with the rest.
     */
    public PropertiesBuilder addProperties(final MetricsProperties extraProperties) {
      if (extraProperties == null)
        return this;

      Iterator iter = extraProperties.getProperties().keys();
      while (iter.hasNext()) {
        try {
          String key = (String) iter.next();
          Object value = extraProperties.getProperties().get(key);
          properties.put(MetricsProperties.Key.valueOf(key), value);
        } catch (Exception e) {
          Logger.w(TAG, e.getLocalizedMessage());
        }
      }
      return this;
    }

    public PropertiesBuilder addDeviceName() {
      // Starts from the name IDUtils reports. It is replaced by the Bluetooth adapter name only
      // when the BLUETOOTH permission is granted. Any exception, such as a device with no adapter,
      // is logged and the earlier name is kept.
      String deviceName = IDUtils.getMyDeviceName();

      try {
        Context c = BelsarioContext.getInstance().getContext();
        if (c != null) {
          if (ContextCompat.checkSelfPermission(c, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            deviceName = BluetoothAdapter.getDefaultAdapter().getName();
          }
        }
      } catch (Exception ex) {
        Logger.w(TAG, ex.getLocalizedMessage());
      }

      properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, deviceName);
      return this;
    }

    public PropertiesBuilder addTimezone() {
      String tz = "";
      try {
        // Formats the current time's zone with the default time zone. If this throws, an empty
        // string is stored.
        SimpleDateFormat timeZoneFormat = new SimpleDateFormat("ZZZZ");
        tz = timeZoneFormat.format(new Date());

      } catch (Exception ex) {
        Logger.w(TAG, ex.getLocalizedMessage());
      }
      properties.put(MetricsProperties.Key.TIMEZONE, tz);
      return this;
    }

    public PropertiesBuilder addGeoLocation() {
      if (locationProvider == null) {
        Context c = BelsarioContext.getInstance().getContext();
        if (c != null) {
          locationProvider = new GeoLocationProvider(c);
        }
      }

      // A coordinate of exactly 0.0 is treated as missing. For example, latitude 0.0 and longitude
      // 12.5 give GEO_LAT "UNKNOWN" and GEO_LONG "12.5".
      double latitude = locationProvider != null ? locationProvider.getLatitude() : 0.0;
      double longitude = locationProvider != null ? locationProvider.getLongitude() : 0.0;

      String lat = latitude != 0.0 ? String.valueOf(latitude) : "UNKNOWN";
      String lon = longitude != 0.0 ? String.valueOf(longitude) : "UNKNOWN";
      properties.put(MetricsProperties.Key.GEO_LAT, lat);
      properties.put(MetricsProperties.Key.GEO_LONG, lon);
      return this;
    }

    public PropertiesBuilder setEntryPoint(EntryPointHandler.Trigger entryPoint) {
      // Writes the static field, so the change outlives this builder and is visible to all
      // builders.
      PropertiesBuilder.entryPoint = entryPoint;
      properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, PropertiesBuilder.entryPoint.toString());
      return this;
    }

    public PropertiesBuilder addScreenAvailability() {
      // True when the cache's allowedDevices list is non-empty. It says nothing about which device
      // is selected.
      properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, DeviceCache.getInstance().allowedDevices.size() > 0);
      return this;
    }

    public PropertiesBuilder addAnyScreenAvailability() {
      // Uses the cache's total device count, so devices outside the allowed list also count.
      properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, DeviceCache.getInstance().getDeviceCount() > 0);
      return this;
    }

    public PropertiesBuilder addAllScreenDevices() {
      // One entry per cached device, holding its type. Duplicates are kept, so two devices of the
      // same type appear twice.
      Collection<DeviceInstance> unfiltered = DeviceCache.getInstance().getDevices();

      JSONArray unfilteredDeviceNames = new JSONArray();
      for (DeviceInstance info : unfiltered) {
        unfilteredDeviceNames.put(info.getDeviceType());
      }

      properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, unfilteredDeviceNames);
      return this;
    }

    /**
     * Same shape as the all-devices list, restricted to the cache's allowedDevices.
     */
    public PropertiesBuilder addAllowedScreenDevices() {
      // Collect filtered discovered devices
      final List<DeviceInstance> filtered = DeviceCache.getInstance().allowedDevices;

      JSONArray filteredDeviceNames = new JSONArray();
      for (DeviceInstance info : filtered) {
        filteredDeviceNames.put(info.getDeviceType());
      }

      properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, filteredDeviceNames);
      return this;
    }

    public PropertiesBuilder addScreenDevice(DeviceInstance info) {

      // Unlike addDeviceDetails, this also sets distinct_id, so the event is keyed by the screen
      // device.
      properties.put(MetricsProperties.Key.distinct_id, info.deviceId);
      properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, info.deviceId);

      // getConfigStatus must be non-null for name() to succeed.
      properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, info.getConfigStatus().name());

      // SCREEN_DEVICE_FILTERED carries the device's active flag.
      properties.put(MetricsProperties.Key.SCREEN_DEVICE_FILTERED, info.active);

      // Each optional field is written only when non-null. A missing key means missing data; no
      // UNKNOWN placeholder is used.
      if (info.deviceName != null) {
        properties.put(MetricsProperties.Key.SCREEN_IDFA, info.deviceName);
      }

      if (info.friendlyName != null) {
        properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, info.friendlyName);
      }

      if (info.serialNumber != null) {
        properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, info.serialNumber);
      }

      if (info.extraInfo1 != null) {
        properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, info.extraInfo1);
      }

      if (info.extraInfo2 != null) {
        properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, info.extraInfo2);
      }

      if (info.extraInfo3 != null) {
        properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, info.extraInfo3);
      }

      if (info.extraInfo4 != null) {
        properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, info.extraInfo4);
      }

      if (info.extraData != null) {
        properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, info.extraData);
      }

      if (info.deviceVersion != null) {
        properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, info.deviceVersion);
      }

      if (info.modelName != null) {
        properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, info.modelName);
      }

      if (info.modelNumber != null) {
        properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, info.modelNumber);
      }

      if (info.manufacturer != null) {
        properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, info.manufacturer);
      }

      // The type is written as its enum name here. addDeviceDetails writes the DeviceType value
      // itself.
      if (info.getDeviceType() != null) {
        properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, info.getDeviceType().name());
      }

      if (info.getBaseIpAddress() != null) {
        properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, info.getBaseIpAddress());
      }

      return this;
    }

    public PropertiesBuilder addSelectedScreenDevice() {

      // Reads the current device from DeviceStateManagerHolder, the same source as
      // addCurrentScreenSelection.
      DeviceInstance selected = getSelectedScreenDevice();
      addDeviceDetails(selected);

      return this;
    }

    public PropertiesBuilder addDeviceDetails(DeviceInstance device) {

      // These defaults are kept for a null device or for the local device itself.
      DeviceType type = DeviceType.UNKNOWN;
      String manufacturer = "UNKNOWN";
      String modelName = "UNKNOWN";

      // The local device counts as no screen, so none of its fields are reported.
      if (device != null && !DeviceInstance.getLocalDevice().equals(device)) {
        type = device.getDeviceType();
        // manufacturer and modelName are copied as they are, so a null on the device replaces the
        // UNKNOWN default with null.
        manufacturer = device.manufacturer;
        modelName = device.modelName;

        properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId);

        properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getConfigStatus().name());

        if (device.deviceName != null) {
          properties.put(MetricsProperties.Key.SCREEN_IDFA, device.deviceName);
        }

        if (device.friendlyName != null) {
          properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.friendlyName);
        }

        if (device.serialNumber != null) {
          properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.serialNumber);
        }

        if (device.extraInfo1 != null) {
          properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.extraInfo1);
        }

        if (device.extraInfo2 != null) {
          properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, device.extraInfo2);
        }

        if (device.extraInfo3 != null) {
          properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.extraInfo3);
        }

        if (device.extraInfo4 != null) {
          properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.extraInfo4);
        }

        if (device.extraData != null) {
          properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.extraData);
        }

        if (device.deviceVersion != null) {
          properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.deviceVersion);
        }

        if (device.modelNumber != null) {
          properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.modelNumber);
        }

        if (device.getBaseIpAddress() != null) {
          properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.getBaseIpAddress());
        }
      }

      // These three keys are written on every call, whether the device was described or not.
      properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, type);
      properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer);
      properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName);

      return this;
    }

    public PropertiesBuilder addAutoSelected() {

      boolean autoSelected = false;

      // Assumes the entry point handler returns a non-null session state and tracker whenever the
      // handler itself is non-null.
      EntryPointHandler handler = LayoutsHolder.getPrimaryManager().getEntryPointManager();
      if (handler != null &&
          handler.getSessionState().getTracker().getSelectedDevice() != null) {
        autoSelected = true;
      }
      properties.put(MetricsProperties.Key.AUTO_SELECTED, autoSelected);

      return this;
    }

    public PropertiesBuilder addCurrentScreenSelection() {

      // Builds on the same current-device lookup as addSelectedScreenDevice, so both report on one
      // device.
      DeviceInstance selected = getSelectedScreenDevice();
      return addScreenSelection(selected);
    }

    public PropertiesBuilder addScreenSelection(DeviceInstance deviceToCheck) {

      // False for null and for the local device, true for any other device.
      boolean selectedStatus = deviceToCheck != null && !DeviceInstance.getLocalDevice().equals(deviceToCheck);

      properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, selectedStatus);
      return this;
    }

    public PropertiesBuilder addCurrentVideo() {
      // Describes the video currently playing. addPendingVideo uses the requested video instead.
      VideoItem current = VideoSessionManager.getInstance().getCurrentVideo();
      return addVideoDetails(current);
    }

    public PropertiesBuilder addPendingVideo() {
      VideoItem current = VideoSessionManager.getInstance().getRequestedVideo();
      return addVideoDetails(current);
    }

    public PropertiesBuilder addVideoDetails(VideoItem v) {

      // All three fields default to UNKNOWN for a null video. The live flag is stored as the text
      // "true" or "false".
      String id = "UNKNOWN";
      String title = "UNKNOWN";
      String live = "UNKNOWN";

      if (v != null) {
        id = v.getGuid();
        title = v.getTitle();
        live = String.valueOf(v.isLive());
      }

      properties.put(MetricsProperties.Key.VIDEO_ID, id);
      properties.put(MetricsProperties.Key.VIDEO_TITLE, title);
      properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, live);

      // Both custom helpers return at once for a null video, so only the three UNKNOWN fields are
      // written for it.
      addCustomMetadata(v);
      addCustomStreamInfo(v);

      return this;
    }

    public PropertiesBuilder addSmartPlayOptions(final SmartPlayOptions smartPlayOptions) {
      if (smartPlayOptions == null)
        return this;

      Logger.v(TAG, "Adding flow parameter isFromSmartNotification = " + smartPlayOptions.isFromSmartNotification);
      // Written from the options object. Callers that also put VIA_SMART_PLAY send both keys.
      properties.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, smartPlayOptions.isFromSmartNotification);

      String cardVisibility;
      // Maps each visibility value to a label. Any other value gets the same label as
      // ShowHideBasedOnConfiguration.
      switch (smartPlayOptions.smartPlayCardVisibility) {
        case SmartPlayCardVisibilityShowHideBasedOnConfiguration: {
          cardVisibility = "ShowHideBasedOnConfiguration";
          break;
        }
        case SmartPlayCardVisibilityForceShow: {
          cardVisibility = "ForceShow";
          break;
        }
        case SmartPlayCardVisibilityForceHide: {
          cardVisibility = "ForceHide";
          break;
        }
        default: {
          cardVisibility = "ShowHideBasedOnConfiguration";
        }
      }
      properties.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, cardVisibility);

      return this;
    }

    public PropertiesBuilder addCustomMetadata(VideoItem v) {
      if (v == null) {
        return this;
      }

      // Nested custom metadata is flattened, then its keys are given the CUSTOM_METADATA prefix
      // with "_" and merged into the map. If flattening throws, whatever reached flatObject is
      // still merged.
      if (v.getMetadata() != null && v.getMetadata().getCustomMetadata().length() > 0) {
        JSONObject flatObject = new JSONObject();
        try {
          JSONUtils.flatten(null, v.getMetadata().getCustomMetadata(), flatObject);
        } catch (JSONException e) {
          Logger.e(TAG, "Error flattening custommetadata keys : " + e.getLocalizedMessage());
        }
        MetricsProperties m = JSONUtils.prefixAttributeKeysWith("CUSTOM_METADATA", "_", flatObject);
        properties.combine(m);
      }
      return this;
    }

    public PropertiesBuilder addCustomStreamInfo(VideoItem v) {
      if (v == null) {
        return this;
      }

      // Same flatten, prefix and merge steps as addCustomMetadata, using the stream info and the
      // CUSTOM_STREAMINFO prefix.
      if (v.getStreamInfo() != null && v.getStreamInfo().getCustomStreamInfo().length() > 0) {
        JSONObject flatObject = new JSONObject();
        try {
          JSONUtils.flatten(null, v.getStreamInfo().getCustomStreamInfo(), flatObject);
        } catch (JSONException e) {
          Logger.e(TAG, "Error flattening customstreaminfo keys : " + e.getLocalizedMessage());
        }
        MetricsProperties m = JSONUtils.prefixAttributeKeysWith("CUSTOM_STREAMINFO", "_", flatObject);
        properties.combine(m);
      }
      return this;
    }

    public PropertiesBuilder addLinkDetails(final String videoId, final String sourceApplication, final String remoteSessionId, final String remoteReferrer) {

      // Null or empty arguments are each reported as UNKNOWN.
      String v = videoId != null && !videoId.isEmpty() ? videoId : "UNKNOWN";
      String s = sourceApplication != null && !sourceApplication.isEmpty() ? sourceApplication : "UNKNOWN";
      String r = remoteSessionId != null  && !remoteSessionId.isEmpty() ? remoteSessionId : "UNKNOWN";
      String ref = remoteReferrer != null && !remoteReferrer.isEmpty() ? remoteReferrer : "UNKNOWN";

      properties.put(MetricsProperties.Key.VIDEO_ID, v);
      properties.put(MetricsProperties.Key.SOURCE_APPLICATION, s);
      properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, r);
      properties.put(MetricsProperties.Key.REMOTE_REFERRER, ref);

      return this;
    }

    public MetricsProperties build() {
      // Returns the live map, so any add call made on the builder afterwards changes what was
      // returned.
      return properties;
    }

    //-------------------------------------------------------------------------
    // Helpers
    //-------------------------------------------------------------------------

    public final void addEnvironmentInfo() {

      // Collect environment info

      EntryPointHandler.Trigger entryPoint = LayoutsHolder.getPrimaryManager().getWorkflowState();

      // The workflow state of the primary manager is the first SDK_ENTRY_POINT value.
      // addSessionInfo may overwrite it during construction.
      properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint.toString());

      MetricsProperties.Key deviceScreenType = MetricsProperties.Key.UNKNOWN;

      // Without a context, the screen type stays UNKNOWN. CarrierInfo below is still built with
      // the null context.
      Context c = BelsarioContext.getInstance().getContext();
      if (c != null) {
        if (!ViewHelper.isTablet(c)) {
          deviceScreenType = MetricsProperties.Key.mobile;
        } else {
          deviceScreenType = MetricsProperties.Key.tablet;
        }
      }

      properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, deviceScreenType);
      properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.5.6-rc8");
      properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);

      CarrierInfo carrierInfo = new CarrierInfo(c);
      properties.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS, carrierInfo.getRegisteredCarriers());
      properties.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS, carrierInfo.getCurrentCarriers());

      NetworkInfo networkInfo = Environment.getNetworkInfo();

      String sessionId = networkInfo.getSessionId();

      // SSID, BSSID, the addresses and the Wi-Fi on count are gathered only when connected to the
      // local network. Otherwise they stay empty or zero.
      boolean connected = networkInfo.isConnectedToLocalNetwork();
      int onCount = 0;
      String ssid = "";
      String bssid = "";
      String ipv4 = "";
      String ipv6 = "";
      if (connected) {
        // Collect wifi related info
        onCount = Environment.getNetworkManager().getWifiOnCount();
        ssid = networkInfo.getSsid();
        bssid = networkInfo.getBssid();

        try {
          // A config read failure leaves the address empty, and it is reported as UNKNOWN below.
          ipv4 = ConfigManager.getInstance().getExternalIPV4Address();
        } catch (ConfigDBException e) {
          ipv4 = "";
        }

        try {
          ipv6 = ConfigManager.getInstance().getIPv6Address();
        } catch (ConfigDBException e) {
          ipv6 = "";
        }
      }

      properties.put(MetricsProperties.Key.WIFI_CONNECTED, connected);
      // TextUtils.isEmpty treats null the same as empty, so either case is reported as UNKNOWN.
      properties.put(MetricsProperties.Key.WIFI_SSID, TextUtils.isEmpty(ssid) ? "UNKNOWN" : ssid);
      properties.put(MetricsProperties.Key.WIFI_BSSID, TextUtils.isEmpty(bssid) ? "UNKNOWN" : bssid);
      properties.put(MetricsProperties.Key.WIFI_ON_COUNT, onCount);
      properties.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS, TextUtils.isEmpty(ipv4) ? "UNKNOWN" : ipv4);
      properties.put(MetricsProperties.Key.IPV6_ADDRESS, TextUtils.isEmpty(ipv6) ? "UNKNOWN" : ipv6);
      properties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, TextUtils.isEmpty(sessionId) ? "UNKNOWN" : sessionId);

      List<String> discoveredWAN = new ArrayList<>();
      List<String> discoveredWIFI = new ArrayList<>();

      for (DeviceInstance device : DeviceCache.getInstance().getDevices()) {
        // Builds one summary per device. A null field is printed as "null", for example
        // "id::42--fn::null--man::...".
        String summary = String.format("id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                device.deviceId,
                device.friendlyName,
                device.manufacturer,
                device.modelName,
                device.modelNumber,
                device.serialNumber
                );

        // Only WAN and Wi-Fi devices are summarised. Devices of other types appear in neither
        // list.
        if (device.deviceType == DeviceType.WAN_DEVICE) {
          discoveredWAN.add(summary);
        } else if (device.deviceType == DeviceType.WIFI_DEVICE) {
          discoveredWIFI.add(summary);
        }
      }

      properties.put(MetricsProperties.Key.WANS, discoveredWAN);
      properties.put(MetricsProperties.Key.WIFIS, discoveredWIFI);

    }

    public final void addSessionInfo() {

      EntryPointHandler handler = LayoutsHolder.getPrimaryManager().getEntryPointManager();
      if (handler != null) {
        // Runs only when an entry point handler exists. It replaces SDK_ENTRY_POINT with the
        // session status and adds the session's smart play options, which may be null and then add
        // nothing.
        SessionState state = handler.getSessionState();

        // Collect entry point
        properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, state.getStatus());

        // Collect smart play options
        addSmartPlayOptions(state.getPlayOptions());
      }
    }

    public final DeviceInstance getSelectedScreenDevice() {

      // May return null or the local device. Callers such as addDeviceDetails handle both cases.
      return DeviceStateManagerHolder.getInstance().getCurrentDevice();
    }

  }

}
