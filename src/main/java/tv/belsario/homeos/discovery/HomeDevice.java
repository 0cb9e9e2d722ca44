/*
 * Immutable record of one discovered screen; the constructor stores every detail once and the
 * getters only return them.
 */
package tv.belsario.homeos.discovery;

/**
 * A screen found on the network.
 */
public class HomeDevice {
    private final String deviceId;
    private final String friendlyName;
    private final String modelName;
    private final String modelNumber;
    private final String manufacturer;
    private final HomeDeviceType deviceType;

    /**
     * Stores the values as passed, with no null checks, so any getter may return null.
     */
    public HomeDevice(String deviceId, String friendlyName, String modelName, String modelNumber,
                      String manufacturer, HomeDeviceType deviceType) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.manufacturer = manufacturer;
        this.deviceType = deviceType;
    }

    /**
     * @return the id that HomeFlowOptions uses to pick this device
     */
    public String getDeviceId() {
        // HomeDevice defines no equals, so compare devices by this id rather than by object.
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public HomeDeviceType getDeviceType() {
        return deviceType;
    }
}
