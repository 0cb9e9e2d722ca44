/*
 * Keeps guest lists, Wi-Fi credential lists and two flags as columns, read from and written to a
 * single settings URI through the content resolver. Each device list is a comma-separated uuid
 * string. Reads split that string and look each uuid up in the registrar, returning Device
 * objects. Writes read the string, add or remove one uuid in a set, and write the whole string
 * back. Public operations move a device between lists by chaining those removes and adds, each a
 * separate query and update. Boolean flags read as false when missing, unreadable or not "true".
 */
package com.amazon.whisperlink.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class reads and updates the WhisperLink settings kept by the settings
 * content provider:
 *
 * 1. Guest requests: new, revoked, ignored and connected guests.
 * 2. Wi-Fi credential requests: received, granted and initiated.
 * 3. Discoverability of the activity.
 * 4. Automatic connection of guests.
 */
public class WhisperLinkSettingsManager {

    private static final String TAG = "WhisperLinkSettingsManager";

    /**
     * Used only to reach the content resolver for every query and update.
     */
    private Context context;

    private static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.amazon.whisperlink.settings";
    public static final String BASE_PATH = "wpsettings";

    /**
     * Every query and update here targets this one URI with no selection or sort order, so which
     * row is read or changed is up to the provider.
     */
    public static final Uri SETTINGS_URI = Uri.parse(SCHEME + AUTHORITY
            + "/" + BASE_PATH);

    /**
     * Boolean value indicating if the activity is discoverable.
     */
    public static final String KEY_ACT_DISCOVERABLE = "activity_discoverable";

    /**
     * Boolean value indicating if guests are connected automatically.
     */
    public static final String KEY_AUTO_CONNECT_GUEST = "auto_connect_guest";
    /*
     * === Sharing Settings(with guests) ===
     */
    public static final String KEY_GUEST_REQUEST_SETTINGS = "guest_request_settings";
    public static final String KEY_WIFI_CREDENTIAL_SHARING = "wifi_credential_sharing";

    /**
     * Comma-separated device uuids of new guest requests.
     */
    public static final String KEY_NEW_GUEST_REQUESTS = "new_guest_requests";

    /**
     * Comma-separated device uuids of ignored guest requests.
     */
    public static final String KEY_IGNORE_GUEST_REQUESTS = "ignored_guest_requests";

    /**
     * Comma-separated device uuids of revoked guests.
     */
    public static final String KEY_REVOKE_GUEST_REQUESTS = "revoke_guest_requests";

    /**
     * Comma-separated device uuids of connected guests.
     */
    public static final String KEY_CONNECTED_GUESTS = "connected_guests";

    /**
     * Comma-separated device uuids of received wifi credential requests.
     */
    public static final String KEY_WIFI_CREDENTIAL_REQUESTS = "wifi_credential_requests";

    /**
     * Comma-separated device uuids of granted wifi credential requests.
     */
    public static final String KEY_GRANT_WIFI_CREDENTIAL_REQUESTS = "grant_wifi_credential_requests";

    /**
     * Comma-separated device uuids of initiated wifi credential requests.
     */
    public static final String KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS = "initiate_wifi_credential_requests";

    public WhisperLinkSettingsManager(Context context) {
        this.context = context;
    }

