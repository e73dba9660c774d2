package com.telmelio.timers4meplus;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.TimerFragmentActivity;
import com.telmelio.timers4meplus.activity.TriggerActivity;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.service.RunningBackgroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerRingTest {

    private Timers4MePlus app;
    private AlarmManager alarms;
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<AlarmList>> lists = new ArrayList<>();

    @Before
    public void setUp() {
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowSettings.setCanDrawOverlays(true);
        // The label is read aloud before the ringtone starts; without speech the ringtone starts at once.
        app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit().putBoolean("text_to_speech", false).commit();
    }

    @After
    public void tearDown() {
        for (ActivityController<AlarmList> controller : lists) controller.pause();
        // A ringing screen left open keeps the one-screen gate of TriggerActivity closed.
        for (ActivityController<TriggerActivity> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
    }

    private AlarmList openList() {
        ActivityController<AlarmList> controller = Robolectric.buildActivity(AlarmList.class).setup();
        lists.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private AlarmInfo timer(int id) {
        return new TimerManager(app).getAlarmInfo(id);
    }

    private int idOf(String label) {
        try (Cursor c = app.myDataBaseAdapter.fetchAllData()) {
            while (c.moveToNext()) {
                AlarmInfo info = new AlarmInfo(app, c);
                if (label.equals(info.getMessage())) return info.getID();
            }
        }
        throw new AssertionError("no timer " + label);
    }

    private int logCount() {
        try (Cursor c = app.myDataBaseAdapter.getAlarmReadableDatabase().rawQuery("select count(*) from TimerLog", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The scheduled alarm whose broadcast carries this action and this timer id. */
    private ScheduledAlarm alarmFor(String action, int id) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
                    && shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    /** Lets the alarm of a timer go off as AlarmManager would, and opens the screen the receiver starts. */
    private ActivityController<TriggerActivity> ring(int id) {
        ScheduledAlarm alarm = alarmFor("com.telmelio.timers4meplus.TRIGGER_ALARM", id);
        assertNotNull("no alarm for timer " + id, alarm);
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(TriggerActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(id, start.getIntExtra("ReminderID", -1));
        return open(start);
    }

    private final List<ActivityController<TriggerActivity>> screens = new ArrayList<>();

    private ActivityController<TriggerActivity> open(Intent intent) {
        ActivityController<TriggerActivity> controller = Robolectric.buildActivity(TriggerActivity.class, intent).setup();
        screens.add(controller);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the ringing screen, which then finishes and is destroyed as the system would. */
    private void tap(ActivityController<TriggerActivity> screen, int button) {
        screen.get().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private boolean playing() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) return true;
        }
        return false;
    }

    private void tapGridCommand(AlarmList list, int id, int label) {
        list.ClickListener(id);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewCommand);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (app.getString(label).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
                grid.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no command");
    }

    // Job 9: the alarm rings through MyBroadcastReceiver: label and ringtone, snooze reschedules, dismiss
    // stops and logs.
    @Test
    public void timerEndsRingsSnoozesAndDismisses() {
        openList();
        int work = idOf("Work");
        new TimerManager(app).startTimer(work);

        ActivityController<TriggerActivity> screen = ring(work);
        assertEquals("Work", ((TextView) screen.get().findViewById(R.id.txtLable)).getText().toString());
        assertTrue(playing());
        assertEquals(AlarmStatus.SNOOZE, timer(work).getAlarmStatus());

        long before = System.currentTimeMillis();
        tap(screen, R.id.btnSnooze);
        assertTrue(!playing());
        AlarmInfo snoozed = timer(work);
        assertEquals(AlarmStatus.SNOOZE, snoozed.getAlarmStatus());
        long at = alarmFor("com.telmelio.timers4meplus.TRIGGER_ALARM", work).triggerAtTime;
        assertTrue(at >= before + 299_000 && at <= System.currentTimeMillis() + 300_000);

        int logs = logCount();
        screen = ring(work);
        assertTrue(playing());
        tap(screen, R.id.btnDissmiss);
        AlarmInfo done = timer(work);
        assertEquals(AlarmStatus.STOP, done.getAlarmStatus());
        assertEquals(1800, done.getRemainTime());
        assertEquals(logs + 1, logCount());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    // Job 9: dismissing a one-shot timer that is linked to another removes it and starts the other one.
    @Test
    public void dismissStartsLinkedTimerAndRemovesOneShot() {
        AlarmList list = openList();
        int work = idOf("Work");
        int nap = idOf("Nap");
        tapGridCommand(list, work, R.string.trigger);
        AlertDialog trigger = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(trigger).clickOnItem(1); // listed by length: Work, Nap, Cook
        positive(trigger);
        assertEquals(1, timer(work).getTriggerMode());
        assertEquals(nap, timer(work).getTriggerTimerId());

        // The one-shot box of the quick editor, then Start with a 1 min length.
        tapGridCommand(list, work, R.string.edit);
        Intent edit = shadowOf(list).getNextStartedActivity();
        TimerFragmentActivity quick = Robolectric.buildActivity(TimerFragmentActivity.class, edit).setup().get();
        quick.findViewById(R.id.first).findViewById(R.id.key_left).performClick();
        quick.findViewById(R.id.fourth).findViewById(R.id.key_middle).performClick();
        quick.findViewById(R.id.fourth).findViewById(R.id.key_middle).performClick();
        quick.findViewById(R.id.throw_away).performClick();
        quick.findViewById(R.id.alarm_dhms_picker_start_button).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());
        assertEquals(60, timer(work).getTotalTime());

        int logs = logCount();
        tap(ring(work), R.id.btnDissmiss);
        assertEquals(null, timer(work));
        assertEquals(2, app.myDataBaseAdapter.getTimerCount());
        assertEquals(AlarmStatus.ACTIVE, timer(nap).getAlarmStatus());
        assertNotNull(alarmFor("com.telmelio.timers4meplus.TRIGGER_ALARM", nap));
        assertEquals(logs + 1, logCount());
    }

    // Repeat rounds: each ring but the last starts the next round at once; the last round's dismiss stops
    // the timer and puts it back to round 1.
    @Test
    public void repeatRoundsRestartUntilTheLastRound() {
        AlarmList list = openList();
        int cook = idOf("Cook");
        tapGridCommand(list, cook, R.string.repeat);
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        repeat.findViewById(R.id.custom_number_picker).findViewById(R.id.first).findViewById(R.id.key_middle).performClick();
        positive(repeat);
        assertEquals(2, timer(cook).getRepeatTimes());
        assertEquals(1, timer(cook).getTaskTimer());
        new TimerManager(app).startTimer(cook);

        int logs = logCount();
        ActivityController<TriggerActivity> first = ring(cook);
        AlarmInfo next = timer(cook);
        assertEquals(AlarmStatus.ACTIVE, next.getAlarmStatus());
        assertEquals(2, next.getCurrentBound());
        assertEquals(logs + 1, logCount());
        assertNotNull(alarmFor("com.telmelio.timers4meplus.TRIGGER_ALARM", cook));
        assertEquals(android.view.View.GONE, first.get().findViewById(R.id.btnRestart).getVisibility());
        tap(first, R.id.btnDissmiss);
        assertEquals(AlarmStatus.ACTIVE, timer(cook).getAlarmStatus());

        tap(ring(cook), R.id.btnDissmiss);
        AlarmInfo last = timer(cook);
        assertEquals(AlarmStatus.STOP, last.getAlarmStatus());
        assertEquals(1, last.getCurrentBound());
        assertEquals(logs + 2, logCount());
    }

    // The extra-name mend: the receiver's "isFromBroadcast" reaches the screen, so a snoozing timer opened
    // from the list shows a Cancel button and does not ring, while the broadcast rings with a snooze button.
    @Test
    public void screenOpenedFromListIsNotABroadcast() {
        AlarmList list = openList();
        int nap = idOf("Nap");
        new TimerManager(app).startTimer(nap);
        ActivityController<TriggerActivity> rung = ring(nap);
        Button snooze = rung.get().findViewById(R.id.btnSnooze);
        assertEquals("+" + app.getString(R.string.m5_minute), snooze.getText().toString());
        tap(rung, R.id.btnSnooze);
        players.clear();

        list.ClickListener(nap);
        Intent fromList = shadowOf(list).getNextStartedActivity();
        assertEquals(false, fromList.getBooleanExtra("isFromBroadcast", true));
        ActivityController<TriggerActivity> shown = open(fromList);
        assertEquals(app.getString(R.string.cancel), ((Button) shown.get().findViewById(R.id.btnSnooze)).getText().toString());
        assertTrue(!playing());
        long snoozeEnd = timer(nap).getPredictEndTime();
        tap(shown, R.id.btnSnooze);
        assertEquals(AlarmStatus.SNOOZE, timer(nap).getAlarmStatus());
        assertEquals(snoozeEnd, timer(nap).getPredictEndTime());
    }

    // Job 10: the countdown notification of the nearest running timer, and the early-ring notification.
    @Test
    public void countdownAndEarlyRingNotifications() throws Exception {
        app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit().putLong("timer_clock_early_ring", 300).commit();
        AlarmList list = openList();
        int work = idOf("Work");
        new TimerManager(app).startTimer(work);
        AlarmList.judgeHideStatusIcon();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RunningBackgroundService.class.getName(), service.getComponent().getClassName());

        ServiceController<RunningBackgroundService> controller = Robolectric.buildService(RunningBackgroundService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification countdown = null;
        for (int i = 0; i < 50 && countdown == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            countdown = shadowOf(nm).getNotification(0);
        }
        controller.destroy();
        assertNotNull(countdown);
        assertEquals("Work", countdown.extras.getString(Notification.EXTRA_TITLE));
        String left = countdown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(left, left.contains("29") || left.contains("30"));
        assertTrue((countdown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(AlarmList.class.getName(), shadowOf(countdown.contentIntent).getSavedIntent().getComponent().getClassName());

        ScheduledAlarm early = alarmFor("com.telmelio.timers4meplus.earlyring", work);
        assertNotNull(early);
        long end = alarmFor("com.telmelio.timers4meplus.TRIGGER_ALARM", work).triggerAtTime;
        assertEquals(end - 300_000, early.triggerAtTime);
        shadowOf(alarms).fireAlarm(early);
        ShadowLooper.idleMainLooper();
        Notification warning = shadowOf(nm).getNotification(6);
        assertNotNull(warning);
        assertEquals("Work", warning.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.earlyring_of_the) + "Work", warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
