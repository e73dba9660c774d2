/*
 * Robolectric tests of alarm scheduling and of the next-ring calculation. The scheduling tests
 * save alarms through Alarms.addAlarm and read the pending ALARM_ALERT back as its trigger time or
 * as the Alarm parcelled into its intent. They drive the alarm list's context menu and switch to
 * skip, use once, disable and delete. The calculation tests call ToolTransform.getTimeByRepeatMode
 * with fixed dates for each repeat mode, user-defined interval, end rule and early ring. The
 * default zone is UTC during each test and is restored afterwards.
 */
package com.telmelio.timers4meplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.ContextMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlertActivity;
import com.telmelio.timers4meplus.broadcast.AlarmReceiver;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.RecyclerViewWithContextMenu.RecyclerViewContextMenuInfo;
import com.telmelio.timers4meplus.provider.ToolTransform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

import static com.telmelio.timers4meplus.Fixtures.nextAt;
import static com.telmelio.timers4meplus.Fixtures.ALERT;
import static com.telmelio.timers4meplus.Fixtures.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * repeatMode codes; 0, used as a literal, means no repeat.
     */
    private static final int DAILY = 1, MONTHLY = 2, YEARLY = 3, DEFINED = 4, WEEKLY = 5;

    /**
     * Field initializers run before the initializer block, so this captures the host zone before
     * UTC is set.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final Timers4MePlus app = Fixtures.app();

    {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the unset fields, such as milliseconds, so equal dates compare equal; the
        // month argument is 1-based.
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c;
    }

    /** An enabled alarm at hour:minute whose repeat starts on start's date. */
    private static Alarm alarm(int hour, int minute, int repeatMode, Calendar start) {
        Alarm a = new Alarm();
        a.enabled = true;
        a.hour = hour;
        a.minutes = minute;
        a.repeatMode = repeatMode;
        a.year = start.get(Calendar.YEAR);
        a.month = start.get(Calendar.MONTH) + 1;
        a.day = start.get(Calendar.DAY_OF_MONTH);
        // A 600 s snooze, the ten minutes the snooze test checks.
        a.snoozeDuration = 600;
        a.snoozeCount = 3;
        return a;
    }

    /** A user-defined repeat at 07:00 from the date. */
    private static Alarm defined(int year, int month, int day, int definedMode, int interval) {
        Alarm a = alarm(7, 0, DEFINED, at(year, month, day, 0, 0));
        a.definedMode = definedMode;
        a.interval = interval;
        return a;
    }

    /** The next ring at or after from, as the alarm list shows it. */
    private static void assertNext(Calendar expected, Alarm a, Calendar from) {
        // Compares Dates; from is the moment the search starts from.
        assertEquals(expected.getTime(), ToolTransform.getTimeByRepeatMode(a, from, null).getTime());
    }

    /** The alarm carried by the scheduled ALARM_ALERT, or null. */
    private static Alarm alertAlarm() {
        ShadowAlarmManager.ScheduledAlarm s = scheduled(ALERT, -1);
        if (s == null) {
            return null;
        }
        // The alarm travels as a marshalled Parcel byte array; the position must be rewound to 0
        // before CREATOR reads it.
        byte[] raw = shadowOf(s.operation).getSavedIntent().getByteArrayExtra("intent.extra.alarm_raw");
        Parcel p = Parcel.obtain();
        p.unmarshall(raw, 0, raw.length);
        p.setDataPosition(0);
        return Alarm.CREATOR.createFromParcel(p);
    }

    private static long alertTime() {
        ShadowAlarmManager.ScheduledAlarm s = scheduled(ALERT, -1);
        // 0 means no alarm-clock alert is pending.
        return s == null ? 0 : s.getTriggerAtMs();
    }

    /** Chooses a context menu item on the alarm's row of the alarm list. */
    private static void menu(AlarmClock clock, int itemId, long alarmId) {
        // The row position is found first and captured; the menu item's getMenuInfo returns the
        // position and id a long press on that row supplies.
        final int position = Fixtures.rowIndex((RecyclerView) clock.findViewById(R.id.clock_recycler_view), alarmId);
        clock.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new RecyclerViewContextMenuInfo(position, alarmId);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    private static void toggle(AlarmClock clock, long alarmId) {
        // Clicking the row's switch flips the alarm's enabled state.
        Fixtures.row((RecyclerView) clock.findViewById(R.id.clock_recycler_view), alarmId)
                .findViewById(R.id.alarm_item_switch).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Saved through the provider, scheduled at its next ring; skip next, use once, disable, delete. */
    @Test
    public void alarmClockIsScheduledSkippedUsedOnceDisabledAndDeleted() {
        Calendar now = Calendar.getInstance();
        // Two hours ahead, wrapped: at 23:10 this gives 1, which rings tomorrow; nextAt returns
        // that ring time.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        Alarm every = alarm(hour, 30, WEEKLY, now);
        // Mask 0x7f sets all seven day bits, so the alarm rings every day.
        every.daysOfWeek = new Alarm.DaysOfWeek(0x7f);
        Alarms.addAlarm(app, every);
        long ring = nextAt(hour, 30);
        assertEquals(every.id, alertAlarm().id);
        assertEquals(ring, alertTime());
        // A disabled alarm with no repeat is saved but must not change the pending ring.
        Alarm once = alarm((hour + 1) % 24, 0, 0, now);
        once.enabled = false;
        Alarms.addAlarm(app, once);
        assertEquals(ring, alertTime());

        AlarmClock clock = Robolectric.buildActivity(AlarmClock.class).setup().get();
        menu(clock, R.id.skip_alarm_once, every.id);
        // With every day set, skipping one ring moves it exactly one day later.
        assertEquals(ring + 24 * 3600_000L, alertTime());
        menu(clock, R.id.use_alarm_once, every.id);
        assertEquals(ring, alertTime());
        toggle(clock, every.id);
        assertFalse(Alarms.getAlarm(app.getContentResolver(), every.id).enabled);
        // Disabling the only enabled alarm leaves nothing scheduled.
        assertEquals(0, alertTime());

        // A one-time alarm that is off: using it once turns it on, skipping it turns it off.
        menu(clock, R.id.use_alarm_once, once.id);
        assertEquals(once.id, alertAlarm().id);
        assertEquals(nextAt((hour + 1) % 24, 0), alertTime());
        menu(clock, R.id.skip_alarm_once, once.id);
        assertEquals(0, alertTime());

        toggle(clock, every.id);
        assertEquals(ring, alertTime());
        menu(clock, R.id.delete_alarm, every.id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the dialog's positive button lets the deletion and rescheduling finish.
        ShadowLooper.idleMainLooper();
        assertEquals(null, Alarms.getAlarm(app.getContentResolver(), every.id));
        assertEquals(0, alertTime());
    }

    /** The ringing alarm snoozes; dismissing the alert the snooze notification opens drops the snooze. */
    @Test
    public void snoozeIsScheduledAndCancelled() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 2);
        Alarm weekly = alarm(7, 0, WEEKLY, Calendar.getInstance());
        // Bit (DAY_OF_WEEK + 5) % 7 maps Monday (2) to bit 0 and Sunday (1) to bit 6, which sets
        // only the day two days ahead.
        weekly.daysOfWeek = new Alarm.DaysOfWeek(1 << ((later.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Alarms.addAlarm(app, weekly);
        long ring = alertTime();
        // Neither today nor tomorrow is in the mask, so the ring is two days ahead at 07:00.
        assertEquals(at(later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1, later.get(Calendar.DAY_OF_MONTH), 7, 0)
                .getTimeInMillis(), ring);

        // The alert fires: AlarmReceiver opens the ringing screen; snooze is the alarm's 10 minutes.
        shadowOf(Fixtures.alarmManager()).fireAlarm(scheduled(ALERT, -1));
        ShadowLooper.idleMainLooper();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        ActivityController<AlertActivity> ringing = Robolectric.buildActivity(AlertActivity.class, alert).setup();
        // The current minute, floored before the press.
        long minute = System.currentTimeMillis() / 60_000 * 60_000;
        ringing.get().findViewById(R.id.btnSnooze).performClick();
        ringing.pause().stop().destroy();
        assertEquals(weekly.id, alertAlarm().id);
        long snoozeAt = alertTime();
        // Counted from the current minute, seconds zeroed.
        assertTrue(snoozeAt - minute >= 600_000L && snoozeAt - minute < 661_000L && snoozeAt % 60_000 < 1_000);

        // The cancel_snooze broadcast makes the receiver start the alert again, which the
        // following line opens.
        app.sendBroadcast(new Intent("cancel_snooze").setClass(app, AlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        ringing = Robolectric.buildActivity(AlertActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ringing.get().findViewById(R.id.btnDissmiss).performClick();
        ringing.pause().stop().destroy();
        // After dismissing, calculateNextPrefs is expected to return -1 and the pending ring is
        // the regular one again.
        assertEquals(-1, Alarms.calculateNextPrefs(app));
        assertEquals(ring, alertTime());
    }

    /** Next ring per repeat mode, across month and year ends. */
    @Test
    public void nextRingPerRepeatMode() {
        // Never repeat: the first 07:00 from its date on (it is turned off once it rang).
        Alarm none = alarm(7, 0, 0, at(2031, 1, 1, 0, 0));
        // The start date's own 07:00 is the ring, even across the year end.
        assertNext(at(2031, 1, 1, 7, 0), none, at(2030, 12, 31, 8, 0));
        // Once that day's 07:00 has passed, the next day's 07:00 is returned even without a
        // repeat.
        assertNext(at(2031, 1, 2, 7, 0), none, at(2031, 1, 1, 8, 0));

        Alarm daily = alarm(7, 0, DAILY, at(2030, 12, 1, 0, 0));
        assertNext(at(2031, 1, 1, 7, 0), daily, at(2030, 12, 31, 8, 0));
        assertNext(at(2030, 12, 31, 7, 0), daily, at(2030, 12, 31, 6, 59));

        // Monday and Friday; 2031-01-01 is a Wednesday.
        Alarm weekly = alarm(7, 0, WEEKLY, at(2030, 12, 1, 0, 0));
        // Bit 0 is Monday and bit 4 Friday; from Tuesday 2030-12-31 the next is Friday 2031-01-03,
        // then Monday 01-06.
        weekly.daysOfWeek = new Alarm.DaysOfWeek(1 | 1 << 4);
        assertNext(at(2031, 1, 3, 7, 0), weekly, at(2030, 12, 31, 8, 0));
        assertNext(at(2031, 1, 6, 7, 0), weekly, at(2031, 1, 3, 8, 0));

        // From 2031-12-20, past that month's 15th, the ring is 2032-01-15.
        assertNext(at(2032, 1, 15, 7, 0), alarm(7, 0, MONTHLY, at(2031, 11, 15, 0, 0)), at(2031, 12, 20, 0, 0));
        // The 31st: months without one are passed over.
        assertNext(at(2031, 3, 31, 7, 0), alarm(7, 0, MONTHLY, at(2031, 1, 31, 0, 0)), at(2031, 2, 1, 0, 0));

        assertNext(at(2031, 12, 31, 7, 0), alarm(7, 0, YEARLY, at(2030, 12, 31, 0, 0)), at(2031, 1, 1, 0, 0));
        // A yearly 29 February rings only in leap years, here 2036.
        assertNext(at(2036, 2, 29, 7, 0), alarm(7, 0, YEARLY, at(2032, 2, 29, 0, 0)), at(2032, 3, 1, 0, 0));
    }

    /** User-defined repeats: every n days, weeks (chosen days), months (day, nth or last weekday), years. */
    @Test
    public void nextRingOfUserDefinedRepeat() {
        // Every 2 days from 01-29 rings on 29, 31 and 2 February; from 01-31 08:00 the 31st has
        // passed.
        assertNext(at(2031, 2, 2, 7, 0), defined(2031, 1, 29, 1, 2), at(2031, 1, 31, 8, 0));

        Alarm weeks = defined(2030, 12, 23, 2, 2);
        weeks.daysOfWeek = new Alarm.DaysOfWeek(1);
        // Every other week from Monday 2030-12-23 skips 12-30 and rings 2031-01-06.
        assertNext(at(2031, 1, 6, 7, 0), weeks, at(2030, 12, 24, 0, 0));

        // 2031-01-15 is the third Wednesday, 2031-01-29 the last one.
        Alarm nth = defined(2031, 1, 15, 3, 1);
        // monthMode 2 keeps the nth weekday: the third Wednesday of February 2031 is the 19th.
        nth.monthMode = 2;
        assertNext(at(2031, 2, 19, 7, 0), nth, at(2031, 1, 16, 0, 0));
        Alarm last = defined(2031, 1, 29, 3, 1);
        // monthMode 3 keeps the last weekday: the last Wednesday of February 2031 is the 26th.
        last.monthMode = 3;
        assertNext(at(2031, 2, 26, 7, 0), last, at(2031, 1, 30, 0, 0));
        Alarm dayOfMonth = defined(2031, 11, 30, 3, 3);
        dayOfMonth.monthMode = 1;
        // Every 3 months on the 30th from 2031-11-30; from 2032-03-01 the next is 2032-05-30.
        assertNext(at(2032, 5, 30, 7, 0), dayOfMonth, at(2032, 3, 1, 0, 0));

        // Every 2 years from 2031-03-01, so from 2031-03-02 the next is 2033-03-01.
        assertNext(at(2033, 3, 1, 7, 0), defined(2031, 3, 1, 4, 2), at(2031, 3, 2, 0, 0));
    }

    /** End by date (that day still rings) and by count; an ended alarm is not scheduled, an early ring comes first. */
    @Test
    public void userDefinedRepeatEnds() {
        Alarm byDate = defined(2031, 1, 1, 1, 1);
        byDate.endTimeMode = 2;
        byDate.endTime = at(2031, 1, 3, 15, 0).getTimeInMillis();
        assertNext(at(2031, 1, 3, 7, 0), byDate, at(2031, 1, 2, 8, 0));
        Calendar after = at(2031, 1, 3, 8, 0);
        // Past the end date the returned time is the start moment itself.
        assertNext(after, byDate, after);

        Alarm byCount = defined(2031, 1, 1, 1, 2);
        byCount.endTimeMode = 3;
        byCount.repeatTimes = 3;
        // Three rings every 2 days: 01-01, 01-03, 01-05; after the third, the start moment is
        // returned.
        assertNext(at(2031, 1, 5, 7, 0), byCount, at(2031, 1, 3, 8, 0));
        after = at(2031, 1, 5, 8, 0);
        assertNext(after, byCount, after);

        Alarm over = defined(2020, 1, 1, 1, 1);
        over.endTimeMode = 3;
        over.repeatTimes = 2;
        Alarms.addAlarm(app, over);
        // A count long since used up is not scheduled at all.
        assertEquals(0, alertTime());
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Alarm early = alarm(7, 0, YEARLY, at(year, 1, 1, 0, 0));
        early.earlyRing = 600;
        Alarms.addAlarm(app, early);
        assertEquals(early.id, alertAlarm().id);
        // earlyRing 600 s moves the pending alert ten minutes before 07:00, to 06:50.
        assertEquals(at(year, 1, 1, 6, 50).getTimeInMillis(), alertTime());
    }
}
