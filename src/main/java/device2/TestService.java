/*
 * Builds a service with a caller-chosen device type and connector and fixed test strings for the
 * model and serial fields; getDeviceType() returns that type directly instead of classifying
 * attributes.
 */
package device2;

import app.appcontrol.AppStatusConfig;
import app.device.DeviceType;

// Test service with a fixed device type and placeholder attributes
public class TestService extends BaseService {

    public final DeviceType deviceType;
    public final AppStatusConfig connector;

    public TestService(final DeviceType deviceType,
                       final ServiceType serviceType,
                       final String friendlyName,
                       final String deviceId,
                       final String ipAddress,
                       final String internalMapId,
                       final AppStatusConfig connector) {

        // The implicit super() has already run reset(), so fields not assigned here, such as adId
        // and the WiFi fields, stay "UNKNOWN".
        this.deviceType = deviceType;
        this.serviceType = serviceType;
        this.ipAddress = ipAddress;
        this.internalMapId = internalMapId;
        this.deviceId = deviceId;

        serviceUuid = deviceId;
        storageMapId = "test_service";

        this.friendlyName = friendlyName;
        serialNumber = "test_serial_number";

        deviceServiceType = "test_device_service_type";
        deviceVersion = "test_device_version";

        modelName = "test_model_name";
        modelNumber = "test_model_number";
        modelDescription = "test_model_description";

        manufacturer = "test_manufacturer";

        macAddress = "test_mac_address";

        this.connector = connector;

        setStatusOn();
        // Runs last and sets internalMapId to ipAddress, replacing the value passed in as
        // internalMapId.
        resetInternalMapId();
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    public AppStatusConfig getConnector() {
        return connector;
    }
}
