/*
 * Edits an alarm's custom repeat rule: the repeat kind (modes 1 to 4, which the spinner comments
 * call normal/day, week, month and year), the interval, the weekdays or month variant, and how the
 * repetition ends. onCreate reads the Alarm from the "alarmRepeat" intent extra, findView binds
 * the widgets, initData copies the alarm's fields into static fields, and updateData paints the
 * widgets from those fields and installs listeners. Clicks, spinner selections and text watchers
 * then keep the static fields in step with the user's edits. On the back key, saveData builds a
 * fresh Alarm from those fields and the text boxes and returns it as the "alarmDefindeRepeat"
 * extra with RESULT_OK.
 */
package com.telmelio.timers4meplus.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.DateTransform;
import com.telmelio.timers4meplus.provider.MonthModeInfo;
import com.telmelio.timers4meplus.provider.MonthModeSpinnerAdapter;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Most edit state lives in static fields, so it is shared by every instance of this activity;
 * initData overwrites it on each onCreate.
 */
public class SettingsDefinedRepeatActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "SettingDefinedRepeatActivity";
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;




    LinearLayout mLlDateRepeat;
    /**
     * Ordered Monday to Sunday, so index i matches mRepeatDayOfWeekArr[i], mDayOfWeek index i and
     * the indices that onClick passes to repeatDayOfWeek.
     */
    private TextView[] TvWeekArr;
    LinearLayout mLlWeekDayRepeat;
    LinearLayout mLlMonthDayRepeat;
    LinearLayout mLlENdTimeNever;
    LinearLayout mLlEndTimeDate;
    LinearLayout mLlEndTimeRepeatAfter;


    private Timers4MePlus timers4MePlus;

    private Toolbar toolbar;
    /**
     * Compared with -1 in updateData to decide whether a stored end date should be shown for end
     * mode 2.
     */
    int alarmId;

    private Alarm mOriginalAlarm;

    /**
     * Spinner position is always the repeat mode minus one, so position 0 is mode 1.
     */
    Spinner mSpinnerRepeatMode;

    MonthModeSpinnerAdapter mMonthModeSpinnerAdapter;

    // choose how to repeat
    private static int mDefinedRepeatMode;

    // the modes in the second spinner for month part
    Spinner mSpinnerMonthOfDayRepeat;
    // the rule of repeat interval , like every 3 days, every 2 week ,etc
    EditText mEtIntervalNumber;

    // for end time mode
    EditText mEtEndTimeDate;
    EditText mEtEndTimeRepeatTimes;
    RadioButton mRbNever;  // never
    RadioButton mRbDate;  // end date
    RadioButton mRbRepeatAfter;  // repeat after times

    // the key is MonthModeInfo key
    List<MonthModeInfo> monthModeList;
    // for every month mode
    private static int mRepeatMonthMode;

    /**
     * The alarm's own date, used to open the date picker and to build the month-mode list; the
     * picker call subtracts 1 from mMonth, treating it as one-based.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;
    // the interval number for repeat mode, like repeat every 3 week
    private static int mIntervalNumber;


    // for weekDay mode
    private static Alarm.DaysOfWeek mDayOfWeek;
    /**
     * Replaced in updateData by the array from mDayOfWeek; repeatDayOfWeek then flips entries here
     * and in mDayOfWeek together.
     */
    private static boolean[] mRepeatDayOfWeekArr = new boolean[7];
    TextView mTvMonday;
    TextView mTvTuesday;
    TextView mTvWednesday;
    TextView mTvThursday;
    TextView mTvFriday;
    TextView mTvSaturday;
    TextView mTvSunday;

    // user will slect date from date picker dialog
    private static int mEndYear;
    /**
     * One-based once updateData or the date picker sets it; saveAlarmSetting subtracts 1 before
     * handing it to Calendar.
     */
    private static int mEndMonth;
    private static int mEndDay;

    // The mode of end time,1=Never;2=Date;3=Repeat After mRepeatTime;
    private static int mEndTimeMode;
    // Total times of ring unit
    private static int mRepeatTimes;
    // end time in milliseconds
    private static long mEndTime;

    /**
     * Index i corresponds to end-time mode i + 1 (Never, Date, Repeat After); built in updateData,
     * so endTimeMode only works after updateData has run.
     */
    private RadioButton[] radioButtonsEndTimeMode;





    /**
     * Packs the rebuilt alarm into the result intent and closes the screen, so the caller receives
     * the edits whenever this runs.
     */
    private void saveData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarmDefindeRepeat", saveAlarmSetting());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 日付選択のDialogを表示する
     */
    public void AlertDatePickerDialog(){
        Calendar.getInstance();
        DatePickerDialog.OnDateSetListener mHour=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int date) {
                // The picker reports a zero-based month, so 1 is added; a picked month index of 2
                // is stored and shown as 3.
                mEndYear = year;
                mEndMonth = month +1;
                mEndDay = date;
                mEtEndTimeDate.setText(mEndYear + "/" + mEndMonth + "/" + mEndDay);
            }
        };
        // Opens on the alarm's own date rather than the current end date.
        final DatePickerDialog datePickerDialog=new DatePickerDialog(this,
                DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,mHour,mYear,mMonth -1,mDay);

        // Setting the minimum to the current time keeps days before today from being picked as an
        // end date.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Checks the given radio button and unchecks the other end time modes.
     */
    public void endTimeMode(RadioButton mRadioButton) {
        // Buttons are compared by reference, so the argument should be one of the three in
        // radioButtonsEndTimeMode; any other button would be checked while all three are cleared.
        mRadioButton.setChecked(true);
        for (int i = 0; i < radioButtonsEndTimeMode.length; i++) {
            if (radioButtonsEndTimeMode[i] == mRadioButton) {
                continue;
            }
            radioButtonsEndTimeMode[i].setChecked(false);
        }
    }

    /**
     * 获取控件
     */
    void findView() {
        // Must run after setContentView, since every lookup reads the inflated layout.
        mLlDateRepeat = (LinearLayout) findViewById(R.id.ll_date_repeat);
        mLlWeekDayRepeat = (LinearLayout) findViewById(R.id.ll_week_day_repeat);
        mLlMonthDayRepeat = (LinearLayout) findViewById(R.id.ll_month_day_repeat);
        mLlENdTimeNever = (LinearLayout) findViewById(R.id.ll_end_time_never);
        mLlEndTimeDate = (LinearLayout) findViewById(R.id.ll_end_time_date);
        mLlEndTimeRepeatAfter = (LinearLayout) findViewById(R.id.ll_end_time_repeat_after);

        mSpinnerRepeatMode = (Spinner) findViewById(R.id.spinner_repeat_mode);
            mSpinnerMonthOfDayRepeat = (Spinner) findViewById(R.id.sp_month_of_day_repeat);

            mEtIntervalNumber = (EditText) findViewById(R.id.et_interval_number);


            // for weekDay mode
            mTvSunday = (TextView) findViewById(R.id.tv_sunday);
            mTvMonday = (TextView) findViewById(R.id.tv_monday);
            mTvTuesday = (TextView) findViewById(R.id.tv_tuesday);
            mTvWednesday = (TextView) findViewById(R.id.tv_wednesday);
            mTvThursday = (TextView) findViewById(R.id.tv_thursday);
            mTvFriday = (TextView) findViewById(R.id.tv_friday);
            mTvSaturday = (TextView) findViewById(R.id.tv_saturday);

            // for end time mode
            mEtEndTimeDate = (EditText) findViewById(R.id.et_end_time_date);

            mEtEndTimeRepeatTimes = (EditText) findViewById(R.id.et_end_time_repeat_times);

            mRbNever = (RadioButton) findViewById(R.id.rb_never);
            mRbDate = (RadioButton) findViewById(R.id.rb_date);
            mRbRepeatAfter = (RadioButton) findViewById(R.id.rb_repeat_after);

            // Initial state only; updateData re-checks the button that matches the stored end
            // mode.
            mRbNever.setChecked(true);
            mRbDate.setChecked(false);
            mRbRepeatAfter.setChecked(false);

            // add click event
            mTvSunday.setOnClickListener(this);
            mTvMonday.setOnClickListener(this);
            mTvTuesday.setOnClickListener(this);
            mTvWednesday.setOnClickListener(this);
            mTvThursday.setOnClickListener(this);
            mTvFriday.setOnClickListener(this);
            mTvSaturday.setOnClickListener(this);

            mLlENdTimeNever.setOnClickListener(this);
            mLlEndTimeDate.setOnClickListener(this);
            mLlEndTimeRepeatAfter.setOnClickListener(this);

            mEtEndTimeDate.setOnClickListener(this);
            mEtEndTimeRepeatTimes.setOnClickListener(this);

            // update UI
        mLlDateRepeat.setVisibility(View.GONE);
        mLlWeekDayRepeat.setVisibility(View.GONE);
        mLlMonthDayRepeat.setVisibility(View.GONE);

            // This order is Monday first and Sunday last, which is the index order updateData uses
            // to paint the weekday selection.
            TvWeekArr = new TextView[]{mTvMonday, mTvTuesday, mTvWednesday, mTvThursday, mTvFriday
                    ,mTvSaturday,mTvSunday};



    }

    /**
     * Only copies values into the static fields and touches no widgets; here mEndMonth comes from
     * Calendar.MONTH and is therefore zero-based.
     */
    public void initData(Alarm mOriginalAlarm) {

        mYear = mOriginalAlarm.year;
        mMonth = mOriginalAlarm.month;
        mDayOfWeek = mOriginalAlarm.daysOfWeek;
        mDay = mOriginalAlarm.day;


        mIntervalNumber = mOriginalAlarm.interval;



        mDefinedRepeatMode = mOriginalAlarm.definedMode;
        mRepeatMonthMode = mOriginalAlarm.monthMode;
        mRepeatTimes = mOriginalAlarm.repeatTimes;
        mEndTimeMode = mOriginalAlarm.endTimeMode;

        mEndTime = mOriginalAlarm.endTime;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mEndTime);

        mEndYear = calendar.get(Calendar.YEAR);
        mEndMonth = calendar.get(Calendar.MONTH);
        mEndDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View v) {

        // Weekday buttons map to indices 0 (Monday) through 6 (Sunday); the end-time rows set
        // mEndTimeMode to 1, 2 or 3 to match the checked radio button.
        switch (v.getId()) {
            case R.id.tv_sunday:
                repeatDayOfWeek(mTvSunday,6);
                break;
            case R.id.tv_monday:
                repeatDayOfWeek(mTvMonday,0);
                break;
            case R.id.tv_tuesday:
                repeatDayOfWeek(mTvTuesday,1);
                break;
            case R.id.tv_wednesday:
                repeatDayOfWeek(mTvWednesday,2);
                break;
            case R.id.tv_thursday:
                repeatDayOfWeek(mTvThursday,3);
                break;
            case R.id.tv_friday:
                repeatDayOfWeek(mTvFriday,4);
                break;
            case R.id.tv_saturday:
                repeatDayOfWeek(mTvSaturday,5);
                break;
            case R.id.ll_end_time_never:
                endTimeMode(mRbNever);
                mEndTimeMode = 1;
                break;
            case R.id.ll_end_time_date:
                endTimeMode(mRbDate);
                mEndTimeMode = 2;
                break;
            case R.id.et_end_time_date:
                // The first tap on the date box only switches to Date mode; once Date is checked,
                // a later tap opens the picker.
                if (mRbDate.isChecked()) {
                    AlertDatePickerDialog();
                } else {
                    endTimeMode(mRbDate);
                    mEndTimeMode = 2;
                }
                break;
            case R.id.ll_end_time_repeat_after:
                endTimeMode(mRbRepeatAfter);
                mEndTimeMode = 3;
                break;
            case R.id.et_end_time_repeat_times:
                endTimeMode(mRbRepeatAfter);
                mEndTimeMode = 3;
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_defined_repeat);
        mSharedPref = getSharedPreferences(Timers4MePlus.BUNDLE_PREFS_NAME, MODE_PRIVATE);
        timers4MePlus = (Timers4MePlus) getApplicationContext();


        Intent i = getIntent();
        mOriginalAlarm = i.getParcelableExtra("alarmRepeat");

        // The id is read before updateData, which checks it against -1.
        alarmId = mOriginalAlarm.id;

        // Order matters: widgets must exist before updateData paints them, and initData must fill
        // the fields updateData reads.
        findView();

        initData(mOriginalAlarm);

        updateData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press saves; auto-repeat events from a held key have a
        // non-zero repeat count and skip saveData.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            saveData();
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Toggles one weekday: a selected day is painted unselected and cleared in both
     * mRepeatDayOfWeekArr and mDayOfWeek, and the reverse for an unselected day. For example,
     * tapping Wednesday (index 2) while it is off selects it.
     */
    public void repeatDayOfWeek(TextView mTv,int i) {
        if (mRepeatDayOfWeekArr[i]) {
            mTv.setBackground(getResources().getDrawable(R.drawable.repeat_daysofweek_unselect_style));
            mTv.setTextColor(getResources().getColor(R.color.repeat_daysofweek_text_unselect_color));
            mRepeatDayOfWeekArr[i] = false;
            mDayOfWeek.set(i, false);
        } else {
            mTv.setBackground(getResources().getDrawable(R.drawable.repeat_daysofweek_select_style));
            mTv.setTextColor(getResources().getColor(R.color.repeat_daysofweek_text_select_color));
            mRepeatDayOfWeekArr[i] = true;
            mDayOfWeek.set(i, true);
        }
    }

    /**
     * Starts from a new Alarm and fills only definedMode, interval, endTimeMode and the fields
     * belonging to the chosen modes; everything else keeps whatever new Alarm() holds.
     */
    public Alarm saveAlarmSetting() {
        Alarm alarm = new Alarm();
        // An empty interval box is saved as 1.
        if (mEtIntervalNumber.getText() == null || "".equals(mEtIntervalNumber.getText().toString())) {
            mIntervalNumber = 1;
        } else {
            mIntervalNumber = Integer.valueOf(mEtIntervalNumber.getText().toString());
        }

        alarm.definedMode = mDefinedRepeatMode;
        alarm.interval = mIntervalNumber;
        alarm.endTimeMode = mEndTimeMode;

        // weekly
        if (mDefinedRepeatMode == 2) {
            alarm.daysOfWeek = mDayOfWeek;
        }

        // monthly
        if (mDefinedRepeatMode == 3 ) {
            alarm.monthMode = mRepeatMonthMode;
        }

        // 2=end on date
        if(mEndTimeMode == 2 ) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so mEndMonth 3 becomes month index 2; set(year,
            // month, day) leaves the hour and minute at the current clock time.
            calendar.set(mEndYear,mEndMonth -1,mEndDay);
            mEndTime = calendar.getTimeInMillis();
            alarm.endTime = mEndTime;
        }
        if (mEndTimeMode == 3 ) {
            if (mEtEndTimeRepeatTimes.getText() == null
                    || "".equals(mEtEndTimeRepeatTimes.getText().toString())) {
                // An empty repeat-count box in Repeat After mode is saved as 1.
                mRepeatTimes = 1;
            } else {
                mRepeatTimes = Integer.valueOf(mEtEndTimeRepeatTimes.getText().toString());
            }

            alarm.repeatTimes = mRepeatTimes;
        }

        return alarm;
    }

    /**
     * Paints every section from the static fields, applies defaults for unset (zero) values, and
     * attaches the listeners that keep those fields current.
     */
    void updateData() {

        // for weekDay mode
        mRepeatDayOfWeekArr = mDayOfWeek.getBooleanArray();
        // Writing each value back into mDayOfWeek keeps it identical to the array the weekday
        // buttons will toggle.
        for (int i = 0; i < mRepeatDayOfWeekArr.length; i++) {
            if (mRepeatDayOfWeekArr[i]) {
                TvWeekArr[i].setSelected(true);
                mDayOfWeek.set(i, true);
                TvWeekArr[i].setBackground(getResources().getDrawable(R.drawable.repeat_daysofweek_select_style));
                TvWeekArr[i].setTextColor(getResources().getColor(R.color.repeat_daysofweek_text_select_color));;
            } else {
                TvWeekArr[i].setSelected(false);
                mDayOfWeek.set(i, false);
                TvWeekArr[i].setBackground(getResources().getDrawable(R.drawable.repeat_daysofweek_unselect_style));
                TvWeekArr[i].setTextColor(getResources().getColor(R.color.repeat_daysofweek_text_unselect_color));;
            }
        }

        // for end time mode

        radioButtonsEndTimeMode = new RadioButton[]{mRbNever,mRbDate,mRbRepeatAfter};

        // 0 means not set, fall back to never
        if (mEndTimeMode == 0) {
            mEndTimeMode = 1;
        }
        // Checks exactly one button: mode 1 checks index 0, mode 2 index 1, mode 3 index 2.
        for (int i = 0; i < radioButtonsEndTimeMode.length; i++) {
            if (mEndTimeMode == i +1) {
                radioButtonsEndTimeMode[i].setChecked(true);
            } else {
                radioButtonsEndTimeMode[i].setChecked(false);
            }
        }

        // Mode 0 is treated as mode 1 and selects position 0; otherwise mode 3 selects position 2,
        // and so on.
        if (mDefinedRepeatMode == 0) {
            mSpinnerRepeatMode.setSelection(0);
            mDefinedRepeatMode = 1;;
        } else {
            mSpinnerRepeatMode.setSelection(mDefinedRepeatMode - 1);
        }

        // for month mode
        monthModeList = DateTransform.getMonthMode(mYear,mMonth,mDay,timers4MePlus);
        // A month mode of 0 becomes 1 before the spinner selection is matched.
        if (mRepeatMonthMode == 0) {
            mRepeatMonthMode = 1;
        }
        mMonthModeSpinnerAdapter = new MonthModeSpinnerAdapter(SettingsDefinedRepeatActivity.this
                ,monthModeList);
        mSpinnerMonthOfDayRepeat.setAdapter(mMonthModeSpinnerAdapter);
        // Selects the list entry whose key equals mRepeatMonthMode; with several matches the last
        // wins, and with none the spinner keeps its default position.
        for (int i = 0; i < monthModeList.size(); i++) {
            if (monthModeList.get(i).getKey() == mRepeatMonthMode) {
                mSpinnerMonthOfDayRepeat.setSelection(i);
            }
        }

        // spinner to choose repeat mode
        mSpinnerRepeatMode.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the position back to a mode, so selecting position 1 sets mode 2 and
                // shows the weekday row.
                mDefinedRepeatMode = position + 1;
                switch (position) {
                    case 0:	// normal mode,day interval
                        mLlDateRepeat.setVisibility(View.GONE);
                        break;
                    case 1:	// WeekDay mode, weekDay interval
                        mLlDateRepeat.setVisibility(View.VISIBLE);
                        mLlWeekDayRepeat.setVisibility(View.VISIBLE);
                        mLlMonthDayRepeat.setVisibility(View.GONE);
                        break;
                    case 2: // Month mode
                        mLlDateRepeat.setVisibility(View.VISIBLE);
                        mLlWeekDayRepeat.setVisibility(View.GONE);
                        mLlMonthDayRepeat.setVisibility(View.VISIBLE);
                        break;
                    case 3: // Year mode
                        mLlDateRepeat.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // defalut is Normal Mode
                mSpinnerRepeatMode.setSelection(0);
                mDefinedRepeatMode = 1;
            }
        });

        // for every month mode choose mode
        mSpinnerMonthOfDayRepeat.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected entry's key rather than its position, since keys need not
                // equal positions.
                mRepeatMonthMode = monthModeList.get(position).getKey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // fall back to the first item and month mode 1
                mSpinnerMonthOfDayRepeat.setSelection(0);
                mRepeatMonthMode = 1;
            }
        });


        // set the value of interval number
        if(mIntervalNumber == 0) {
            // An unset interval of 0 is shown as 1, which saveAlarmSetting then reads back.
            mEtIntervalNumber.setText("1");
        } else {
            mEtIntervalNumber.setText(String.valueOf(mIntervalNumber));
        }
        mEtIntervalNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both branches do the same thing: whether gaining or losing focus, an empty box
                // is refilled with 1.
                if(hasFocus) {
                    if (mEtIntervalNumber.getText() == null
                            || "".equals(mEtIntervalNumber.getText().toString())) {
                        mEtIntervalNumber.setText("1");
                    }
                } else {
                    if (mEtIntervalNumber.getText() == null
                            || "".equals(mEtIntervalNumber.getText().toString())) {
                        mEtIntervalNumber.setText("1");
                    }
                }
            }
        });
        // an interval of 0 is replaced by 1
        mEtIntervalNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEtIntervalNumber.getText() != null
                        && !"".equals(mEtIntervalNumber.getText().toString())) {
                    // Calling setText here re-enters this watcher with "1", which is non-zero, so
                    // the replacement stops after one pass; typing "00" also parses as 0 and
                    // becomes "1".
                    if (Integer.parseInt(String.valueOf(mEtIntervalNumber.getText())) == 0) {
                        mEtIntervalNumber.setText("1");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // set end date, today unless an end date is set

        if (alarmId != -1) {
            // For a saved alarm that ends on a date, the stored end time supplies the date, with 1
            // added to Calendar.MONTH to make it one-based.
            if (mEndTimeMode == 2) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mEndTime);
                mEndYear = calendar.get(Calendar.YEAR);
                mEndMonth = calendar.get(Calendar.MONTH) + 1;
                mEndDay = calendar.get(Calendar.DAY_OF_MONTH);
            }

        }

        // Any mode other than Date shows today's date, so the picker box has a sensible value if
        // the user switches to Date.
        if (mEndTimeMode != 2) {
            Calendar calendar = Calendar.getInstance();
            mEndYear = calendar.get(Calendar.YEAR);
            mEndMonth = calendar.get(Calendar.MONTH) + 1;
            mEndDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Shown as year/month/day with no zero padding, such as a one-digit month.
        mEtEndTimeDate.setText(mEndYear + "/" + mEndMonth + "/" + mEndDay);

        // set the value of repeat times
        if(mRepeatTimes == 0) {
            // An unset repeat count of 0 is shown as 1.
            mEtEndTimeRepeatTimes.setText("1");
        } else {
            mEtEndTimeRepeatTimes.setText(String.valueOf(mRepeatTimes));
        }

        mEtEndTimeRepeatTimes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // As with the interval box, focus in either direction refills an empty box with 1.
                if(hasFocus) {
                    if (mEtEndTimeRepeatTimes.getText() == null
                            || "".equals(mEtEndTimeRepeatTimes.getText().toString())) {
                        mEtEndTimeRepeatTimes.setText("1");
                    }
                } else {
                    if (mEtEndTimeRepeatTimes.getText() == null
                            || "".equals(mEtEndTimeRepeatTimes.getText().toString())) {
                        mEtEndTimeRepeatTimes.setText("1");
                    }
                }
            }
        });
        // keep repeat times within 1-730
        mEtEndTimeRepeatTimes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEtEndTimeRepeatTimes.getText() != null
                        && !"".equals(mEtEndTimeRepeatTimes.getText().toString())) {
                    // The second check re-reads the text after the first may have replaced it: "0"
                    // becomes "1", and "800" exceeds 730 and is replaced by "730".
                    if (Integer.parseInt(String.valueOf(mEtEndTimeRepeatTimes.getText())) == 0) {
                        mEtEndTimeRepeatTimes.setText("1");
                    }
                    if (Integer.parseInt(String.valueOf(mEtEndTimeRepeatTimes.getText())) > 730) {
                        mEtEndTimeRepeatTimes.setText("730");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

}
