/*
 * Plain stand-in for the Facebook SDK (not in the build; no Facebook sign-in can happen here).
 * Only the members CloudBackupAndRestoreActivity calls. Sign-in signs a local account in: its name
 * and e-mail come from the app's settings (SharedPreferences Timers4MePlus.PREFS_NAME, keys
 * "local_account_name", default "local user", and "local_account_email", default
 * "local@localhost"), and every callback is a successful sign-in, run on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** The "me" request answers with the signed-in local account (id, name, email). */
public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The caller asks for "id,name,email", all the fields the answer has anyway. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            me.put("id", mToken.getEmail());
            me.put("name", mToken.getName());
            me.put("email", mToken.getEmail());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(me, new GraphResponse()));
    }
}
