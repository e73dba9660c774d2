/*
 * Shows the status-bar icon settings screen with five checkboxes. Each click commits its value,
 * then brings the notifications in line with it. The timer options go through updateIconStatus,
 * the alarm option through Alarms.setNextAlert, and the stopwatch option through
 * updateStopWatchNotification. The master "show icon" box enables or disables the two timer
 * sub-options. When the screen is destroyed, the background service is scheduled again if the
 * timer icon is on. A screen wake lock may be held while resumed, and a toolbar is added in
 * setContentView.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.service.RunningBackgroundService;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;

import java.util.Date;

public class SettingsIconInStatusBar extends PreferenceActivity{
	
	private CheckBoxPreference showIcon;
	private CheckBoxPreference alwaysShowTimerIconInStatusBar;
	private CheckBoxPreference enableTimerIcon;
	private CheckBoxPreference alarmClockShowIConInStatusBar;
	private CheckBoxPreference stopWatchShowIConInStatusBar;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences saveData;
	private SharedPreferences mSecretSaveData;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor mSecretEditor;
	private String mGoogleAccount;
	private String mGooglePassword;
	private Uri mDefaultAlarmRingtoneUri;
	
	private Timers4MePlus timers4MePlus;
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
	private Toolbar toolbar;
	/**
	 * Static, so it is shared by every instance. It is read as milliseconds for the stopwatch
	 * start time in the notification, and set from the stopwatch's stored session.
	 */
	private static long START_TIME;
	
	
	/**
	 * Each key must name a CheckBoxPreference in settings_icon_in_status_bar, or the cast fails.
	 */
	private void findPreference(){
		showIcon = (CheckBoxPreference) findPreference("ShowIconInStatusbar");
		alwaysShowTimerIconInStatusBar =  (CheckBoxPreference) findPreference("alwaysShowTimerIconInStatusBar");
		enableTimerIcon =  (CheckBoxPreference) findPreference("enable_timer_icon");
		alarmClockShowIConInStatusBar = (CheckBoxPreference) findPreference("AlarmShowIconInStatusbar");
		stopWatchShowIConInStatusBar = (CheckBoxPreference) findPreference("StopWatchShowIconInStatusbar");
	}
	/**
	 * The "always show" checkbox is backed by the key timer_hide_icon_after_all_finished, default
	 * false. The sub-options are only disabled here when the master is off; when it is on, their
	 * enabled state is left as it is.
	 */
	private void loadPreference(){
		showIcon.setChecked(saveData.getBoolean("show_icon",true));
		enableTimerIcon.setChecked(saveData.getBoolean("enable_timer_icon",true));
		alwaysShowTimerIconInStatusBar.setChecked(saveData.getBoolean("timer_hide_icon_after_all_finished",false));
		if(!showIcon.isChecked()){
			enableTimerIcon.setEnabled(false);
			alwaysShowTimerIconInStatusBar.setEnabled(false);
		}
		alarmClockShowIConInStatusBar.setChecked(saveData.getBoolean("alarm_clock_show_icon_in_status_bar",true));
		stopWatchShowIConInStatusBar.setChecked(saveData.getBoolean("stop_watch_show_icon_in_status_bar",true));
	}
	
	/**
	 * Applies the current checkbox states. Master off: the background service and the notification
	 * are cancelled. Master on with an active timer: a checked timer icon schedules the background
	 * service; otherwise both are cancelled and a fixed ongoing notification for the nearest alarm
	 * is posted instead. Master on with no active timer: a checked "always show" posts an ongoing
	 * "no working timer" notification; otherwise both are cancelled. time_format only affects how
	 * the nearest alarm is formatted.
	 */
	private void updateIconStatus(boolean time_format){
		MyNotificationManager myNotificationManager = new MyNotificationManager(this);
		// Read from the widgets, which already hold the new state when the tree click arrives,
		// since a checkbox toggles before the click is dispatched.
		Boolean showIconChecked = showIcon.isChecked();
		Boolean enableTimerIconChecked = enableTimerIcon.isChecked();
		Boolean timerHideIconAfterFinished = alwaysShowTimerIconInStatusBar.isChecked();
		if(showIconChecked){
			if(timers4MePlus.myDataBaseAdapter.haveActiveTimer()){
				if(enableTimerIconChecked){
					 timers4MePlus.scheduledBackgroundService();
				}
				else
				{
					myNotificationManager.cancel();
					Intent backgroundService = new Intent(timers4MePlus,RunningBackgroundService.class);
					timers4MePlus.cancelBackgroundService(backgroundService);
					// Element 0 is used as the notification's time text and element 1 as its
					// detail text.
					String[] nearestAlarmInfo = timers4MePlus.getFormatedNearestAlarm(time_format);
					String alarmTime = nearestAlarmInfo[0];
	        		String alarmDetail = nearestAlarmInfo[1];
	        		
	        		myNotificationManager.updateIconStatus(0,
	        				new Intent(this,AlarmList.class),
	        				Notification.FLAG_ONGOING_EVENT,
	        				null, 
	        				201326592,
	        				R.drawable.ic_stat_timer,
	        				4,
	        				alarmTime,
	        				alarmDetail,
	        				-1);
				}
			}
			else{
				if(timerHideIconAfterFinished){
					String content	= getString(R.string.no_working_timer);
					// The title text is left empty, so only the "no working timer" content is
					// shown.
					String fullText ="";
					Intent intent = new Intent(this,AlarmList.class);
					myNotificationManager.updateIconStatus(0, 
							intent,
							Notification.FLAG_ONGOING_EVENT, null, 
							201326592,
							R.drawable.ic_stat_timer,
							4, fullText, content,
							-1);
				}
				else{
					myNotificationManager.cancel();
					Intent backgroundService = new Intent(timers4MePlus,RunningBackgroundService.class);
					timers4MePlus.cancelBackgroundService(backgroundService);
				}
			}
		}
		else{
			Intent backgroundService = new Intent(timers4MePlus,RunningBackgroundService.class);
			timers4MePlus.cancelBackgroundService(backgroundService);
			myNotificationManager.cancel();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views created there use it.
		int theme  = ThemeSettings.getTheme();
		setTheme(theme);
		super.onCreate(savedInstanceState);
		timers4MePlus = (Timers4MePlus) getApplicationContext();
		timers4MePlus.addActivity(this);
		addPreferencesFromResource(R.xml.settings_icon_in_status_bar);
		findPreference();
		saveData = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0); 
		mSecretSaveData = getSharedPreferences(Timers4MePlus.SECRET_PREFS_NAME, 0); 
		editor = saveData.edit();
		mSecretEditor = mSecretSaveData.edit();
        mDefaultAlarmRingtoneUri = Uri.parse("Default");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only enable_timer_icon is checked, with default true; show_icon is not consulted here.
		if(saveData.getBoolean("enable_timer_icon",true))
		{
			timers4MePlus.scheduledBackgroundService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock that onResume may have acquired.
		alarmAlertWakeLock.release();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
        if(preference == showIcon){
        	// commit writes the new value before updateIconStatus schedules or cancels the
        	// service.
        	editor.putBoolean("show_icon", showIcon.isChecked());
        	editor.commit();
        	// time_format defaults to true when never saved.
        	updateIconStatus(saveData.getBoolean("time_format",true));
        	// The sub-options follow the master box, matching what loadPreference does on resume.
        	if(showIcon.isChecked()){
        		enableTimerIcon.setEnabled(true);
        		alwaysShowTimerIconInStatusBar.setEnabled(true);
        	}
        	else
        	{
        		enableTimerIcon.setEnabled(false);
        		alwaysShowTimerIconInStatusBar.setEnabled(false);
        	}
        }
        else if(preference == alwaysShowTimerIconInStatusBar){
        	editor.putBoolean("timer_hide_icon_after_all_finished", alwaysShowTimerIconInStatusBar.isChecked());
        	editor.commit();
        	updateIconStatus(saveData.getBoolean("time_format",true));
        }
        else if(preference == enableTimerIcon){
        	editor.putBoolean("enable_timer_icon", enableTimerIcon.isChecked());
        	editor.commit();
        	updateIconStatus(saveData.getBoolean("time_format",true));
        }
        else if(preference == alarmClockShowIConInStatusBar){
        	editor.putBoolean("alarm_clock_show_icon_in_status_bar", alarmClockShowIConInStatusBar.isChecked());
        	editor.commit();
        	// Once the flag is saved, the next alert is set again through Alarms.
        	Alarms.setNextAlert(this);
        }
        else if(preference == stopWatchShowIConInStatusBar){
        	editor.putBoolean("stop_watch_show_icon_in_status_bar", stopWatchShowIConInStatusBar.isChecked());
        	editor.commit();
        	// Unchecked cancels the stopwatch notification; checked posts it only while the stopwatch
        	// runs, with the start time the stopwatch stored.
        	if(!stopWatchShowIConInStatusBar.isChecked()){
				updateStopWatchNotification(false);
			}
        	else
        	{
        		SharedPreferences stopWatchPref = getSharedPreferences(Timers4MePlus.PREFS_STOPWATCH, 0);
        		// START_TIME is loaded before the notification is built, because
        		// updateStopWatchNotification formats this static value. If no start time was
        		// saved, it reads 0.
        		START_TIME = stopWatchPref.getLong("START_TIME", 0L);
        		// If the stopwatch was never started, the default false makes this cancel the
        		// notification instead of posting it.
        		updateStopWatchNotification(stopWatchPref.getBoolean("STOPWATCH_IS_START", false));
        	}
        }
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeping the screen on is the default when the setting was never saved.
		if (saveData.getBoolean("keep_screen_on", true)) {
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }
        mGoogleAccount = mSecretSaveData.getString("GoogleAccount", null);
        mGooglePassword = mSecretSaveData.getString("GooglePassword", null);
		// Syncs the checkboxes and their enabled state with the stored values on each resume.
		loadPreference();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
    public void setContentView(int layoutResID) {
		 // Wraps the preference list under a toolbar: the toolbar layout is inflated with a
		 // throwaway parent for layout params, and the activity layout goes into content_wrapper.
		 ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
		            R.layout.settings_toolbar, new LinearLayout(this), false);
		 toolbar = (Toolbar) contentView.findViewById(R.id.settings_toolbar);
		 toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Finishes this screen and starts Preferences as a new activity.
	                finish();
	                Intent intent = new Intent(SettingsIconInStatusBar.this,Preferences.class);
	    			startActivity(intent);
	            }
	     });
		 toolbar.setTitle(getResources().getString(R.string.status_icon));
		 toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
		 // When themeID is true, the day colors are used for the toolbar and status bar; otherwise
		 // the night colors are used.
		 if(ThemeSettings.themeID){
		 toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
		    StatusBarCompat.setStatusBarColor(SettingsIconInStatusBar.this,getResources().getColor(R.color.actionbar),false);
		 }
		 else
		 {
			 toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
			    StatusBarCompat.setStatusBarColor(SettingsIconInStatusBar.this,getResources().getColor(R.color.actionbar_night),false);
		 }
		 ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper); 
		 LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
		 getWindow().setContentView(contentView);
    }
	/**
	 * When true, posts an ongoing stopwatch notification whose text is the start-time label
	 * followed by START_TIME, formatted without a date and using the 24-hour setting from Alarms.
	 * Tapping it opens StopWatch. Callers must set START_TIME first; if it is still 0, the epoch
	 * instant is shown. When false, only the stopwatch notification is cancelled.
	 */
	public void updateStopWatchNotification(boolean isStopWatchHasStarted){
		MyNotificationManager myNotificationManager = new MyNotificationManager(this);
		if(isStopWatchHasStarted){
			String title = getString(R.string.stopwatch);
			String startTimeString = getString(R.string.start_time)+" : " +TimeFormatter.formatWithoutDate(Alarms.get24HourModeInAlarmClock(this), new Date(START_TIME));
			
			myNotificationManager.setStopWatchNotification(
					new Intent(this,StopWatch.class),
					R.drawable.ic_stat_stopwatch,
					Notification.FLAG_ONGOING_EVENT, 
					201326592,
					4, title, startTimeString);
		}else{
			myNotificationManager.cancelStopWatchNotification();
		}

	}

}
