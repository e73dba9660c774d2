/*
 * Timer settings screen built on the framework PreferenceActivity. onCreate loads the XML, caches
 * the Preference objects and opens the settings files, and onResume refreshes every summary from
 * stored values through loadPreference. Each click goes through onPreferenceTreeClick to a dialog
 * or an activity. The dialog writes the choice through the shared editor, commits it and updates
 * the summary at once. Ringtone selection goes to SelectedRingtone, and its answer comes back in
 * onActivityResult. setContentView is overridden to wrap every layout in a toolbar frame that
 * follows the theme.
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
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.DialogAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

public class SettingsTimer extends PreferenceActivity {
	/**
	 * Two settings files, each with one editor created in onCreate. Every change in this class is
	 * written through these editors with commit.
	 */
	private SharedPreferences saveData, mSecretSaveData;
	private SharedPreferences.Editor editor, mSecretEditor;
	private Toolbar toolbar;
	private Preference vibratePattern;
	private Preference sortByTimer;
	private Preference itemClickSetting;
	private Preference displayMode;
	private CheckBoxPreference workTimerOnTop;
	private Preference timerUiStylepref;
	private Uri mDefaultAlarmRingtoneUri;
	private Preference repeatTimerRingtonePref;
	private Preference alarmFinishMode;
	private String mGoogleAccount;
	private String mGooglePassword;
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
	private Timers4MePlus timers4MePlus;
	/**
	 * Must run after addPreferencesFromResource, or every lookup returns null. The casts require
	 * these keys to be PreferenceScreen entries in settings_timer.
	 */
	private void findPreference() {
		timerUiStylepref = findPreference("timer_start_mode");
		displayMode = (PreferenceScreen) findPreference("displayMode");
		itemClickSetting = (PreferenceScreen) findPreference("itemClicksetting");
		workTimerOnTop = (CheckBoxPreference) findPreference("work_timer_on_top");
		sortByTimer = (PreferenceScreen) findPreference("default_sort_by");
		repeatTimerRingtonePref = findPreference("repeat_timer_ringtone");
		alarmFinishMode = (PreferenceScreen) findPreference("timer_finish_mode");
		vibratePattern= (PreferenceScreen) findPreference("vibratePattern");
	}

	private void loadPreference() {
		// The stored style defaults to "timer_class_style". "timer_modern_style" shows
		// toggle_mode, "timer_concise_style" shows concise_mode, and any other value shows
		// classical_mode.
		if (saveData.getString("timer_ui_style", "timer_class_style").equals("timer_modern_style")) {
			timerUiStylepref.setSummary(getString(R.string.toggle_mode));
		} else if (saveData.getString("timer_ui_style", "timer_class_style").equals("timer_concise_style")) {
			timerUiStylepref.setSummary(getString(R.string.concise_mode));
		} else {
			timerUiStylepref.setSummary(getString(R.string.classical_mode));
		}

		// Values 0 to 3 follow the order of R.array.item_menus. A value outside that range leaves
		// the summary as it was.
		switch (saveData.getInt("item_men_control", 0)) {
		case 0:
			itemClickSetting.setSummary(R.string.item_menu_timer_control);
			break;
		case 1:
			itemClickSetting.setSummary(R.string.item_menu_start_pause);
			break;
		case 2:
			itemClickSetting.setSummary(R.string.item_menu_start_stop);
			break;
		case 3:
			itemClickSetting.setSummary(R.string.item_menu_no_operation);
			break;
		}

		// Only 0 (remaining time) and 1 (elapsed time) change the summary.
		switch (saveData.getInt("display_mode", 0)) {
		case 0:
			displayMode.setSummary(R.string.remaining_time);
			break;
		case 1:
			displayMode.setSummary(R.string.elapsed_time);
			break;
		}
		// The checkbox is restored from "workTimerOnTop", the same key the click handler writes,
		// and defaults to checked.
		workTimerOnTop.setChecked(saveData.getBoolean("workTimerOnTop", true));

		sortByTimer.setSummary(sortByTimer(saveData.getInt("Sort by", 0)));

		// Two values are special: "Default" and "use_the_timer_ringtone", which is also the
		// default. Any other value is taken as a ringtone URI, and MyMusicManager turns it into a
		// display name.
		String repeatTimerRingtone = saveData.getString("repeat_timer_ringtone", "use_the_timer_ringtone");
		if (repeatTimerRingtone.equals("Default"))
			repeatTimerRingtonePref.setSummary(R.string.default_ringtone);
		else if (repeatTimerRingtone.equals("use_the_timer_ringtone")) {
			repeatTimerRingtonePref.setSummary(R.string.ues_timer_ring);
		} else {
			String testString1 = MyMusicManager.getMusicName(this, repeatTimerRingtone);
			repeatTimerRingtonePref.setSummary(testString1);
		}

		// alarm finish mode
		boolean mode = saveData.getBoolean("alarm_clock_finish_mode", true);
		if (mode == true) {
			alarmFinishMode.setSummary(R.string.button);
		} else
			alarmFinishMode.setSummary(R.string.swipe);

		// show vibrate pattern
		int pattern = saveData.getInt("vibrate_pattern", 0);
		vibratePattern.setSummary(EnumManager.VibratePattern.getVibratePatternString(pattern));
	}

	/**
	 * The request code 3333 is not checked on return. onActivityResult instead matches the
	 * "timerId" extra of the result against 1000, the value set here.
	 */
	private void repeatTimerRingtone() {
		Intent intent = new Intent(this, SelectedRingtone.class);
		intent.putExtra("timerId", 1000);
		intent.putExtra("isTimerOrClock", true);
		intent.putExtra("flag", "timer");
		startActivityForResult(intent, 3333);
	}

	/**
	 * true maps to index 0 and false to index 1, the same order as the labels built below.
	 * Choosing a label writes the boolean, updates the summary and closes the dialog.
	 */
	private void showSelectFinishMode() {
		// alarm finish mode
		int selection = 0;
		boolean mode = saveData.getBoolean("alarm_clock_finish_mode", true);
		if (mode == true) {
			selection = 0;
		} else
			selection = 1;

		final String[] selectFinishMode = { getString(R.string.button), getString(R.string.swipe) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.finish_alarm_mode);

		builder.setSingleChoiceItems(selectFinishMode, selection, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					editor.putBoolean("alarm_clock_finish_mode", true);
					editor.commit();
					alarmFinishMode.setSummary(R.string.button);
				} else {
					editor.putBoolean("alarm_clock_finish_mode", false);
					editor.commit();
					alarmFinishMode.setSummary(R.string.swipe);
				}
				dialog.cancel();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Maps a sort index 0 to 5 to its label, in the order of R.array.array_select_sort_by. Any
	 * other index returns null.
	 */
	private String sortByTimer(int i) {
		String mString = null;
		switch (i) {
		case 0:
			mString = getString(R.string.sort_by_last_used_time_descent);
			break;
		case 1:
			mString = getString(R.string.sort_by_last_used_time_ascent);
			break;
		case 2:
			mString = getString(R.string.sort_by_timer_label_descent);
			break;
		case 3:
			mString = getString(R.string.sort_by_timer_label_ascent);
			break;
		case 4:
			mString = getString(R.string.sort_by_timer_length_descent);
			break;
		case 5:
			mString = getString(R.string.sort_by_timer_length_ascent);
			break;
		}

		return mString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection returns early, so the stored ringtone and its summary stay
		// unchanged.
		if (resultCode != RESULT_OK)
			return;

		Bundle bundle = new Bundle();
		bundle = data.getExtras();
		String mRingtoneUri = bundle.getString("ringtoneUri");
		boolean isTimerSetting = bundle.getBoolean("isTimerOrClock");
		int requstCode = bundle.getInt("timerId");
		// The result is handled by the "timerId" extra of the returned data. Only 1000, the
		// repeat-timer ringtone, is handled.
		switch (requstCode) {
		case 1000:
			if (mRingtoneUri.equals("Default"))
				repeatTimerRingtonePref.setSummary(R.string.default_ringtone);
			else if (mRingtoneUri.equals("use_the_timer_ringtone")) {
				repeatTimerRingtonePref.setSummary(R.string.ues_timer_ring);
			} else {
				String testString1 = MyMusicManager.getMusicName(this, mRingtoneUri);
				repeatTimerRingtonePref.setSummary(testString1);
			}
			// The result arrives before onResume, and onResume's loadPreference reads this key
			// again. Committing here keeps that second summary consistent with the one just set.
			editor.putString("repeat_timer_ringtone", mRingtoneUri);
			editor.commit();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that the views created there use it.
		setTheme(ThemeSettings.getTheme());
		super.onCreate(savedInstanceState);
		timers4MePlus = (Timers4MePlus) getApplicationContext();
		timers4MePlus.addActivity(this);
		addPreferencesFromResource(R.xml.settings_timer);
		// Runs only after the XML has been added, because the lookups need the inflated
		// preferences.
		findPreference();
		// Mode 0 is MODE_PRIVATE. These files must be open before onResume runs loadPreference.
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
		alarmAlertWakeLock.release();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		// The radio button shows the modern style only if that style is stored. Every other value,
		// including the concise style, checks the classic button. Tapping a row writes the style,
		// updates the summary and closes the dialog.
		if (preference == timerUiStylepref) {

			View timer_uistyle = LayoutInflater.from(this).inflate(R.layout.timer_uistyle, null);
			LinearLayout layoutClassic = (LinearLayout) timer_uistyle.findViewById(R.id.timer_classic_view);
			final RadioButton timerRadioGroupClassic = (RadioButton) timer_uistyle.findViewById(R.id.timer_classic_style);

			LinearLayout layoutModern = (LinearLayout) timer_uistyle.findViewById(R.id.timer_modern_view);
			final RadioButton timerRadioGroupModern = (RadioButton) timer_uistyle.findViewById(R.id.timer_modern_style);

			if(saveData.getString("timer_ui_style", "timer_class_style").equals("timer_modern_style")){
				timerRadioGroupModern.setChecked(true);
			} else {
				timerRadioGroupClassic.setChecked(true);
			}

			
			// The inflated row view becomes the dialog body. The row listeners below dismiss the
			// dialog.
			final AlertDialog dialog = new DialogAdapter(this).createDialog(getString(R.string.alarm_start_mode),
					"", getString(R.string.cancel), timer_uistyle);
			dialog.show();

			layoutClassic.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					timerRadioGroupClassic.setChecked(true);
					editor.putString("timer_ui_style", "timer_class_style");
					editor.commit();
					timerUiStylepref.setSummary(getString(R.string.classical_mode));
					dialog.dismiss();
				}
			});

			layoutModern.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					timerRadioGroupModern.setChecked(true);
					editor.putString("timer_ui_style", "timer_modern_style");
					editor.commit();
					timerUiStylepref.setSummary(getString(R.string.toggle_mode));
					dialog.dismiss();
				}
			});

		} else if (preference == displayMode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.display_mode);
			int selection = saveData.getInt("display_mode", 0);
			// The index of the chosen item is the stored value, so R.array.display_mode must list
			// remaining time first and elapsed time second.
			builder.setSingleChoiceItems(R.array.display_mode, selection, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						displayMode.setSummary(R.string.remaining_time);
						editor.putInt("display_mode", 0);
						editor.commit();
						dialog.cancel();
						break;
					case 1:
						displayMode.setSummary(R.string.elapsed_time);
						editor.putInt("display_mode", 1);
						editor.commit();
						dialog.cancel();
						break;
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		} else if (preference == itemClickSetting) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.item_menu_title);
			int selection = saveData.getInt("item_men_control", 0);
			builder.setSingleChoiceItems(R.array.item_menus, selection, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						itemClickSetting.setSummary(R.string.item_menu_timer_control);
						break;
					case 1:
						itemClickSetting.setSummary(R.string.item_menu_start_pause);
						break;
					case 2:
						itemClickSetting.setSummary(R.string.item_menu_start_stop);
						break;
					case 3:
						itemClickSetting.setSummary(R.string.item_menu_no_operation);
						break;
					}
					// The index is stored as is, so loadPreference's mapping from 0 to 3 depends
					// on R.array.item_menus keeping this order.
					editor.putInt("item_men_control", item);
					editor.commit();
					dialog.cancel();
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		} else if (preference == workTimerOnTop) {
			// When this handler runs, the checkbox already holds the state after the click, so the
			// new value is the one saved.
			editor.putBoolean("workTimerOnTop", workTimerOnTop.isChecked());
			editor.commit();
			// Only turning the option on asks the follow-up sort question, stored in
			// "is_remain_time_sort". The dialog has no cancel button, so picking an item or
			// dismissing it ends it.
			if (workTimerOnTop.isChecked()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsTimer.this);
				builder.setIcon(android.R.drawable.ic_menu_sort_by_size);
				int mSortValue = saveData.getInt("is_remain_time_sort", 0);

				builder.setSingleChoiceItems(R.array.timer_remain_time_sort, mSortValue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								editor.putInt("is_remain_time_sort", item);
								editor.commit();
								dialog.cancel();
							}
						});
				builder.show();
			}
		} else if (preference == sortByTimer) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsTimer.this);
			builder.setIcon(android.R.drawable.ic_menu_sort_by_size);
			// The same "Sort by" index is decoded by sortByTimer for the summary, both here and in
			// loadPreference.
			int mSortValue = saveData.getInt("Sort by", 0);

			builder.setSingleChoiceItems(R.array.array_select_sort_by, mSortValue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							editor.putInt("Sort by", item);
							editor.commit();
							sortByTimer.setSummary(sortByTimer(item));
							dialog.cancel();
						}
					});
			builder.show();
		} else if (preference == repeatTimerRingtonePref) {
			repeatTimerRingtone();
		} else if (preference == alarmFinishMode) {
			showSelectFinishMode();
		} else if (preference == vibratePattern) {
			showSetVibratePatternDialog();
		}
		// Every branch falls through to the superclass, so nested screens still open normally.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (saveData.getBoolean("keep_screen_on", true))
			alarmAlertWakeLock.acquireScreenWakeLock(this);

		mGoogleAccount = mSecretSaveData.getString("GoogleAccount", null);
		mGooglePassword = mSecretSaveData.getString("GooglePassword", null);
		// Runs on every resume, so values changed while the screen was hidden show up in the
		// summaries.
		loadPreference();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Every layout set through setContentView is inflated into content_wrapper inside the
	 * settings_toolbar frame. The window's content is then replaced with that frame.
	 */
	@Override
	public void setContentView(int layoutResID) {

		ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_toolbar,
				new LinearLayout(this), false);

		toolbar = (Toolbar) contentView.findViewById(R.id.settings_toolbar);
		// The navigation button closes this screen and opens Preferences explicitly, instead of
		// relying on the back stack.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				Intent intent = new Intent(SettingsTimer.this, Preferences.class);
				startActivity(intent);
			}
		});
		toolbar.setTitle(getResources().getString(R.string.timer_settings));
		toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));

		// When themeID is true, the toolbar and status bar use the actionbar colour; otherwise
		// they use actionbar_night.
		if (ThemeSettings.themeID) {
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

	protected void showSetVibratePatternDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.change_vibrate_pattern);

		// The stored value, which defaults to NORMAL, is turned into an enum and back into an int,
		// which becomes the checked index. The clicked index is stored directly, so pattern_items
		// must follow the enum's value order.
		int currentId = EnumManager.VibratePattern.getVibratePatternByValue(
				saveData.getInt("vibrate_pattern", EnumManager.VibratePattern.NORMAL.getValue())).getValue();
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				vibratePattern.setSummary(EnumManager.VibratePattern.getVibratePatternString(id));
				editor.putInt("vibrate_pattern", id);
				editor.commit();
				dialog.cancel();
			}
		};
		builder.setSingleChoiceItems(R.array.pattern_items, currentId, onClickListener);
		builder.setNegativeButton(getString(R.string.cancel), null);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
