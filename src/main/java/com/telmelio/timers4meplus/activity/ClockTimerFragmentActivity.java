/*
 * Lets the user pick a time for a new alarm or an existing one and stores it through Alarms.
 * onCreate reads the "alarm_id" extra, where -1 means a new alarm, and loads or creates an Alarm.
 * iniRingtone then fills in its ring settings, and updateAlarm copies every setting into the
 * activity's fields and sets the picker. The Start and Save buttons go through saveItem to
 * saveAlarm, which builds a fresh Alarm from those fields, inserts or updates it, and records
 * whether it is one-time. The Advanced button opens AlarmClockEdit, and values left in the scratch
 * preferences file replace the fields at save time. Several fields are static, so every instance
 * of the activity shares them.
 */
package com.telmelio.timers4meplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.customtimepicker.CustomTimePicker;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.DialogAdapter;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.DestoryActivity;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.util.Calendar;

public class ClockTimerFragmentActivity extends AppCompatActivity {

    private CustomTimePicker mTimerPicker;
    /**
     * Starts as true and is re-read from the "time_format" preference in onCreate and onRestart;
     * it decides how updateAlarm splits the hour into picker digits.
     */
    private boolean mIs24HoursMode = true;
    private Button mCancelBtn;
    private Button mStartBtn;
    private Button mSaveBtn;
    private Button mAdvancedBtn;
    /**
     * -1 marks a new alarm. After the first insert it holds the new id, so a later save updates
     * that row instead of inserting another.
     */
    private int alarmID;
    /**
     * Set in onCreate to the same object as mRingAlarm; iniRingtone may write default ring
     * settings into it before updateAlarm mirrors it into the fields.
     */
    private Alarm mOriginalAlarm;
    private Alarm mRingAlarm;
    private SharedPreferences mSharedPreferences;

    /**
     * Values stored in Alarm.repeatMode; saveAlarm gives every new alarm EVERY_DAY.
     */
    public static final int NEVER_REPEAT = 0;//不重复
    public static final int EVERY_DAY = 1;//每天
    public static final int EVERY_MONTH = 2;//每月
    public static final int EVERY_YEAR = 3;//每年
    public static final int DEFINED = 4;//自定义
    public static final int EVERY_WEEK = 5;//每周


    private Toolbar mClockToolbar;
    private TextView mToolbarTitle;
    private boolean mTimePickerCancelled;

    private static int mDayOfWeek;
    /**
     * A second SharedPreferences file used as a scratch store. saveAlarm reads advanced settings
     * from it when "textViewClickMark" is 0 and clears it on every save; updateAlarm writes
     * "pickerDisplayMark" into it.
     */
    private SharedPreferences mBundle;
    private String mPhotoRealPath;// 照片路径

    private String mIconUri;// 图标路径
    private int mCategory;
    private int mdaysOfWeek;
    private String mLabelStr; // 标签名字

    private String AlarmUri;
    private long mRingDuration;
    private boolean mRingInSilentMode;
    private boolean mRingInPhoneCall;
    private boolean mReadLableInRing;
    private boolean mRingLed;
    /**
     * Overwritten from the alarm by updateAlarm and then set by the Start (true) or Save (false)
     * button just before saving; saveAlarm stores it and saveItem shows the toast only when it is
     * true.
     */
    private boolean mEnableAlarm = false;
    private int mRingVolume;
    private int mVibratePattern;
    private boolean mAlarmVibrate;
    private int mTriggerMode;
    private int mTriggerTimerId;
    private boolean mRingFadeIn;
    private Uri mAlarmUri;
    /**
     * Static, so these values are shared by all instances of the activity rather than held per
     * screen.
     */
    private static int mInterval, mEndTimeMode, mRefinedMode, mMonthMode;
    private int mHour, mMinutes;
    private long mEarlyRing;

    private static long mNextAlarmTime;

    private static long mEndTime;
    private static int mRepeatTimes;
    private Timers4MePlus timers4MePlus;
    private int mSnoozeCount;
    /**
     * Stay zero until saveAlarm fills them with today's date; updateAlarm does not copy the
     * alarm's date into them.
     */
    private int mYear, mMonth, mDay;

    /**
     * Static. updateAlarm copies it from the alarm, and saveAlarm replaces it with EVERY_DAY for
     * new alarms.
     */
    private static int mRepeatMode;
    private long mSnoozeDuration;

