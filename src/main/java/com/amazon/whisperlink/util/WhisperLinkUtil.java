/*
 * Gathers static helpers used around connections: methods that open a short-lived registrar
 * connection, make one call and close it in a finally block; builders of the registrar and device
 * manager descriptions; factories for servers and Thrift protocols; bit tests on security, flag
 * and access-level ints; and formatting of devices for log lines. The registrar lookups and
 * verifyConnectivity turn a TException into a log line and a null or no-op result, while
 * getRegistrarConnection and the callback add and remove pass it to the caller. Each registrar
 * call opens its own connection, so no connection is shared between calls.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TWhisperLinkHTTPRequestHeaderProtocol;
import com.amazon.whisperlink.transport.TWhisperLinkHTTPResponseHeaderProtocol;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Helpers over the local registrar, the local device and the connection conventions (protocol
 * names, security and access bits, callback service ids).
 */
public final class WhisperLinkUtil {
    private static final String TAG = "WhisperLinkUtil";
    /** Service ids the registrar assigns to callbacks start with this. */
    private static final String CALLBACK_SID_PREFIX = "wlink_cb_";
    private static final String REGISTRAR_SID = "amzn.reg";
    private static final String DEVICE_MANAGER_SID = "amzn.dmgr";
    /** Auth level hinted for a device on the same account as this one. */
    private static final int SAME_ACCOUNT_AUTH_LEVEL = 1337;
    /**
     * Limit used by truncateAppData; longer strings keep only their first 500 characters.
     */
    private static final int MAX_APP_DATA_LENGTH = 500;
    private static final String TCOMM_DEVICE_SERIAL = "tcommDeviceSerial";

    private WhisperLinkUtil() {
    }

    // Registrar

    /** A connection to this device's registrar, connected: its client is ready. */
    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection() throws TException {
        // Built with no device given; connect() runs before returning, so the caller gets a ready
        // client, owns closing the connection, and sees a failed connect as a TException.
        Connection<Registrar.Iface, Registrar.Client> conn = new Connection<Registrar.Iface, Registrar.Client>(
                getRegistrarServiceDescription(), new Registrar.Client.Factory());
        conn.connect();
        return conn;
    }

    /** The registrar is only for this device's applications: local and hidden. */
    public static Description getRegistrarServiceDescription() {
        // Because isServiceWithinAccessLevel strips HIDDEN and LOCAL, this description is left
        // with no restricted bits and passes that check for any auth level.
        return new Description(REGISTRAR_SID, null,
                AccessLevel.LOCAL.getValue() | AccessLevel.HIDDEN.getValue(),
                Security.NO_ENCRYPTION.getValue(), Flags.EMPTY_FLAGS.getValue(), (short) 1);
    }

    /** The device manager exchanges services with other devices: hidden, not local. */
    public static Description getDeviceManagerServiceDescription() {
        // Only HIDDEN is set, so isServiceWithinAccessLevel likewise finds no restricted level;
        // the missing LOCAL bit is what sets it apart from the registrar description.
        return new Description(DEVICE_MANAGER_SID, null, AccessLevel.HIDDEN.getValue(),
                Security.NO_ENCRYPTION.getValue(), Flags.EMPTY_FLAGS.getValue(), (short) 1);
    }

    // Devices

    public static Device getLocalDevice(boolean full) {
        return PlatformManager.getPlatformManager().getLocalDevice(full);
    }

    public static String getLocalDeviceUUID() {
        return PlatformManager.getPlatformManager().getLocalDeviceUUID();
    }

    public static boolean isLocalDevice(Device device) {
        // Compares only uuids with the platform's local uuid; a null device or null uuid gives
        // false rather than an exception.
        return device != null && device.getUuid() != null && device.getUuid().equals(getLocalDeviceUUID());
    }

