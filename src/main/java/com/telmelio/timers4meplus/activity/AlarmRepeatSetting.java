/*
 * Runs a settings screen where the user picks how an alarm repeats (never, daily, weekly, monthly,
 * yearly or user-defined) and a start date. On launch it reads an Alarm from the intent extra
 * "mRepeatAlarm" and copies its fields into static state. Taps on the preferences change that
 * state, and the date dialog and the user-defined screen (request code 8888) feed more values back
 * into it. Confirming by back key, OK or home builds a new Alarm from the state, writes the fields
 * to SharedPreferences and returns the Alarm as extra "alarmRepeat". Cancel finishes without
 * setting a result.
 */
package com.telmelio.timers4meplus.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.provider.RepeatPreference;
import com.telmelio.timers4meplus.provider.ToolTransform;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Also listens for preference changes only so that it can veto checkbox toggles (see
 * onPreferenceChange).
 */
public class AlarmRepeatSetting extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    /**
     * Opened in onCreate and written in saveRepeatSetting; the editor's commit there persists
     * every repeat field under its own key.
     */
    static SharedPreferences mSharedPref;
    static SharedPreferences.Editor mEditor;

    /**
     * Repeat mode codes stored in mRepeatMode. Codes 0 to 4 also serve as indexes into
     * mCheckBoxList. EVERY_WEEK (5) has no checkbox there and is handled separately by
     * disposePreference.
     */
    public static final int NEVER_REPEAT = 0;
    public static final int EVERY_DAY = 1;
    public static final int EVERY_MONTH = 2;
    public static final int EVERY_YEAR = 3;
    public static final int DEFINED = 4;
    public static final int EVERY_WEEK = 5;

    public static final int DEFINED_EVERY_DAY = 1;
    public static final int DEFINED_EVERY_WEEK = 2;
    public static final int DEFINED_EVERY_MONTH = 3;
    public static final int DEFINED_EVERY_YEAR = 4;


    public static final int NEVEREND = 1;
    public static final int ENDTIME = 2;
    public static final int REPEAT_TIME = 3;


    private static boolean mIsFirst = true;

    /**
     * Static, so this state is shared by every instance and outlives a finished activity in the
     * same process; updatePreference overwrites it on each onCreate.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;
    private static int mHour;
    private static int mMinutes;
    private static Alarm.DaysOfWeek mDayOfWeek;

    /**
     * The order must match the mode codes: index 0 is no repeat, 1 every day, 2 every month, 3
     * every year, 4 user-defined.
     */
    public CheckBoxPreference[] mCheckBoxList;
    private PreferenceScreen mPrefsSetDate;
    private CheckBoxPreference mPrefcNoRepeat;
    private CheckBoxPreference mPrefcRepeatEveryday;
    private RepeatPreference mRepeatEveryWeek;
    private CheckBoxPreference mPrefcNRepeatEverymonth;
    private CheckBoxPreference mPrefcNRepeatEveryyear;
    private CheckBoxPreference mPrefcNRepeatUserDefined;

    private static int mRepeatMode;
    private static int mDefinedMode;
    private static int mInterval;
    private static int mEndTimeMode;
    private static int mMonthMode;
    private static long mEndTime;
    private static int mRepeatTimes;
    private Alarm mOriginalAlarm;
    /**
     * -1 means the incoming alarm is new, and updatePreference then fills in defaults.
     */
    private static int mAlarmId;
    private static long mNextAlarmTime;
    private Alarm definedAlarm;
    private Context mContext = this;

    public static MyDataBaseAdapter myDataBaseAdapter;

    private String TAG="AlarmRepeatSetting";

    private Toolbar toolBar;

    /**
     * Must run before updatePreference, which uses these fields and mCheckBoxList.
     */
    private void findView() {
        mPrefsSetDate = (PreferenceScreen) findPreference("set_date");
        mPrefcNoRepeat = (CheckBoxPreference) findPreference("no_repeat");
        mPrefcRepeatEveryday = (CheckBoxPreference) findPreference("repeat_everyday");
        mRepeatEveryWeek = (RepeatPreference) findPreference("repeat_every_week");
        mPrefcNRepeatEverymonth = (CheckBoxPreference) findPreference("repeat_everymonth");
        mPrefcNRepeatEveryyear = (CheckBoxPreference) findPreference("repeat_everyyear");
        mPrefcNRepeatUserDefined = (CheckBoxPreference) findPreference("repeat_user_defined");

        mPrefcNoRepeat.setOnPreferenceChangeListener(this);
        mPrefcRepeatEveryday.setOnPreferenceChangeListener(this);
        mRepeatEveryWeek.setOnPreferenceChangeListener(this);
        mPrefcNRepeatEverymonth.setOnPreferenceChangeListener(this);
        mPrefcNRepeatEveryyear.setOnPreferenceChangeListener(this);
        mPrefcNRepeatUserDefined.setOnPreferenceChangeListener(this);
        mCheckBoxList = new CheckBoxPreference[]{mPrefcNoRepeat,
                mPrefcRepeatEveryday, mPrefcNRepeatEverymonth,
                mPrefcNRepeatEveryyear, mPrefcNRepeatUserDefined};
    }

    /**
     * Builds the result and finishes; saveRepeatSetting also commits the fields to
     * SharedPreferences as a side effect.
     */
    private void saveItem() {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarmRepeat",saveRepeatSetting());
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    private static boolean[] selected;

    /**
     * Shows a date picker seeded with mYear/mMonth/mDay and stores the chosen date back into those
     * fields.
     */
    public void AlertDatePickerDialog() {
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                mYear = year;
                // DatePicker months count from 0 while this class stores months from 1, so picking
                // March gives monthOfYear 2 and mMonth 3.
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                getWeek(mYear, mMonth, mDay);
                mPrefsSetDate.setSummary(getMonthString(mMonth) + mDay + "," + mYear);

            }
        };
        // Converts back to the picker's 0-based month, the reverse of the +1 in onDateSet.
        DatePickerDialog dateDialog = new DatePickerDialog(mContext,
                DatePickerDialog.THEME_DEVICE_DEFAULT_DARK, mDateSetListener, mYear, mMonth - 1, mDay);
        // Past days cannot be picked; the dialog only offers today or later.
        dateDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        dateDialog.show();

    }

    /**
     * Maps 1 to 12 to the localized month text; any other value leaves the result null, which
     * string concatenation would print as "null".
     */
    private String getMonthString(int mMonth) {
        String monthString = null;
        switch (mMonth) {
            case 1:
                monthString = getString(R.string.jan);
                break;
            case 2:
                monthString = getString(R.string.feb);
                break;
            case 3:
                monthString = getString(R.string.mar);
                break;
            case 4:
                monthString = getString(R.string.apr);
                break;
            case 5:
                monthString = getString(R.string.may);
                break;
            case 6:
                monthString = getString(R.string.jun);
                break;
            case 7:
                monthString = getString(R.string.jul);
                break;
            case 8:
                monthString = getString(R.string.aug);
                break;
            case 9:
                monthString = getString(R.string.sep);
                break;
            case 10:
                monthString = getString(R.string.oct);
                break;
            case 11:
                monthString = getString(R.string.nov);
                break;
            case 12:
                monthString = getString(R.string.dec);
                break;
        }
        return monthString;
    }

    /**
     * Empties the weekly preference's day set whenever the mode is not weekly. An empty set (code
     * 0) makes saveRepeatSetting fall back to mDayOfWeek.
     */
    public void clearWeekSummary() {
        if (mRepeatMode != EVERY_WEEK) {
            Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
            mRepeatEveryWeek.setDaysOfWeek(mDaysOfWeek);
        }

    }

    /**
     * Checks the given box and unchecks every other one, so at most one repeat option shows as
     * selected.
     */
    public void disposeCheckBox(CheckBoxPreference[] list,
                                CheckBoxPreference checkBox) {
        checkBox.setChecked(true);
        for (int i = 0; i < list.length; i++) {
            if (list[i] != checkBox) {
                list[i].setChecked(false);

            }
        }
    }

    /**
     * Used for weekly mode, which has no entry in the list, so no checkbox stays checked.
     */
    public void disposeOtherCheckBox(CheckBoxPreference[] list) {
        for (int i = 0; i < list.length; i++) {
            list[i].setChecked(false);
        }
    }

    /**
     * ID is a mode code. Codes 0 to 4 select list[ID]; for example EVERY_MONTH (2) checks the
     * "every month" box. EVERY_WEEK (5) clears them all. Any other value would index outside the
     * five-element array.
     */
    public void disposePreference(CheckBoxPreference[] list, int ID) {
        if (ID != EVERY_WEEK) {
            disposeCheckBox(list, list[ID]);
        } else {
            disposeOtherCheckBox(list);
        }
    }

    /**
     * Loads the alarm into the static state, then refreshes the date summary and checkboxes. Hour
     * and minutes are always taken from the incoming alarm.
     */
    public void updatePreference(Alarm mAlarm) {
        Calendar mCalendar = Calendar.getInstance();

        // New alarm: the caller's Alarm object itself is changed to today's date, no weekdays,
        // daily repeat, and zeroed sub-settings, before being copied into the static fields.
        if (mAlarmId == -1) {
            mAlarm.year = mCalendar.get(Calendar.YEAR);
            mAlarm.month = (mCalendar.get(Calendar.MONTH)) + 1;
            mAlarm.day = mCalendar.get(Calendar.DAY_OF_MONTH);
            mAlarm.daysOfWeek = new Alarm.DaysOfWeek(0);

            mRepeatEveryWeek.setDaysOfWeek(mAlarm.daysOfWeek);
            mAlarm.repeatMode = EVERY_DAY;
            mAlarm.definedMode = 0;
            mAlarm.interval = 0;
            mAlarm.monthMode = 0;
            mAlarm.endTimeMode = 0;
            mAlarm.endTime = 0;
            mAlarm.repeatTimes = 0;
            mAlarm.time = 0;

            mYear = mAlarm.year;
            mDayOfWeek = mAlarm.daysOfWeek;
            mMonth = mAlarm.month;
            mDay = mAlarm.day;
            mMinutes = mAlarm.minutes;
            mHour = mAlarm.hour;
            mRepeatMode = mAlarm.repeatMode;
            mDefinedMode = mAlarm.definedMode;
            mInterval = mAlarm.interval;
            mMonthMode = mAlarm.monthMode;
            mEndTimeMode = mAlarm.endTimeMode;
            mEndTime = mAlarm.endTime;
            mRepeatTimes = mAlarm.repeatTimes;
            mNextAlarmTime = mAlarm.time;

            Log.d("DateInIf", "：" + " year：" + mYear + " month:" + mMonth + " day:" + mDay);
        } else {
            // Existing alarm: its fields are copied as they are, and its weekday set is pushed
            // into the weekly preference.
            mYear = mAlarm.year;
            mMonth = mAlarm.month;
            mDayOfWeek = mAlarm.daysOfWeek;
            mRepeatEveryWeek.setDaysOfWeek(mDayOfWeek);
            mDay = mAlarm.day;
            mMinutes = mAlarm.minutes;
            mHour = mAlarm.hour;
            mRepeatMode = mAlarm.repeatMode;
            mDefinedMode = mAlarm.definedMode;
            mInterval = mAlarm.interval;
            mMonthMode = mAlarm.monthMode;
            mEndTimeMode = mAlarm.endTimeMode;
            mEndTime = mAlarm.endTime;
            mRepeatTimes = mAlarm.repeatTimes;
            mNextAlarmTime = mAlarm.time;
        }
        mPrefsSetDate.setSummary(getMonthString(mMonth) + mDay + "," + mYear);
        // Relies on mRepeatMode being a code from 0 to 5; see disposePreference.
        disposePreference(mCheckBoxList, mRepeatMode);

    }

    /**
     * Snapshots the static state into a fresh Alarm and also commits the same fields to
     * SharedPreferences. Called on confirm and before opening the user-defined screen.
     */
    public Alarm saveRepeatSetting() {
        Alarm mAlarm = new Alarm();
        new ToolTransform();

        mAlarm.id = mAlarmId;
        mAlarm.year = mYear;
        mAlarm.month = mMonth;
        // A non-empty selection in the weekly preference wins. An empty one (for example after
        // clearWeekSummary) keeps the weekdays loaded from the alarm or returned by the
        // user-defined screen.
        if (mRepeatEveryWeek.getDaysOfWeek().getCoded() == 0) {
            mAlarm.daysOfWeek = mDayOfWeek;
        } else {
            mAlarm.daysOfWeek = mRepeatEveryWeek.getDaysOfWeek();
        }

        mAlarm.day = mDay;
        mAlarm.hour = mHour;
        mAlarm.minutes = mMinutes;
        mAlarm.repeatMode = mRepeatMode;
        mAlarm.definedMode = mDefinedMode;
        mAlarm.interval = mInterval;
        Log.d(TAG, "saveRepeatSetting: interval："+mInterval);
        mAlarm.monthMode = mMonthMode;
        mAlarm.endTimeMode = mEndTimeMode;
        mAlarm.endTime = mEndTime;
        mAlarm.repeatTimes = mRepeatTimes;


        Date date;
        Calendar calendar;
        calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence mMonth - 1. The next alarm time is this date at
        // mHour:mMinutes in the default time zone.
        calendar.set(mYear, mMonth - 1, mDay, mHour, mMinutes);

        mAlarm.setNextAlarmTime(calendar.getTimeInMillis());

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mAlarm.getNextAlarmTime());
        date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");


        Log.d(TAG, "saveRepeatSetting: nextAlarmTime： "+format.format(date));


        // The stored nextAlarmTime is the static mNextAlarmTime loaded in updatePreference, not
        // the value just set on the returned Alarm.
        mEditor.putInt("year", mYear);
        mEditor.putInt("month", mMonth);
        mEditor.putInt("day", mDay);
        mEditor.putInt("hour", mHour);
        mEditor.putInt("minutes", mMinutes);
        mEditor.putInt("dayOfWeek", mDayOfWeek.getCoded());
        mEditor.putInt("repeatMode", mRepeatMode);
        mEditor.putInt("definedMode", mDefinedMode);
        mEditor.putInt("interval", mInterval);
        mEditor.putInt("monthMode", mMonthMode);
        mEditor.putInt("endTimeMode", mEndTimeMode);
        mEditor.putLong("endTime", mEndTime);
        mEditor.putInt("repeatTimes", mRepeatTimes);
        mEditor.putLong("nextAlarmTime", mNextAlarmTime);

        // commit writes synchronously before the Alarm is returned, unlike apply.
        mEditor.commit();
        Log.d(TAG, "saveRepeatSetting: ");
        Log.d(TAG, "saveRepeatSetting: definedRepeatMode:" + mDefinedMode);
        Log.d(TAG, "saveRepeatSetting: interval: " + mInterval);
        Log.d(TAG, "saveRepeatSetting: endTimeMode: " + mEndTimeMode);
        Log.d(TAG, "saveRepeatSetting: monthMode: " + mMonthMode);
        Log.d(TAG, "saveRepeatSetting: endTime: "+ format.format(date));
        Log.d(TAG, "saveRepeatSetting: repeatTimes: " + mRepeatTimes);
        return mAlarm;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a date falling on a Monday
     * gives 2 and the monday string.
     */
    public String getWeek(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        String week = null;
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                week = getString(R.string.sunday);
                break;
            case 2:
                week = getString(R.string.monday);
                break;
            case 3:
                week = getString(R.string.tuesday);
                break;
            case 4:
                week = getString(R.string.wednesday);
                break;
            case 5:
                week = getString(R.string.Thursday);
                break;
            case 6:
                week = getString(R.string.friday);
                break;
            case 7:
                week = getString(R.string.saturday);
                break;
        }
        return week;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {

            Log.d(TAG, "onActivityResult: result false");
            return;
        }
        switch(requestCode){
            case 8888:
                // Copies only the user-defined sub-settings and weekdays. The date and
                // mRepeatMode, already set to DEFINED before launching, stay as they were.
                definedAlarm = data.getParcelableExtra("alarmDefindeRepeat");
                mInterval = definedAlarm.interval;
                mDefinedMode = definedAlarm.definedMode;
                mEndTimeMode = definedAlarm.endTimeMode;
                mMonthMode = definedAlarm.monthMode;
                mEndTime = definedAlarm.endTime;
                mRepeatTimes = definedAlarm.repeatTimes;
                mDayOfWeek = definedAlarm.daysOfWeek;

                Calendar calendar_2 = Calendar.getInstance();
                calendar_2.setTimeInMillis(mEndTime);
                calendar_2.getTime();
                new SimpleDateFormat("yyyy-MM-dd");


                Log.d(TAG, "onActivityResult: ");

                Log.d(TAG, "onActivityResult: definedRepeatMode: " + mDefinedMode);
                Log.d(TAG, "onActivityResult: interval: " + mInterval);
                Log.d(TAG, "onActivityResult: endTimeMode: " + mEndTimeMode);
                Log.d(TAG, "onActivityResult: monthMode: " + mMonthMode);
                Log.d(TAG, "onActivityResult: repeatTimes: " + mRepeatTimes);



                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views created there.
        int theme=ThemeSettings.getTheme();
        setTheme(theme);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.alarm_repeat_settings);


        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPref = this.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        mEditor = mSharedPref.edit();
        mOriginalAlarm = getIntent().getParcelableExtra("mRepeatAlarm");
        Log.d("Datee","onCreate： year："+mOriginalAlarm.year+" month:"+mOriginalAlarm.month+" day:"+mOriginalAlarm.day);


        mAlarmId = mOriginalAlarm.id;
        Log.d("mAlarmId", "onCreate:InRepeat " + mAlarmId);

        // findView has to come before updatePreference, which uses the preference fields it sets.
        findView();
        updatePreference(mOriginalAlarm);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(1, 1, 1, getString(R.string.ok));
        menu.add(2, 2, 2, getString(R.string.cancel));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press event saves; auto-repeats from a held key
        // skip saveItem. The super call still processes back afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            saveItem();
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mMenuItem) {
        switch (mMenuItem.getItemId()) {
            case 1:
                saveItem();
                break;
            case 2:
                finish();
                break;
            case android.R.id.home:
                saveItem();
                break;

        }
        return super.onOptionsItemSelected(mMenuItem);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        return result;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        if (preference == mPrefsSetDate) {
            AlertDatePickerDialog();
        } else if (preference == mPrefcNoRepeat) {
            mRepeatMode = NEVER_REPEAT;
            disposePreference(mCheckBoxList, mRepeatMode);
            clearWeekSummary();

        } else if (preference == mPrefcRepeatEveryday) {
            mRepeatMode = EVERY_DAY;
            disposePreference(mCheckBoxList, mRepeatMode);
            clearWeekSummary();
        } else if (preference == mRepeatEveryWeek) {

            // Leaves the weekly preference's day set untouched so its selection survives;
            // disposePreference unchecks every box.
            mRepeatMode = EVERY_WEEK;
            disposePreference(mCheckBoxList, mRepeatMode);

        } else if (preference == mPrefcNRepeatEverymonth) {

            mRepeatMode = EVERY_MONTH;
            disposePreference(mCheckBoxList, mRepeatMode);
            clearWeekSummary();
        } else if (preference == mPrefcNRepeatEveryyear) {
            mRepeatMode = EVERY_YEAR;
            disposePreference(mCheckBoxList, mRepeatMode);
            clearWeekSummary();


        } else if (preference == mPrefcNRepeatUserDefined) {
            mRepeatMode = DEFINED;
            disposePreference(mCheckBoxList, mRepeatMode);
            clearWeekSummary();

            // Sends the current state, including the DEFINED mode just set, to the user-defined
            // screen; its answer arrives in onActivityResult under request code 8888.
            Intent intent = new Intent(this, SettingsDefinedRepeatActivity.class);
            Bundle data=new Bundle();
            Alarm alarm=saveRepeatSetting();
            data.putParcelable("alarmRepeat",alarm);
            intent.putExtras(data);

            startActivityForResult(intent,8888);

        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


    @Override
    public void setContentView(int resID) {

        // Passing a parent with attachToRoot false gives the root its layout parameters without
        // attaching it.
        ViewGroup mContainer = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.activity_alarm_repeat_setting,
                new LinearLayout(this),
                false);

        toolBar = (Toolbar) findViewById(R.id.settings_toolbar);

        // Looked up in the new container, which is not yet in the window, so it must be searched
        // directly.
        toolBar = (Toolbar) mContainer.findViewById(R.id.settings_toolbar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmRepeatSetting.this.finish();

                Intent intent = new Intent(AlarmRepeatSetting.this, AlarmClockEdit.class);
                AlarmRepeatSetting.this.startActivity(intent);
            }
        });

        toolBar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
        toolBar.setTitle(getResources().getString(R.string.repeat));
        // ThemeSettings.themeID picks the day colors when true and the night colors otherwise, for
        // both toolbar and status bar.
        if (ThemeSettings.themeID) {
            toolBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
        } else {
            toolBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }

        ViewGroup contentWrapper = (ViewGroup) mContainer.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(resID, contentWrapper, true);
        // Calling the window directly skips this overridden method, so it does not recurse.
        getWindow().setContentView(mContainer);
    }

}