    /**
     * Loaded once in onCreate and passed back into every ThrowAwayAlarm check, save and delete.
     */
    private int[] throwAwayAlarmList;
    private CheckBox mOneTime;
    private ThrowAwayAlarm mThrowAwayAlarm;
    private final int throwAwayMark = 0;

    /**
     * Alarms start in the ALARM category; saveAlarm may replace it from the scratch preferences,
     * defaulting to 2 there.
     */
    public ClockTimerFragmentActivity() {
        mCategory = EnumManager.EnumCategory.ALARM.getValue();
    }

    /**
     * Must run after setContentView, because the ids are looked up in whichever layout onCreate
     * chose.
     */
    private void findView() {
        mTimerPicker = findViewById(R.id.alarm_timer_picker);
        mCancelBtn = findViewById(R.id.alarm_timer_picker_cancel_button);
        mStartBtn = findViewById(R.id.alarm_timer_picker_start_button);
        mSaveBtn = findViewById(R.id.alarm_timer_picker_save_button);
        mAdvancedBtn = findViewById(R.id.alarm_timer_picker_advanced_button);
        mOneTime = findViewById(R.id.one_time);
    }

    /**
     * Splits the time left until timeInMillis into days, hours and minutes. For example,
     * 97,500,000 ms ahead gives hours 27 and minutes 1625 % 60 = 5, then days 1 and hours 3.
     */
    static String formatToast(Context context, long timeInMillis) {
        long delta = timeInMillis - System.currentTimeMillis();
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;

        // Each part becomes an empty string when zero, so the chosen format can always take all
        // three arguments.
        String daySeq = (days == 0) ? "" :
                days + " " + context.getString(R.string.days);
        String minSeq = (minutes == 0) ? "" :
                minutes + " " + context.getString(R.string.minutes);
        String hourSeq = (hours == 0) ? "" :
                hours + " " + context.getString(R.string.hours);

        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;

        // Bit mask of the non-zero parts, used as an index into the "alarm_set" array, so that
        // array needs entries for 0 to 7. The example above gives 1|2|4 = 7. For a past time every
        // part is zero or negative, all three flags are false, and entry 0 is used.
        int index = (dispDays ? 1 : 0) |
                (dispHour ? 2 : 0) |
                (dispMinute ? 4 : 0);

        String[] formats = context.getResources().getStringArray(R.array.alarm_set);
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }

