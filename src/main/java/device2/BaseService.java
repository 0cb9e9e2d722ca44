/*
 * Holds the common attributes of a discovered device service as public fields, with "UNKNOWN"
 * placeholders set by reset(). Instances move through a status lifecycle (on, off, invalid,
 * verifying), carry creation and verification timestamps, and can be copied field by field. They
 * are compared through the describe() string and round-tripped through JSON with toJson() and
 * fromJson(). The internal map ID comes from either the IP address or the storage map ID,
 * whichever switching method ran last. Text renderings produce fixed-width table rows, status
 * lines and multi-line detail blocks for logging.
 */
package device2;

import org.json.JSONObject;

import tv.belsario.utils.Logger;
import app.device.DeviceInstance;
import app.device.DeviceType;

/**
 * BaseService is the base class for all device service instances. It has
 * basic info that is needed irrespective of the device type. Basic operations on
 * instances like "equality", "copy", etc are also implemented here.
 */
public class BaseService {

    /**
     * Tag passed to Logger.w when JSON conversion fails in either direction.
     */
    public final static String TAG = "f";

    /**
     * JSON keys shared by toJson() and fromJson(); INTERNAL_IP_KEY carries ipAddress, not
     * internalMapId, which is not serialized at all.
     */
    public static final String SERVICE_TYPE_KEY = "serviceType";
    public static final String SERVICE_UUID_KEY = "serviceUUID";
    public static final String INTERNAL_IP_KEY = "internalIP";
    public static final String STORAGE_MAP_ID_KEY = "storageMapId";
    public static final String IDFA_KEY = "idfa";

    public static final String FRIENDLY_NAME_KEY = "friendlyName";
    public static final String SERIAL_NUMBER_KEY = "serialNumber";

    public static final String DEVICE_ID_KEY = "deviceID";
    public static final String DEVICE_SERVICE_TYPE_KEY = "deviceServiceType";
    public static final String DEVICE_VERSION_KEY = "deviceVersion";

    public static final String MODEL_NAME_KEY = "modelName";
    public static final String MODEL_NUMBER_KEY = "modelNumber";
    public static final String MODEL_DESCRIPTION_KEY = "modelDescription";
    public static final String MANUFACTURER_KEY = "manufacturer";

    public static final String WIFI_SSID_KEY = "wifiSSID";
    public static final String WIFI_BSSID_KEY = "wifiBSSID";
    public static final String WIFI_MAC_KEY = "wifiMAC";
    public static final String ETH_MAC_KEY = "ethMAC";

    public static final String IS_ON_LOCAL_NETWORK_KEY = "isOnLocalNetwork";
    public static final String HAS_IPV6_KEY = "hasIPv6";

    public static final String MAC_KEY = "mac";

    public static final String MODEL_DETAILS_KEY = "modelDetails";

    public static final String LAST_ACTIVE_TIME_KEY = "lastActiveTime";

    /**
     * Placeholder written into most string fields by reset() and by subclasses for values not yet
     * known; it is a non-final static, so assigning it changes what every later reset() writes.
     */
    public static String s_unknownValue = "UNKNOWN";


    /**
     * reset() clears this to null; copyFrom() and the JSON methods leave it untouched.
     */
    public DeviceInstance serviceInfo;

    /**
     * Device type
     */
    public ServiceType serviceType;

    /**
     * Device UUID (Used to determine matching)
     */
    public String serviceUuid;

    /**
     * IPv4 address of device
     */
    public String ipAddress;

    /**
     * internal map identifier for runtime matching of SSDP service instances.
     */
    public String internalMapId;

    /**
     * persistent map identifier used for storing found services.
     */
    public String storageMapId;

    /**
     * Device Advertising ID
     */
    public String adId;

    /**
     * Name for the device
     */
    public String friendlyName;

    /**
     * Device's serial number
     */
    public String serialNumber;

    /**
     * Device ID
     */
    public String deviceId;

