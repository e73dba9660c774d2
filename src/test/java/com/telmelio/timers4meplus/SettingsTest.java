/*
 * Exercises the settings screens under Robolectric by starting each activity, tapping its
 * preference rows through the list adapter, picking rows of the dialogs that open, and then
 * reading the values back from the app's shared preferences. Most tests then check a screen that
 * reads those values, such as the launcher's start page, the alarm list's time format, a newly
 * saved timer or alarm, or the theme every screen opens in. The tests share the Application's
 * preferences and database and the static ThemeSettings.themeID, which is reset after each test.
 * Every tap helper idles the main looper so click handlers and dialogs have run before the next
 * assertion.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlarmClockEdit;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.ClockTimerFragmentActivity;
import com.telmelio.timers4meplus.activity.Preferences;
import com.telmelio.timers4meplus.activity.SettingAlarmClock;
import com.telmelio.timers4meplus.activity.SettingGeneral;
import com.telmelio.timers4meplus.activity.SettingProfile;
import com.telmelio.timers4meplus.activity.SettingsDefaultAlarmClock;
import com.telmelio.timers4meplus.activity.SettingsDefaultTimer;
import com.telmelio.timers4meplus.activity.SettingsHeadset;
import com.telmelio.timers4meplus.activity.SettingsIconInStatusBar;
import com.telmelio.timers4meplus.activity.SettingsTimer;
import com.telmelio.timers4meplus.activity.StopWatch;
import com.telmelio.timers4meplus.activity.TimerFragmentActivity;
import com.telmelio.timers4meplus.activity.TimerLog;
import com.telmelio.timers4meplus.dialog.ExitDialog;
import com.telmelio.timers4meplus.dialog.SetLaunchPermissions;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.timerpicker.TimePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static com.telmelio.timers4meplus.Fixtures.press;
import static com.telmelio.timers4meplus.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hub behind the licence check, the general, timer, alarm-clock
 * and status-bar settings and the screens that read them, the day/night switch and the app's dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs after every test, so the next test starts from the night background that the day/night
	 * test expects before it switches anything.
	 */
	@After
	public void dayNightBackToStored() {
		// ThemeSettings.themeID is static and outlives one test's Application.
		ThemeSettings.themeID = false;
	}

	/**
	 * Mode 0 is MODE_PRIVATE; this is the file the settings screens write and the asserted readers
	 * use.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
	}

	/**
	 * setup() drives the activity through create, start and resume, so views and preference lists
	 * exist before the test touches them.
	 */
	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Taps the row of a preference in the screen's list, as the user does. */
	private static void click(PreferenceActivity activity, String key) {
		// Idling first lets pending main-looper work from the previous step finish before the row
		// is looked up.
		ShadowLooper.idleMainLooper();
		Preference preference = activity.findPreference(key);
		// The key is the failure message, so a missing preference names itself.
		assertNotNull(key, preference);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// The adapter's items are the Preference objects themselves, so an identity match finds
		// the row; category headers also take rows, so the index is the adapter position and not
		// the order in the XML.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				// The item click goes through the list's listener to the preference, which toggles
				// a checkbox, opens a dialog or starts an intent; idling afterwards lets that
				// finish.
				shadowOf(list).performItemClick(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached when the preference exists but is not a row of the top list, for example one
		// inside a nested screen, which needs clickNested.
		fail("no row " + key);
	}

	/** Taps a row of a nested preference screen that is open in its own dialog. */
	private static void clickNested(PreferenceActivity activity, String screenKey, String key) {
		// Precondition: the nested screen's own row was clicked first, so its dialog is showing;
		// the assertion below checks that.
		android.preference.PreferenceScreen screen = (android.preference.PreferenceScreen) activity.findPreference(screenKey);
		assertTrue(screen.getDialog().isShowing());
		// android.R.id.list is the ListView that the nested screen's dialog holds.
		ListView list = screen.getDialog().findViewById(android.R.id.list);
		// findPreference on the activity searches the whole tree, nested screens included.
		Preference preference = activity.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				shadowOf(list).performItemClick(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no row " + key);
	}

	/** Picks a row of the latest single-choice dialog. */
	private static void choose(int row) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// clickOnItem drives the dialog's item listener just as a tap on that row of the list
		// does.
		shadowOf(dialog).clickOnItem(row);
		ShadowLooper.idleMainLooper();
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call sees only activities
		// started since the last one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String className(Intent intent) {
		// Fails clearly here instead of with a NullPointerException when nothing was started.
		assertNotNull(intent);
		return intent.getComponent().getClassName();
	}

	// The hub is refused by the licence check; behind it the list opens the settings screens.
	@Test
	public void settingsHubIsRefusedByTheLicenceCheckAndItsListWorksBehindIt() {
		// The hub finishes itself at start with the toast, yet its preference list stays usable
		// for the taps below.
		Preferences hub = start(Preferences.class);
		assertTrue(hub.isFinishing());
		assertEquals("The licence could not be verified.", ShadowToast.getTextOfLatestToast());

		// Each pair is a row key and the activity class that row should start; the key doubles as
		// the failure message.
		String[][] rows = { { "general", SettingGeneral.class.getName() },
				{ "icon_in_status_bar", SettingsIconInStatusBar.class.getName() },
				{ "timer", SettingsTimer.class.getName() }, { "alarm_clock", SettingAlarmClock.class.getName() },
				{ "default_timer", SettingsDefaultTimer.class.getName() },
				{ "default_alarm", SettingsDefaultAlarmClock.class.getName() } };
		for (String[] row : rows) {
			// next() consumes the intent each time, so every iteration checks only the activity
			// its own row started.
			click(hub, row[0]);
			assertEquals(row[0], row[1], className(next(hub)));
		}
		// The profile row opens on the first tap.
		click(hub, "profile");
		assertEquals(SettingProfile.class.getName(), className(next(hub)));

		// The interval picker: 2 h 5 min is stored as 125 minutes.
		hub.showDialog(0);
		// Lets the dialog shown by showDialog(0) appear before it is fetched.
		ShadowLooper.idleMainLooper();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Wheels come back in layout order; the asserted result shows index 0 holds hours and
		// index 1 minutes.
		List<NumberPicker> wheels = numberPickers(picker.getWindow().getDecorView(), new ArrayList<>());
		wheels.get(0).setValue(2);
		wheels.get(1).setValue(5);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		// 2 h × 60 + 5 min = 125 minutes.
		assertEquals(125, prefs().getInt(Preferences.WEAR_NOTIFICATION_INTERVAL_TIMER, -1));
	}

	/**
	 * Depth-first and pre-order; a NumberPicker's own children are not searched, and the list
	 * passed in is filled and returned for chaining.
	 */
	private static List<NumberPicker> numberPickers(View view, List<NumberPicker> found) {
		if (view instanceof NumberPicker) {
			found.add((NumberPicker) view);
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) numberPickers(group.getChildAt(i), found);
		}
		return found;
	}

	// The interval pickers open on the stored minutes (1 when unset) and refuse a zero interval.
	@Test
	public void intervalPickersOpenOnTheStoredMinutesAndRefuseZero() {
		// 90 minutes is stored before the hub opens, so the picker must start from it.
		prefs().edit().putInt(Preferences.WEAR_NOTIFICATION_INTERVAL_TIMER, 90).commit();
		Preferences hub = start(Preferences.class);

		hub.showDialog(0);
		TimePickerDialog timer = (TimePickerDialog) ShadowDialog.getLatestDialog();
		List<NumberPicker> wheels = numberPickers(timer.getWindow().getDecorView(), new ArrayList<>());
		// 90 minutes opens as 90 / 60 = 1 hour and 90 % 60 = 30 minutes.
		assertEquals(1, wheels.get(0).getValue());
		assertEquals(30, wheels.get(1).getValue());
		// Cancelling writes nothing, so the stored 90 remains.
		press(timer, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(90, prefs().getInt(Preferences.WEAR_NOTIFICATION_INTERVAL_TIMER, -1));

		hub.showDialog(1);
		TimePickerDialog stopwatch = (TimePickerDialog) ShadowDialog.getLatestDialog();
		wheels = numberPickers(stopwatch.getWindow().getDecorView(), new ArrayList<>());
		// Dialog 1 has no stored value and opens at 0 h 1 min, the default of one minute.
		assertEquals(0, wheels.get(0).getValue());
		assertEquals(1, wheels.get(1).getValue());
		// 0 h 0 min is a zero interval: it is refused with a toast and no key is written.
		wheels.get(1).setValue(0);
		press(stopwatch, DialogInterface.BUTTON_POSITIVE);
		assertEquals(hub.getString(R.string.interval_error), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains(Preferences.WEAR_NOTIFICATION_INTERVAL_STOPWATCH));
	}

	// The start page changes where the app opens; the time format changes the alarm list and
	// the clock picker; the headset settings are kept.
	@Test
	public void generalSettingsChangeStartPageTimeFormatAndKeepHeadset() {
		SettingGeneral general = start(SettingGeneral.class);
		click(general, "start_display");
		// Row 2 is stored as START_UP_PAGE 2; the launcher's first started activity then becomes
		// StopWatch.
		choose(2);
		assertEquals(2, prefs().getInt(Preferences.START_UP_PAGE, -1));
		assertEquals(StopWatch.class.getName(), className(next(launch())));

		// The box starts checked (see the last test), so one tap stores false, the 12-hour format.
		click(general, "time_format");
		assertFalse(prefs().getBoolean(Preferences.TIME_FORMAT, true));
		Alarm alarm = new Alarm();
		// 15:05 is chosen so the 12-hour format has to show it as an afternoon time.
		alarm.hour = 15;
		alarm.minutes = 5;
		Alarms.addAlarm(general, alarm);
		// The id is read only after the add, which fills it in for the row just written.
		int id = alarm.id;
		AlarmClock clock = start(AlarmClock.class);
		// The RecyclerView creates its rows only after a measure and layout pass.
		View rows = layOut(clock.findViewById(R.id.clock_recycler_view));
		// The '|' that texts() appends makes the match end exactly at "PM", so a single TextView
		// must read "3:05 PM".
		assertTrue(texts(rows, new StringBuilder()).toString().contains("3:05 PM|"));
		ClockTimerFragmentActivity picker = Robolectric.buildActivity(ClockTimerFragmentActivity.class,
				new Intent().putExtra("alarm_id", id)).setup().get();
		TextView ampm = picker.findViewById(R.id.ampm_label);
		// Index 1 of the default locale's am/pm strings is the afternoon marker, which hour 15
		// needs.
		assertEquals(new java.text.DateFormatSymbols().getAmPmStrings()[1], ampm.getText().toString());

		click(general, "headset");
		assertEquals(SettingsHeadset.class.getName(), className(next(general)));
		SettingsHeadset headset = start(SettingsHeadset.class);
		// The headset row opens a nested screen in its own dialog; select_mode is a row inside it.
		click(headset, "headset");
		clickNested(headset, "headset", "select_mode");
		// Row 1 is stored as HEADSET 1.
		choose(1);
		assertEquals(1, prefs().getInt(Preferences.HEADSET, -1));
		// A fresh screen shows the summary built from the stored value, not from the previous
		// screen's state.
		headset = start(SettingsHeadset.class);
		assertEquals(headset.getString(R.string.speaker_mode), headset.findPreference("select_mode").getSummary());
	}

	private static Activity launch() {
		// Targets the launcher entry of this package, resolved from the manifest, as the home
		// screen would start it.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws if the package has no launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) Class.forName(info.activityInfo.name);
			return Robolectric.buildActivity(type, launch).setup().get();
		} catch (ClassNotFoundException e) {
			// Turns a missing class into a test failure.
			throw new AssertionError(e);
		}
	}

	private static View layOut(View view) {
		// A tall, exact 1080×5000 layout gives the list room to bind many rows at once.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 5000);
		return view;
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// Pre-order: each TextView's text is appended followed by '|', then a group's children are
		// visited in order.
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
		}
		return out;
	}

	// Timers: the default timer's early ring (CustomTimePicker) and snooze count
	// (CustomNumberPicker) and the timer settings are stored and given to a new timer and the list.
	@Test
	public void timerSettingsAreStoredAndReachNewTimers() {
		SettingsDefaultTimer defaults = start(SettingsDefaultTimer.class);
		click(defaults, "timer_clock_early_ring");
		// Row 5 opens the custom entry dialog instead of storing a preset.
		choose(5);
		AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
		// The digits 1, 3, 0 are read as 1 h 30 min: 3600 + 30 × 60 = 5400 seconds.
		type(custom.findViewById(R.id.early_ring_time_picker), 1, 3, 0);
		press(custom, DialogInterface.BUTTON_POSITIVE);
		assertEquals(5400L, prefs().getLong(Preferences.TIMER_CLOCK_EARLY_RING, -1));

		click(defaults, "timer_clock_snooze_count");
		choose(5);
		custom = ShadowAlertDialog.getLatestAlertDialog();
		// The digits 2 and 5 form the count 25.
		type(custom.findViewById(R.id.custom_number_picker), 2, 5);
		press(custom, DialogInterface.BUTTON_POSITIVE);
		assertEquals(25, prefs().getInt(Preferences.TIMER_CLOCK_SNOOZE_COUNT, -1));
		click(defaults, "timer_clock_snooze_count");
		choose(5);
		// Cancelling the custom dialog must leave the earlier 25 in place.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(25, prefs().getInt(Preferences.TIMER_CLOCK_SNOOZE_COUNT, -1));

		click(defaults, "snooze_duration");
		choose(0);
		// Whatever row 0 stores is kept as minutes; the new timer holds it in seconds, hence
		// snooze × 60 below.
		int snooze = prefs().getInt(Preferences.SNOOZE_TIME, -1);

		SettingsTimer timerSettings = start(SettingsTimer.class);
		click(timerSettings, "displayMode");
		// Row 1 is stored as DISPLAY_MODE 1.
		choose(1);
		assertEquals(1, prefs().getInt(Preferences.DISPLAY_MODE, -1));

		TimerFragmentActivity quick = Robolectric.buildActivity(TimerFragmentActivity.class,
				new Intent().putExtra("ID", -1)).setup().get();
		// The duration typed here is not asserted; only the copied defaults are.
		type(quick.findViewById(R.id.alarm_dhms_picker), 1, 0, 0);
		quick.findViewById(R.id.alarm_dhms_picker_save_button).performClick();
		ShadowLooper.idleMainLooper();
		AlarmInfo saved = null;
		android.database.Cursor cursor = ((Timers4MePlus) RuntimeEnvironment.getApplication()).myDataBaseAdapter.fetchAllData();
		while (cursor.moveToNext()) saved = new AlarmInfo(quick, cursor);
		cursor.close();
		assertNotNull(saved);
		// The stored defaults are copied into the new timer: 5400 s early ring, 25 snoozes.
		assertEquals(5400L, saved.getEarlyRing());
		assertEquals(25, saved.getSnoozeCount());
		assertEquals(snooze * 60L, saved.getSnoozeDuration());
	}

	// Alarm clock: the click action chosen in the alarm-clock settings decides which editor a
	// tap on an alarm opens; the default alarm's snooze and early ring reach a new alarm.
	@Test
	public void alarmClockSettingsAreStoredAndUsedByTheAlarmScreens() {
		SettingAlarmClock settings = start(SettingAlarmClock.class);
		click(settings, "is_enter_advanced_pattern");
		// Row 1 of the click-action choice is stored as "advanced_pattern" under "enter_pattern".
		choose(1);
		assertEquals("advanced_pattern", prefs().getString("enter_pattern", null));

		SettingsDefaultAlarmClock defaults = start(SettingsDefaultAlarmClock.class);
		click(defaults, "alarm_clock_early_ring");
		choose(3);
		// Row 3 of the early-ring list is stored as 300 seconds.
		assertEquals(300L, prefs().getLong(Preferences.ALARM_CLOCK_EARLY_RING, -1));
		click(defaults, "alarm_clock_snooze_count");
		choose(5);
		AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
		// The single digit 7 gives a count of 7.
		type(custom.findViewById(R.id.custom_number_picker), 7);
		press(custom, DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, prefs().getInt(Preferences.ALARM_CLOCK_SNOOZE_COUNT, -1));
		// the custom entry cancelled: the count stays
		click(defaults, "alarm_clock_snooze_count");
		choose(5);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(7, prefs().getInt(Preferences.ALARM_CLOCK_SNOOZE_COUNT, -1));

		ClockTimerFragmentActivity quick = Robolectric.buildActivity(ClockTimerFragmentActivity.class,
				new Intent().putExtra("alarm_id", -1)).setup().get();
		// The digits 7, 3, 0 give 7:30, the time searched for below.
		type(quick.findViewById(R.id.alarm_timer_picker), 7, 3, 0);
		quick.findViewById(R.id.alarm_timer_picker_save_button).performClick();
		ShadowLooper.idleMainLooper();
		android.database.Cursor cursor = Alarms.getAlarmsCursor(quick.getContentResolver());
		Alarm alarm = null;
		while (cursor.moveToNext()) {
			Alarm row = new Alarm(cursor);
			// Other alarms may exist, so the new one is picked out by its time.
			if (row.hour == 7 && row.minutes == 30) alarm = row;
		}
		cursor.close();
		assertNotNull(alarm);
		// The alarm defaults stored above are copied into the new alarm.
		assertEquals(300L, alarm.earlyRing);
		assertEquals(7, alarm.snoozeCount);

		AlarmClock clock = start(AlarmClock.class);
		android.view.ViewGroup list = (android.view.ViewGroup) layOut(clock.findViewById(R.id.clock_recycler_view));
		// alarm_item_content is the tappable body of the first row; with the advanced pattern
		// stored, the tap opens AlarmClockEdit.
		list.getChildAt(0).findViewById(R.id.alarm_item_content).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(AlarmClockEdit.class.getName(), className(next(clock)));
	}

	// Status bar: the icon switches are stored; turning the timer icon off cancels it.
	@Test
	public void statusBarIconChoicesAreStored() {
		SettingsIconInStatusBar icons = start(SettingsIconInStatusBar.class);
		// Each box starts checked, so one tap stores false for each of the three.
		click(icons, "ShowIconInStatusbar");
		click(icons, "StopWatchShowIconInStatusbar");
		click(icons, "AlarmShowIconInStatusbar");
		assertFalse(prefs().getBoolean(Preferences.SHOW_ICON, true));
		assertFalse(prefs().getBoolean(Preferences.STOP_WATCH_SHOW_ICON_IN_STATUS_BAR, true));
		assertFalse(prefs().getBoolean(Preferences.ALARM_CLOCK_SHOW_ICON_IN_STATUS_BAR, true));
		android.app.NotificationManager manager = (android.app.NotificationManager) icons
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With every icon off, no notification remains posted.
		assertEquals(0, shadowOf(manager).size());
		// the stopwatch box ticked again shows nothing while no stopwatch runs, and a running one's start time
		click(icons, "StopWatchShowIconInStatusbar");
		// Ticked again while no stopwatch runs, the box posts nothing.
		assertEquals(0, shadowOf(manager).size());
		// Marks a stopwatch as running since one minute ago in the stopwatch preferences, which
		// the icon reads.
		long started = System.currentTimeMillis() - 60000;
		icons.getSharedPreferences(Timers4MePlus.PREFS_STOPWATCH, 0).edit().putBoolean("STOPWATCH_IS_START", true)
				.putLong("START_TIME", started).commit();
		// Off and then on again, so the notification is posted from the stored start time.
		click(icons, "StopWatchShowIconInStatusbar");
		click(icons, "StopWatchShowIconInStatusbar");
		// The text ends with that start time, formatted in the alarm clock's 12- or 24-hour mode.
		assertTrue(shadowOf(manager).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT)
				.endsWith(TimeFormatter.formatWithoutDate(Alarms.get24HourModeInAlarmClock(icons), new java.util.Date(started))));
		// A new screen reads the checkbox from the stored value.
		icons = start(SettingsIconInStatusBar.class);
		assertFalse(((CheckBoxPreference) icons.findPreference("ShowIconInStatusbar")).isChecked());
	}

	// The day/night menu item switches the stored theme, and every screen then opens in it.
	@Test
	public void dayNightSwitchChangesEveryScreensTheme() {
		AlarmList list = start(AlarmList.class);
		// With THEME_ID unset the screens open in the night theme.
		assertEquals(R.color.background_night, windowBackground(list));
		// The menu item flips THEME_ID to true, the day theme.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.day_or_night));
		assertTrue(prefs().getBoolean(Timers4MePlus.THEME_ID, false));
		Class<?>[] screens = { AlarmList.class, AlarmClock.class, StopWatch.class, TimerLog.class,
				SettingGeneral.class, SettingsTimer.class, SettingsDefaultTimer.class, SettingAlarmClock.class,
				SettingsDefaultAlarmClock.class, SettingsIconInStatusBar.class, SettingsHeadset.class,
				SettingProfile.class };
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = start((Class<Activity>) screen);
			// The screen's simple name is the failure message, so a screen that misses the theme
			// names itself.
			assertEquals(screen.getSimpleName(), R.color.background_day, windowBackground(activity));
		}
		StopWatch stopWatch = start(StopWatch.class);
		// StopWatch's own menu item flips the theme back, and later screens open at night again.
		stopWatch.onOptionsItemSelected(new RoboMenuItem(R.id.day_or_night));
		assertFalse(prefs().getBoolean(Timers4MePlus.THEME_ID, true));
		assertEquals(R.color.background_night, windowBackground(start(SettingGeneral.class)));
	}

	private static int windowBackground(Activity activity) {
		TypedValue value = new TypedValue();
		// resolveAttribute with true follows references, so resourceId is the color resource the
		// theme sets and can be compared with R.color ids.
		activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
		return value.resourceId;
	}

	// The launch-permission reminder at the timer list's start leads to the general settings
	// and its launch-permission row; after "do not remind" the battery prompt comes instead.
	@Test
	public void launchPermissionReminderLeadsToGeneralSettings() {
		AlarmList list = start(AlarmList.class);
		SetLaunchPermissions reminder = null;
		// The list may show several dialogs at start, so the reminder is found by its type.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof SetLaunchPermissions) reminder = (SetLaunchPermissions) dialog;
		}
		assertNotNull(reminder);
		TextView text = reminder.findViewById(R.id.remind_text);
		assertTrue(text.getText().toString().contains(list.getString(R.string.self_starting)));
		// The "set" button starts the general settings and dismisses the reminder.
		reminder.findViewById(R.id.dialog_to_set).performClick();
		assertEquals(SettingGeneral.class.getName(), className(next(list)));
		assertFalse(reminder.isShowing());

		SettingGeneral general = start(SettingGeneral.class);
		click(general, "launch_permissions");
		Intent details = next(general);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The launch-permission row opens this package's app details page.
		assertEquals("package:" + general.getPackageName(), details.getDataString());

		reminder.show();
		CheckBox noRemind = reminder.findViewById(R.id.dialog_remind_check);
		// Ticking "do not remind" stores false in the reminder's own preferences file.
		noRemind.performClick();
		assertFalse(list.getSharedPreferences(SetLaunchPermissions.SET_PERMISSIONS_EDIT, 0)
				.getBoolean(SetLaunchPermissions.SHOW_REMIND_DIALOG, true));
		// Clears the record of shown dialogs, so the loops below see only those of the new list.
		ShadowDialog.reset();
		AlarmList again = start(AlarmList.class);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof SetLaunchPermissions);
		}
		AlertDialog battery = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The battery prompt is found by its message text.
			if (dialog instanceof AlertDialog && again.getString(R.string.ignore_battery_optimization)
					.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) battery = (AlertDialog) dialog;
		}
		assertNotNull(battery);
		press(battery, DialogInterface.BUTTON_POSITIVE);
		// Its positive button asks the system to ignore battery optimisation.
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, next(again).getAction());
	}

	// The exit dialog shows the stored auto-start choice, stores the new one, disables every
	// timer and ends the process.
	@Test
	public void exitDialogStoresAutoStartAndStopsEveryTimer() {
		AlarmList list = start(AlarmList.class);
		Timers4MePlus app = (Timers4MePlus) RuntimeEnvironment.getApplication();
		android.database.Cursor cursor = app.myDataBaseAdapter.fetchAllData();
		assertTrue(cursor.moveToFirst());
		// The first stored timer is started so that an alarm is scheduled for the exit dialog to
		// clear.
		int id = new AlarmInfo(list, cursor).getID();
		cursor.close();
		new TimerManager(list).startTimer(id);
		android.app.AlarmManager alarms = (android.app.AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

		list.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
		ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
		CheckBox autoStart = exit.findViewById(R.id.cbxAutoStartup);
		// The checkbox shows the stored auto-start choice, checked by default; the click unticks
		// it.
		assertTrue(autoStart.isChecked());
		autoStart.performClick();
		SecurityManager before = System.getSecurityManager();
		// System.exit is turned into a SecurityException so the test process keeps running;
		// checkPermission allows everything else, including restoring the old manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		Throwable ended = null;
		try {
			press(exit, DialogInterface.BUTTON_POSITIVE);
		} catch (Throwable t) {
			ended = t;
		} finally {
			// The previous manager is restored even when the press fails another way.
			System.setSecurityManager(before);
		}
		while (ended != null && !(ended instanceof SecurityException)) ended = ended.getCause();
		// The exception may arrive wrapped, so the causes are walked first.
		assertNotNull("System.exit was not called", ended);
		assertEquals("exit 0", ended.getMessage());
		// The unticked choice is stored before the exit.
		assertFalse(prefs().getBoolean(Preferences.AUTO_START_STATUS, true));
		// Every timer's alarm was cancelled before the exit.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	// The tips/about dialog from the timer list's menu and from the hub's version row.
	@Test
	public void tipsAndAboutDialogsShowTheVersion() throws Exception {
		String version = "v1.0";
		AlarmList list = start(AlarmList.class);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(version, shadowOf(about).getTitle().toString());
		TextView content = about.findViewById(R.id.content);
		assertTrue(content.getText().length() > 0);
		// The negative button starts an ACTION_VIEW intent for the app's fan page.
		press(about, DialogInterface.BUTTON_NEGATIVE);
		Intent follow = next(list);
		assertEquals(Intent.ACTION_VIEW, follow.getAction());
		assertEquals("http://fanpage.example/app", follow.getDataString());

		Preferences hub = start(Preferences.class);
		// The hub's version row opens the same dialog with the same title.
		click(hub, "version");
		assertEquals(version, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	// The keys and defaults the settings screens share with their readers.
	@Test
	public void storedKeysStartFromTheReadersDefaults() {
		SettingGeneral general = start(SettingGeneral.class);
		// Both boxes start checked when nothing is stored.
		assertTrue(((CheckBoxPreference) general.findPreference("time_format")).isChecked());
		assertTrue(((CheckBoxPreference) general.findPreference("active_status")).isChecked());
		assertEquals(general.getResources().getStringArray(R.array.setting_general_start_pages)[0],
				general.findPreference("start_display").getSummary());
		// With no start page stored, the launcher forwards to the timer list.
		assertEquals(AlarmList.class.getName(), className(next(launch())));

		SettingsDefaultTimer defaults = start(SettingsDefaultTimer.class);
		// These summaries show the unset defaults of 60 seconds and 50 percent.
		assertEquals("60 s", defaults.findPreference("ringtoneLength").getSummary());
		assertEquals("50%", defaults.findPreference("SetVolume").getSummary());
		assertEquals(defaults.getString(R.string.on_time), defaults.findPreference("timer_clock_early_ring").getSummary());

		SettingsHeadset headset = start(SettingsHeadset.class);
		assertEquals(headset.getString(R.string.all), headset.findPreference("select_mode").getSummary());

		SettingsIconInStatusBar icons = start(SettingsIconInStatusBar.class);
		assertTrue(((CheckBoxPreference) icons.findPreference("ShowIconInStatusbar")).isChecked());
		// The always-show timer icon starts unchecked, unlike the three icon boxes above.
		assertFalse(((CheckBoxPreference) icons.findPreference("alwaysShowTimerIconInStatusBar")).isChecked());
	}
}
