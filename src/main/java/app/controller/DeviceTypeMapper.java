/*
 * Translates the app-level DeviceType of a DeviceInstance into the device package's DeviceType,
 * whose controllerClass and listenerClass ControllerBuilder reads. A static table, filled once at
 * class load, covers the mapped types. resolveDeviceType adds one config-dependent case on top of
 * the table lookup. A null instance and a type absent from the table both map to UNKNOWN rather
 * than null.
 */
package app.controller;

import java.util.HashMap;

import app.device.DeviceInstance;
import app.device.DeviceType;

import tv.belsario.config.api.ScreenDeviceConfig;

public class DeviceTypeMapper {
    /**
     * Public and mutable, so entries can be added or changed at run time. All but two keys map to
     * the same-named constant; TEST_DEVICE_WITH_CHROMECAST and SONY_ANDROID_TV both map to
     * CHROMECAST.
     */
    public static HashMap<DeviceType, device.DeviceType> DEVICE_TYPE_MAP = new HashMap<>();

    static {
        DEVICE_TYPE_MAP.put(DeviceType.ANDROID, device.DeviceType.ANDROID);
        DEVICE_TYPE_MAP.put(DeviceType.UNKNOWN, device.DeviceType.UNKNOWN);
        DEVICE_TYPE_MAP.put(DeviceType.BAD_DEVICE, device.DeviceType.BAD_DEVICE);
        DEVICE_TYPE_MAP.put(DeviceType.TEST_DEVICE, device.DeviceType.TEST_DEVICE);
        DEVICE_TYPE_MAP.put(DeviceType.TEST_DEVICE_WITH_CHROMECAST, device.DeviceType.CHROMECAST);
        DEVICE_TYPE_MAP.put(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL, device.DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL);
        DEVICE_TYPE_MAP.put(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, device.DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL);
        DEVICE_TYPE_MAP.put(DeviceType.TEST_DEVICE_PAIRING, device.DeviceType.TEST_DEVICE_PAIRING);
        DEVICE_TYPE_MAP.put(DeviceType.WAN_DEVICE, device.DeviceType.WAN_DEVICE);
        DEVICE_TYPE_MAP.put(DeviceType.WIFI_DEVICE, device.DeviceType.WIFI_DEVICE);
        DEVICE_TYPE_MAP.put(DeviceType.APPLETV, device.DeviceType.APPLETV);
        DEVICE_TYPE_MAP.put(DeviceType.ROKU, device.DeviceType.ROKU);
        DEVICE_TYPE_MAP.put(DeviceType.FIRETV, device.DeviceType.FIRETV);
        DEVICE_TYPE_MAP.put(DeviceType.CHROMECAST, device.DeviceType.CHROMECAST);
        DEVICE_TYPE_MAP.put(DeviceType.LG_NETCAST, device.DeviceType.LG_NETCAST);
        DEVICE_TYPE_MAP.put(DeviceType.LG_WEBOS, device.DeviceType.LG_WEBOS);
        DEVICE_TYPE_MAP.put(DeviceType.VIZIO_PELMENIX, device.DeviceType.VIZIO_PELMENIX);
        DEVICE_TYPE_MAP.put(DeviceType.VIZIO, device.DeviceType.VIZIO);
        DEVICE_TYPE_MAP.put(DeviceType.SONYTV_2014, device.DeviceType.SONYTV_2014);
        DEVICE_TYPE_MAP.put(DeviceType.SONY_ANDROID_TV, device.DeviceType.CHROMECAST);
        DEVICE_TYPE_MAP.put(DeviceType.SONY_BDP, device.DeviceType.SONY_BDP);
        DEVICE_TYPE_MAP.put(DeviceType.SAMSUNGTV_SMART, device.DeviceType.SAMSUNGTV_SMART);
        DEVICE_TYPE_MAP.put(DeviceType.SAMSUNGTV_TIZEN, device.DeviceType.SAMSUNGTV_TIZEN);
        DEVICE_TYPE_MAP.put(DeviceType.XBOX_ONE, device.DeviceType.XBOX_ONE);
    }

    /**
     * Only LG_WEBOS is config-sensitive. If the screen config's app type equals "full" ignoring
     * case, for example "FULL", the result is LG_WEBOS__FULL_APP. A null config, a null app type
     * or any other value falls through to the table value LG_WEBOS.
     */
    public static device.DeviceType resolveDeviceType(DeviceInstance inst, ScreenDeviceConfig screenConfig) {
        if(inst == null) return device.DeviceType.UNKNOWN;

        if(inst.getDeviceType().equals(DeviceType.LG_WEBOS)) {
            if(screenConfig != null &&  screenConfig.mAppType != null && screenConfig.mAppType.equalsIgnoreCase("full")) {
                return device.DeviceType.LG_WEBOS__FULL_APP;
            }
        }

        return lookupDeviceType(inst);
    }

    /**
     * The containsKey check guards the get, so a null instance or an unmapped type yields UNKNOWN.
     */
    public static device.DeviceType lookupDeviceType(DeviceInstance inst) {
        if(inst == null) return device.DeviceType.UNKNOWN;

        if(DEVICE_TYPE_MAP.containsKey(inst.getDeviceType())) {
            return DEVICE_TYPE_MAP.get(inst.getDeviceType());
        }

        return device.DeviceType.UNKNOWN;
    }
}
