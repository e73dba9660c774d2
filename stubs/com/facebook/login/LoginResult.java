/*
 * Plain stand-in for the Facebook SDK (not in the build; no Facebook sign-in can happen here).
 * Only the members CloudBackupAndRestoreActivity calls. Sign-in signs a local account in: its name
 * and e-mail come from the app's settings (SharedPreferences Timers4MePlus.PREFS_NAME, keys
 * "local_account_name", default "local user", and "local_account_email", default
 * "local@localhost"), and every callback is a successful sign-in, run on the main thread.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