    /** The registrar's copy of the device, or null when the registrar does not know it. */
    public static Device getDevice(String uuid) {
        // Declared outside the try so finally can close it; it stays null when
        // getRegistrarConnection throws, hence the null check before close.
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = getRegistrarConnection();
            return conn.getClient().getDevice(uuid);
        } catch (TException e) {
            // A failure is logged at debug level only and returned as null, so a caller sees the
            // same result as for a device the registrar does not know.
            Log.debug(TAG, "No device for uuid=" + uuid + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    // Lookup and callbacks

    /** The first service the registrar has for the filter, or null. */
    public static Description quickDescriptionLookup(DescriptionFilter filter) {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = getRegistrarConnection();
            List<Description> services = conn.getClient().getFilteredServices(filter);
            // Only the first match is returned, in whatever order the registrar lists them; a null
            // and an empty list both give null.
            return services == null || services.isEmpty() ? null : services.get(0);
        } catch (TException e) {
            // Logged as a warning, unlike the debug line in getDevice, and returned as null just
            // like no match.
            Log.warning(TAG, "Lookup failed for " + filter + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Unlike the lookups, a TException from connecting or from the call reaches the caller; once
     * connected, finally still closes the connection.
     */
    public static void addRegistrarCallback(DeviceCallback callback) throws TException {
        Connection<Registrar.Iface, Registrar.Client> conn = getRegistrarConnection();
        try {
            conn.getClient().addRegistrarListener(callback);
        } finally {
            conn.close();
        }
    }

    public static void removeRegistrarCallback(DeviceCallback callback) throws TException {
        Connection<Registrar.Iface, Registrar.Client> conn = getRegistrarConnection();
        try {
            conn.getClient().removeRegistrarListener(callback);
        } finally {
            conn.close();
        }
    }

    /** Replaces the callback's device by the current one, with its current routes. */
    public static void refreshDeviceInCallback(DeviceCallback callback) {
        Device device = callback.getDevice();
        // A callback without a device is left unchanged.
        if (device == null) {
            return;
        }
        // The local device comes from the platform and any other from the registrar by uuid; when
        // the registrar gives null or fails, the callback keeps its old device.
        Device current = isLocalDevice(device) ? getLocalDevice(false) : getDevice(device.getUuid());
        if (current != null) {
            callback.setDevice(current);
        }
    }

    // Servers and connectivity

    public static WPServer createDefaultServer(WPProcessor[] processors) {
        return createDefaultServer(null, processors);
    }

    public static WPServer createDefaultServer(WPProcessor[] processors, int maxThreads) {
        return createDefaultServer(null, processors, maxThreads);
    }

    /**
     * Arrays.asList wraps the caller's array without copying it, and a null array throws
     * NullPointerException here; the overloads without a name pass null as the name.
     */
    public static WPServer createDefaultServer(String name, WPProcessor[] processors) {
        return new WPServer(new WPServer.Args(Arrays.asList(processors)).name(name));
    }

    public static WPServer createDefaultServer(String name, WPProcessor[] processors, int maxThreads) {
        return new WPServer(new WPServer.Args(Arrays.asList(processors)).name(name).maxWorkerThreads(maxThreads));
    }

    /** Asks the registrar to check that the devices can still be reached. */
    public static void verifyConnectivity(List<Device> devices) {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = getRegistrarConnection();
            // Failures are logged and swallowed, so the caller gets no sign that the request was
            // not sent.
            conn.getClient().verifyConnectivity(devices);
        } catch (TException e) {
            Log.warning(TAG, "verifyConnectivity failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /** True when the device's device manager accepts a connection on the channel in time. */
    public static boolean checkConnectivity(Device device, String channel, int timeout) {
        Connection<DeviceManager.Iface, DeviceManager.Client> conn =
                new Connection<DeviceManager.Iface, DeviceManager.Client>(device,
                        getDeviceManagerServiceDescription(), new DeviceManager.Client.Factory(), false);
        try {
            // Opening the connection is the whole test: no call is made on the client, and finally
            // closes the connection whether or not it opened.
            conn.connect(channel, null, timeout);
            return true;
        } catch (TException e) {
            Log.debug(TAG, "Device " + getFormattedDeviceUuid(device) + " not reachable on " + channel
                    + ": " + e.getMessage());
            return false;
        } finally {
            conn.close();
        }
    }

    // Protocols

    public static TProtocol getDefaultProtocol(TTransport transport) {
        // Binary is the default, the same protocol convertStringToProtocol gives for "bp".
        return new TBinaryProtocol(transport);
    }

    /** The protocol named "bp" (binary), "cp" (compact) or "jp" (JSON), or null for another name. */
    public static TProtocol convertStringToProtocol(String protocol, TTransport transport) {
        // Names match exactly and case-sensitively, so "BP" or null matches nothing and gives
        // null.
        if ("bp".equals(protocol)) {
            return new TBinaryProtocol(transport);
        } else if ("cp".equals(protocol)) {
            return new TCompactProtocol(transport);
        } else if ("jp".equals(protocol)) {
            return new TJSONProtocol(transport);
        }
        return null;
    }

    public static boolean isProtocolSupported(String protocol) {
        // Builds a protocol over a null transport only to test the name, then discards it.
        return convertStringToProtocol(protocol, null) != null;
    }

    /** Reads and writes the request head of a WhisperLink connection. */
    public static TProtocol getWhisperLinkHeaderInputProtocol(TTransport transport) {
        return new TWhisperLinkHTTPRequestHeaderProtocol(transport);
    }

    /** Reads and writes the response head of a WhisperLink connection. */
    public static TProtocol getWhisperLinkHeaderOutputProtocol(TTransport transport) {
        return new TWhisperLinkHTTPResponseHeaderProtocol(transport);
    }

    // Security, flags and access levels

    public static boolean connectionRequiresEncryption(int security) {
        // Each of these tests is true when its bit is set, whatever the other bits hold; a
        // security value with both encryption bits passes this test and
        // serviceRequiresInternalEncryption.
        return (security & Security.EXTERNAL_ENCRYPTION.getValue()) != 0;
    }

    public static boolean serviceRequiresInternalEncryption(int security) {
        return (security & Security.INTERNAL_ENCRYPTION.getValue()) != 0;
    }

    public static boolean serviceRequiresAuthenticatedEncryption(Description service) {
        // A null service counts as not requiring it, rather than throwing.
        return service != null && (service.getSecurity() & Security.AUTHENTICATED.getValue()) != 0;
    }

    public static boolean serviceAllowsDirectConnection(int flags) {
        return (flags & Flags.HIGH_BANDWIDTH.getValue()) != 0;
    }

    public static boolean isCallback(Description service) {
        return service != null && isCallback(service.getSid());
    }

    public static boolean isCallback(String sid) {
        // A prefix match only: "wlink_cb_" itself and any longer sid starting with it count, while
        // null does not.
        return sid != null && sid.startsWith(CALLBACK_SID_PREFIX);
    }

    /**
     * A service asking for no guest, family, account, Amazon or application level is open to all;
     * otherwise one of its levels must be among those granted.
     */
    public static boolean isServiceWithinAccessLevel(Description service, int authLevel) {
        // HIDDEN and LOCAL are cleared first because they say nothing about who may call; e.g. the
        // registrar description, LOCAL|HIDDEN, leaves 0 and passes for any authLevel.
        int restricted = service.getAccessLevel() & ~(AccessLevel.HIDDEN.getValue() | AccessLevel.LOCAL.getValue());
        // Any overlap is enough: a service restricted to two levels passes when the caller holds
        // either one of them.
        return restricted == 0 || (restricted & authLevel) != 0;
    }

    public static int getHintedAuthLevel(Device device) {
        return getHintedAuthLevel(device, getLocalDevice(false));
    }

    /**
     * Devices that hint the same account are trusted at the account level (1337: guest, family
     * and account); any other device only as a guest.
     */
    public static int getHintedAuthLevel(Device device, Device localDevice) {
        // The remote hint must be non-empty, so two devices that both lack a hint, or a null local
        // device, fall back to guest.
        if (device != null && localDevice != null && !StringUtil.isEmpty(device.getAccountHint())
                && device.getAccountHint().equals(localDevice.getAccountHint())) {
            return SAME_ACCOUNT_AUTH_LEVEL;
        }
        return AccessLevel.GUEST.getValue();
    }

    // Strings

    public static String getFormattedDeviceUuid(Device device) {
        // Returns the text "null" so log lines can concatenate the result without a check.
        return device == null ? "null" : device.getUuid();
    }

    public static String getFormattedDeviceUuidAndRoutes(Device device) {
        return device == null ? "null" : device.getUuid() + " routes=" + formatRoutes(device);
    }

    public static String printDeviceUuid(Device device) {
        return getFormattedDeviceUuid(device);
    }

    public static String printDeviceUuidAndRoutes(Device device) {
        return getFormattedDeviceUuidAndRoutes(device);
    }

    public static String getFormattedDeviceCallback(DeviceCallback callback) {
        if (callback == null) {
            return "null";
        }
        // A callback without a service prints sid=null, and a missing device prints device=null
        // through getFormattedDeviceUuid.
        return "sid=" + (callback.getCallbackService() == null ? null : callback.getCallbackService().getSid())
                + " device=" + getFormattedDeviceUuid(callback.getDevice()) + " channel=" + callback.getCommChannelId();
    }

    private static String formatRoutes(Device device) {
        StringBuilder sb = new StringBuilder("[");
        if (device.getRoutes() != null) {
            for (Map.Entry<String, Route> e : device.getRoutes().entrySet()) {
                Route r = e.getValue();
                // Prefers IPv4 and falls back to IPv6 only when IPv4 is null; a route under key k
                // with IPv4 address A and ports 4000 and 4001 prints "k=A:4000/4001 " with a
                // trailing space.
                sb.append(e.getKey()).append('=').append(r.getIpv4() != null ? r.getIpv4() : r.getIpv6())
                        .append(':').append(r.getUnsecurePort()).append('/').append(r.getSecurePort()).append(' ');
            }
        }
        // A device without routes prints [], and one route prints [k=A:4000/4001 ] with the space
        // before the bracket.
        return sb.append(']').toString();
    }

    /** The name a service is counted under in metrics: all callbacks under one name. */
    public static String extractPackageName(String sid) {
        // Every callback sid maps to the single name wlink_cb_callback; any other sid passes
        // through unchanged.
        return isCallback(sid) ? CALLBACK_SID_PREFIX + "callback" : sid;
    }

    public static String getTcommDeviceSerial(Device device) {
        // Walks extended info, capabilities and entries, returning null at the first missing level
        // instead of throwing; the result is also null when the key is absent.
        if (device == null || device.getExInfo() == null || device.getExInfo().getCapabilities() == null
                || device.getExInfo().getCapabilities().getEntries() == null) {
            return null;
        }
        return device.getExInfo().getCapabilities().getEntries().get(TCOMM_DEVICE_SERIAL);
    }

    public static String truncateAppData(String appData, String tag) {
        // Only strings over 500 characters are cut, e.g. 501 characters keep the first 500; null
        // and shorter strings come back unchanged, and the warning goes under the caller's tag.
        if (appData != null && appData.length() > MAX_APP_DATA_LENGTH) {
            Log.warning(tag, "Application data longer than " + MAX_APP_DATA_LENGTH + " characters is truncated");
            return appData.substring(0, MAX_APP_DATA_LENGTH);
        }
        return appData;
    }

    /** SHA-256 of the string, in lower-case hex. */
    public static String hash(String s) {
        try {
            // Encoding as UTF-8 makes the digest independent of the platform's default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x writes each signed byte as two hex digits, e.g. -1 becomes ff, giving 64
                // characters for the 32-byte digest.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected; it is
            // rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
