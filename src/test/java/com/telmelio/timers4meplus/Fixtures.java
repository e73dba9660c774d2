package com.telmelio.timers4meplus;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the core tests (not a test). */
final class Fixtures {

    static final String TRIGGER = "com.telmelio.timers4meplus.TRIGGER_ALARM";
    static final String ALERT = "com.telmelio.timers4meplus.ALARM_ALERT";
    static final String UPDATE = "com.telmelio.timers4meplus.UPDATE_NOTIFY";

    static Timers4MePlus app() {
        return (Timers4MePlus) RuntimeEnvironment.getApplication();
    }

    /** Marks the first launch done, so the timer list adds no sample timers and shows no tips. */
    static void launched() {
        app().getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit()
                .putLong("install_time", 1L).putInt("is_update", Integer.MAX_VALUE).commit();
    }

    /** Checks the profile and reopens the app's adapter, which then opens that profile's database. */
    static void useProfile(int profile) {
        app().getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit().putInt(Timers4MePlus.CHECKED_PROFILE, profile).commit();
        app().myDataBaseAdapter.close();
        app().myDataBaseAdapter.open();
    }

    /** A stopped timer, inserted as the timer screens insert one; returns its id. */
    static int insertTimer(String label, int seconds, int categoryId) {
        Timers4MePlus app = app();
        app.myDataBaseAdapter.insertData(new AlarmInfo(app.getCategoryById(categoryId), 0, -1, null,
                label, seconds, seconds, "Default", true, EnumManager.AlarmStatus.STOP,
                System.currentTimeMillis() / 1000, 0, 0, null, null, 0, 0, -1));
        return app.myDataBaseAdapter.getMaxID();
    }

    static int insertTimer(String label, int seconds) {
        return insertTimer(label, seconds, EnumManager.EnumCategory.WORK.getValue());
    }

    /** Moves the timer's start and ends back, as if the seconds had passed. */
    static void elapse(int timerId, int seconds) {
        app().myDataBaseAdapter.getAlarmWriteableDatabase().execSQL("update AlarmInfos set starttime=starttime-?,"
                + " predictendtime=predictendtime-?, planedendtime=planedendtime-? where _id=?",
                new Object[]{seconds, seconds, seconds, timerId});
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The scheduled broadcast with this action (and extra "id", unless id is negative), or null. */
    static ShadowAlarmManager.ScheduledAlarm scheduled(String action, int id) {
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(s.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && (id < 0 || intent.getIntExtra("id", -1) == id)) {
                return s;
            }
        }
        return null;
    }

    /** Lays the list out and returns the row view of the item with this id. */
    static View row(RecyclerView list, long itemId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemId(i) == itemId) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("row " + itemId + " not listed");
    }

    static int rowIndex(RecyclerView list, long itemId) {
        return list.getChildAdapterPosition(row(list, itemId));
    }

    /** A stopped timer of the TIMER category, added through TimerManager's quick add; returns its id. */
    static int addTimer(String label, int seconds) {
        AlarmInfo info = new AlarmInfo();
        info.setCategory(app().getCategoryById(EnumManager.EnumCategory.TIMER.getValue()));
        info.setMessage(label);
        info.setTotalTime(seconds);
        info.setRemainTime(seconds);
        info.setRingtoneUri("Default");
        info.setVolume(-1);
        info.setAlarmStatus(EnumManager.AlarmStatus.STOP);
        new TimerManager(app()).qucikAddAlarm(info);
        return info.getID();
    }

    static boolean timerExists(String label) {
        try (Cursor c = app().myDataBaseAdapter.getSQLiteDatabase().query("AlarmInfos", new String[]{"_id"},
                "message=?", new String[]{label}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    /** Today (or tomorrow when passed) at hour:minute. */
    static long nextAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /** Types digits on a keypad picker (rows first, second, third: 1-9; fourth row middle: 0). */
    static void type(View picker, int... digits) {
        int[] rows = {R.id.fourth, R.id.first, R.id.first, R.id.first, R.id.second, R.id.second, R.id.second,
                R.id.third, R.id.third, R.id.third};
        int[] keys = {R.id.key_middle, R.id.key_left, R.id.key_middle, R.id.key_right, R.id.key_left,
                R.id.key_middle, R.id.key_right, R.id.key_left, R.id.key_middle, R.id.key_right};
        for (int d : digits) {
            picker.findViewById(rows[d]).findViewById(keys[d]).performClick();
        }
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Fixtures() {
    }
}
