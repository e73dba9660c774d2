/*
 * Drives the app's home-screen widget end to end under Robolectric. The shadow AppWidgetManager
 * binds a widget id, the test launches the configure activity named in the provider's metadata
 * xml, and picking a list row links the widget to a timer or an alarm. Helpers then read the views
 * last applied for that id (label, time text, on/off icon), click the root view and drain the main
 * looper, and count TimerLog rows. Each test calls them in that order: place, pick, then tap or
 * read.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.timers4meplus.appwidgetprovider.WidgetConfigure;
import com.telmelio.timers4meplus.appwidgetprovider.WidgetProvider;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.service.WidgetBackgroundJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import static com.telmelio.timers4meplus.Fixtures.addTimer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget, placed by the host, configured through the activity its
 * appwidget-provider xml names, tapped, and refreshed by its background job.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Timers4MePlus app;
	private AppWidgetManager widgets;
	private AlarmManager alarmManager;

	/**
	 * Runs before each test and refetches the application and its managers into the fields.
	 */
	@Before
	public void setUp() {
		app = (Timers4MePlus) RuntimeEnvironment.getApplication();
		widgets = AppWidgetManager.getInstance(app);
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private AlarmInfo timer(int id) {
		return new TimerManager(app).getAlarmInfo(id);
	}

	/** The host binds a new widget id to the provider, then opens the provider's configure activity. */
	private WidgetConfigure place(int widgetId) throws Exception {
		ComponentName provider = new ComponentName(app, WidgetProvider.class);
		// Binding returns false unless the shadow host is allowed to bind, and the assert below
		// stops the test in that case.
		shadowOf(widgets).setAllowedToBindAppWidgets(true);
		assertTrue(widgets.bindAppWidgetIdIfAllowed(widgetId, provider));
		PackageManager pm = app.getPackageManager();
		ActivityInfo receiver = pm.getReceiverInfo(provider, PackageManager.GET_META_DATA);
		XmlResourceParser xml = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// Advances the parser to the first start tag, the root element whose attributes hold the
		// configure activity's class name.
		while (xml.next() != XmlPullParser.START_TAG) {
		}
		// Looks the attribute up by the Android namespace URI, so the test opens whatever activity
		// the xml names.
		String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Fails here if no declared activity resolves the configure intent.
		assertFalse(pm.queryIntentActivities(intent, 0).isEmpty());
		// setup() runs create, start and resume, so the list holds its rows before pick reads
		// them.
		return Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
	}

	private void pick(WidgetConfigure configure, String text) {
		// Takes the first child of the content frame, so the activity's content view must be the
		// ListView itself.
		ListView list = (ListView) ((ViewGroup) configure.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < list.getCount(); i++) {
			// Matches on a substring of the row's toString, so the first matching row wins; if
			// none matches, the AssertionError below fires.
			if (list.getItemAtPosition(i).toString().contains(text)) {
				// Passes a freshly built row view and uses the index as both the position and the
				// id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private int icon(int widgetId) {
		// Gives the resource id the icon's drawable was created from, so it can be compared with
		// R.drawable constants.
		return shadowOf(((android.widget.ImageView) shadowOf(widgets).getViewFor(widgetId)
				.findViewById(R.id.imgview_widget_on_or_off)).getDrawable()).getCreatedFromResId();
	}

	private void tap(int widgetId) {
		shadowOf(widgets).getViewFor(widgetId).performClick();
		// Runs the work posted to the main thread so the click's effects are visible before the
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	private long logRows(int timerId) {
		return DatabaseUtils.queryNumEntries(app.myDataBaseAdapter.getSQLiteDatabase(), "TimerLog", "timerid=?",
				new String[] { String.valueOf(timerId) });
	}

	@Test
	public void timerWidgetIsConfiguredTappedAndKeptCurrent() throws Exception {
		// The timer's length is 600 seconds.
		int id = addTimer("Tea", 600);
		WidgetConfigure configure = place(5);
		pick(configure, "Tea");
		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals("Tea", text(5, R.id.widget_label));
		assertEquals(TimeFormatter.getTotalTimeToDHMSForWidget(600, app), text(5, R.id.txt_widget_timer));
		assertEquals(R.drawable.widget_imgview_timer_off, icon(5));

		// a tap starts the timer and schedules its end
		tap(5);
		assertEquals(EnumManager.AlarmStatus.ACTIVE, timer(id).getAlarmStatus());
		assertEquals(R.drawable.widget_imgview_timer_on, icon(5));
		// Rebuilds the views from the RemoteViews last sent, checking that the label survives the
		// rebuild.
		shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(5); // drawn again from what was sent
		assertEquals("Tea", text(5, R.id.widget_label));
		long end = shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime;
		// The end is expected near now + 600 000 ms, with 5 s of slack for the time the test
		// itself takes.
		assertTrue(Math.abs(end - (System.currentTimeMillis() + 600_000L)) < 5_000L);

		// a second tap stops it, rewinds it and writes a log row
		tap(5);
		assertEquals(EnumManager.AlarmStatus.STOP, timer(id).getAlarmStatus());
		assertEquals(R.drawable.widget_imgview_timer_off, icon(5));
		assertEquals(1, logRows(id));
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

		// the job placed by the update refreshes the widget when the timer is started elsewhere
		JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
		assertEquals(WidgetBackgroundJobService.class.getName(), job.getService().getClassName());
		new TimerManager(app).startTimer(id);
		// Starting the timer outside the widget does not redraw it, so the icon stays off until
		// the job runs.
		assertEquals(R.drawable.widget_imgview_timer_off, icon(5));
		WidgetBackgroundJobService service = Robolectric.setupService(WidgetBackgroundJobService.class);
		assertTrue(service.onStartJob(null));
		// The job finishes off the main thread, so this polls every 200 ms for up to 25 s and
		// drains the looper so the updates it posts can run.
		long deadline = System.currentTimeMillis() + 25_000L;
		while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
		}
		// Cancels the job so it does not outlive this test.
		WidgetBackgroundJobService.cancelWidgetService();
		assertTrue(shadowOf(service).getIsJobFinished());
		assertEquals(R.drawable.widget_imgview_timer_on, icon(5));
		// The predicted end is in seconds. The text may have been drawn a second before this
		// reading, so either left or left + 1 is accepted; with left 585 the display may show 585
		// or 586 seconds.
		long left = timer(id).getPredictEndTime() - System.currentTimeMillis() / 1000;
		String shown = text(5, R.id.txt_widget_timer);
		assertTrue(shown, shown.equals(TimeFormatter.getTotalTimeToDHMSForWidget(left, app))
				|| shown.equals(TimeFormatter.getTotalTimeToDHMSForWidget(left + 1, app)));
		assertTrue(left < 590);
	}

	@Test
	public void alarmWidgetShowsTheAlarmAndTogglesIt() throws Exception {
		Alarm alarm = new Alarm();
		alarm.hour = 7;
		alarm.minutes = 30;
		alarm.enabled = false;
		alarm.label = "Wake";
		Alarms.addAlarm(app, alarm);
		WidgetConfigure configure = place(9);
		pick(configure, "Wake");
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals("Wake", text(9, R.id.widget_label));
		// 7:30 appears zero-padded as "07:30".
		assertEquals("07:30", text(9, R.id.txt_widget_timer));
		assertEquals(R.drawable.widget_imgview_timer_off, icon(9));

		tap(9);
		assertTrue(Alarms.getAlarm(app.getContentResolver(), alarm.id).enabled);
		assertEquals(R.drawable.widget_imgview_timer_on, icon(9));
		// Enabling the alarm from the widget shows a toast and schedules a system alarm.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

		tap(9);
		assertFalse(Alarms.getAlarm(app.getContentResolver(), alarm.id).enabled);
		assertEquals(R.drawable.widget_imgview_timer_off, icon(9));
	}

	@Test
	public void configureBackedOutOrWithoutIdLeavesNoWidget() throws Exception {
		addTimer("Tea", 60);
		WidgetConfigure configure = place(7);
		configure.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
		// An empty value under "getWidgetCategoryById" plus the id means the cancelled
		// configuration saved nothing for widget 7.
		assertEquals("", app.getSharedPreferences(Timers4MePlus.WIDGET_PREFS_NAME, 0).getString("getWidgetCategoryById7", ""));

		// This intent carries no EXTRA_APPWIDGET_ID, so the activity finishes at once with
		// RESULT_CANCELED.
		Activity noId = Robolectric.buildActivity(WidgetConfigure.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		assertTrue(noId.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
	}
}
