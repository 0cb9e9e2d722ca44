/*
 * Stands in for Google Play services' Api token (not served here): names an API that a
 * GoogleApiClient connects, with O its options. The connector is the stand-in's hook that attaches
 * the client to what the API reaches (Cast.API: the Cast device).
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    public interface Connector<O> {
        /** Returns false when the client cannot connect. */
        boolean connect(GoogleApiClient client, O options);

        void disconnect(GoogleApiClient client);
    }

    final Connector<O> connector;

    public Api(Connector<O> connector) {
        this.connector = connector;
    }
}
