/*
 * Shows the headset settings screen, where two integer settings, "headset" and "click_operation",
 * are read from the app's shared preferences and shown as preference summaries. Tapping a
 * preference opens a single-choice dialog; the chosen index is committed straight back and the
 * summaries are redrawn. onCreate inflates and looks up the preferences before onResume calls
 * loadPreference, which needs them. While the screen is resumed it may hold a screen wake lock,
 * released in onPause. The toolbar is built in the setContentView override.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.DeviceInfo;

public class SettingsHeadset extends PreferenceActivity{
	private CheckBoxPreference keepScreenOn;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences saveData;
	private SharedPreferences mSecretSaveData;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor mSecretEditor;
	private String mGoogleAccount;
	private String mGooglePassword;
	private Uri mDefaultAlarmRingtoneUri;
	private Preference selectModePref,headSetPref,clickOperationPref;
	private DialogInterface.OnClickListener mListener;
	
	private Timers4MePlus timers4MePlus;
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
	private Toolbar toolbar;
	private BaseAdapter headsetAdapter;
	private String logExportPath;
	private CheckBoxPreference autoStart;
	private CheckBoxPreference timeFormat;
	/**
	 * Stores the root adapter of the nested "headset" screen so summary changes can be pushed to
	 * its list with notifyDataSetChanged. The clicking_operation preference is detached from that
	 * screen, but the field still points at it, so loadPreference can set its summary without a
	 * null reference.
	 */
	private void findPreference(){
		selectModePref = findPreference("select_mode");
		headSetPref = findPreference("headset");
		clickOperationPref = findPreference("clicking_operation");
		headsetAdapter = (BaseAdapter) ((PreferenceScreen)headSetPref).getRootAdapter();
		if(DeviceInfo.isKindleFire()){
			((PreferenceScreen) findPreference("general")).removePreference(headSetPref);
		}
		((PreferenceScreen)headSetPref).removePreference(clickOperationPref);
	}
	/**
	 * Both the headset screen and the mode item get the bare mode text here. The dialog callbacks
	 * instead give the headset screen "mode, click operation". An unset "headset" reads as 2,
	 * which getHeadSet shows as the "all" text.
	 */
	private void loadPreference(){
		headSetPref.setSummary(getHeadSet(saveData.getInt("headset",2)));
		selectModePref.setSummary(getHeadSet(saveData.getInt("headset",2)));
		clickOperationPref.setSummary(getClickOperation(saveData.getInt("click_operation",0)));
	}

	/**
	 * 0 maps to the dismiss text and 1 to the snooze text. Any other value, including negatives,
	 * gets the no-operation text plus a fixed English suffix.
	 */
	private String getClickOperation(int clickOperation){
		if(clickOperation==0)
		{
			return getString(R.string.dissmiss_plug);
		}
		else if(clickOperation==1)
		{
			return getString(R.string.snooze_plug);
		}
		else {
			return getString(R.string.item_menu_no_operation)+" when clicking";
		}
	}

	/**
	 * 0 maps to headset mode and 1 to speaker mode; every other value, such as the default 2, maps
	 * to "all".
	 */
	private String getHeadSet(int i){
		if(i==0)
		{
			return getString(R.string.headset_mode);
		}
		else if(i==1)
		{
			return getString(R.string.speaker_mode);
		}
		else {
			return getString(R.string.all);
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
		addPreferencesFromResource(R.xml.settings_headset);
		// Must follow addPreferencesFromResource; before it, every lookup would return null.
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock that onResume may have acquired, so it is only held while the screen
		// is in front.
		alarmAlertWakeLock.release();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if(preference == selectModePref){
			// The stored index is preselected in the dialog; with no value saved, item 2 is
			// checked.
			int i = saveData.getInt("headset",2);	
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = saveData.edit();
						// `which` is the row index in R.array.selcet_mode and is stored unchanged.
						// The array's order must therefore match getHeadSet's 0/1/other mapping.
						editor.putInt("headset", which );
						editor.commit();
						selectModePref.setSummary(getHeadSet(which));
						// Reads back the value just committed, so the default 0 does not apply
						// here.
						headSetPref.setSummary(getHeadSet(saveData.getInt("headset",0)) + ", " +getClickOperation(saveData.getInt("click_operation",0)));
						// The headset row lives in the parent list, so its adapter must be told
						// the data changed, or the old summary stays on screen.
						headsetAdapter.notifyDataSetChanged();
						dialog.cancel();
					
					
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(R.array.selcet_mode, i, listener);
			builder.show();
		}//end if.
			else if(preference == clickOperationPref){
				int i = saveData.getInt("click_operation",0);	
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = saveData.edit();
						editor.putInt("click_operation", which );
						editor.commit();
						clickOperationPref.setSummary(getClickOperation(which));
						headSetPref.setSummary(getHeadSet(saveData.getInt("headset",0)) + ", " +getClickOperation(saveData.getInt("click_operation",0)));
						headsetAdapter.notifyDataSetChanged();
						dialog.cancel();
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setSingleChoiceItems(R.array.clicking_operation, i, listener);
				builder.show();
			}
		// Runs for every click, including the two handled above.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Keeping the screen on is the default when the setting was never saved.
		if (saveData.getBoolean("keep_screen_on", true)) {
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }
        
        mGoogleAccount = mSecretSaveData.getString("GoogleAccount", null);
        mGooglePassword = mSecretSaveData.getString("GooglePassword", null);
		// Runs on each resume, so summaries reflect values changed elsewhere.
		loadPreference();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
    public void setContentView(int layoutResID) {
		 // The toolbar layout is inflated with a throwaway LinearLayout as parent only to resolve
		 // layout params, without attaching it. The activity's own layout is then placed inside
		 // content_wrapper below the toolbar.
		 ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
		            R.layout.settings_toolbar, new LinearLayout(this), false);
		 toolbar = (Toolbar) contentView.findViewById(R.id.settings_toolbar);
		 toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Finishes this screen and starts SettingGeneral as a new activity, rather
	                // than returning to whatever was below it.
	                finish();
	                Intent intent = new Intent(SettingsHeadset.this,SettingGeneral.class);
	    			startActivity(intent);
	            }
	     });
		 toolbar.setTitle(getResources().getString(R.string.headset));
		 toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
		 // When themeID is true, the day colors are used for the toolbar and status bar; otherwise
		 // the night colors are used.
		 if(ThemeSettings.themeID){
		 toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
		    StatusBarCompat.setStatusBarColor(SettingsHeadset.this,getResources().getColor(R.color.actionbar),false);
		 }
		 else
		 {
			 toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
			    StatusBarCompat.setStatusBarColor(SettingsHeadset.this,getResources().getColor(R.color.actionbar_night),false);
		 }
		 ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper); 
		 LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
		 getWindow().setContentView(contentView);
    }
}
