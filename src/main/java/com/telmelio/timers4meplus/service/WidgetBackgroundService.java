/*
 * Keeps home-screen widgets refreshed from a long-running started service, without the job
 * scheduler. onCreate opens the database and starts a Timer that every 15 seconds posts a message
 * to a main-thread Handler, which calls updateWidgetView. That method dispatches each widget, by
 * its stored category, to updateTimerWidget or updateAlarmWidget. onDestroy cancels the Timer and
 * closes the database, so refreshes run only between creation and destruction.
 */
package com.telmelio.timers4meplus.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.appwidgetprovider.WidgetProvider;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetBackgroundService extends Service {
	
	private SharedPreferences mSharedPreferences;
	
	private Timer mTimer;
	
	private Handler mHandler;
		
	/**
	 * Opened once in onCreate and closed in onDestroy. updateTimerWidget uses it without reopening
	 * it.
	 */
	private MyDataBaseAdapter myDataBaseAdapter;
	
	private void updateAlarmWidget(AppWidgetManager appWidgetManager, int appWidgetId) {
		// A value of -1 means the widget has no alarm selected, and it is left unchanged.
		int alarmId = mSharedPreferences.getInt("widget_selected_alarm_id" + appWidgetId, -1);
		if (alarmId != -1) {
			Alarm alarm = null;
			try {
				alarm = Alarms.getAlarm(getContentResolver(), alarmId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (alarm == null) {
				return;
			}
			
			RemoteViews widgetRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_timer_item);
			
			int hour = alarm.hour;
			int minutes = alarm.minutes;		
			// Only hour and minute are set. For example, 21:05 appears as "21:05" in 24-hour mode
			// and as "9:05" otherwise.
			Calendar c = Calendar.getInstance();
		    c.set(Calendar.HOUR_OF_DAY, hour);
		    c.set(Calendar.MINUTE, minutes);
			String m24 = "kk:mm";
			String m12 = "h:mm";
		    widgetRemoteViews.setTextViewText(R.id.txt_widget_timer,
		            DateFormat.format(Alarms.get24HourModeInAlarmClock(getApplicationContext()) ? m24 : m12, c));

			if (alarm.enabled) {
				widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_on);
			} else {
				widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_off);
			}
			appWidgetManager.updateAppWidget(appWidgetId, widgetRemoteViews);
		}
	}
	
	private void updateTimerWidget(AppWidgetManager appWidgetManager, int appWidgetId) {
		int timerId = mSharedPreferences.getInt("widget_selected_timer_id" + appWidgetId, -1);
		if (timerId != -1) {
			Cursor timerCursor = null;
			AlarmInfo alarmInfo = null;
			try {
				timerCursor = myDataBaseAdapter.fetchTimerData(timerId);
				alarmInfo = new AlarmInfo(this, timerCursor);					
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Closing in finally releases the cursor even when building AlarmInfo throws.
				if (timerCursor != null) {
					timerCursor.close();
				}
			}
			// A cursor that was never obtained, or an AlarmInfo that failed to build, leaves the
			// widget unchanged.
			if (timerCursor == null || alarmInfo == null) {
				return;
			}
			RemoteViews widgetRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_timer_item);
			long startTime = alarmInfo.getStartTime();
			long remainTime = alarmInfo.getRemainTime();
			
			String strCurrent = TimeFormatter.getTotalTimeToDHMSForWidget(remainTime,getApplicationContext());
			if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
				// Elapsed seconds since the start are subtracted from the remaining seconds. For
				// example, 600 remaining with a start 90 seconds ago shows 510. A result of zero
				// or less sets nothing, so the layout's defaults are pushed.
				long surplusTime = remainTime - (System.currentTimeMillis() / 1000 - startTime);
				if (surplusTime > 0) {
					String strSurplusTime = TimeFormatter.getTotalTimeToDHMSForWidget(surplusTime,getApplicationContext());
					widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_on);
					widgetRemoteViews.setTextViewText(R.id.txt_widget_timer, strSurplusTime);
				}
			}
			else if(alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.PAUSE){
				widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_pause);
				widgetRemoteViews.setTextViewText(R.id.txt_widget_timer, strCurrent);				
			}
			else if(alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.STOP){
				widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_off);
				widgetRemoteViews.setTextViewText(R.id.txt_widget_timer, strCurrent);				
			}
			appWidgetManager.updateAppWidget(appWidgetId, widgetRemoteViews);
		}
	}
		
	private void updateWidgetView(){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class));
        for (int i = 0; i < appIds.length; i++) {
		    // The category key is the prefix plus the widget id. Null, empty or unknown categories
		    // are skipped.
		    String category = mSharedPreferences.getString("getWidgetCategoryById" + appIds[i], null);
		    if (category == null) continue;
		    if (category.equals("")) continue;
		    if (category.equals("timer")) {
		        updateTimerWidget(appWidgetManager, appIds[i]);
		    }else if(category.equals("alarmclock")){		    		
		        updateAlarmWidget(appWidgetManager, appIds[i]);
		    }
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, so it runs only as a started service.
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();

        mSharedPreferences = getSharedPreferences(Timers4MePlus.WIDGET_PREFS_NAME, 0);
		
		myDataBaseAdapter = new MyDataBaseAdapter(this);
		myDataBaseAdapter.open();
		
		mTimer = new Timer(false);
		// The default constructor binds to the Looper of the creating thread, which is the main
		// thread in onCreate, so widget updates leave the Timer thread.
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg){
				if (msg.what == 1) {
					updateWidgetView();
				}
				super.handleMessage(msg);
			};
		};
		mTimer.schedule(new TimerTask() {
			
			public void run() {
				
				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage(m);
				
			}
		}, 15*1000, 15*1000);
	}
	
	@Override
	public void onDestroy(){
		// Stops further ticks before the database is closed below.
		mTimer.cancel();
		mTimer = null;
		
		if(myDataBaseAdapter != null){
			myDataBaseAdapter.close();
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Adds nothing to the base behaviour.
		super.onStart(intent, startId);
	}
}
