/*
 * Keeps a guid-to-URL map in LocalPreferences under one key, loading and saving the whole map on
 * every call rather than holding it in memory. put loads the map, drops entries older than two
 * days, adds the new entry stamped with the current time and saves the map back. get returns the
 * URL only if its entry has not expired, and deletes and saves when it hits an expired one. Expiry
 * is therefore lazy: stale entries stay in storage until a put sweeps them or a get reaches them.
 */
package app.imagecache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.settings.LocalPreferences;
import tv.belsario.utils.Logger;

public class GuidImageUrlCache implements UrlCache {
    public final String TAG = "GuidImageUrlCache";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance; the
     * second null check inside the lock stops two threads that both saw null from creating two
     * caches.
     */
    public static volatile GuidImageUrlCache instance = null;

    public static GuidImageUrlCache getInstance() {
        if (instance == null) {
            synchronized (GuidImageUrlCache.class) {
                if (instance == null) {
                    instance = new GuidImageUrlCache();
                }
            }
        }
        return instance;
    }

    /**
     * Two days is 172,800,000 ms. An entry expires only when its age is strictly greater, so one
     * exactly two days old is still returned.
     */
    public static final long EXPIRY_MILLIS = TimeUnit.DAYS.toMillis(2);
    public static final String CACHE_KEY = "guidImageUrlCache";


    /////////////////////
    //  PUT INTERFACE  //
    /////////////////////

    @Override
    public void put(@NonNull String guid, @NonNull String url) {
        if(guid == null || url == null) {
            return;
        }

        HashMap<String, CachedUrl> guidUrlMap = LocalPreferences.getGuidUrlMap(CACHE_KEY);
        // Remove all the expired entries
        removeExpired(guidUrlMap);
        CachedUrl urlForGuid = new CachedUrl(url, System.currentTimeMillis());

        // Putting an existing guid overwrites its entry and restarts its two-day clock.
        guidUrlMap.put(guid, urlForGuid);
        LocalPreferences.putGuidUrlMap(CACHE_KEY, guidUrlMap);
    }

    /////////////////////
    //  GET INTERFACE  //
    /////////////////////

    @Nullable
    @Override
    public String get(@NonNull String guid) {
        if(guid == null) {
            return null;
        }

        HashMap<String, CachedUrl> guidUrlMap = LocalPreferences.getGuidUrlMap(CACHE_KEY);

        CachedUrl cachedUrl = guidUrlMap.get(guid);

        if(cachedUrl != null) {
            // Check expiry - if expired, treat as cache miss
            long diff = System.currentTimeMillis() - cachedUrl.getTimestamp();

            if (diff > EXPIRY_MILLIS) {
                // Expired - remove from cache
                // Remove that specific element
                guidUrlMap.remove(guid);
                LocalPreferences.putGuidUrlMap(CACHE_KEY, guidUrlMap);

                return null;
            }
            return cachedUrl.getUrl();
        }
        return null;
    }

    /**
     * Removes through the iterator so the map can be edited while it is being walked, and returns
     * the same map it was given without saving it; the caller must persist it. Example: an entry
     * stamped 50 hours ago has a diff above 48 hours and is dropped.
     */
    public HashMap<String, CachedUrl> removeExpired(HashMap<String, CachedUrl> guidUrlHashMap) {

        for (Iterator<HashMap.Entry<String, CachedUrl>> it = guidUrlHashMap.entrySet().iterator(); it.hasNext();) {
            HashMap.Entry<String, CachedUrl> entry = it.next();
            CachedUrl cachedUrl = entry.getValue();
            // Check expiry - if expired, remove the entry
            long diff = System.currentTimeMillis() - cachedUrl.getTimestamp();
            if (diff > EXPIRY_MILLIS) {
                Logger.d(TAG, "Guid Image Url Expired, removed from the list");
                it.remove();
            }
        }
        return guidUrlHashMap;
    }
}
