/*
 * Builds a discovered-service record from a MediaRouter route by copying fields from the route's
 * CastDevice, and decides which device type it reports. A route whose model matches Vizio PelmeNix
 * filters is reported as BAD_DEVICE when that type is allowed and filtering is enabled. A "bravia"
 * model maps to SONY_ANDROID_TV, and everything else maps to CHROMECAST. The route and CastDevice
 * objects are kept only in memory. fromJson clears them, so a restored instance has no route, no
 * CastDevice and port 0.
 */
package device2;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceFilter;
import app.device.DeviceType;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

public class GoogleCastDevice extends BaseService {
    public static final String TAG = "b";

    public static final String SHOULD_FILTER_VIZIO_KEY = "data.items.discoveryModule.scanners.googleCast.shouldFilterGooglecastOfVizioPelmenix";
    public static final String VIZIO_FILTERS_KEY = "data.items.discoveryModule.scanners.googleCast.vizioPelmenixFilters";

    /**
     * These stay null when the device is created with no route or is restored from JSON.
     */
    public MediaRouter.RouteInfo routeInfo = null;
    public CastDevice castDevice = null;

    public int servicePort = 0;

    public GoogleCastDevice() {
        super();
        serviceType = ServiceType.GOOGLECAST;
    }

    public GoogleCastDevice(MediaRouter.RouteInfo routeInfo) {
        super();
        this.routeInfo = routeInfo;
        // When the route's extras carry no CastDevice, only serviceType is set. The identity and
        // address fields keep their base-class defaults.
        castDevice = CastDevice.getFromBundle(routeInfo.getExtras());
        serviceType = ServiceType.GOOGLECAST;
        if (castDevice != null) {
            serviceUuid = castDevice.getDeviceId();
            String addr = castDevice.getInetAddress().getHostAddress();
            Logger.i(TAG,"hostAddress " + addr);
            Logger.i(TAG, "isOnLocalNetwork " + castDevice.isOnLocalNetwork());
            Logger.i(TAG, "hasIPv4Address " + castDevice.hasIPv4Address());
            Logger.i(TAG, "hasIPv6Address " + castDevice.hasIPv6Address());
            ipAddress = TextUtils.isEmpty(addr) ? "0.0.0.0" : addr;
            internalMapId = ipAddress;
            isOnLocalNetwork = castDevice.isOnLocalNetwork();
            hasIpv6 = castDevice.hasIPv6Address();
            deviceId = castDevice.getDeviceId();
            deviceVersion = castDevice.getDeviceVersion();
            friendlyName = castDevice.getFriendlyName();
            modelName = castDevice.getModelName();
            servicePort = castDevice.getServicePort();
        }
    }

    public void copyFrom(GoogleCastDevice device) {
        super.copyFrom(device);
        routeInfo = device.routeInfo;
        castDevice = device.castDevice;
        servicePort = device.servicePort;
    }

    @Override
    public String describe() {
        return String.format("%s %s", super.describe(), castDevice == null ? "" : castDevice.toString());
    }

    @Override
    public DeviceType getDeviceType() {
        try {
            Set<?> allowedDevices = ConfigManager.getInstance().getAllowedDeviceSet();
            // The Vizio check runs only when VIZIO_PELMENIX's config name is in the allowed set.
            // Filtering defaults to true when the config key is missing.
            if (allowedDevices != null && allowedDevices.contains(DeviceType.VIZIO_PELMENIX.mConfigName)) {
                boolean shouldFilterVizio = JSONReader.getBoolean(ConfigManager.getInstance().getJson(),
                        SHOULD_FILTER_VIZIO_KEY, Boolean.TRUE);
                // Google Cast routes that match the Vizio model filters are reported as
                // BAD_DEVICE, so they are not listed twice when Vizio PelmeNix is allowed.
                if (shouldFilterVizio && isVizioPelmenix()) {
                    return DeviceType.BAD_DEVICE;
                }
            }
        } catch (ConfigDBException e) {
            // When config is unavailable, the Vizio check is skipped and classification falls
            // through to the model-name check.
            Logger.e("LOG_TAG", "Config is not active");
            Logger.wtf();
        }
        // The match is case-insensitive. "Sony BRAVIA 4K", for example, gives SONY_ANDROID_TV.
        if (modelName.toLowerCase().contains("bravia")) {
            return DeviceType.SONY_ANDROID_TV;
        }

        return DeviceType.CHROMECAST;
    }

    @VisibleForTesting
    public Boolean isVizioPelmenix() {
        try {
            JSONObject vizioModelFilter = new JSONObject();

            vizioModelFilter.put("property", "modelName");
            // matcher: regex for vizio model names, e.g., "M49x-D4"
            vizioModelFilter.put("matcher",
                    "^[A-Z][0-9][0-9]([a-z]|[0-9])*?-[A-Z][0-9]$");

            JSONArray defaultVizioModelFilterArray = new JSONArray();
            defaultVizioModelFilterArray.put(vizioModelFilter);

            JSONArray vizioModelFilterJSONArray = JSONReader.getJSONArray(ConfigManager.getInstance().getJson(),
                    VIZIO_FILTERS_KEY, defaultVizioModelFilterArray);

            ArrayList<ConcurrentHashMap<String, String>> vizioModelFilters = ScreenDeviceConfig
                    .deserializeFilters(vizioModelFilterJSONArray);

            // All filters must match
            return DeviceFilter.matchesAllFilterMaps(this, vizioModelFilters);
        } catch (JSONException e) {
            Logger.e(TAG, "JSON array while checking googlecast of vizio pelmenix");
            Logger.wtf();
            // A malformed filter counts as "not Vizio", so the route keeps its normal
            // classification.
            return Boolean.FALSE;
        }
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        try {
            // The cast-specific fields cannot be rebuilt from JSON, so they are reset instead of
            // being left over from an earlier state.
            routeInfo = null;
            castDevice = null;
            servicePort = 0;
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    @Override
    public String toDetailString() {
        // The CastDevice line is blank when the device has no CastDevice, for example after being
        // restored from JSON.
        return super.toDetailString() +
                "\n[CastDevice     ] " + (castDevice == null ? "" : castDevice.toString()) +
                "\n[IP Address     ] " + ipAddress +
                "\n[Service Port   ] " + servicePort +
                "\n-----------------";
    }

}
