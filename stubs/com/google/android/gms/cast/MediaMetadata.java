/*
 * Stands in for Google Play services' MediaMetadata (not served here): title, subtitle and images
 * of loaded media.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    private final int mediaType;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * This stub stores any key unchecked, while Play services rejects a well-known key of another
     * value type.
     */
    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    @Override
    public String toString() {
        return "MediaMetadata{type=" + mediaType + ", " + values + ", " + images + "}";
    }
}
