/*
 * Robolectric tests of TimerManager and the alarms it schedules. Timers come from
 * Fixtures.insertTimer, and their scheduled ends are read back from ShadowAlarmManager by request
 * id. Firing an end runs MyBroadcastReceiver; the activity it starts is built as the ringing
 * TriggerActivity and closed by a button press. The tests cover start, pause, resume, stop and
 * delete from the timer list, one-shot timers kept in ThrowAwayAlarm lists, repeat rounds stored
 * in TaskAlarmInfos, and ids that have no row. JUnit creates a new instance for each test, so
 * every test gets its own TimerManager.
 */
package com.telmelio.timers4meplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.TriggerActivity;
import com.telmelio.timers4meplus.broadcast.MyBroadcastReceiver;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.telmelio.timers4meplus.Fixtures.TRIGGER;
import static com.telmelio.timers4meplus.Fixtures.insertTimer;
import static com.telmelio.timers4meplus.Fixtures.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {

    private final Timers4MePlus app = Fixtures.app();
    /**
     * These preferences are passed to TimerManager's round methods and to ThrowAwayAlarm, and the
     * stop test changes item_men_control in them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
    private final TimerManager tm = new TimerManager(app);

    /** When the timer's (or round's) end is due, or 0 when none is scheduled. */
    private static long due(int requestId) {
        ShadowAlarmManager.ScheduledAlarm s = scheduled(TRIGGER, requestId);
        // Real trigger times are epoch milliseconds, so 0 can stand for "nothing scheduled"
        // without clashing.
        return s == null ? 0 : s.getTriggerAtMs();
    }

    private AlarmInfo row(int id) {
        return tm.getAlarmInfo(id);
    }

    private int rounds(int parentId) {
        // Rounds are separate rows in TaskAlarmInfos, linked to their timer by parentid.
        try (Cursor c = app.myDataBaseAdapter.getAlarmReadableDatabase().rawQuery(
                "select count(*) from TaskAlarmInfos where parentid=?", new String[]{String.valueOf(parentId)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private int roundPosition(int parentId, int sort) {
        try (Cursor c = app.myDataBaseAdapter.getTaskTimerByCurrent(parentId, sort)) {
            // The position read from a round row is the request id under which that round's snooze
            // is scheduled.
            return new AlarmInfo(app, c, true).getPosition();
        }
    }

    private static void click(AlarmList list, int timerId, int viewId) {
        // The looper is idled so any work the click posts has run before the caller asserts.
        Fixtures.row((RecyclerView) list.findViewById(R.id.alarm_recycler_view), timerId).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Fires the end scheduled under requestId; MyBroadcastReceiver opens the ringing screen. */
    private ActivityController<TriggerActivity> ring(int requestId) {
        // Firing the alarm and idling runs the receiver. The receiver's started activity is then
        // built from the same intent it used.
        shadowOf(Fixtures.alarmManager()).fireAlarm(scheduled(TRIGGER, requestId));
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(TriggerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Presses a button of the ringing screen, which then closes. */
    private static void press(ActivityController<TriggerActivity> ringing, int buttonId) {
        ringing.get().findViewById(buttonId).performClick();
        // Taking the activity through its teardown callbacks, then idling, lets anything they post
        // run before the caller asserts.
        ringing.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Start, pause, resume, stop and delete (with its rounds) from the timer list. */
    @Test
    public void timerListStartPauseResumeStopDelete() {
        int id = insertTimer("Tea", 90);
        // Three rounds are stored for this 90 s timer, and the delete at the end must remove them.
        tm.insertTaskTimer(row(id), 3, prefs);
        assertEquals(3, rounds(id));
        Fixtures.launched();
        AlarmList list = Robolectric.buildActivity(AlarmList.class).setup().get();

        long before = System.currentTimeMillis();
        click(list, id, R.id.swipe_start);
        // The end must fall 90 s after a moment between before and now, which brackets the instant
        // it was scheduled.
        assertTrue(due(id) >= before + 90_000 && due(id) <= System.currentTimeMillis() + 90_000);
        // The default of true makes a missing extra fail this check. The timer's own end is sent
        // with isTask false.
        assertFalse(shadowOf(scheduled(TRIGGER, id).operation).getSavedIntent().getBooleanExtra("isTask", true));
        assertEquals(AlarmStatus.ACTIVE, row(id).getAlarmStatus());

        // With 30 of the 90 s counted as elapsed, the next tap pauses the timer, leaving about 60
        // s to run.
        Fixtures.elapse(id, 30);
        click(list, id, R.id.swipe_start);
        assertEquals(0, due(id));
        assertEquals(AlarmStatus.PAUSE, row(id).getAlarmStatus());
        assertEquals(app.getString(R.string.paused), ShadowToast.getTextOfLatestToast());
        assertTrue(row(id).getRemainTime() >= 59 && row(id).getRemainTime() <= 60);

        before = System.currentTimeMillis();
        click(list, id, R.id.swipe_start);
        // On resume the end is scheduled about 60 s out; the window allows for time spent during
        // the test.
        assertTrue(due(id) - before > 58_000 && due(id) - before <= 61_000);

        prefs.edit().putInt("item_men_control", 2).commit();
        // With item_men_control at 2, a tap on the row content stops the timer. The alarm is
        // cancelled and the remaining time returns to the full 90 s.
        click(list, id, R.id.timer_item_content);
        assertEquals(0, due(id));
        assertEquals(AlarmStatus.STOP, row(id).getAlarmStatus());
        assertEquals(90, row(id).getRemainTime());

        click(list, id, R.id.swipe_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(row(id));
        assertEquals(0, rounds(id));
    }

    /** A one-shot timer rings through MyBroadcastReceiver and is deleted when dismissed. */
    @Test
    public void oneShotTimerIsDeletedAfterItRings() {
        int keep = insertTimer("Keep", 60);
        int id = insertTimer("Once", 60);
        // Kind 1 is the list the test below treats as the timers' list. Saving the id there marks
        // the timer as one-shot.
        ThrowAwayAlarm throwAway = new ThrowAwayAlarm(prefs, 1);
        throwAway.saveThrowAwayAlarm(id, throwAway.getThrowAwayAlarmList());
        tm.startTimer(id);

        ActivityController<TriggerActivity> ringing = ring(id);
        // The receiver passes the timer's id to the ringing screen as ReminderID.
        assertEquals(id, ringing.getIntent().getIntExtra("ReminderID", -1));
        press(ringing, R.id.btnDissmiss);
        // Dismissing deletes the one-shot row and takes it off the list, while the other timer
        // stays.
        assertNull(row(id));
        assertFalse(throwAway.isThrowAwayAlarm(id, throwAway.getThrowAwayAlarmList()));
        assertNotNull(row(keep));
    }

    /** Repeat rounds: each ring restarts the timer for the next round; a round's snooze rings under its position. */
    @Test
    public void repeatRoundsRunUntilTheLastRound() {
        int id = insertTimer("Laps", 60);
        tm.insertTaskTimer(row(id), 3, prefs);
        // Storing rounds sets the task flag to 1, the repeat count to 3, and the current round to
        // 1.
        assertEquals(1, row(id).getTaskTimer());
        assertEquals(3, row(id).getRepeatTimes());
        assertEquals(1, row(id).getCurrentBound());
        int p1 = roundPosition(id, 1), p2 = roundPosition(id, 2), p3 = roundPosition(id, 3);
        // Every round needs its own request id, distinct from the others and from the timer's, so
        // its snooze never replaces another alarm.
        assertTrue(p1 != p2 && p2 != p3 && p1 != p3 && p1 != id && p2 != id && p3 != id);

        tm.startTimer(id);
        long before = System.currentTimeMillis();
        // The ring itself moves the timer to round 2 and schedules a full 60 s, before any button
        // is pressed.
        ActivityController<TriggerActivity> ringing = ring(id);
        assertEquals(2, row(id).getCurrentBound());
        assertTrue(due(id) >= before + 60_000 && due(id) <= System.currentTimeMillis() + 60_000);

        before = System.currentTimeMillis();
        press(ringing, R.id.btnSnooze);
        // Snooze schedules 300 s under round 1's position with isTask true. The timer's next round
        // stays scheduled alongside it.
        assertTrue(due(p1) >= before + 300_000 && due(p1) <= System.currentTimeMillis() + 300_000);
        assertTrue(shadowOf(scheduled(TRIGGER, p1).operation).getSavedIntent().getBooleanExtra("isTask", false));
        assertTrue(due(id) > 0);
        // Dismissing the snooze cancels only that alarm; the timer stays in round 2.
        press(ring(p1), R.id.btnDissmiss);
        assertEquals(0, due(p1));
        assertEquals(2, row(id).getCurrentBound());

        press(ring(id), R.id.btnDissmiss);
        assertEquals(3, row(id).getCurrentBound());
        press(ring(id), R.id.btnDissmiss);
        assertEquals(0, due(id));
        // Dismissing the last round stops the timer, clears its alarm and resets the current round
        // to 1.
        assertEquals(AlarmStatus.STOP, row(id).getAlarmStatus());
        assertEquals(1, row(id).getCurrentBound());

        try (Cursor c = app.myDataBaseAdapter.getTaskTimerByCurrent(id, 2)) {
            // A copy of round 2 is inserted, making four round rows. Updating to 3 must trim the
            // count back to three.
            app.myDataBaseAdapter.insertTaskTimerData(new AlarmInfo(app, c, true));
        }
        tm.updateTaskTimerByAlarmInfo(row(id), 3, prefs);
        assertEquals(3, rounds(id));
        tm.updateTaskTimerByAlarmInfo(row(id), 2, prefs);
        assertEquals(2, rounds(id));
        // Shrinking to two rounds keeps round 1 at its old position.
        assertEquals(p1, roundPosition(id, 1));
        tm.updateTaskTimerByAlarmInfo(row(id), 1, prefs);
        // A repeat count of 1 removes every round row and clears the task flag.
        assertEquals(0, rounds(id));
        assertEquals(0, row(id).getTaskTimer());
    }

    /** The throw-away lists: one per kind, no duplicates, a stale list loses nothing, a deleted timer's id is freed. */
    @Test
    public void throwAwayListRules() {
        ThrowAwayAlarm timers = new ThrowAwayAlarm(prefs, 1);
        // This snapshot is taken before any save, so the calls below show that a stale list does
        // not lose earlier saves.
        int[] stale = timers.getThrowAwayAlarmList();
        timers.saveThrowAwayAlarm(1, stale);
        timers.saveThrowAwayAlarm(11, stale);
        timers.saveThrowAwayAlarm(1, timers.getThrowAwayAlarmList());
        // Ids 1 and 11 are both kept, and saving 1 a second time adds no duplicate.
        assertEquals(2, timers.getThrowAwayAlarmList().length);
        assertFalse(timers.isThrowAwayAlarm(2, timers.getThrowAwayAlarmList()));
        // Kind 0 has a separate list, which the saves above did not touch.
        assertFalse(new ThrowAwayAlarm(prefs, 0).isThrowAwayAlarm(1, new ThrowAwayAlarm(prefs, 0).getThrowAwayAlarmList()));
        // Deleting with the stale snapshot removes 1 and still keeps 11.
        timers.deleteThrowAwayAlarm(1, stale);
        assertFalse(timers.isThrowAwayAlarm(1, timers.getThrowAwayAlarmList()));
        assertTrue(timers.isThrowAwayAlarm(11, timers.getThrowAwayAlarmList()));

        int id = insertTimer("Once", 30);
        timers.saveThrowAwayAlarm(id, timers.getThrowAwayAlarmList());
        tm.deleteData(id);
        // The next insert reuses the deleted id, and that id must no longer be marked one-shot.
        assertEquals(id, insertTimer("Again", 30));
        assertFalse(timers.isThrowAwayAlarm(id, timers.getThrowAwayAlarmList()));
    }

    /** A timer id with no row: start, pause, resume and delete do nothing. */
    @Test
    public void badTimerId() {
        assertNull(tm.getAlarmInfo(9999));
        tm.startTimer(9999);
        tm.pauseTimer(9999);
        tm.resumeTimer(9999);
        tm.deleteData(9999);
        // None of the calls scheduled anything for the missing id.
        assertTrue(shadowOf(Fixtures.alarmManager()).getScheduledAlarms().isEmpty());

        // A trigger for an id with no row must open no ringing screen.
        app.sendBroadcast(new Intent(TRIGGER).setClass(app, MyBroadcastReceiver.class).putExtra("id", 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opened from the list (isFromBroadcast false), the ringing screen's snooze only closes it. */
    @Test
    public void ringScreenOpenedFromTheListDoesNotSnooze() {
        int id = insertTimer("Tea", 90);
        tm.startTimer(id);
        // The end is remembered so that the snooze press can be shown to leave it untouched.
        long end = due(id);
        // With isFromBroadcast false, snooze only closes the screen; the timer keeps running and
        // keeps its original end.
        Intent open = new Intent(app, TriggerActivity.class).putExtra("ReminderID", id).putExtra("isFromBroadcast", false);
        press(Robolectric.buildActivity(TriggerActivity.class, open).setup(), R.id.btnSnooze);
        assertEquals(AlarmStatus.ACTIVE, row(id).getAlarmStatus());
        assertEquals(end, due(id));
    }
}
