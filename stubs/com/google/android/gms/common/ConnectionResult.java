/*
 * Stands in for Google Play services' ConnectionResult (not served here): why a GoogleApiClient
 * could not connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    /** The device to connect to is not on the network. */
    public static final int NETWORK_ERROR = 7;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
