/*
 * Robolectric tests drive the Tasker/Locale plug-in from start to finish. An EDIT_SETTING intent
 * opens the start or stop screen, tick switches rows by their title, and save picks the save menu
 * item and returns the result intent. Tasker would later hand the bundle from that result intent
 * back as a FIRE_SETTING broadcast to FireReceiver. Each test adds timers through
 * Fixtures.addTimer and then checks each timer's status by id with status. fire idles the main
 * looper after sending, so the receiver has run before the assertions.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.tasker.FireReceiver;
import com.telmelio.timers4meplus.tasker.TimerStartActivity;
import com.telmelio.timers4meplus.tasker.TimerStopActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.telmelio.timers4meplus.Fixtures.addTimer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Tasker/Locale plug-in. Tasker opens an edit screen, the user ticks timers and
 * saves; Tasker keeps the returned bundle and blurb and later fires them at FireReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerTest {
	/**
	 * Protocol action and extra keys. The lookup of editors for EDIT in the first test, which
	 * finds two activities, depends on these exact strings.
	 */
	private static final String EDIT = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
	private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
	private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	private static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

	private Timers4MePlus app;

	@Before
	public void setUp() {
		// The application is fetched again before each test, and every helper works through it.
		app = (Timers4MePlus) RuntimeEnvironment.getApplication();
	}

	private EnumManager.AlarmStatus status(int id) {
		// A new TimerManager is built on each call, so every check is a separate lookup of the
		// stored timer by id.
		return new TimerManager(app).getAlarmInfo(id).getAlarmStatus();
	}

	/** Tasker opens the edit screen; returns it. */
	private Activity edit(Class<? extends Activity> screen, Bundle previous) {
		// The class name is set explicitly so the chosen screen opens. A previous bundle passed as
		// BUNDLE makes the screen show the timers it saved already ticked.
		Intent intent = new Intent(EDIT).setClassName(app, screen.getName());
		if (previous != null) {
			intent.putExtra(BUNDLE, previous);
		}
		// setup() drives the activity through create, start and resume, so the list has laid out
		// the child rows that tick searches.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void tick(Activity screen, String label) {
		ListView list = screen.findViewById(R.id.tasker_listview);
		// Only the rows laid out as children are searched, not every adapter item. The match is on
		// the exact title text.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (label.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				// Clicking the switch toggles it, so ticking the same label twice leaves it
				// unticked.
				row.findViewById(R.id.tasker_switch).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** The user saves; returns the result Tasker gets. */
	private Intent save(Activity screen) {
		// The save menu action is invoked directly. If the screen stays open or returns a code
		// other than RESULT_OK, the test fails here.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.tasker_save));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	private void fire(Bundle bundle) {
		app.sendBroadcast(new Intent(FIRE).setClassName(app, FireReceiver.class.getName()).putExtra(BUNDLE, bundle));
		// Runs the broadcast that is queued on the main looper, so FireReceiver has started or
		// stopped the timers before anything is checked.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startAndStopScreensReturnBundlesThatFireStartsAndStops() throws Exception {
		int tea = addTimer("Tea", 600);
		int eggs = addTimer("Eggs", 300);
		List<?> editors = app.getPackageManager().queryIntentActivities(new Intent(EDIT).setPackage(app.getPackageName()), 0);
		// Two editors resolve for EDIT in this package: the start screen and the stop screen.
		assertEquals(2, editors.size());

		Intent result = save(withTicks(edit(TimerStartActivity.class, null), "Tea"));
		Bundle bundle = result.getBundleExtra(BUNDLE);
		// The bundle carries a JSON string whose "type" is START or STOP and whose "data" array
		// holds the ticked timer ids.
		JSONObject json = new JSONObject(bundle.getString("timers4meplus_taker_changes"));
		assertEquals("START", json.getString("type"));
		assertEquals(1, json.getJSONArray("data").length());
		assertEquals(tea, json.getJSONArray("data").getInt(0));
		assertTrue(result.getStringExtra(BLURB).contains("Tea"));

		fire(bundle);
		assertEquals(EnumManager.AlarmStatus.ACTIVE, status(tea));
		assertEquals(EnumManager.AlarmStatus.STOP, status(eggs));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Tea lasts 600 s, so the next alarm should fall about 600_000 ms after now. The 5 s
		// margin covers the time the test itself takes.
		assertTrue(Math.abs(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime
				- (System.currentTimeMillis() + 600_000L)) < 5_000L);

		Bundle stop = save(withTicks(edit(TimerStopActivity.class, null), "Tea")).getBundleExtra(BUNDLE);
		assertEquals("STOP", new JSONObject(stop.getString("timers4meplus_taker_changes")).getString("type"));
		fire(stop);
		assertEquals(EnumManager.AlarmStatus.STOP, status(tea));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// Stopping Tea through the bundle leaves exactly one TimerLog row for its id.
		assertEquals(1, DatabaseUtils.queryNumEntries(app.myDataBaseAdapter.getSQLiteDatabase(), "TimerLog",
				"timerid=?", new String[] { String.valueOf(tea) }));
	}

	/** The list hands a row back for another position: it shows and ticks that position's timer. */
	@Test
	public void recycledRowShowsAndTicksItsOwnTimer() {
		addTimer("Tea", 600);
		addTimer("Eggs", 300);
		Activity screen = edit(TimerStopActivity.class, null);
		ListView list = screen.findViewById(R.id.tasker_listview);
		String first = ((AlarmInfo) list.getAdapter().getItem(0)).getMessage();
		String second = ((AlarmInfo) list.getAdapter().getItem(1)).getMessage();
		tick(screen, first);
		// Asks the adapter for position 1 while handing it the view of the row ticked at position
		// 0 to reuse. The adapter must rebind both the title and the switch, not carry over the
		// earlier tick.
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals(second, ((TextView) row.findViewById(R.id.title)).getText().toString());
		CheckBox box = row.findViewById(R.id.tasker_switch);
		assertFalse(box.isChecked());
		box.performClick();
		String blurb = save(screen).getStringExtra(BLURB);
		// The blurb lists both timers, so the tick made on the reused view is recorded against
		// position 1.
		assertTrue(blurb.contains(first) && blurb.contains(second));
	}

	/**
	 * Ticks each label in order and returns the same screen, so calls can chain into save.
	 */
	private Activity withTicks(Activity screen, String... labels) {
		for (String label : labels) {
			tick(screen, label);
		}
		return screen;
	}

	@Test
	public void bundleRules() throws Exception {
		int tea = addTimer("Tea", 600);
		int eggs = addTimer("Eggs", 300);

		// ticked then unticked is left out; nothing ticked gives the empty blurb and a bundle that does nothing
		Intent empty = save(withTicks(edit(TimerStartActivity.class, null), "Tea", "Tea"));
		// Tea is ticked and then unticked, so nothing is selected, and the blurb is the app's
		// tasker_null_result string.
		assertEquals(app.getString(R.string.tasker_null_result), empty.getStringExtra(BLURB));
		fire(empty.getBundleExtra(BUNDLE));
		assertEquals(EnumManager.AlarmStatus.STOP, status(tea));

		// re-editing shows the saved timers ticked; saving unchanged keeps them, unticking drops one
		Bundle both = save(withTicks(edit(TimerStartActivity.class, null), "Tea", "Eggs")).getBundleExtra(BUNDLE);
		Activity reopened = edit(TimerStartActivity.class, both);
		ListView shown = reopened.findViewById(R.id.tasker_listview);
		// On reopening with the saved bundle, the second row's switch already shows as ticked.
		assertTrue(((CheckBox) shown.getChildAt(1).findViewById(R.id.tasker_switch)).isChecked());
		assertEquals(2, new JSONObject(save(reopened).getBundleExtra(BUNDLE).getString("timers4meplus_taker_changes"))
				.getJSONArray("data").length());
		// Eggs starts ticked from the bundle, so ticking it here removes it.
		String left = save(withTicks(edit(TimerStartActivity.class, both), "Eggs")).getStringExtra(BLURB);
		assertTrue(left.contains("Tea") && !left.contains("Eggs"));

		// a timer deleted since the bundle was saved is skipped; the others still start
		new TimerManager(app).deleteData(eggs);
		// Eggs was deleted after the bundle was saved, yet firing the bundle still starts Tea.
		fire(both);
		assertEquals(EnumManager.AlarmStatus.ACTIVE, status(tea));

		// backing out returns no bundle
		Activity cancelled = withTicks(edit(TimerStopActivity.class, null), "Tea");
		// The back press on the stop screen happens without saving.
		cancelled.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
		// Tea stays ACTIVE from the earlier firing, because a cancelled stop screen changes
		// nothing.
		assertEquals(EnumManager.AlarmStatus.ACTIVE, status(tea));
	}
}