    /**
     * Resolves the ring settings in three cases. An existing alarm with stored settings keeps
     * them. An existing alarm whose volume and duration are 0 and whose ring flags are all false
     * takes the defaults, which are written back into it. A new alarm also takes the defaults, and
     * these are mirrored into the fields.
     */
    private void iniRingtone() {
        if (alarmID != -1) {
            if ((mOriginalAlarm.volume == 0) && (mOriginalAlarm.ringDuration == 0)
                    && !mOriginalAlarm.ringInSilent && !mOriginalAlarm.ringInPhoneCall
                    && !mOriginalAlarm.ringTTs && (!mOriginalAlarm.ringFadein)
                    && !mOriginalAlarm.ringLed) {

                mAlarmUri = mOriginalAlarm.alert;
                // String.valueOf turns a null alert into "null", so only an alert whose text is
                // exactly "Silent" gets volume 0.
                if (String.valueOf(mAlarmUri).equals("Silent")) {
                    mRingVolume = 0;
                } else {
                    // The stored volume is a fraction scaled to a percentage; the default 0.5
                    // gives 50.
                    mRingVolume = (int) (mSharedPreferences.getFloat("alarm_clock_volume", .5f) * 100);
                }
                mVibratePattern = mSharedPreferences.getInt("alarm_clock_vibrate_pattern", 0);
                // Only patterns 0, 1 and 2 turn vibration on; any other value leaves mAlarmVibrate
                // at its current value.
                if (mVibratePattern == 0 || mVibratePattern == 1 || mVibratePattern == 2) {
                    mAlarmVibrate = true;
                }
                mRingDuration = mSharedPreferences.getInt("alarm_clock_alarm_duration", 60);
                mRingInSilentMode = mSharedPreferences.getBoolean("alarm_clock_ring_in_silent_mode", true);
                mRingInPhoneCall = mSharedPreferences.getBoolean("alarm_clock_ring_in_phone_call", true);
                mReadLableInRing = mSharedPreferences.getBoolean("alarm_clock_ring_tts", true);
                mRingFadeIn = mSharedPreferences.getBoolean("clock_ring_fade_in", true);
                mRingLed = mSharedPreferences.getBoolean("alarm_clock_ring_led", true);
                mEarlyRing = mSharedPreferences.getLong("alarm_clock_early_ring", 0l);
                mSnoozeCount = mSharedPreferences.getInt("alarm_clock_snooze_count", AlarmInfo.SNOOZE_COUNT);
                // The preference is in minutes and is stored as seconds; the default 5 gives 300.
                mSnoozeDuration = mSharedPreferences.getInt("alarm_clock_snooze_time", 5) * 60L;

                mOriginalAlarm.volume = mRingVolume;
                mOriginalAlarm.ringDuration = mRingDuration;
                mOriginalAlarm.vibrate = mAlarmVibrate;
                mOriginalAlarm.ringInSilent = mRingInSilentMode;
                mOriginalAlarm.ringInPhoneCall = mRingInPhoneCall;
                mOriginalAlarm.ringTTs = mReadLableInRing;
                mOriginalAlarm.ringFadein = mRingFadeIn;
                mOriginalAlarm.ringLed = mRingLed;
                mOriginalAlarm.earlyRing = mEarlyRing;
                mOriginalAlarm.snoozeCount = mSnoozeCount;
                mOriginalAlarm.snoozeDuration = mSnoozeDuration;
            } else {
                mAlarmVibrate = mOriginalAlarm.vibrate;
                mAlarmUri = mOriginalAlarm.alert;
                mRingVolume = mOriginalAlarm.volume;
                mEarlyRing = mOriginalAlarm.earlyRing;
                mSnoozeCount = mOriginalAlarm.snoozeCount;
                mRingDuration = mOriginalAlarm.ringDuration;
                mRingInSilentMode = mOriginalAlarm.ringInSilent;
                mRingInPhoneCall = mOriginalAlarm.ringInPhoneCall;
                mReadLableInRing = mOriginalAlarm.ringTTs;
                mRingFadeIn = mOriginalAlarm.ringFadein;
                mRingLed = mOriginalAlarm.ringLed;
                mTriggerTimerId = mOriginalAlarm.triggerTimer;
                mTriggerMode = mOriginalAlarm.triggerMode;
                mSnoozeDuration = mOriginalAlarm.snoozeDuration;
            }
        } else {
            // For a new alarm, vibration comes from "alarm_clock_default_vibrate" instead of the
            // vibrate pattern used for existing alarms.
            mOriginalAlarm.volume = (int) (mSharedPreferences.getFloat("alarm_clock_volume", .5f) * 100);
            mOriginalAlarm.ringDuration = mSharedPreferences
                    .getInt("alarm_clock_alarm_duration", 60);
            mOriginalAlarm.ringInSilent = mSharedPreferences.getBoolean("alarm_clock_ring_in_silent_mode", true);
            mOriginalAlarm.ringInPhoneCall = mSharedPreferences.getBoolean("alarm_clock_ring_in_phone_call", true);
            mOriginalAlarm.ringTTs = mSharedPreferences.getBoolean("alarm_clock_ring_tts", true);
            mOriginalAlarm.ringFadein = mSharedPreferences.getBoolean("clock_ring_fade_in", true);
            mOriginalAlarm.ringLed = mSharedPreferences.getBoolean("alarm_clock_ring_led", true);
            mOriginalAlarm.earlyRing = mSharedPreferences.getLong("alarm_clock_early_ring", 0l);
            mOriginalAlarm.snoozeCount = mSharedPreferences.getInt("alarm_clock_snooze_count", AlarmInfo.SNOOZE_COUNT);
            mOriginalAlarm.snoozeDuration = mSharedPreferences.getInt("alarm_clock_snooze_time", 5) * 60L;
            mOriginalAlarm.vibrate = mSharedPreferences.getBoolean("alarm_clock_default_vibrate", true);
            mAlarmVibrate = mOriginalAlarm.vibrate;
            mRingVolume = mOriginalAlarm.volume;
            mRingDuration = mOriginalAlarm.ringDuration;
            mRingInSilentMode = mOriginalAlarm.ringInSilent;
            mRingInPhoneCall = mOriginalAlarm.ringInPhoneCall;
            mReadLableInRing = mOriginalAlarm.ringTTs;
            mRingFadeIn = mOriginalAlarm.ringFadein;
            mRingLed = mOriginalAlarm.ringLed;
            mEarlyRing = mOriginalAlarm.earlyRing;
            mSnoozeCount = mOriginalAlarm.snoozeCount;
            mSnoozeDuration = mOriginalAlarm.snoozeDuration;
            mAlarmUri = mOriginalAlarm.alert;
        }
    }

