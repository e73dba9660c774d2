/*
 * Robolectric tests of what survives a restart or reboot. Running timers are scheduled again, and
 * a timer that ran out in the meantime is stopped and logged. The boot broadcast starts
 * TimerService, the daily UPDATE_NOTIFY alarm re-arms a lost alarm clock alert, and a version 32
 * database keeps its rows. Each test builds state through TimerManager, Alarms or raw SQL, then
 * clears AlarmManager entries to act out the reboot. It then drives the app's own entry points and
 * checks the shadow AlarmManager, the database and the notifications. The default time zone is UTC
 * while each test runs.
 */
package com.telmelio.timers4meplus;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.StartPage;
import com.telmelio.timers4meplus.broadcast.MyBroadcastReceiver;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.service.TimerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static com.telmelio.timers4meplus.Fixtures.ALERT;
import static com.telmelio.timers4meplus.Fixtures.TRIGGER;
import static com.telmelio.timers4meplus.Fixtures.UPDATE;
import static com.telmelio.timers4meplus.Fixtures.insertTimer;
import static com.telmelio.timers4meplus.Fixtures.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRestartTest {

    /**
     * Captured before the instance initializer below replaces the default zone, so restoreZone can
     * hand back the zone that was there before.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final Timers4MePlus app = Fixtures.app();
    private final TimerManager tm = new TimerManager(app);

    {
        // Field initializers and this block run in textual order, so savedZone already holds the
        // old zone here. UTC keeps the hour and day checks in dailyUpdateNotifyReArmsTheAlarmClock
        // the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        // Runs after every test, so the UTC default does not leak into later test classes in the
        // same JVM.
        TimeZone.setDefault(savedZone);
    }

    /** What a reboot leaves of the app's AlarmManager entries: nothing. */
    private static void dropAllAlarms() {
        // Each entry is cancelled through AlarmManager by its PendingIntent, leaving the shadow
        // with no scheduled alarms, as after a reboot.
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(Fixtures.alarmManager()).getScheduledAlarms()) {
            Fixtures.alarmManager().cancel(s.operation);
        }
    }

    /** After a restart, the launch schedules running timers again at their old end. */
    @Test
    public void restartSchedulesRunningTimersAgain() {
        // Three timers: Bread keeps running, Tea is paused, and Eggs is given 220 s against its
        // 120 s length, so it has ended by the restart.
        int running = insertTimer("Bread", 600);
        int paused = insertTimer("Tea", 300);
        int overdue = insertTimer("Eggs", 120);
        tm.startTimer(running);
        tm.startTimer(paused);
        tm.pauseTimer(paused);
        tm.startTimer(overdue);
        // Read before anything is dropped. The end time is in seconds, since it is compared with
        // end * 1000 milliseconds below.
        long end = tm.getAlarmInfo(running).getPredictEndTime();
        Fixtures.elapse(overdue, 220);
        dropAllAlarms();

        // The status check runs straight after onCreate, before any activity runs, so onCreate on
        // its own must leave the running timer ACTIVE.
        app.onCreate();
        assertEquals(AlarmStatus.ACTIVE, app.getAlarmStatusInfo(running).getAlarmStatus());
        Fixtures.launched();
        // The launcher activity is resolved from the manifest, and its component is put on the
        // intent as the system would when the app is launched.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // StartPage is expected to start AlarmList at once; getNextStartedActivity returns the
        // intent it started, which is then used to build AlarmList.
        Intent next = shadowOf(Robolectric.buildActivity(StartPage.class, launch).setup().get()).getNextStartedActivity();
        assertEquals(AlarmList.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(AlarmList.class, next).setup();
        // Runs work that AlarmList's setup posted to the main looper, so the rescheduling has
        // happened before the checks.
        ShadowLooper.idleMainLooper();

        // Trigger times are in milliseconds and end is in seconds; the 1000 ms window allows for
        // whole-second rounding. For example, end 1700000600 allows triggers from 1700000599000 to
        // 1700000601000.
        assertTrue(Math.abs(scheduled(TRIGGER, running).getTriggerAtMs() - end * 1000) <= 1000);
        assertNull(scheduled(TRIGGER, paused));
        assertEquals(AlarmStatus.PAUSE, tm.getAlarmInfo(paused).getAlarmStatus());
        // The timer that ran out meanwhile is stopped, logged and reported instead.
        assertNull(scheduled(TRIGGER, overdue));
        assertEquals(AlarmStatus.STOP, tm.getAlarmInfo(overdue).getAlarmStatus());
        // A count of exactly 1 also fails if the overdue timer's stop is logged twice.
        try (Cursor log = app.myDataBaseAdapter.getAlarmReadableDatabase().rawQuery(
                "select count(*) from TimerLog where timerid=?", new String[]{String.valueOf(overdue)})) {
            log.moveToFirst();
            assertEquals(1, log.getInt(0));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification for the overdue timer is looked up under the timer's own id.
        assertNotNull(shadowOf(nm).getNotification(overdue));
    }

    /** After a reboot, BOOT_COMPLETED starts the timer service, which schedules the running timer again. */
    @Test
    public void bootStartsTheServiceThatSchedulesAgain() throws Exception {
        int running = insertTimer("Bread", 600);
        tm.startTimer(running);
        long end = tm.getAlarmInfo(running).getPredictEndTime();
        dropAllAlarms();
        // onCreate acts out the app process starting after the reboot, before the boot broadcast
        // arrives.
        app.onCreate();

        // The explicit class sends the broadcast to MyBroadcastReceiver; idling the looper
        // delivers it, and the receiver is expected to start TimerService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, MyBroadcastReceiver.class));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services, so the service is driven by hand through
        // create, one start command (flags 0, startId 1) and destroy. The trigger must already be
        // scheduled by then.
        Robolectric.buildService(TimerService.class, service).create().startCommand(0, 1).destroy();
        assertTrue(Math.abs(scheduled(TRIGGER, running).getTriggerAtMs() - end * 1000) <= 1000);
        // On SDK 34 a foreground service declares its type, with that type's permission.
        PackageManager pm = app.getPackageManager();
        // Both values are read from the merged manifest through PackageManager.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED,
                pm.getServiceInfo(service.getComponent(), 0).getForegroundServiceType());
        assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.FOREGROUND_SERVICE_SYSTEM_EXEMPTED));
    }

    /** Closing the alarm clock arms the daily UPDATE_NOTIFY; when it comes, the next alert is set again. */
    @Test
    public void dailyUpdateNotifyReArmsTheAlarmClock() {
        Calendar now = Calendar.getInstance();
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        // Three hours ahead, wrapping past midnight; for example, hour 22 gives (22 + 3) % 24 = 1.
        alarm.hour = (now.get(Calendar.HOUR_OF_DAY) + 3) % 24;
        alarm.minutes = 15;
        alarm.repeatMode = 1;
        alarm.year = now.get(Calendar.YEAR);
        alarm.month = now.get(Calendar.MONTH) + 1;
        alarm.day = now.get(Calendar.DAY_OF_MONTH);
        Alarms.addAlarm(app, alarm);
        // Kept so the re-armed alert can be compared with the first one.
        long ring = scheduled(ALERT, -1).getTriggerAtMs();

        // The whole lifecycle of the alarm clock screen, through destroy, is what is expected to
        // arm the daily UPDATE entry.
        Robolectric.buildActivity(AlarmClock.class).setup().pause().stop().destroy();
        ShadowAlarmManager.ScheduledAlarm daily = scheduled(UPDATE, -1);
        // 24 * 60 * 60 * 1000 = 86400000 ms: one repeat per day.
        assertEquals(24 * 60 * 60 * 1000L, daily.getIntervalMs());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(daily.getTriggerAtMs());
        // The day after today, at 01:00. Adding to the Calendar also rolls over the year, so on 31
        // December the expected day of year is 1.
        now.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertEquals(1, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, due.get(Calendar.MINUTE));

        // The alert is lost (as after a reboot); the daily broadcast sets it again and opens no alert screen.
        Fixtures.alarmManager().cancel(scheduled(ALERT, -1).operation);
        // Drains the activities the alarm clock screen started, so the assertNull below sees only
        // what the daily broadcast starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the alarm clock screen opened
        }
        // Sends the entry's PendingIntent; idling the looper lets its receiver finish before the
        // checks.
        shadowOf(Fixtures.alarmManager()).fireAlarm(daily);
        ShadowLooper.idleMainLooper();
        // The same trigger time as before shows the next alert was worked out again from the saved
        // alarm, not moved.
        assertEquals(ring, scheduled(ALERT, -1).getTriggerAtMs());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The daily entry is still scheduled after it fires.
        assertNotNull(scheduled(UPDATE, -1));
    }

    /** An update opens a version 32 database: its timers and alarm clocks stay and can be read. */
    @Test
    public void updateKeepsTheDataOfAVersion32Database() {
        // The column list shared by the two timer tables, which differ only in the columns
        // appended to each.
        String timer = "_id INTEGER PRIMARY KEY,category INTEGER,position INTEGER,iconuri VARCHAR(100),labelcolor INTEGER NOT NULL,message VARCHAR(30) NOT NULL,totaltime INTEGER NOT NULL,remaintime INTEGER NOT NULL,ringtoneuri VARCHAR(100),vibrate BOOLEAN NOT NULL,status INTEGER NOT NULL,starttime UNSIGNED BIG INT,lastusedtime UNSIGNED BIG INT,predictendtime UNSIGNED BIG INT,planedendtime UNSIGNED BIG INT,repeatmode TINYINT,repeattimes TINYINT NOT NULL,currentbound TINYINT NOT NULL,triggermode TINYINT,triggertimerid INTEGER,volume TINYINT,snooze INTEGER,vibratepattern TINYINT,other1 VARCHAR(100),other2 VARCHAR(100)";
        // The file is written straight through SQLiteDatabase, so the app finds an existing
        // database at version 32 and must upgrade it rather than create it.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Timer4MePlus1.db"), null)) {
            db.execSQL("CREATE TABLE AlarmInfos(" + timer + ",taskmodel INTEGER)");
            db.execSQL("CREATE TABLE TaskAlarmInfos(" + timer + ",parentid INTEGER,tasksort INTEGER,other3 INTEGER,other4 VARCHAR(100))");
            db.execSQL("CREATE TABLE TimerLog(_id INTEGER PRIMARY KEY,iconuri VARCHAR(100),timerid INTEGER,category INTERGER,timerlabel VARCHAR(30),timercolor INTEGER,startstatus INTEGER,starttime TIMESTAMP,endstatus INTEGER,endtime TIMESTAMP,plannedduration INTEGER,snoozeduration INTEGER,dismissduration INTEGER,other1 VARCHAR(100),other2 VARCHAR(100))");
            db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY,hour INTEGER, minutes INTEGER, daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT, category INTEGER, iconuri TEXT, photorealpath TEXT, messagecolor INTEGER, alarmdescription TEXT, other1 TEXT, other2 TEXT)");
            // Only the NOT NULL columns are given; the alarm gets _id 5 so Alarms.getAlarm can
            // find it.
            db.execSQL("INSERT INTO AlarmInfos(labelcolor,message,totaltime,remaintime,vibrate,status,repeattimes,currentbound) VALUES (0,'Tea',60,60,1,0,0,0)");
            db.execSQL("INSERT INTO alarms(_id,hour,minutes,daysofweek,alarmtime,enabled,vibrate,message,alert) VALUES (5,7,30,0,0,0,1,'Wake','')");
            // setVersion stores the version in the file. The try block closes the database before
            // the app opens it.
            db.setVersion(32);
        }
        Fixtures.useProfile(1);
        assertTrue(Fixtures.timerExists("Tea"));
        assertEquals("Wake", Alarms.getAlarm(app.getContentResolver(), 5).label);
    }
}
