/*
 * Builder collects a device uuid, description fields and extended-info strings, and build turns
 * them into an immutable endpoint. Each built endpoint gets its own copy of the extended-info map
 * behind a read-only view, so reusing a builder never changes an earlier endpoint. List values
 * travel through the same string map: the builder joins the items with commas and stringAsList
 * splits them back. Identity, hashing and the serialization choice depend only on the uuid and the
 * service id.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A service on a device: the device's uuid, the service's description fields and extended info
 * (text values by key; a list is kept as its items joined by commas). Two endpoints are equal
 * when they name the same service on the same device.
 */
public class ServiceEndpointImpl implements ServiceEndpoint {
    /**
     * Both the list joining in the builder and the splitting in stringAsList use this separator;
     * split reads it as a regular expression, where a comma matches itself.
     */
    private static final String LIST_SEPARATOR = ",";
    private final String uuid;
    private final String serviceId;
    private final String serviceName;
    private final int accessLevel;
    private final int security;
    private final int flags;
    private final short version;
    private final ExtendedInfo extendedInfo;

    private ServiceEndpointImpl(Builder builder) {
        uuid = builder.uuid;
        serviceId = builder.serviceId;
        serviceName = builder.serviceName;
        accessLevel = builder.accessLevel;
        security = builder.security;
        flags = builder.flags;
        version = builder.version;
        // The copy keeps the endpoint independent of later puts and removes on the builder's map.
        extendedInfo = new ExtendedInfo(new HashMap<String, String>(builder.extendedInfo));
    }

    /**
     * @return the items of a list kept in extended info; empty for null
     */
    public static List<String> stringAsList(String value) {
        // A null or empty value gives an empty list, so an empty joined list reads back as no
        // items.
        if (value == null || value.isEmpty()) {
            return new ArrayList<String>();
        }
        // Example: "tv,audio" gives ["tv", "audio"]. The fresh ArrayList lets callers add or
        // remove items, which the fixed-size Arrays.asList view would refuse.
        return new ArrayList<String>(Arrays.asList(value.split(LIST_SEPARATOR)));
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public int getSecurity() {
        return security;
    }

    public int getFlags() {
        return flags;
    }

    public short getVersion() {
        return version;
    }

    public ExtendedInfo getExtendedInfo() {
        return extendedInfo;
    }

    /**
     * A callback goes into thrift calls as the callback struct, any other endpoint as text.
     */
    @Override
    public String getSerializeAs() {
        // The choice rests on the service id alone.
        return WhisperLinkUtil.isCallback(serviceId) ? "DeviceCallback" : "ServiceEndpoint";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceEndpointImpl)) {
            return false;
        }
        ServiceEndpointImpl other = (ServiceEndpointImpl) o;
        // Name, version, flags and extended info are ignored, so endpoints that differ only there
        // are equal; a null id equals only a null id.
        return same(uuid, other.uuid) && same(serviceId, other.serviceId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields equals compares, so equal endpoints share a hash code;
        // null fields are allowed.
        return Arrays.hashCode(new Object[]{uuid, serviceId});
    }

    @Override
    public String toString() {
        // Prints the map itself rather than the ExtendedInfo wrapper.
        return "ServiceEndpoint(" + uuid + ", " + serviceId + ", " + extendedInfo.values + ")";
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static class ExtendedInfo {
        private final Map<String, String> values;

        private ExtendedInfo(Map<String, String> values) {
            // The view refuses changes made through getValues.
            this.values = Collections.unmodifiableMap(values);
        }

        /**
         * @return the value under the key, or null
         */
        public String getValue(String key) {
            return values.get(key);
        }

        public Map<String, String> getValues() {
            return values;
        }
    }

    public static class Builder {
        private String uuid;
        private String serviceId;
        private String serviceName;
        private int accessLevel;
        private int security;
        private int flags;
        private short version;
        private final Map<String, String> extendedInfo = new HashMap<String, String>();

        /**
         * Only the uuid is taken from the device.
         */
        public Builder fromDevice(Device device) {
            uuid = device.getUuid();
            return this;
        }

        /**
         * Takes the service's fields; its application data goes to extended info as "appData".
         */
        public Builder fromDescription(Description description) {
            serviceId = description.getSid();
            serviceName = description.getFriendlyName();
            accessLevel = description.getAccessLevel();
            security = description.getSecurity();
            flags = description.getFlags();
            version = description.getVersion();
            // A null appData removes any appData set earlier, through the null rule of
            // extendedInfo.
            return extendedInfo("appData", description.getAppData());
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder accessLevel(int accessLevel) {
            this.accessLevel = accessLevel;
            return this;
        }

        public Builder security(int security) {
            this.security = security;
            return this;
        }

        public Builder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder version(short version) {
            this.version = version;
            return this;
        }

        /**
         * A null value removes the key.
         */
        public Builder extendedInfo(String key, String value) {
            if (value == null) {
                extendedInfo.remove(key);
            } else {
                extendedInfo.put(key, value);
            }
            return this;
        }

        public Builder extendedInfo(String key, List<String> values) {
            StringBuilder joined = new StringBuilder();
            for (String value : values) {
                // A separator goes before each item once something is written. Example: ["a", "b",
                // "c"] becomes "a,b,c". An empty list becomes "", which is stored under the key
                // rather than removing it.
                joined.append(joined.length() > 0 ? LIST_SEPARATOR : "").append(value);
            }
            return extendedInfo(key, joined.toString());
        }

        public ServiceEndpointImpl build() {
            // Each build copies the map again, so one builder can make several independent
            // endpoints.
            return new ServiceEndpointImpl(this);
        }
    }
}
