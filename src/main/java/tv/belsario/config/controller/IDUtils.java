/*
 * Gives one phone id per install: a random UUID made on first use, cached in a static field and
 * saved to the SDK preferences so later launches reuse it.
 */
package tv.belsario.config.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import app.settings.SdkConstants;
import tv.belsario.config.api.ConfigManager;

/** This phone's id (a UUID kept in the SDK preferences) and name, as sent to screens and metrics. */
public final class IDUtils {

    public static final String DEVICE_ID_KEY = "key_device_id";

    public static String deviceId;

    public static synchronized String getMyDeviceID() {
        if (deviceId == null) {
            Context context = ConfigManager.getInstance().context;
            // With no ConfigManager context yet, the UUID is made but not saved, so it lasts only
            // for this process and the next launch gets another.
            SharedPreferences prefs = context == null ? null
                    : context.getSharedPreferences(SdkConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
            deviceId = prefs == null ? null : prefs.getString(DEVICE_ID_KEY, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString(DEVICE_ID_KEY, deviceId).apply();
                }
            }
        }
        return deviceId;
    }

    public static String getMyDeviceName() {
        return Build.MODEL;
    }
}
