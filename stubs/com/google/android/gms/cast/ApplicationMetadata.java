/*
 * Stands in for Google Play services' ApplicationMetadata (not served here): the receiver
 * application running on a Cast device.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    private final String applicationId;

    ApplicationMetadata(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{applicationId=" + applicationId + "}";
    }
}
