/*
 * Draws each placed home-screen widget as either a countdown timer or an alarm-clock entry, and
 * turns taps on a widget into timer or alarm state changes. onUpdate looks up every widget of this
 * provider, reads its category from the widget preferences and calls iniWidgets, which loads the
 * timer from the database or the alarm from the content resolver and builds the label, time text,
 * state icon, picture and a click broadcast back to this provider. onReceive routes those clicks
 * to a handler that changes the record once and then redraws every widget bound to the same
 * record. Both entry points load mSharedPreferences before anything reads per-widget keys from it.
 * bitmapIcon is shared across calls and recycled before each new decode.
 */
package com.telmelio.timers4meplus.appwidgetprovider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.AlarmClockEdit;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.publicfunction.EnumManager.EnumCategory;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.service.WidgetBackgroundJobService;

import java.io.File;
import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Actions of the click broadcasts built in iniWidgets and matched in onReceive;
	 * WIDGET_CLICK_ID is the extra that carries the tapped widget's id back.
	 */
	public final static String ACTION_CLICK_TIMER_WIDGET = "action.widget.timer.onclick";
	public final static String ACTION_CLICK_ALARM_WIDGET = "action.widget.alarm.onclick";
	public final static String WIDGET_CLICK_ID = "widget_click_id";

	/**
	 * Widget preferences, holding per widget id the category and the selected timer or alarm id;
	 * assigned in both onReceive and onUpdate.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Main app preferences, assigned only in onUpdate and passed on when a click enables an alarm.
	 */
	private SharedPreferences mSharedPreferences2;
	/**
	 * Last picture decoded for a widget icon; it is recycled before being replaced and when the
	 * last widget is removed.
	 */
	private Bitmap bitmapIcon;

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		if (bitmapIcon != null)
			bitmapIcon.recycle();
//      cancel the background job once the last widget is removed
		try {
			Log.d("jobWidget","onDisabled: ");
			// Any failure while cancelling the background job is ignored.
			WidgetBackgroundJobService.cancelWidgetService();
		}catch (Exception e){}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Loaded before dispatch because both click handlers read the selected ids from it; other
		// actions are handled by super.onReceive alone.
		mSharedPreferences = context.getSharedPreferences(
				Timers4MePlus.WIDGET_PREFS_NAME, 0);
		if (intent.getAction().equals(ACTION_CLICK_TIMER_WIDGET)) {				
			receiveTimerWidgetIntent(context, intent);
		} else if (intent.getAction().equals(ACTION_CLICK_ALARM_WIDGET)) {			
			receiveAlarmWidgetIntent(context, intent);
		} 
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The ids passed in are replaced by all ids of this provider, so any update redraws every
		// widget, not only the ones named in the call.
		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				WidgetProvider.class));
		mSharedPreferences = context.getSharedPreferences(
				Timers4MePlus.WIDGET_PREFS_NAME, 0);
		mSharedPreferences2 = context.getSharedPreferences(
				Timers4MePlus.PREFS_NAME, 0);
		for (int i = 0; i < appWidgetIds.length; i++) {
			// A widget with no stored category has not been set up yet and is skipped, so it keeps
			// its current look.
			String category = mSharedPreferences.getString(
					"getWidgetCategoryById" + appWidgetIds[i], "");
			if (category != null && !category.equals("")) {
				iniWidgets(appWidgetManager, appWidgetIds[i], category, context);
			}
		}
