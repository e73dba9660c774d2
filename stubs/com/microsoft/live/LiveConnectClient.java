/*
 * Plain stand-in for the Microsoft Live SDK for Android (never published; Live Connect is retired).
 * Only the members CloudBackupAndRestoreActivity calls. Sign-in signs a local account in: its name
 * and e-mail come from the app's settings (SharedPreferences Timers4MePlus.PREFS_NAME, keys
 * "local_account_name", default "local user", and "local_account_email", default
 * "local@localhost"), and every callback is a successful sign-in, run on the main thread.
 */
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers with the session's local account (id, name, emails); the caller asks only for "me". */
public class LiveConnectClient {

    private final LiveConnectSession mSession;

    public LiveConnectClient(LiveConnectSession session) {
        mSession = session;
    }

    public LiveOperation getAsync(String path, final LiveOperationListener listener) {
        JSONObject me = new JSONObject();
        try {
            JSONObject emails = new JSONObject();
            emails.put("preferred", mSession.mEmail);
            emails.put("account", mSession.mEmail);
            me.put("id", mSession.mEmail);
            me.put("name", mSession.mName);
            me.put("emails", emails);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final LiveOperation operation = new LiveOperation(me);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(operation));
        return operation;
    }
}
