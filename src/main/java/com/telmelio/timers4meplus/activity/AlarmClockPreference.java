/*
 * Shows and edits the alarm clock settings, which are kept in the app's private shared preferences
 * file. On create it loads the preference XML, looks up each row, and opens the shared preferences
 * with a single editor. On each resume it refreshes checkbox states and summaries from the stored
 * values. Clicks go through onPreferenceTreeClick: checkboxes write their new state at once, while
 * ringtone, duration, volume, finish mode, snooze and vibration pattern open a dialog or a picker
 * activity whose confirm handler commits the value and updates the summary. The lifecycle
 * overrides run this screen's own step and then the matching Kiwi call; Kiwi also gets the first
 * claim on activity results and dialogs.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.android.Kiwi;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.Log;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

public class AlarmClockPreference extends SherlockPreferenceActivity{
	
	/**
	 * preference keys
	 */
	public final static String ALARM_CLOCK_TIME_FORMAT = "alarm_clock_time_format";
	public final static String ALARM_CLOCK_SHOW_ICON_IN_STATUS_BAR = "alarm_clock_show_icon_in_status_bar";
	public final static String ALARM_CLOCK_DEFAULT_START = "alarm_clock_default_start";
	public final static String ALARM_CLOCK_DEFAULT_VIBRATE = "alarm_clock_default_vibrate";
	public final static String ALARM_CLOCK_PAGE_FINISH_MODE = "alarm_clock_page_finish_mode";
	public final static String ALARM_CLOCK_RING_IN_SILENT_MODE = "alarm_clock_ring_in_silent_mode";
	public final static String ALARM_CLOCK_RING_IN_PHONE_CALL = "alarm_clock_ring_in_phone_call";
	public final static String ALARM_CLOCK_RING_TTS = "alarm_clock_ring_tts";
	public final static String ALARM_CLOCK_RING_LED = "alarm_clock_ring_led";
	public final static String ALARM_CLOCK_KEEP_VIBRATE_WHEN_ALARM = "alarm_clock_keep_vibrate_when_alarm";
	public final static String ALARM_CLOCK_ALARM_DURATION = "alarm_clock_alarm_duration";
	public final static String ALARM_CLOCK_RINGTONE = "alarm_clock_ringtone";
	public final static String ALARM_CLOCK_VOLUME = "alarm_clock_volume";
	public final static String ALARM_CLOCK_VIBRATE_PATTERN = "alarm_clock_vibrate_pattern";
	public final static String ALARM_CLOCK_SNOOZE_TIME = "alarm_clock_snooze_time";
	/**
	 * Unlike the boolean keys above, this key holds an int: 0 means the no-auto-snooze box is
	 * checked, and 1 (the default read in loadCurrentPreferences) means it is unchecked.
	 */
	public final static String CLOCK_NO_AUTO_SNOOZE = "clock_no_suto_snooze";
	
//Screen 3
	//To control to auto pick finish after a alert is trigged.
	private Preference alarmClockPageFinishMode;
	/**
	 * Filled by findPreference() during onCreate. The XML keys used for lookup differ from the
	 * constant keys above, which name where this class copies each value.
	 */
	private CheckBoxPreference alarmClockDefaultStart,alarmClockDefaultVibrate,alarmClockTimeFormat,alarmClockShowIConInStatusBar;
	
