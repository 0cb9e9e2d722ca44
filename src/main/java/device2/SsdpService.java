/*
 * Turns an SSDP discovery response into a service record: the search target picks the ServiceType,
 * and WAN and WIFI types get a suffixed IP address that feeds the internal map ID. The USN, device
 * XML URL, server header and control URL are kept alongside the base fields, take part in
 * describe()-based equality and JSON round trips, and are added to the table and detail
 * renderings. getDeviceType() then classifies the service from its type plus manufacturer, model
 * and description text, using DeviceFilter pattern matching for some types.
 */
package device2;

import org.json.JSONObject;

import app.device.DeviceFilter;
import app.device.DeviceType;
import tv.belsario.utils.Logger;

/**
 * SsdpService holds the SSDP-specific attributes of a discovered device service.
 */
public class SsdpService extends BaseService {

    /**
     * Tag for this class's verbose and warning log lines.
     */
    public final static String TAG9 = "e";

    public static final String SEARCH_TARGET_KEY = "searchTarget";
    public static final String USN_KEY = "usn";
    public static final String XML_URL_KEY = "xmlURL";
    public static final String SERVICE_XML_KEY = "serviceXML";
    public static final String SERVER_KEY = "server";
    public static final String CONTROL_URL_KEY = "controlURL";


    public String searchTarget;
    public String usn;
    /**
     * URL for Device XML
     */
    public String xmlURL;
    public String server;
    /**
     * Set to the placeholder by the constructor and carried by copyFrom(); toJson() and fromJson()
     * do not include it.
     */
    public String fallbackValue;
    /**
     * URL for control API
     */
    public String controlURL;

    /**
     * Both the service UUID and device ID take the USN. The search target is compared
     * case-insensitively against a fixed list of strings, and any other value is logged at verbose
     * level and left UNKNOWN; searchTarget must be non-null, and only WAN and WIFI types change
     * ipAddr.
     */
    public SsdpService(String searchTarget, String ipAddr, String server, String USN, String
            xmlURL) {

        // Runs reset() first, so every field not set below keeps its placeholder, empty storage
        // map ID or ON status.
        super();

        serviceUuid = USN;
        deviceId = serviceUuid;

        if (searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
            serviceType = ServiceType.DIAL;
        } else if (searchTarget.equalsIgnoreCase("roku:ecp")) {
            serviceType = ServiceType.ECP;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:IRCC:1")) {
            serviceType = ServiceType.SONY_IRCC;
        } else if (searchTarget.equalsIgnoreCase("urn:lge-com:service:webos-second-screen:1")) {
            serviceType = ServiceType.LG_WEBOS;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
            serviceType = ServiceType.SONY_SCALAR_WEB_API;
        } else if (searchTarget.equalsIgnoreCase("upnp:rootdevice")) {
            serviceType = ServiceType.UPNP_ROOT;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:AVTransport:1")) {
            serviceType = ServiceType.AV_TRANSPORT;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:ConnectionManager:1")) {
            serviceType = ServiceType.CONNECTION_MANAGER;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:device:MediaRenderer:1")) {
            serviceType = ServiceType.MEDIA_RENDERER;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:service:RenderingControl:1")) {
            serviceType = ServiceType.RENDERING_CONTROL;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-upnp-org:device:WANDevice:1")) {
            serviceType = ServiceType.WAN_DEVICE;
        } else if (searchTarget.equalsIgnoreCase("urn:schemas-wifialliance-org:device:WFADevice:1")) {
            serviceType = ServiceType.WIFI_DEVICE;
        } else {
            Logger.v(TAG9, "Unknown SSDP Service type " + searchTarget);
            serviceType = ServiceType.UNKNOWN;
        }

        ipAddress = ipAddr;

        // WAN and WIFI UPnP devices get a suffixed address, so that the map ID derived
        // from the ip address below differs from the plain ip address.
        if (serviceType == ServiceType.WAN_DEVICE) {
            ipAddress += "-WAN";
        } else if (serviceType == ServiceType.WIFI_DEVICE) {
            ipAddress += "-WIFI";
        }
        // internalMapId becomes the possibly suffixed address, e.g. "host" with a WAN search
        // target gives "host-WAN".
        resetInternalMapId();

        this.searchTarget = searchTarget;
        this.server = server;
        usn = USN;
        this.xmlURL = xmlURL;
        fallbackValue = BaseService.s_unknownValue;
        controlURL = BaseService.s_unknownValue;

    }

