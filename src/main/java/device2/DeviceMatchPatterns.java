/*
 * Gives, for each supported device type, a map from a device property name to a case-insensitive
 * regex that the property must match. FIRETV checks only the manufacturer. XBOX_ONE checks both
 * manufacturer and model name. Any other type gets an empty map. Each call builds a new map. A
 * null deviceType throws NullPointerException from the switch.
 */
package device2;

import java.util.concurrent.ConcurrentHashMap;

import app.device.DeviceType;

public class DeviceMatchPatterns {

    public ConcurrentHashMap<String, String> getPatterns(DeviceType deviceType) {
        switch (deviceType) {
            case FIRETV:
                return getFireTvPatterns(deviceType);
            case XBOX_ONE:
                return getXboxOnePatterns(deviceType);
        }

        return new ConcurrentHashMap<>();
    }

    public final ConcurrentHashMap<String, String> getFireTvPatterns(DeviceType dt) {
        ConcurrentHashMap<String, String> patternMap = new ConcurrentHashMap<>();
        patternMap.put("manufacturer", "^(?i).*(amazon).*$");

        return patternMap;
    }

    public final ConcurrentHashMap<String, String> getXboxOnePatterns(DeviceType dt) {
        ConcurrentHashMap<String, String> patternMap = new ConcurrentHashMap<>();
        // For example, a manufacturer of "Microsoft Corporation" and a model of "Xbox One S" match
        // both patterns.
        patternMap.put("manufacturer","^(?i).*(microsoft).*$");
        patternMap.put("modelName","^(?i).*(xbox one).*$");

        return patternMap;
    }
}
