/*
 * Builds one list of every timer row followed by every alarm clock and, on a tap, records the
 * choice for the widget being placed. Three lists grow in step: labels feeds the ListView, while
 * categories and ids hold, at the same index, the kind and the database id that select reads for
 * the tapped position. Nothing is written to the widget preferences until a row is tapped.
 */
package com.telmelio.timers4meplus.appwidgetprovider;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.EnumManager.EnumCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The widget's configure step: lists the timers, then the alarm clocks, and stores the one the
 * user taps for this widget in WIDGET_PREFS_NAME, under the keys WidgetProvider and
 * WidgetBackgroundJobService read: "getWidgetCategoryById"+id ("timer" or "alarmclock") and
 * "widget_selected_timer_id"+id or "widget_selected_alarm_id"+id. It then draws the widget and
 * returns RESULT_OK; backing out leaves RESULT_CANCELED, so the host drops the widget.
 */
public class WidgetConfigure extends Activity {
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no extras or no widget id;
	 * onCreate then finishes at once.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Parallel to ids and to the adapter's labels: index i of each describes the same row, so all
	 * three must be appended together and in the same order.
	 */
	private final List<String> categories = new ArrayList<>();
	private final List<Integer> ids = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Set before anything else, so finishing early or leaving without a tap reports a
		// cancellation that still carries the widget id.
		setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		List<String> labels = new ArrayList<>();
		Cursor timers = ((Timers4MePlus) getApplicationContext()).myDataBaseAdapter.fetchAllData();
		if (timers != null) {
			while (timers.moveToNext()) {
				AlarmInfo alarmInfo = new AlarmInfo(this, timers);
				String label = alarmInfo.getMessage();
				// A timer with an empty message is shown by its category's local name instead,
				// after the timer string and a colon.
				if (label == null || label.length() == 0) {
					label = EnumCategory.getCategoryByValue(alarmInfo.getCategory().getId()).getLocalCategoryName(this);
				}
				labels.add(getString(R.string.timer) + ": " + label);
				categories.add("timer");
				ids.add(alarmInfo.getID());
			}
			timers.close();
		}
		Cursor alarms = Alarms.getAlarmsCursor(getContentResolver());
		if (alarms != null) {
			while (alarms.moveToNext()) {
				Alarm alarm = new Alarm(alarms);
				labels.add(getString(R.string.alarm) + ": " + alarm.getLabelOrDefault(this)
						+ String.format(Locale.ROOT, " %02d:%02d", alarm.hour, alarm.minutes));
				categories.add("alarmclock");
				ids.add(alarm.id);
			}
			alarms.close();
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		setContentView(listView);
	}

	/**
	 * position indexes categories and ids directly, which holds because the adapter shows labels
	 * in the order they were appended.
	 */
	private void select(int position) {
		String category = categories.get(position);
		SharedPreferences.Editor editor = getSharedPreferences(Timers4MePlus.WIDGET_PREFS_NAME, 0).edit();
		editor.putString("getWidgetCategoryById" + appWidgetId, category);
		if (category.equals("timer")) {
			editor.putInt("widget_selected_timer_id" + appWidgetId, ids.get(position));
		} else {
			editor.putInt("widget_selected_alarm_id" + appWidgetId, ids.get(position));
		}
		editor.commit();

		// The choice is committed first, so the provider finds the new keys when it draws this one
		// widget; RESULT_OK then tells the host to keep it.
		new WidgetProvider().onUpdate(this, AppWidgetManager.getInstance(this), new int[] { appWidgetId });
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		finish();
	}
}
