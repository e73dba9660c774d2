/*
 * Handles three broadcast actions for the timer app. After boot it restarts TimerService if auto
 * start is on. For an early ring it posts a notification saying how many minutes remain before a
 * timer. For a trigger it wakes the CPU and opens TriggerActivity for the given reminder. Each
 * branch reads only its own intent extras, and any other action falls through with no effect.
 */
package com.telmelio.timers4meplus.broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.TriggerActivity;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.Log;
import com.telmelio.timers4meplus.service.TimerService;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.DeviceInfo;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;

public class MyBroadcastReceiver extends BroadcastReceiver {
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
	
	private SharedPreferences saveData;
	private static String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	private static String ACTION_EARLY_RING = "com.telmelio.timers4meplus.earlyring";
	private static String ACTION_TRIGGER_ALARM = "com.telmelio.timers4meplus.TRIGGER_ALARM";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		Log.w("MyBroadcastReceiver onReceive:"+action);
		
		// The auto start flag defaults to true, so a device that never saved the setting still
		// restarts the service after boot.
		saveData = context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        boolean isAutoStart = saveData.getBoolean("auto_start_status", true);
        
        if(action.equals(ACTION_BOOT) && isAutoStart){
            //啟動service
			Intent iStartService = new Intent(context,TimerService.class);
			// From Android O on, starting a service from the background must go through
			// startForegroundService, which expects the service to promote itself to the
			// foreground shortly after.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(iStartService);
			} else {
				context.startService(iStartService);
			}
        }
        else if(action.equals(ACTION_EARLY_RING)){
        	String contentTitle = intent.getStringExtra("label");
        	int category = intent.getIntExtra("category",0);
        	String iconUri = intent.getStringExtra("iconuri");
    		long duration = intent.getLongExtra("earlyring", 0);
        	// The extra is treated as seconds, and integer division truncates, so 150 gives 2
        	// minutes and 59 gives 0.
        	int TimeUnit = (int)(duration / 60);	//分鐘
        	
        	// Only exactly one minute takes the singular unit string; 0 and 2 or more take the
        	// plural.
        	String unit = TimeUnit == 1 ? context.getString(R.string.min_n) : context.getString(R.string.mins);
        	
        	MyNotificationManager notifi = new MyNotificationManager(context);
        	String msgTitle = context.getString(R.string.earlyring_of_the)+contentTitle;
        	
        	//構建訊息內容
        	String msgContent;
        	String spaceString = context.getString(R.string.away_from_the);
        	msgContent = TimeUnit + unit + spaceString + contentTitle;
        	
        	// Without an icon URI, or on a Kindle Fire, the built-in category icon replaces the
        	// custom picture; both paths open AlarmList when the notification is tapped.
        	if(iconUri == null || DeviceInfo.isKindleFire()){
        		int iconId = EnumManager.EnumCategory.getIconId(category);
        		notifi.setTimerEarlyRingNotifi(new Intent(context,AlarmList.class),iconId,contentTitle,msgTitle,msgContent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        	}
        	else{
        		Uri photoUri = Uri.parse(iconUri);
        		Intent intentMain = new Intent(context,AlarmList.class);
        		notifi.setCustomNotifi(intentMain, photoUri, contentTitle, msgTitle, msgContent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        	}
        }
        else if(action.equals(ACTION_TRIGGER_ALARM)){
        	TimerManager alarmManager = new TimerManager(context);
        	
        	// The CPU wake lock is taken before the id check, so it is acquired even when no
        	// activity is started.
        	alarmAlertWakeLock.acquireCpuWakeLock(context);
        	
    		int id = intent.getIntExtra("id", -1);
        	boolean isTask = intent.getBooleanExtra("isTask", false);
        	
			// Only a valid id opens the trigger page.
        	if(id > 0){
				Intent iStartActivity = new Intent(context, TriggerActivity.class);
				Bundle b = new Bundle();
				b.putInt("ReminderID", id);
				
				// isTask is put only when true, so a false value leaves the key out of the bundle
				// entirely.
				if(isTask)
					b.putBoolean("isTask", isTask);
				b.putBoolean("isFromBroadcast", true);
				iStartActivity.putExtras(b);
				
				// NEW_TASK is needed to start an activity from a receiver's context. When the app
				// is in the background, CLEAR_TASK also wipes the existing task so TriggerActivity
				// becomes its only activity.
				if(((Timers4MePlus)context.getApplicationContext()).isAPPOnForeground() == true){
					iStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		    				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		        }
		    	else{
		    		iStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		    				| Intent.FLAG_ACTIVITY_NO_USER_ACTION
		    				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        }
				context.startActivity(iStartActivity);
        	}
        }
	}
}
