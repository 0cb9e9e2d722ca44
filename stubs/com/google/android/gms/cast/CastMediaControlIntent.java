/*
 * Stands in for Google Play services' CastMediaControlIntent (not served here): the MediaRouter
 * control category of Cast routes for a receiver application.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    /** Every Cast route supports this category, whatever the application (see MediaRouter). */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }
}
