/*
 * Settings screen for the default timer. Each row either opens a dialog or toggles a checkbox, and
 * the choice is written to the app's main shared preferences and echoed into that row's summary.
 * onCreate inflates the preference hierarchy, looks up the rows and opens the preference files.
 * onResume then fills the summaries and checkboxes from stored values through loadPreference, so
 * those lookups must come first. onPreferenceTreeClick sends each row to its handler, and the
 * dialogs write through the single shared editor field and commit at once. The ringtone row
 * instead starts a picker activity, whose reply comes back through onActivityResult.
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

public class SettingsDefaultTimer extends PreferenceActivity {

	private Toolbar toolbar;
	/**
	 * Main preference file. Every read on this screen and the editor field below target it; it is
	 * set in onCreate, so nothing may read it earlier.
	 */
	private SharedPreferences saveData;
	private SharedPreferences.Editor editor;
	private SharedPreferences mSecretSaveData;
	private SharedPreferences.Editor mSecretEditor;
	private CheckBoxPreference active;
	private String mGoogleAccount;
	private String mGooglePassword;
	private SharedPreferences mSharedPreferences;

	private CheckBoxPreference vibration, timerRingFadeIn, ringInSilentMode;
	private Preference ringtone, ringtoneLength, setVolume, snoozeDuration;
	
	private CheckBoxPreference alarmInPhoneCall, textToSpeech, flashesLedWhenAlarm;
	private Preference timerClockEarlyRing, timerClockSnoozeCount;
	private Preference timerPickerStyle;

	/**
	 * Holds the "Default" sentinel. Its string form is the fallback ringtone value in
	 * loadPreference and matches what onActivityResult stores for the default choice.
	 */
	private Uri mDefaultAlarmRingtoneUri;
	private Timers4MePlus timers4MePlus;
	/**
	 * Screen wake lock taken in onResume when keep_screen_on is set, and released in onPause.
	 */
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

	/**
	 * Custom early-ring picker, reached from row 5 of openEarlyDialog. A local editor declared
	 * here hides the field, so the OK handler names SettingsDefaultTimer.this.editor to write to
	 * the main file.
	 */
	private void earlyRingCustomDiaLog() {
		// Raises the ISEARLYRING flag in the main file before the dialog is built; the flag is
		// cleared again once show() returns.
		mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(Preferences.ISEARLYRING, true);
		editor.commit();
		View view = getLayoutInflater().inflate(R.layout.early_ring_custon_timer_picker,
				(ViewGroup) findViewById(R.id.early_ring_timer_picker_layout));
		final CustomTimePicker mTimePicker = (CustomTimePicker) view.findViewById(R.id.early_ring_time_picker);
		new AlertDialog.Builder(this).setView(view).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int Hour = mTimePicker.getHours();
				int Minute = mTimePicker.getMinutes();
				// Stored in seconds, the same unit the preset rows use. For example 1 h 30 m gives
				// 5400, which loadPreference later turns back into 90 minutes.
				int Seconde = Hour * 60 * 60 + Minute * 60;
				String str;
				// Zero hours and zero minutes is labelled as on time, the same as preset row 0.
				if (Seconde != 0) {
					str = Hour + getString(R.string.h) + " " + Minute + getString(R.string.m);
				}
				else {
					str = getString(R.string.on_time);
				}
				timerClockEarlyRing.setSummary(str);
				SettingsDefaultTimer.this.editor.putLong("timer_clock_early_ring",
						Seconde);
				SettingsDefaultTimer.this.editor.commit();
			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
		mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		SharedPreferences.Editor editor1 = mSharedPreferences.edit();
		editor1.putBoolean(Preferences.ISEARLYRING, false);
		editor1.commit();
	}

	/**
	 * Must run after addPreferencesFromResource, because each key is looked up in the inflated
	 * hierarchy. The casts assume each key belongs to a row of the declared type.
	 */
	private void findPreference() {
		timerPickerStyle = (PreferenceScreen) findPreference("TimerPickerStyle");
		vibration = (CheckBoxPreference) findPreference("IsVibrate");
		ringtone = findPreference("ring_tone");
		ringtoneLength = (PreferenceScreen) findPreference("ringtoneLength");

		setVolume = (PreferenceScreen) findPreference("SetVolume");
		snoozeDuration = (PreferenceScreen) findPreference("snooze_duration");

		timerClockEarlyRing = (PreferenceScreen) findPreference("timer_clock_early_ring");
		timerClockSnoozeCount = (PreferenceScreen) findPreference("timer_clock_snooze_count");
		ringInSilentMode = (CheckBoxPreference) findPreference("AlarmInSlientMode");
		timerRingFadeIn = (CheckBoxPreference) findPreference("set_timer_volume_fade_in");
		alarmInPhoneCall = (CheckBoxPreference) findPreference("Alarm_in_phone_call");
		textToSpeech = (CheckBoxPreference) findPreference("TtsService");
		flashesLedWhenAlarm = (CheckBoxPreference) findPreference("flashLed");
	}
	/**
	 * Maps a stored value to a row of the early-ring list (type 1, minutes) or the snooze-count
	 * list (type 2). A value with no preset row falls to row 5, the custom entry: 7 minutes
	 * selects row 5, while 10000 snoozes selects row 4. Any other type returns row 0.
	 */
	public static int getDialogItemPosition(int value, int type) {
		switch (type) {
		case 1:
			switch (value) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 3:
				return 2;
			case 5:
				return 3;
			case 10:
				return 4;
			}
			return 5;
		case 2:
			switch (value) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 3:
				return 2;
			case 5:
				return 3;
			case 10000:
				return 4;
			}
			return 5;
		}
		return 0;
	}

	/**
	 * Inverse of the type 2 mapping for preset rows 1 to 4. Row 0 and every other row, including
	 * the custom row 5, give 0.
	 */
	private int getSnoozeCount(int position) {
		switch (position) {
		case 1:
			return 1;
		case 2:
			return 3;
		case 3:
			return 5;
		case 4:
			return 10000;
		}
		return 0;
	}

	/**
	 * Pushes stored values into the rows. It runs from onResume, so values saved while the screen
	 * was away show when it returns. The defaults here must match the ones the dialogs use when
	 * they read the same keys.
	 */
	private void loadPreference() {
		// Timer Picker Style
		if (saveData.getBoolean("switch_timer_picker_style", true)) {
			timerPickerStyle.setSummary(R.string.new_timer_format_summar);
		} else {
			timerPickerStyle.setSummary(R.string.old_timer_format_summar);
		}

		// isVibrate
		vibration.setChecked(saveData.getBoolean("viberate_staus", true));

		// RingTone
		String _default = mDefaultAlarmRingtoneUri.toString();

		// Falls back to the "Default" sentinel when no ringtone is stored; the shown name comes
		// from MyMusicManager.
		String ringtoneUri = saveData.getString("ringtone_uri", _default);
		String messageTone = MyMusicManager.getMusicName(this, ringtoneUri);
		ringtone.setSummary(messageTone);

		// Ringtone Length
		int ringtoneDuration = saveData.getInt("ringtone_duration", 60);
		ringtoneLength.setSummary(ringtoneDuration + " s");

		// VolUme
		try {
			// getFloat throws ClassCastException when the key holds another type. The catch then
			// rewrites the key as 0.5 and shows 50%.
			float volume = saveData.getFloat("volume", 0.5f);
			setVolume.setSummary((int) (volume * 100) + "%");
		} catch (Exception e) {
			editor.remove("volume");
			editor.putFloat("volume", 0.5f);
			editor.commit();
			setVolume.setSummary("50%");
		}
		// Snooze Duration
		// set Snooze Time
		snoozeDuration.setSummary(EnumManager.SnoozeTime.getSnoozeTimeString(EnumManager.SnoozeTime.getSnoozePosition(saveData.getInt(
				"snooze_duration_time", 5))));

		// Timer clock early ring
		long timerClockEarlyRingTime = saveData.getLong("timer_clock_early_ring", 0);
		// Stored seconds become whole minutes. 300 s gives 5 and the five-minute label; 5400 s
		// gives 90 and an hours-and-minutes label.
		setEarlyringPation((int) (timerClockEarlyRingTime / 60));

		// Timer clock repeat count
		int timerClockRepeatTime = saveData.getInt("timer_clock_snooze_count", AlarmInfo.SNOOZE_COUNT);
		// 10000 is the value stored for the "always" row and 0 the value for no repeat, the same
		// values openSnoozeDialog writes.
		if (timerClockRepeatTime == 10000) {
			timerClockSnoozeCount.setSummary(getString(R.string.always));
		} else if (timerClockRepeatTime == 0) {
			timerClockSnoozeCount.setSummary(getString(R.string.no_repeat));
		} else {
			timerClockSnoozeCount.setSummary(timerClockRepeatTime + " " + getString(R.string.times));
		}
		ringInSilentMode.setChecked(saveData.getBoolean("ring_in_silent_mode", true));
		timerRingFadeIn.setChecked(saveData.getBoolean("timer_ring_fade_in", true));
		alarmInPhoneCall.setChecked(saveData.getBoolean("alarm_in_phone_call", true));
		textToSpeech.setChecked(saveData.getBoolean("text_to_speech", true));
		flashesLedWhenAlarm.setChecked(saveData.getBoolean("flashesLedWhenAlarm", true));
	}

	/**
	 * The seek bar value is the ringtone length in seconds. A stored 0 opens the bar at 60, and OK
	 * saves a 0 as 60, so this dialog never stores a zero length.
	 */
	private void openRingtoneLengthDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.set_ringtone_length, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setTitle(R.string.set_ringtone_length);

		final TextView textRingtone = (TextView) v.findViewById(R.id.TextRingtoneLength);
		final SeekBar seekBarRingtoneLength = (SeekBar) v.findViewById(R.id.SeekBarRingtoneLength);

		int ringtoneDuration = saveData.getInt("ringtone_duration", 60);
		if (ringtoneDuration == 0) {
			seekBarRingtoneLength.setProgress(60);
		} else {
			seekBarRingtoneLength.setProgress(ringtoneDuration);
		}
		textRingtone.setText(getString(R.string.current_ringtone_length) + " " + seekBarRingtoneLength.getProgress() + " S");
		seekBarRingtoneLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				textRingtone.setText(getString(R.string.current_ringtone_length) + " " + seekBarRingtoneLength.getProgress() + " S");
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int progress = seekBarRingtoneLength.getProgress();
				if (progress == 0) {
					progress = 60;
				}

				ringtoneLength.setSummary(progress + " S");
				editor.putInt("ringtone_duration", progress);
				editor.commit();
			}
		});
		builder.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Takes minutes. The preset values 0, 1, 3, 5 and 10 use their own labels. Any other value is
	 * split into hours and minutes: 90 gives 1 and 30, shown as "1" + h + "30" + m with no space
	 * between them.
	 */
	private void setEarlyringPation(int value) {
		if (value == 0) {
			timerClockEarlyRing.setSummary(getString(R.string.on_time));
		} else if (value == 1) {
			timerClockEarlyRing.setSummary(getString(R.string.m1_minute));
		} else if (value == 3) {
			timerClockEarlyRing.setSummary(getString(R.string.m3_minute));
		} else if (value == 5) {
			timerClockEarlyRing.setSummary(getString(R.string.m5_minute));
		} else if (value == 10) {
			timerClockEarlyRing.setSummary(getResources().getString(R.string.m10_minute));
		} else {
			int Hour = value / 60;
			int Minute = value % 60;
			String str = Hour + getString(R.string.h) + Minute + getString(R.string.m);
			timerClockEarlyRing.setSummary(str);
		}
	}

	/**
	 * Row 0 is the new picker style and row 1 the old one, so the stored flag is flipped with
	 * result ^ 1 to get the checked row. A stored true gives 1 ^ 1 = 0.
	 */
	private void setisShowSec() {
		int result = saveData.getBoolean("switch_timer_picker_style", true) ? 1 : 0;
		new AlertDialog.Builder(this).setTitle(getString(R.string.new_timer_format))
				.setSingleChoiceItems(getResources().getStringArray(R.array.new_timer_format), result ^ 1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						default:
							break;
						case 0:
							timerPickerStyle.setSummary(R.string.new_timer_format_summar);
							editor.putBoolean("switch_timer_picker_style", true);
							editor.commit();
							break;
						case 1:
							timerPickerStyle.setSummary(R.string.old_timer_format_summar);
							editor.putBoolean("switch_timer_picker_style", false);
							editor.commit();
							break;
						}
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Free-form snooze count built from two digit wheels, reached from row 5 of openSnoozeDialog.
	 * It writes the count itself, because that row stores nothing.
	 */
	private void snoozeCountCustomDialog() {
		saveData.getInt("timer_clock_snooze_count", 0);

		View view = getLayoutInflater().inflate(R.layout.custom_number_picker_dialog,
				(ViewGroup) findViewById(R.id.custom_number_picker_dialog));
		final CustomNumberPicker mNaumberPicker = (CustomNumberPicker) view
				.findViewById(R.id.custom_number_picker);
		new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int NumberTens = mNaumberPicker.getNumberTens();
						int NumberOnes = mNaumberPicker.getNumberOnes();
						mNaumberPicker.setNumber(NumberTens, NumberOnes);
						// The two digits combine as tens and ones: tens 2 and ones 5 give 25,
						// which is stored as is.
						int repeatCount = NumberTens * 10 + NumberOnes;
						String str;
						// A zero count is shown as no repeat and stored as 0.
						if (repeatCount == 0) {
							str = getString(R.string.no_repeat);
							timerClockSnoozeCount.setSummary(str);
						} else {
							str = repeatCount + getString(R.string.times);
							timerClockSnoozeCount.setSummary(str);
						}
						editor.putInt(
								"timer_clock_snooze_count",
								repeatCount);
						editor.commit();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled.
		if (resultCode != RESULT_OK)
			return;

		Bundle b = new Bundle();
		b = data.getExtras();
		String tone = b.getString("ringtoneUri");
		// A tone is saved only when the returned extras set isTimerOrClock. An empty or "Silent"
		// tone is stored as the "Silent" sentinel and "Default" as its own sentinel. Any other
		// tone is stored as its URI string, with its music name as the summary.
		if (b.getBoolean("isTimerOrClock")) {
			if (tone.equals("") || tone.equals("Silent")) {
				editor.putString("ringtone_uri", "Silent");
				editor.commit();
				ringtone.setSummary(R.string.silent);
			} else if (tone.equals("Default")) {
				editor.putString("ringtone_uri", "Default");
				editor.commit();
				ringtone.setSummary(R.string.default_ringtone);

			} else {
				String messageTone = MyMusicManager.getMusicName(this, tone);
				editor.putString("ringtone_uri", tone);
				editor.commit();
				ringtone.setSummary(messageTone);
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The theme must be set before super.onCreate so the views created there use it.
		setTheme(ThemeSettings.getTheme());
		super.onCreate(icicle);
		timers4MePlus = (Timers4MePlus) getApplicationContext();
		timers4MePlus.addActivity(SettingsDefaultTimer.this);
		// The hierarchy is inflated before findPreference, which looks the rows up in it.
		addPreferencesFromResource(R.xml.settings_default_timer);
		findPreference();

		// Opened here and not in field initializers, because the activity's context is attached
		// only after construction.
		saveData = getSharedPreferences(Timers4MePlus.PREFS_NAME, MODE_PRIVATE);
		mSecretSaveData = getSharedPreferences(Timers4MePlus.SECRET_PREFS_NAME, MODE_PRIVATE);
		// One editor serves the whole screen. Every handler puts its value through it and then
		// commits.
		editor = saveData.edit();
		mSecretEditor = mSecretSaveData.edit();
		mDefaultAlarmRingtoneUri = Uri.parse("Default");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timers4MePlus.scheduledBackgroundService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the screen wake lock that onResume may have taken.
		alarmAlertWakeLock.release();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference == timerPickerStyle) {
			setisShowSec();
		}

		else if (preference == vibration) {
			editor.putBoolean("viberate_staus", vibration.isChecked());
			editor.commit();
		}

		else if (preference == ringtone) {
			// The picker's reply arrives in onActivityResult; 3333 is the request code sent with
			// it.
			Intent j = new Intent(SettingsDefaultTimer.this, SelectedRingtone.class);
			j.putExtra("timerId", 0);
			j.putExtra("isTimerOrClock", true);
			j.putExtra("flag", "timer");
			startActivityForResult(j, 3333);
		} else if (preference == ringtoneLength) {
			openRingtoneLengthDialog();
		}

		else if (preference == setVolume) {
			openVolumeDialog();
		}

		else if (preference == snoozeDuration) {
			showSetsnoozeTimeDialog();
		}

		// Timer clock early ring
		else if (preference == timerClockEarlyRing) {
			openEarlyDialog();
		}

		// Timer clock snooze count
		else if (preference == timerClockSnoozeCount) {
			openSnoozeDialog();
		} else if (preference == ringInSilentMode) {
			editor.putBoolean("ring_in_silent_mode", ringInSilentMode.isChecked());
			editor.commit();
		} else if (preference == timerRingFadeIn) {
			editor.putBoolean("timer_ring_fade_in", timerRingFadeIn.isChecked());
			editor.commit();
		} else if (preference == alarmInPhoneCall) {
			editor.putBoolean("alarm_in_phone_call", alarmInPhoneCall.isChecked());
			editor.commit();
		} else if (preference == textToSpeech) {
			editor.putBoolean("text_to_speech", textToSpeech.isChecked());
			editor.commit();
		} else if (preference == flashesLedWhenAlarm) {
			editor.putBoolean("flashesLedWhenAlarm", flashesLedWhenAlarm.isChecked());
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
		// This setting defaults to true, so the screen stays on unless it has been turned off.
		if (saveData.getBoolean("keep_screen_on", true)) {
			alarmAlertWakeLock.acquireScreenWakeLock(this);
		}
		mGoogleAccount = mSecretSaveData.getString("GoogleAccount", null);
		mGooglePassword = mSecretSaveData.getString("GooglePassword", null);

		// Refreshes the rows each time the screen comes back, once the preference files opened in
		// onCreate are ready.
		loadPreference();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stored seconds are turned into minutes to choose the checked row: 180 s gives 3 minutes and
	 * row 2. Preset rows store their minutes times 60. Row 5 opens the custom picker, which saves
	 * on its own OK.
	 */
	public void openEarlyDialog() {
		int result = getDialogItemPosition((int) saveData.getLong("timer_clock_early_ring", 0) / 60, 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.early_ring));
		builder.setSingleChoiceItems(R.array.early_ring, result, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (0 == item) {
					editor.putLong("timer_clock_early_ring", 0);
					timerClockEarlyRing.setSummary(getResources().getString(R.string.on_time));
				} else if (1 == item) {
					editor.putLong("timer_clock_early_ring", 60);
					timerClockEarlyRing.setSummary(getResources().getString(R.string.m1_minute));
				} else if (2 == item) {
					editor.putLong("timer_clock_early_ring", 60 * 3);
					timerClockEarlyRing.setSummary(getResources().getString(R.string.m3_minute));
				} else if (3 == item) {
					editor.putLong("timer_clock_early_ring", 60 * 5);
					timerClockEarlyRing.setSummary(getResources().getString(R.string.m5_minute));
				} else if (4 == item) {
					editor.putLong("timer_clock_early_ring", 60 * 10);
					timerClockEarlyRing.setSummary(getResources().getString(R.string.m10_minute));
				} else if (5 == item) {
					earlyRingCustomDiaLog();
				}
				// Commits whatever the chosen branch put. For row 5, nothing from this dialog is
				// pending.
				editor.commit();
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, null).show();
	}

	public void openSnoozeDialog() {
		// The checked row comes from the stored count: 5 gives row 3 and 10000 gives row 4. A
		// count with no preset row, such as 7, checks the custom row.
		int result = getDialogItemPosition(saveData.getInt("timer_clock_snooze_count", AlarmInfo.SNOOZE_COUNT), 2);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.snooze_count));
		builder.setSingleChoiceItems(R.array.snooze_count, result, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String s;
				if (4 == item) {
					timerClockSnoozeCount.setSummary(getResources().getString(R.string.always));
				} else if (0 == item) {

					timerClockSnoozeCount.setSummary(getResources().getString(R.string.no_repeat));
				} else if (5 == item) {
					snoozeCountCustomDialog();
				} else {

					// Rows 1 to 3 give 1, 3 or 5 times, and a count of 1 uses its own singular
					// label.
					s = getSnoozeCount(item) + getString(R.string.times);
					if (getSnoozeCount(item) == 1) {
						s = getString(R.string.one_times);
					}
					timerClockSnoozeCount.setSummary(s);
				}
				// The custom row stores nothing here. The custom dialog writes the count when its
				// OK is pressed.
				if (5 != item) {
					editor.putInt("timer_clock_snooze_count", getSnoozeCount(item));
				}
				editor.commit();
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Volume is stored as a 0 to 1 fraction, but the seek bar works in sevenths. The bar opens at
	 * (int)(volume * 7), so the default 0.5 opens at step 3.
	 */
	public void openVolumeDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.set_volume, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setTitle(R.string.volume_setting);
		final SeekBar seekBarvolume = (SeekBar) v.findViewById(R.id.SeekBarVolume);

		final float volume = saveData.getFloat("volume", 0.5f);
		seekBarvolume.setProgress((int) (volume * 7));
		final TextView textVolume = (TextView) v.findViewById(R.id.TextVolume);
		textVolume.setText(getString(R.string.current_volume) + ":" + ((int) (volume * 100)) + "%");
		seekBarvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
				// Live label while dragging. Step 5 shows 5 / 7 * 100 = 71.4, cut to 71%.
				textVolume.setText(getString(R.string.current_volume) + ": " + (int) (progress / 7f * 100) + "%");
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Progress is turned back into a 0 to 1 fraction. For example, progress 3 saves
				// 0.4285… and shows "42%". An untouched bar keeps the stored volume.
				int progress = seekBarvolume.getProgress();
				float newVolume = progress == (int) (volume * 7) ? volume : progress / 7f;
				setVolume.setSummary((int) (newVolume * 100) + "%");
				editor.putFloat("volume", newVolume);
				editor.commit();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Wraps the requested layout in a toolbar container: the layout is inflated into
		// content_wrapper, and the whole container becomes the window content. The new
		// LinearLayout only supplies layout params, because attach is false.
		final ViewGroup mContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, new LinearLayout(this), false);
		toolbar = (Toolbar) mContainer.findViewById(R.id.settings_toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation finishes this screen and opens Preferences as a new activity.
				SettingsDefaultTimer.this.finish();
				Intent intent = new Intent(SettingsDefaultTimer.this, Preferences.class);
				SettingsDefaultTimer.this.startActivity(intent);
			}
		});
		toolbar.setTitle(getResources().getString(R.string.default_timer));
		toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
		// Toolbar and status bar share one colour, chosen by themeID: actionbar when it is true,
		// actionbar_night otherwise.
		if (ThemeSettings.themeID) {
			toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
			StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
		} else {
			toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
			StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
		}

		final ViewGroup mContentView = (ViewGroup) mContainer.findViewById(R.id.content_wrapper);
		LayoutInflater.from(this).inflate(layoutResID, mContentView, true);
		getWindow().setContentView(mContainer);
	}

	/**
	 * EnumManager.SnoozeTime converts between row positions and stored values in both directions.
	 * The stored value defaults to 5 when nothing is saved.
	 */
	protected void showSetsnoozeTimeDialog() {
		int position = EnumManager.SnoozeTime.getSnoozePosition(saveData.getInt("snooze_duration_time", 5));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_snooze_time);
		builder.setSingleChoiceItems(R.array.array_snooze_duration, position, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The chosen row is turned into the value to store, and the same row picks the
				// summary label.
				int snoozeTime = EnumManager.SnoozeTime.getSnoozeTime(item);
				// Save in shared preferences
				snoozeDuration.setSummary(EnumManager.SnoozeTime.getSnoozeTimeString(item));
				editor.putInt("snooze_duration_time", snoozeTime);
				editor.commit();
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, null).show();
	}

}