    /**
     * Works out the next trigger time from the hour, minute and repeat days, then shows the same
     * toast as the millisecond overload.
     */
    public static void popAlarmSetToast(Context context, int hour, int minute,
                                        Alarm.DaysOfWeek daysOfWeek) {
        Calendar c = Alarms.calculateAlarm(hour, minute, daysOfWeek);
        popAlarmSetToast(context, c.getTimeInMillis());
    }

    static void popAlarmSetToast(Context context, long timeInMillis) {
        String toastText = formatToast(context, timeInMillis);
        Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a new Alarm from the activity's fields rather than editing mOriginalAlarm, so every
     * field must already be loaded by updateAlarm, iniRingtone or the scratch-preferences block
     * below.
     */
    private long saveAlarm() {
        // When the scratch preferences hold "textViewClickMark" 0, label, category, icon, ringtone
        // and all ring settings come from them. The default of 1 leaves the loaded values alone.
        if (mBundle.getInt("textViewClickMark", 1) == 0) {
            mdaysOfWeek = mBundle.getInt("mdaysOfWeek", 0);
            mCategory = mBundle.getInt("mCategorys", 2);
            mIconUri = mBundle.getString("mIconUri", "");
            mPhotoRealPath = mBundle.getString("mPhotoRealPath", "");
            mLabelStr = mBundle.getString("mLabelStr", "");
            AlarmUri = mBundle.getString("mAlarmUri", "");
            // The ringtone is stored as text and parsed back into a Uri here.
            mAlarmUri = Uri.parse(AlarmUri);
            mRingVolume = mBundle.getInt("mRingVolume", 50);
            mRingDuration = mBundle.getLong("mRingDurations", 60L);
            mRingFadeIn = mBundle.getBoolean("mRingFadeIn", true);
            mAlarmVibrate = mBundle.getBoolean("mAlarmVibrate", true);
            mRingInSilentMode = mBundle.getBoolean("mRingInSilentMode", true);
            mRingInPhoneCall = mBundle.getBoolean("mRingInPhoneCall", true);
            mReadLableInRing = mBundle.getBoolean("mReadLableInRing", true);
            mRingLed = mBundle.getBoolean("mRingLed", true);
            mTriggerMode = mBundle.getInt("mTriggerMode", 0);
            mTriggerTimerId = mBundle.getInt("mTriggerTimerId", 0);
            mEarlyRing = mBundle.getLong("mEarlyRing", 0l);
            mSnoozeCount = mBundle.getInt("mSnoozeCount", 10000);
            mSnoozeDuration = mBundle.getLong("mSnoozeDuration", 5 * 60L);
        }
        Calendar c = Calendar.getInstance();

        // The date is filled in only while all three parts are zero, with a 1-based month, so a
        // save in March stores month 3.
        if (mYear == 0 && mMonth == 0 && mDay == 0) {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH) + 1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }
        // Only new alarms are forced to repeat every day; existing ones keep the mode copied by
        // updateAlarm.
        if (alarmID == -1) {
            mRepeatMode = ClockTimerFragmentActivity.EVERY_DAY;
        }

        mHour = mTimerPicker.getHours();
        mMinutes = mTimerPicker.getMinutes();
        Log.e("Time", mHour + "," + mMinutes);
        int origHour = mOriginalAlarm.hour;
        int origMinute = mOriginalAlarm.minutes;
        // Fallback for when the picker reports no input: a new alarm takes the current clock time,
        // and an existing one keeps its stored hour and minute.
        if (!mTimerPicker.isInput()) {
            if (alarmID == -1) {
                c = Calendar.getInstance();
                mHour = c.get(Calendar.HOUR);
                mMinutes = c.get(Calendar.MINUTE);
            } else {
                mHour = origHour;
                mMinutes = origMinute;
                Log.e("Time", mHour + "," + mMinutes);
            }
        }
        Alarm alarm = new Alarm();
        alarm.id = alarmID;
        alarm.enabled = mEnableAlarm;

        alarm.year = mYear;
        alarm.month = mMonth;
        alarm.day = mDay;
        alarm.hour = mHour;
        alarm.minutes = mMinutes;
        alarm.daysOfWeek = new Alarm.DaysOfWeek(mdaysOfWeek);

        alarm.label = mLabelStr;
        alarm.alert = mAlarmUri;
        alarm.categoryId = mCategory;
        alarm.iconUriString = mIconUri;
        alarm.photoRealpathString = mPhotoRealPath;

        alarm.triggerMode = mTriggerMode;
        alarm.triggerTimer = mTriggerTimerId;
        alarm.volume = mRingVolume;
        alarm.earlyRing = mEarlyRing;
        alarm.snoozeCount = mSnoozeCount;
        alarm.ringDuration = mRingDuration;
        alarm.vibrate = mAlarmVibrate;
        alarm.ringInSilent = mRingInSilentMode;
        alarm.ringInPhoneCall = mRingInPhoneCall;
        alarm.ringTTs = mReadLableInRing;
        alarm.ringFadein = mRingFadeIn;
        alarm.ringLed = mRingLed;
        alarm.snoozeDuration = mSnoozeDuration;
        alarm.repeatMode = mRepeatMode;
        // The scratch preferences are wiped on every save, so values left by the advanced editor
        // apply to one save only; apply writes in the background.
        final SharedPreferences.Editor editor = mBundle.edit();
        editor.clear();
        editor.apply();

        long time;
        // alarm.id was copied from alarmID above, so -1 here means insert and anything else means
        // update.
        if (alarm.id == -1) {
            time = Alarms.addAlarm(this, alarm);
            // Keep the id assigned on insert.
            alarmID = alarm.id;
        } else {
            time = Alarms.setAlarm(this, alarm);
        }

        // 如果是一次性闹钟，那么将此闹钟保存到一次性列表。
        if (mOneTime.isChecked()) {
            // Runs after the insert so the real id is known. Each save adds the id to, or removes
            // it from, the one-time list loaded in onCreate, depending on the checkbox.
            mThrowAwayAlarm.saveThrowAwayAlarm(alarm.id, throwAwayAlarmList);
        } else if (!mOneTime.isChecked()) {
            mThrowAwayAlarm.deleteThrowAwayAlarm(alarm.id, throwAwayAlarmList);
        }

        return time;
    }

