/*
 * Counts launches and records the first launch time in the "apprater" preferences on each call to
 * app_launched, then shows the dialog once both thresholds are met. The dialog comes back on every
 * later launch until Rate or No, thanks sets the stop flag, or Later resets both counts.
 */
package com.telmelio.timers4meplus.provider;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.telmelio.timers4meplus.R;

/**
 * Asks for a store rating once the app has been used for a while: after DAYS_UNTIL_PROMPT days
 * and LAUNCHES_UNTIL_PROMPT launches. "Later" starts the count again, "No, thanks" and "Rate"
 * end it.
 */
public class AppRater {

    private static final String PREFS_NAME = "apprater";
    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Once the flag is set, nothing is counted or stored any more.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // 0 means no first launch is stored yet, so the first call records the current time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        // apply writes in the background, so the check below uses the local values rather than
        // reading them back.
        editor.apply();

        // Both conditions must hold: with the first launch on day 0, a seventh launch on day 2
        // does not prompt, but the next launch on day 3 or later does.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_rater_title, appName))
                .setMessage(context.getString(R.string.app_rater_message, appName))
                .setPositiveButton(R.string.app_rater_rate, (dialog, which) -> {
                    // The flag is stored before the store is opened, so the prompt stops even if
                    // that fails.
                    prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    String packageName = context.getPackageName();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the market link, the error is only logged and
                        // nothing else opens.
                        e.printStackTrace();
                    }
                })
                .setNeutralButton(R.string.app_rater_later, (dialog, which) ->
                        prefs.edit().putLong(KEY_LAUNCH_COUNT, 0)
                                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply())
                .setNegativeButton(R.string.app_rater_no_thanks, (dialog, which) ->
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply())
                .show();
    }
}
