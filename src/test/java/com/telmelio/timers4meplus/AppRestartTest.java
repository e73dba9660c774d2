package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.StartPage;
import com.telmelio.timers4meplus.broadcast.AlarmReceiver;
import com.telmelio.timers4meplus.broadcast.MyBroadcastReceiver;
import com.telmelio.timers4meplus.service.TimerService;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRestartTest {

    private Timers4MePlus app;
    private AlarmManager alarmManager;
    private SharedPreferences prefs;
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private int insertTimer(String label, int seconds) {
        AlarmInfo info = new AlarmInfo(app.getCategoryById(EnumManager.EnumCategory.WORK.getValue()), 0, -1, null,
                label, seconds, seconds, "Default", true, EnumManager.AlarmStatus.STOP,
                System.currentTimeMillis() / 1000, 0, 0, null, null, 0, 0, -1);
        app.myDataBaseAdapter.insertData(info);
        return app.myDataBaseAdapter.getMaxID();
    }

    /** What a reboot leaves of the app's AlarmManager entries: nothing. */
    private void dropAllAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(s.operation);
        }
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled(String action, int id) {
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(s.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && (id < 0 || intent.getIntExtra("id", -1) == id)) {
                return s;
            }
        }
        return null;
    }

    /** Job 3: after a restart, the launch schedules running timers again at their old end. */
    @Test
    public void restartSchedulesRunningTimersAgain() {
        TimerManager tm = new TimerManager(app);
        int running = insertTimer("Bread", 600);
        int paused = insertTimer("Tea", 300);
        int overdue = insertTimer("Eggs", 120);
        tm.startTimer(running);
        tm.startTimer(paused);
        tm.pauseTimer(paused);
        tm.startTimer(overdue);
        long end = tm.getAlarmInfo(running).getPredictEndTime();
        // The eggs ran out 100 s ago while the phone was off.
        app.myDataBaseAdapter.getAlarmWriteableDatabase().execSQL(
                "update AlarmInfos set starttime=starttime-220, predictendtime=predictendtime-220,"
                        + " planedendtime=planedendtime-220 where _id=?", new Object[]{overdue});
        dropAllAlarms();

        app.onCreate();
        assertEquals(EnumManager.AlarmStatus.ACTIVE, app.getAlarmStatusInfo(running).getAlarmStatus());
        prefs.edit().putLong("install_time", 1L).putInt("is_update", Integer.MAX_VALUE).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity start = Robolectric.buildActivity(StartPage.class,
                launch.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(AlarmList.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(AlarmList.class, next).setup();
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm again = scheduled("com.telmelio.timers4meplus.TRIGGER_ALARM", running);
        assertNotNull(again);
        assertTrue(Math.abs(again.getTriggerAtMs() - end * 1000) <= 1000);
        assertNull(scheduled("com.telmelio.timers4meplus.TRIGGER_ALARM", paused));
        assertEquals(EnumManager.AlarmStatus.PAUSE, tm.getAlarmInfo(paused).getAlarmStatus());
        // The overdue timer is stopped, logged and reported instead.
        assertNull(scheduled("com.telmelio.timers4meplus.TRIGGER_ALARM", overdue));
        assertEquals(EnumManager.AlarmStatus.STOP, tm.getAlarmInfo(overdue).getAlarmStatus());
        try (Cursor log = app.myDataBaseAdapter.getAlarmReadableDatabase().rawQuery(
                "select count(*) from TimerLog where timerid=?", new String[]{String.valueOf(overdue)})) {
            log.moveToFirst();
            assertEquals(1, log.getInt(0));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(overdue));
    }

    /** Job 3: closing the alarm clock arms the daily UPDATE_NOTIFY; when it comes, the next alert is set again. */
    @Test
    public void dailyUpdateNotifyReArmsTheAlarmClock() {
        Calendar now = Calendar.getInstance();
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        alarm.hour = (now.get(Calendar.HOUR_OF_DAY) + 3) % 24;
        alarm.minutes = 15;
        alarm.repeatMode = 1;
        alarm.year = now.get(Calendar.YEAR);
        alarm.month = now.get(Calendar.MONTH) + 1;
        alarm.day = now.get(Calendar.DAY_OF_MONTH);
        Alarms.addAlarm(app, alarm);
        long ring = scheduled("com.telmelio.timers4meplus.ALARM_ALERT", -1).getTriggerAtMs();

        Robolectric.buildActivity(AlarmClock.class).setup().pause().stop().destroy();
        ShadowAlarmManager.ScheduledAlarm daily = scheduled("com.telmelio.timers4meplus.UPDATE_NOTIFY", -1);
        assertNotNull(daily);
        assertEquals(24 * 60 * 60 * 1000L, daily.getIntervalMs());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(daily.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertEquals(1, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, due.get(Calendar.MINUTE));

        // The alert is lost (as after a reboot); the daily broadcast sets it again and opens no alert screen.
        alarmManager.cancel(scheduled("com.telmelio.timers4meplus.ALARM_ALERT", -1).operation);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the alarm clock screen opened
        }
        shadowOf(alarmManager).fireAlarm(daily);
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alert = scheduled("com.telmelio.timers4meplus.ALARM_ALERT", -1);
        assertNotNull(alert);
        assertEquals(ring, alert.getTriggerAtMs());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(scheduled("com.telmelio.timers4meplus.UPDATE_NOTIFY", -1));
    }

    /** After a reboot, BOOT_COMPLETED starts the timer service, which schedules the running timer again. */
    @Test
    public void bootStartsTheServiceThatSchedulesAgain() {
        TimerManager tm = new TimerManager(app);
        int running = insertTimer("Bread", 600);
        tm.startTimer(running);
        long end = tm.getAlarmInfo(running).getPredictEndTime();
        dropAllAlarms();
        app.onCreate();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, MyBroadcastReceiver.class));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TimerService.class, service).create().startCommand(0, 1).destroy();
        ShadowAlarmManager.ScheduledAlarm again = scheduled("com.telmelio.timers4meplus.TRIGGER_ALARM", running);
        assertNotNull(again);
        assertTrue(Math.abs(again.getTriggerAtMs() - end * 1000) <= 1000);
    }
}
