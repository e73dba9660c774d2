/*
 * Plain stand-in for com.google.android.gms.appindexing.AppIndexApi (App Indexing, not served):
 * the start and end of a viewed action; AppIndex.AppIndexApi does nothing on either.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
