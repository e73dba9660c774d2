package com.telmelio.timers4meplus;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-shot list: ids of alarm clocks (mark 0) or timers (mark 1) that are deleted once they
 * have rung. The ids are kept as a comma-separated string under Timers4MePlus.THROW_AWAY_ALARM_ID
 * or THROW_AWAY_TIMER_ID. Saving and deleting start from the stored list, so a list read earlier
 * cannot drop ids added since.
 */
public class ThrowAwayAlarm {

    private final SharedPreferences mPrefs;
    private final String mKey;

    public ThrowAwayAlarm(SharedPreferences prefs, int mark) {
        mPrefs = prefs;
        mKey = mark == 0 ? Timers4MePlus.THROW_AWAY_ALARM_ID : Timers4MePlus.THROW_AWAY_TIMER_ID;
    }

    public int[] getThrowAwayAlarmList() {
        String stored = mPrefs.getString(mKey, "");
        List<Integer> ids = new ArrayList<>();
        for (String part : stored.split(",")) {
            if (part.length() > 0) {
                ids.add(Integer.parseInt(part.trim()));
            }
        }
        int[] list = new int[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i);
        }
        return list;
    }

    public boolean isThrowAwayAlarm(int id, int[] list) {
        if (list == null) {
            return false;
        }
        for (int item : list) {
            if (item == id) {
                return true;
            }
        }
        return false;
    }

    public void saveThrowAwayAlarm(int id, int[] list) {
        int[] stored = getThrowAwayAlarmList();
        if (isThrowAwayAlarm(id, stored)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int item : stored) {
            builder.append(item).append(',');
        }
        builder.append(id);
        mPrefs.edit().putString(mKey, builder.toString()).apply();
    }

    public void deleteThrowAwayAlarm(int id, int[] list) {
        int[] stored = getThrowAwayAlarmList();
        if (!isThrowAwayAlarm(id, stored)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int item : stored) {
            if (item != id) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(item);
            }
        }
        mPrefs.edit().putString(mKey, builder.toString()).apply();
    }
}
