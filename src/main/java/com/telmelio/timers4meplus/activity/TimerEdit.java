/*
 * Lets the user create or edit one countdown timer on a preference screen with Start, Save and
 * Cancel buttons. The intent extra "ID" picks the mode. -1 builds defaults from the shared
 * settings file; any other value loads that database row into two AlarmInfo objects:
 * mOriginalAlarmInfo, kept as the baseline, and mEditAlarmInfo, which the dialogs and child-screen
 * results change. The three child-screen results (request codes 5555, 6666, 7777) also refresh a
 * row summary and mirror their values into the mBundle preferences file. The duration is not
 * edited here; it is derived from intent extras. Start and Save call saveItem, which runs
 * saveTimer to insert or update the row, task timers and status cache, then returns to AlarmList.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.customnumberpicker.CustomNumberPicker;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.DialogAdapter;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.AlarmStatusInfo;
import com.telmelio.timers4meplus.provider.DestoryActivity;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.publicfunction.EnumManager.EnumCategory;
import com.telmelio.timers4meplus.publicfunction.EnumManager.SnoozeTime;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Built on PreferenceActivity, so its rows come from the timer_prefs XML and clicks on them arrive
 * in onPreferenceTreeClick. The buttons and the timer text use their own anonymous listeners set
 * in findViews, so the View.OnClickListener method here has no body.
 */
public class TimerEdit extends PreferenceActivity implements View.OnClickListener {

	/**
	 * onActivityResult dispatches on this code and on the literal codes 5555 (category), 6666
	 * (ringtone) and 7777 (advanced), which onPreferenceTreeClick passes to
	 * startActivityForResult.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 4321;

	/**
	 * Working copy. Every edit made on this screen goes here, and saveTimer writes it to the
	 * database.
	 */
	private AlarmInfo mEditAlarmInfo;
	/**
	 * The state when the screen opened. An ID of -1 marks a new timer. saveTimer compares its
	 * total time, status and repeat count with mEditAlarmInfo to choose how to store the edit.
	 */
	private AlarmInfo mOriginalAlarmInfo;
	private AlarmInfo mTriggerAlarmInfo;

	private TimerManager mTimerManager;
	private SharedPreferences mSharedPreferences;
	/**
	 * Written with commit after each child-screen result and with apply on back; saveTimer clears
	 * every key in it once a save finishes.
	 */
	private SharedPreferences mBundle;

	private TextView mTimerTime;
	private Button mBtnCancel;
	private Button mBtnStart;
	private Button mBtnSave;


	private BaseAdapter mTimerAdapter;

	/**
	 * Set by the Start and Save buttons just before saveItem. For an existing timer whose duration
	 * is unchanged, saveTimer picks its branch from these flags.
	 */
	private Boolean isStartBtn = false;
	private Boolean isSaveBtn = false;
	int timeSave;
	/**
	 * Taken from the intent extra "ID"; -1 means a new timer. After saveTimer inserts a new timer,
	 * it holds the inserted row's id.
	 */
	private int mId;
	private EditText mEditMessage;

	private Preference mRingSettingPref;
	private Preference mAdvancedPref;
	private Preference mCategoryPref;
	private Preference mTimerDescriptionPref;
	private Preference mRepeatPref;
	private Preference mTriggerPref;
	private CheckBoxPreference mAlarmOnPref;

	private List<AlarmInfo> mAlarmInfos = new ArrayList<AlarmInfo>();
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

	private SeekBar seekBarVolume;
	private int hourValue;
	private int minuteValue;
	private int secondValue;
	private int dayValue;
	private String mTitle;
	private int mTotalTime;
	private int mTriggerPosition;
	private Timers4MePlus timers4MePlus;
	/**
	 * Timer length in seconds, derived from the intent extras. A value of 0 makes saveItem refuse
	 * to save.
	 */
	private int mAddNewTimerTotalTime;
	private int mTriggerId;
	private Toolbar toolbar;

	/**
	 * Reads ThemeSettings.themeID; when it is true, the divider gets the light color. It uses
	 * findViewById, so it runs in onCreate after the preference layout exists.
	 */
	private void detectTheme() {
		if (ThemeSettings.themeID == true) {
			findViewById(R.id.div).setBackgroundColor(
					getResources().getColor(R.color.default_divider_color_light));
		}
	} 

	private CharSequence[] mStrAllTimers;

	/**
	 * Splits the total seconds into days, hours, minutes and seconds for display. For example,
	 * 90061 s gives day 1, hour 25-24=1, minute 1501%60=1, second 1. The result is the timer's
	 * message followed by the formatted time in parentheses.
	 */
	private String formateTriggerTimerInfo(AlarmInfo alarmInfo) {
		int totalTime = alarmInfo.getTotalTime();
		int day = totalTime / (24 * 3600);
		// Subtracting the whole days keeps the hour in 0-23, so 25 h total shows as 1 day and 1
		// hour.
		int hour = totalTime / 3600 - day * 24;
		int minute = (totalTime / 60) % 60;
		int second = totalTime % 60;
		return alarmInfo.getMessage() + "("
				+ TimeFormatter.getTotalTimeTest(day, hour, minute, second, this) + ")";
	}

	/**
	 * The zero check reads the value left by updateTimerTime and updatePrefs in onCreate, not the
	 * value computed below. Saving a zero-length timer only shows the time_is_null dialog.
	 */
	private void saveItem() {
		if (mAddNewTimerTotalTime == 0) {
			DialogAdapter mDialog = new DialogAdapter(this);
			mDialog.createDialog(this.getString(R.string.time_is_null), R.string.ok);
		} else {

			// The extras are read again on every call rather than cached, so this and the two
			// other copies of the rule always agree.
			Bundle bundle = this.getIntent().getExtras();
			int day, hour, minute, second, beforeTotalTime, displayMark;
			day = bundle.getInt("day");
			hour = bundle.getInt("hour");
			minute = bundle.getInt("minute");
			second = bundle.getInt("second");
			beforeTotalTime = bundle.getInt("beforeTotalTime");
			displayMark = bundle.getInt("displayMark");
			// Only an existing timer with displayMark 2 reuses beforeTotalTime. Every other case,
			// new timers included, sums the fields: 0 d, 1 h, 2 m, 3 s gives 3600+120+3 = 3723 s.
			if (mId != -1 && displayMark == 1) {
				mAddNewTimerTotalTime = day * 24 * 3600 + hour * 3600 + minute * 60 + second;
			} else if (mId != -1 && displayMark == 2) {
				mAddNewTimerTotalTime = beforeTotalTime;
			} else {
				mAddNewTimerTotalTime = day * 24 * 3600 + hour * 3600 + minute * 60 + second;
			}

			// The total must be set before saveTimer. saveTimer compares it with the baseline and
			// derives end times and remaining time from it.
			mEditAlarmInfo.setTotalTime(mAddNewTimerTotalTime);
			saveTimer();

			// This runs after saveTimer has ended with its own call that passes a STOP AlarmInfo
			// for the same id. The values held by mEditAlarmInfo are therefore the last ones
			// passed through this call.
			timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(mEditAlarmInfo);
			// As on the delete and toolbar-home paths, AlarmList is started before
			// DestoryActivity.destroyActivityALL is called.
			startActivity(new Intent(TimerEdit.this, AlarmList.class));
			DestoryActivity.destroyActivityALL();

		}
	}

