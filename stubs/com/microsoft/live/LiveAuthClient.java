/*
 * Plain stand-in for the Microsoft Live SDK for Android (never published; Live Connect is retired).
 * Only the members CloudBackupAndRestoreActivity calls. Sign-in signs a local account in: its name
 * and e-mail come from the app's settings (SharedPreferences Timers4MePlus.PREFS_NAME, keys
 * "local_account_name", default "local user", and "local_account_email", default
 * "local@localhost"), and every callback is a successful sign-in, run on the main thread.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.telmelio.timers4meplus.Timers4MePlus;

public class LiveAuthClient {

    private final Context mContext;

    public LiveAuthClient(Context context, String clientId) {
        mContext = context.getApplicationContext();
    }

    /** Signs the local account in and reports it as connected. */
    public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
        SharedPreferences settings = mContext.getSharedPreferences(Timers4MePlus.PREFS_NAME,
                Context.MODE_PRIVATE);
        final LiveConnectSession session = new LiveConnectSession(
                settings.getString("local_account_name", "local user"),
                settings.getString("local_account_email", "local@localhost"));
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onAuthComplete(LiveStatus.CONNECTED, session, null));
    }
}
