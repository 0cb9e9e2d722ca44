/*
 * Holds a URL with the epoch-millisecond time it was stored, so GuidImageUrlCache can judge its
 * age.
 */
package app.imagecache;

import androidx.annotation.NonNull;

public class CachedUrl {
    public String url;
    public Long timestamp;

    public CachedUrl(@NonNull String url, @NonNull Long timestamp)
    {
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