    /**
     * Any exception while reading, such as from a null cursor, is logged and leaves the string
     * null, which getDevices turns into an empty set.
     */
    private Set<Device> queryDevices(String column) {
        Cursor cursor = null;
        String deviceUuids = null;
        try {
            String[] projection = new String[]{column};
            cursor = context.getContentResolver().query(SETTINGS_URI,
                    projection, null, null, null);
            // The result of moveToFirst is not checked; any exception from the read that follows
            // lands in the catch below.
            cursor.moveToFirst();
            deviceUuids = cursor.getString(cursor.getColumnIndex(column));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query devices="+column, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The registrar lookup happens only after the cursor is closed.
        return getDevices(deviceUuids);
    }

    private boolean queryBoolean(String column) {
        Cursor cursor = null;
        String booleanValue = null;
        try {
            String[] projection = new String[]{column};
            cursor = context.getContentResolver().query(SETTINGS_URI,
                    projection, null, null, null);
            cursor.moveToFirst();
            booleanValue = cursor.getString(cursor.getColumnIndex(column));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query boolean="+column, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Boolean.valueOf is true only for "true" in any letter case, so a stored "1" or "yes"
        // reads as false, as does a failed query.
        return (booleanValue == null) ? false : Boolean.valueOf(booleanValue);
    }

    /**
     * Unlike the reads, this update is not wrapped in a try, so anything the resolver throws
     * reaches the caller.
     */
    private void updateBoolean(String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        context.getContentResolver().update(SETTINGS_URI, values,
                null, null);
    }

    /**
     * Splits on commas with any surrounding whitespace and collapses duplicates; null or empty
     * input gives an empty set. For example, "a , b,b," becomes {a, b}, since split drops the
     * trailing empty string.
     */
    private Set<String> getUuids(String uuids) {
        Set<String> uuidSet = new HashSet<String>();
        if (!StringUtil.isEmpty(uuids)) {
            // whitespace around the commas is dropped by the regex.
            String[] uuidList = uuids.split("\\s*,\\s*");
            uuidSet.addAll(Arrays.asList(uuidList));
        }
        return uuidSet;
    }

    /**
     * Joins without a trailing comma. The order follows the HashSet's iteration, so an earlier
     * order is not kept, and an empty set gives an empty string.
     */
    private String convertToCommaSeparatedStrings(Set<String> uuids) {
        StringBuilder commaSeparated = new StringBuilder();
        for (String uuid : uuids) {
            if (commaSeparated.length() > 0) {
                commaSeparated.append(",");
            }
            commaSeparated.append(uuid);
        }
        return commaSeparated.toString();
    }

    /**
     * Tokenizes on bare commas, skipping empty tokens but not trimming spaces. An empty non-null
     * string still opens a registrar connection and yields an empty set.
     */
    private Set<Device> getDevices(String deviceUuids) {
        Set<Device> devices = new HashSet<Device>();
        if (deviceUuids != null) {
            StringTokenizer tokenizer = new StringTokenizer(deviceUuids, ",");
            Connection regConn = null;
            try {
                // If a TException occurs while getting the connection or its client, the outer
                // catch logs it and the result stays empty.
                regConn = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface registrar = (Registrar.Iface) regConn.getClient();
                while (tokenizer.hasMoreElements()) {
                    String deviceUuid = tokenizer.nextToken();
                    try {
                        // A lookup that fails for one uuid is logged and skipped, and the loop
                        // goes on with the rest.
                        Device device = registrar.getDevice(deviceUuid);
                        // Null results from the registrar are left out, so the set can be smaller
                        // than the uuid list.
                        if (device != null) {
                            devices.add(device);
                        }
                    } catch (TException pe2) {
                        Log.debug(TAG,
                                "Cannot obtain device from registrar with device uuid:"
                                        + deviceUuid, pe2);
                    }
                }
            } catch (TException pe) {
                Log.error(TAG, "Error obtaining devices", pe);
            } finally {
                // The connection is closed on every path out of the try.
                if (regConn != null) {
                    regConn.close();
                }
            }
        }
        return devices;
    }

    private void addDevice(String column, Device device) {
        modifyDeviceSet(column, device, true);
    }

    private void removeDevice(String column, Device device) {
        modifyDeviceSet(column, device, false);
    }

    /**
     * Read-modify-write of one column. A failed read gives an empty set, so the write then
     * replaces the column with just this uuid, or with an empty string on removal. For example,
     * "a,b" with c added becomes a, b and c in hash order; with a removed, it becomes "b".
     */
    private void modifyDeviceSet(String column, Device device, boolean shouldAdd) {
        Cursor cursor = null;
        String uuids = null;
        try {
            String[] projection = new String[]{column};
            cursor = context.getContentResolver().query(SETTINGS_URI,
                    projection, null, null, null);
            cursor.moveToFirst();
            uuids = cursor.getString(cursor
                    .getColumnIndex(column));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query uuids="+column, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Set<String> set = getUuids(uuids);
        if (shouldAdd) {
            // Set semantics mean that adding a present uuid or removing an absent one leaves the
            // list unchanged apart from order.
            set.add(device.getUuid());
        } else {
            set.remove(device.getUuid());
        }
        ContentValues values = new ContentValues();
        values.put(column, convertToCommaSeparatedStrings(set));
        context.getContentResolver().update(SETTINGS_URI, values,
                null, null);
    }

    /**
     * Sets whether the activity is discoverable.
     *
     * @param isPublic
     *            specifies whether the activity is discoverable.
     */
    public void setActivityPublic(boolean isPublic) {
        updateBoolean(KEY_ACT_DISCOVERABLE, isPublic);
    }

    /**
     * This method returns whether the activity is discoverable.
     */
    public boolean isActivityPublic() {
        return queryBoolean(KEY_ACT_DISCOVERABLE);
    }

    /**
     * This method returns auto connect setting
     */
    public boolean isAutoConnectGuest() {
        return queryBoolean(KEY_AUTO_CONNECT_GUEST);
    }

    /**
     * This method set the automatic connect value
     */
    public void setAutoConnectGuest(boolean autoconnect) {
        updateBoolean(KEY_AUTO_CONNECT_GUEST, autoconnect);
    }
    /**
     * This method returns the a set of connected guests {@link Device}.
     */
    public Set<Device> getConnectedGuests() {
        return queryDevices(KEY_CONNECTED_GUESTS);
    }

    public Set<Device> getRevokeGuestRequests() {
        return queryDevices(KEY_REVOKE_GUEST_REQUESTS);
    }

    /**
     * Two separate writes: the device leaves the connected list, then joins the revoked list.
     */
    public void revokeConnectedGuests(Device device) {
        removeConnectedGuest(device);
        addDevice(KEY_REVOKE_GUEST_REQUESTS, device);
    }

    /**
     * This method removes {@code device} from set of connected guests.
     */
    public void removeConnectedGuest(Device device) {
        removeDevice(KEY_CONNECTED_GUESTS, device);
    }

    /**
     * This method returns the a set of new guest requests.
     */
    public Set<Device> getNewGuestRequests() {
        return queryDevices(KEY_NEW_GUEST_REQUESTS);
    }

    /**
     * This method returns ignored guest request set.
     */
    public Set<Device> getIgnoredGuestRequest() {
        return queryDevices(KEY_IGNORE_GUEST_REQUESTS);
    }

    /**
     * This method accepts a new guest request
     */
    public void acceptNewGuestRequest(Device device) {
        // Moves the device from new requests to connected guests, in two writes.
        removeNewGuestRequest(device);
        addDevice(KEY_CONNECTED_GUESTS, device);
    }

    /**
     * Moves the device from new requests into the ignored list.
     */
    public void ignoreNewGuestRequest(Device device) {
        removeNewGuestRequest(device);
        addDevice(KEY_IGNORE_GUEST_REQUESTS, device);
    }

    /**
     * Clears the device from the connected, ignored and revoked lists before adding it to new
     * requests, so among the guest lists it ends up only in new requests; the Wi-Fi lists are not
     * touched. That takes four query and update pairs.
     */
    public void addNewGuestRequest(Device device) {
        removeConnectedGuest(device);
        removeDevice(KEY_IGNORE_GUEST_REQUESTS, device);
        removeDevice(KEY_REVOKE_GUEST_REQUESTS, device);
        addDevice(KEY_NEW_GUEST_REQUESTS, device);
    }

    public void removeNewGuestRequest(Device device) {
        removeDevice(KEY_NEW_GUEST_REQUESTS, device);
    }

    /**
     * This method returns received wifi credential requests.
     */
    public Set<Device> getWifiCredentialRequests() {
        return queryDevices(KEY_WIFI_CREDENTIAL_REQUESTS);
    }

    /**
     * This method returns a set of previously granted wifi credential requests.
     */
    public Set<Device> getGrantWifiCredentialRequests() {
        return queryDevices(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS);
    }

    /**
     * Removal from received requests is written before the device is added to granted ones.
     */
    public void grantWifiCredentialRequest(Device device) {
        removeWifiCredentialRequest(device);
        addDevice(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void addWifiCredentialRequest(Device device) {
        addDevice(KEY_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeWifiCredentialRequest(Device device) {
        removeDevice(KEY_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeGrantWifiCredentialRequest(Device device) {
        removeDevice(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS, device);
    }

    /**
     * This method always returns an empty set.
     */
    public Set<Device> getInitiateWifiCredentialRequests() {
        // The initiate column written by the two methods below is not read by this method.
        Set<Device> initiateWifiCredentialRequests = new HashSet<Device>();
        return initiateWifiCredentialRequests;
    }

    /**
     * Stores the uuid in the initiate column, which nothing in this class reads back.
     */
    public void requestInitiateWifiCredentialRequest(Device device) {
        addDevice(KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeInitiateWifiCredentialRequest(Device device) {
        removeDevice(KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS, device);
    }
}
