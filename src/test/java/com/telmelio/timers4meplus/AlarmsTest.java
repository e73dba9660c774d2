package com.telmelio.timers4meplus;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlertActivity;
import com.telmelio.timers4meplus.broadcast.AlarmReceiver;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.RecyclerViewWithContextMenu;
import com.telmelio.timers4meplus.provider.ToolTransform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private static final int DAILY = 1, MONTHLY = 2, YEARLY = 3, DEFINED = 4, WEEKLY = 5;

    private Timers4MePlus app;
    private AlarmManager alarmManager;
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c;
    }

    private static Alarm alarm(int hour, int minute, int repeatMode, Calendar start) {
        Alarm a = new Alarm();
        a.enabled = true;
        a.hour = hour;
        a.minutes = minute;
        a.repeatMode = repeatMode;
        a.year = start.get(Calendar.YEAR);
        a.month = start.get(Calendar.MONTH) + 1;
        a.day = start.get(Calendar.DAY_OF_MONTH);
        a.snoozeDuration = 600;
        a.snoozeCount = 3;
        a.label = "Wake";
        return a;
    }

    /** The next ring the rule gives at or after from. */
    private static Calendar next(Alarm a, Calendar from) {
        return ToolTransform.getTimeByRepeatMode(a, from, null);
    }

    /** The scheduled ALARM_ALERT: the alarm it carries and when it fires; null when none. */
    private Object[] scheduledAlert() {
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(s.operation).getSavedIntent();
            if ("com.telmelio.timers4meplus.ALARM_ALERT".equals(intent.getAction())) {
                byte[] raw = intent.getByteArrayExtra("intent.extra.alarm_raw");
                Parcel p = Parcel.obtain();
                p.unmarshall(raw, 0, raw.length);
                p.setDataPosition(0);
                return new Object[]{Alarm.CREATOR.createFromParcel(p), s.getTriggerAtMs()};
            }
        }
        return null;
    }

    /** Today (or tomorrow when passed) at hour:minute. */
    private static long nextAt(int hour, int minute) {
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

    /** The position of the alarm's row in the alarm list. */
    private static int rowOf(AlarmClock clock, long alarmId) {
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemId(i) == alarmId) {
                return i;
            }
        }
        throw new AssertionError("alarm " + alarmId + " not listed");
    }

    /** Chooses a context menu item on the alarm's row of the alarm list. */
    private static void menu(AlarmClock clock, int itemId, long alarmId) {
        final int position = rowOf(clock, alarmId);
        RoboMenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new RecyclerViewWithContextMenu.RecyclerViewContextMenuInfo(position, alarmId);
            }
        };
        clock.onContextItemSelected(item);
        ShadowLooper.idleMainLooper();
    }

    /** Flips the on/off switch of the alarm's row. */
    private static void toggle(AlarmClock clock, long alarmId) {
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(rowOf(clock, alarmId)).itemView
                .findViewById(R.id.alarm_item_switch).performClick();
        ShadowLooper.idleMainLooper();
    }

    private long alertTime() {
        return (Long) scheduledAlert()[1];
    }

    /** Job 2: saved through the provider, scheduled at its next ring; skip next, use once, disable, delete. */
    @Test
    public void alarmClockIsScheduledSkippedUsedOnceDisabledAndDeleted() {
        Calendar now = Calendar.getInstance();
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        Alarm every = alarm(hour, 30, WEEKLY, now);
        every.daysOfWeek = new Alarm.DaysOfWeek(0x7f);
        Alarms.addAlarm(app, every);
        long ring = nextAt(hour, 30);
        Object[] alert = scheduledAlert();
        assertEquals(every.id, ((Alarm) alert[0]).id);
        assertEquals(ring, (long) (Long) alert[1]);
        Alarm once = alarm((hour + 1) % 24, 0, 0, now);
        once.enabled = false;
        Alarms.addAlarm(app, once);
        assertEquals(ring, alertTime());

        AlarmClock clock = Robolectric.buildActivity(AlarmClock.class).setup().get();
        menu(clock, R.id.skip_alarm_once, every.id);
        assertEquals(ring + 24 * 3600_000L, alertTime());
        menu(clock, R.id.use_alarm_once, every.id);
        assertEquals(ring, alertTime());
        toggle(clock, every.id);
        assertFalse(Alarms.getAlarm(app.getContentResolver(), every.id).enabled);
        assertNull(scheduledAlert());

        // A one-time alarm that is off: using it once turns it on, skipping it turns it off.
        menu(clock, R.id.use_alarm_once, once.id);
        assertEquals(once.id, ((Alarm) scheduledAlert()[0]).id);
        assertEquals(nextAt((hour + 1) % 24, 0), alertTime());
        menu(clock, R.id.skip_alarm_once, once.id);
        assertNull(scheduledAlert());

        toggle(clock, every.id);
        assertEquals(ring, alertTime());
        menu(clock, R.id.delete_alarm, every.id);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Alarms.getAlarm(app.getContentResolver(), every.id));
        assertNull(scheduledAlert());
    }

    /** Job 2: the ringing alarm snoozes to its snooze time; the snooze notification's alert dismissed removes it. */
    @Test
    public void snoozeIsScheduledAndCancelled() {
        Calendar now = Calendar.getInstance();
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.DAY_OF_MONTH, 2);
        Alarm weekly = alarm(7, 0, WEEKLY, now);
        weekly.daysOfWeek = new Alarm.DaysOfWeek(1 << ((later.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Alarms.addAlarm(app, weekly);
        long ring = alertTime();
        later.set(Calendar.HOUR_OF_DAY, 7);
        later.set(Calendar.MINUTE, 0);
        later.set(Calendar.SECOND, 0);
        later.set(Calendar.MILLISECOND, 0);
        assertEquals(later.getTimeInMillis(), ring);

        // The alert fires: AlarmReceiver opens the ringing screen, the user snoozes for the alarm's 10 minutes.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent alertIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alertIntent.getComponent().getClassName());
        ActivityController<AlertActivity> ringing = Robolectric.buildActivity(AlertActivity.class, alertIntent).setup();
        Calendar minute = Calendar.getInstance();
        minute.set(Calendar.SECOND, 0);
        minute.set(Calendar.MILLISECOND, 0);
        ringing.get().findViewById(R.id.btnSnooze).performClick();
        ringing.pause().stop().destroy();
        Object[] snooze = scheduledAlert();
        assertEquals(weekly.id, ((Alarm) snooze[0]).id);
        long snoozeAt = (Long) snooze[1];
        // The snooze counts from the current minute (seconds zeroed).
        assertTrue(snoozeAt - minute.getTimeInMillis() >= 600_000L && snoozeAt - minute.getTimeInMillis() < 661_000L);
        assertTrue(snoozeAt % 60_000 < 1_000);

        // The snooze notification leads back to the (silent) alert; dismissing it drops the snooze.
        app.sendBroadcast(new Intent("cancel_snooze").setClass(app, AlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        alertIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull(alertIntent);
        ringing = Robolectric.buildActivity(AlertActivity.class, alertIntent).setup();
        ringing.get().findViewById(R.id.btnDissmiss).performClick();
        ringing.pause().stop().destroy();
        assertEquals(-1, Alarms.calculateNextPrefs(app));
        assertEquals(ring, alertTime());
    }

    private static void assertNext(Calendar expected, Alarm a, Calendar from) {
        assertEquals(expected.getTime(), next(a, from).getTime());
    }

    /** Next ring per repeat mode, across month and year ends. */
    @Test
    public void nextRingPerRepeatMode() {
        // Never repeat: the first hour:minute from its date on (it is turned off once it rang).
        Alarm none = alarm(7, 0, 0, at(2031, 1, 1, 0, 0));
        assertNext(at(2031, 1, 1, 7, 0), none, at(2030, 12, 31, 8, 0));
        assertNext(at(2031, 1, 2, 7, 0), none, at(2031, 1, 1, 8, 0));

        Alarm daily = alarm(7, 0, DAILY, at(2030, 12, 1, 0, 0));
        assertNext(at(2031, 1, 1, 7, 0), daily, at(2030, 12, 31, 8, 0));
        assertNext(at(2030, 12, 31, 7, 0), daily, at(2030, 12, 31, 6, 59));

        // Weekly on Monday and Friday; 2031-01-01 is a Wednesday.
        Alarm weekly = alarm(7, 0, WEEKLY, at(2030, 12, 1, 0, 0));
        weekly.daysOfWeek = new Alarm.DaysOfWeek(1 | 1 << 4);
        assertNext(at(2031, 1, 3, 7, 0), weekly, at(2031, 1, 1, 8, 0));
        assertNext(at(2031, 1, 6, 7, 0), weekly, at(2031, 1, 3, 8, 0));
        assertNext(at(2031, 1, 3, 7, 0), weekly, at(2030, 12, 31, 8, 0));

        Alarm monthly = alarm(7, 0, MONTHLY, at(2031, 11, 15, 0, 0));
        assertNext(at(2032, 1, 15, 7, 0), monthly, at(2031, 12, 20, 0, 0));
        // The 31st: months without one are passed over.
        Alarm monthEnd = alarm(7, 0, MONTHLY, at(2031, 1, 31, 0, 0));
        assertNext(at(2031, 3, 31, 7, 0), monthEnd, at(2031, 2, 1, 0, 0));

        Alarm yearly = alarm(7, 0, YEARLY, at(2030, 12, 31, 0, 0));
        assertNext(at(2031, 12, 31, 7, 0), yearly, at(2031, 1, 1, 0, 0));
        Alarm leap = alarm(7, 0, YEARLY, at(2032, 2, 29, 0, 0));
        assertNext(at(2036, 2, 29, 7, 0), leap, at(2032, 3, 1, 0, 0));
    }

    /** User-defined repeats: every n days, weeks (chosen days), months (day, nth or last weekday), years. */
    @Test
    public void nextRingOfUserDefinedRepeat() {
        Alarm days = alarm(7, 0, DEFINED, at(2031, 1, 29, 0, 0));
        days.definedMode = 1;
        days.interval = 2;
        assertNext(at(2031, 2, 2, 7, 0), days, at(2031, 1, 31, 8, 0));

        Alarm weeks = alarm(7, 0, DEFINED, at(2030, 12, 23, 0, 0));
        weeks.definedMode = 2;
        weeks.interval = 2;
        weeks.daysOfWeek = new Alarm.DaysOfWeek(1);
        assertNext(at(2031, 1, 6, 7, 0), weeks, at(2030, 12, 24, 0, 0));

        // 2031-01-15 is the third Wednesday, 2031-01-29 the last one.
        Alarm nth = alarm(7, 0, DEFINED, at(2031, 1, 15, 0, 0));
        nth.definedMode = 3;
        nth.interval = 1;
        nth.monthMode = 2;
        assertNext(at(2031, 2, 19, 7, 0), nth, at(2031, 1, 16, 0, 0));
        Alarm last = alarm(7, 0, DEFINED, at(2031, 1, 29, 0, 0));
        last.definedMode = 3;
        last.interval = 1;
        last.monthMode = 3;
        assertNext(at(2031, 2, 26, 7, 0), last, at(2031, 1, 30, 0, 0));
        Alarm dayOfMonth = alarm(7, 0, DEFINED, at(2031, 11, 30, 0, 0));
        dayOfMonth.definedMode = 3;
        dayOfMonth.interval = 3;
        dayOfMonth.monthMode = 1;
        assertNext(at(2032, 5, 30, 7, 0), dayOfMonth, at(2032, 3, 1, 0, 0));

        Alarm years = alarm(7, 0, DEFINED, at(2031, 3, 1, 0, 0));
        years.definedMode = 4;
        years.interval = 2;
        assertNext(at(2033, 3, 1, 7, 0), years, at(2031, 3, 2, 0, 0));
    }

    /** End conditions: by date (that day still rings) and by count; after the end nothing is scheduled. */
    @Test
    public void userDefinedRepeatEnds() {
        Alarm byDate = alarm(7, 0, DEFINED, at(2031, 1, 1, 0, 0));
        byDate.definedMode = 1;
        byDate.interval = 1;
        byDate.endTimeMode = 2;
        byDate.endTime = at(2031, 1, 3, 15, 0).getTimeInMillis();
        assertNext(at(2031, 1, 3, 7, 0), byDate, at(2031, 1, 2, 8, 0));
        Calendar after = at(2031, 1, 3, 8, 0);
        assertNext(after, byDate, after);

        Alarm byCount = alarm(7, 0, DEFINED, at(2031, 1, 1, 0, 0));
        byCount.definedMode = 1;
        byCount.interval = 2;
        byCount.endTimeMode = 3;
        byCount.repeatTimes = 3;
        assertNext(at(2031, 1, 5, 7, 0), byCount, at(2031, 1, 3, 8, 0));
        after = at(2031, 1, 5, 8, 0);
        assertNext(after, byCount, after);

        // An enabled alarm whose repeat is over is not scheduled; the early ring of another comes first.
        Calendar now = Calendar.getInstance();
        Alarm over = alarm(7, 0, DEFINED, at(2020, 1, 1, 0, 0));
        over.definedMode = 1;
        over.interval = 1;
        over.endTimeMode = 3;
        over.repeatTimes = 2;
        Alarms.addAlarm(app, over);
        assertNull(scheduledAlert());
        Alarm early = alarm(7, 0, YEARLY, at(now.get(Calendar.YEAR) + 1, 1, 1, 0, 0));
        early.earlyRing = 600;
        Alarms.addAlarm(app, early);
        Object[] alert = scheduledAlert();
        assertEquals(early.id, ((Alarm) alert[0]).id);
        assertEquals(at(now.get(Calendar.YEAR) + 1, 1, 1, 6, 50).getTimeInMillis(), (long) (Long) alert[1]);
    }
}
