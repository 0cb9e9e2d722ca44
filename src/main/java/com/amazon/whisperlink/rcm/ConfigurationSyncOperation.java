/*
 * Keeps a remote configuration in sync on a timer. The constructor reads the sync intervals from
 * the current configuration and, in periodic mode, either syncs at once or schedules a sync for
 * the time persisted in shared preferences. startSync asks the manager to sync, and its callbacks
 * all funnel into registerLastSyncTime. That method clears the in-progress flag, picks a random
 * next interval, persists the next due time and reschedules. Network events and explicit sync
 * calls can also start a sync, but while one is in flight the isSyncFinished flag turns them away.
 */
package com.amazon.whisperlink.rcm;

import app.ConfigListener;
import app.ConfigSnapshot;
import app.ServiceXmlResponse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ConfigurationSyncOperation {
    private static final String TAG = ConfigurationSyncOperation.class.getSimpleName();

    /**
     * Preference key holding the wall-clock time in epoch milliseconds when the next sync is due;
     * it survives restarts and is read back by the constructor.
     */
    public static final String KEY_NEXT_EXPECTED_SYNC_MILLIS = "nextExpectedSyncMillis";

    /**
     * After a failed or throttled sync the random interval is divided by this value, so the retry
     * comes sooner.
     */
    public static final String KEY_SYNC_FAILED_INTERVAL_DIVISOR = "configSyncFailedIntervalDivisor";
    public static final int DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR = 3;

    public static final String KEY_SYNC_MIN_INTERVAL_MILLIS = "configSyncMinIntervalMillis";
    public static final long DEFAULT_SYNC_MIN_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(12, TimeUnit.HOURS);

    public static final String KEY_SYNC_MAX_INTERVAL_MILLIS = "configSyncMaxIntervalMillis";
    public static final long DEFAULT_SYNC_MAX_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(36, TimeUnit.HOURS);

    private ServiceXmlResponse mManager;
    private Context mContext;
    /**
     * The pending timer task, if any; it is cancelled before a new one is scheduled or a sync
     * starts.
     */
    private TimerTask mScheduledSyncTask;
    private boolean mPeriodicSync;
    private Timer mTimer;
    private RemoteConfiguration.Listener listener;
    /**
     * Starts true so the first startSync can run; startSync sets it false and registerLastSyncTime
     * sets it back to true.
     */
    private boolean isSyncFinished;
    private long minSyncInterval;
    private long maxSyncInterval;
    private int syncIntervalDivisor;
    private boolean anySyncSucceeded;

    public ConfigurationSyncOperation(ServiceXmlResponse manager, Context context,
                                      boolean isPeriodic) {
        this.mManager = manager;
        this.mContext = context;
        this.mPeriodicSync = isPeriodic;
        isSyncFinished = true;
        anySyncSucceeded = false;
        // The interval settings are read from the configuration already held by the manager,
        // falling back to the defaults when a key is absent.
        JSONObject configJson = this.mManager.getConfig().toJson();
        minSyncInterval = configJson.optLong(KEY_SYNC_MIN_INTERVAL_MILLIS,
                DEFAULT_SYNC_MIN_INTERVAL_MILLIS);
        maxSyncInterval = configJson.optLong(KEY_SYNC_MAX_INTERVAL_MILLIS,
                DEFAULT_SYNC_MAX_INTERVAL_MILLIS);
        syncIntervalDivisor = configJson.optInt(KEY_SYNC_FAILED_INTERVAL_DIVISOR,
                DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR);

        // In non-periodic mode nothing is started here; a sync happens only through sync() or
        // onNetworkEvent.
        if (mPeriodicSync) {
            // With no configuration loaded yet there is nothing to wait for, so the first sync
            // runs right away.
            if (!hasAnySyncSucceeded()) {
                startSync();
            } else {
                long nextSyncTime = PreferenceManager.
                        getDefaultSharedPreferences(mContext.
                                getApplicationContext()).
                        getLong(KEY_NEXT_EXPECTED_SYNC_MILLIS, 0);
                // A persisted time still in the future is waited out, so a restart does not
                // trigger an early sync; a missing time reads as 0 and falls through to an
                // immediate sync.
                if (nextSyncTime > System.currentTimeMillis()) {
                    scheduleNextSync(nextSyncTime - System.currentTimeMillis());
                } else {
                    startSync();
                }
            }
        }
    }

    /**
     * Treats a non-empty configuration JSON as proof of an earlier successful sync. Once true, the
     * cached flag is never reset, so later checks skip the JSON lookup.
     */
    private boolean hasAnySyncSucceeded() {
        if (!anySyncSucceeded) {
            JSONObject config = mManager.getConfig().toJson();
            if (config != null && config.length() > 0) {
                anySyncSucceeded = true;
            }
        }
        return anySyncSucceeded;
    }

    /**
     * Synchronized, and returns early while a sync is in flight, so at most one request is
     * outstanding. Any pending timer task is cancelled first, because the next one is scheduled
     * when this sync completes.
     */
    private synchronized void startSync() {
        if (!isSyncFinished) {
            Log.info(TAG, "Last sync operation is not finished yet.");
            return;
        }
        unScheduleNextSync();
        isSyncFinished = false;
        Log.info(TAG, "Start sync");
        mManager.sync(new ConfigListener() {
            @Override
            public void onConfigurationModified(ConfigSnapshot config) {
                Log.info(TAG,"Sync successful. Received a modified configuration");
                Log.debug(TAG, "New configuration:\n" + config.getName());
                // Success of either kind schedules the next sync over the full min-to-max range.
                registerLastSyncTime(true);
                // Only a modified configuration is broadcast to the listeners registered on the
                // singleton.
                RemoteConfiguration.getInstance().configurationUpdated(config.getName());
            }
            @Override
            public void onConfigurationUnmodified(ConfigSnapshot config) {
                Log.info(TAG,"Sync successful. Received an unmodified configuration");
                registerLastSyncTime(true);
            }
            @Override
            public void onThrottle(long retryAfterMillis) {
                Log.warning(TAG, "Sync was throttled. Request ignored after exceeding frequency " +
                        "limit");
                // Throttling is handled like a failure, so the shortened retry interval applies.
                registerLastSyncTime(false);
            }
            @Override
            public void onFailure(Exception exception) {
                Log.warning(TAG, "Synchronization failed", exception);
                registerLastSyncTime(false);
            }
        });
    }

    /**
     * Creates the timer on first use and replaces any pending task, so this method leaves at most
     * one task waiting. The delay is in milliseconds.
     */
    private void scheduleNextSync(long timeIntervalUntilNextSync) {
        Log.debug(TAG, "scheduleNextSync() time interval: " + timeIntervalUntilNextSync);
        if (mTimer == null) {
            mTimer = new Timer();
        }
        unScheduleNextSync();
        mScheduledSyncTask = new TimerTask() {
            @Override
            public void run() {
                startSync();
            }
        };
        mTimer.schedule(mScheduledSyncTask, timeIntervalUntilNextSync);
    }

    private void unScheduleNextSync() {
        if (mScheduledSyncTask != null) {
            mScheduledSyncTask.cancel();
        }
    }

    /**
     * Runs on every sync completion, whatever the outcome; clearing isSyncFinished first lets a
     * timer-triggered or network-triggered startSync proceed.
     */
    private void registerLastSyncTime(boolean syncSuccessful) {
        isSyncFinished = true;
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(mContext.getApplicationContext())
                .edit();
        long currentTime = System.currentTimeMillis();
        // Random interval between min and max; shortened by the divisor after a failed sync
        long syncInterval = minSyncInterval +
                (long) (new Random().nextDouble() * (maxSyncInterval - minSyncInterval));
        if (!syncSuccessful) {
            syncInterval /= syncIntervalDivisor;
        }
        long nextSyncTime = currentTime + syncInterval;
        editor.putLong(KEY_NEXT_EXPECTED_SYNC_MILLIS, nextSyncTime);
        // commit() writes synchronously, so the due time is on disk before the next sync is
        // scheduled.
        editor.commit();
        // One-shot operations still reschedule after a failure, so they keep retrying until a sync
        // succeeds.
        if (mPeriodicSync || !syncSuccessful) {
            scheduleNextSync(syncInterval);
        }
        // The listener passed to the most recent sync() call is told the current configuration
        // name after every outcome, failures included.
        if (listener != null) {
            listener.onConfigurationUpdated(mManager.getConfig().getName());
        }
    }

    /**
     * Before any configuration has arrived, regaining a network connection triggers an immediate
     * sync instead of waiting for the timer; after that, network events are ignored.
     */
    public synchronized void onNetworkEvent(NetworkStateSnapshot snapshot) {
        if (!hasAnySyncSucceeded() && snapshot.isWifiOrEthernetOrMobileConnected()) {
            if (mScheduledSyncTask != null) {
                mScheduledSyncTask.cancel();
            }
            startSync();
        }
    }

    /**
     * Stores the listener for every later completion and starts a sync unless one is already
     * running.
     */
    public synchronized void sync(RemoteConfiguration.Listener listener) {
        this.listener = listener;
        startSync();
    }
}
