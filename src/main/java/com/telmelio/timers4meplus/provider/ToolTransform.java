package com.telmelio.timers4meplus.provider;

import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Date helpers for the alarm clock's repeat settings.
 */
public class ToolTransform {

    public ToolTransform() {
    }

    /**
     * The first ring of the alarm's repeat settings at or after from (the rule of
     * Alarms.nextOccurrence). When the repeat has ended, from itself comes back.
     */
    public static Calendar getTimeByRepeatMode(Alarm alarm, Calendar from, SharedPreferences prefs) {
        long time = Alarms.nextOccurrence(alarm, from.getTimeInMillis() - 1);
        Calendar result = (Calendar) from.clone();
        if (time != 0) {
            result.setTimeInMillis(time);
        }
        return result;
    }
}
