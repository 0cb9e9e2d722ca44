package app.device;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import device2.BaseService;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Logger;

/**
 * device filtering logic: checks discovered services and device instances against
 * regex filter rules
 */
public class DeviceFilter {

    public static final String TAG = "AllowedDeviceFilter";

    public static final String MANUFACTURER_KEY = "manufacturer";
    public static final String FRIENDLY_NAME_KEY = "friendlyName";
    public static final String MODEL_NAME_KEY = "modelName";
    public static final String MODEL_NUMBER_KEY = "modelNumber";
    public static final String INTERNAL_IP_KEY = "internalIP";
    public static final String IS_ON_LOCAL_NETWORK_KEY = "isOnLocalNetwork";
    public static final String HAS_IPV6_KEY = "hasIPv6";

    /**
     * determines whether a device can be added to the known devices pool.
     * first, use the filters of the device type's ScreenDeviceConfig if it is in the config's allowed device set.
     * otherwise, use the given default inferDeviceFilters.
     *
     * @param service a BaseService instance representing the device being considered
     * @param deviceType the type of device
     * @param filters a spec giving the formatting rules that map a valid device.
     * @return boolean indicating whether the device is valid
     */
    public static boolean isAllowedDevice(@NonNull BaseService service, @NonNull DeviceType deviceType, @NonNull Map<String, String> filters) {
        Logger.v(TAG, "isServiceOfDeviceType "+ deviceType +" with default inferDeviceFilters "+ filters);
        try {
            // Any exception while reading the config is caught below, and the given default
            // filters are used instead, so config problems never block the final match.
            Set allowedDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();
            if (allowedDeviceSet != null) {
                if (allowedDeviceSet.contains(deviceType.mConfigName)) {
                    ScreenDeviceConfig config = deviceType.getScreenDeviceConfig();
                    if (config != null) {
                        final ArrayList<ArrayList<ConcurrentHashMap<String, String>>> meFilters = config.mMutuallyExclusiveFilters;
                        // Mutually exclusive filter groups take priority and return directly. The
                        // device passes if every map in at least one group matches; the single-map
                        // config filters and the defaults are not consulted.
                        if (meFilters != null && meFilters.size() > 0) {
                            Logger.v(TAG, "Use config inferDeviceFilters "+ meFilters);
                            return matchesAnyFilterGroup(service, meFilters);
                        } else {
                            final ConcurrentHashMap<String, String> configFilters = config.mFilters;
                            // Empty or null config filters fall back to the caller's defaults
                            // instead of replacing them.
                            if (configFilters != null && configFilters.size() > 0) {
                                Logger.v(TAG, "Use config inferDeviceFilters "+ configFilters);
                                filters = configFilters;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "EXCEPTION in fetching allowedDeviceSet/screenDeviceConfig from config");
        }

        // An empty rules map matches every service, since no field is checked.
        return matchesAllFields(service, filters);
    }

    /**
     * @param service a service that might be valid
     * @param filterGroups a set of groups of filtering rules
     * @return boolean indicating whether a matching group is found
     */
    public static boolean matchesAnyFilterGroup(@NonNull BaseService service, ArrayList<ArrayList<ConcurrentHashMap<String,String>>> filterGroups) {
        for (ArrayList<ConcurrentHashMap<String, String>> filterGroup : filterGroups) {
            if (matchesAllFilterMaps(service, filterGroup)) {
                return true;
            }
        }
        // An empty list of groups matches nothing.
        return false;
    }

    /**
     * @param service a service that might be valid
     * @param filters a rule-set for determining whether a service is valid
     * @return boolean indicating whether the service met all the filtering conditions
     */
    public static boolean matchesAllFilterMaps(@NonNull BaseService service, ArrayList<ConcurrentHashMap<String,String>> filters) {
        for (Map<String,String> map : filters) {
            if (!matchesAllFields(service, map)) {
                return false;
            }
        }
        // A group with no maps passes.
        return true;
    }

    /**
     * @param service a service discovered on the network that might be a valid target for casting
     * @param rules a set of rules that filter for device type or other relevant criteria
     * @return boolean that is true if the device should be added to the known-device pool
     */
    public static boolean matchesAllFields(@NonNull BaseService service, @NonNull Map<String,String> rules) {
        // Keys not listed in the switch are ignored, so an unknown or misspelled key never rejects
        // a service.
        for (Map.Entry<String,String> e : rules.entrySet()) {
            String key = e.getKey();
            String rulePattern = e.getValue();
            try {
                switch (key) {
                    case MANUFACTURER_KEY:
                        if (!regexMatches(service.manufacturer, rulePattern)) {
                            return false;
                        }
                        break;
                    case FRIENDLY_NAME_KEY:
                        if (!regexMatches(service.friendlyName, rulePattern)) {
                            return false;
                        }
                        break;
                    case MODEL_NAME_KEY:
                        if (!regexMatches(service.modelName, rulePattern)) {
                            return false;
                        }
                        break;
                    case MODEL_NUMBER_KEY:
                        if (!regexMatches(service.modelNumber, rulePattern)) {
                            return false;
                        }
                        break;
                    case INTERNAL_IP_KEY:
                        if (!regexMatches(service.ipAddress, rulePattern)) {
                            return false;
                        }
                        break;
                    case IS_ON_LOCAL_NETWORK_KEY:
                        // Boolean fields are compared by their string form, so a rule pattern such
                        // as "true" or "false" is expected here.
                        if (!regexMatches(service.isOnLocalNetwork.toString(), rulePattern)) {
                            return false;
                        }
                        break;
                    case HAS_IPV6_KEY:
                        if (!regexMatches(service.hasIpv6.toString(), rulePattern)) {
                            return false;
                        }
                        break;
                }
            } catch (Exception e2) {
                // An exception on one rule, such as a bad regex or a null boolean field, is logged
                // and that rule is skipped; it does not reject the service.
                Logger.e(TAG, "EXCEPTION while checking service filter");
            }
        }
        return true;
    }

    /**
     * @param filters a map giving the regexes to match
     * @param d a DeviceInstance to be filtered
     * @return boolean indicating whether the device passes all provided filters
     */
    public static boolean matchesRegexRules(@NonNull Map<String,String> filters, @NonNull DeviceInstance d) {
        // A null map is treated as no rules and passes. Only friendly name, model name and model
        // number are checked here; other keys are ignored.
        if (filters != null) {
            for (Map.Entry<String,String> e : filters.entrySet()) {
                String key = e.getKey();
                String rulePattern = e.getValue();
                try {
                    switch (key) {
                        case FRIENDLY_NAME_KEY:
                            if (!d.friendlyName.matches(rulePattern)) {
                                return false;
                            }
                            break;
                        case MODEL_NAME_KEY:
                            if (!d.modelName.matches(rulePattern)) {
                                return false;
                            }
                            break;
                        case MODEL_NUMBER_KEY:
                            if (!d.modelNumber.matches(rulePattern)) {
                                return false;
                            }
                            break;
                    }
                } catch (Exception e2) {
                    // A null device field or a bad pattern is logged and that rule is skipped, so
                    // the device can still pass.
                    Logger.e(TAG, "Error checking device filter");
                }
            }
        }
        return true;
    }

    /**
     * regex match a pattern with a given text
     *
     * @param text the test string
     * @param pattern the regex the text has to match
     * @return whether the text matches the pattern
     */
    @VisibleForTesting
    public static boolean regexMatches(@NonNull String text, @NonNull String pattern) {
        // A null value fails the match instead of throwing, so a service missing a field is
        // rejected by any rule on that field.
        if (text == null || pattern == null) {
            Logger.w(TAG, "FOUND NULL text or matcher while matching regex");
            return false;
        }
        // String.matches requires the whole text to match, so "TV" does not match "Smart TV"; use
        // ".*TV.*" to allow a partial match.
        return text.matches(pattern);
    }

}
