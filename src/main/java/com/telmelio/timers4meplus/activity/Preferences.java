/*
 * Shows the app's top-level settings screen from the preferences XML and looks up its rows by key.
 * Clicks on those rows open sub-settings activities, a tips dialog or external web pages. onCreate
 * has to run first: it builds the rows and opens the two shared preference files and the single
 * editor that every later callback uses. Each onResume refreshes the row summaries and, when
 * KEEP_SCREEN_ON is set, holds a screen wake lock that onPause releases. Two time pickers edit the
 * timer and stopwatch notification intervals, which are stored as whole minutes, and
 * setContentView places every layout under a themed toolbar.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.DialogAdapter;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.timerpicker.TimePicker;
import com.telmelio.timers4meplus.timerpicker.TimePickerDialog;

import java.io.File;

import u12b.ueduec.wi;

public class Preferences extends PreferenceActivity{
	/**
	 * Each constant is the key under which a value is stored in shared preferences. The string,
	 * not the constant's name, is what is saved, so changing a string leaves any value already
	 * stored under the old key unread.
	 */
	public final static String SHOW_ICON = "show_icon";
	public final static String INSTALL_TIME = "install_time";
	public final static String IS_UPDATE = "is_update";
	public final static String VOLUME = "volume";
	public final static String VIBRATE_PATTERN = "vibrate_pattern";
	public final static String HEADSET = "headset";
	public final static String ACTIVE_STATUS = "active_status";
	public final static String AUTO_START_STATUS = "auto_start_status";
	/**
	 * The stored key text is spelled differently from the constant name; use the string exactly as
	 * it stands, or values saved earlier stop being found.
	 */
	public final static String VIBERATE_STATUS = "viberate_staus";
	public final static String ALARM_IN_PHONE_CALL = "alarm_in_phone_call";
	public final static String RING_IN_SILENT_MODE = "ring_in_silent_mode";
	public final static String TIMER_REPEATE_TIMER_RINGTONE = "repeat_timer_ringtone";
	public final static String SNOOZE_TIME = "snooze_duration_time";
	public final static String START_UP_PAGE = "start_display";
	public final static String ITEM_MENU_CONTROL = "item_men_control"; 
	public final static String DATE_FORMAT = "date_format";
	public final static String FONTS = "fonts";
	public final static String KEEP_SCREEN_ON = "keep_screen_on";
	/**
	 * The key text differs in meaning from the constant name; code that reads this setting goes by
	 * the key string.
	 */
	public final static String ALWAYS_SHOW_TIMER_ICON_IN_STATUS_BAR = "timer_hide_icon_after_all_finished";
	public final static String STOP_WATCH_SHOW_ICON_IN_STATUS_BAR = "stop_watch_show_icon_in_status_bar";
	public final static String WEAR_NOTIFICATION_ENABLE_TIMER= "wear_notification_enable_timer";
	public final static String WEAR_NOTIFICATION_IS_VIBRATE_TIMER= "wear_notification_is_vibrate_timer";
	public final static String WEAR_NOTIFICATION_ENABLE_STOPWATCH = "wear_notification_enable_stopwatch";
	public final static String WEAR_NOTIFICATION_IS_VIBRATE_STOPWATCH = "wear_notification_is_vibrate_stopwatch";
	/**
	 * Both interval keys hold a whole number of minutes, hours*60+minutes, so 1 h 30 is stored as
	 * 90; loadCurrentPreferences reads 1 when no value is present.
	 */
	public final static String WEAR_NOTIFICATION_INTERVAL_TIMER = "wear_notification_interval_timer";
	public final static String WEAR_NOTIFICATION_INTERVAL_STOPWATCH = "wear_notification_interval_stopwatch";

	public final static String ALARM_CLOCK_TIME_FORMAT = "alarm_clock_time_format";
	public final static String ALARM_CLOCK_DEFAULT_VIBRATE = "alarm_clock_default_vibrate";
	public final static String ALARM_CLOCK_ALARM_DURATION = "alarm_clock_alarm_duration";//time out
	public final static String ALARM_CLOCK_SNOOZE_COUNT = "alarm_clock_snooze_count"; //redo
	public final static String ALARM_CLOCK_SNOOZE_TIME = "alarm_clock_snooze_time";// time interval
	public final static String ALARM_CLOCK_FINISH_MODE = "alarm_clock_finish_mode";
	public final static String ALARM_CLOCK_PAGE_FINISH_MODE = "alarm_clock_page_finish_mode";
	public final static String ALARM_CLOCK_EARLY_RING  = "alarm_clock_early_ring";
	public final static String ALARM_CLOCK_VIBRATE_PATTERN = "alarm_clock_vibrate_pattern";
	public final static String ALARM_CLOCK_VOLUME = "alarm_clock_volume";
	public final static String ALARM_CLOCK_RINGTONE = "alarm_clock_ringtone";
	public final static String ALARM_CLOCK_DEFAULT_START = "alarm_clock_default_start";
	public final static String ALARM_CLOCK_KEEP_VIBRATE_WHEN_ALARM = "alarm_clock_keep_vibrate_when_alarm";
	public final static String ALARM_CLOCK_SHOW_ICON_IN_STATUS_BAR = "alarm_clock_show_icon_in_status_bar"; 
	public final static String ALARM_CLOCK_RING_LED = "alarm_clock_ring_led";
	public final static String ALARM_CLOCK_RING_TTS = "alarm_clock_ring_tts";
	public final static String ALARM_CLOCK_RING_IN_SILENT_MODE = "alarm_clock_ring_in_silent_mode";
	public final static String ALARM_CLOCK_RING_IN_PHONE_CALL = "alarm_clock_ring_in_phone_call";
	public final static String RINGTONE_URI = "ringtone_uri";
	
	public final static String TIMER_UI_STYLE = "timer_ui_style";
	public final static String TIMER_CLASSIC_STYLE = "timer_class_style";
	public final static String TIMER_MODERN_STYLE = "timer_modern_style";
	public final static String TIMER_CONCISE_STYLE = "timer_concise_style";
	
	public final static String TIMER_CLOCK_EARLY_RING = "timer_clock_early_ring";
	public final static String TIMER_NO_AUTO_SNOOZE = "timer_no_auto_snooze";
	public final static String CLOCK_NO_AUTO_SNOOZE = "clock_no_suto_snooze";
	public final static String TIMER_CLOCK_SNOOZE_COUNT = "timer_clock_snooze_count";
	public final static String SOUND_FADE_IN_SECONDS = "sound_fade_in_seconds";
	public final static String TIMER_RING_FADE_IN = "timer_ring_fade_in";
	public final static String CLOCK_RING_FASD_IN = "clock_ring_fade_in";
	public final static String ENABLE_TIMER_ICON = "enable_timer_icon";
	public final static String TIME_FORMAT = "time_format";  
	public final static String TEXT_TO_SPEECH = "text_to_speech";
	public final static String DISPLAY_MODE= "display_mode"; 
	public final static String WORKING_TIMER_ON_TOP = "workTimerOnTop"; 
	public final static String FLASHES_LED_WHEN_ALARM = "flashesLedWhenAlarm"; 
	public final static String CLICK_OPERATION = "click_operation"; 
	

	public final static String RINGTONE_DURATION = "ringtone_duration";
	
	public final static String IS_REMAIN_TIME_SORT = "is_remain_time_sort";
	public final static String TASK_TIMER_INDEX = "task_timer_index";
	public final static String SWITCH_TIMER_PICKER_STYLE = "switch_timer_picker_style";
	private static final long START_TIME = 0L;
	
	/**
	 * These fields are static, so they are shared by every instance of this activity and hold the
	 * rows found by the most recent onCreate.
	 */
	public static Preference privacy;
	private Uri mDefaultAlarmRingtoneUri ;
	public static Preference settingGeneral;
	public static Preference settingIconInStatusBar;
	public static Preference settingTimer;
	public static Preference settingAlarmClock;
	public static Preference settingProfile;
	public static Preference settingDefaultTimer;
	public static Preference settingDefaultAlarmClock;
	public static Preference settingLocalBackupRestore;
	
	private Timers4MePlus timers4Me;
	/**
	 * Computed once, when the class is first initialised, from the external storage root plus a
	 * fixed folder name.
	 */
	public final static String Log_Export_Path = Environment.getExternalStorageDirectory().toString() + "/Timers4Me";
	//Dialog
	private int mHour_Timer;
	private int mMinute_Timer;
	private int mHour_Stopwatch;
	private int mMinute_Stopwatch;
	/**
	 * Ids that onCreateDialog switches on to pick which interval picker to build.
	 */
	private static final int TIME_DIALOG_ID = 0;
	private static final int STOPWATCH_DIALOG_ID = 1;
	public static String ISMONRNING = "is_morning_select";
	public static String ISEARLYRING = "is_early_ring_time";
	
	/**
	 * Saves the chosen timer interval as total minutes, for example 2 h 05 is stored as 125.
	 */
	private final TimePickerDialog.OnTimeSetListener mTimeSetListener_timer =
		new TimePickerDialog.OnTimeSetListener() {
		
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			// The fields change before the zero check, so a rejected 0:00 still leaves them at
			// zero until the next onResume reloads them.
			mHour_Timer = hourOfDay;
			mMinute_Timer = minute;
			int hour = mHour_Timer;
			String h = getString(R.string.h);
			int min = mMinute_Timer;
			String m = getString(R.string.m);
			
			if (hour > 0) {
				
			}
			else 
			{
				
			}
			// An interval of 0:00 is refused with a toast and nothing is written.
			if (mHour_Timer*60 + mMinute_Timer != 0) {
				
			}
			else 
			{
				Toast.makeText(Preferences.this, getResources().getString(R.string.interval_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// commit writes synchronously; the editor exists only after onCreate has run.
			editor.putInt(WEAR_NOTIFICATION_INTERVAL_TIMER, mHour_Timer*60 + mMinute_Timer);
			editor.commit();			
		}
	};
	
	/**
	 * Works like the timer listener, but stores under the stopwatch interval key and uses the
	 * stopwatch fields.
	 */
	private final TimePickerDialog.OnTimeSetListener mTimeSetListener_stopwatch =
		new TimePickerDialog.OnTimeSetListener() {
		
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			mHour_Stopwatch = hourOfDay;
			mMinute_Stopwatch = minute;
			int hour = mHour_Stopwatch;
			String h = getString(R.string.h);
			int min = mMinute_Stopwatch;
			String m = getString(R.string.m);
			
			if (hour > 0) {
				
			}
			else 
			{
				
			}
			
			if (mHour_Stopwatch*60 + mMinute_Stopwatch != 0) {
				
			}
			else 
			{
				Toast.makeText(Preferences.this, getResources().getString(R.string.interval_error), Toast.LENGTH_SHORT).show();
				return;
			}
			editor.putInt(WEAR_NOTIFICATION_INTERVAL_STOPWATCH, mHour_Stopwatch*60 + mMinute_Stopwatch);
			editor.commit();
			
		}
	};
	
	/**
	 * Both files are opened in onCreate with mode 0, which is private to the app; editor belongs
	 * to saveData only.
	 */
	private SharedPreferences saveData;
	private SharedPreferences.Editor editor;
	private SharedPreferences mSecretSaveData;
	private Preference followUsOnFaceBook;
	private Preference cloudBackupAndRestore;
	private Preference localBackupAndRestore;
	private Preference version;
	private DialogInterface.OnClickListener mListener;
	private String ringtoneUri;
	private String mGooglePassword;
	private Thread mThread;
	private String logExportPath;
	/**
	 * Acquired in onResume and released in onPause, so it is held only while this screen is in the
	 * foreground.
	 */
	private final AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
	
	/**
	 * Must run after addPreferencesFromResource, because a key that is not in the inflated XML
	 * yields null. version and cloudBackupAndRestore are dereferenced in loadCurrentPreferences,
	 * so those two keys must exist.
	 */
	private void findPreference() {
		//used in preference xml file.
		
		settingGeneral = findPreference("general");
		settingIconInStatusBar = findPreference("icon_in_status_bar");
		settingTimer = findPreference("timer");
		settingAlarmClock = findPreference("alarm_clock");
		settingProfile = findPreference("profile");
		settingDefaultTimer = findPreference("default_timer");
		settingDefaultAlarmClock = findPreference("default_alarm");
		settingLocalBackupRestore = findPreference("local_backup_restore");
		version = findPreference("version");
		// Looks up the same key as settingLocalBackupRestore, so both fields refer to the same
		// row; the click handler compares against this one.
		localBackupAndRestore = findPreference("local_backup_restore");
		cloudBackupAndRestore = findPreference("cloud_backup_restore");
		followUsOnFaceBook = findPreference("follow_us_to_facebook");
		privacy = findPreference("privacy");
		
	}
	private File getStorageDir() {
	    // The app's external files directory, or the internal one if it is unavailable.
	    File file = null;
	    File f = this.getExternalFilesDir(null);
	    // getExternalFilesDir returns null when shared storage is not available, and the app's
	    // internal files directory is used instead.
	    if (f != null) {
	        file = f;
	    } else {
	        file = getFilesDir();
	    }
	    return file;
	}
	
	/**
	 * Runs on every onResume, so summaries and interval fields reflect values changed by
	 * sub-screens. Stored minutes are split by division and remainder: 125 becomes 2 h and 5 min,
	 * and the default 1 becomes 0 h and 1 min.
	 */
	private void loadCurrentPreferences() 
	{
		// Version label text, a space, then the app's version name.
		String versionStr = getString(R.string.version)
				+ " " + PublicFunction.getApplicationVersionName(this);
		version.setSummary(versionStr);
		
		int mReminderTime_Timer = saveData.getInt(WEAR_NOTIFICATION_INTERVAL_TIMER, 1);
		mHour_Timer = mReminderTime_Timer / 60; 
		mMinute_Timer = mReminderTime_Timer % 60;
		
		int mReminderTime_stopwatch = saveData.getInt(WEAR_NOTIFICATION_INTERVAL_STOPWATCH, 1);
		mHour_Stopwatch = mReminderTime_stopwatch / 60; 
		mMinute_Stopwatch = mReminderTime_stopwatch % 60;
		
		int hour = mHour_Stopwatch;
		String h = getString(R.string.h);
		int min = mMinute_Stopwatch;
		String m = getString(R.string.m);
		
		if (hour > 0) 
		{

        }
        else 
		{

        }
	   cloudBackupAndRestore.setSummary(getString(R.string.cloud_backup_restore_summary));
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme is called before super.onCreate so that the window is created with the chosen
		// theme.
		wi.b(this);
		setTheme(ThemeSettings.getTheme());
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be Timers4MePlus; the activity is
		// then registered with it.
		timers4Me = (Timers4MePlus)getApplicationContext();
	    timers4Me.addActivity(this);
	    
		// Inflating the XML has to come before findPreference, which looks the rows up by key.
		addPreferencesFromResource(R.xml.preferences);
		findPreference();
		saveData = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		mSecretSaveData = getSharedPreferences(Timers4MePlus.SECRET_PREFS_NAME, 0);
		editor = saveData.edit();
		mDefaultAlarmRingtoneUri = Uri.parse("Default");
	}
	
	
	@Override                                                        
	protected Dialog onCreateDialog(int id) {
	    // For an id that is neither of the two constants, null is returned and no dialog is shown.
	    Dialog dialog = null;
	    switch(id) {
	    case TIME_DIALOG_ID:
	    	dialog = new TimePickerDialog(Preferences.this, mTimeSetListener_timer,
	    			mHour_Timer, mMinute_Timer, true);
	        break;
	    case STOPWATCH_DIALOG_ID:
	    	dialog = new TimePickerDialog(Preferences.this, mTimeSetListener_stopwatch,
	    			mHour_Stopwatch, mMinute_Stopwatch, true);
	        break;
	    }
	    return dialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The key is treated as true when absent, so the background service is rescheduled unless
		// the icon has been explicitly turned off.
		if (saveData.getBoolean(ENABLE_TIMER_ICON, true) != false)
			timers4Me.scheduledBackgroundService();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			// The home/up item closes this screen; other items go to the default handling.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		alarmAlertWakeLock.release();
	}

	/**
	 * Rows are matched by reference to the objects stored by findPreference. A row matching none
	 * of them does nothing extra, and super's result is returned in every case.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Intent intent = null;
		if (preference == settingGeneral) {
			intent = new Intent();
			intent.setClass(this, SettingGeneral.class);
			startActivity(intent);

		} else if (preference == settingIconInStatusBar) {
			intent = new Intent();
			intent.setClass(this, SettingsIconInStatusBar.class);
			startActivity(intent);

		} else if (preference == settingTimer) {
			intent = new Intent();
			intent.setClass(this, SettingsTimer.class);
			startActivity(intent);

		} else if (preference == settingAlarmClock) {
			intent = new Intent();
			intent.setClass(this, SettingAlarmClock.class);
			startActivity(intent);

		} else if (preference == settingProfile) {
			// The profile row opens SettingProfile only when the storage directory is writable,
			// and otherwise shows a permission hint.
			intent = new Intent(Preferences.this, SettingProfile.class);
			// canWrite is checked on the chosen directory, either the external or the internal
			// one.
			File file = getStorageDir();
			if (file != null && file.canWrite()) {
				startActivity(intent);
			} else {
				Toast.makeText(Preferences.this, R.string.permission_help_profile,
						Toast.LENGTH_SHORT).show();
			}
		} else if (preference == settingDefaultTimer) {
			intent = new Intent();
			intent.setClass(this, SettingsDefaultTimer.class);
			startActivity(intent);

		} else if (preference == settingDefaultAlarmClock) {
			intent = new Intent();
			intent.setClass(this, SettingsDefaultAlarmClock.class);
			startActivity(intent);

		} else if (preference == localBackupAndRestore) {
			intent = new Intent();
			intent.setClass(this, SettingsLocalBackupRestore.class);
			startActivity(intent);

		} else if (preference == cloudBackupAndRestore) {
			intent = new Intent();
			intent.setClass(this, SettingsCloudBackupData.class);
			startActivity(intent);

		}else if (preference == version) {
			// The version row shows a tips dialog instead of opening another screen.
			DialogAdapter dialog = new DialogAdapter(this);
			dialog.showTipsDialog();

		} else if (preference == followUsOnFaceBook) {
			Uri uri = Uri.parse("http://www.facebook.com/examplepage");
			// ACTION_VIEW hands the address to whichever installed app handles web links.
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		} else if (preference == privacy) {
			Uri uri = Uri.parse("http://privacy.example/app/privacy.html");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Screen-on is the default when the key is absent.
		if(saveData.getBoolean(KEEP_SCREEN_ON, true))
			alarmAlertWakeLock.acquireScreenWakeLock(this);
		mGooglePassword = mSecretSaveData.getString("GooglePassword", null);
		// Runs after the preference files were opened in onCreate, which the reload depends on.
		loadCurrentPreferences();
	}

	/**
	 * Every layout set on this activity, the preference list's included, is placed inside
	 * content_wrapper beneath a toolbar. The temporary LinearLayout only supplies layout params,
	 * since attachToRoot is false, and the assembled tree is set directly on the window.
	 */
	@Override
	public void setContentView(int layoutResourceID)
	{
		ViewGroup contentView = (ViewGroup)LayoutInflater.from(this).inflate(
				R.layout.settings_toolbar, new LinearLayout(this), false);
		Toolbar toolbar = (Toolbar)contentView.findViewById(R.id.settings_toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			// The navigation button closes this screen and then opens AlarmList, rather than
			// simply returning to the previous screen.
			finish();
			startActivity(new Intent(this, AlarmList.class));
		});
		toolbar.setTitle(getResources().getString(R.string.preferences));
		toolbar.setTitleTextColor(getResources().getColor(R.color.actionbar_title_color));
		// When themeID is true, the toolbar and status bar use the actionbar color; otherwise they
		// use the night variant.
		if (ThemeSettings.themeID) {
			toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar));
			StatusBarCompat.setStatusBarColor(this, 
					getResources().getColor(R.color.actionbar), false);
		} else {
			toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_night));
			StatusBarCompat.setStatusBarColor(this, 
					getResources().getColor(R.color.actionbar_night), false);
		}

		ViewGroup contentWrapper = (ViewGroup)contentView.findViewById(R.id.content_wrapper);
		// The requested layout is attached into the wrapper (attachToRoot true), so its views
		// become part of contentView.
		LayoutInflater.from(this).inflate(layoutResourceID, contentWrapper, true);

		getWindow().setContentView(contentView);
	}
}
