/*
 * Static helpers that each forward to one Android framework call, apart from noOp, which does
 * nothing: a permission check, a notification builder and channel tied to a channel id, starting a
 * foreground service, and registering a receiver with flags. Several of these calls exist only on
 * newer platform levels, so callers must check Build.VERSION.SDK_INT first, as
 * Timers4MePlus.startBackgroundService does before calling startForegroundService.
 */
package com.telmelio.timers4meplus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import com.telmelio.timers4meplus.activity.AlertActivity;

public final class ApiModelHelper {

    public static int checkSelfPermission(FragmentActivity fragmentActivity, String str) {
        return fragmentActivity.checkSelfPermission(str);
    }

    public static Notification.Builder createNotificationBuilder(Context ct, String id) {
        return new Notification.Builder(ct,id);
    }

    public static  NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id,name,importance);
    }

    public static ComponentName startForegroundService(Timers4MePlus t4mp, Intent service) {
        return t4mp.startForegroundService(service);
    }

    /**
     * The int is passed straight through as the registerReceiver flags argument.
     */
    public static Intent registerReceiver(AlertActivity alertActivity, BroadcastReceiver br, IntentFilter f, int exported) {
        return alertActivity.registerReceiver(br, f, exported);
    }

    public static void noOp() {
    }
}
