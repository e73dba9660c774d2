/*
 * Plain stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services, not in
 * the build), so the voice-action screens run: the builder returns a client whose connect and
 * disconnect do nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
