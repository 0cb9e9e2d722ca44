/*
 * Publishes an installed app through the activity registrar and the event publisher. notify checks
 * its argument on the caller's thread. A background task then registers one activity keyed by the
 * description's sid, with the asin as store id and the package as application id, registers the
 * properties, and broadcasts them all as changed. revoke deregisters the activity and every
 * property of the description. The activity key is guarded by the instance lock, so registration
 * happens once until a revoke clears it.
 */
package com.amazon.whisperlink.android.util;

import android.os.AsyncTask;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityType;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.services.activity.ActivityRegistrarUtil;
import com.amazon.whisperlink.services.event.WPENPublisherUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers an activity for an installed application and registers and broadcasts its
 * properties through the event publisher.
 */
public class InstallNotification {

    private static final String TAG = "InstallNotification";

    /**
     * Both asin and packageName pass the StringUtil.isEmpty check in the constructor before they
     * are stored.
     */
    private final String asin;
    private final String packageName;
    private final Description description;
    /**
     * Null while no activity is registered; it is set by the first registerWPActivity and cleared
     * by deregisterActivity, both synchronized on this instance.
     */
    private BasicActivityKey wpActivityKey;

    /**
     * Property keys.
     */
    public static final String TITLE = "title";
    public static final String IMAGE_URI = "image_uri";
    public static final String SUBTITLE = "wp_av_subtitle";
    public static final String HIDE_NOWPLAYING = "wp_av_hide_now_playing";

    public InstallNotification(final String asin, final String packageName) {
        this(asin, packageName, null);
    }

    /**
     * A null description is replaced by a default whose sid is the package name, so the activity
     * key and all property calls use that sid.
     */
    public InstallNotification(final String asin,
                               final String packageName,
                               Description description) {
        if (StringUtil.isEmpty(asin)) {
            throw new IllegalArgumentException("asin cannot be empty.");
        }

        if (StringUtil.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName cannot be empty.");
        }

        this.asin = asin;
        this.packageName = packageName;

        if (description == null) {
           this.description = getDefaultServiceDescripton(packageName);
        } else {
            this.description = description;
        }
    }

    private Description getDefaultServiceDescripton(String packageName) {
        Description description = new Description();
        description.sid = packageName;
        Log.debug(TAG, "Generated sid:" + description.sid);

        // Bitwise OR of the two access level values, so the description carries both the ACCOUNT
        // and HIDDEN flags.
        description.accessLevel = AccessLevel.ACCOUNT.getValue() | AccessLevel.HIDDEN.getValue();
        Log.debug(TAG, "accessLevel:" + description.accessLevel);

        return description;
    }

    /**
     * Only the first call after construction or after a revoke does any work. Later calls return
     * early, so their properties are not registered, only broadcast by NotifyTask. Properties are
     * registered before the activity.
     */
    private synchronized void registerWPActivity(Map<String, String> properties) {

        Log.debug(TAG, "registerWPActivity");
        if (wpActivityKey != null) {
            return;
        }

        // register properties
        registerProperties(properties);

        // we use sid as unique Id of activity.
        wpActivityKey = new BasicActivityKey(description.sid);
        WPActivity wpActivity = new WPActivity(wpActivityKey, ActivityType.DAC);
        wpActivity.accessLevel = ActivityAccessLevel.CONTROL;
        wpActivity.storeId = asin;
        wpActivity.applicationId = packageName;

        ActivityRegistrarUtil.getInstance().registerActivity(wpActivity);

    }

    /**
     * Splits entries into a plain list and an extended list, and publishes each only if it is
     * non-empty; for example, {title, image_uri} sends title as a plain property and image_uri as
     * an extended one.
     */
    private void registerProperties(Map<String, String> properties) {
        Log.debug(TAG, "registerProperties");

        List<Property> pp = new ArrayList<Property>();
        List<Property> epp = new ArrayList<Property>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (IMAGE_URI.equals(entry.getKey())) {
                // special exception, use extended property for the image URI.
                epp.add(new Property(IMAGE_URI, entry.getValue()));
            } else {
                pp.add(new Property(entry.getKey(), entry.getValue()));
            }
        }
        if (!pp.isEmpty()) {
            WPENPublisherUtil.registerProperties(description, pp);
        }
        if (!epp.isEmpty()) {
            WPENPublisherUtil.registerExtendedProperties(description, epp);
        }
    }

    /**
     * Unlike registration, every entry, the image URI included, is announced as a plain changed
     * property.
     */
    private void broadcastProperties(Map<String, String> properties) {
        Log.debug(TAG, "broadcastProperties");
        List<Property> pp = new ArrayList<>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            pp.add(new Property(entry.getKey(), entry.getValue()));
        }
        if (!pp.isEmpty()) {
            WPENPublisherUtil.propertiesChanged(description, pp);
        }
    }


    private synchronized void deregisterActivity() {
        Log.debug(TAG, "Deregistering activity");
        if (wpActivityKey != null) {
            ActivityRegistrarUtil.getInstance().deregisterActivity(wpActivityKey);
            // Clearing the key lets the next notify register the activity and its properties
            // again.
            this.wpActivityKey = null;
        }
    }

    /**
     * Registers the activity and broadcasts the given properties in the background.
     * @param properties the properties to publish; must not be null or empty
     */
    public void notify(final Map<String, String> properties) {
        // Rejected on the calling thread, before any background task is created.
        if (properties == null || properties.isEmpty()) {
          throw new IllegalArgumentException("properties cannot be empty.");
        }

        // An AsyncTask instance can run only once, so each call builds a new task; on Android,
        // execute must be called from the main thread.
        new NotifyTask().execute(properties);
    }

    /**
     * Undo the previous notification associated with this InstallNotification: deregisters
     * the activity and all registered properties in the background.
     */
    public void revoke() {
        new RevokeTask().execute();
    }

    public class NotifyTask extends AsyncTask<Map<String, String>, Void, Void> {

        /**
         * A private constructor keeps task creation inside this class, through notify and revoke.
         */
        private NotifyTask() {}

        @Override
        public Void doInBackground(Map<String, String>... params) {
            // Registration runs first, so on the first notify the broadcast concerns properties
            // that were just registered.
            registerWPActivity(params[0]);
            broadcastProperties(params[0]);
            return null;
        }
    }

    public class RevokeTask extends AsyncTask<Void, Void, Void> {

        private RevokeTask() {}

        @Override
        public Void doInBackground(Void... params) {
            deregisterActivity();
            // Runs even when no activity was registered, and uses the same description as
            // registration.
            WPENPublisherUtil.deregisterAllProperties(description);
            return null;
        }
    }
}
