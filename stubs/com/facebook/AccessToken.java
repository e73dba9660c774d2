/*
 * Plain stand-in for the Facebook SDK (not in the build; no Facebook sign-in can happen here).
 * Only the members CloudBackupAndRestoreActivity calls. Sign-in signs a local account in: its name
 * and e-mail come from the app's settings (SharedPreferences Timers4MePlus.PREFS_NAME, keys
 * "local_account_name", default "local user", and "local_account_email", default
 * "local@localhost"), and every callback is a successful sign-in, run on the main thread.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;
    private final String mName;
    private final String mEmail;

    /** Made by the local sign-in (LoginManager) for the account it signs in. */
    public AccessToken(String token, String name, String email) {
        mToken = token;
        mName = name;
        mEmail = email;
    }

    public String getToken() {
        return mToken;
    }

    String getName() {
        return mName;
    }

    String getEmail() {
        return mEmail;
    }

    /** The token set last in this process, or null before any sign-in. */
    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }
}
