/*
 * Guid-keyed URL store; get returns null when it has no usable entry.
 */
package app.imagecache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface UrlCache {

    void put(@NonNull String guid,@NonNull String url);
    @Nullable String get(@NonNull String guid);
}
