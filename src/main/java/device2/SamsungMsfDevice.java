/*
 * Describes a Samsung MSF service found on the network, using sid and a service URL on top of the
 * shared service fields. The UUID doubles as sid, and the IP address doubles as internalMapId.
 * toJson and fromJson carry sid and serviceURL as extra keys. The model number decides between the
 * older smart-TV type and the Tizen type.
 */
package device2;

import org.json.JSONObject;

import app.device.DeviceType;
import tv.belsario.utils.Logger;

public class SamsungMsfDevice extends BaseService {
    public static final String TAG = "c";

    public static final String SID_KEY = "sid";
    public static final String SERVICE_URL_KEY = "serviceURL";

    public String sid, serviceUrl;

    public SamsungMsfDevice() {
        // The default instance uses the unknown marker for uuid and URL and a null IP, so
        // internalMapId is also null.
        this(s_unknownValue, null, s_unknownValue);
    }

    public SamsungMsfDevice(String uuid, String ipAddress, String serviceUrl) {
        super();
        this.serviceUuid = uuid;
        this.serviceType = ServiceType.SAMSUNG_MSF;
        this.ipAddress = ipAddress;
        this.internalMapId = ipAddress;
        this.sid = uuid;
        this.serviceUrl = serviceUrl;
    }

    public SamsungMsfDevice(SamsungMsfDevice device) {
        super();
        copyFrom(device);
    }

    public void copyFrom(SamsungMsfDevice device) {
        super.copyFrom(device);
        sid = device.sid;
        serviceUrl = device.serviceUrl;
    }

    @Override
    public String describe() {
        return String.format("%s %s %s", super.describe(), sid, serviceUrl);
    }

    // Return true if devices should be considered the same based on their properties
    public boolean isSameDevice(SamsungMsfDevice inst) {
        // Type, UUID, URL and IP must all match, with strings compared case-insensitively. A null
        // field on this instance throws, while a null on the other side makes equalsIgnoreCase
        // return false.
        if (serviceType == inst.serviceType &&
                serviceUuid.equalsIgnoreCase(inst.serviceUuid) &&
                serviceUrl.equalsIgnoreCase(inst.serviceUrl) &&
                ipAddress.equalsIgnoreCase(inst.ipAddress)) {
            return true;
        }
        return false;
    }

    @Override
    public DeviceType getDeviceType() {
        Logger.v(TAG, "Modelnumber = " + modelNumber);
        // Model numbers starting with "14" or, ignoring case, "linux" count as the older platform.
        // For example, "14_UE40" gives SAMSUNGTV_SMART and "T-KTM" gives SAMSUNGTV_TIZEN.
        if (modelNumber.startsWith("14") || modelNumber.toLowerCase().startsWith("linux")) {
            return DeviceType.SAMSUNGTV_SMART;
        } else {
            return DeviceType.SAMSUNGTV_TIZEN;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put(SID_KEY, sid);
            jsonObject.put(SERVICE_URL_KEY, serviceUrl);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return jsonObject;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        try {
            // getString throws on a missing key. If sid loads but serviceURL is missing, sid keeps
            // its new value and serviceUrl keeps its old one.
            sid = jsonObject.getString(SID_KEY);
            serviceUrl = jsonObject.getString(SERVICE_URL_KEY);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public String getServiceUrlWithoutScheme() {
        Logger.d(TAG, "service URL = " + serviceUrl);
        String serviceUrlWithoutScheme = "";
        if (serviceUrl != null) {
            serviceUrlWithoutScheme = serviceUrl.replace("http://", "");
            if (serviceUrlWithoutScheme.endsWith("/")) {
                serviceUrlWithoutScheme = serviceUrlWithoutScheme.substring(0, serviceUrlWithoutScheme.length() - 1);
            }
            Logger.d(TAG, "service URL without scheme = " + serviceUrlWithoutScheme);
        }
        return serviceUrlWithoutScheme;
    }

    @Override
    public String toTableRow() {
        // Each column is cut to its printed width so rows line up. The final serviceUrl column is
        // not cut.
        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-15s %-15s\n",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(), 15)),
                serviceUuid.substring(0, Math.min(serviceUuid.length(), 15)),
                serviceUrl
        );
    }

    @Override
    public String toDetailString() {
        return super.toDetailString() +
                "\n[SID            ] " + sid +
                "\n[IP             ] " + ipAddress +
                "\n[URL            ] " + serviceUrl +
                "\n-----------------";
    }

}