//      setup service if widget alive
		Log.d("jobWidget","onUpdate: ");
		// The background job is scheduled again on each update while widgets exist.
		WidgetBackgroundJobService.scheduledWidgetService();
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
// initial widget
	private void iniWidgets(AppWidgetManager appWidgetManager, int appWidgetId,
			String category, Context context) {
		String label = null;
		String totalTotalTime = null;
		String currentTime = null;
		String photoPath = null;
		String getLargeIconUri = null;
		String getCategoryById = null;			
		
		EnumCategory categoryEnum;
		int iconId;
		// The adapter is closed on every timer path before the bitmap work, and at once on the
		// alarm path, which does not use it.
		MyDataBaseAdapter databaseAdapter = new MyDataBaseAdapter(context);
		databaseAdapter.open();
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_timer_item);
		
		if (category.equals("timer")) {
			AlarmInfo alarmInfo = null;
			Cursor mCursor = null;
			int TaskTimerId;
			// -1 stands for no timer chosen for this widget.
			TaskTimerId = mSharedPreferences.getInt(
					"widget_selected_timer_id" + appWidgetId, -1);			
			try {
				mCursor = databaseAdapter.fetchTimerData(TaskTimerId);
				alarmInfo = new AlarmInfo(context, mCursor);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Success needs both a cursor and a parsed AlarmInfo; otherwise the cursor and adapter
			// are closed and the method returns without touching the widget.
			if (mCursor != null & alarmInfo != null) {
				if (mCursor != null) {
					mCursor.close(); 
				}
			} else {
				if (mCursor != null) {
					mCursor.close();
				}
				databaseAdapter.close();
				return;
			}		
			databaseAdapter.close();
			// getRemainTime is treated as the full time left at start: with a start of 1000 s, a
			// current time of 1100 s and 600 s remaining, 100 s have passed and 500 s are shown.
			long starTimeSeconds = alarmInfo.getStartTime();
			long totalTimeSeconds = alarmInfo.getRemainTime();
			long currentTimeSeconds = System.currentTimeMillis() / 1000
					- starTimeSeconds;
			long currentTimeSeconds2;
			currentTimeSeconds2 = totalTimeSeconds - currentTimeSeconds;
			currentTime = TimeFormatter.getTotalTimeToDHMSForWidget(
					currentTimeSeconds2, context);
			totalTotalTime = TimeFormatter.getTotalTimeToDHMSForWidget(
					totalTimeSeconds, context);		
			
			label = alarmInfo.getMessage();
			// An empty message falls back to the localized name of the timer's category.
			if (label == null || label.length() == 0) {
				categoryEnum = EnumCategory.getCategoryByValue(alarmInfo.getCategory()
						.getId());
				label = categoryEnum.getLocalCategoryName(context);
			}
			remoteViews.setTextViewText(R.id.widget_label, label);
			
			// Only an active timer shows the live countdown; paused and stopped timers show the
			// stored full value, and any other status leaves the text unchanged.
			if (alarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE) {
				remoteViews.setTextViewText(R.id.txt_widget_timer, currentTime);
				remoteViews.setImageViewResource(R.id.imgview_widget_on_or_off,
						R.drawable.widget_imgview_timer_on);
			} else if (alarmInfo.getAlarmStatus() == AlarmStatus.PAUSE) {
				remoteViews.setImageViewResource(R.id.imgview_widget_on_or_off,
						R.drawable.widget_imgview_timer_pause);
				remoteViews.setTextViewText(R.id.txt_widget_timer, totalTotalTime);
			} else if (alarmInfo.getAlarmStatus() == AlarmStatus.STOP) {
				remoteViews.setImageViewResource(R.id.imgview_widget_on_or_off,
						R.drawable.widget_imgview_timer_off);
				remoteViews.setTextViewText(R.id.txt_widget_timer, totalTotalTime);
			}	

			photoPath = alarmInfo.getPhotoRealPath();
			getLargeIconUri = alarmInfo.getCategory().getLargeIconUri();
			getCategoryById = String.valueOf(alarmInfo.getCategory().getId());

			// The sample size comes from the file size in whole units of 300000 bytes (integer
			// division before the float): 700000 bytes gives 2 and a factor of 4, 1.3 MB gives 4
			// and a factor of 8, and under 300000 bytes gives 0, so the options are dropped and
			// the picture decodes at full size.
			BitmapFactory.Options optionSample = null;
			float photoSize = -1;
			int imageSampleSize = 1;
			if (photoPath != null && new File(photoPath).exists()) {
				optionSample = new BitmapFactory.Options();
				photoSize = new File(photoPath).length() / 300000;
				if (photoSize == 1) {
					imageSampleSize = 2;
				} else if (photoSize == 2 || photoSize == 3) {
					imageSampleSize = 4;
				} else if (photoSize >= 4) {
					imageSampleSize = 8;
				} else {
					optionSample = null;
				}
				if (optionSample != null)
					optionSample.inSampleSize = imageSampleSize;

				// The previous bitmap is freed before the new one is decoded, so the provider
				// holds only one decoded picture.
				if (bitmapIcon != null) {
					bitmapIcon.recycle();
				}
				bitmapIcon = BitmapFactory.decodeFile(photoPath, optionSample);
				remoteViews.setImageViewBitmap(R.id.imgview_widget_category_icon,
						bitmapIcon);
			} else {
				// Without a timer photo, the category's large icon file is used next, then a
				// built-in drawable for category ids below 19; above that the icon is left as it
				// was.
				if (!(getLargeIconUri == null)
						&& new File(getLargeIconUri).exists()) {
					optionSample = new BitmapFactory.Options();
					photoSize = new File(getLargeIconUri).length() / 300000;
					if (photoSize == 1) {
						imageSampleSize = 2;
					} else if (photoSize == 2 || photoSize == 3) {
						imageSampleSize = 4;
					} else if (photoSize >= 4) {
						imageSampleSize = 8;
					} else {
						optionSample = null;
					}
					if (optionSample != null)
						optionSample.inSampleSize = imageSampleSize;
					if (bitmapIcon != null) {
						bitmapIcon.recycle();
					}
					if (bitmapIcon != null) {
						bitmapIcon.recycle();
					}
					bitmapIcon = BitmapFactory.decodeFile(getLargeIconUri,
								optionSample);
					remoteViews.setImageViewBitmap(
								R.id.imgview_widget_category_icon, bitmapIcon);
				} else if(alarmInfo.getCategory().getId()<19){
					iconId = EnumCategory.getLargerIconId(alarmInfo
								.getCategory().getId());
					remoteViews.setImageViewResource(
							R.id.imgview_widget_category_icon, iconId);
				}
			}	
					
			// The widget id is the request code, so each widget gets its own PendingIntent, and
			// FLAG_UPDATE_CURRENT keeps its extra current.
			Intent clickIntent = new Intent(ACTION_CLICK_TIMER_WIDGET);
			clickIntent.putExtra(WIDGET_CLICK_ID, appWidgetId);
			clickIntent.setClass(context, WidgetProvider.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					appWidgetId, clickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);	
			remoteViews.setOnClickPendingIntent(R.id.widget_layout,
					pendingIntent);
		} else {
			databaseAdapter.close();
			Alarm alarm = null;
			int alarmId;
			alarmId = mSharedPreferences.getInt("widget_selected_alarm_id"
					+ appWidgetId, -1);
			try {
				alarm = Alarms.getAlarm(context.getContentResolver(), alarmId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (alarm == null) {
				return;
			}
			// Holds a drawable resource id as text, used as the fallback icon when the alarm has
			// no photo file.
			getCategoryById = String.valueOf(EnumCategory
					.getLargerIconId(alarm.categoryId));
			photoPath = alarm.photoRealpathString;
			label = alarm.getLabelOrDefault(context);
			remoteViews.setTextViewText(R.id.widget_label, label);
			BitmapFactory.Options optionSample = null;
			float photoSize = -1;
			int imageSampleSize = 1;
			// Same size-based sampling as the timer photo.
			if (photoPath != null && new File(photoPath).exists()) {
				optionSample = new BitmapFactory.Options();
				photoSize = new File(photoPath).length() / 300000;			
				if (photoSize == 1) {
					imageSampleSize = 2;
				} else if (photoSize == 2 || photoSize == 3) {
					imageSampleSize = 4;
				} else if (photoSize >= 4) {
					imageSampleSize = 8;
				} else {
					optionSample = null;
				}
				if (optionSample != null)
					optionSample.inSampleSize = imageSampleSize;

				if (bitmapIcon != null) {
					bitmapIcon.recycle();
				}
				bitmapIcon = BitmapFactory.decodeFile(photoPath, optionSample);
				remoteViews.setImageViewBitmap(R.id.imgview_widget_category_icon,
						bitmapIcon);
			} else {
				iconId = Integer.valueOf(getCategoryById);
				remoteViews.setImageViewResource(
						R.id.imgview_widget_category_icon, iconId);

			}
			
			int hour, minutes;
			hour = alarm.hour;
			minutes = alarm.minutes;
			// Today's date with the alarm's hour and minute, built only to format the time.
			Calendar c = Calendar.getInstance();

			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minutes);
			String mTimeFormat;
			mTimeFormat = "h:mm";
			// Follows the alarm clock's 24-hour setting; the 12-hour pattern shows no AM/PM
			// marker.
			if (Alarms.get24HourModeInAlarmClock(context)) {
				mTimeFormat = "kk:mm";
			} else {
				mTimeFormat = "h:mm";
			}
			remoteViews.setTextViewText(R.id.txt_widget_timer,
					DateFormat.format(mTimeFormat, c));
			// Only the on or off icon reflects the alarm state; the time text is the same either
			// way.
			if (alarm.enabled) {
				remoteViews.setImageViewResource(R.id.imgview_widget_on_or_off,
						R.drawable.widget_imgview_timer_on);
			} else {
				remoteViews.setImageViewResource(R.id.imgview_widget_on_or_off,
						R.drawable.widget_imgview_timer_off);
			}

			Intent clickIntent = new Intent(ACTION_CLICK_ALARM_WIDGET);
			clickIntent.putExtra(WIDGET_CLICK_ID, appWidgetId);
			clickIntent.setClass(context, WidgetProvider.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					appWidgetId, clickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			remoteViews.setOnClickPendingIntent(R.id.widget_layout,
					pendingIntent);
		}
		try {
			// A failed widget update is only logged.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void receiveAlarmWidgetIntent(Context context, Intent intent) {

		// The tapped widget's id picks which alarm was clicked; -1 means the extra was missing.
		int widgetClickId = intent.getIntExtra(WIDGET_CLICK_ID, -1);
		int selectAlarmId = mSharedPreferences.getInt(
				"widget_selected_alarm_id" + widgetClickId, -1);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, WidgetProvider.class));
		// Several widgets can show the same alarm, so this flag lets the toggle run once while
		// every matching widget is still redrawn.
		boolean clickTrigger = true;
		for (int i = 0; i < appWidgetIds.length; i++) {
	
			// With no alarm selected, the loop does nothing for any widget.
			if (selectAlarmId != -1) {
				Alarm alarm = null;
				try {
					alarm = Alarms.getAlarm(context.getContentResolver(),
							selectAlarmId);
				} catch (Exception e) {
					Toast.makeText(context, "This widget is not exist.",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				// A missing alarm shows a message and ends the handler before any widget is
				// redrawn.
				if (alarm == null) {
					Toast.makeText(context, "This widget is not exist.",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Only widgets bound to the same alarm id as the tapped one are affected.
					if (mSharedPreferences.getInt("widget_selected_alarm_id"
							+ appWidgetIds[i], -1) == selectAlarmId) {
						if (clickTrigger == true) {
							if (alarm.enabled) { 
								Alarms.enableAlarm(context, alarm.id, false);
							} else {
								Alarms.enableAlarm(context, alarm.id, true);
								// Enabling shows the alarm-set message using the main app
								// preferences.
								AlarmClockEdit.popAlarmSetToast(context, alarm,
										mSharedPreferences2);
							}
							clickTrigger = false;
						}
						// Every widget showing the alarm is redrawn in full from its new state.
						iniWidgets(appWidgetManager, appWidgetIds[i], "alarmclock", context);
					}

				}
			}
		}

	}

	private void receiveTimerWidgetIntent(Context context, Intent intent) {
		int widgetClickId = intent.getIntExtra(WIDGET_CLICK_ID, -1);
		int selectTimerId = mSharedPreferences.getInt(
				"widget_selected_timer_id" + widgetClickId, -1);
		// One adapter serves the whole loop; it is closed at the end or on the early return for a
		// missing timer.
		MyDataBaseAdapter databaseAdapter = new MyDataBaseAdapter(context);
		databaseAdapter.open();
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, WidgetProvider.class));
		boolean clickTrigger = true;
		for (int i = 0; i < appWidgetIds.length; i++) {
			if (selectTimerId != -1) {	
				AlarmInfo alarmInfo = null;
				Cursor mCursor = null;
				try {
					// The timer is fetched again for each widget, so widgets after the first are
					// redrawn from the state the click produced.
					mCursor = databaseAdapter.fetchTimerData(selectTimerId);
					alarmInfo = new AlarmInfo(context, mCursor);
				} catch (Exception e) {
					Toast.makeText(context, "This widget is not exist.",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				if (mCursor != null) {
					mCursor.close();
				}
				// A missing timer closes the adapter and ends the handler.
				if (mCursor == null || alarmInfo == null) {
					Toast.makeText(context, "This widget is not exist.",
							Toast.LENGTH_SHORT).show();
					databaseAdapter.close();
					return;
				}
				TimerManager taskTimerManager = new TimerManager(context);

				if (mSharedPreferences
						.getInt("widget_selected_timer_id" + appWidgetIds[i],
								-1) == selectTimerId) {
					if (clickTrigger == true) {
						// Tapping an active timer resets it: its time goes back to the total time,
						// its count is set to 1, updateTaskTimerByParentId runs, and a log entry
						// is written from the state read before the reset.
						if (alarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE) {
							taskTimerManager.resetAlarm(selectTimerId,
									alarmInfo.getTotalTime());
							taskTimerManager.resetAlarmCurrentTimes(selectTimerId, 1);		
							taskTimerManager.updateTaskTimerByParentId(selectTimerId);
							databaseAdapter.insertTimerLogInfo(AlarmList
									.convertTimerInfoToLogObject(alarmInfo));
						} else {
							// A stopped timer is started and a paused one resumed; any other
							// status only runs updateTaskTimerByParentId.
							if (alarmInfo.getAlarmStatus() == AlarmStatus.STOP) {
								taskTimerManager.startTimer(selectTimerId);
							} else if (alarmInfo.getAlarmStatus() == AlarmStatus.PAUSE) {
								taskTimerManager.resumeTimer(selectTimerId);
							}
							taskTimerManager.updateTaskTimerByParentId(selectTimerId);
						}
						clickTrigger = false;
					}
					// Every widget showing the timer is redrawn in full from its new state.
					iniWidgets(appWidgetManager, appWidgetIds[i], "timer", context);
				}

			}

		}
		try {
			// Errors while closing the adapter are only logged.
			databaseAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
