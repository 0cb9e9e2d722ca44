package tv.belsario.homeos.discovery;

/**
 * The kind of a screen, named as in the SDK config.
 */
public enum HomeDeviceType {
    /**
     * The config matches these names exactly, so renaming a constant makes that config name read
     * as UNKNOWN.
     */
    ROKU, FIRETV, CHROMECAST, APPLETV, LG_NETCAST, LG_WEBOS, VIZIO, VIZIO_PELMENIX, SONYTV_2014,
    SONY_ANDROID_TV, SONY_BDP, SAMSUNGTV_SMART, SAMSUNGTV_TIZEN, XBOX_ONE, UNKNOWN;

    /**
     * @param configName the device type's name in the config, e.g. "ROKU"
     * @return the matching type, UNKNOWN for any other name or null
     */
    public static HomeDeviceType ofValue(String configName) {
        for (HomeDeviceType type : values()) {
            // The match is case-sensitive, so "roku" gives UNKNOWN.
            if (type.name().equals(configName)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