    /**
     * Device service type - different from device type
     */
    public String deviceServiceType;

    public String deviceVersion;

    public String modelName;

    public String modelNumber;

    public String modelDescription;

    public String manufacturer;

    public String wifiSsid;

    public String wifiBssid;

    public String wifiMac;

    public String ethMac;

    /**
     * Is this device on the local network.
     */
    public Boolean isOnLocalNetwork;

    public Boolean hasIpv6;

    public String macAddress;

    /**
     * fromJson() reads this only when its key is present; otherwise it keeps its current value.
     */
    public String modelDetails;

    /**
     * Use this field to represent the status of the service
     */
    public ServiceStatus status;

    /**
     * Wall-clock milliseconds stamped by markCreated(); getAgeMillis() measures from it, and
     * copyFrom() carries it over so a copy reports the same age as its source.
     */
    public long createdTime;

    /**
     * Wall-clock milliseconds set by markVerifyStart(); -1 means verification has not started, as
     * set by resetVerifyState().
     */
    public long verifyStartTime;
    /**
     * Boolean marker managed by setFlag(), clearFlag() and resetVerifyState().
     */
    public boolean flagged;

    /**
     * Starts from the placeholder state of reset(), which also stamps createdTime with the current
     * time.
     */
    public BaseService() {
        reset();
    }

    /**
     * Copies from another instance without calling reset() first, so only the fields copyFrom()
     * assigns are set and the rest keep Java defaults (null, false, 0).
     */
    public BaseService(BaseService o) {
        copyFrom(o);
    }

    /**
     * Ends by stamping createdTime with the current time and resetting verification state
     * (verifyStartTime -1, flagged false), so a reset instance looks freshly created and
     * unverified.
     */
    public void reset() {
        serviceType = ServiceType.UNKNOWN;
        serviceUuid = s_unknownValue;
        ipAddress = s_unknownValue;

        // Map IDs start out empty
        internalMapId = "";
        storageMapId = "";
        adId = s_unknownValue;

        friendlyName = s_unknownValue;
        this.serialNumber = s_unknownValue;

        this.deviceId = s_unknownValue;

        this.deviceServiceType = s_unknownValue;
        this.deviceVersion = s_unknownValue;

        this.modelName = s_unknownValue;
        this.modelNumber = s_unknownValue;
        this.modelDescription = s_unknownValue;

        this.manufacturer = s_unknownValue;

        this.wifiSsid = s_unknownValue;
        this.wifiBssid = s_unknownValue;

        this.wifiMac = s_unknownValue;
        this.ethMac = s_unknownValue;

        this.isOnLocalNetwork = true;
        this.hasIpv6 = false;

        this.macAddress = s_unknownValue;

        modelDetails = s_unknownValue;

        status = ServiceStatus.ON;

        markCreated();
        resetVerifyState();

        serviceInfo = null;
    }

    /**
     * Assigns references directly, so strings and enum values are shared with o rather than
     * duplicated; a null o throws NullPointerException at the first read. SsdpService adds an
     * overload that calls this first.
     */
    public void copyFrom(BaseService o) {
        serviceType = o.serviceType;
        serviceUuid = o.serviceUuid;
        ipAddress = o.ipAddress;
        internalMapId = o.internalMapId;

        storageMapId = o.storageMapId;
        adId = o.adId;

        friendlyName = o.friendlyName;

        this.serialNumber = o.serialNumber;

        this.deviceId = o.deviceId;

        this.deviceServiceType = o.deviceServiceType;
        this.deviceVersion = o.deviceVersion;

        this.modelName = o.modelName;
        this.modelNumber = o.modelNumber;
        this.modelDescription = o.modelDescription;

        this.manufacturer = o.manufacturer;

        this.wifiSsid = o.wifiSsid;
        this.wifiBssid = o.wifiBssid;

        this.wifiMac = o.wifiMac;
        this.ethMac = o.ethMac;

        this.isOnLocalNetwork = o.isOnLocalNetwork;
        this.hasIpv6 = o.hasIpv6;

        this.macAddress = o.macAddress;

        this.status = o.status;

        this.createdTime = o.createdTime;

        this.verifyStartTime = o.verifyStartTime;
    }

