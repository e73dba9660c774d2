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
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** The "me" request answers with the signed-in local account (id, name, email). */
public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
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
        // "fields" names the fields asked for; without it all three are given.
        String fields = mParameters.getString("fields");
        if (!TextUtils.isEmpty(fields)) {
            JSONObject asked = new JSONObject();
            for (String field : fields.split(",")) {
                Object value = me.opt(field.trim());
                if (value != null) {
                    try {
                        asked.put(field.trim(), value);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            postResult(asked);
        } else {
            postResult(me);
        }
    }

    private void postResult(final JSONObject object) {
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(object, new GraphResponse()));
    }
}
