/*
 * Singleton that sends activity registration and removal requests to the activity registrar on the
 * local device. Each call looks up the registrar's description, builds a fresh Connection, makes
 * one remote call naming the local device, and closes the connection in a finally block. Thrift
 * errors and a missing registrar are logged, never thrown, so callers cannot tell whether a
 * request reached the registrar.
 */
package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.activity.ActivityRegistrar;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

/**
 * Registers the local device's activities with the activity registrar service of the platform.
 * Failures are logged: an activity that cannot be registered is not announced.
 */
public final class ActivityRegistrarUtil {
    /** Service id of the activity registrar. */
    public static final String ACTIVITY_REGISTRAR_SID = "amzn.activity";
    private static final String TAG = "ActivityRegistrarUtil";
    /**
     * The instance has no fields; each call builds its own connection.
     */
    private static final ActivityRegistrarUtil INSTANCE = new ActivityRegistrarUtil();

    private ActivityRegistrarUtil() {
    }

    public static ActivityRegistrarUtil getInstance() {
        return INSTANCE;
    }

    /**
     * connection() returns null when no registrar is found; that case is already logged there, so
     * the call is just skipped.
     */
    public void registerActivity(WPActivity activity) {
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> connection = connection();
        try {
            if (connection != null) {
                connection.connect().registerActivity(WhisperLinkUtil.getLocalDevice(false), activity);
            }
        } catch (TException e) {
            Log.error(TAG, "Cannot register activity " + activity, e);
        } finally {
            // Closing in finally releases the connection whether the call succeeded, threw
            // TException, or threw something unchecked.
            close(connection);
        }
    }

    public void deregisterActivity(BasicActivityKey key) {
        Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> connection = connection();
        try {
            if (connection != null) {
                connection.connect().deregisterActivity(WhisperLinkUtil.getLocalDevice(false), key);
            }
        } catch (TException e) {
            Log.error(TAG, "Cannot deregister activity " + key, e);
        } finally {
            close(connection);
        }
    }

    /**
     * Builds a new Connection per request, which the caller then connects; the filter limits the
     * lookup to the registrar service on the local device.
     */
    private static Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client> connection() {
        Device local = WhisperLinkUtil.getLocalDevice(false);
        Description registrar = WhisperLinkUtil.quickDescriptionLookup(new DescriptionFilter(ACTIVITY_REGISTRAR_SID, local));
        if (registrar == null) {
            Log.error(TAG, "No activity registrar on the local device");
            return null;
        }
        return new Connection<ActivityRegistrar.Iface, ActivityRegistrar.Client>(local, registrar,
                new ActivityRegistrar.Client.Factory());
    }

    /**
     * Accepts the null returned when no registrar was found.
     */
    private static void close(Connection<?, ?> connection) {
        if (connection != null) {
            connection.close();
        }
    }
}
