package app.device;

import java.util.Arrays;

import device2.ServiceType;

import tv.belsario.api.ScreenType;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;

import static device2.ServiceType.AIRPLAY;
import static device2.ServiceType.DIAL;
import static device2.ServiceType.ECP;
import static device2.ServiceType.GOOGLECAST;
import static device2.ServiceType.MEDIA_RENDERER;
import static device2.ServiceType.SAMSUNG_MSF;
import static device2.ServiceType.SONY_SCALAR_WEB_API;
import static device2.ServiceType.TEST;
import static device2.ServiceType.VIZIOCAST;

/**
 * The brand type of a device. Its name is the key of its section in the SDK config (the allowed
 * device set and {@link ScreenDeviceConfig}); {@code device.DeviceType} holds what each type can
 * do (see DeviceTypeMapper).
 */
public enum DeviceType {

    ANDROID("Android"),
    UNKNOWN("Unknown"),
    /**
     * Shares the "Unknown" display name with UNKNOWN but has its own config key, "BAD_DEVICE".
     */
    BAD_DEVICE("Unknown"),
    /**
     * The test types share one display name and differ only in their config keys.
     */
    TEST_DEVICE("Test Device", req(TEST)),
    TEST_DEVICE_WITH_CHROMECAST("Test Device", req(TEST)),
    TEST_DEVICE_WITH_NO_APP_INSTALL("Test Device", req(TEST)),
    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL("Test Device", req(TEST)),
    TEST_DEVICE_PAIRING("Test Device", req(TEST)),
    WAN_DEVICE("Router", req(ServiceType.WAN_DEVICE)),
    WIFI_DEVICE("Access Point", req(ServiceType.WIFI_DEVICE)),
    APPLETV("Apple TV", req(AIRPLAY)),
    /**
     * ROKU needs both ECP and DIAL before it counts as complete.
     */
    ROKU("Roku", req(ECP, DIAL)),
    FIRETV("Fire TV", req(DIAL)),
    /**
     * CHROMECAST has serviceTypes [GOOGLECAST, DIAL, VIZIOCAST]; only GOOGLECAST is required.
     */
    CHROMECAST("Chromecast", req(GOOGLECAST), DIAL, VIZIOCAST),
    LG_NETCAST("LG TV", req(MEDIA_RENDERER)),
    LG_WEBOS("LG TV", req(ServiceType.LG_WEBOS)),
    VIZIO_PELMENIX("VIZIO TV", req(VIZIOCAST)),
    VIZIO("VIZIO TV", req(DIAL)),
    SONYTV_2014("Sony TV", req(SONY_SCALAR_WEB_API)),
    SONY_ANDROID_TV("Sony TV", req(GOOGLECAST), DIAL, SONY_SCALAR_WEB_API),
    SONY_BDP("Sony Blu-ray Player", req(DIAL)),
    SAMSUNGTV_SMART("Samsung TV", req(SAMSUNG_MSF), DIAL),
    SAMSUNGTV_TIZEN("Samsung TV", req(SAMSUNG_MSF)),
    XBOX_ONE("Xbox One", req(DIAL, MEDIA_RENDERER));

    /** The key of this type in the SDK config, e.g. "ROKU". */
    public final String mConfigName;
    public final String displayName;
    /** A device of this type is complete once it has all of these. */
    public final ServiceType[] requiredServices;
    /** The required services and those that may add details. */
    public final ServiceType[] serviceTypes;
    /** Whether a device of this type can be woken over the network (see WakeOnLanSender). */
    public final boolean supportsPowerOn;

    /**
     * For ANDROID, UNKNOWN and BAD_DEVICE, both requiredServices and serviceTypes are empty.
     */
    DeviceType(String displayName) {
        this(displayName, new ServiceType[0]);
    }

    /**
     * For example, SAMSUNGTV_SMART yields requiredServices [SAMSUNG_MSF] and serviceTypes
     * [SAMSUNG_MSF, DIAL].
     */
    DeviceType(String displayName, ServiceType[] required, ServiceType... optional) {
        // The config key is the constant's name, so renaming a constant changes the config section
        // it reads.
        this.mConfigName = name();
        this.displayName = displayName;
        // The req array is kept as passed, and the getters return it and serviceTypes without
        // copying. A write through them changes the type everywhere.
        this.requiredServices = required;
        this.serviceTypes = Arrays.copyOf(required, required.length + optional.length);
        System.arraycopy(optional, 0, serviceTypes, required.length, optional.length);
        // True only for SONYTV_2014, matched by name, so a rename turns it off.
        this.supportsPowerOn = "SONYTV_2014".equals(name());
    }

    /**
     * A method cannot have two varargs lists, so req marks the required group apart from the
     * optional varargs.
     */
    private static ServiceType[] req(ServiceType... types) {
        return types;
    }

    /** The type whose config key is name, ignoring case; UNKNOWN when none is. */
    public static DeviceType fromString(String name) {
        for (DeviceType type : values()) {
            // equalsIgnoreCase(null) is false, so a null name returns UNKNOWN.
            if (type.mConfigName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The config section of this type, null if the config has none or is not fetched. */
    public ScreenDeviceConfig getScreenDeviceConfig() {
        try {
            // A ConfigDBException is turned into null, the same as having no section.
            return ConfigManager.getInstance().getScreenDeviceConfig(mConfigName);
        } catch (ConfigDBException e) {
            return null;
        }
    }

    public ServiceType[] getRequiredServices() {
        return requiredServices;
    }

    public ServiceType[] getServiceTypes() {
        return serviceTypes;
    }

    /** Whether a service of this type is of use to a device of this device type. */
    public boolean isRequiredService(ServiceType type) {
        // This checks serviceTypes, so optional services count as well as required ones.
        return Arrays.asList(serviceTypes).contains(type);
    }

    /** The screen type handed to the host app when it picks a stream for this device. */
    public ScreenType getScreenType() {
        ScreenType screenType = new ScreenType();
        screenType.setTypeName(mConfigName);
        return screenType;
    }
}