	/**
	 * Joins the four labelled values into one summary for the advanced row. Both updatePrefs and
	 * the 7777 result call it, so both show the same layout.
	 */
	private void setAdvancedFeaturesSummary(String triggerTimerInfo, String earlyRing,
			String snoozeCount, String snoozeDuration) {

		String triggerText = getString(R.string.trigger) + ": ";
		String earlyringText = getString(R.string.early_ring) + ": ";
		String snoozeCountText = getString(R.string.snooze_count) + ": ";
		String snoozeDurationText = getString(R.string.snooze_duration) + ": ";
		// Despite its name, this is a " | " separator, so the summary stays on one line.
		String newline = " | ";

		String summary = triggerText + triggerTimerInfo + newline + earlyringText + earlyRing
				+ newline + snoozeCountText + snoozeCount + newline + snoozeDurationText
				+ snoozeDuration;
		mAdvancedPref.setSummary(summary);
	}

	/**
	 * earlyringPosition is the early ring in whole minutes. 0, 1, 3, 5 and 10 get fixed labels;
	 * anything else, and any value that is not a whole minute, is spelled out from the seconds
	 * value, so 90 s gives 0h1m30s and 150 s gives 0h2m30s.
	 */
	private String setEarlyringPation(int earlyringPosition, long earlyRing) {
		String time = "";
		// For example, 61 s has position 1, yet it is spelled out as 0h1m1s instead of taking the
		// one-minute label.
		if (earlyRing % 60 != 0)
			earlyringPosition = -1;
		if (earlyringPosition == 0)
			time = this.getString(R.string.on_time);
		else if (earlyringPosition == 1)
			time = this.getString(R.string.m1_minute);
		else if (earlyringPosition == 3)
			time = this.getString(R.string.m3_minute);
		else if (earlyringPosition == 5)
			time = this.getString(R.string.m5_minute);
		else if (earlyringPosition == 10)
			time = this.getString(R.string.m10_minute);
		else {
			// For example, 3900 s (position 65, no fixed label) gives hour 1, minusHour 300,
			// minute 5, second 0, so it prints 1h5m0s.
			int totalSecond = (int) earlyRing;
			int hour = totalSecond / 3600;
			int minusHour = (int) (earlyRing - hour * 3600);
			int minute = minusHour / 60;
			int second = totalSecond - hour * 3600 - minute * 60;
			time = hour + this.getString(R.string.h) + minute + this.getString(R.string.m) + second + this.getString(R.string.s);
		}

		return time;
	}

	/**
	 * Builds a new timer from the defaults in the shared settings file. Fixed values are the TIMER
	 * category, its localized name as the message, no repeats, trigger mode 0 and label color -1.
	 * onCreate calls it twice for a new timer, so the baseline and the working copy are separate
	 * objects.
	 */
	private AlarmInfo setNewAlarmInfo() {
		AlarmInfo alarmInfo = new AlarmInfo();

		alarmInfo.setCategory(timers4MePlus.getCategoryById(EnumCategory.TIMER.getValue()));
		alarmInfo.setRepeatTimes(0);
		alarmInfo.setMessage(EnumCategory.TIMER.getLocalCategoryName(this));
		alarmInfo.setRingtoneUri(mSharedPreferences.getString("ringtone_uri", "Default"));
		alarmInfo.setVibrate(mSharedPreferences.getBoolean("viberate_staus", true));
		// The stored boolean picks ACTIVE or STOP; it defaults to ACTIVE when the key is absent.
		alarmInfo.setAlarmStatus(mSharedPreferences.getBoolean("active_status", true) ? AlarmStatus.ACTIVE
				: AlarmStatus.STOP);
		alarmInfo.setLabelColor(-1);
		alarmInfo.setTriggerMode(0);

		// The stored volume is a fraction, scaled to an integer percent: the 0.5 default becomes
		// 50.
		alarmInfo.setVolume((int) (100 * mSharedPreferences.getFloat("volume", 0.5f)));
		alarmInfo.setRingDuration(mSharedPreferences.getInt("ringtone_duration", 60));

		// The setting holds minutes and AlarmInfo holds seconds, so the default of 5 becomes 300.
		alarmInfo.setSnoozeDuration(mSharedPreferences.getInt("snooze_duration_time", 5) * 60);
		alarmInfo.setRingInSilent(mSharedPreferences.getBoolean("ring_in_silent_mode", true));
		alarmInfo.setRingInPhoneCall(mSharedPreferences.getBoolean("alarm_in_phone_call", true));
		alarmInfo.setReadLableInRing(mSharedPreferences.getBoolean("text_to_speech", true));
		alarmInfo.setRingFadeIn(mSharedPreferences.getBoolean("timer_ring_fade_in", true));
		alarmInfo.setRingLed(mSharedPreferences.getBoolean("flashesLedWhenAlarm", true));

		alarmInfo.setEarlyRing(mSharedPreferences.getLong("timer_clock_early_ring", 0));
		alarmInfo.setSnoozeCount(mSharedPreferences.getInt("timer_clock_snooze_count",
				AlarmInfo.SNOOZE_COUNT));
		return alarmInfo;
	}

	/**
	 * booleanSettings must follow this order: vibrate, ring in silent, ring in phone call, read
	 * label, fade in, LED. Vibration always appears as on or off; the other five appear only when
	 * true. The text order (vibrate, fade in, silent, phone call, label, LED) differs from the
	 * array order.
	 */
	private void setRingtoneSummery(String ringtoneName, String ringDuration, String volume,
			boolean[] booleanSettings) {

		String newline = " | ";
		String Vibrate = booleanSettings[0] ? getString(R.string.vibration_on) + newline
				: getString(R.string.vibration_off) + newline;
		String ringInSilent = booleanSettings[1] ? getString(R.string.alarm_in_silent_mode) + newline
				: "";
		String ringInPhoneCall = booleanSettings[2] ? getString(R.string.Alarm_in_phone_call)
				+ newline : "";
		String readLabel = booleanSettings[3] ? getString(R.string.text_to_speech_label) + newline
				: "";
		String fadein = booleanSettings[4] ? getString(R.string.ring_fade_in) + newline : "";
		// The LED text is the last possible item, so it ends with a space instead of the
		// separator.
		String blinkLight = booleanSettings[5] ? getString(R.string.flashes_led_when_ring) + " "
				: "";
		String ringtoneText = getString(R.string.ringtone) + ":";
		String ringDurationText = getString(R.string.ringtone_length) + ":";
		String volumeText = getString(R.string.volume_setting) + ":";

		String summary = ringtoneText + ringtoneName + newline + ringDurationText + ringDuration
				+ newline + volumeText + volume + newline + Vibrate + fadein + ringInSilent
				+ ringInPhoneCall + readLabel + blinkLight;
		mRingSettingPref.setSummary(summary);
	}