    /**
     * Builds an empty record: "UNKNOWN" as search target matches no known type, so the type is
     * UNKNOWN and an unknown-type line is logged, and ipAddress and therefore internalMapId are
     * null.
     */
    public SsdpService() {
        this(BaseService.s_unknownValue, null, BaseService.s_unknownValue,
                BaseService.s_unknownValue,
                BaseService.s_unknownValue);
    }

    /**
     * The implicit super() runs reset() before copyFrom(), and this resolves to the SsdpService
     * overload, so both base and SSDP fields come from o.
     */
    public SsdpService(SsdpService o) {
        copyFrom(o);
    }

    /**
     * Overloads rather than overrides the base copyFrom(), so a call through a BaseService-typed
     * argument copies only the base fields. The base copy runs first, then the SSDP strings are
     * shared by reference.
     */
    public void copyFrom(SsdpService o) {
        super.copyFrom(o);
        searchTarget = o.searchTarget;
        usn = o.usn;
        xmlURL = o.xmlURL;
        server = o.server;
        fallbackValue = o.fallbackValue;
        controlURL = o.controlURL;
    }

    @Override
    public String describe() {
        // Appends the XML and control URLs, so isSameServiceAs() treats two SSDP services as the
        // same only when these also match, ignoring case.
        return String.format("%s %s %s", super.describe(), xmlURL, controlURL);
    }

    /**
     * Requires equal type, xmlURL and ipAddress ignoring case, plus a USN match: either the USNs
     * are equal or this service's derived UUID equals the other's USN. Only this side is derived,
     * so a.isSameUsnDevice(b) and b.isSameUsnDevice(a) can differ.
     */
    public boolean isSameUsnDevice(SsdpService o) {

        Logger.v(TAG9, "USN=" + usn + " other USN=" + o.usn);
        if (serviceType == o.serviceType && (usn.equalsIgnoreCase(o.usn) || deriveUuid()
                .equalsIgnoreCase(o.usn)) && xmlURL.equalsIgnoreCase(o.xmlURL) && ipAddress
                .equalsIgnoreCase(o.ipAddress)) {
            return true;
        }

        return false;
    }

    @Override
    public void resetInternalMapId() {
        super.resetInternalMapId();
    }

    /**
     * Returns "NONE" unless the USN has a second colon-separated part of at least 32 characters;
     * then it returns "uuid:" followed by the USN from index 29 onward. For example "uuid:abc" has
     * a second part of 3 characters and gives "NONE".
     */
    public String deriveUuid() {
        String derivedUuid = "NONE";
        final String[] strs = usn.split(":");
        if (strs.length >= 2 && strs[1].length() >= 32) {
            derivedUuid = "uuid:" + usn.substring(29, usn.length());
        }
        return derivedUuid;
    }

    @Override
    public DeviceType getDeviceType() {

        if (serviceType == ServiceType.UNKNOWN) {
            return DeviceType.UNKNOWN;
        }

        // Each text check lowercases a field and tests for a substring, so those fields must be
        // non-null; within a case the first matching check decides the result.
        switch (serviceType) {
            case ECP:
                return DeviceType.ROKU;
            case SONY_SCALAR_WEB_API:
                // The XML URL path check takes priority over the model number check.
                if (xmlURL.toLowerCase().contains("webapi/ssdp/dd.xml")) {
                    return DeviceType.SONY_ANDROID_TV;
                }
                if (modelNumber.toLowerCase().contains("bdp")) {
                    return DeviceType.BAD_DEVICE;
                }
                return DeviceType.SONYTV_2014;
            case LG_WEBOS:
                return DeviceType.LG_WEBOS;
            case MEDIA_RENDERER:
                if (manufacturer.toLowerCase().contains("lg")
                        && modelDescription.toLowerCase().contains("netcast")) {
                    return DeviceType.LG_NETCAST;
                } else {
                    DeviceType type = DeviceType.BAD_DEVICE;
                    // When the manufacturer and description test fails, the DeviceFilter patterns
                    // decide between the one matched type and BAD_DEVICE.
                    if (matchesDeviceType(DeviceType.XBOX_ONE)) {
                        type = DeviceType.XBOX_ONE;
                    }
                    return type;
                }
            // Order decides the result: one manufacturer test and a DeviceFilter check run before
            // the remaining manufacturer tests, and the final DeviceFilter check runs only when no
            // manufacturer test matched. The short two-letter substring test comes late, so it
            // only applies to manufacturers that no earlier test caught.
            case DIAL:
                if (manufacturer.toLowerCase().contains("roku")) {
                    return DeviceType.ROKU;
                } else if (matchesDeviceType(DeviceType.FIRETV)) {
                    return DeviceType.FIRETV;
                } else if (manufacturer.toLowerCase().contains("google")
                        && modelName.toLowerCase().contains("eureka")) {
                    return DeviceType.CHROMECAST;
                } else if (manufacturer.toLowerCase().contains("asus")
                        && modelName.toLowerCase().contains("nexus")) {
                    return DeviceType.CHROMECAST;
                } else if (manufacturer.toLowerCase().contains("sony")) {
                    if (modelDetails.toLowerCase().contains("blu-ray")) {
                        return DeviceType.SONY_BDP;
                    }
                    return DeviceType.BAD_DEVICE;
                } else if (manufacturer.toLowerCase().contains("vizio")) {
                    return DeviceType.BAD_DEVICE;
                } else if (manufacturer.toLowerCase().contains("samsung")) {
                    if (modelDetails.toLowerCase().contains("tizen")) {
                        return DeviceType.BAD_DEVICE;
                    }
                    return DeviceType.UNKNOWN;
                } else if (manufacturer.toLowerCase().contains("lg")) {
                    return DeviceType.BAD_DEVICE;
                } else if (matchesDeviceType(DeviceType.XBOX_ONE)) {
                    return DeviceType.XBOX_ONE;
                } else {
                    return DeviceType.UNKNOWN;
                }
            case WAN_DEVICE:
                return DeviceType.WAN_DEVICE;
            case WIFI_DEVICE:
                return DeviceType.WIFI_DEVICE;
            default:
                return DeviceType.UNKNOWN;
        }
    }

