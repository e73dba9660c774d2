/*
 * Edits the app's default alarm-clock ringing settings on a preference screen, saving each choice
 * into the shared preferences file named by Timers4MePlus.PREFS_NAME. onCreate inflates the
 * preference XML, binds the preference fields and opens the preference files and their editors.
 * onResume takes a screen wake lock and refreshes every summary and checkbox through
 * loadPreference; onPause releases that lock. Taps go through onPreferenceTreeClick: checkboxes
 * are written straight away, and the other entries open dialogs whose confirm handlers write a
 * value, commit it and update the matching summary. The ringtone is chosen in a separate activity,
 * and its result comes back through onActivityResult.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.codetroopers.betterpickers.customnumberpicker.CustomNumberPicker;
import com.codetroopers.betterpickers.customtimepicker.CustomTimePicker;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

public class SettingsDefaultAlarmClock extends PreferenceActivity
{
	private Timers4MePlus timers4MePlus;
	/**
	 * Acquired in onResume and released in onPause, so the screen is only held on while this
	 * screen is in the foreground.
	 */
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

	/**
	 * Bound in findPreference from keys in the preference XML; the values they show are stored
	 * under different keys in saveData and are copied by hand in both directions.
	 */
	private Preference alarmClockRingtone;
	private Preference alarmClockAlarmDuration;
	private Preference alarmClockVolume;
	private Preference alarmClockSnooze;
	private CheckBoxPreference alarmClockDefaultVibrate;
	private Preference alarmClockEarlyRing;
	private CheckBoxPreference clockRingFadeIn;
	private Preference alarmClockSnoozeCount;
	private CheckBoxPreference alarmClockRingInSilentMode;
	private CheckBoxPreference alarmClockRingInPhoneCall;
	private CheckBoxPreference alarmClockTTs;
	private CheckBoxPreference alarmClockRingLed;


	/**
	 * Fallback ringtone when nothing is stored, passed to MyMusicManager.getMusicName for the
	 * summary.
	 */
	private Uri mDefaultAlarmRingtoneUri;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences saveData;
	private SharedPreferences mSecretSaveData;
	/**
	 * Shared by every dialog handler; each write is followed by commit so it is saved at once.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor mSecretEditor;
	private String mGoogleAccount;
	private String mGooglePassword;
	private Toolbar toolbar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the views are built with it.
		setTheme(ThemeSettings.getTheme());
		super.onCreate(savedInstanceState);
		timers4MePlus=(Timers4MePlus)getApplicationContext();
		// Registers this activity with the application object.
		timers4MePlus.addActivity(this);
		addPreferencesFromResource(R.xml.settings_default_alarm_clock);
		// Runs after addPreferencesFromResource, because the preferences can only be found once
		// the XML has been inflated.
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
		// Balances the acquire in onResume so the wake lock does not outlive the visible screen.
		alarmAlertWakeLock.release();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		if (preference == alarmClockDefaultVibrate) {
			editor.putBoolean("alarm_clock_default_vibrate",
					alarmClockDefaultVibrate.isChecked());
			editor.commit();
		} else if (preference == alarmClockRingtone) {

			// Opens the ringtone chooser for the alarm; it returns its choice to onActivityResult
			// as a "ringtoneUri" extra.
			Intent intent = new Intent(this, SelectedRingtone.class);
			intent.putExtra("timerId", 0);
			intent.putExtra("isTimerOrClock", false);
			intent.putExtra("flag", "alarm");
			startActivityForResult(intent, 3333);

		} else if (preference == alarmClockAlarmDuration) {
			openRingtoneLengthDialog();

		} else if (preference == alarmClockVolume) {
			openVolumeDialog();

		} else if (preference == alarmClockSnooze) {
			showSetsnoozeTimeDialog();
		} else if (preference == alarmClockEarlyRing) {
			openEarlyDialog();
		}
		else if(preference==alarmClockSnoozeCount){
			openSnoozeDialog();
		}
		else if (preference == clockRingFadeIn) {
			editor.putBoolean("clock_ring_fade_in", clockRingFadeIn.isChecked());
			editor.commit();
		}
		else if (preference == alarmClockRingInSilentMode) {
			editor.putBoolean("alarm_clock_ring_in_silent_mode", alarmClockRingInSilentMode.isChecked());
			editor.commit();
		}
		else if (preference == alarmClockRingInPhoneCall) {
			editor.putBoolean("alarm_clock_ring_in_phone_call", alarmClockRingInPhoneCall.isChecked());
			editor.commit();
		}
		else if (preference == alarmClockTTs) {
			editor.putBoolean("alarm_clock_ring_tts", alarmClockTTs.isChecked());
			editor.commit();
		}else if (preference == alarmClockRingLed) {
			editor.putBoolean("alarm_clock_ring_led", alarmClockRingLed.isChecked());
			editor.commit();
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The wake lock is taken unless the user has turned "keep_screen_on" off; it is on by
		// default.
		if (saveData.getBoolean("keep_screen_on", true)) {
			alarmAlertWakeLock.acquireScreenWakeLock(this);
		}
		mGoogleAccount = mSecretSaveData.getString("GoogleAccount", null);
		mGooglePassword = mSecretSaveData.getString("GooglePassword", null);
		// Runs on every resume, not just at creation, so summaries stay in step with values
		// changed elsewhere.
		loadPreference();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * Casts each entry to the type its click handling needs; a key missing from the XML leaves the
	 * field null.
	 */
	private void findPreference() {
		alarmClockDefaultVibrate = (CheckBoxPreference) findPreference("AlarmIsVibrate");
		alarmClockRingtone = (PreferenceScreen) findPreference("Alarm_clock_ring_tone");
		alarmClockAlarmDuration = (PreferenceScreen) findPreference("Alarm_clock_ringtoneLength");
		alarmClockVolume = (PreferenceScreen) findPreference("Alarm_clock_SetVolume");
		alarmClockSnooze = (PreferenceScreen) findPreference("Alarm_clock_snooze_duration");
		alarmClockEarlyRing = (PreferenceScreen) findPreference("alarm_clock_early_ring");
		alarmClockSnoozeCount=(PreferenceScreen) findPreference("alarm_clock_snooze_count");
		clockRingFadeIn=(CheckBoxPreference) findPreference("set_clock_volume_fade_in");
		alarmClockRingInSilentMode=(CheckBoxPreference) findPreference("Alarm_clock_AlarmInSlientMode");
		alarmClockRingInPhoneCall=(CheckBoxPreference) findPreference("Alarm_clock_Alarm_in_phone_call");
		alarmClockTTs=(CheckBoxPreference) findPreference("Alarm_clock_TtsService");
		alarmClockRingLed=(CheckBoxPreference) findPreference("Alarm_clock_flashLed");

	}
	/**
	 * Writes stored values into the widgets, using the same defaults as the dialogs: duration 60
	 * s, volume 0.5, snooze count AlarmInfo.SNOOZE_COUNT, and true for every checkbox.
	 */
	private void loadPreference(){
		alarmClockDefaultVibrate.setChecked(saveData.getBoolean("alarm_clock_default_vibrate", true));
		String ringtoneUriString = saveData.getString(
				"alarm_clock_ringtone",mDefaultAlarmRingtoneUri.toString());
		String ringtoneTitle = MyMusicManager.getMusicName(this, ringtoneUriString);
		alarmClockRingtone.setSummary(ringtoneTitle);
		int alarmDuration = saveData.getInt("alarm_clock_alarm_duration", 60);
		alarmClockAlarmDuration.setSummary(alarmDuration + " s");

		// If the stored volume cannot be read as a float, the entry is replaced with 0.5 and the
		// summary shows 50%.
		try {
			float volume = (float) saveData.getFloat("alarm_clock_volume", 0.5f);
			alarmClockVolume.setSummary((int)(volume*100)+"%");
		}
		catch (Exception e) {
			editor.remove("alarm_clock_volume");
			editor.putFloat("alarm_clock_volume", 0.5f);
			editor.commit();
			alarmClockVolume.setSummary("50%");
		}


		alarmClockSnooze.setSummary(EnumManager.SnoozeTime.getSnoozeTimeString(EnumManager.SnoozeTime.getSnoozePosition(saveData.getInt("alarm_clock_snooze_time",
				5))));
		// Early ring is stored in seconds and shown in whole minutes, so 300 s becomes 5 and shows
		// the five-minute label.
		long alarm_clock_early_ring=saveData.getLong("alarm_clock_early_ring", 0);
		long timer_clock_early_ring=saveData.getLong("timer_clock_early_ring",0);
		int intAlarmEarlyRency=(int)(alarm_clock_early_ring/60);
		int intTimerEarlyRency=(int)(timer_clock_early_ring/60);
		setEarlyringPation(intAlarmEarlyRency,intTimerEarlyRency);

		int intalarmClockSnoozeCount=saveData.getInt("alarm_clock_snooze_count", AlarmInfo.SNOOZE_COUNT);
		saveData.getInt("timer_clock_snooze_count",AlarmInfo.SNOOZE_COUNT);

		// 10000 is the stored code for "always" (list position 4 in getSnoozeCount), and 0 means
		// no repeat.
		if(intalarmClockSnoozeCount==10000){
			alarmClockSnoozeCount.setSummary(getString(R.string.always));
		}else if(intalarmClockSnoozeCount==0){
			alarmClockSnoozeCount.setSummary(getString(R.string.no_repeat));
		}
		else{
			String strAlarmSnoozeCount=intalarmClockSnoozeCount+" "+getString(R.string.times);
			alarmClockSnoozeCount.setSummary(strAlarmSnoozeCount);
		}

		clockRingFadeIn.setChecked(saveData.getBoolean("clock_ring_fade_in", true));
		alarmClockRingInSilentMode.setChecked(saveData.getBoolean("alarm_clock_ring_in_silent_mode", true));
		alarmClockRingInPhoneCall.setChecked(saveData.getBoolean("alarm_clock_ring_in_phone_call", true));
		alarmClockTTs.setChecked(saveData.getBoolean("alarm_clock_ring_tts", true));
		alarmClockRingLed.setChecked(saveData.getBoolean("alarm_clock_ring_led", true));


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode != Activity.RESULT_OK) {
			return;
		}

		Bundle bundle = new Bundle();
		Intent mIntent = intent;
		bundle = mIntent.getExtras();
		String ringtoneUriString = bundle.getString("ringtoneUri");
		bundle.getInt("timerId");

		// An empty URI means no sound, so the literal "Silent" is stored instead of a URI.
		if(ringtoneUriString.equals("")) {
			editor.putString("alarm_clock_ringtone", "Silent");
			editor.commit();
			alarmClockRingtone.setSummary(R.string.silent);
		}else{

			String ringtoneName=MyMusicManager.getMusicName(this, Uri.parse(ringtoneUriString));
			editor.putString("alarm_clock_ringtone",ringtoneUriString);
			editor.commit();
			alarmClockRingtone.setSummary(ringtoneName);
		}

	}

	/**
	 * A stored length of 0 is shown as 60 on the slider, and a confirmed 0 is saved as 60, so 0 is
	 * never written. Cancel saves nothing.
	 */
	private void openRingtoneLengthDialog() {

		LayoutInflater inflater = (LayoutInflater)
				getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.set_ringtone_length, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle(R.string.set_ringtone_length);
		final TextView textRingtone = (TextView) view.findViewById(R.id.TextRingtoneLength);
		final SeekBar seekBarRingtoneLength = (SeekBar) view.findViewById(R.id.SeekBarRingtoneLength);

		int ringLength = saveData.getInt("alarm_clock_alarm_duration", 60);
		if(ringLength == 0){
			seekBarRingtoneLength.setProgress(60);
		}else{
			seekBarRingtoneLength.setProgress(ringLength);
		}
		textRingtone.setText(getString(R.string.current_ringtone_length)+" "+
				seekBarRingtoneLength.getProgress()+" S");
		seekBarRingtoneLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textRingtone.setText(getString(R.string.current_ringtone_length)+" "+
						seekBarRingtoneLength.getProgress()+" S");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int seconds = seekBarRingtoneLength.getProgress();
				if (seconds == 0) {
					seconds = 60;
				}
				alarmClockAlarmDuration.setSummary(seconds + " S");
				editor.putInt("alarm_clock_alarm_duration", seconds);
				editor.commit();
			}
		});
		builder.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * The slider counts in sevenths: the stored 0.5 sets progress (int)(3.5) = 3, and confirming 3
	 * stores 3/7 ≈ 0.428, shown as 42%.
	 */
	public void openVolumeDialog() {
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.set_volume, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle(R.string.volume_setting);
		final SeekBar seekBarVolume = (SeekBar) view.findViewById(R.id.SeekBarVolume);

		float currVolume = saveData.getFloat("alarm_clock_volume", 0.5f);
		seekBarVolume.setProgress((int)(currVolume*7));
		final TextView textVolume = (TextView) view.findViewById(R.id.TextVolume);
		textVolume.setText(getString(R.string.current_volume) + ":" + (int)(currVolume*100) +"%");
		seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Uses the same progress/7 scale as the confirm handler, so the label matches what
				// will be saved.
				textVolume.setText(getString(R.string.current_volume) +": "+ (int)((float)progress / 7 *100) +"%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				float volume = (float) seekBarVolume.getProgress()  /(float) 7;
				alarmClockVolume.setSummary((int)(volume*100)+"%");
				editor.putFloat("alarm_clock_volume", volume);
				editor.commit();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
	/**
	 * Turns a row of the snooze-count list into the count to store: rows 0–3 give 0, 1, 3 and 5,
	 * row 4 gives 10000 ("always"), and any other row, such as the custom row 5, gives 0.
	 */
	private int getSnoozeCount(int selPosition){
		int snoozeCount =0;
		switch (selPosition) {
		case 0:
			snoozeCount=0;
			break;
		case 1:
			snoozeCount=1;
			break;
		case 2:
			snoozeCount=3;
			break;
		case 3:
			snoozeCount=5;
			break;
		case 4:
			snoozeCount=10000;
			break;
		default:
			break;
		}
		return snoozeCount;

	}
	/**
	 * Reverse mapping from a stored value to the row to preselect in a single-choice list. Type 1
	 * takes early-ring minutes (0, 1, 3, 5, 10 → rows 0–4) and type 2 takes snooze counts (0, 1,
	 * 3, 5, 10000 → rows 0–4). Any other value lands on row 5, the custom row; any other type
	 * gives 0.
	 */
	public static int getDialogItemPosition(int value,int type){
		int result =0;
		if(type==1){
			switch (value) {
			case 0:
				result=0;
				break;
			case 1:
				result=1;
				break;
			case 3:
				result=2;
				break;
			case 5:
				result=3;
				break;
			case 10:
				result=4;
				break;
			default:
				result=5;
				break;
			}

		}	else if(type==2){
			switch (value) {
			case 0:
				result=0;
				break;
			case 1:
				result=1;
				break;
			case 3:
				result=2;
				break;
			case 5:
				result=3;
				break;
			case 10000:
				result=4;
				break;
			default:
				result=5;
				break;
			}

		}
		return result;
	}
	/**
	 * Preselects the row that matches the stored seconds converted to minutes. Rows 0–4 store 0,
	 * 60, 180, 300 or 600 seconds. Row 5 opens the custom picker, which stores its own value.
	 */
	public void openEarlyDialog() {
		long saveAlarmClockEarlyRing=saveData.getLong("alarm_clock_early_ring", 0);
		// The cast applies before the division, so a large stored long is cut to int first; for
		// normal values the result is whole minutes, as in 180 → 3.
		int intAlarmEarlyRency=(int) saveAlarmClockEarlyRing/60;
		int alarmEarlyDialogItemPosition=getDialogItemPosition(intAlarmEarlyRency,1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.early_ring));
		builder.setSingleChoiceItems(R.array.early_ring,alarmEarlyDialogItemPosition,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					editor.putLong("alarm_clock_early_ring", 0);
					alarmClockEarlyRing.setSummary(getResources().getString(R.string.on_time));
				} else if (which == 1) {
					editor.putLong("alarm_clock_early_ring", 60);
					alarmClockEarlyRing.setSummary(getResources().getString(R.string.m1_minute));
				} else if (which == 2) {
					editor.putLong("alarm_clock_early_ring", 180);
					alarmClockEarlyRing.setSummary(getResources().getString(R.string.m3_minute));
				} else if (which == 3) {
					editor.putLong("alarm_clock_early_ring", 300);
					alarmClockEarlyRing.setSummary(getResources().getString(R.string.m5_minute));
				} else if (which == 4) {
					editor.putLong("alarm_clock_early_ring", 600);
					alarmClockEarlyRing.setSummary(getResources().getString(R.string.m10_minute));
				} else if(which==5) {
					earlyRingCustomDiaLog();
				}


				// Commits and closes the list for every row, including row 5, whose picker dialog
				// stays open on its own.
				editor.commit();
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * The stored count is passed through getDialogItemPosition type 2, so a custom value such as 7
	 * preselects row 5.
	 */
	public void openSnoozeDialog() {
		int snoozeCountPosition=saveData.getInt("alarm_clock_snooze_count", AlarmInfo.SNOOZE_COUNT);
		int snoozeListDialogItemPosition=getDialogItemPosition(snoozeCountPosition,2);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.snooze_count));
		builder.setSingleChoiceItems(R.array.snooze_count, snoozeListDialogItemPosition,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 4) {
					alarmClockSnoozeCount.setSummary(getResources().getString(R.string.always));
				} else if (which == 0) {
					alarmClockSnoozeCount.setSummary(getResources().getString(R.string.no_repeat));
				}else if(which==5){
					snoozeCountCustomDialog();

				}
				else {
					// For rows 2 and 3 the summary is the number followed by the "times" string;
					// row 1 uses the singular string.
					String snoozeCountSummary=""+getSnoozeCount(which)+getString(R.string.times);
					if( getSnoozeCount(which)==1){
						snoozeCountSummary=getString(R.string.one_times);
					}
					alarmClockSnoozeCount.setSummary(snoozeCountSummary);
				}
				// The custom entry is skipped here; the custom picker stores its own value when
				// confirmed.
				if (which != 5) {
					editor.putInt("alarm_clock_snooze_count", getSnoozeCount(which));
				}
				editor.commit();
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * The stored snooze time (default 5) is turned into a list position through
	 * EnumManager.SnoozeTime, and the chosen row is turned back into a value to store with
	 * getSnoozeTime.
	 */
	protected void showSetsnoozeTimeDialog() {
		final int i = EnumManager.SnoozeTime.getSnoozePosition(saveData.getInt("alarm_clock_snooze_time",
				5));
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.choose_snooze_time);
		b.setSingleChoiceItems(R.array.array_snooze_duration, i,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int index) {
				int snoozeTime = EnumManager.SnoozeTime.getSnoozeTime(index);
				alarmClockSnooze.setSummary(EnumManager.SnoozeTime.getSnoozeTimeString(index));
				editor.putInt("alarm_clock_snooze_time",
						(int) snoozeTime);
				editor.commit();
				d.cancel();
			}
		});
		b.setNegativeButton(R.string.cancel, null).show();
	}
	/**
	 * Only the first argument is used. Values 0, 1, 3, 5 and 10 get preset labels; any other value
	 * is split into hours and minutes, so 90 shows as 1 h 30 m.
	 */
	private void setEarlyringPation(int intAlarmEarlyRency,int intTimerEarlyRency){

		if(intAlarmEarlyRency==0){
			alarmClockEarlyRing.setSummary(getString(R.string.on_time));
		}
		else if(intAlarmEarlyRency==1){
			alarmClockEarlyRing.setSummary(getString(R.string.m1_minute));
		}else if(intAlarmEarlyRency==3){
			alarmClockEarlyRing.setSummary(getString(R.string.m3_minute));
		}else if(intAlarmEarlyRency==5){
			alarmClockEarlyRing.setSummary(getString(R.string.m5_minute));
		}
		else if(intAlarmEarlyRency==10){
			alarmClockEarlyRing.setSummary(getResources().getString(R.string.m10_minute));
		}
		else{
			int intHour=intAlarmEarlyRency/60;
			int intMinute=intAlarmEarlyRency%60;
			String alarmCount=""+intHour+getString(R.string.h)+intMinute+ getString(R.string.m);
			alarmClockEarlyRing.setSummary(alarmCount);
		}

	}
	/**
	 * Sets the Preferences.ISEARLYRING flag, shows a time picker and then sets the flag back to
	 * false. show() does not wait for the user, so the flag is reset while the picker is still
	 * open.
	 */
	private void earlyRingCustomDiaLog(){
		mSharedPreferences=getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		// A local editor on the same file that shadows the field; the confirm handler reaches the
		// field explicitly through SettingsDefaultAlarmClock.this.
		SharedPreferences.Editor editor=mSharedPreferences.edit();
		editor.putBoolean(Preferences.ISEARLYRING, true);
		editor.commit();
		LayoutInflater inflater = getLayoutInflater();
		View earlyRingPickerView = inflater.inflate(R.layout.early_ring_custon_timer_picker,
				(ViewGroup) findViewById(R.id.early_ring_timer_picker_layout));
		final CustomTimePicker timePicker = (CustomTimePicker) earlyRingPickerView.findViewById(R.id.early_ring_time_picker);
		new AlertDialog.Builder(this)
		.setView(earlyRingPickerView)

		.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int setHouTimer=timePicker.getHours();
				int setMinTimer=timePicker.getMinutes();
				int setEarlyRingHou=setHouTimer;
				int setEarlyRingMin=setMinTimer;
				// Converts the picked time to seconds, in the same unit the preset rows use: 1 h
				// 30 m gives 3600 + 1800 = 5400, which loadPreference later shows as 90 minutes,
				// i.e. 1 h 30 m.
				long secEarlyRingDuration=setEarlyRingHou*60*60+setEarlyRingMin*60;
				String alarmEarlyRingCount=""+setEarlyRingHou+getString(R.string.h)+" "+setEarlyRingMin+ getString(R.string.m);
				// A zero duration gets the "on time" label instead of 0 h 0 m.
				if(secEarlyRingDuration==0){
					alarmEarlyRingCount=""+getString(R.string.on_time);
				}
				alarmClockEarlyRing.setSummary(alarmEarlyRingCount);
				SettingsDefaultAlarmClock.this.editor.putLong("alarm_clock_early_ring", secEarlyRingDuration);
				SettingsDefaultAlarmClock.this.editor.commit();
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
		mSharedPreferences=getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		SharedPreferences.Editor editor2=mSharedPreferences.edit();
		editor2.putBoolean(Preferences.ISEARLYRING, false);
		editor2.commit();

	}
	/**
	 * Builds the count from two digit wheels, so tens 2 and ones 7 store 27. The largest value is
	 * 99, which stays clear of the 10000 "always" code.
	 */
	private void snoozeCountCustomDialog(){
		saveData.getInt("alarm_clock_snooze_count", 0);
		LayoutInflater inflater = getLayoutInflater();
		View snoozeCountPickerView = inflater.inflate(R.layout.custom_number_picker_dialog,
				(ViewGroup) findViewById(R.id.custom_number_picker_dialog));
		final CustomNumberPicker numberPicker = (CustomNumberPicker) snoozeCountPickerView.findViewById(R.id.custom_number_picker);

		new AlertDialog.Builder(this)
		.setView(snoozeCountPickerView)
		.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int setTensCount=numberPicker.getNumberTens();
				int setOnesCount=numberPicker.getNumberOnes();
				// Writes the picked digits back into the picker before the count is computed.
				numberPicker.setNumber(setTensCount, setOnesCount);
				int snoozeCount=setTensCount*10+setOnesCount;
				if(snoozeCount==0){
					String alarmEarlyRingCount=getString(R.string.no_repeat);
					alarmClockSnoozeCount.setSummary(alarmEarlyRingCount);
				}else{
					String alarmEarlyRingCount=""+snoozeCount+getString(R.string.times);
					alarmClockSnoozeCount.setSummary(alarmEarlyRingCount);
				}
				editor.putInt("alarm_clock_snooze_count", snoozeCount);
				editor.commit();
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}
	/**
	 * Wraps every layout set on this activity inside the settings toolbar layout, so the toolbar
	 * sits above the preference list.
	 */
	@Override
	public void setContentView(int layoutResID) {

		ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_toolbar,new LinearLayout(this),false);

		toolbar = (Toolbar)contentView.findViewById(R.id.settings_toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Back navigation closes this screen and opens Preferences again instead of
				// relying on the back stack.
				finish();
				Intent intent = new Intent(SettingsDefaultAlarmClock.this,Preferences.class);
				startActivity(intent);
			}
		});
		toolbar.setTitle(getResources().getString(R.string.default_alarm));
		toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(),R.color.actionbar_title_color));
		// ThemeSettings.themeID picks the day colors when true and the night colors otherwise, for
		// both the toolbar and the status bar.
		if(ThemeSettings.themeID){
			toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.actionbar));
			StatusBarCompat.setStatusBarColor(SettingsDefaultAlarmClock.this,getResources().getColor(R.color.actionbar),false);
		}else{
			toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.actionbar_night));
			StatusBarCompat.setStatusBarColor(SettingsDefaultAlarmClock.this,getResources().getColor(R.color.actionbar_night),false);
		}
		ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
		// The requested layout is inflated into the wrapper's content area, and the whole tree
		// then becomes the window content.
		LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

		getWindow().setContentView(contentView);

	}

}