    /**
     * Equality is by describe() text compared case-insensitively, and since describe() is
     * overridable, the subclass of this instance decides which fields count. For example "DIAL
     * uuid:a TV host host" and "dial UUID:A tv HOST host" are the same service.
     */
    public boolean isSameServiceAs(BaseService o) {
        if (describe().equalsIgnoreCase(o.describe())) {
            return true;
        }

        return false;
    }

    /**
     * Space-joined type, UUID, friendly name, IP address and internal map ID, e.g. "DIAL uuid:a TV
     * host host"; a null string field prints as "null", but a null serviceType throws.
     */
    public String describe() {
        return String.format("%s %s %s %s %s", serviceType.toString(), serviceUuid, friendlyName,
                ipAddress, internalMapId);
    }


    // Standard getter/setter for "Status"

    public void setStatusOn() {
        status = ServiceStatus.ON;
    }

    public void setStatusOff() {
        status = ServiceStatus.OFF;
    }

    public void setStatusInvalid() {
        status = ServiceStatus.INVALID;
    }

    public void setStatusVerifying() {
        status = ServiceStatus.VERIFYING;
    }

    public boolean isOn() {
        return (status == ServiceStatus.ON);
    }

    public boolean isOff() {
        return (status == ServiceStatus.OFF);
    }

    public boolean isInvalid() {
        return (status == ServiceStatus.INVALID);
    }

    public boolean isVerifying() {
        return (status == ServiceStatus.VERIFYING);
    }

    /**
     * Points the runtime map key at the IP address; a later useStorageMapId() call replaces it, so
     * whichever of the two ran last decides the key.
     */
    public void resetInternalMapId() {
        internalMapId = ipAddress;
    }

    /**
     * Points the runtime map key at the persisted storage map ID, which reset() leaves empty until
     * something assigns it.
     */
    public void useStorageMapId() {
        internalMapId = storageMapId;
    }

    /**
     * Sets the creation time for the device service
     */
    public void markCreated() {
        createdTime = System.currentTimeMillis();
    }

    /**
     * @return Returns the age of the service in milliseconds
     */
    public long getAgeMillis() {
        // Milliseconds since createdTime; e.g. created at 1000 and read at 4500 gives 3500.
        return System.currentTimeMillis() - createdTime;
    }

    /**
     * Mark the start of verification
     */
    public void markVerifyStart() {
        verifyStartTime = System.currentTimeMillis();
    }

    /**
     * Call this to reset verification related flags
     */
    public void resetVerifyState() {
        flagged = false;
        // -1 marks "not started"; getVerifyElapsed() does not check for it, so before
        // markVerifyStart() it returns the current time plus 1.
        verifyStartTime = -1;
    }

    /**
     * Call this to get the time elapsed since verification started
     */
    public long getVerifyElapsed() {
        // Example: started at 2000 and read at 2750 gives 750.
        return System.currentTimeMillis() - verifyStartTime;
    }

    /**
     * Set flag to true
     */
    public void setFlag() {
        flagged = true;
    }

    /**
     * Set flag to false
     */
    public void clearFlag() {
        flagged = false;
    }

    /**
     * Call this to find if the flag was set or not
     */
    public boolean isFlagged() {
        return flagged;
    }

    public DeviceType getDeviceType() {
        // Base services report UNKNOWN; subclasses override this to map their own attributes to a
        // device type.
        return DeviceType.UNKNOWN;
    }

