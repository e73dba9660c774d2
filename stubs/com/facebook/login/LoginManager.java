/*
 * Plain stand-in for the Facebook SDK (not in the build; no Facebook sign-in can happen here).
 * Only the members CloudBackupAndRestoreActivity calls. Sign-in signs a local account in: its name
 * and e-mail come from the app's settings (SharedPreferences Timers4MePlus.PREFS_NAME, keys
 * "local_account_name", default "local user", and "local_account_email", default
 * "local@localhost"), and every callback is a successful sign-in, run on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.telmelio.timers4meplus.Timers4MePlus;

import java.util.Collection;

public final class LoginManager {

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** The callback registered last gets the result of the next sign-in. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /** Signs the local account in and reports it to the registered callback as a success. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences settings = activity.getSharedPreferences(Timers4MePlus.PREFS_NAME,
                Context.MODE_PRIVATE);
        String name = settings.getString("local_account_name", "local user");
        String email = settings.getString("local_account_email", "local@localhost");
        final LoginResult result = new LoginResult(new AccessToken("local-" + email, name, email));
        final FacebookCallback<LoginResult> callback = mCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
        }
    }
}
