/*
 * Sends messages to Android's log under one fixed tag, gating each call on a compile-time switch,
 * and formats epoch milliseconds for log lines.
 */
package com.telmelio.timers4meplus.publicfunction;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {


    public static final boolean LOG_ENABLE = true;


    public static final String LOG_TAG = "Timers4Me";

    public static void v(String msg) {
        if (LOG_ENABLE) {
            android.util.Log.v(LOG_TAG, msg);
        }
    }

    public static void w(String msg) {
        if (LOG_ENABLE) {
            android.util.Log.w(LOG_TAG, msg);
        }
    }


    public static void e(String msg) {
        if (LOG_ENABLE) {
            android.util.Log.e(LOG_TAG, msg);
        }
    }

    public static void e(String msg, Exception e) {
        if (LOG_ENABLE) {
            android.util.Log.e(LOG_TAG, msg, e);
        }
    }

    public static String formatTime(long time) {
        // Builds a new formatter on each call, using the default locale and time zone; it prints
        // 24-hour time, milliseconds, and an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS aaa");
        return sdf.format(new Date(time));
    }
}
