/*
 * Models one discovered device by merging the discovery services held in its services map, keyed
 * by ServiceType. Callers first settle the type with resolveDeviceType or updateTypeFromService.
 * Then copyServiceDetails or copyFromPrimaryService fills the identity fields from the service
 * that type prefers, while the status checks read the required services the type lists. setOn,
 * setOff and setInvalid track the power state, the on count and the first on and off times.
 * Equality and hashing compare id, type, manufacturer and model fields ignoring case, compareTo
 * orders devices for display, and getLocalDevice builds a cached entry for the handset itself.
 */
package app.device;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.controller.ControllerFactory;
import app.devicecache.DeviceStateManagerHolder;
import app.poweron.PowerOnManager;
import device.SyncDeviceController;
import device2.GoogleCastDevice;
import device2.SamsungMsfDevice;
import device2.SsdpService;
import device2.BaseService;
import device2.ServiceStatus;
import device2.ServiceType;
import device2.TestService;
import device2.VizioCastDevice;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Logger;

/**
 * Fields are public and mutable, and onCount and the on/off timestamps stay consistent only when
 * state changes go through setOn and setOff rather than direct writes to state.
 */
public class DeviceInstance implements Comparable<DeviceInstance> {

    public static final String LOG_TAG = "b";

    /**
     * Placeholder for unset text fields; it is static but not final, so each instance built
     * afterward takes whatever value it holds at that moment.
     */
    public static String defaultValue = "UNKNOWN";

    public DeviceType deviceType;
    public String ipAddress;
    public String deviceId;

    /**
     * Null until saveIp copies ipAddress into it or useAlternateIp copies alternateIp into it;
     * formatTable prints a null here as NULL.
     */
    public String savedIp;
    public String alternateIp;

    public String friendlyName;
    public String deviceName;
    public String serialNumber;
    public String deviceVersion;

    public String modelName;
    public String modelNumber;
    public String manufacturer;
    public String firmware;

    /**
     * Filled only by the copyServiceDetails branches that copy the service's wifiSsid, wifiBssid,
     * wifiMac and ethMac, in that order.
     */
    public String extraInfo1;
    public String extraInfo2;
    public String extraInfo3;
    public String extraInfo4;
    /**
     * Neither constructor sets this, so it stays null until copyServiceDetails fills it from a
     * service URL.
     */
    public String extraData;

    public ServiceStatus state;
    /**
     * Counts transitions into ON made through setOn; calling setOn while already ON adds nothing.
     */
    public int onCount;
    public boolean active;
    /**
     * Keyed by ServiceType; isVerifying and copyServiceDetails look services up by key, while
     * hasAllRequiredServices and hasAllServicesValid scan the values by each service's serviceType
     * field.
     */
    public ConcurrentHashMap<ServiceType, BaseService> services;
    public PowerOnManager callback;
    /**
     * A value of -1 means not yet recorded; setOff and setOn write each timestamp only while it is
     * -1, so they keep the first off and first on times, not the latest.
     */
    public long offTimeMillis = -1;
    public long onTimeMillis = -1;

    /**
     * Starts at 0, and the copy constructor resets it to 0 instead of copying it.
     */
    public int retryCount;

    /**
     * Built lazily by ensureConnectionInfo while it is null.
     */
    public SyncDeviceController connectionInfo = null;

    /**
     * Holds the entry built by getLocalDevice on its first call.
     */
    public static DeviceInstance localInstance;

    /**
     * Every text field starts as defaultValue except extraData, savedIp and alternateIp, which
     * start null; the timestamps keep their -1 initializers.
     */
    public DeviceInstance() {
        services = new ConcurrentHashMap<ServiceType, BaseService>();
        connectionInfo = null;
        ipAddress = "0.0.0.0";
        friendlyName = deviceName = serialNumber = deviceVersion = defaultValue;
        modelName = modelNumber = manufacturer = firmware = defaultValue;
        extraInfo1 = extraInfo2 = extraInfo3 = extraInfo4 = defaultValue;
        deviceType = DeviceType.UNKNOWN;
        state = ServiceStatus.OFF;
        deviceId = defaultValue;
        onCount = 0;
        retryCount = 0;
        active = false;
        callback = null;
        savedIp = null;
        alternateIp = null;
    }