	/**
	 * The dialog starts with the current description. OK stores the text in mEditAlarmInfo and the
	 * row summary only; mBundle gets it later from onBackPressed. Cancel leaves everything
	 * unchanged.
	 */
	private void showSetTimerDescriptionDialog(Context context) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View textEntryView = inflater.inflate(R.layout.change_timer_description, null);
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setView(textEntryView);
		ad.setTitle(R.string.alarm_notes);

		final EditText editMessage = (EditText) textEntryView
				.findViewById(R.id.EditTextMessage);
		editMessage.setText(mEditAlarmInfo.getTimerDescriptionString());

		ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
				String timerDes = editMessage.getText().toString();
				mEditAlarmInfo.setTimerDescriptionString(timerDes);
				mTimerDescriptionPref.setSummary(timerDes);

			}
		});

		ad.setNegativeButton(R.string.cancel, null);

		ad.create().show();

	}

	/**
	 * Reads two digits from the picker and combines them as tens and ones, so 1 and 2 give 12
	 * repeats.
	 */
	private void showSetTimerRepeatDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_number_picker_dialog,
				(ViewGroup) findViewById(R.id.custom_number_picker_dialog));

		final CustomNumberPicker picker = (CustomNumberPicker) layout
				.findViewById(R.id.custom_number_picker);

		new AlertDialog.Builder(this).setView(layout)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						int numberTens = picker.getNumberTens();
						int numberOnes = picker.getNumberOnes();
						picker.setNumber(numberTens, numberOnes);
						int timerRepeat = numberTens * 10 + numberOnes;
						mEditAlarmInfo.setRepeatTimes(timerRepeat);
						// Counts other than 0 and 1 mark the timer as a task timer and show the
						// count. 0 or 1 shows the no-repeat text and leaves the task-timer flag as
						// it was.
						if (timerRepeat != 1 && timerRepeat != 0) {
							mEditAlarmInfo.setTaskTimer(1);
							mRepeatPref.setSummary(getString(R.string.repeat_number) + ":"
									+ timerRepeat);
						} else {
							mRepeatPref.setSummary(getString(R.string.no_repeat));
						}
						// The row summaries live in the root adapter, so it must be told to redraw
						// the changed summary.
						mTimerAdapter.notifyDataSetChanged();
					}

				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Fills every row summary from alarmInfo, the baseline passed by onCreate, and seeds mBundle.
	 * Most of the seeded values come from mEditAlarmInfo, while the check-box values come from
	 * alarmInfo. In onCreate both objects were built from the same source, so they match. It also
	 * repeats the duration rule of updateTimerTime.
	 */
	private void updatePrefs(AlarmInfo alarmInfo) {

		Bundle bundle = this.getIntent().getExtras();
		int day, hour, minute, second, beforeTotalTime, displayMark;
		day = bundle.getInt("day");
		hour = bundle.getInt("hour");
		minute = bundle.getInt("minute");
		second = bundle.getInt("second");
		beforeTotalTime = bundle.getInt("beforeTotalTime");
		displayMark = bundle.getInt("displayMark");
		if (mId != -1 && displayMark == 1) {
			mAddNewTimerTotalTime = day * 24 * 3600 + hour * 3600 + minute * 60 + second;
		} else if (mId != -1 && displayMark == 2) {
			mAddNewTimerTotalTime = beforeTotalTime;
		} else {
			mAddNewTimerTotalTime = day * 24 * 3600 + hour * 3600 + minute * 60 + second;
		}
		// Set repeat summary
		int repeatTime = alarmInfo.getTaskTimer();
		// The repeat summary is keyed on the task-timer flag being 1, not on the repeat count
		// itself.
		if (repeatTime == 1) {
			mRepeatPref
					.setSummary(getString(R.string.repeat_number) + ": " + alarmInfo.getRepeatTimes());

		} else {
			mRepeatPref.setSummary(getString(R.string.never));
		}

		// set Trigger summary
		String triggerTimerInfo = "";
		// Trigger mode 1 names another timer as the trigger. Its row is loaded by id, and the
		// cursor is closed as soon as the AlarmInfo has been built from it.
		if (alarmInfo.getTriggerMode() == 1) {// timer
			int triggerTimerId = alarmInfo.getTriggerTimerId();
			Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(triggerTimerId);
			AlarmInfo triggerTimerInfoTemp = new AlarmInfo(this, cursor);
			cursor.close();
			triggerTimerInfo = formateTriggerTimerInfo(triggerTimerInfoTemp);
		} else {
			triggerTimerInfo = getString(R.string.never);
		}

		// The category row prefers the timer's message, then the category label, then the
		// localized name of the category enum.
		if (alarmInfo.getMessage() != null) {
			mCategoryPref.setSummary(alarmInfo.getMessage());
		} else if (alarmInfo.getCategory().getLabel() != null) {
			mCategoryPref.setSummary(alarmInfo.getCategory().getLabel());
		} else {
			mCategoryPref.setSummary(EnumManager.EnumCategory.getCategoryByValue(
					alarmInfo.getCategory().getId()).getLocalCategoryName(this));
		}

		// set description summary
		mTimerDescriptionPref.setSummary(alarmInfo.getTimerDescriptionString());

		String ringtoneUri = alarmInfo.getRingtoneUri();
		String ringtoneName = MyMusicManager.getMusicName(this, ringtoneUri);
		String volume = PublicFunction.formatterVolume(alarmInfo.getVolume()) + "%";

		String ringDuration;
		int ringDurationTime = alarmInfo.getRingDuration();
		// Ring duration in seconds. The order of tests matters: 0 shows "once", above 300 shows
		// "continuous", exactly 60 shows the one-minute label, and anything else shows raw
		// seconds, e.g. 30 gives "30 s".
		if (ringDurationTime == 0) {
			ringDuration = getString(R.string.once);
		} else if (ringDurationTime > 300) {
			ringDuration = getString(R.string.continu);
		} else if (ringDurationTime == 60) {
			ringDuration = getString(R.string.m1_minute);
		} else {
			ringDuration = ringDurationTime + " s";
		}
		// The snooze duration is stored in seconds and is looked up by minutes, so 300 becomes 5
		// before the position lookup.
		int snoozeDurationIndex = EnumManager.SnoozeTime.getSnoozePosition((int) (alarmInfo
				.getSnoozeDuration() / 60));
		String snoozeDurationString = getString(EnumManager.SnoozeTime
				.getSnoozeTimeString(snoozeDurationIndex));
		// The early ring is stored in seconds; dividing by 60 gives the minute position, so 180 s
		// gives position 3 and the three-minute label.
		String earlyRingString = setEarlyringPation(
				(int) (alarmInfo.getEarlyRing() / 60), alarmInfo.getEarlyRing());
		String snoozeCountString;
		int snoozeCount = alarmInfo.getSnoozeCount();
		// A count of 10000 shows "always", 0 shows no repeat, 1 shows once, and any other count
		// shows "N times".
		if (snoozeCount == 10000) {
			snoozeCountString = getString(R.string.always);
		} else if (snoozeCount == 0) {
			snoozeCountString = getString(R.string.no_repeat);
		} else if (snoozeCount == 1) {

			snoozeCountString = getString(R.string.one_times);
		} else {
			snoozeCountString = snoozeCount + " " + getString(R.string.times);
		}

		// The array order must match the parameter order expected by setRingtoneSummery.
		setRingtoneSummery(ringtoneName, ringDuration, volume, new boolean[] { alarmInfo.isVibrate(),
				alarmInfo.isRingInSilent(), alarmInfo.isRingInPhoneCall(),
				alarmInfo.isReadLableInRing(), alarmInfo.isRingFadeIn(), alarmInfo.isRingLed() });
		setAdvancedFeaturesSummary(triggerTimerInfo, earlyRingString, snoozeCountString,
				snoozeDurationString);

		// Written with commit, so the values are on disk before this method returns.
		SharedPreferences.Editor editor = mBundle.edit();
		editor.putInt("mRepeatTimes", mEditAlarmInfo.getRepeatTimes());

		editor.putInt("mCategory", mEditAlarmInfo.getCategory().getId());
		editor.putString("mIconUri", mEditAlarmInfo.getIconUri());
		editor.putString("mPhotoRealPath", mEditAlarmInfo.getPhotoRealPath());
		editor.putString("mRingtoneUri", mEditAlarmInfo.getRingtoneUri());
		editor.putInt("mRingDuration", mEditAlarmInfo.getRingDuration());
		editor.putInt("mRingVolume",
				PublicFunction.formatterVolume(mEditAlarmInfo.getVolume()));

		// save check box
		editor.putBoolean("mAlarmVibrate", alarmInfo.isVibrate());
		editor.putBoolean("mRingFadeIn", alarmInfo.isRingFadeIn());
		editor.putBoolean("mRingInSilentMode", alarmInfo.isRingInSilent());
		editor.putBoolean("mRingInPhoneCall", alarmInfo.isRingInPhoneCall());
		editor.putBoolean("mReadLableInRing", alarmInfo.isReadLableInRing());
		editor.putBoolean("mRingLed", alarmInfo.isRingLed());
		editor.putInt("mTriggerTimerId", mEditAlarmInfo.getTriggerTimerId());
		editor.putInt("mTriggerMode", mEditAlarmInfo.getTriggerMode());
		editor.putLong("mEarlyRing", mEditAlarmInfo.getEarlyRing());
		editor.putInt("mSnoozeCount", mEditAlarmInfo.getSnoozeCount());
		editor.putLong("mSnoozeDuration", mEditAlarmInfo.getSnoozeDuration());
		editor.putInt("mLabelColor", mEditAlarmInfo.getLabelColor());
		editor.putString("mMessage", mEditAlarmInfo.getMessage());
		editor.putString("mTimerDescriptionString", mEditAlarmInfo.getTimerDescriptionString());
		editor.commit();

	}

	/**
	 * Applies the same duration rule as saveItem and shows the result in the header. onCreate
	 * calls it first, so this is where mAddNewTimerTotalTime is first set.
	 */
	private void updateTimerTime() {

		Bundle bundle = this.getIntent().getExtras();
		int day, hour, minute, second, beforeTotalTime, displayMark;
		day = bundle.getInt("day");
		hour = bundle.getInt("hour");
		minute = bundle.getInt("minute");
		second = bundle.getInt("second");
		beforeTotalTime = bundle.getInt("beforeTotalTime");
		displayMark = bundle.getInt("displayMark");
		if (mId != -1 && displayMark == 1) {
			mAddNewTimerTotalTime = day * 24 * 3600 + hour * 3600 + minute * 60 + second;
		} else if (mId != -1 && displayMark == 2) {
			mAddNewTimerTotalTime = beforeTotalTime;
		} else {
			mAddNewTimerTotalTime = day * 24 * 3600 + hour * 3600 + minute * 60 + second;
		}
		mTimerTime.setText(TimeFormatter.getStanardLengthForTimer(mAddNewTimerTotalTime,
				timers4MePlus));

	}

	/**
	 * Asks for confirmation. On OK it deletes the timer row and its task-timer data by mId, shows
	 * a toast and returns to AlarmList.
	 */
	protected void deleteTimer() {

		new AlertDialog.Builder(this)
				.setMessage(R.string.delete_timer)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						mTimerManager.deleteData(mId);
						mTimerManager.deleteTaskTimerData(mId);
						String stringDelete = getString(R.string.delete);
						Toast.makeText(TimerEdit.this, stringDelete, Toast.LENGTH_SHORT).show();
						Intent it = new Intent(TimerEdit.this, AlarmList.class);
						startActivity(it);
						DestoryActivity.destroyActivityALL();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Must run after addPreferencesFromResource, because it looks rows up by their XML keys and
	 * casts each to PreferenceScreen. mTimerAdapter is the root adapter of the "timer_setting"
	 * screen, which the result handlers notify so summaries redraw. Tapping the timer text acts
	 * like Cancel.
	 */
	public void findViews() {

		mRingSettingPref = (PreferenceScreen) findPreference("timer_ringtone");
		mAdvancedPref = (PreferenceScreen) findPreference("advanced_features");
		mCategoryPref = (PreferenceScreen) findPreference("category");
		mTimerDescriptionPref = (PreferenceScreen) findPreference("editTimerDescription");
		mRepeatPref = (PreferenceScreen) findPreference("repeat");
		mTriggerPref = (PreferenceScreen) findPreference("trigger");
		mTimerAdapter = (BaseAdapter) ((PreferenceScreen) findPreference("timer_setting"))
				.getRootAdapter();

		mTimerTime = (TextView) findViewById(R.id.timer_time);

		mBtnCancel = (Button) findViewById(R.id.edit_cancel);
		mBtnStart = (Button) findViewById(R.id.edit_start);
		mBtnSave = (Button) findViewById(R.id.edit_save);

		mTimerTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TimerEdit.this.onBackPressed();

			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TimerEdit.this.onBackPressed();

			}
		});
		mBtnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				isStartBtn = true;
				// Forcing ACTIVE before saving makes saveTimer give the timer a fresh start time
				// and full remaining time.
				mEditAlarmInfo.setAlarmStatus(AlarmStatus.ACTIVE);
				saveItem();

			}
		});

		mBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				isSaveBtn = true;
				timeSave = PublicFunction.longMillSecondToInt(System.currentTimeMillis());
				// Only a new timer is forced to STOP. An existing one keeps its status so
				// saveTimer can branch on its original status.
				if (mId == -1) {
					mEditAlarmInfo.setAlarmStatus(AlarmStatus.STOP);
				}
				saveItem();
			}
		});

	}

	/**
	 * Inserts the row and takes the largest id as the new row's id, so it relies on the insert
	 * producing the highest id. The alarm is scheduled only when the timer is ACTIVE, using its
	 * total time. The id is stored on the object and returned.
	 */
	public int insertData(AlarmInfo alarmInfo) {

		timers4MePlus.myDataBaseAdapter.insertData(alarmInfo);
		int id = timers4MePlus.myDataBaseAdapter.getMaxID();
		if (alarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE) {
			mTimerManager.startAlarm(id, alarmInfo.getTotalTime());
		}
		alarmInfo.setID(id);
		return id;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled child screens leave the timer unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 5555) {

			Bundle b = data.getExtras();
			// The category screen returns the chosen category id and label. The label becomes the
			// timer's message, and the category object comes from the application by id.
			int category = b.getInt("mCategory");
			String label = b.getString("mLabel");

			mCategoryPref.setSummary(label);
			mEditAlarmInfo.setMessage(label);
			mEditAlarmInfo.setCategory(timers4MePlus.getCategoryById(category));

			String iconUri = b.getString("mIconUri");
			String photoRealPath = b.getString("mPhotoRealPath");

			mEditAlarmInfo.setIconUri(iconUri);
			mEditAlarmInfo.setPhotoRealPath(photoRealPath);

			SharedPreferences.Editor editor = mBundle.edit();
			editor.putInt("mCategory", category);
			editor.putString("mIconUri", mEditAlarmInfo.getIconUri());
			editor.putString("mPhotoRealPath", mEditAlarmInfo.getPhotoRealPath());
			// The concatenation with an empty string leaves the key as "LabelStr"; the label is
			// stored under "mLabel" as well.
			editor.putString("" + "LabelStr", label);
			editor.putString("mLabel", mEditAlarmInfo.getMessage());
			editor.commit();

			mTimerAdapter.notifyDataSetChanged();

		} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// Fill the list view with the strings the recognizer thought it
			// could have heard
			final ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// get list_layout, and find listView;
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View textEntryView = factory.inflate(R.layout.voice_list, null);

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setView(textEntryView);

			ListView listView = (ListView) textEntryView.findViewById(R.id.listView_voice);

			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, results));
			ad.setNegativeButton(R.string.cancel, null);
			final AlertDialog alertDialog = ad.create();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// With ArrayAdapter the item id equals the position, so this picks the tapped
					// result.
					String string = results.get((int) id);
					Toast.makeText(TimerEdit.this, string, Toast.LENGTH_LONG).show();
					mEditMessage.setText(string);
					alertDialog.cancel();

				}

			});
			alertDialog.show();

		} else if (requestCode == 6666) {// ringtone

			Bundle b = data.getExtras();
			String ringToneUri = b.getString("ringToneUri");
			int ringToneDuration = b.getInt("ringToneDuration");
			int ringToneVolume = b.getInt("ringToneVolume");
			boolean isVibrate = b.getBoolean("isVibrate");
			boolean isFadein = b.getBoolean("isFadein");
			boolean isRingInSilent = b.getBoolean("isRingInSilent");
			boolean isRingInPhoneCall = b.getBoolean("isRingInPhoneCall");
			boolean isReadLabel = b.getBoolean("isReadLabel");
			boolean isRingLed = b.getBoolean("isRingLed");

			String ringtoneName = MyMusicManager.getMusicName(this, ringToneUri);
			String ringDuration;
			if (ringToneDuration == 0) {
				ringDuration = getString(R.string.once);
			} else if (ringToneDuration > 300) {
				ringDuration = getString(R.string.continu);
			} else if (ringToneDuration == 60) {
				ringDuration = getString(R.string.m1_minute);
			} else {
				ringDuration = ringToneDuration + " s";
			}
			// Volumes above 100 display as "0%", e.g. 150 shows 0%, while 75 shows 75%.
			String volume = ringToneVolume > 100 ? "0" + "%" : ringToneVolume + "%";
			// The summary uses the same duration labels as updatePrefs, and the same argument
			// order as setRingtoneSummery expects.
			setRingtoneSummery(ringtoneName, ringDuration, volume, new boolean[] { isVibrate,
					isRingInSilent, isRingInPhoneCall, isReadLabel, isFadein, isRingLed });
			mEditAlarmInfo.setRingtoneUri(ringToneUri);
			mEditAlarmInfo.setRingDuration(ringToneDuration);
			mEditAlarmInfo.setVolume(ringToneVolume);
			mEditAlarmInfo.setVibrate(isVibrate);
			mEditAlarmInfo.setRingFadeIn(isFadein);
			mEditAlarmInfo.setRingInSilent(isRingInSilent);
			mEditAlarmInfo.setRingInPhoneCall(isRingInPhoneCall);
			mEditAlarmInfo.setReadLableInRing(isReadLabel);
			mEditAlarmInfo.setRingLed(isRingLed);

			// save settings
			SharedPreferences.Editor editor = mBundle.edit();
			editor.putString("mRingtoneUri", ringToneUri);
			editor.putInt("mRingDuration", ringToneDuration);
			editor.putInt("mRingVolume", ringToneVolume);
			editor.putBoolean("mAlarmVibrate", isVibrate);
			editor.putBoolean("mRingFadeIn", isFadein);
			editor.putBoolean("mRingInSilentMode", isRingInSilent);
			editor.putBoolean("mRingInPhoneCall", isRingInPhoneCall);
			editor.putBoolean("mReadLableInRing", isReadLabel);
			editor.putBoolean("mRingLed", isRingLed);
			editor.commit();

			mTimerAdapter.notifyDataSetChanged();

		} else if (requestCode == 7777) {

			Bundle b = data.getExtras();
			int triggerTimerId = b.getInt("triggertimerid");
			int triggerMode = b.getInt("triggermode");
			long early = b.getLong("earlyRing");
			int snoozeCount = b.getInt("snoozeCount");
			long snoozeDuration = b.getLong("snoozeDuration");

			String triggerTimerInfo;
			// Trigger mode 1 loads the named timer's row to show its message and length; any other
			// mode shows "never", as updatePrefs does.
			if (triggerMode == 1) {
				Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(triggerTimerId);
				AlarmInfo triggerTimerInfoTemp = new AlarmInfo(this, cursor);
				cursor.close();

				triggerTimerInfo = formateTriggerTimerInfo(triggerTimerInfoTemp);
			} else {
				triggerTimerInfo = getString(R.string.never);
			}
			// The early ring is in seconds and snooze duration is divided by 60 before the lookup,
			// matching updatePrefs, so both paths give identical summaries.
			String earlyRingString = setEarlyringPation((int) (early / 60), early);
			String snoozeCountString;
			if (snoozeCount == 10000) {
				snoozeCountString = getString(R.string.always);
			} else if (snoozeCount == 0) {
				snoozeCountString = getString(R.string.no_repeat);
			} else if (snoozeCount == 1) {
				snoozeCountString = getString(R.string.one_times);
			} else {

				snoozeCountString = snoozeCount + " " + getString(R.string.times);
			}
			int snoozeDurationIndex = EnumManager.SnoozeTime.getSnoozePosition((int) (snoozeDuration / 60));
			String snoozeDurationString = getString(SnoozeTime
					.getSnoozeTimeString(snoozeDurationIndex));

			setAdvancedFeaturesSummary(triggerTimerInfo, earlyRingString, snoozeCountString,
					snoozeDurationString);
			mEditAlarmInfo.setTriggerMode(triggerMode);
			mEditAlarmInfo.setTriggerTimerId(triggerTimerId);
			mEditAlarmInfo.setEarlyRing(early);
			mEditAlarmInfo.setSnoozeCount(snoozeCount);
			mEditAlarmInfo.setSnoozeDuration(snoozeDuration);

			// save settings
			SharedPreferences.Editor editor = mBundle.edit();
			editor.putInt("mTriggerTimerId", mEditAlarmInfo.getTriggerTimerId());
			editor.putInt("mTriggerMode", mEditAlarmInfo.getTriggerMode());
			editor.putLong("mEarlyRing", mEditAlarmInfo.getEarlyRing());
			editor.putInt("mSnoozeCount", mEditAlarmInfo.getSnoozeCount());
			editor.putLong("mSnoozeDuration", mEditAlarmInfo.getSnoozeDuration());
			editor.commit();

			mTimerAdapter.notifyDataSetChanged();

		}
	}

	@SuppressWarnings("deprecation")
	public void onBackPressed() {
		// super.onBackPressed runs first and finishes the activity. The field writes after it use
		// apply, which returns at once and writes to disk in the background.
		super.onBackPressed();
		SharedPreferences.Editor editor = mBundle.edit();
		editor.putInt("timerTextViewClick", 0);
		editor.putInt("timerTextViewClickMark", 0);
		editor.putInt("mRepeatTimes", mEditAlarmInfo.getRepeatTimes());
		// The derived duration in seconds is kept under "backPickerTime", and the two click
		// markers are reset to 0.
		editor.putInt("backPickerTime", mAddNewTimerTotalTime);
		editor.putString("mMessage", mEditAlarmInfo.getMessage());
		editor.putString("mTimerDescriptionString", mEditAlarmInfo.getTimerDescriptionString());
		editor.apply();

		// Removes this activity from the DestoryActivity map after the values are stored.
		DestoryActivity.destroyActivity(this);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeSettings.getTheme());

		// Preparing views and other initialization
		super.onCreate(savedInstanceState);
		DestoryActivity.addDestroyActivityToMap(this, false);
		mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		// values edited on this screen
		mBundle = getSharedPreferences(Timers4MePlus.BUNDLE_PREFS_NAME, 0); 
		timers4MePlus = (Timers4MePlus) getApplicationContext();

		mTimerManager = new TimerManager(this);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		mId = b.getInt("ID");

		AlarmInfo alarmInfo = null;
		if (mId == -1) { 
			alarmInfo = setNewAlarmInfo();
			alarmInfo.setID(-1);
			mEditAlarmInfo = setNewAlarmInfo();
			alarmInfo.setVolume((int) (100 * mSharedPreferences.getFloat("volume", 0.5f)));
		} else {
			Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(mId);
			try {
				if (cursor != null) {
					alarmInfo = new AlarmInfo(this, cursor);
					mEditAlarmInfo = new AlarmInfo(this, cursor);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if (alarmInfo == null || mEditAlarmInfo == null) {
				finish();
				return;
			}
			mEditAlarmInfo.getVolume();
		}
		mTotalTime = alarmInfo.getTotalTime();
		addPreferencesFromResource(R.xml.timer_prefs);
		findViews();
		detectTheme();

		updateTimerTime();
		mOriginalAlarmInfo = alarmInfo;

		updatePrefs(alarmInfo);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both go through onBackPressed, so both store the edited fields, before the
		// default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume. The screen wake lock is taken only while the screen is visible and
		// keep_screen_on is set.
		alarmAlertWakeLock.release();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Intent intent;
		Bundle bundle;
		// Each child screen receives the current values of mEditAlarmInfo under the same keys its
		// result returns, so unchanged settings round-trip. super is called for every key, handled
		// or not.
		switch ((preference.getKey())) {
		case "timer_ringtone":
			intent = new Intent(this, TimerEditRingTone.class);
			bundle = new Bundle();
			bundle.putString("ringToneUri", mEditAlarmInfo.getRingtoneUri());
			bundle.putInt("ringToneDuration", mEditAlarmInfo.getRingDuration());
			// The volume is passed through PublicFunction.formatterVolume, as in the summary and
			// in mBundle.
			bundle.putInt("ringToneVolume",	PublicFunction.formatterVolume(mEditAlarmInfo.getVolume()));

			bundle.putBoolean("isVibrate", mEditAlarmInfo.isVibrate());
			bundle.putBoolean("isFadein", mEditAlarmInfo.isRingFadeIn());
			bundle.putBoolean("isRingInSilent", mEditAlarmInfo.isRingInSilent());
			bundle.putBoolean("isRingInPhoneCall", mEditAlarmInfo.isRingInPhoneCall());
			bundle.putBoolean("isReadLabel", mEditAlarmInfo.isReadLableInRing());
			bundle.putBoolean("isRingLed", mEditAlarmInfo.isRingLed());

			intent.putExtras(bundle);
			startActivityForResult(intent, 6666);
			break;
		case "editTimerDescription":
			showSetTimerDescriptionDialog(this);
			break;
		case "advanced_features":
			intent = new Intent(this, TimerEditAdvanced.class);
			bundle = new Bundle();
			bundle.putInt("triggertimerid", mEditAlarmInfo.getTriggerTimerId());
			bundle.putInt("triggermode", mEditAlarmInfo.getTriggerMode());
			bundle.putLong("earlyRing", mEditAlarmInfo.getEarlyRing());
			bundle.putInt("snoozeCount", mEditAlarmInfo.getSnoozeCount());
			bundle.putLong("snoozeDuration", mEditAlarmInfo.getSnoozeDuration());
			intent.putExtras(bundle);
			startActivityForResult(intent, 7777);
			break;
		case "category":
			intent = new Intent(this, CategoryLabelActivity.class);
			bundle = new Bundle();

			bundle.putInt("mId", mId);
			bundle.putInt("mCategory", mEditAlarmInfo.getCategory().getId());
			// For a new timer the category screen gets an empty label, so that screen starts empty
			// instead of showing the default name; the timer keeps its message until OK.
			String labelForCategory = mEditAlarmInfo.getMessage();
			if (mId == -1) {
				labelForCategory = "";
			}
			bundle.putString("mLabel", labelForCategory);
			bundle.putString("mIconUri", mEditAlarmInfo.getIconUri());
			bundle.putString("mPhotoRealPath", mEditAlarmInfo.getPhotoRealPath());

			bundle.putString("timeroralarm", "timer");
			intent.putExtras(bundle);
			startActivityForResult(intent, 5555);

			break;
		case "repeat":
			showSetTimerRepeatDialog();
			break;
		default:
			break;
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSharedPreferences.getBoolean("keep_screen_on", false)) {
			alarmAlertWakeLock.acquireScreenWakeLock(this);
		}
	}

	/**
	 * Start times are whole seconds (onCreate's paths and the cache multiply by 1000L for
	 * milliseconds). For an ACTIVE timer started at S with 600 s total, the predicted and planned
	 * end are S+600 and the remaining time is 600. The method ends by resetting the status cache
	 * and counters and clearing mBundle.
	 */
	protected void saveTimer() {
		long currentTimeMillis = System.currentTimeMillis();
		int startTime = PublicFunction.longMillSecondToInt(currentTimeMillis);
		// Applies to new and existing timers alike. Any ACTIVE timer gets fresh timing here before
		// the branches below may adjust it.
		if (mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.ACTIVE)) {
			mEditAlarmInfo.setStartTime(startTime);
			mEditAlarmInfo.setPredictEndTime(startTime + mEditAlarmInfo.getTotalTime());
			mEditAlarmInfo.setPlanedEndTime(mEditAlarmInfo.getPredictEndTime());
			mEditAlarmInfo.setRemainTime(mEditAlarmInfo.getTotalTime());
			String stringStart = getString(R.string.start);
			Toast.makeText(this, stringStart, Toast.LENGTH_SHORT).show();
		}

		if (mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.STOP)) {
			String stringSave = getString(R.string.save);
			Toast.makeText(this, stringSave, Toast.LENGTH_SHORT).show();
		}

		
		// check mId
		if (mOriginalAlarmInfo.getID() == -1) {
			
			if(mEditAlarmInfo.getRepeatTimes()>1){
				mEditAlarmInfo.setTaskTimer(1);
				mEditAlarmInfo.setCurrentBound(1);
				
			}
			
			// The start time is set again from the clock in seconds just before the insert;
			// insertData then schedules the alarm if the status is ACTIVE.
			mEditAlarmInfo.setStartTime((long) (System.currentTimeMillis() / 1000));
			mId = insertData(mEditAlarmInfo);
			mTimerManager.updateTaskTimerByAlarmInfo(mEditAlarmInfo, mEditAlarmInfo.getRepeatTimes(),mSharedPreferences);
			if(mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.ACTIVE)){
				mEditAlarmInfo.setAlarmStatus(AlarmStatus.ACTIVE);
			}else{
				mEditAlarmInfo.setAlarmStatus(AlarmStatus.STOP);
			}

		} else {
			// An existing timer with an unchanged length. The branch depends on the original
			// status and on which button was pressed; these tests are separate ifs, not else-ifs.
			if (mOriginalAlarmInfo.getTotalTime() == mEditAlarmInfo.getTotalTime()) {
				// Saving an active timer keeps its original start, end and remaining time, so the
				// countdown continues where it was.
				if (mOriginalAlarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE && isSaveBtn == true) { 
					mEditAlarmInfo.setStartTime(mOriginalAlarmInfo.getStartTime());
					mEditAlarmInfo.setPredictEndTime(mOriginalAlarmInfo.getPredictEndTime());
					mEditAlarmInfo.setPlanedEndTime(mEditAlarmInfo.getPredictEndTime());
					mEditAlarmInfo.setRemainTime(mOriginalAlarmInfo.getRemainTime());

					mTimerManager.updateTaskTimerByParentId(mEditAlarmInfo.getID());
					timers4MePlus.myDataBaseAdapter.updateData(mEditAlarmInfo);
					timers4MePlus.putAlarmStatusInfo(new AlarmStatusInfo(mId, mEditAlarmInfo
							.getAlarmStatus(), mEditAlarmInfo.getStartTime() * 1000L,
							mEditAlarmInfo.getPredictEndTime() * 1000L, mEditAlarmInfo
									.getRemainTime(), mEditAlarmInfo.getMessage()));
				}
				// Saving a paused timer restarts it as ACTIVE from the full duration. For example,
				// with 600 s total, the cache end is now plus 600000 ms.
				if (mOriginalAlarmInfo.getAlarmStatus() == AlarmStatus.PAUSE && isSaveBtn == true) {
					mEditAlarmInfo.setAlarmStatus(AlarmStatus.ACTIVE);
					mEditAlarmInfo.setStartTime(startTime);
					mEditAlarmInfo.setPredictEndTime(startTime + mEditAlarmInfo.getTotalTime());
					mEditAlarmInfo.setPlanedEndTime(mEditAlarmInfo.getPredictEndTime());
					mEditAlarmInfo.setRemainTime(mEditAlarmInfo.getTotalTime());
					String stringStart = getString(R.string.start);
					Toast.makeText(this, stringStart, Toast.LENGTH_SHORT).show();
					timers4MePlus.myDataBaseAdapter.updateData(mEditAlarmInfo);
					timers4MePlus.putAlarmStatusInfo(new AlarmStatusInfo(mId, mEditAlarmInfo
							.getAlarmStatus(), currentTimeMillis, currentTimeMillis
							+ mEditAlarmInfo.getTotalTime() * 1000, mEditAlarmInfo.getTotalTime(),
							mEditAlarmInfo.getMessage()));
				} if (mOriginalAlarmInfo.getAlarmStatus() == AlarmStatus.STOP && isSaveBtn == true) {
					mEditAlarmInfo.setAlarmStatus(AlarmStatus.STOP);
					timers4MePlus.myDataBaseAdapter.updateData(mEditAlarmInfo);
					timers4MePlus.putAlarmStatusInfo(new AlarmStatusInfo(mId, mEditAlarmInfo
							.getAlarmStatus(), currentTimeMillis, currentTimeMillis
							+ mEditAlarmInfo.getTotalTime() * 1000, mEditAlarmInfo.getTotalTime(),
							mEditAlarmInfo.getMessage()));
					String stringSave = getString(R.string.save);
					Toast.makeText(this, stringSave, Toast.LENGTH_SHORT).show();
				}
				// Start restarts the timer from now with the full duration, whatever its original
				// status.
				if (isStartBtn == true) {
					mEditAlarmInfo.setAlarmStatus(AlarmStatus.ACTIVE);
					mEditAlarmInfo.setStartTime(startTime);
					mEditAlarmInfo.setPredictEndTime(startTime + mEditAlarmInfo.getTotalTime());
					mEditAlarmInfo.setPlanedEndTime(mEditAlarmInfo.getPredictEndTime());
					mEditAlarmInfo.setRemainTime(mEditAlarmInfo.getTotalTime());
					String stringStart = getString(R.string.start);
					Toast.makeText(this, stringStart, Toast.LENGTH_SHORT).show();
					timers4MePlus.myDataBaseAdapter.updateData(mEditAlarmInfo);
					timers4MePlus.putAlarmStatusInfo(new AlarmStatusInfo(mId, mEditAlarmInfo
							.getAlarmStatus(), currentTimeMillis, currentTimeMillis
							+ mEditAlarmInfo.getTotalTime() * 1000, mEditAlarmInfo.getTotalTime(),
							mEditAlarmInfo.getMessage()));
				}

				// With neither flag set, the edits are stored with the timing already held in
				// mEditAlarmInfo.
				if (!isStartBtn && !isSaveBtn) {
					timers4MePlus.myDataBaseAdapter.updateData(mEditAlarmInfo);
					timers4MePlus.putAlarmStatusInfo(new AlarmStatusInfo(mId, mEditAlarmInfo
							.getAlarmStatus(), mEditAlarmInfo.getStartTime() * 1000L,
							mEditAlarmInfo.getPredictEndTime() * 1000L, mEditAlarmInfo
									.getRemainTime(), mEditAlarmInfo.getMessage()));
				}

			} else {// total time changed

				// A changed length on an active or paused timer restarts it from now with the new
				// total. The status itself is not changed, so a paused timer stays PAUSE with
				// fresh times.
				if (mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.ACTIVE)
						|| mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.PAUSE)) {
					mEditAlarmInfo.setStartTime(startTime);
					mEditAlarmInfo.setPredictEndTime(startTime + mEditAlarmInfo.getTotalTime());
					mEditAlarmInfo.setLastUsedTime(startTime);
					mEditAlarmInfo.setPlanedEndTime(mEditAlarmInfo.getPredictEndTime());
					mEditAlarmInfo.setRemainTime(mEditAlarmInfo.getTotalTime());
					String stringStart = getString(R.string.start);
					Toast.makeText(this, stringStart, Toast.LENGTH_SHORT).show();
				}

				if (mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.STOP)) {
					mEditAlarmInfo.setAlarmStatus(AlarmStatus.STOP);
					String stringSave = getString(R.string.save);
					Toast.makeText(this, stringSave, Toast.LENGTH_SHORT).show();
				}

				// Every changed-length case writes the row and a cache entry timed from now, e.g.
				// 300 s gives an end of now plus 300000 ms.
				timers4MePlus.myDataBaseAdapter.updateData(mEditAlarmInfo);
				timers4MePlus.putAlarmStatusInfo(new AlarmStatusInfo(mId, mEditAlarmInfo
						.getAlarmStatus(), currentTimeMillis, currentTimeMillis
						+ mEditAlarmInfo.getTotalTime() * 1000, mEditAlarmInfo.getTotalTime(),
						mEditAlarmInfo.getMessage()));
			}
		}
		/*** UPDATE TASK TIMER */
		if (mOriginalAlarmInfo.getID() == -1) {
			if (mOriginalAlarmInfo.getRepeatTimes() != mEditAlarmInfo.getRepeatTimes()) {
				if (mOriginalAlarmInfo.getRepeatTimes() == 1) {
					mTimerManager.insertTaskTimer(mEditAlarmInfo, mEditAlarmInfo.getRepeatTimes(),
							mSharedPreferences);
				} else {
					mTimerManager.updateTaskTimerByAlarmInfo(mEditAlarmInfo,
							mEditAlarmInfo.getRepeatTimes(), mSharedPreferences);
				}
			}
		}

		// These calls use the final id and total time. The AlarmInfo passed here has status STOP
		// and the current time in seconds. The current round is reset to 1, and the task timers
		// are refreshed from the parent id.
		timers4MePlus.resetAlarmStatusInfo(mEditAlarmInfo.getID(),
				mEditAlarmInfo.getTotalTime());
		timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(new AlarmInfo(mEditAlarmInfo
				.getID(), mEditAlarmInfo.getTotalTime(), System.currentTimeMillis() / 1000,
				AlarmStatus.STOP));
		mTimerManager.resetAlarmCurrentTimes(mEditAlarmInfo.getID(), 1);
		mTimerManager.updateTaskTimerByParentId(mEditAlarmInfo.getID());
		SharedPreferences.Editor mEditor = mBundle.edit();
		// Clears every key in mBundle, so values from this edit do not carry over.
		mEditor.clear();
		mEditor.commit();
	}

	/**
	 * Every layout this activity sets, including the PreferenceActivity list, is wrapped in
	 * set_timer under a toolbar and placed in its content_wrapper. The home icon returns to
	 * AlarmList and destroys the tracked activities, and the menu provides delete.
	 */
	@Override
	public void setContentView(int layoutResID) {

		LayoutInflater inflater = LayoutInflater.from(this);
		// The throwaway LinearLayout parent with attachToRoot false lets the root's XML layout
		// parameters be read without attaching it anywhere.
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.set_timer, new LinearLayout(this), false);

		toolbar = (Toolbar) contentView.findViewById(R.id.settings_toolbar);
		toolbar.setLogo(null);
		toolbar.setNavigationIcon(R.drawable.ic_home_24dp);

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(TimerEdit.this,AlarmList.class));
					DestoryActivity.destroyActivityALL();
				}
			});
			toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
			toolbar.inflateMenu(R.menu.timer_edit_delete);

			toolbar.setTitleTextColor(getResources().getColor(R.color.actionbar_title_color));
			// When ThemeSettings.themeID is true, the toolbar and status bar use the actionbar
			// color; when it is false, they use the night color.
			if(ThemeSettings.themeID){
			toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar));
				StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar),false);

			}else{
			toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_night));
				StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night),false);

			}

		ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
		inflater.inflate(layoutResID, contentWrapper, true);

		getWindow().setContentView(contentView);

	}

	 /**
	  * The delete item opens the confirmation dialog. true is returned for every item, so any menu
	  * click counts as handled.
	  */
	 private Toolbar.OnMenuItemClickListener onMenuItemClickListener =
			 new Toolbar.OnMenuItemClickListener() {
				 @Override
				 public boolean onMenuItemClick(MenuItem menuItem) {
					 if (menuItem.getItemId() == R.id.timer_delete) {
						 deleteTimer();
						 return true;
					 }
					 return true;
				 }
			 };

}