//Screen 4						
	private CheckBoxPreference alarmClockRingInSilentMode,alarmClockRingInPhoneCall,alarmClockTTs,alarmClockKeepVibrateWhenAlarm,alarmClockRingLed; 
	private Preference alarmClockRingtone, alarmClockVibratePatern,alarmClockAlarmDuration,alarmClockSnooze;
	private Preference alarmClockVolume;
	private CheckBoxPreference clockNoAutoSnooze,clockRingFadeIn;
	/**
	 * Group rows whose summaries are set in loadCurrentPreferences to a comma-joined list of the
	 * titles of the settings they contain.
	 */
	private Preference alarmClockNormalSetting,alarmClockRingSetting;

	//This seekbar is used in method openVolumeDialog.
	private SeekBar seekBarVolume;
	
	/**
	 * Opened in onCreate over Timers4MePlus.PREFS_NAME in private mode, so it is non-null by the
	 * time any resume or click handler runs.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * One editor is shared by every handler, and each change is committed right away rather than
	 * batched.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * The device's default notification sound, used as the fallback ringtone when none is stored.
	 * It stays null if the lookup throws.
	 */
	private Uri defaultAlarmRingtoneUri;

	/**
	 * Body of onCreate. super.onCreate runs first, and findPreference() must come after
	 * addPreferencesFromResource because lookups only succeed once the XML hierarchy is loaded.
	 * The method then registers itself with the application and enables the up arrow that
	 * onOptionsItemSelected handles.
	 */
	protected void onCreateAlarmClockPreference(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.clock_alarm_prefs);
		findPreference();
		mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, Activity.MODE_PRIVATE);
		
		
		editor = mSharedPreferences.edit();

		try {
			// Asks for the notification-type default, not the alarm type. Any exception is only
			// printed, which leaves the field null.
			defaultAlarmRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Timers4MePlus timers4Me = (Timers4MePlus)getApplicationContext();
		 timers4Me.addActivity(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		Intent intent;
		switch (item.getItemId()) {
		// The up arrow opens AlarmClock with FLAG_ACTIVITY_CLEAR_TOP. An existing AlarmClock in
		// the task is brought forward and the activities above it, including this one, are
		// finished instead of stacking another copy.
		case android.R.id.home:
			intent = new Intent(this, AlarmClock.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}
	
	/**
	 * Runs from onResume before Kiwi.onResume. The screen wake lock, taken when keep_screen_on is
	 * true or absent, is released in onPauseAlarmClockPreference, so acquire and release pair up
	 * for each visible period. Reloading here shows values changed since the last visit.
	 */
	protected void onResumeAlarmClockPreference() {
		super.onResume();
		if(mSharedPreferences.getBoolean("keep_screen_on", true))
			AlarmAlertWakeLock.acquireScreenWakeLock(this);
		loadCurrentPreferences();
	}
	
	/**
	 * Copies stored values into every row on each resume. Checkbox states are overwritten from the
	 * constant keys, and dialog-backed rows get summaries built from their stored numbers or
	 * strings.
	 */
	private void loadCurrentPreferences()
	{			
		
		String alarmClockNormalString = getString(R.string.time_format)+","+ getString(R.string.show_icon_in_status_bar)+","+ getString(R.string.start)+","+getString(R.string.default_to_vibrate)+".";
		alarmClockNormalSetting.setSummary(alarmClockNormalString);
		
		String alarmSettingString = getString(R.string.alarm_in_silent_mode)+","+getString(R.string.Alarm_in_phone_call)
									+","+getString(R.string.text_to_speech_label)+","+getString(R.string.flashes_led_when_ring)
									+","+getString(R.string.ringtone)+","+getString(R.string.ringtone_length)+","+getString(R.string.volume_setting)
									+","+getString(R.string.keep_vibrating_when_alarm)+","+getString(R.string.vibrate_pattern)+","+getString(R.string.snooze_duration)+".";
		alarmClockRingSetting.setSummary(alarmSettingString);
		
		alarmClockTimeFormat.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_TIME_FORMAT, true));
		alarmClockShowIConInStatusBar.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_SHOW_ICON_IN_STATUS_BAR, true));
		
		alarmClockDefaultStart.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_DEFAULT_START, true));
		alarmClockDefaultVibrate.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_DEFAULT_VIBRATE, true));
		
		alarmClockRingInSilentMode.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_RING_IN_SILENT_MODE, true));
		alarmClockRingInPhoneCall.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_RING_IN_PHONE_CALL, true));
		alarmClockTTs.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_RING_TTS, true));
		alarmClockRingLed.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_RING_LED, true));
		alarmClockKeepVibrateWhenAlarm.setChecked(mSharedPreferences.getBoolean(ALARM_CLOCK_KEEP_VIBRATE_WHEN_ALARM, true));

		// A stored -1 shows the default-ringtone-length text, and any other value shows as
		// seconds, for example 60 shows "60 s". When the key is absent the default is 60.
		int nowLength = mSharedPreferences.getInt(ALARM_CLOCK_ALARM_DURATION, 60);
		if (nowLength == -1) {// Default ringtone length
			alarmClockAlarmDuration.setSummary(R.string.default_ringtone_length);
		} else {
			alarmClockAlarmDuration.setSummary(nowLength + " s");
		}
		
		// getFloat throws ClassCastException if the key holds another type. The catch replaces the
		// value with 0.5 and shows 50%. A stored 0.5 normally shows (int)(0.5*100) = "50%".
		try {
			float volume = mSharedPreferences.getFloat(ALARM_CLOCK_VOLUME, 0.5f);
			alarmClockVolume.setSummary((int)(volume * 100) + "%");
		} catch (Exception e) {
			editor.remove(ALARM_CLOCK_VOLUME);
			editor.putFloat(ALARM_CLOCK_VOLUME, 0.5f);
			editor.commit();
			alarmClockVolume.setSummary("50%");
		}
		
		// The stored ringtone string is used, or else the default notification URI. The literal
		// "Silent" is a sentinel written by onActivityResultAlarmClockPreference for an empty
		// pick. A name of "Silent" from getMusicName also shows the localized silent label.
		String clockDefaultRingtone = null;
		if (defaultAlarmRingtoneUri != null) {
			clockDefaultRingtone = defaultAlarmRingtoneUri.toString();
		}
		String ringtoneUri = mSharedPreferences.getString(ALARM_CLOCK_RINGTONE, clockDefaultRingtone);
		if ("Silent".equals(ringtoneUri)) {
			alarmClockRingtone.setSummary(R.string.silent);
		} else {
			String musicName = MyMusicManager.getMusicName(this, ringtoneUri);
			if ("Silent".equals(musicName)) {
				alarmClockRingtone.setSummary(R.string.silent);
			} else {
				alarmClockRingtone.setSummary(musicName);
			}
		}
		
		// The stored snooze value is turned into a list position and then into its display string,
		// the same mapping the snooze dialog uses.
		int snoozeTime = mSharedPreferences.getInt(ALARM_CLOCK_SNOOZE_TIME, 5);
		alarmClockSnooze.setSummary(EnumManager.SnoozeTime.getSnoozeTimeString(EnumManager.SnoozeTime.getSnoozePosition(snoozeTime)));
		
		// The stored pattern int is also the list index used by showSetvibratePatternDialog, so it
		// goes straight to getVibratePatternString.
		int pattern = mSharedPreferences.getInt(ALARM_CLOCK_VIBRATE_PATTERN, 0);			
		alarmClockVibratePatern.setSummary(EnumManager.VibratePattern.getVibratePatternString(pattern));
		
		
		
		// true, the default, means button mode and false means swipe. showSelectAlarmFinishMode
		// uses the same mapping, with button at position 0 and swipe at position 1.
		if (mSharedPreferences.getBoolean(ALARM_CLOCK_PAGE_FINISH_MODE, true))// button mode
		{
			alarmClockPageFinishMode.setSummary(R.string.button);
		} 
		else
			alarmClockPageFinishMode.setSummary(R.string.swipe);
		
		// The int is inverted: 0 shows the box as checked, and 1 or an absent key shows it
		// unchecked.
		clockNoAutoSnooze.setChecked(mSharedPreferences.getInt(CLOCK_NO_AUTO_SNOOZE, 1) == 0);
		clockRingFadeIn.setChecked(mSharedPreferences.getBoolean("clock_ring_fade_in", true));
	}
	
	
	/**
	 * This method finds XML's components.
	 */
	private void findPreference() {

		// These one-argument calls resolve to the inherited key lookup, not to this no-argument
		// method of the same name.
		alarmClockTimeFormat = (CheckBoxPreference) findPreference("alarm_time_format");
		alarmClockShowIConInStatusBar = (CheckBoxPreference) findPreference("AlarmShowIconInStatusbar");
		
		alarmClockDefaultStart =(CheckBoxPreference) findPreference("AlarmIsActive");
		alarmClockDefaultVibrate =(CheckBoxPreference)findPreference("AlarmIsVibrate");
				   
		alarmClockRingInSilentMode = (CheckBoxPreference) findPreference("Alarm_clock_AlarmInSlientMode");
		alarmClockRingInPhoneCall = (CheckBoxPreference) findPreference("Alarm_clock_Alarm_in_phone_call");
		alarmClockTTs = (CheckBoxPreference) findPreference("Alarm_clock_TtsService");
		alarmClockRingLed = (CheckBoxPreference) findPreference("Alarm_clock_flashLed");
		alarmClockKeepVibrateWhenAlarm =(CheckBoxPreference) findPreference("Alarm_clock_keepVibratingWhenAlarm");
		// Rows cast to PreferenceScreen only act as clickable entries. Their values are stored
		// under the constant keys by dialogs launched from onPreferenceTreeClick.
		alarmClockSnooze = (PreferenceScreen)findPreference("Alarm_clock_snooze_duration");
		alarmClockAlarmDuration =(PreferenceScreen) findPreference("Alarm_clock_ringtoneLength");
				   
		alarmClockVibratePatern = (PreferenceScreen)findPreference("Alarm_clock_vibratePattern");
		alarmClockRingtone = (PreferenceScreen)findPreference("Alarm_clock_ring_tone");
		alarmClockVolume =(PreferenceScreen) findPreference("Alarm_clock_SetVolume");
		
		alarmClockNormalSetting = (PreferenceScreen) findPreference("alarm_general");
		alarmClockRingSetting = (PreferenceScreen) findPreference("alarm_ring");		
		alarmClockPageFinishMode =(PreferenceScreen) findPreference( "Alarm_clock_finish_mode");
		
		clockNoAutoSnooze = (CheckBoxPreference) findPreference("clock_no_auto_snooze");
		clockRingFadeIn = (CheckBoxPreference) findPreference("set_clock_volume_fade_in");
	}
	

	/**
	 * Compares by reference against the fields set in findPreference(). A CheckBoxPreference has
	 * already toggled when this runs, so isChecked() gives the new state, which is copied under
	 * its constant key and committed. Every click, handled or not, still goes to super, and its
	 * result is returned.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		if (preference == alarmClockTimeFormat)
		{
			editor.putBoolean(ALARM_CLOCK_TIME_FORMAT, alarmClockTimeFormat.isChecked());
			editor.commit();
		} 
		else if (preference == alarmClockShowIConInStatusBar) {
			editor.putBoolean(ALARM_CLOCK_SHOW_ICON_IN_STATUS_BAR, alarmClockShowIConInStatusBar.isChecked());
			editor.commit();
			
			
			// Runs after the commit, so Alarms.setNextAlert sees the new status-bar setting
			// already stored.
			Alarms.setNextAlert(this);
		}

		else if (preference == alarmClockDefaultStart) {
			editor.putBoolean(ALARM_CLOCK_DEFAULT_START, alarmClockDefaultStart.isChecked());
			editor.commit();
		} 
		else if (preference == alarmClockDefaultVibrate) {
			editor.putBoolean(ALARM_CLOCK_DEFAULT_VIBRATE, alarmClockDefaultVibrate.isChecked());
			editor.commit();
		} 
		
		else if (preference == alarmClockPageFinishMode) {
			showSelectAlarmFinishMode();
		} 
		else if (preference == alarmClockRingInSilentMode) {
			editor.putBoolean(ALARM_CLOCK_RING_IN_SILENT_MODE, alarmClockRingInSilentMode.isChecked());
			editor.commit();
		} 
		else if (preference == alarmClockRingInPhoneCall) {
			editor.putBoolean(ALARM_CLOCK_RING_IN_PHONE_CALL, alarmClockRingInPhoneCall.isChecked());
			editor.commit();
		} 
		else if (preference == alarmClockTTs) {
			editor.putBoolean(ALARM_CLOCK_RING_TTS, alarmClockTTs.isChecked());
			editor.commit();
		} 
		else if (preference == alarmClockRingLed) {
			editor.putBoolean(ALARM_CLOCK_RING_LED, alarmClockRingLed.isChecked());
			editor.commit();
			
		} 
		else if (preference == alarmClockRingtone) {
			Intent intent = new Intent(this, SelectedRingtone.class);
			// Sends timerId 0. Request code 3333 must match the check in
			// onActivityResultAlarmClockPreference, or the picked ringtone is ignored.
			intent.putExtra("timerId", 0);
			startActivityForResult(intent, 3333);
			
		} 
		else if (preference == alarmClockAlarmDuration) {
			openRingtoneLengthDialog();
		} 
		else if (preference == alarmClockVolume) {
			openVolumeDialog();
		} 

		else if (preference == clockRingFadeIn) {
			editor.putBoolean("clock_ring_fade_in", clockRingFadeIn.isChecked());
			editor.commit();
		} 
		else if (preference == alarmClockKeepVibrateWhenAlarm) {
			editor.putBoolean(ALARM_CLOCK_KEEP_VIBRATE_WHEN_ALARM, alarmClockKeepVibrateWhenAlarm.isChecked());
			editor.commit();
		} 
		else if (preference == alarmClockVibratePatern) {
			showSetvibratePatternDialog();
		} 
		else if (preference == clockNoAutoSnooze) {
			// Stored inverted as an int: checked writes 0 and unchecked writes 1, matching the
			// read in loadCurrentPreferences.
			editor.putInt(CLOCK_NO_AUTO_SNOOZE, clockNoAutoSnooze.isChecked() ? 0 : 1);
			editor.commit();
		} 
		else if (preference == alarmClockSnooze) {
			showSetSnoozeTimeDialog();
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	

	/**
	 * This method pick the dialog to change the ringtone length.
	 */
	private void openRingtoneLengthDialog() {
		LayoutInflater linflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View ringtoneLengthView = linflater.inflate(R.layout.set_ringtone_length, null);
		AlertDialog.Builder ringtoneLengthDialog = new AlertDialog.Builder(this);
		ringtoneLengthDialog.setView(ringtoneLengthView);
		ringtoneLengthDialog.setTitle(R.string.set_ringtone_length);
		
		final TextView textRingtone = (TextView) ringtoneLengthView.findViewById(R.id.TextRingtoneLength);
		final SeekBar seekBarRingtoneLength = (SeekBar) ringtoneLengthView.findViewById(R.id.SeekBarRingtoneLength);
		// The slider starts at the stored length, and a stored 0 is shown as 60. The label follows
		// the slider live, but nothing is saved until OK is pressed.
		int nowLength = mSharedPreferences.getInt(ALARM_CLOCK_ALARM_DURATION, 60);
		
		if (nowLength == 0) {
			seekBarRingtoneLength.setProgress(60);
		} else {
			seekBarRingtoneLength.setProgress(nowLength);
		}
		textRingtone.setText(getString(R.string.current_ringtone_length) + " " + seekBarRingtoneLength.getProgress() + " S");
		
		seekBarRingtoneLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textRingtone.setText(getString(R.string.current_ringtone_length) + " " + seekBarRingtoneLength.getProgress() + " S");
			}
		});

		ringtoneLengthDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// On OK a progress of 0 is saved as 60, so this dialog never stores a zero length.
				// For example, progress 45 sets the summary to "45 S" and stores 45. Cancel
				// discards the change.
				int nowLength = seekBarRingtoneLength.getProgress();
				if (nowLength == 0)
					nowLength = 60;
				alarmClockAlarmDuration.setSummary(nowLength + " S");
				editor.putInt(ALARM_CLOCK_ALARM_DURATION, nowLength);
				editor.commit();
			}
		});
		ringtoneLengthDialog.setNegativeButton(R.string.cancel,	null).create().show();
	}

	/**
	 * This method pick the Dialog to change the Volume.
	 */
	public void openVolumeDialog() {
		LayoutInflater linflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View volumeView = linflater.inflate(R.layout.set_volume, null);
		final Dialog volumeDialog;
		AlertDialog.Builder ringVolume = new AlertDialog.Builder(this);
		ringVolume.setView(volumeView);
		ringVolume.setTitle(R.string.volume_setting);

		// Kept in a field so the OK listener below reads the slider from the dialog being shown.
		// Each call replaces it.
		seekBarVolume = (SeekBar) volumeView.findViewById(R.id.SeekBarVolume);

		float volumeTemp = mSharedPreferences.getFloat(ALARM_CLOCK_VOLUME, 0.5f);

		// The slider has eight steps, 0 to 7, that map to fractions of full volume. A stored 0.5
		// gives progress (int)3.5 = 3. The label first shows the stored 50%, then progress/7 once
		// moved, so step 3 reads 42%.
		seekBarVolume.setMax(7);
		seekBarVolume.setProgress((int)(7*volumeTemp));
		seekBarVolume.setSaveEnabled(true);

		final TextView textVolume = (TextView) volumeView.findViewById(R.id.TextVolume);
		textVolume.setText(getString(R.string.current_volume) + ":" + (int)(volumeTemp * 100) + "%");
		
		seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textVolume.setText(getString(R.string.current_volume) + ": " + (int)(progress / 7.0f * 100) + "%");
			}
		});

		ringVolume.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int progress = seekBarVolume.getProgress();

			    // The saved volume is progress/7, so step 7 stores 1.0 and step 0 stores 0.0. The
			    // summary and the stored float are updated together.
			    float volume = progress / 7.0f;
			    alarmClockVolume.setSummary((int)(volume * 100) + "%");
			    editor.putFloat(ALARM_CLOCK_VOLUME, volume);
				
				editor.commit();
			}
		});
		ringVolume.setNegativeButton(R.string.cancel, null);
		volumeDialog = ringVolume.create();
		volumeDialog.show();
	}

	/**
	 * This functions handles the information back from other activities.
	 */
	protected void onActivityResultAlarmClockPreference(int requestCode, int resultCode, Intent data) {
		
		// Handles only RESULT_OK for request 3333 and reads the "ringtoneUri" extra. An empty
		// string stores the "Silent" sentinel that loadCurrentPreferences recognizes, and any
		// other URI is stored as given and its music name is shown.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3333) {// 3333: ringtone picked in SelectedRingtone
				Bundle bundle = new Bundle();
				bundle = data.getExtras();
				String ringtoneUri = bundle.getString("ringtoneUri");

				if (ringtoneUri.equals("")) {

					editor.putString(ALARM_CLOCK_RINGTONE, "Silent");
					editor.commit();
					alarmClockRingtone.setSummary(R.string.silent);
				} else {
					String ringtoneName = MyMusicManager.getMusicName(this, ringtoneUri);
					editor.putString(ALARM_CLOCK_RINGTONE, ringtoneUri);
					editor.commit();
					
					alarmClockRingtone.setSummary(ringtoneName);
				}
			}
		}
	}
	

	private void showSelectAlarmFinishMode() {

		int position;
		// The stored boolean becomes the preselected row: true gives 0 (button) and false gives 1
		// (swipe).
		if (mSharedPreferences.getBoolean(ALARM_CLOCK_PAGE_FINISH_MODE,	true)) {
			position = 0;
		} else {
			position = 1;
		}

		final String[] itemsString = { getString(R.string.button), getString(R.string.swipe) };

		AlertDialog.Builder selectPattern = new AlertDialog.Builder(this);
		selectPattern.setTitle(R.string.finish_alarm_mode);
		selectPattern.setSingleChoiceItems(itemsString, position, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				// Picking a row commits right away and closes the dialog. Cancel leaves the stored
				// mode unchanged.
				if (position == 0) {
					editor.putBoolean(ALARM_CLOCK_PAGE_FINISH_MODE, true);
					alarmClockPageFinishMode.setSummary(R.string.button);
				} else {
					editor.putBoolean(ALARM_CLOCK_PAGE_FINISH_MODE, false);
					alarmClockPageFinishMode.setSummary(R.string.swipe);
				}
				editor.commit();
				dialog.cancel();
			}

		});
		selectPattern.setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	
	
	/**
	 * Show the dialog to choose the snooze time
	 */
	protected void showSetSnoozeTimeDialog() {
		
		int snoozeTime = mSharedPreferences.getInt(ALARM_CLOCK_SNOOZE_TIME, 5);
		// The stored snooze value is converted to a position to preselect the row. The chosen
		// index is converted back with getSnoozeTime, so the order of array_snooze_duration must
		// match the EnumManager.SnoozeTime mapping.
		int position = EnumManager.SnoozeTime.getSnoozePosition(snoozeTime);

		AlertDialog.Builder changeSnoozeDialog = new AlertDialog.Builder(this);
		changeSnoozeDialog.setTitle(R.string.choose_snooze_time);

		// items come from a string array resource
		changeSnoozeDialog.setSingleChoiceItems(R.array.array_snooze_duration, position, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				int time = EnumManager.SnoozeTime.getSnoozeTime(which);
				
				alarmClockSnooze.setSummary(EnumManager.SnoozeTime.getSnoozeTimeString(which));
				editor.putInt(ALARM_CLOCK_SNOOZE_TIME, time);
				editor.commit();
				dialog.cancel();
			}

		});
		changeSnoozeDialog.setNegativeButton(R.string.cancel, null).show();
		
	}

	/**
	 *  This method creates new dialog that support users to select a vibration pattern and replace the old one.
	 */
	protected void showSetvibratePatternDialog() {

		AlertDialog.Builder adb = new AlertDialog.Builder(AlarmClockPreference.this);
		adb.setTitle(R.string.change_vibrate_pattern);
		adb.setIcon(android.R.drawable.ic_menu_more);

		// The stored int is looked up as an enum, defaulting to NORMAL, and its value is used as
		// the preselected index. The chosen index is stored directly as the new pattern value.
		EnumManager.VibratePattern pattern = EnumManager.VibratePattern.getVibratePatternByValue(mSharedPreferences.getInt(ALARM_CLOCK_VIBRATE_PATTERN,
				EnumManager.VibratePattern.NORMAL.getValue()));
		int selectedPosition = pattern.getValue();

		adb.setSingleChoiceItems(R.array.pattern_items, selectedPosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alarmClockVibratePatern.setSummary(EnumManager.VibratePattern.getVibratePatternString(which));
				
				editor.putInt(ALARM_CLOCK_VIBRATE_PATTERN, which);
				editor.commit();
				dialog.cancel();
			}
		});

		adb.setNegativeButton(getString(R.string.cancel), null);

		AlertDialog aDialog = adb.create();
		aDialog.show();
	}

	/**
	 * Calls super.onDestroy and then logs. onDestroy calls Kiwi.onDestroy afterwards.
	 */
	protected void onDestroyAlarmClockPreference() {
		super.onDestroy();
		Log.e("Alarm Clock Preferemce.onDestory()");
	}

	/**
	 * Releases the screen wake lock taken in onResumeAlarmClockPreference.
	 */
	protected void onPauseAlarmClockPreference() {
		super.onPause();
		AlarmAlertWakeLock.release();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the first look at every result. This screen's handling runs only when Kiwi
		// returns false.
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
		{	
			onActivityResultAlarmClockPreference(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This screen's setup, including super.onCreate, runs before Kiwi.onCreate.
		onCreateAlarmClockPreference(savedInstanceState);
     	Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(final int id) {
		// Kiwi is offered each dialog id first, and a null result falls back to the platform's
		// default handling.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog == null) {
			return super.onCreateDialog(id);
		} else {
			return dialog;
		}
	}
	
	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog == null) {
			return super.onCreateDialog(id, args);
		} else {
			return dialog;
		}
	}
	
	@Override
	public void onDestroy() {
		onDestroyAlarmClockPreference();
		Kiwi.onDestroy(this);
	}
	
    @Override
    public void onPause() {
		onPauseAlarmClockPreference();
		Kiwi.onPause(this);
    }

	@Override
	public void onResume() {
		onResumeAlarmClockPreference();
		Kiwi.onResume(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}

}
