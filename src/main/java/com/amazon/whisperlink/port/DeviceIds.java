package com.amazon.whisperlink.port;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Identifiers of this installation.
 */
public final class DeviceIds {
    private DeviceIds() {
    }

    /**
     * A UUID made from the device's Android id and the application's package, so each application
     * on a device has its own; a random one when the device has no Android id.
     */
    public static String getDevicePlusAppId(Context context) {
        // The Android id may be null. Then every call returns a new random UUID, so the id is not
        // stable across calls.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return UUID.randomUUID().toString();
        }
        // A name-based (version 3) UUID: the same Android id and package always give the same
        // value.
        return UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
