/*
 * Stands in for Google Play services' Status (not served here): the outcome of a call, success
 * when the code is 0.
 */
package com.google.android.gms.common.api;

public final class Status {
    public static final Status RESULT_SUCCESS = new Status(0, null);

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