    /**
     * Calls this() first, so extraData and callback, which are not copied below, keep their null
     * defaults. The services map and controller are shared by reference with config, so a service
     * added to one instance's map shows in the other.
     */
    public DeviceInstance(DeviceInstance config) {
        this();
        this.services = config.services;
        this.connectionInfo = config.connectionInfo;
        this.ipAddress = config.ipAddress;
        this.deviceName = config.deviceName;
        this.friendlyName = config.friendlyName;
        this.serialNumber = config.serialNumber;
        this.deviceVersion = config.deviceVersion;

        this.modelName = config.modelName;
        this.modelNumber = config.modelNumber;
        this.manufacturer = config.manufacturer;
        this.firmware = config.firmware;

        this.extraInfo1 = config.extraInfo1;
        this.extraInfo2 = config.extraInfo2;
        this.extraInfo3 = config.extraInfo3;
        this.extraInfo4 = config.extraInfo4;

        this.state = config.state;
        this.onCount = config.onCount;
        this.retryCount = 0;
        this.active = config.active;
        this.savedIp = config.savedIp;
        this.alternateIp = config.alternateIp;
        this.deviceId = config.deviceId;
        this.deviceType = config.deviceType;
        this.offTimeMillis = config.offTimeMillis;
        this.onTimeMillis = config.onTimeMillis;
    }