    /**
     * Shows a dialog and stays open when the picker has no input. Otherwise it saves, shows the
     * time-until toast for enabled alarms using the hour and minute that saveAlarm settled on, and
     * closes.
     */
    private void saveItem() {
        Log.d("SSS", "saveItem:进入 ");
        if (!mTimerPicker.isInput()) {
            DialogAdapter mDialogAdapter = new DialogAdapter(this);
            String str = getString(R.string.time_is_null);
            mDialogAdapter.createDialog(str, R.string.ok);
        } else {
            Log.e("SSS", "saveItem:不为空 ");
            saveAlarm();
            Log.e("SSS", "saveItem:保存成功 ");
            if (mEnableAlarm) {
                popAlarmSetToast(this, mHour, mMinutes, new Alarm.DaysOfWeek(mdaysOfWeek));
            }
            this.finish();
            Log.e("SSS", "Finished this.finish()");
        }
    }

    /**
     * Start and Save differ only in the enabled flag they set before the shared save path; Cancel
     * goes through onBackPressed.
     */
    private void setListener() {
        mCancelBtn.setOnClickListener(v -> onBackPressed());
        mStartBtn.setOnClickListener(v -> {
            mEnableAlarm = true;
            saveItem();
        });
        mSaveBtn.setOnClickListener(v -> {
            Log.e("SSS", "Save button clicked");
            mEnableAlarm = false;
            saveItem();
        });
        mAdvancedBtn.setOnClickListener(v -> {
            // Only a new alarm with no picker input is blocked; an existing alarm may open the
            // editor without a new time.
            if (!mTimerPicker.isInput() && alarmID == -1) {
                DialogAdapter mDialogAdapter = new DialogAdapter(this);
                String str = getString(R.string.time_is_null);
                mDialogAdapter.createDialog(str, R.string.ok);
            }else {
                int hour = mTimerPicker.getHours();
                int minute = mTimerPicker.getMinutes();
                // An "ActionStyle" of 1 opens the editor with the edit action; any other value,
                // including a missing extra (-1), uses the insert action.
                int actionStyle = getIntent().getIntExtra("ActionStyle", -1);
                Intent intent = new Intent(ClockTimerFragmentActivity.this, AlarmClockEdit.class);
                Bundle bundle = new Bundle();
                if (alarmID != -1) {
                    // For an existing alarm, a picker reading of 00:00 sends the hour and minute
                    // held in the fields instead. For example, a stored 7:30 is passed on as 7 and
                    // 30.
                    if (hour == 0 && minute == 0) {
                        bundle.putInt("hour", mHour);
                        bundle.putInt("minute", mMinutes);
                    } else {
                        bundle.putInt("hour", hour);
                        bundle.putInt("minute", minute);
                    }
                } else {
                    bundle.putInt("hour", hour);
                    bundle.putInt("minute", minute);
                }
                intent.putExtras(bundle);
                intent.putExtra("alarm_id", alarmID);

                if (actionStyle == 1) {
                    intent.setAction("com.telmelio.timers4meplus.AlarmClock.action.EDIT_ALARM");
                } else {
                    intent.setAction("com.telmelio.timers4meplus.AlarmClock.action.INSERT_ALARM");
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Copies every setting of the given alarm into the fields, overwriting any values set since.
     * For an existing alarm it then loads the picker digit by digit. The date fields are not
     * touched.
     */
    private void updateAlarm(Alarm alarm) {

        alarmID = alarm.id;
        mEnableAlarm = alarm.enabled;
        mHour = alarm.hour;
        mMinutes = alarm.minutes;
        mCategory = alarm.categoryId;
        mdaysOfWeek = alarm.daysOfWeek.getCoded();
        mEarlyRing = alarm.earlyRing;
        mIconUri = alarm.iconUriString;
        mPhotoRealPath = alarm.photoRealpathString;
        mLabelStr = alarm.label;
        mAlarmUri = alarm.alert;
        mTriggerMode = alarm.triggerMode;
        mTriggerTimerId = alarm.triggerTimer;
        mRingVolume = alarm.volume;
        mSnoozeCount = alarm.snoozeCount;
        mRingDuration = alarm.ringDuration;
        mAlarmVibrate = alarm.vibrate;
        mRingInSilentMode = alarm.ringInSilent;
        mRingInPhoneCall = alarm.ringInPhoneCall;
        mReadLableInRing = alarm.ringTTs;
        mRingFadeIn = alarm.ringFadein;
        mRingLed = alarm.ringLed;
        mSnoozeDuration = alarm.snoozeDuration;
        mRepeatMode = alarm.repeatMode;

        mBundle.getInt("pickerDisplayMark", 1);

        // Last argument of setTime: 3 = 24-hour, 2 = AM, 1 = PM
        if (alarmID != -1) {
            // Examples in 12-hour mode: hour 9 gives digits 0,9 with AM; hour 0 shows as 1,2 AM;
            // hour 12 as 1,2 PM; hour 17 as 0,5 PM. Minute 45 is passed as 4,5.
            if (mIs24HoursMode) {
                mTimerPicker.setTime(mHour / 10, mHour % 10, mMinutes / 10, mMinutes % 10, 3);
            } else {
                if (mHour < 12 && mHour != 0) {
                    mTimerPicker.setTime(mHour / 10, mHour % 10, mMinutes / 10, mMinutes % 10, 2);
                } else if (mHour == 0) {
                    mTimerPicker.setTime(1, 2, mMinutes / 10, mMinutes % 10, 2);
                } else if (mHour == 12) {
                    mTimerPicker.setTime(1, 2, mMinutes / 10, mMinutes % 10, 1);
                } else {
                    mTimerPicker.setTime((mHour - 12) / 10, (mHour - 12) % 10, mMinutes / 10, mMinutes % 10, 1);
                }
            }
        }
        // commit writes synchronously, so the mark is stored before the method returns.
        final SharedPreferences.Editor editor = mBundle.edit();
        editor.putInt("pickerDisplayMark", 1);
        editor.commit();
    }

    /**
     * Finishes through the normal back handling and then hands the activity to
     * DestoryActivity.destroyActivity, matching the registration made in onCreate.
     */
    @Override
    public void onBackPressed() {
        Log.d("SSS", "onBackPressed: ");
        super.onBackPressed();
        DestoryActivity.destroyActivity(this);
    }

    /**
     * The order matters. The theme is set before super.onCreate, the layout is picked before
     * findView, and the preferences and one-time list are loaded before the alarm branch, which
     * uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("SSS", "TimerFragmentActivity.onCreate");
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
        DestoryActivity.addDestroyActivityToMap(this, false);
        getSupportActionBar().hide();
        // The light and dark layouts use different toolbar and title ids, so each branch looks up
        // its own.
        if (ThemeSettings.themeID) {
            setContentView(R.layout.clock_timerlayout_light);
            mClockToolbar = findViewById(R.id.clock_toolbar);
            mToolbarTitle = findViewById(R.id.toolbar_title);
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
        } else {
            setContentView(R.layout.clock_timerlayout);
            mClockToolbar = findViewById(R.id.clock_toolbar1);
            mToolbarTitle = findViewById(R.id.toolbar_title1);
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }

        mClockToolbar.setLogo(getResources().getDrawable(R.drawable.ic_clock));

        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        mBundle = getSharedPreferences(Timers4MePlus.BUNDLE_PREFS_NAME, 0);
        timers4MePlus = (Timers4MePlus) getApplicationContext();

        // 获取一次性闹钟列表。
        mThrowAwayAlarm = new ThrowAwayAlarm(mSharedPreferences, throwAwayMark);
        throwAwayAlarmList = mThrowAwayAlarm.getThrowAwayAlarmList();


        // 获取24小时制
        mIs24HoursMode = mSharedPreferences.getBoolean("time_format", true);

        Intent intent = getIntent();
        alarmID = intent.getIntExtra("alarm_id", -1);

        Log.d("alarmIdinClockTimer", "onCreate: " + alarmID);

        Alarm alarm;

        findView();
        setListener();

        // A new alarm gets the ringtone from the "alarm_clock_ringtone" preference and is enabled
        // when "alarm_clock_default_start" is true.
        if (alarmID == -1) {
            alarm = new Alarm();
            String alertString = mSharedPreferences.getString("alarm_clock_ringtone", "Default");
            alarm.alert = Uri.parse(alertString);
            if (mSharedPreferences.getBoolean("alarm_clock_default_start", true)) {
                alarm.enabled = true;
            }
        } else {
            // 闹钟存在时，判断是否为一次性闹钟。赋值给CheckBox
            if (mThrowAwayAlarm.isThrowAwayAlarm(alarmID, throwAwayAlarmList)) {
                Log.d("SSS", "onCreate:是一次性闹钟 ");
                mOneTime.setChecked(true);
            } else {
                Log.d("SSS", "onCreate:不是一次性闹钟 ");
                mOneTime.setChecked(false);
            }
            // Only existing alarms are read from the content resolver, and only they get the
            // formatted time as the toolbar title.
            alarm = Alarms.getAlarm(getContentResolver(), alarmID);

            mToolbarTitle.setText(Alarms.formatTime(
                    this, alarm.hour, alarm.minutes, alarm.daysOfWeek));
            // A stored alarm with no alert falls back to the ringtone preference.
            if (alarm.alert == null) {
                alarm.alert = Uri.parse(mSharedPreferences.getString("alarm_clock_ringtone", "Default"));
            }
        }

        // Both fields point to one object, so the defaults written by iniRingtone are seen through
        // either.
        mOriginalAlarm = alarm;
        mRingAlarm = alarm;
        iniRingtone();
        updateAlarm(mOriginalAlarm);

        // 如果是添加闹钟，Cancel动作标志无效，恒定为true。
        if (alarmID == -1) {
            mTimePickerCancelled = true;
        }

    }

    /**
     * Re-reads the time format so that the onResume that follows lays out the picker in the
     * current format.
     */
    @Override
    protected void onRestart() {
        Log.e("SSS", "TimerFragmentActivity.onRestart");
        super.onRestart();
        mIs24HoursMode = mSharedPreferences.getBoolean("time_format", true);
    }

    /**
     * Reloads the fields and, for existing alarms, the picker from mOriginalAlarm each time the
     * screen returns, for example after AlarmClockEdit closes; values from that editor reach the
     * alarm only through the scratch preferences at save.
     */
    @Override
    protected void onResume() {
        Log.e("SSS", "TimerFragmentActivity.onResume");
        super.onResume();
        updateAlarm(mOriginalAlarm);
    }
}