    @Override
    public JSONObject toJson() {
        // Starts from the base JSON and adds the SSDP keys on top of it.
        JSONObject json = super.toJson();

        try {
            json.put(SEARCH_TARGET_KEY, searchTarget);
            json.put(USN_KEY, usn);
            json.put(XML_URL_KEY, xmlURL);
            json.put(CONTROL_URL_KEY, controlURL);
            json.put(SERVER_KEY, server);
        } catch (Exception e) {
            Logger.w(TAG9, "Could not convert SSDPInstance to JSON");
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        // The base read catches its own errors, so these keys are still read when a base key was
        // missing; a missing key here stops at that key and leaves the later SSDP fields
        // unchanged.
        super.fromJson(json);

        try {
            searchTarget = json.getString(SEARCH_TARGET_KEY);
            server = json.getString(SERVER_KEY);
            usn = json.getString(USN_KEY);
            xmlURL = json.getString(XML_URL_KEY);
            controlURL = json.getString(CONTROL_URL_KEY);
        } catch (Exception e) {
            Logger.w(TAG9, "Could not convert JSON to SSDPInstance");
        }
    }

    @Override
    public String toTableRow() {

        // Replaces a null internalMapId with "NULL" in the field itself before formatting; other
        // null string fields that are truncated still throw.
        if (null == internalMapId) {
            internalMapId = "NULL";
        }

        // Wider layout than the base row: adds a 45-column search target, cuts the model number
        // and UUID to 15 characters and ends with the full xmlURL.
        String msg = String.format(
                "%-3s %-20s %-15s %-45s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                searchTarget.substring(0, Math.min(searchTarget.length(), 45)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid.substring(0, Math.min(serviceUuid.length(), 15)),
                xmlURL);

        return msg;
    }

    @Override
    public String toDetailString() {

        StringBuilder sb = new StringBuilder();

        // The base block ends with its closing separator, so the SSDP lines follow it; ipAddress
        // appears in both parts.
        String header = super.toDetailString();
        String msg = sb.append(header)//
                .append("\n[ST             ] ").append(searchTarget)//
                .append("\n[USN            ] ").append(usn)//
                .append("\n[IP             ] ").append(ipAddress)//
                .append("\n[Server         ] ").append(server)//
                .append("\n[URL            ] ").append(xmlURL)//
                .append("\n---")//
                .append("\n[ControlURL     ] ").append(controlURL)//
                .append("\n-----------------")//
                .toString();

        return msg;
    }

    /**
     * The result comes from DeviceFilter for the given type, so the type mapping depends on that
     * filter.
     */
    public final Boolean matchesDeviceType(DeviceType aDeviceType) {
        // Builds a fresh DeviceMatchPatterns on each call and passes this service with the
        // patterns for the requested type; the Boolean result is unboxed by the if tests in
        // getDeviceType().
        return DeviceFilter.isAllowedDevice(this, aDeviceType, new DeviceMatchPatterns().getPatterns(aDeviceType));
    }
}
