package com.telmelio.timers4meplus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.TriggerActivity;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {

    private Timers4MePlus app;
    private AlarmManager alarmManager;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
    }

    /** A stopped timer of the given length, inserted as the timer screens insert one. */
    private int insertTimer(String label, int seconds) {
        AlarmInfo info = new AlarmInfo(app.getCategoryById(EnumManager.EnumCategory.WORK.getValue()), 0, -1, null,
                label, seconds, seconds, "Default", true, EnumManager.AlarmStatus.STOP,
                System.currentTimeMillis() / 1000, 0, 0, null, null, 0, 0, -1);
        app.myDataBaseAdapter.insertData(info);
        return app.myDataBaseAdapter.getMaxID();
    }

    /** The TRIGGER_ALARM broadcasts scheduled now: {id, isTask ? 1 : 0, trigger time}. */
    private long[] triggerFor(int requestId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.telmelio.timers4meplus.TRIGGER_ALARM".equals(intent.getAction())
                    && intent.getIntExtra("id", -1) == requestId) {
                return new long[]{requestId, intent.getBooleanExtra("isTask", false) ? 1 : 0, alarm.getTriggerAtMs()};
            }
        }
        return null;
    }

    private AlarmInfo row(int id) {
        return new TimerManager(app).getAlarmInfo(id);
    }

    private int taskRows(int parentId) {
        try (Cursor c = app.myDataBaseAdapter.getAlarmReadableDatabase().rawQuery(
                "select count(*) from TaskAlarmInfos where parentid=?", new String[]{String.valueOf(parentId)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private AlarmList startList() {
        prefs.edit().putLong("install_time", 1L).putInt("is_update", Integer.MAX_VALUE).commit();
        AlarmList list = Robolectric.buildActivity(AlarmList.class).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private View rowButton(AlarmList list, int timerId, int buttonId) {
        RecyclerView rv = list.findViewById(R.id.alarm_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemId(i) == timerId) {
                return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(buttonId);
            }
        }
        throw new AssertionError("timer " + timerId + " not in the list");
    }

    /** Job 1: start, pause, resume, stop and delete from the timer list. */
    @Test
    public void timerListStartPauseResumeStopDelete() {
        int id = insertTimer("Tea", 90);
        new TimerManager(app).insertTaskTimer(row(id), 3, prefs);
        assertEquals(3, taskRows(id));
        AlarmList list = startList();

        long before = System.currentTimeMillis();
        rowButton(list, id, R.id.swipe_start).performClick();
        long after = System.currentTimeMillis();
        long[] end = triggerFor(id);
        assertNotNull(end);
        assertEquals(0, end[1]);
        assertTrue(end[2] >= before + 90_000 && end[2] <= after + 90_000);
        assertEquals(EnumManager.AlarmStatus.ACTIVE, row(id).getAlarmStatus());

        // 30 s pass: the row and the state table move back by 30 s.
        app.myDataBaseAdapter.getAlarmWriteableDatabase().execSQL(
                "update AlarmInfos set starttime=starttime-30, predictendtime=predictendtime-30,"
                        + " planedendtime=planedendtime-30 where _id=?", new Object[]{id});
        rowButton(list, id, R.id.swipe_start).performClick();
        assertNull(triggerFor(id));
        AlarmInfo paused = row(id);
        assertEquals(EnumManager.AlarmStatus.PAUSE, paused.getAlarmStatus());
        assertTrue(paused.getRemainTime() >= 59 && paused.getRemainTime() <= 60);

        before = System.currentTimeMillis();
        rowButton(list, id, R.id.swipe_start).performClick();
        end = triggerFor(id);
        assertNotNull(end);
        long rest = end[2] - before;
        assertTrue(rest > 58_000 && rest <= 61_000);

        prefs.edit().putInt("item_men_control", 2).commit();
        rowButton(list, id, R.id.timer_item_content).performClick();
        assertNull(triggerFor(id));
        assertEquals(EnumManager.AlarmStatus.STOP, row(id).getAlarmStatus());
        assertEquals(90, row(id).getRemainTime());

        rowButton(list, id, R.id.swipe_delete).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(row(id));
        assertEquals(0, taskRows(id));
    }

    /** Job 1: a one-shot timer rings through MyBroadcastReceiver and is deleted when dismissed. */
    @Test
    public void oneShotTimerIsDeletedAfterItRings() {
        int keep = insertTimer("Keep", 60);
        int id = insertTimer("Once", 60);
        ThrowAwayAlarm throwAway = new ThrowAwayAlarm(prefs, 1);
        throwAway.saveThrowAwayAlarm(id, throwAway.getThrowAwayAlarmList());
        new TimerManager(app).startTimer(id);

        ActivityController<TriggerActivity> ringing = ring(id);
        assertEquals(id, ringing.getIntent().getIntExtra("ReminderID", -1));
        press(ringing, R.id.btnDissmiss);
        assertNull(row(id));
        assertFalse(throwAway.isThrowAwayAlarm(id, throwAway.getThrowAwayAlarmList()));
        assertNotNull(row(keep));
    }

    /** Fires the scheduled TRIGGER_ALARM under requestId and opens the ringing screen it starts. */
    private ActivityController<TriggerActivity> ring(int requestId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.telmelio.timers4meplus.TRIGGER_ALARM".equals(intent.getAction())
                    && intent.getIntExtra("id", -1) == requestId) {
                shadowOf(alarmManager).fireAlarm(alarm);
                ShadowLooper.idleMainLooper();
                Intent trigger = shadowOf(app).getNextStartedActivity();
                return Robolectric.buildActivity(TriggerActivity.class, trigger).setup();
            }
        }
        throw new AssertionError("nothing scheduled under " + requestId);
    }

    /** Presses a button of the ringing screen, which then closes. */
    private void press(ActivityController<TriggerActivity> ringing, int buttonId) {
        ringing.get().findViewById(buttonId).performClick();
        ringing.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    private int roundPosition(int parentId, int sort) {
        try (Cursor c = app.myDataBaseAdapter.getTaskTimerByCurrent(parentId, sort)) {
            return new AlarmInfo(app, c, true).getPosition();
        }
    }

    /** Repeat rounds: each ring restarts the timer for the next round; a round's snooze rings under its position. */
    @Test
    public void repeatRoundsRunUntilTheLastRound() {
        TimerManager tm = new TimerManager(app);
        int id = insertTimer("Laps", 60);
        tm.insertTaskTimer(row(id), 3, prefs);
        AlarmInfo parent = row(id);
        assertEquals(1, parent.getTaskTimer());
        assertEquals(3, parent.getRepeatTimes());
        assertEquals(1, parent.getCurrentBound());
        int p1 = roundPosition(id, 1), p2 = roundPosition(id, 2), p3 = roundPosition(id, 3);
        assertTrue(p1 != p2 && p2 != p3 && p1 != p3 && p1 != id && p2 != id && p3 != id);

        tm.startTimer(id);
        long before = System.currentTimeMillis();
        ActivityController<TriggerActivity> ringing = ring(id);
        assertEquals(2, row(id).getCurrentBound());
        long[] next = triggerFor(id);
        assertNotNull(next);
        assertTrue(next[2] >= before + 60_000 && next[2] <= System.currentTimeMillis() + 60_000);

        // Snoozing round 1 rings that round's row later, beside the running timer.
        before = System.currentTimeMillis();
        press(ringing, R.id.btnSnooze);
        long[] snooze = triggerFor(p1);
        assertNotNull(snooze);
        assertEquals(1, snooze[1]);
        assertTrue(snooze[2] >= before + 5 * 60_000 && snooze[2] <= System.currentTimeMillis() + 5 * 60_000);
        assertNotNull(triggerFor(id));
        press(ring(p1), R.id.btnDissmiss);
        assertNull(triggerFor(p1));
        assertEquals(2, row(id).getCurrentBound());

        press(ring(id), R.id.btnDissmiss);
        assertEquals(3, row(id).getCurrentBound());
        press(ring(id), R.id.btnDissmiss);
        assertNull(triggerFor(id));
        assertEquals(EnumManager.AlarmStatus.STOP, row(id).getAlarmStatus());
        assertEquals(1, row(id).getCurrentBound());

        tm.updateTaskTimerByAlarmInfo(row(id), 2, prefs);
        assertEquals(2, taskRows(id));
        assertEquals(p1, roundPosition(id, 1));
        tm.updateTaskTimerByAlarmInfo(row(id), 1, prefs);
        assertEquals(0, taskRows(id));
        assertEquals(0, row(id).getTaskTimer());
    }

    /** The throw-away lists: one per kind, no duplicates, a stale list loses nothing, a deleted timer's id is freed. */
    @Test
    public void throwAwayListRules() {
        ThrowAwayAlarm timers = new ThrowAwayAlarm(prefs, 1);
        ThrowAwayAlarm clocks = new ThrowAwayAlarm(prefs, 0);
        int[] stale = timers.getThrowAwayAlarmList();
        timers.saveThrowAwayAlarm(1, stale);
        timers.saveThrowAwayAlarm(11, stale);
        timers.saveThrowAwayAlarm(1, timers.getThrowAwayAlarmList());
        assertEquals(2, timers.getThrowAwayAlarmList().length);
        assertTrue(timers.isThrowAwayAlarm(11, timers.getThrowAwayAlarmList()));
        assertFalse(timers.isThrowAwayAlarm(2, timers.getThrowAwayAlarmList()));
        assertFalse(clocks.isThrowAwayAlarm(1, clocks.getThrowAwayAlarmList()));
        timers.deleteThrowAwayAlarm(1, stale);
        assertFalse(timers.isThrowAwayAlarm(1, timers.getThrowAwayAlarmList()));
        assertTrue(timers.isThrowAwayAlarm(11, timers.getThrowAwayAlarmList()));

        int id = insertTimer("Once", 30);
        timers.saveThrowAwayAlarm(id, timers.getThrowAwayAlarmList());
        new TimerManager(app).deleteData(id);
        int reused = insertTimer("Again", 30);
        assertEquals(id, reused);
        assertFalse(timers.isThrowAwayAlarm(reused, timers.getThrowAwayAlarmList()));
    }

    /** A timer id with no row: start throws (the alert screen shows timer_missing), the rest do nothing. */
    @Test
    public void badTimerId() {
        TimerManager tm = new TimerManager(app);
        assertNull(tm.getAlarmInfo(9999));
        try {
            tm.startTimer(9999);
            throw new AssertionError("startTimer accepted a missing timer");
        } catch (IllegalArgumentException expected) {
        }
        tm.pauseTimer(9999);
        tm.resumeTimer(9999);
        tm.deleteData(9999);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        app.sendBroadcast(new Intent("com.telmelio.timers4meplus.TRIGGER_ALARM")
                .setClass(app, com.telmelio.timers4meplus.broadcast.MyBroadcastReceiver.class).putExtra("id", 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
