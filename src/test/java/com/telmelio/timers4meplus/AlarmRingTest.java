/*
 * Robolectric tests that follow an alarm clock from its stored row through the ringing screen to
 * dismiss or snooze. Each test adds an alarm with Alarms.addAlarm and finds the pending
 * ALARM_ALERT among AlarmManager's scheduled alarms. It sends that PendingIntent and builds
 * AlertActivity from the intent the receiver started. It then checks the screen, playback through
 * the activity's music manager, shared preferences, notifications and the next schedule. Every
 * controller built is recorded so tearDown can close those still open.
 */
package com.telmelio.timers4meplus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;

import com.telmelio.timers4meplus.activity.AlertActivity;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.telmelio.timers4meplus.TimerTestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An alarm clock rings: the scheduled ALARM_ALERT reaches AlarmReceiver, which opens AlertActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

    /**
     * setUp registers this tone with the media player shadow, and every alarm from addAlarm uses
     * it as its alert.
     */
    private static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");

    private Timers4MePlus app;
    private SharedPreferences prefs;
    /**
     * Tests that close a controller early leave it in this list, so tearDown closes it a second
     * time and relies on close ignoring the failure.
     */
    private final List<ActivityController<AlertActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Fixes the default zone so the Calendar arithmetic here and in the app's code gives the
        // same dates on any host.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        // Starts each test with no stored alarms, so scheduled() can only find the alarm this test
        // adds.
        app.getContentResolver().delete(Alarm.Columns.CONTENT_URI, null, null);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        // MediaInfo(30000, 0) gives the tone a 30 s duration and no preparation delay; without
        // registered info the shadow player has no media for this URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, TONE), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        for (ActivityController<AlertActivity> c : controllers) close(c);
    }

    private static void close(ActivityController<AlertActivity> c) {
        try {
            // A second destroy of the same controller throws a RuntimeException, which is
            // swallowed here.
            c.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already destroyed
        }
    }

    /** An enabled 07:30 alarm starting tomorrow, so its ring is never today's early ring. */
    private Alarm addAlarm(String label, int snoozeCount) {
        // repeatMode 1 is the code AlarmsTest names DAILY; snoozeDuration 300 s is the five
        // minutes the snooze test expects.
        Alarm a = new Alarm();
        a.hour = 7;
        a.minutes = 30;
        a.label = label;
        a.enabled = true;
        a.repeatMode = 1;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        a.year = c.get(Calendar.YEAR);
        // Calendar months are 0-based while Alarm.month is 1-based.
        a.month = c.get(Calendar.MONTH) + 1;
        a.day = c.get(Calendar.DAY_OF_MONTH);
        a.alert = TONE;
        a.volume = 80;
        a.ringDuration = 60;
        a.vibrate = true;
        a.ringTTs = true;
        a.snoozeCount = snoozeCount;
        a.snoozeDuration = 300;
        // addAlarm assigns a.id, which the tests use for preference keys, lookups and the log.
        Alarms.addAlarm(app, a);
        return a;
    }

    /** The scheduled alarm-clock alert (timers have alarms of their own). */
    private ShadowAlarmManager.ScheduledAlarm scheduled() {
        for (ShadowAlarmManager.ScheduledAlarm s
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches by the saved intent's action and returns the first match, or null when no
            // alarm-clock alert is pending.
            if ("com.telmelio.timers4meplus.ALARM_ALERT".equals(shadowOf(s.operation).getSavedIntent().getAction())) {
                return s;
            }
        }
        return null;
    }

    /** Sends the pending intent as the system would and opens the activity the receiver starts. */
    private AlertActivity deliver(PendingIntent operation) throws Exception {
        operation.send();
        // Idling lets the broadcast reach the receiver and start the activity before it is read
        // back.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AlertActivity.class.getName(), next.getComponent().getClassName());
        // Building from the started intent passes the extras the receiver set on to the activity.
        ActivityController<AlertActivity> c = Robolectric.buildActivity(AlertActivity.class, next);
        controllers.add(c);
        c.setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private boolean playing(AlertActivity a) {
        // Reads the private field mMusicManager by reflection, so renaming that field breaks these
        // tests.
        MyMusicManager music = ReflectionHelpers.getField(a, "mMusicManager");
        return music.isPlaying();
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /**
     * Ring and dismiss: the label and time show, the tone plays, it vibrates and the label is
     * spoken; dismiss stops it, starts the linked timer, removes the one-time alarm and logs the ring.
     */
    @Test
    public void ringShowsPlaysAndDismissEnds() throws Exception {
        // A stopped timer labelled Tea; its row id becomes the alarm's triggerTimer, and dismiss
        // is expected to make it ACTIVE.
        AlarmInfo tea = new AlarmInfo(app.getCategoryById(EnumManager.EnumCategory.TIMER.getValue()), 1, -1, null,
                "Tea", 300, 300, null, false, EnumManager.AlarmStatus.STOP, 0, 0, 0, null, null, 0, 0, -1);
        int teaId = (int) app.myDataBaseAdapter.insertData(tea);
        Alarm alarm = addAlarm("Wake up", 3);
        alarm.triggerMode = 1;
        alarm.triggerTimer = teaId;
        // Re-saves the alarm so the trigger settings set after addAlarm are stored and scheduled.
        Alarms.setAlarm(app, alarm);
        // Marks the alarm id as one-time in the shared preferences; after dismiss the id must be
        // gone from that list and the alarm row deleted.
        ThrowAwayAlarm oneTime = new ThrowAwayAlarm(prefs, 0);
        oneTime.saveThrowAwayAlarm(alarm.id, oneTime.getThrowAwayAlarmList());

        AlertActivity alert = deliver(scheduled().operation);
        assertEquals("Wake up", text(alert, R.id.txtLable));
        assertEquals("-07:30", text(alert, R.id.txtTimeRange));
        assertTrue(playing(alert));
        // Calls the registered init listener with SUCCESS, after which the label is expected to
        // have been spoken.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("Wake up", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        alert.findViewById(R.id.btnDissmiss).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alert.isFinishing());
        assertFalse(playing(alert));
        assertNull(Alarms.getAlarm(app.getContentResolver(), alarm.id));
        assertFalse(oneTime.isThrowAwayAlarm(alarm.id, oneTime.getThrowAwayAlarmList()));
        assertEquals(EnumManager.AlarmStatus.ACTIVE,
                new AlarmInfo(app, app.myDataBaseAdapter.fetchTimerData(teaId)).getAlarmStatus());
        assertEquals("Wake up", app.myDataBaseAdapter.getTimerLogInfoLabel(alarm.id));
        // With the one-time alarm removed, no alarm-clock alert remains pending.
        assertNull(scheduled());
    }

    /**
     * Snooze: the next ring is scheduled snoozeDuration later and the snooze notification
     * shows; its tap (cancel) opens the alert silently, and dismissing there drops the snooze.
     */
    @Test
    public void snoozeSchedulesAndNotificationCancels() throws Exception {
        Alarm alarm = addAlarm("Nap", 3);
        AlertActivity alert = deliver(scheduled().operation);
        // The minute of the press with seconds and milliseconds zeroed, taken before the click.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        alert.findViewById(R.id.btnSnooze).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alert.isFinishing());
        assertFalse(playing(alert));
        // The snooze ring time is stored under "snooze" plus the alarm id; 0 means absent.
        long until = prefs.getLong("snooze" + alarm.id, 0);
        // seconds zeroed: the minute of the press (or the next, if it turned meanwhile) plus 5 minutes
        long minute = until / 60_000L * 60_000L;
        assertTrue(until - minute < 1000);
        // Example: pressed at 07:31:45, at is 07:31:00 and until 07:36:00, a 300000 ms gap; if the
        // minute turned to 07:32 before the app read the clock, the gap is 360000.
        assertTrue(minute - at.getTimeInMillis() == 300_000L || minute - at.getTimeInMillis() == 360_000L);
        assertEquals(until, scheduled().getTriggerAtMs());
        // Notification id 5 is the snooze notification; its title is the alarm label.
        Notification snoozed = notification(5);
        assertNotNull(snoozed);
        assertEquals("Nap", snoozed.extras.getString(Notification.EXTRA_TITLE));
        // Closes the ringing alert before the notification opens a second one.
        close(controllers.get(0));

        AlertActivity silent = deliver(snoozed.contentIntent);
        assertEquals("Nap", text(silent, R.id.txtLable));
        assertFalse(playing(silent));
        silent.findViewById(R.id.btnDissmiss).performClick();
        ShadowLooper.idleMainLooper();
        // Dismissing from the notification's alert removes the snooze key and the notification.
        assertFalse(prefs.contains("snooze" + alarm.id));
        assertNull(notification(5));
        Alarm after = Alarms.getAlarm(app.getContentResolver(), alarm.id);
        assertTrue(after.enabled);
        // The alarm stays enabled and the schedule returns to its regular next ring as
        // calculateAlarm computes it.
        assertEquals(Alarms.calculateAlarm(after), scheduled().getTriggerAtMs());
    }

    /** Rule: the snooze count. Each snooze uses one; the next ring, with none left, offers no snooze. */
    @Test
    public void snoozeCountRunsOut() throws Exception {
        Alarm alarm = addAlarm("Nap", 1);
        AlertActivity alert = deliver(scheduled().operation);
        assertEquals(View.VISIBLE, alert.findViewById(R.id.btnSnooze).getVisibility());
        alert.findViewById(R.id.btnSnooze).performClick();
        ShadowLooper.idleMainLooper();
        close(controllers.get(0));
        // Remaining snoozes are stored under the plain alarm id; one snooze takes 1 to 0, and -1
        // would mean the key is missing.
        assertEquals(0, prefs.getInt(String.valueOf(alarm.id), -1));

        // The pending alert is now the snooze ring; with no snoozes left, its button is gone while
        // the tone still plays.
        AlertActivity again = deliver(scheduled().operation);
        assertEquals(View.GONE, again.findViewById(R.id.btnSnooze).getVisibility());
        assertTrue(playing(again));
    }
}
