/*
 * Constants shared across the SDK: broadcast intent action and extra names, the preferences file
 * name that LocalPreferences opens, log tags, a default app id, and time spans given in
 * milliseconds or seconds.
 */
package app.settings;

public class SdkConstants 
{
    // INTERNAL SDK INTENTS
    
    public static final String ACTION_SDK_MODE_CHANGED = "tv.belsario.action.SDK_MODE_CHANGED";

    public static final String ACTION_DEVICE_CACHE_CHANGED = "tv.belsario.action.DEVICE_CACHE_CHANGED";

    // the extras key in the intent ACTION_DEVICE_CACHE_CHANGED
    public static final String EXTRA_DEVICE_CACHE_DEVICE_ID = "tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID";

    public static final String ACTION_SELECTED_DEVICE_STATE_CHANGED = "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED";

    public static final String ACTION_CARD_DISMISSED = "tv.belsario.action.CARD_DISMISSED";
    
    public static final String ACTION_CURRENT_VIDEO_INFO_UPDATED = "tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED";
    
    public static final String ACTION_APPLICATION_ENTERED_BACKGROUND = "tv.belsario.action.APPLICATION_ENTERED_BACKGROUND";
    
    public static final String ACTION_APPLICATION_ENTERED_FOREGROUND = "tv.belsario.action.APPLICATION_ENTERED_FOREGROUND";

    public static final String ACTION_DEVICE_CLIENT_RECONNECTION = "tv.belsario.action.DEVICE_CLIENT_RECONNECTION";

    /**
     * The SharedPreferences file name that LocalPreferences.ensurePrefs opens in private mode.
     */
    public static final String PREFERENCES_NAME = "clasp_local_preferences";

    public static final String PERFORMANCE_TESTING_TAG = "PerformanceTesting";

    /**
     * Tag for the service cache tables logged by LocalPreferences.
     */
    public static final String STORAGE_TAG = "BelsarioStorage";

    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms. The product is computed in int and fits before it widens
     * to long.
     */
    public static final long FOUR_HOURS_MILLIS = 4 * 60 * 60 * 1000;

    public static final int MAX_RETRIES = 3;

    public static final String LOG_TAG = "Belsario";

    // clasp related settings
    public static final String DEFAULT_APP_ID = "vzb0000000";
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_DEVICE_ID = "deviceid";

    // 3 minutes
    public static final int TIMEOUT_SECONDS = 3 * 60;
    
    public static final long ONE_SECOND_MILLIS = 1000;
    /**
     * 2 × 1000 = 2000 ms.
     */
    public static final long TWO_SECONDS_MILLIS = 2 * ONE_SECOND_MILLIS;
    /**
     * Same value as SIXTY_SECONDS_MILLIS: 60,000 ms.
     */
    public static final long ONE_MINUTE_MILLIS = 60 * 1000;
    public static final long FOUR_SECONDS_MILLIS = 4 * 1000;
    public static final long SIXTY_SECONDS_MILLIS = 60 * 1000;
}
