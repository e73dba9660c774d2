package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;

import java.util.Locale;

/**
 * General settings: the start page, the time and date formats, the digit font, what a tap on a
 * timer does, whether new timers start at once, keeping the screen on, the headset screen and the
 * system page for launch permissions, where SetLaunchPermissions sends the user. Every value is
 * written to Timers4MePlus.PREFS_NAME, where the rest of the app reads it.
 */
public class SettingGeneral extends PreferenceActivity {
	private SharedPreferences saveData;
	private SharedPreferences.Editor editor;
	private Toolbar toolbar;
	private Preference startDisplay;
	private CheckBoxPreference timeFormat;
	private Preference dateFormat;
	private Preference fonts;
	private CheckBoxPreference longClickMark;
	private CheckBoxPreference activeStatus;
	private CheckBoxPreference keepScreenOn;
	private Preference headset;
	private Preference launchPermissions;
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
	private Timers4MePlus timers4MePlus;

	/**
	 * The maker of the phone, lower-cased, with sub-brands folded into their maker ("redmi" gives
	 * "xiaomi", "realme" gives "oppo", "iqoo" gives "vivo"). Never null.
	 */
	public static String getMobileType() {
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT).trim();
		if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
			return "xiaomi";
		} else if (manufacturer.contains("oppo") || manufacturer.contains("realme")) {
			return "oppo";
		} else if (manufacturer.contains("vivo") || manufacturer.contains("iqoo")) {
			return "vivo";
		} else if (manufacturer.contains("google")) {
			return "google";
		}
		return manufacturer;
	}

	private void findPreference() {
		startDisplay = findPreference(Preferences.START_UP_PAGE);
		timeFormat = (CheckBoxPreference) findPreference(Preferences.TIME_FORMAT);
		dateFormat = findPreference(Preferences.DATE_FORMAT);
		fonts = findPreference(Preferences.FONTS);
		longClickMark = (CheckBoxPreference) findPreference("longClickMark");
		activeStatus = (CheckBoxPreference) findPreference(Preferences.ACTIVE_STATUS);
		keepScreenOn = (CheckBoxPreference) findPreference(Preferences.KEEP_SCREEN_ON);
		headset = findPreference(Preferences.HEADSET);
		launchPermissions = findPreference("launch_permissions");
	}

	private void loadPreference() {
		// The start page index follows R.array.setting_general_start_pages: 0 timers, 1 alarm
		// clock, 2 stopwatch, 3 log.
		String[] pages = getResources().getStringArray(R.array.setting_general_start_pages);
		int page = saveData.getInt(Preferences.START_UP_PAGE, 0);
		startDisplay.setSummary(pages[page >= 0 && page < pages.length ? page : 0]);
		timeFormat.setChecked(saveData.getBoolean(Preferences.TIME_FORMAT, true));
		dateFormat.setSummary(TimeFormatter.getDateFormat(saveData.getInt(Preferences.DATE_FORMAT, 0), true));
		String[] fontNames = getResources().getStringArray(R.array.setting_general_fonts);
		fonts.setSummary(fontNames[saveData.getInt(Preferences.FONTS, 1) == 0 ? 0 : 1]);
		longClickMark.setChecked(saveData.getInt("longClickMark", 1) != 0);
		activeStatus.setChecked(saveData.getBoolean(Preferences.ACTIVE_STATUS, true));
		keepScreenOn.setChecked(saveData.getBoolean(Preferences.KEEP_SCREEN_ON, true));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeSettings.getTheme());
		super.onCreate(savedInstanceState);
		timers4MePlus = (Timers4MePlus) getApplicationContext();
		timers4MePlus.addActivity(this);
		addPreferencesFromResource(R.xml.settings_general);
		findPreference();
		saveData = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		editor = saveData.edit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		alarmAlertWakeLock.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (saveData.getBoolean(Preferences.KEEP_SCREEN_ON, true))
			alarmAlertWakeLock.acquireScreenWakeLock(this);
		loadPreference();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference == startDisplay) {
			chooseOne(R.string.setting_general_start_page, getResources().getStringArray(R.array.setting_general_start_pages),
					saveData.getInt(Preferences.START_UP_PAGE, 0), Preferences.START_UP_PAGE, startDisplay);
		} else if (preference == timeFormat) {
			// The box has already toggled, so isChecked() is the new state: checked is 24 hours.
			editor.putBoolean(Preferences.TIME_FORMAT, timeFormat.isChecked());
			editor.commit();
		} else if (preference == dateFormat) {
			// The stored index is the pattern code TimeFormatter reads: 0 year first, 1 month
			// first, 2 day first. Each choice is shown as its example date.
			String[] examples = { TimeFormatter.getDateFormat(0, true), TimeFormatter.getDateFormat(1, true),
					TimeFormatter.getDateFormat(2, true) };
			int selection = saveData.getInt(Preferences.DATE_FORMAT, 0);
			chooseOne(R.string.setting_general_date_format, examples, selection >= 0 && selection <= 2 ? selection : 0,
					Preferences.DATE_FORMAT, dateFormat);
		} else if (preference == fonts) {
			// 0 is the system typeface and 1 (the default) the digital font.
			chooseOne(R.string.setting_general_fonts, getResources().getStringArray(R.array.setting_general_fonts),
					saveData.getInt(Preferences.FONTS, 1) == 0 ? 0 : 1, Preferences.FONTS, fonts);
		} else if (preference == longClickMark) {
			// Stored as an int: 0 makes a tap on a timer row do nothing, 1 lets it act.
			editor.putInt("longClickMark", longClickMark.isChecked() ? 1 : 0);
			editor.commit();
		} else if (preference == activeStatus) {
			editor.putBoolean(Preferences.ACTIVE_STATUS, activeStatus.isChecked());
			editor.commit();
		} else if (preference == keepScreenOn) {
			editor.putBoolean(Preferences.KEEP_SCREEN_ON, keepScreenOn.isChecked());
			editor.commit();
		} else if (preference == headset) {
			startActivity(new Intent(this, SettingsHeadset.class));
		} else if (preference == launchPermissions) {
			// Auto start and pop-up permissions are granted on the system's page for this app.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + getPackageName()));
			try {
				startActivity(intent);
			} catch (Exception e) {
				android.util.Log.e("SettingGeneral", e.toString());
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * A dialog of single choices: the chosen index is stored under key and its text becomes the
	 * row's summary.
	 */
	private void chooseOne(int title, final String[] items, int selected, final String key, final Preference row) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				editor.putInt(key, item);
				editor.commit();
				row.setSummary(items[item]);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Puts the preference list under the settings toolbar, as the sibling settings screens do.
	 * Back on the toolbar closes this screen and opens Preferences.
	 */
	@Override
	public void setContentView(int layoutResID) {
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_toolbar,
				new LinearLayout(this), false);
		toolbar = (Toolbar) contentView.findViewById(R.id.settings_toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				Intent intent = new Intent(SettingGeneral.this, Preferences.class);
				startActivity(intent);
			}
		});
		toolbar.setTitle(getResources().getString(R.string.setting_general_title));
		toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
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
}
