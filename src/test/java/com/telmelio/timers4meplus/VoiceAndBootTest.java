/*
 * Robolectric tests of the assistant's timer and alarm intents, the start at boot, and the
 * status-bar icon. Voice intents are resolved through the package manager to their handling
 * activity and run. The tests then check the rows created in the database, the one-shot list in
 * ThrowAwayAlarm, and the next alarm scheduled. The boot test inserts rows as they are after a
 * reboot, sends BOOT_COMPLETED and runs the TimerService it starts. setUp fixes the time zone and
 * clears static running flags; tearDown destroys the lists openApp opened and restores the zone.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.AlarmClock;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.StartPage;
import com.telmelio.timers4meplus.activity.VoiceActionSetAlarmClockActivity;
import com.telmelio.timers4meplus.activity.VoiceActionSetTimerActivity;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.service.RunningBackgroundService;
import com.telmelio.timers4meplus.service.TimerService;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice actions SET_TIMER and SET_ALARM as the assistant sends them, and
 * the start at boot (BOOT_COMPLETED to MyBroadcastReceiver, then TimerService), with the status-bar
 * icon the settings ask for when the app is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndBootTest {
	private Timers4MePlus app;
	private AlarmManager alarmManager;
	private TimeZone zone;
	/**
	 * AlarmList screens opened by openApp, run down in tearDown.
	 */
	private final List<ActivityController<AlarmList>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		// Kept so tearDown can restore the zone that was in effect for other tests.
		zone = TimeZone.getDefault();
		// A fixed zone makes the day and hour arithmetic of the alarm-clock test give the same
		// result on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		app = (Timers4MePlus) RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// These static flags and the static list instance survive from one test to the next in the
		// same JVM, so each test starts with them cleared.
		TimerService.IS_SERVICE_RUNNING = false;
		RunningBackgroundService.IS_SERVICE_RUNNING = false;
		AlarmList.mInstance = null;
	}

	@After
	public void tearDown() {
		// the timer lists' per-second ticks run on their own thread until the screens are paused
		for (ActivityController<AlarmList> list : opened) {
			// The full lifecycle down to destroy ends each list's tick thread.
			list.pause().stop().destroy();
		}
		// Runs the tasks posted while the lists were destroyed before the zone is put back.
		ShadowLooper.idleMainLooper();
		TimeZone.setDefault(zone);
	}

	private ActivityController<? extends Activity> voice(Intent intent) {
		// The DEFAULT category is added, as an implicit startActivity would add it, so resolution
		// follows the manifest. Any handler other than the two voice activities fails the
		// assertion. The controller is returned unstarted, so the caller chooses between create
		// and setup.
		String target = app.getPackageManager().resolveActivity(intent.addCategory(Intent.CATEGORY_DEFAULT), 0).activityInfo.name;
		if (target.equals(VoiceActionSetTimerActivity.class.getName())) {
			return Robolectric.buildActivity(VoiceActionSetTimerActivity.class, intent);
		}
		assertEquals(VoiceActionSetAlarmClockActivity.class.getName(), target);
		return Robolectric.buildActivity(VoiceActionSetAlarmClockActivity.class, intent);
	}

	/** Ids of the timers that carry the voice label. */
	private int[] voiceTimers() {
		// Reads the first column of each row as the timer id, in the cursor's order.
		Cursor c = app.myDataBaseAdapter.fetchTimerDataByTarget(app.getString(R.string.google_voice_action_set_Timer));
		int[] ids = new int[c.getCount()];
		for (int i = 0; i < ids.length; i++, c.moveToNext()) {
			ids[i] = c.getInt(0);
		}
		c.close();
		return ids;
	}

	private int[] throwAway(int mark) {
		// These tests pass mark 1 when asking about timers and mark 0 when asking about alarm
		// clocks.
		return new ThrowAwayAlarm(app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0), mark).getThrowAwayAlarmList();
	}

	private static boolean contains(int[] list, int id) {
		return Arrays.stream(list).anyMatch(x -> x == id);
	}

	private long nearly(long millis) {
		// Distance in milliseconds between the next scheduled alarm and the expected time; it
		// throws if nothing is scheduled.
		return Math.abs(shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime - millis);
	}

	@Test
	public void setTimerWithLengthCreatesAndStartsAOneShotTimer() {
		// EXTRA_LENGTH is in seconds, so 300 means a five-minute timer; skip-UI asks for no
		// screen.
		ActivityController<? extends Activity> voice = voice(new Intent(AlarmClock.ACTION_SET_TIMER)
				.putExtra(AlarmClock.EXTRA_LENGTH, 300).putExtra(AlarmClock.EXTRA_SKIP_UI, true)).setup();
		assertTrue(voice.get().isFinishing());
		int[] ids = voiceTimers();
		assertEquals(1, ids.length);
		AlarmInfo timer = new TimerManager(app).getAlarmInfo(ids[0]);
		assertEquals(300, timer.getTotalTime());
		assertEquals(EnumManager.AlarmStatus.ACTIVE, timer.getAlarmStatus());
		// The alarm must fall within five seconds of now plus 300000 ms.
		assertTrue(nearly(System.currentTimeMillis() + 300_000L) < 5_000L);
		assertTrue(contains(throwAway(1), ids[0]));
		// Pausing and stopping the finished voice screen is when the start of the timer list is
		// checked.
		voice.pause().stop();
		assertEquals(AlarmList.class.getName(), shadowOf(voice.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setAlarmCreatesAOneShotAlarmClockAtThatTime() {
		// Only Monday, which the next assertions expect stored as day code 1.
		ArrayList<Integer> days = new ArrayList<>(Arrays.asList(Calendar.MONDAY));
		voice(new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_HOUR, 6)
				.putExtra(AlarmClock.EXTRA_MINUTES, 45).putExtra(AlarmClock.EXTRA_DAYS, days)).setup();
		Cursor c = app.myDataBaseAdapter.fetchAlarmClockDataByTarget(app.getString(R.string.google_voice_action_set_alarm_clock));
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Alarm alarm = new Alarm(c);
		c.close();
		assertEquals(6, alarm.hour);
		assertEquals(45, alarm.minutes);
		assertTrue(alarm.enabled);
		assertEquals(1, alarm.daysOfWeek.getCoded());
		assertTrue(contains(throwAway(0), alarm.id));
		assertNotNull(ShadowToast.getTextOfLatestToast());

		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 6);
		next.set(Calendar.MINUTE, 45);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// Starts from today at 6:45 and steps a day at a time until it is both a Monday and still
		// ahead. For example, on a Monday at 07:00 today's time has passed, so it moves to the
		// following Monday.
		while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY || next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Must match to the millisecond, since the app sets seconds and milliseconds to zero as
		// well.
		assertEquals(0, nearly(next.getTimeInMillis()));
	}

	@Test
	public void voiceRules() {
		// no length: nothing is created and the screen closes
		Activity noLength = voice(new Intent(AlarmClock.ACTION_SET_TIMER)).create().get();
		assertTrue(noLength.isFinishing());
		assertEquals(0, voiceTimers().length);
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

		// no time: no alarm clock either
		Activity noTime = voice(new Intent(AlarmClock.ACTION_SET_ALARM)).create().get();
		assertTrue(noTime.isFinishing());
		assertEquals(0, app.myDataBaseAdapter.fetchAlarmClockDataByTarget(
				app.getString(R.string.google_voice_action_set_alarm_clock)).getCount());
		// an hour without minutes: on the hour
		voice(new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_HOUR, 9)).setup();
		Cursor c = app.myDataBaseAdapter.fetchAlarmClockDataByTarget(app.getString(R.string.google_voice_action_set_alarm_clock));
		c.moveToFirst();
		Alarm nine = new Alarm(c);
		c.close();
		assertEquals(9 + ":" + 0, nine.hour + ":" + nine.minutes);

		// while the voice timer runs a second one is added; once stopped, it is reused
		voice(new Intent(AlarmClock.ACTION_SET_TIMER).putExtra(AlarmClock.EXTRA_LENGTH, 60)).setup();
		voice(new Intent(AlarmClock.ACTION_SET_TIMER).putExtra(AlarmClock.EXTRA_LENGTH, 120)).setup();
		int[] ids = voiceTimers();
		assertEquals(2, ids.length);
		// Resetting the first voice timer stops it, so the third request below can reuse its row.
		new TimerManager(app).resetAlarm(ids[0], 60);
		voice(new Intent(AlarmClock.ACTION_SET_TIMER).putExtra(AlarmClock.EXTRA_LENGTH, 90)).setup();
		// The count stays at 2 because the stopped row was taken again, with the new length of 90
		// seconds.
		assertEquals(2, voiceTimers().length);
		AlarmInfo reused = new TimerManager(app).getAlarmInfo(ids[0]);
		assertEquals(90, reused.getTotalTime());
		assertEquals(EnumManager.AlarmStatus.ACTIVE, reused.getAlarmStatus());
	}

	/** A timer row as it is after a reboot: running in the database, nothing scheduled. */
	private int runningRow(String label, long endSecond) {
		// All times on the row are whole seconds since the epoch, not milliseconds.
		long now = System.currentTimeMillis() / 1000;
		AlarmInfo info = new AlarmInfo();
		info.setCategory(app.getCategoryById(EnumManager.EnumCategory.TIMER.getValue()));
		info.setMessage(label);
		info.setTotalTime(600);
		info.setRemainTime(600);
		info.setRingtoneUri("Default");
		info.setVolume(-1);
		info.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
		// The row started 600 seconds before its end, matching its 600-second total.
		info.setStartTime(endSecond - 600);
		info.setPredictEndTime(endSecond);
		info.setPlanedEndTime(endSecond);
		info.setLastUsedTime(now);
		// The id returned by the insert is narrowed to int, as the tests use ids.
		return (int) app.myDataBaseAdapter.insertData(info);
	}

	private Intent boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// Null when the receiver started no service.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsTimerServiceWhichSchedulesRunningTimersAgain() {
		long now = System.currentTimeMillis() / 1000;
		// Bread has 540 seconds left, while Eggs ran out 30 seconds ago.
		int running = runningRow("Bread", now + 540);
		int over = runningRow("Eggs", now - 30);
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

		Intent service = boot();
		assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
		TimerService timerService = Robolectric.buildService(TimerService.class, service).create().startCommand(0, 1).get();
		// The service runs in the foreground with notification id 1.
		assertEquals(1, shadowOf(timerService).getLastForegroundNotificationId());
		// Row times are whole seconds, so the rescheduled alarm may be up to about 1.5 seconds off
		// the expected end.
		assertTrue(nearly((now + 540) * 1000L) < 1_500L);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		// The next alarm belongs to the timer still running; the one that ran out gets none.
		assertEquals(running, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1));
		// the one that ran out while the phone was off is stopped and logged
		assertEquals(EnumManager.AlarmStatus.STOP, new TimerManager(app).getAlarmInfo(over).getAlarmStatus());
		assertEquals(1, DatabaseUtils.queryNumEntries(app.myDataBaseAdapter.getSQLiteDatabase(), "TimerLog",
				"timerid=?", new String[] { String.valueOf(over) }));
		// Calls onDestroy directly so the service's own teardown runs before the next boot.
		timerService.onDestroy();

		// with auto start off nothing is started
		app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit().putBoolean("auto_start_status", false).commit();
		// With auto start turned off, the boot broadcast starts no service at all.
		assertNull(boot());
	}

	private Activity openApp() {
		Activity start = Robolectric.buildActivity(StartPage.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent list = shadowOf(start).getNextStartedActivity();
		ActivityController<AlarmList> controller = Robolectric.buildActivity(AlarmList.class, list).setup();
		opened.add(controller);
		return controller.get();
	}

	private Notification statusIcon() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(RunningBackgroundService.NOTIFICATION_REQUEST_CODE);
	}

	@Test
	public void statusBarIconFollowsItsSettings() throws Exception {
		android.content.SharedPreferences prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		// no running timer: no icon, unless it is to stay after all timers finished
		openApp();
		assertNull(statusIcon());
		// With this setting on, the icon stays with the text for no working timer.
		prefs.edit().putBoolean("timer_hide_icon_after_all_finished", true).commit();
		openApp();
		assertEquals(app.getString(R.string.no_working_timer),
				statusIcon().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// a running timer with the countdown icon on: the background service draws it
		runningRow("Bread", System.currentTimeMillis() / 1000 + 540);
		// Clears earlier starts, so the next started service is the one this opening causes.
		shadowOf(app).clearStartedServices();
		Activity list = openApp();
		Intent started = shadowOf(list).getNextStartedService();
		assertEquals(RunningBackgroundService.class.getName(), started.getComponent().getClassName());
		RunningBackgroundService countdown = Robolectric.buildService(RunningBackgroundService.class, started)
				.create().startCommand(0, 1).get();
		// Polls up to 50 times at 100 ms, about five seconds, until the service has put Bread's
		// title on the icon.
		for (int i = 0; i < 50 && !"Bread".equals(statusIcon().extras.getCharSequence(Notification.EXTRA_TITLE)); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Bread", statusIcon().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The countdown icon differs from the plain timer icon used when the countdown is off.
		assertTrue(statusIcon().getSmallIcon().getResId() != R.drawable.ic_stat_timer);
		countdown.onDestroy();

		// with the countdown icon off: a plain icon with the nearest timer instead, and no service
		prefs.edit().putBoolean("enable_timer_icon", false).commit();
		shadowOf(app).clearStartedServices();
		openApp();
		assertEquals("Bread", statusIcon().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.ic_stat_timer, statusIcon().getSmallIcon().getResId());
		Intent none = shadowOf(app).getNextStartedService();
		// Passes when no service started, or when the one started is not the countdown service.
		assertTrue(none == null || !RunningBackgroundService.class.getName().equals(none.getComponent().getClassName()));
	}
}
