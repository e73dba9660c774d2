/*
 * Robolectric tests that follow a running timer from its alarm going off, through the ringing
 * screen, to the user's snooze or dismiss. Each test starts a timer through TimerManager and fires
 * its scheduled AlarmManager broadcast with ShadowAlarmManager. It then opens the TriggerActivity
 * that the receiver asks for and taps a button. Afterwards it checks the timer's database row, the
 * alarms left scheduled and the number of TimerLog rows. Every MediaPlayer made during a test is
 * recorded so that a ringtone can be checked for, and tearDown hands the opened screens to
 * TimerTestKit.closeAll.
 */
package com.telmelio.timers4meplus;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.telmelio.timers4meplus.activity.*;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.service.RunningBackgroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

import static com.telmelio.timers4meplus.TimerTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerRingTest {

    /**
     * Action of the broadcast that rings a timer. It lets alarmFor tell ring alarms apart from the
     * early-ring alarms, which use the same request code.
     */
    private static final String TRIGGER = "com.telmelio.timers4meplus.TRIGGER_ALARM";
    /**
     * Filled by the create listener set in setUp and scanned by playing. A test may clear it so
     * that players from an earlier screen are no longer counted.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every data source reports a 1000 ms duration and no preparation delay, so a player the
        // screen creates can prepare and start without a real sound file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records every player as it is created, whichever code creates it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Reports the overlay permission as granted, so code that checks it goes on as if the user
        // had allowed it.
        ShadowSettings.setCanDrawOverlays(true);
        // The label is read aloud before the ringtone starts; without speech the ringtone starts at once.
        prefs().edit().putBoolean("text_to_speech", false).commit();
    }

    @After
    public void tearDown() {
        // Pauses the open lists and destroys any ringing screen a test left open, so that nothing
        // carries over into the next test.
        closeAll();
    }

    /** The scheduled alarm whose broadcast has this action and this timer id as request code. */
    private static ScheduledAlarm alarmFor(String action, int id) {
        // Both the action and the request code must match, because one timer can have a ring alarm
        // and an early-ring alarm at the same time.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
                    && shadowOf(alarm.operation).getRequestCode() == id) return alarm;
        }
        // Reached when nothing matches; ring turns this into a failed assertion, while direct
        // callers get null.
        return null;
    }

    /** Lets the timer's alarm go off as AlarmManager would, and opens the screen the receiver starts. */
    private static ActivityController<TriggerActivity> ring(int id) {
        ScheduledAlarm alarm = alarmFor(TRIGGER, id);
        assertNotNull("no alarm for timer " + id, alarm);
        // fireAlarm sends the saved PendingIntent. Idling the main looper delivers the broadcast,
        // so the receiver has already asked for its activity when getNextStartedActivity is read.
        shadowOf(alarms()).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app()).getNextStartedActivity();
        // The default of -1 makes a missing ReminderID extra fail, as well as a wrong one.
        assertEquals(id, start.getIntExtra("ReminderID", -1));
        return start(TriggerActivity.class, start);
    }

    /** Taps a button of the ringing screen, which finishes and is then destroyed as the system would. */
    private static void tap(ActivityController<TriggerActivity> screen, int button) {
        screen.get().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // The click itself must finish the screen. The lifecycle is then run down to destroy by
        // hand, because Robolectric does not do it after finish.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private boolean playing() {
        for (MediaPlayer player : players) {
            // Only players in the STARTED state count, so stopped, paused or released ones read as
            // silent.
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) return true;
        }
        return false;
    }

    // MyBroadcastReceiver opens the ringing screen (label, ringtone); snooze reschedules, dismiss logs.
    @Test
    public void timerEndsRingsSnoozesAndDismisses() {
        openList();
        int work = idOf("Work");
        // Starting the timer schedules its TRIGGER alarm, which ring looks up and fires.
        new TimerManager(app()).startTimer(work);

        ActivityController<TriggerActivity> screen = ring(work);
        assertEquals("Work", text(screen.get(), R.id.txtLable));
        assertTrue(playing());
        // While the screen rings, the row already reads SNOOZE, not ACTIVE.
        assertEquals(AlarmStatus.SNOOZE, timer(work).getAlarmStatus());

        // Taken before the tap, so the snooze time can be checked within a window. For example,
        // with before = T and the tap ending at T+20 ms, the alarm must fall between T+299000 and
        // T+300020.
        long before = System.currentTimeMillis();
        tap(screen, R.id.btnSnooze);
        assertFalse(playing());
        assertEquals(AlarmStatus.SNOOZE, timer(work).getAlarmStatus());
        long at = alarmFor(TRIGGER, work).triggerAtTime;
        // A snooze moves the ring alarm about five minutes (300000 ms) ahead. The lower bound
        // allows one second below that.
        assertTrue(at >= before + 299_000 && at <= System.currentTimeMillis() + 300_000);

        // Counted before the second ring, so exactly one log row is expected from the dismiss that
        // ends the timer.
        int logs = logCount();
        screen = ring(work);
        assertTrue(playing());
        tap(screen, R.id.btnDissmiss);
        assertEquals(AlarmStatus.STOP, timer(work).getAlarmStatus());
        // Dismiss puts the remaining time back to Work's full length of 1800 seconds.
        assertEquals(1800, timer(work).getRemainTime());
        assertEquals(logs + 1, logCount());
        // After dismiss, no alarm of any kind is left for the stopped timer.
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    // A timer on the global settings keeps the snoozes it has used up when it rings again.
    @Test
    public void globalSnoozeCountIsUsedUpAcrossRings() {
        openList();
        int work = idOf("Work");
        // The global snooze allowance is one. After one snooze, the second ring must hide the
        // snooze button.
        prefs().edit().putInt("timer_clock_snooze_count", 1).commit();
        new TimerManager(app()).startTimer(work);
        tap(ring(work), R.id.btnSnooze);
        ActivityController<TriggerActivity> again = ring(work);
        assertEquals(View.GONE, again.get().findViewById(R.id.btnSnooze).getVisibility());
    }

    /** Opens the list and links Work to Nap through Work's trigger command. */
    private static AlarmList linkWorkToNap() {
        AlarmList list = openList();
        // Opens Work's command grid and picks the trigger command, which shows a list of other
        // timers to link to.
        command(list, idOf("Work"), R.string.trigger);
        AlertDialog trigger = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(trigger).clickOnItem(1); // listed by length: Work, Nap, Cook
        positive(trigger);
        return list;
    }

    // Dismissing a one-shot timer that is linked to another removes it and starts the other one.
    @Test
    public void dismissStartsLinkedTimerAndRemovesOneShot() {
        AlarmList list = linkWorkToNap();
        int work = idOf("Work");
        int nap = idOf("Nap");
        // Trigger mode 1 with Nap's id is how the link is stored on Work's row.
        assertEquals(1, timer(work).getTriggerMode());
        assertEquals(nap, timer(work).getTriggerTimerId());

        // The one-shot box of the quick editor, then Start with a 1 min length.
        command(list, work, R.string.edit);
        TimerFragmentActivity quick = open(TimerFragmentActivity.class, shadowOf(list).getNextStartedActivity());
        // Keys 1, 0, 0 enter 1:00 on the picker, which the check below reads as 60 seconds.
        type(quick.findViewById(R.id.alarm_dhms_picker), 1, 0, 0);
        quick.findViewById(R.id.throw_away).performClick();
        quick.findViewById(R.id.alarm_dhms_picker_start_button).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());
        assertEquals(60, timer(work).getTotalTime());

        int logs = logCount();
        tap(ring(work), R.id.btnDissmiss);
        // Dismissing the one-shot timer deletes its row, so three timers become two.
        assertNull(timer(work));
        assertEquals(2, app().myDataBaseAdapter.getTimerCount());
        // The linked timer is started and gets its own ring alarm.
        assertEquals(AlarmStatus.ACTIVE, timer(nap).getAlarmStatus());
        assertNotNull(alarmFor(TRIGGER, nap));
        assertEquals(logs + 1, logCount());
    }

    // When the linked timer was deleted, dismissing stops the timer and starts nothing.
    @Test
    public void dismissWithDeletedLinkedTimer() {
        linkWorkToNap();
        int work = idOf("Work");
        TimerManager tm = new TimerManager(app());
        // Nap is deleted before Work starts, so Work's link points to a row that no longer exists.
        tm.deleteData(idOf("Nap"));
        tm.startTimer(work);
        tap(ring(work), R.id.btnDissmiss);
        assertEquals(AlarmStatus.STOP, timer(work).getAlarmStatus());
        // Neither timer is left with an alarm, so the missing link starts nothing.
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }

    // Repeat rounds: each ring but the last starts the next round; the last one's dismiss stops at round 1.
    @Test
    public void repeatRoundsRestartUntilTheLastRound() {
        AlarmList list = openList();
        int cook = idOf("Cook");
        command(list, cook, R.string.repeat);
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        // Typing 2 in the repeat dialog's picker sets two rounds, which the row stores as repeat
        // times 2.
        type(repeat.findViewById(R.id.custom_number_picker), 2);
        positive(repeat);
        assertEquals(2, timer(cook).getRepeatTimes());
        assertEquals(1, timer(cook).getTaskTimer());
        new TimerManager(app()).startTimer(cook);

        int logs = logCount();
        ActivityController<TriggerActivity> first = ring(cook);
        // The first ring already moves the timer to round 2, writes a log row and schedules the
        // next alarm, all before any button is tapped.
        assertEquals(AlarmStatus.ACTIVE, timer(cook).getAlarmStatus());
        assertEquals(2, timer(cook).getCurrentBound());
        assertEquals(logs + 1, logCount());
        assertNotNull(alarmFor(TRIGGER, cook));
        // Restart is hidden on a ring that has started the next round by itself.
        assertEquals(View.GONE, first.get().findViewById(R.id.btnRestart).getVisibility());
        tap(first, R.id.btnDissmiss);
        // Dismissing an intermediate ring leaves the next round running.
        assertEquals(AlarmStatus.ACTIVE, timer(cook).getAlarmStatus());

        tap(ring(cook), R.id.btnDissmiss);
        assertEquals(AlarmStatus.STOP, timer(cook).getAlarmStatus());
        // The last round's dismiss stops the timer and sets the round counter back to 1. One log
        // row is written for each of the two rings.
        assertEquals(1, timer(cook).getCurrentBound());
        assertEquals(logs + 2, logCount());
    }

    // The extra-name mend: "isFromBroadcast" reaches the screen, so a snoozing timer opened from the list
    // shows Cancel and stays silent, while the broadcast rings with a snooze button.
    @Test
    public void screenOpenedFromListIsNotABroadcast() {
        AlarmList list = openList();
        int nap = idOf("Nap");
        new TimerManager(app()).startTimer(nap);
        ActivityController<TriggerActivity> rung = ring(nap);
        // A screen opened by the broadcast labels the snooze button "+" followed by the
        // five-minute text.
        assertEquals("+" + app().getString(R.string.m5_minute), text(rung.get(), R.id.btnSnooze));
        tap(rung, R.id.btnSnooze);
        // Forgets the players of the rung screen, so playing only sees what the screen opened from
        // the list creates.
        players.clear();

        list.ClickListener(nap);
        Intent fromList = shadowOf(list).getNextStartedActivity();
        // The default of true makes a missing extra fail the check, as well as an extra set to
        // true.
        assertFalse(fromList.getBooleanExtra("isFromBroadcast", true));
        ActivityController<TriggerActivity> shown = start(TriggerActivity.class, fromList);
        assertEquals(app().getString(R.string.cancel), text(shown.get(), R.id.btnSnooze));
        assertFalse(playing());
        // Saved so the check below can show that Cancel on this screen leaves the snooze end and
        // the SNOOZE status as they were.
        long snoozeEnd = timer(nap).getPredictEndTime();
        tap(shown, R.id.btnSnooze);
        assertEquals(AlarmStatus.SNOOZE, timer(nap).getAlarmStatus());
        assertEquals(snoozeEnd, timer(nap).getPredictEndTime());
    }

    // The countdown notification of the nearest running timer, and the early-ring notification.
    @Test
    public void countdownAndEarlyRingNotifications() throws Exception {
        // An early ring of 300 seconds, so the early-ring alarm is set 300000 ms before the ring
        // alarm.
        prefs().edit().putLong("timer_clock_early_ring", 300).commit();
        openList();
        int work = idOf("Work");
        new TimerManager(app()).startTimer(work);
        // Deciding about the status icon with a timer running starts RunningBackgroundService,
        // which the next lines check and then build.
        AlarmList.judgeHideStatusIcon();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(RunningBackgroundService.class.getName(), service.getComponent().getClassName());

        ServiceController<RunningBackgroundService> controller =
                Robolectric.buildService(RunningBackgroundService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification countdown = null;
        // Polls for notification 0 up to 50 times, sleeping 20 ms and running main-looper tasks
        // each round, so about one second passes before the assertion gives up.
        for (int i = 0; i < 50 && countdown == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            countdown = shadowOf(nm).getNotification(0);
        }
        // Destroyed before the assertions, so a failing assertion cannot leave the service running
        // into later tests.
        controller.destroy();
        assertNotNull(countdown);
        assertEquals("Work", countdown.extras.getString(Notification.EXTRA_TITLE));
        String left = countdown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The 30-minute timer can show 29 or 30, depending on how much time has passed and how the
        // text is rounded.
        assertTrue(left, left.contains("29") || left.contains("30"));
        assertTrue((countdown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(AlarmList.class.getName(), shadowOf(countdown.contentIntent).getSavedIntent().getComponent().getClassName());

        ScheduledAlarm early = alarmFor("com.telmelio.timers4meplus.earlyring", work);
        // 300 seconds of early ring equals 300000 ms before the ring alarm.
        assertEquals(alarmFor(TRIGGER, work).triggerAtTime - 300_000, early.triggerAtTime);
        shadowOf(alarms()).fireAlarm(early);
        ShadowLooper.idleMainLooper();
        // The early-ring warning is posted with notification id 6.
        Notification warning = shadowOf(nm).getNotification(6);
        assertNotNull(warning);
        assertEquals("Work", warning.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.earlyring_of_the) + "Work", warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
