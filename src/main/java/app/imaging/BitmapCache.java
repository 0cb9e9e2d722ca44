/*
 * Keeps bitmaps in one shared LRU cache keyed by string. The cache holds up to a tenth of the VM's
 * maximum heap, and each entry is weighed in kilobytes.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    public static BitmapCache INSTANCE;

    public LruCache<String, Bitmap> cache;

    public static BitmapCache getInstance() {
        if (INSTANCE == null) {
            synchronized (BitmapCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BitmapCache();
                }
            }
        }

        return INSTANCE;
    }

    public BitmapCache() {
        // With a 256 MB maximum heap, this gives 262144 KB, and the cache limit becomes 26214 KB.
        final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSizeKb = maxMemoryKb / 10;

        cache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSizeKb(key, bitmap);
            }

            public int bitmapSizeKb(String key, Bitmap bitmap) {
                // This must use the same unit as the limit, which is kilobytes. Integer division
                // makes a bitmap under 1024 bytes weigh 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void put(String key, Bitmap bitmap) {
        // The first bitmap stored under a key wins, and later puts are ignored. The lookup also
        // marks the existing entry as recently used.
        if (get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