    /**
     * Writes the identity, model, network and MAC fields under the key constants; status,
     * timestamps, flagged and internalMapId are not included. Any exception is logged and the
     * partly filled object is still returned, so callers get a non-null JSONObject.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(SERVICE_TYPE_KEY, serviceType.toString());
            json.put(SERVICE_UUID_KEY, serviceUuid);
            json.put(INTERNAL_IP_KEY, ipAddress);
            json.put(STORAGE_MAP_ID_KEY, storageMapId);
            json.put(IDFA_KEY, adId);

            json.put(FRIENDLY_NAME_KEY, friendlyName);
            json.put(SERIAL_NUMBER_KEY, serialNumber);

            json.put(DEVICE_ID_KEY, deviceId);
            json.put(DEVICE_SERVICE_TYPE_KEY, deviceServiceType);
            json.put(DEVICE_VERSION_KEY, deviceVersion);

            json.put(MODEL_NAME_KEY, modelName);
            json.put(MODEL_NUMBER_KEY, modelNumber);
            json.put(MODEL_DESCRIPTION_KEY, modelDescription);

            json.put(MANUFACTURER_KEY, manufacturer);

            json.put(WIFI_SSID_KEY, wifiSsid);
            json.put(WIFI_BSSID_KEY, wifiBssid);
            json.put(WIFI_MAC_KEY, wifiMac);
            json.put(ETH_MAC_KEY, ethMac);

            json.put(IS_ON_LOCAL_NETWORK_KEY, isOnLocalNetwork);
            json.put(HAS_IPV6_KEY, hasIpv6);

            json.put(MAC_KEY, macAddress);

            json.put(MODEL_DETAILS_KEY, modelDetails);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }

        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Fields are read in order, and a missing key or wrong type throws at that key; the exception
     * is caught and logged, leaving earlier fields with new values and later ones with old values.
     * serviceType must be an exact enum constant name, as written by toJson().
     */
    public void fromJson(JSONObject src) {
        try {
            serviceType = ServiceType.valueOf(src.getString(SERVICE_TYPE_KEY));
            serviceUuid = src.getString(SERVICE_UUID_KEY);
            ipAddress = src.getString(INTERNAL_IP_KEY);
            storageMapId = src.getString(STORAGE_MAP_ID_KEY);
            adId = src.getString(IDFA_KEY);

            friendlyName = src.getString(FRIENDLY_NAME_KEY);
            serialNumber = src.getString(SERIAL_NUMBER_KEY);

            deviceId = src.getString(DEVICE_ID_KEY);
            deviceServiceType = src.getString(DEVICE_SERVICE_TYPE_KEY);
            deviceVersion = src.getString(DEVICE_VERSION_KEY);

            modelName = src.getString(MODEL_NAME_KEY);
            modelNumber = src.getString(MODEL_NUMBER_KEY);
            // A missing modelDescription falls back to the placeholder rather than aborting the
            // remaining reads.
            modelDescription = (src.has(MODEL_DESCRIPTION_KEY)) ? src.getString(MODEL_DESCRIPTION_KEY) : s_unknownValue;

            manufacturer = src.getString(MANUFACTURER_KEY);

            wifiSsid = src.getString(WIFI_SSID_KEY);
            wifiBssid = src.getString(WIFI_BSSID_KEY);
            wifiMac = src.getString(WIFI_MAC_KEY);
            ethMac = src.getString(ETH_MAC_KEY);

            isOnLocalNetwork = src.getBoolean(IS_ON_LOCAL_NETWORK_KEY);
            hasIpv6 = src.getBoolean(HAS_IPV6_KEY);
            // A missing mac or modelDetails key leaves the current value in place instead of
            // failing the read.
            if (src.has(MAC_KEY)) {
                macAddress = src.getString(MAC_KEY);
            }
            if (src.has(MODEL_DETAILS_KEY)) {
                modelDetails = src.getString(MODEL_DETAILS_KEY);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public void fromJsonString(String json) {
        try {
            // Parse errors from the JSONObject constructor are caught here, and errors inside
            // fromJson() are caught there, so bad text only produces a log warning.
            fromJson(new JSONObject(json));
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * Keeps the text before the first dash, so a suffixed address such as "host-WAN" gives "host"
     * and an address without a dash is returned unchanged; a null ipAddress throws.
     */
    public String getBaseIpAddress() {
        String baseIpAddress = ipAddress;
        if (ipAddress.contains("-")) {
            final String[] components = ipAddress.split("-");
            baseIpAddress = components[0];
        }
        return baseIpAddress;
    }

    /**
     * Fixed-width row for tabular logs: each field is cut with substring(0, min(length, n)) and
     * padded by the format, so a 25-character friendly name shows its first 20 characters. Any
     * null string field that is truncated throws here.
     */
    public String toTableRow() {

        String msg = String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid);

        return msg;
    }

    /**
     * Unlike the table rows, this replaces a null internalMapId with "UNKNOWN" in the field
     * itself, so the change persists after the call; other null fields still throw.
     */
    public String toStatusLine() {
        if (null == internalMapId) {
            internalMapId = "UNKNOWN";
        }

        String msg = String.format("Status=%s Name=%s Type=%s IP=%s STG_ID=%s MAP_ID=%s UUID=%s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid);

        return msg;
    }

    /**
     * Same columns as toTableRow() with a leading label in parentheses padded to 5 characters,
     * e.g. "A" becomes "(A)  ".
     */
    public String toLabeledRow(final String label) {
        String msg = String
                .format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                         "(" + label + ")",
                         status.getLabel(),
                         friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                         serviceType.toString()
                                    .substring(0, Math.min(serviceType.toString().length(), 15)),
                         manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                         modelName.substring(0, Math.min(modelName.length(), 20)),
                         modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                         ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                         storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                         internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                         serviceUuid);

        return msg;
    }

    /**
     * Multi-line dump of the descriptive fields grouped by "---" separators; StringBuilder.append
     * prints null fields as "null" instead of throwing, but status must be non-null for
     * getLabel(). Subclasses append their own lines after this block.
     */
    public String toDetailString() {
        StringBuilder sb = new StringBuilder();

        String msg = sb//
                .append("\n[Service ").append(status.getLabel())
                        .append("]")//
                .append("\n-----------------")//
                .append("\n[TYPE           ] ").append(serviceType)//
                .append("\n[ID             ] ").append(serviceUuid)//
                .append("\n---")//
                .append("\n[ADID           ] ").append(adId)//
                .append("\n---")//
                .append("\n[IPAddress      ] ").append(ipAddress)//
                .append("\n[MapId(storage) ] ").append(storageMapId)//
                .append("\n[MapId(internal)] ").append(internalMapId)//
                .append("\n[FriendlyName   ] ").append(friendlyName)//
                .append("\n[SerialNumber   ] ").append(serialNumber)//
                .append("\n---")//
                .append("\n[DeviceID       ] ").append(deviceId)//
                .append("\n[ServiceType    ] ").append(deviceServiceType)//
                .append("\n[DeviceVersion  ] ").append(deviceVersion)//
                .append("\n---")//
                .append("\n[ModelName      ] ").append(modelName)//
                .append("\n[ModelDesc      ] ").append(modelDescription)//
                .append("\n[ModelNumber    ] ").append(modelNumber)//
                .append("\n[Manufacturer   ] ").append(manufacturer)//
                .append("\n---")//
                .append("\n[WiFi Name      ]").append(wifiSsid)//
                .append("\n[WiFi BSSID     ]").append(wifiBssid)//
                .append("\n[WiFi MAC       ]").append(wifiMac)//
                .append("\n[Eth  MAC       ]").append(ethMac)//
                .append("\n[IsOnLocalNtwrk ]").append(isOnLocalNetwork)//
                .append("\n[HasIPv6        ]").append(hasIpv6)//
                .append("\n[MacAddress     ] ").append(macAddress)//
                .append("\n---")//
                .append("\n-----------------")//
                .toString();

        return msg;
    }
}
