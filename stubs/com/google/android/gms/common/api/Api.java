/*
 * Plain stand-in for com.google.android.gms.common.api.Api (Google Play services, not in the build).
 * Only the type of AppIndex.API, handed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
