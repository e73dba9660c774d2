/*
 * Alarm-clock settings screen built from a preferences XML resource. onCreate loads the XML, binds
 * the preferences through findPreference and opens the shared and secret preference files.
 * onResume then fills the summaries from the stored values in loadPreference, so the bindings must
 * exist before it runs. A click on one of three preferences opens a single-choice dialog that
 * writes the chosen value and updates that summary at once. setContentView is overridden to put
 * the screen inside a toolbar layout, and a screen wake lock is held between onResume and onPause.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;

@SuppressWarnings("deprecation")
public class SettingAlarmClock extends PreferenceActivity {

	/**
	 * Values stored under ENTER_PATTERN; NOT_AVAILABLE is the default when nothing has been chosen
	 * yet.
	 */
	private static final String EDIT_TIME = "edit_time";
	private static final String ADVANCED_PATTERN = "advanced_pattern";
	private static final String ENTER_PATTERN = "enter_pattern";
	private static final String NOT_AVAILABLE = "not_available";
	/**
	 * Single editor on saveData, used by the finish-mode and vibrate-pattern dialogs; each write
	 * ends with commit.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences saveData;
	private SharedPreferences mSecretSaveData;	
	private Uri mDefaultAlarmRingtoneUri;
    private Preference uiStylePref;
    private Preference alarmClockPageFinishMode;
    private Preference alarmClockVibratePatern;
    private Preference isEnterAdvancedPatternClickClock;
    
    
    private SharedPreferences.Editor mSecretEditor;	
	private String mGoogleAccount;
	private String mGooglePassword;

	/**
	 * Acquired in onResume when keep_screen_on is set and released in onPause.
	 */
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
	private Timers4MePlus timers4MePlus ;
	
	// -----------------------------------------------------------
	// For ToolBar
	private Toolbar toolbar;
	
	// -----------------------------------------------------------
	/**
	 * 找到原有的键值对
	 */
	@SuppressWarnings("deprecation")
	private void findPreference() {

		uiStylePref = findPreference("alarm_start_mode");
		isEnterAdvancedPatternClickClock = findPreference("is_enter_advanced_pattern");
		// These keys must match the ones in settings_alarm_clock; the casts assume those entries
		// are PreferenceScreens.
		alarmClockPageFinishMode = (PreferenceScreen) findPreference("Alarm_clock_finish_mode");
		alarmClockVibratePatern = (PreferenceScreen)findPreference("Alarm_clock_vibratePattern");

	}

	/**
	 * 加载键值对
	 */
	private void loadPreference() {

		String enterMode = saveData.getString(ENTER_PATTERN, NOT_AVAILABLE);	
		// A stored value that matches none of the three keys leaves the summary as the XML defines
		// it.
		if (enterMode.equals(EDIT_TIME)) {
		
			isEnterAdvancedPatternClickClock.setSummary(getString(R.string.edit_time_pattern));


		} else if(enterMode.equals(ADVANCED_PATTERN)) {
			
			isEnterAdvancedPatternClickClock.setSummary(getString(R.string.advanced_features));

		} else if(enterMode.equals(NOT_AVAILABLE)) {
		
			isEnterAdvancedPatternClickClock.setSummary("");
		}
		
		// true, also the default, means the alarm page is closed with a button; false means by
		// swiping.
		boolean pageFinishModeClick = saveData.getBoolean("alarm_clock_page_finish_mode", true);
		if(pageFinishModeClick){
			
			alarmClockPageFinishMode.setSummary(R.string.button);			
		} else {
			
			alarmClockPageFinishMode.setSummary(R.string.swipe);
		}

		int pattern = saveData.getInt("alarm_clock_vibrate_pattern", 0);
		alarmClockVibratePatern.setSummary(EnumManager.VibratePattern.getVibratePatternString(pattern));
		
	}

	
	
	/**
	 * 弹出编辑时间与高级功能界面
	 */
	private void showSelectPatternDialog() {
		
		String enterMode = saveData.getString(ENTER_PATTERN, NOT_AVAILABLE);
		// -1 tells the dialog to check no row, as when the mode is still NOT_AVAILABLE.
		int checkedItem = enterMode.equals(EDIT_TIME) ? 0 : (enterMode.equals(ADVANCED_PATTERN) ? 1 : -1);
		String[] pattern = { getString(R.string.edit_time_pattern), getString(R.string.advanced_features) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.click_clock_operation);
		
		builder.setSingleChoiceItems(pattern, checkedItem, new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int which) {
			
				switch (which) {
				
				case 0:
					
					// Each choice writes through a fresh editor and commits at once, then closes
					// the dialog.
					saveData.edit().putString(ENTER_PATTERN, EDIT_TIME).commit();
					isEnterAdvancedPatternClickClock.setSummary(getString(R.string.edit_time_pattern));
					dialog.cancel();
					
					break;
				
				case 1:
					
					saveData.edit().putString(ENTER_PATTERN, ADVANCED_PATTERN).commit();
					isEnterAdvancedPatternClickClock.setSummary(getString(R.string.advanced_features));
					dialog.cancel();
					
					break;
				}
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), null).show();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTheme(ThemeSettings.getTheme());
		super.onCreate(savedInstanceState);
		
		timers4MePlus = (Timers4MePlus)getApplicationContext();
		timers4MePlus.addActivity(this);
		
		// 通过该函数添加菜单项
		addPreferencesFromResource(R.xml.settings_alarm_clock);
		// 初始化各个键值对
		findPreference();

		// Both preference files are private to the app.
		saveData = this.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
		mSecretSaveData = this.getSharedPreferences(Timers4MePlus.SECRET_PREFS_NAME, Context.MODE_PRIVATE);
		editor = saveData.edit();
		mSecretEditor = mSecretSaveData.edit();
		// Holds the same "Default" text that the ringtone picker returns for the default choice.
		mDefaultAlarmRingtoneUri = Uri.parse("Default");

	}

	

	

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		alarmAlertWakeLock.release();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		if(preference == isEnterAdvancedPatternClickClock) {
			
			showSelectPatternDialog();
		}
		else if (preference == alarmClockPageFinishMode){
			
			showSelectFinishMode();
		}
		else if (preference == alarmClockVibratePatern){
			
			showSetVibratePatternDialog();
		}
		
		// The dialogs are shown first; the click then still goes to the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	public void onResume() {

		super.onResume();
		// keep_screen_on defaults to true, so the wake lock is taken unless the user has turned it
		// off.
		if (saveData.getBoolean("keep_screen_on", true)) {
			alarmAlertWakeLock.acquireScreenWakeLock(this);
		}
		mGoogleAccount	= mSecretSaveData.getString("GoogleAccount", null);
		mGooglePassword 	= mSecretSaveData.getString("GooglePassword", null);
		// Summaries are refreshed on every resume, so they follow values that other screens may
		// have changed.
		loadPreference();
		
		
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}

	
	
	/**
	 * The function that set the toolbar of this activity.
	 */
	@Override
    public void setContentView(int layoutResID) {
		
        // The toolbar layout becomes the window's root, and the given layout is inflated into its
        // content_wrapper, so findPreference and the list still work inside it.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, 
        		new LinearLayout(this), false);
        
        //设置主标题栏
        toolbar = (Toolbar) contentView.findViewById(R.id.settings_toolbar);
        
        //设置返回按钮监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow finishes this screen and starts Preferences again rather than
				// just closing.
				finish();
				Intent i = new Intent (SettingAlarmClock.this,Preferences.class);
				startActivity(i);
			}
		});
        //设置标题
        toolbar.setTitle(getResources().getString(R.string.alarm_clock_settings));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
        
        // When ThemeSettings.themeID is true, the toolbar and status bar use the normal action bar
        // color; otherwise they use the night color.
        if(ThemeSettings.themeID) {
        	
        	toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
			StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
        
        } else {
        	
        	toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
			StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }
       
        ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
 
        getWindow().setContentView(contentView);
        
    }
	
	/**
	 * Select the finish mode of the alarm clock view.
	 */
	public void showSelectFinishMode(){
		
		int selectItem = saveData.getBoolean
				("alarm_clock_page_finish_mode", true) ? 0 : 1;

		String[] modes = new String[]{ getString(R.string.button), 
				getString(R.string.swipe)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.finish_alarm_mode);
		
		builder.setSingleChoiceItems(modes, selectItem, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			
				// Row 0 (button) stores true and row 1 (swipe) stores false, matching selectItem
				// above.
				editor.putBoolean("alarm_clock_page_finish_mode", which == 0 ? true : false);
				editor.commit();
				
				alarmClockPageFinishMode.setSummary(which == 0 ? R.string.button : R.string.swipe);
				
				dialog.cancel();
			}	
		});

		builder.setNegativeButton(getString(R.string.cancel), null).show();
		
	}
	
	protected void showSetVibratePatternDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.change_vibrate_pattern);
		// The stored int goes through getVibratePatternByValue and back to its value to pick the
		// checked row, with NORMAL's value as the default.
		builder.setSingleChoiceItems(R.array.pattern_items,
				EnumManager.VibratePattern.getVibratePatternByValue(saveData.getInt("alarm_clock_vibrate_pattern", 
				EnumManager.VibratePattern.NORMAL.getValue())).getValue(), new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				
				alarmClockVibratePatern.setSummary(EnumManager.VibratePattern.getVibratePatternString(which));
				
				// The row index is stored directly as the pattern value, so row order in
				// pattern_items must match the VibratePattern values; for example, tapping the
				// third row stores 2.
				editor.putInt("alarm_clock_vibrate_pattern", which);
				editor.commit();
				dialog.cancel();
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), null);
		AlertDialog alert = builder.create();
		alert.show();

	}	

	
	
}