    /**
     * Builds the entry once from android.os.Build values and then returns the same object. State
     * is set straight to ON instead of through setOn, so onCount stays 0 and onTimeMillis stays
     * -1.
     */
    public static DeviceInstance getLocalDevice() {
        if (localInstance == null) {
            localInstance = new DeviceInstance();
            localInstance.friendlyName = android.os.Build.MODEL;
            localInstance.serialNumber = android.os.Build.SERIAL;
            localInstance.modelName = android.os.Build.MODEL;
            localInstance.manufacturer = android.os.Build.MANUFACTURER;
            localInstance.deviceType = DeviceType.ANDROID;
            localInstance.state = ServiceStatus.ON;
        }

        return localInstance;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    /**
     * Example: going from OFF to ON at time t makes onCount 1 and onTimeMillis t; a later OFF and
     * then ON makes onCount 2, but onTimeMillis stays t. Coming from INVALID also counts as a
     * transition.
     */
    public void setOn() {
        if (state != ServiceStatus.ON) {
            state = ServiceStatus.ON;
            onCount++;
            if (onTimeMillis == -1) {
                onTimeMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Keeps no counter, unlike setOn; moving from INVALID to OFF also records offTimeMillis if it
     * is still -1.
     */
    public void setOff() {

        if (state != ServiceStatus.OFF) {

            state = ServiceStatus.OFF;
            if (offTimeMillis == -1) {
                offTimeMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Sets INVALID every time and leaves the counter and timestamps untouched.
     */
    public void setInvalid() {
        state = ServiceStatus.INVALID;
    }

    public boolean isOn() {
        return (state == ServiceStatus.ON);
    }

    public boolean isOff() {
        return (state == ServiceStatus.OFF);
    }

    public boolean isInvalid() {
        return (state == ServiceStatus.INVALID);
    }

    /**
     * Apart from the early return, gives true only when the allowed set holds the type's
     * mConfigName and DeviceFilter.matchesRegexRules accepts this device against the filters of
     * the type's screen config. A null set, a name missing from the set, or any exception along
     * the way (logged as a warning) gives false.
     */
    public boolean isAllowedByConfig2() {
        // When both BelsarioContext checks pass this way, every device is allowed without consulting
        // the config.
        if (BelsarioContext.getInstance().isHelpCardSuppressed() &&
                !BelsarioContext.getInstance().useCloudConfigForDeviceFilter()) {
            return true;
        }
        try {
            Set<?> allowedDevices = ConfigManager.getInstance().getAllowedDeviceSet();

            if (allowedDevices == null) {
                return false;
            }

            if (!allowedDevices.contains(deviceType.mConfigName)) {
                return false;
            }

            // Also, check by other properties
            return DeviceFilter.matchesRegexRules(getDeviceType().getScreenDeviceConfig().mFilters, this);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "isAllowedByConfig() - Error getting allowed device set from config!");
            return false;
        }
    }

    /**
     * UNIDENTIFIED takes priority: while the context is not active, the config is not consulted at
     * all.
     */
    public ConfigStatus getConfigStatus() {
        if (!BelsarioContext.getInstance().isActive()) {
            return ConfigStatus.UNIDENTIFIED;
        }
        if (isAllowedByConfig2()) {
            return ConfigStatus.ALLOWED;
        } else {
            return ConfigStatus.DISALLOWED;
        }
    }

    /**
     * Does nothing once the type is known; otherwise it takes the first service that reports a
     * known type. ConcurrentHashMap iteration order is unspecified, so when services report
     * different known types, which one wins is not fixed.
     */
    public void resolveDeviceType() {
        if (DeviceType.UNKNOWN != deviceType) {
            return;
        }

        for (BaseService aService : services.values()) {
            if (updateTypeFromService(aService)) {
                return;
            }
        }
    }

    /**
     * Returns true when the type is known after the call. A known type is never overwritten; an
     * UNKNOWN type is replaced by the service's type, which may itself be UNKNOWN and then gives
     * false.
     */
    public boolean updateTypeFromService(BaseService device) {

        if (DeviceType.UNKNOWN != deviceType) {
            return true;
        }

        deviceType = device.getDeviceType();
        if (DeviceType.UNKNOWN != deviceType) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prefers the DIAL service, else any one from the map, and overwrites the identity fields from
     * it, ignoring the device type. Unlike copyServiceDetails, it takes deviceId from the
     * service's deviceId rather than serviceUuid and puts macAddress into firmware. An empty map
     * leaves every field unchanged.
     */
    public void copyFromPrimaryService() {

        BaseService aService = services.get(ServiceType.DIAL);
        if (null == aService) {
            // If DIAL is not present, pick first service
            if (!services.isEmpty()) {
                // Index 0 of the snapshot is whichever service the map's iteration yields first.
                aService = services.values().toArray(new BaseService[0])[0];
            }
        }

        if (null != aService) {
            deviceId = aService.deviceId;
            friendlyName = aService.friendlyName;
            ipAddress = aService.ipAddress;
            manufacturer = aService.manufacturer;
            modelName = aService.modelName;
            modelNumber = aService.modelNumber;
            serialNumber = aService.serialNumber;
            firmware = aService.macAddress;
            deviceVersion = aService.deviceVersion;
        }

    }

    /**
     * Matches by each service's serviceType field, not by map key, and ignores status; an empty
     * required list gives true.
     */
    public boolean hasAllRequiredServices() {

        // Get list of required services for current device type
        ServiceType[] required = deviceType.getRequiredServices();
        for (ServiceType aReq : required) {
            boolean found = false;
            for (BaseService aService : services.values()) {
                if (aService.serviceType == aReq) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return false;
            }
        }
        return true;

    }

    /**
     * Only ON and VERIFYING count, so an empty map gives false.
     */
    public boolean hasActiveService() {
        for (BaseService aService : services.values()) {
            if (aService.status == ServiceStatus.ON
                    || aService.status == ServiceStatus.VERIFYING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with required {A, B}, A ON and B OFF gives true; A ON and B INVALID gives false,
     * because any INVALID wins; A present and B absent gives false. An empty required list gives
     * false, since nothing sets isVerifying.
     */
    public boolean isVerifying() {

        boolean isInvalid = false;
        boolean isVerifying = false;

        // Get list of required services for current device type
        ServiceType[] required = deviceType.getRequiredServices();
        // Check verification status of all required services
        for (ServiceType aReq : required) {
            BaseService foundService = services.get(aReq);
            if (null == foundService) {
                // A missing required service means the device is not verifying
                return false;
            } else {
                // Statuses other than VERIFYING, ON and INVALID match no case and leave both flags
                // as they are.
                switch (foundService.status) {

                    case VERIFYING:
                    case ON:
                        isVerifying = true;
                        break;

                    case INVALID:
                        isInvalid = true;
                        break;
                }
            }
        }

        // If there is any invalid service, return false
        if (isInvalid) {
            return false;
        }

        // Return true if any required service is ON or verifying
        if (isVerifying) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Each required type needs at least one service of that serviceType whose status is not
     * INVALID, and OFF counts as valid here. Example: two services of the same type, one INVALID
     * and one OFF, still pass.
     */
    public boolean hasAllServicesValid() {

        // Get list of required services for current device type
        ServiceType[] required = deviceType.getRequiredServices();
        for (ServiceType aReq : required) {
            boolean found = false;
            for (BaseService aService : services.values()) {
                if (aService.serviceType == aReq) {
                    if (aService.status != ServiceStatus.INVALID) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                return false;
            }
        }
        return true;

    }

    /**
     * Runs only once the type is known and every required service is present, then copies identity
     * fields from the service or services that the type's branch picks. Fields are written only
     * when the chosen service is in the map, so an absent service leaves earlier values in place.
     * Each cast throws ClassCastException if the stored service is not of the cast class.
     */
    public void copyServiceDetails() {

        if (DeviceType.UNKNOWN == deviceType) {
            return;
        }

        if (!hasAllRequiredServices()) {
            return;
        }

        // This branch takes identity from gc, then manufacturer and serial from dial; vc only
        // fills firmware, manufacturer and serial that still read UNKNOWN after those two steps.
        if (deviceType == DeviceType.CHROMECAST || deviceType == DeviceType.SONY_ANDROID_TV) {

            GoogleCastDevice gc = (GoogleCastDevice) services.get(ServiceType.GOOGLECAST);
            SsdpService dial = (SsdpService) services.get(ServiceType.DIAL);
            VizioCastDevice vc = (VizioCastDevice) services.get(ServiceType.VIZIOCAST);

            if (null != gc) {
                deviceId = gc.serviceUuid;
                friendlyName = gc.friendlyName;
                ipAddress = gc.ipAddress;
                modelName = gc.modelName;
                firmware = gc.macAddress;
                deviceVersion = gc.deviceVersion;
            }

            if (null != dial) {
                manufacturer = dial.manufacturer;
                serialNumber = dial.serialNumber;
            }

            if (null != vc) {
                // Example: with neither gc nor dial present, firmware is still UNKNOWN, so
                // vc.macAddress is taken; a value already copied from gc or dial is kept.
                firmware = "UNKNOWN".equalsIgnoreCase(firmware) ? vc.macAddress : firmware;
                manufacturer = "UNKNOWN".equalsIgnoreCase(manufacturer) ? vc.manufacturer : manufacturer;
                serialNumber = "UNKNOWN".equalsIgnoreCase(serialNumber) ? vc.serialNumber : serialNumber;
            }

        } else if (deviceType == DeviceType.VIZIO_PELMENIX) {

            VizioCastDevice vc = (VizioCastDevice) services.get(ServiceType.VIZIOCAST);

            if (null != vc) {
                deviceId = vc.serviceUuid;
                friendlyName = vc.friendlyName;
                ipAddress = vc.ipAddress;
                manufacturer = vc.manufacturer;
                modelName = vc.modelName;
                modelNumber = vc.modelNumber;
                serialNumber = vc.serialNumber;
                firmware = vc.macAddress;
                deviceVersion = vc.deviceVersion;
            }

        } else if (deviceType == DeviceType.APPLETV) {

            VizioCastDevice vc = (VizioCastDevice) services.get(ServiceType.AIRPLAY);

            if (null != vc) {
                deviceId = vc.serviceUuid;
                friendlyName = vc.friendlyName;
                ipAddress = vc.ipAddress;
                manufacturer = vc.manufacturer;
                modelName = vc.modelName;
                modelNumber = vc.modelNumber;
                serialNumber = vc.serialNumber;
                firmware = vc.macAddress;
                deviceVersion = vc.deviceVersion;
            }

        } else if (deviceType == DeviceType.SONYTV_2014) {

            SsdpService device = (SsdpService) services.get(ServiceType.SONY_SCALAR_WEB_API);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                firmware = device.macAddress;
                deviceVersion = device.deviceVersion;
            }
        } else if (deviceType == DeviceType.SAMSUNGTV_SMART) {
            // Identity fields come from the DIAL entry, but ipAddress and deviceVersion come only
            // from msf, so without msf they keep their earlier values.
            SamsungMsfDevice msf = (SamsungMsfDevice) services.get(ServiceType.SAMSUNG_MSF);
            SsdpService device = (SsdpService) services.get(ServiceType.DIAL);
            if (device != null) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                firmware = device.macAddress;
            }
            if (msf != null) {
                ipAddress = msf.ipAddress;
                deviceVersion = msf.deviceVersion;
            }
        } else if (deviceType == DeviceType.SAMSUNGTV_TIZEN) {

            // Read as the base type, so the wifi and ethernet fields are copied for any stored
            // class, and extraData is set only when the instanceof check below passes.
            BaseService device = services.get(ServiceType.SAMSUNG_MSF);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                extraInfo1 = device.wifiSsid;
                extraInfo2 = device.wifiBssid;
                extraInfo3 = device.wifiMac;
                extraInfo4 = device.ethMac;
                firmware = device.macAddress;
                if (device instanceof SamsungMsfDevice) {
                    extraData = ((SamsungMsfDevice) device).getServiceUrlWithoutScheme();
                }
                deviceVersion = device.deviceVersion;
            }

        } else if (deviceType == DeviceType.LG_NETCAST || deviceType == DeviceType.XBOX_ONE) {

            BaseService device = services.get(ServiceType.MEDIA_RENDERER);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                firmware = device.macAddress;
                deviceVersion = device.deviceVersion;
            }
        } else if (deviceType == DeviceType.LG_WEBOS) {

            BaseService device = services.get(ServiceType.LG_WEBOS);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                firmware = device.macAddress;
                deviceVersion = device.deviceVersion;
            }
        } else if (deviceType == DeviceType.ROKU) {

            BaseService device = services.get(ServiceType.ECP);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                // Only this branch fills deviceName, using the service's adId.
                deviceName = device.adId;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                extraInfo1 = device.wifiSsid;
                extraInfo2 = device.wifiBssid;
                extraInfo3 = device.wifiMac;
                extraInfo4 = device.ethMac;
                firmware = device.macAddress;
                deviceVersion = device.deviceVersion;
            }

        } else if (deviceType == DeviceType.WAN_DEVICE) {

            SsdpService device = (SsdpService) services.get(ServiceType.WAN_DEVICE);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                firmware = device.macAddress;
                deviceVersion = device.deviceVersion;
            }

        } else if (deviceType == DeviceType.WIFI_DEVICE) {

            SsdpService device = (SsdpService) services.get(ServiceType.WIFI_DEVICE);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                firmware = device.macAddress;
                deviceVersion = device.deviceVersion;
            }

        } else if (deviceType == DeviceType.TEST_DEVICE) {

            TestService device = (TestService) services.get(ServiceType.TEST);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                firmware = device.macAddress;
                deviceVersion = device.deviceVersion;
            }
        } else {

            // Any known type not matched above falls back to the DIAL entry.
            BaseService device = services.get(ServiceType.DIAL);

            if (null != device) {
                deviceId = device.serviceUuid;
                friendlyName = device.friendlyName;
                ipAddress = device.ipAddress;
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                modelNumber = device.modelNumber;
                serialNumber = device.serialNumber;
                firmware = device.macAddress;
                deviceVersion = device.deviceVersion;
            }
        }
    }

    /**
     * Names are compared, ignoring case, only when both are non-null; a null on either side skips
     * the name check. Example: Den and DEN with equal ipAddress and type give true; Den and Hall
     * give false whatever the addresses.
     */
    public boolean isSameDevice(DeviceInstance anotherDeviceConfig) {

        if (null != friendlyName && null != anotherDeviceConfig.friendlyName) {
            if (!friendlyName.equalsIgnoreCase(anotherDeviceConfig.friendlyName)) {
                return false;
            }
        }

        return ipAddress.equalsIgnoreCase(anotherDeviceConfig.ipAddress) && deviceType == anotherDeviceConfig.deviceType;
    }

    public void setConnectionInfo(SyncDeviceController connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /**
     * Creates the controller through ControllerFactory and caches it; when the factory returns
     * null, this returns false and the next call tries again.
     */
    public boolean ensureConnectionInfo() {
        if (connectionInfo != null) {
            return true;
        }

        connectionInfo = ControllerFactory.createController(this);

        return (connectionInfo != null);
    }

    // Intentionally does nothing
    public void update() {
    }

    public void saveIp() {
        savedIp = ipAddress;
    }

    /**
     * Overwrites savedIp, not ipAddress, so ipAddress keeps its discovered value.
     */
    public void useAlternateIp() {
        savedIp = alternateIp;
    }

    /**
     * Compares id, type, manufacturer, model name and model number, ignoring case. IP address,
     * name and state play no part, so two entries at different addresses can be equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other instanceof DeviceInstance) {
            DeviceInstance deviceConfig = (DeviceInstance) other;
            if (this.deviceId.equalsIgnoreCase(deviceConfig.deviceId) &&
                    this.deviceType == deviceConfig.deviceType &&
                    this.manufacturer.equalsIgnoreCase(deviceConfig.manufacturer) &&
                    this.modelName.equalsIgnoreCase(deviceConfig.modelName) &&
                    this.modelNumber.equalsIgnoreCase(deviceConfig.modelNumber)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Hashes the same five fields that equals compares, using caseInsensitiveHash so values that
     * differ only in case hash alike, matching equalsIgnoreCase.
     */
    @Override
    public int hashCode() {
        int result = caseInsensitiveHash(deviceId);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + caseInsensitiveHash(manufacturer);
        result = 31 * result + caseInsensitiveHash(modelName);
        result = 31 * result + caseInsensitiveHash(modelNumber);
        return result;
    }

    /**
     * Example: Ab and AB both give 31*97 + 98 = 3105. Folding each character through upper and
     * then lower case treats letters the way equalsIgnoreCase does; null gives 0.
     */
    private static int caseInsensitiveHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    /**
     * Sort order: the current device from DeviceStateManagerHolder comes first, then ON before
     * OFF, then every other type before the single type tested in the later branches, then
     * friendly name ignoring case. An INVALID device skips the power step and is ordered by type
     * and name.
     */
    @Override
    public int compareTo(@NonNull DeviceInstance d2) {

        DeviceInstance localDevice = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if (this.equals(localDevice)) {
            return -1;
        } else if (d2.equals(localDevice)) {
            return 1;
        }

        if (this.isOn() && d2.isOff()) {
            return -1;
        } else if (d2.isOn() && this.isOff()) {
            return 1;
        } else if (this.getDeviceType() != DeviceType.CHROMECAST && d2.getDeviceType() == DeviceType.CHROMECAST) {
            return -1;
        } else if (this.getDeviceType() == DeviceType.CHROMECAST && d2.getDeviceType() != DeviceType.CHROMECAST) {
            return 1;
        } else {
            return this.friendlyName.toLowerCase().compareTo(d2.friendlyName.toLowerCase());
        }
    }

    /**
     * Keeps the part before the first dash, so host-2 gives host; an address without a dash is
     * returned unchanged.
     */
    public String getBaseIpAddress() {
        if (ipAddress.contains("-")) {
            return ipAddress.split("-")[0];
        } else {
            return ipAddress;
        }
    }

    public enum ConfigStatus {
        ALLOWED, DISALLOWED, UNIDENTIFIED;

        /**
         * Returns a new array on each call, so changing it does not affect later calls.
         */
        public static ConfigStatus[] allStates() {
            return new ConfigStatus[]{ALLOWED, DISALLOWED, UNIDENTIFIED};
        }
    }

    /**
     * Builds one header row with each column cut to a fixed length (a 25-character name keeps its
     * first 20), then one line per service prefixed with " * " from toTableRow. A null savedIp or
     * alternateIp prints as NULL.
     */
    public String formatTable() {
        StringBuilder builder = new StringBuilder();

        String savedIpValue = savedIp != null ? savedIp : "NULL";
        String alternateIpValue = alternateIp != null ? alternateIp : "NULL";
        builder.append(String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s\n",
                state.getLabel(), friendlyName.substring(0, Math.min(friendlyName.length(), 20)), deviceType.toString().substring(0, Math.min(deviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)), modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 20)), ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                alternateIpValue.substring(0, Math.min(alternateIpValue.length(), 15)), savedIpValue.substring(0, Math.min(savedIpValue.length(), 15))
        ));

        for (BaseService service : services.values()) {
            builder.append(" * " + service.toTableRow());
        }

        return builder.toString();
    }

    public String toDisplayString() {
        return formatTable();
    }

    /**
     * Prefixes *** when isAllowedByConfig2 is false, so building this string consults the config.
     * It then lists the fields and appends each service's toDetailString.
     */
    public String toDetailedString() {

        StringBuilder builder = new StringBuilder();
        if (!isAllowedByConfig2()) {
            builder.append("***");
        }
        builder.append("\n[DeviceInstance " + state.getLabel() + "]" +
                "\n-----------------" +
                "\n[TYPE           ] " + deviceType +
                "\n[ID             ] " + deviceId +
                "\n---" +
                "\n[IPAddress      ] " + ipAddress +
                "\n[FriendlyName   ] " + friendlyName +
                "\n[SerialNumber   ] " + serialNumber +
                "\n---" +
                "\n[Manufacturer   ] " + manufacturer +
                "\n[ModelName      ] " + modelName +
                "\n[ModelNumber    ] " + modelNumber +
                "\n[DeviceVersion  ] " + deviceVersion +
                "\n-----------------");

        for (BaseService service : services.values()) {
            builder.append(service.toDetailString());
        }

        return builder.toString();
    }

}
