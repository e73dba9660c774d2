/*
 * Runs the screen that creates or edits one alarm, built on a preference list whose four entries
 * open sub-screens for label and category, ringtone, repeat and advanced options. onCreate loads
 * an existing alarm by id or builds a new one from the picked time, fills in ring defaults with
 * iniRingtone, then draws every summary through updatePrefs. Results from the sub-screens come
 * back through onActivityResult into instance and static fields, and saveAlarm gathers those
 * fields into a fresh Alarm that it stores through Alarms. Two SharedPreferences files are shared:
 * the app settings supply defaults, and a second file holds the clickMark and setItemMark flags
 * plus a snapshot of the editor taken when leaving by back.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.DestoryActivity;
import com.telmelio.timers4meplus.provider.ToolTransform;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also listens for preference changes so each change triggers a deferred save; the class is its
 * own listener for that.
 */
public class AlarmClockEdit extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private CharSequence[] mStrAllTimers;
    private final List<AlarmInfo> mAlarmInfos = new ArrayList<>();

    /**
     * Static, so one Handler is shared by every instance; onPreferenceChange posts saves to it so
     * they run after the current call returns.
     */
    private static final Handler sHandler = new Handler();
    private Preference mRepeat;
    /**
     * Alarm that holds the repeat and schedule state; it is passed to the repeat screen and
     * replaced by that screen's result.
     */
    private Alarm mRepeatAlarm;
    private Preference mCategoryPref, mAlarmRingSettingPreference,
            mAdvancedFeaturesPref;
    /**
     * In onCreate all three point to the same Alarm object, so iniRingtone's writes to
     * mOriginalAlarm are seen through mRingAlarm and mAdvancedAlarm until a sub-screen result
     * replaces one of them.
     */
    private Alarm mRingAlarm, mOriginalAlarm, mAdvancedAlarm;
    public static final String EDIT_ALARM_ACTION = "com.telmelio.timers4meplus.AlarmClock.action.EDIT_ALARM";
    public static final String INSERT_ALARM_ACTION = "com.telmelio.timers4meplus.AlarmClock.action.INSERT_ALARM";
    /**
     * -1 marks a new alarm that is not yet stored; saveAlarm also treats 0 as unsaved.
     */
    private int mId;
    private Button mBtnCancel, mBtnStart, mBtnSave;
    private TextView mAlarmClockTime;
    private int mHour, mMinutes;
    /**
     * The date and schedule fields are static, so their values stay across instances of this
     * activity in the same process until something overwrites them.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;
    /**
     * Only set from the repeat screen's result, where it is logged.
     */
    private static long mNextAlarmTime;
    private Uri mAlarmUri;
    private boolean mEnableAlarm = false;
    /**
     * Static like the date fields; saveAlarm copies it into the Alarm and may store its coded
     * form.
     */
    private static Alarm.DaysOfWeek mDayOfWeek;
    private int mCategory = EnumManager.EnumCategory.ALARM.getValue();
    private String mTitleString;
    /**
     * Repeat mode uses NEVER_REPEAT, EVERY_* or DEFINED; defined mode is the sub-mode used when
     * repeat mode is DEFINED.
     */
    private static int mRepeatMode, mDefinedMode; // defined repeat mode
    private static int mMonthMode;
    private static int mEndTimeMode;
    private static int mRepeatTimes;
    private static long mEndTime;
    private static int mInterval;
    private String mLabelStr, mIconUri, mPhotoRealPath;
    private long mEarlyRing;// seconds, 0 represents right on time.
    private int mSnoozeCount;// 10000: always; 0: never; other represent times
    private long mRingDuration;// seconds, 0 is once, over 5 minutes is continuous
    private boolean mAlarmVibrate, mRingFadeIn, mRingInSilentMode,
            mRingInPhoneCall, mRingLed, mReadLableInRing;
    /**
     * Percent, derived from a 0..1 float setting times 100 (0.5 becomes 50), and shown with a "%"
     * in the ringtone summary.
     */
    private int mRingVolume;
    private String mEarlyRingStr, mTriggerStr, mSnoozeCountStr,
            mSnoozeDurationStr;
    /**
     * Trigger mode 1 means the alarm is tied to a timer whose id is mTriggerTimerId; updatePrefs
     * resets both to 0 when that timer cannot be read.
     */
    private int mTriggerMode, mTriggerTimerId;
    public static final int DEFINED = 4;
    public static final int SNOOZE_COUNT_DIALOG = 2;
    /**
     * Seconds; defaults are read from a minutes setting and multiplied by 60, so 5 becomes 300.
     */
    private long mSnoozeDuration;
    /**
     * Values of Alarm.repeatMode. They overlap numerically with the group below (EVERY_DAY,
     * DEFINED_EVERY_DAY and NEVEREND are all 1), so compare each field only with its own group.
     */
    public static final int EVERY_DAY = 1, EVERY_WEEK = 5, EVERY_YEAR = 3,
            EVERY_MONTH = 2;
    public static final int NEVER_REPEAT = 0, DEFINED_EVERY_DAY = 1,
            DEFINED_EVERY_WEEK = 2, DEFINED_EVERY_MONTH = 3,
            DEFINED_EVERY_YEAR = 4, NEVEREND = 1, REPEAT_TIME = 3,
            ENDTIME = 2;
    /**
     * mSharedPreferences is the app settings file; mBundle is a separate file used as scratch
     * state between screens, holding clickMark, setItemMark and the back-press snapshot.
     */
    private SharedPreferences mSharedPreferences, mBundle;
    /**
     * Read only in iniRingtone; patterns 0, 1 and 2 turn vibration on.
     */
    private int mVibratePattern;
    public static final int EARLY_RING_DIALOG = 1;
    private boolean mTimePickerCancelled;
    private boolean isClickTimer = false;
    /**
     * Read before super.onCreate so the overridden setContentView already knows which layout to
     * inflate.
     */
    private boolean is24hours;
    private int isFromAlarmClock = 0;
    /**
     * Held from onResume when the keep_screen_on setting is set, and released in onPause.
     */
    private final AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
    private Timers4MePlus timers4MePlus;
    private Toolbar toolbar;

    /**
     * Asks for confirmation before anything is removed; Cancel does nothing.
     */
    private void deleteAlarm() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_alarm))
                .setMessage(getString(R.string.delete_alarm_confirm))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Alarms.deleteAlarm(AlarmClockEdit.this, mId);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Drops the stored alarm id key used by AlertActivity; commit writes it
                    // synchronously before the activities are torn down.
                    editor.remove(AlertActivity.ALARMID);
                    editor.commit();
                    startActivity(new Intent(AlarmClockEdit.this,
                            AlarmClock.class));
                    // Closes every activity registered with DestoryActivity, including this one,
                    // so the user lands on the newly started list.
                    DestoryActivity.destroyActivityALL();
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Builds the "alarm set for ..." toast text from the time left until the given moment, split
     * into days, hours and minutes.
     */
    static String formatToast(Context context, long timeInMillis) {
        // A time in the past makes delta negative, so all three flags below are false and format
        // index 0 is used.
        long delta = timeInMillis - System.currentTimeMillis();
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;
        String daySeq = (days == 0) ? "" : days + " "
                + context.getString(R.string.days);
        String minSeq = (minutes == 0) ? "" : minutes + " "
                + context.getString(R.string.minutes);
        String hourSeq = (hours == 0) ? "" : hours + " "
                + context.getString(R.string.hours);

        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;

        // Bitmask picks one of the eight entries of the alarm_set array; for example a delta of 26
        // h 5 min gives days 1, hours 2, minutes 5, so index 1|2|4 = 7.
        int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0)
                | (dispMinute ? 4 : 0);

        String[] formats = context.getResources().getStringArray(
                R.array.alarm_set);
        // Each format receives all three parts; parts whose flag is off are empty strings.
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }

    /**
     * Labels a trigger timer as its message plus its total length split into days, hours, minutes
     * and seconds.
     */
    private String formateTriggerTimerInfo(AlarmInfo info) {
        int times = info.getTotalTime();
        int day = times / 86400;
        // Hours left after whole days; for 90061 s this gives day 1, hour 25 - 24 = 1, min 1501 %
        // 60 = 1 and sec 1.
        int hour = times / 3600 - day * 24;
        int min = times / 60 % 60;
        int sec = times % 60;
        return info.getMessage()
                + "("
                + TimeFormatter.getTotalTimeTest(day, hour, min, sec, this)
                + ")";
    }

    /**
     * Produces "<date label>:<month name><day>,<year>"; a month outside 1..12 makes getMonthString
     * return null, which appears as the text "null".
     */
    private String getDateString(int year, int month, int day) {
        return getString(R.string.date) + ":" + getMonthString(month) + day
                + "," + year;
    }

    /**
     * Maps a stored value to a row in a choice dialog: localStyle 1 covers early-ring minutes,
     * localStyle 2 snooze counts. Listed values map to rows 0..4, any other value to row 5
     * (custom), and any other localStyle to row 0. For style 2 this inverts getSnoozeCount: a
     * count of 7 gives row 5, and getSnoozeCount(5, 7) returns 7.
     */
    public static int getDialogItemPosition(int i, int localStyle) {
        int itemPosition = 0;
        if (localStyle == 1) {
            switch (i) {
                case 0:
                    itemPosition = 0;
                    break;
                case 1:
                    itemPosition = 1;
                    break;
                case 3:
                    itemPosition = 2;
                    break;
                case 5:
                    itemPosition = 3;
                    break;
                case 10:
                    itemPosition = 4;
                    break;
                default:
                    itemPosition = 5;
                    break;
            }
        } else if (localStyle == 2) {
            switch (i) {
                case 0:
                    itemPosition = 0;
                    break;
                case 1:
                    itemPosition = 1;
                    break;
                case 3:
                    itemPosition = 2;
                    break;
                case 5:
                    itemPosition = 3;
                    break;
                // 10000 is the stored marker for an unlimited snooze count.
                case 10000:
                    itemPosition = 4;// always
                    break;
                default:
                    itemPosition = 5;
                    break;
            }
        }
        return itemPosition;
    }

    /**
     * Month is 1-based here, matching the Calendar.MONTH + 1 values stored elsewhere in this
     * class.
     */
    private String getMonthString(int month) {
        String str = null;
        switch (month) {
            case 1:
                str = getString(R.string.jan);
                break;
            case 2:
                str = getString(R.string.feb);
                break;
            case 3:
                str = getString(R.string.mar);
                break;
            case 4:
                str = getString(R.string.apr);
                break;
            case 5:
                str = getString(R.string.may);
                break;
            case 6:
                str = getString(R.string.jun);
                break;
            case 7:
                str = getString(R.string.jul);
                break;
            case 8:
                str = getString(R.string.aug);
                break;
            case 9:
                str = getString(R.string.sep);
                break;
            case 10:
                str = getString(R.string.oct);
                break;
            case 11:
                str = getString(R.string.nov);
                break;
            case 12:
                str = getString(R.string.dec);
                break;
        }
        return str;
    }

    /**
     * Repeat modes not matched below, including values of definedMode, keep the "never" text.
     */
    private String getRepeatModeString(Alarm alarm) {
        String str = getString(R.string.never);
        switch (alarm.repeatMode) {
            case NEVER_REPEAT:
                str = getString(R.string.no_repeat);
                break;
            case EVERY_DAY:
                str = getString(R.string.every_day);
                break;
            case EVERY_MONTH:
                str = getString(R.string.every_month);
                break;
            case EVERY_YEAR:
                str = getString(R.string.every_year);
                break;
            case DEFINED:
                str = getString(R.string.defined);
                break;
            case EVERY_WEEK:
                str = getString(R.string.alarm_repeat_every_week);
                break;
        }
        return str;
    }

    /**
     * ringDuration is in seconds: 0 shows "once", more than 300 "continuous", exactly 60 the
     * one-minute label, and anything else the raw count, so 30 shows "30 s" and 300 shows "300 s".
     */
    private String getRingDuration(Alarm alarm) {
        String duration = null;
        if (alarm.ringDuration == 0) {
            duration = getString(R.string.once);
        } else if (alarm.ringDuration > 5 * 60) {
            duration = getString(R.string.continu);
        } else if (alarm.ringDuration == 60) {
            duration = getString(R.string.m1_minute);
        } else {
            duration = alarm.ringDuration + " s";
        }
        return duration;
    }

    /**
     * Inverse of getDialogItemPosition for snooze counts: rows 1..4 give 1, 3, 5 and 10000, row 5
     * returns the passed-in count unchanged, and row 0 or any other row gives 0.
     */
    public static int getSnoozeCount(int itemPosition, int timesCount) {
        switch (itemPosition) {
            case 1:
                timesCount = 1;
                break;
            case 2:
                timesCount = 3;
                break;
            case 3:
                timesCount = 5;
                break;
            case 4:
                timesCount = 10000;
                break;
            case 5:
                // custom count keeps the given value
                break;
            default:
                timesCount = 0;
                break;
        }
        return timesCount;
    }

    /**
     * Settles the ring, snooze and early-ring settings before updatePrefs reads them, keeping the
     * fields and mOriginalAlarm in step. It needs mOriginalAlarm.alert to be non-null, which
     * onCreate ensures.
     */
    private void iniRingtone() {

        // A stored alarm whose ring fields are all zero or false is treated as never having had
        // ring settings and gets the app defaults in the else branch below.
        if (mId != -1) {
            if (!(mOriginalAlarm.volume == 0 && mOriginalAlarm.ringDuration == 0
                    && mOriginalAlarm.ringInSilent == false
                    && mOriginalAlarm.ringInPhoneCall == false
                    && mOriginalAlarm.ringTTs == false
                    && mOriginalAlarm.ringFadein == false && mOriginalAlarm.ringLed == false)) {
                // The stored alarm has its own ring settings, so they are copied as they are,
                // trigger and snooze included.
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
            } else {
                mAlarmUri = mOriginalAlarm.alert;
                // The "Silent" ringtone forces volume 0 instead of the default volume.
                if (mAlarmUri.toString()
                        .equals("Silent")) {
                    mRingVolume = 0;
                } else {
                    mRingVolume = (int) (mSharedPreferences
                            .getFloat(
                                    "alarm_clock_volume",
                                    0.5f) * 100);
                }
                mRingDuration = mSharedPreferences.getInt(
                        "alarm_clock_alarm_duration",
                        60);
                mVibratePattern = mSharedPreferences
                        .getInt("alarm_clock_vibrate_pattern",
                                0);
                // Other patterns leave mAlarmVibrate at its previous value, false on a fresh
                // instance.
                if (mVibratePattern == 0
                        || mVibratePattern == 1 || mVibratePattern == 2) {
                    mAlarmVibrate = true;
                }
                mRingInSilentMode = mSharedPreferences
                        .getBoolean(
                                "alarm_clock_ring_in_silent_mode",
                                true);
                mRingInPhoneCall = mSharedPreferences.getBoolean(
                        "alarm_clock_ring_in_phone_call",
                        true);
                mReadLableInRing = mSharedPreferences.getBoolean(
                        "alarm_clock_ring_tts",
                        true);
                mRingFadeIn = mSharedPreferences.getBoolean(
                        "clock_ring_fade_in",
                        true);
                mRingLed = mSharedPreferences.getBoolean(
                        "alarm_clock_ring_led", true);
                mEarlyRing = mSharedPreferences.getLong(
                        "alarm_clock_early_ring",
                        0);
                mSnoozeCount = mSharedPreferences.getInt(
                        "alarm_clock_snooze_count",
                        AlarmInfo.SNOOZE_COUNT);

                mSnoozeDuration = mSharedPreferences.getInt(
                        "alarm_clock_snooze_time",
                        5) * 60L;

                // Writes the defaults back into the alarm so the summaries and sub-screens, which
                // read the shared object, show them too.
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
            }
        } else {
            // New alarm: every default comes from the app settings; unlike the branch above,
            // vibration comes from the alarm_clock_default_vibrate flag and a silent ringtone does
            // not zero the volume.
            mOriginalAlarm.volume = (int) (mSharedPreferences
                    .getFloat(
                            "alarm_clock_volume",
                            0.5f) * 100);
            mOriginalAlarm.ringDuration = mSharedPreferences.getInt(
                    "alarm_clock_alarm_duration",
                    60);
            mOriginalAlarm.ringInSilent = mSharedPreferences
                    .getBoolean(
                            "alarm_clock_ring_in_silent_mode",
                            true);
            mOriginalAlarm.ringInPhoneCall = mSharedPreferences
                    .getBoolean(
                            "alarm_clock_ring_in_phone_call",
                            true);
            mOriginalAlarm.ringTTs = mSharedPreferences
                    .getBoolean(
                            "alarm_clock_ring_tts",
                            true);
            mOriginalAlarm.ringFadein = mSharedPreferences
                    .getBoolean(
                            "clock_ring_fade_in",
                            true);
            mOriginalAlarm.ringLed = mSharedPreferences.getBoolean(
                    "alarm_clock_ring_led", true);
            mOriginalAlarm.earlyRing = mSharedPreferences
                    .getLong(
                            "alarm_clock_early_ring",
                            0);
            mOriginalAlarm.snoozeCount = mSharedPreferences
                    .getInt(
                            "alarm_clock_snooze_count",
                            AlarmInfo.SNOOZE_COUNT);

            mOriginalAlarm.snoozeDuration = mSharedPreferences
                    .getInt(
                            "alarm_clock_snooze_time",
                            5) * 60L;
            mOriginalAlarm.vibrate = mSharedPreferences.getBoolean(
                    "alarm_clock_default_vibrate", true);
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
     * Each popAlarmSetToast overload resolves a firing time and hands it to the long version; this
     * one computes the time from hour, minute and weekdays.
     */
    public static void popAlarmSetToast(Context context, int hour, int minute,
                                        Alarm.DaysOfWeek daysOfWeek) {
        popAlarmSetToast(context,
                Alarms.calculateAlarm(hour, minute, daysOfWeek)
                        .getTimeInMillis());
    }

    public static void popAlarmSetToast(Context context, long timeInMillis) {
        String toastText = formatToast(context, timeInMillis);
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Uses the alarm's repeat settings and the current time to find the next firing moment.
     */
    public static void popAlarmSetToast(Context context, Alarm alarm,
                                        SharedPreferences sharedPreferences) {
        popAlarmSetToast(
                context,
                ToolTransform.getTimeByRepeatMode(alarm,
                        Calendar.getInstance(), sharedPreferences)
                        .getTimeInMillis());
    }

    /**
     * Gathers all edited fields into a new Alarm and, depending on the clickMark and setItemMark
     * flags in mBundle, inserts it, updates it or skips storing. It returns the time given back by
     * Alarms, or 0 when a new alarm is not stored. Both flags are reset to 1 at the end, so each
     * flag setting affects only one save.
     */
    private long saveAlarm() {
        Bundle bundle = getIntent().getExtras();
        // Hour and minute are read from the launching intent's extras, not from mHour and
        // mMinutes.
        int hour = bundle.getInt("hour");
        int minute = bundle.getInt("minute");
        Calendar calendar = Calendar.getInstance();
        // Only when all three date parts are 0 is today's date used; month is stored 1-based.
        if (mYear == 0 && mMonth == 0 && mDay == 0) {
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH) + 1;
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        Alarm alarm = new Alarm();
        alarm.year = mYear;
        alarm.month = mMonth;
        alarm.day = mDay;
        alarm.id = mId;
        alarm.enabled = mEnableAlarm;
        alarm.hour = hour;// hour->new hour
        alarm.minutes = minute;
        alarm.daysOfWeek = mDayOfWeek;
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
        alarm.snoozeDuration = mSnoozeDuration;// seconds
        alarm.repeatMode = mRepeatMode;
        alarm.definedMode = mDefinedMode;
        alarm.interval = mInterval;
        alarm.monthMode = mMonthMode;
        alarm.endTimeMode = mEndTimeMode;
        alarm.endTime = mEndTime;
        alarm.repeatTimes = mRepeatTimes;

        // clickMark is 0 only after onBackPressed wrote it and before the reset at the end of this
        // method.
        int clickMark = mBundle.getInt("clickMark", 1);

        // Snapshots the whole editor state into mBundle under fixed keys; mAlarmUri must be
        // non-null here because toString is called on it.
        if (clickMark == 0) {
            SharedPreferences.Editor ed = mBundle.edit();
            ed.putInt("mdaysOfWeek", mDayOfWeek.getCoded());
            ed.putInt("textViewClickMark", 0);
            ed.putInt("mCategorys", mCategory);

            ed.putString("mPhotoRealPath", mPhotoRealPath);
            ed.putString("mIconUri", mIconUri);
            ed.putString("mLabelStr", mLabelStr);
            ed.putString("mAlarmUri", mAlarmUri.toString());

            ed.putLong("mRingDurations", mRingDuration);
            ed.putInt("mRingVolume", mRingVolume);
            ed.putBoolean("mAlarmVibrate", mAlarmVibrate);
            ed.putBoolean("mRingFadeIn", mRingFadeIn);
            ed.putBoolean("mRingInSilentMode", mRingInSilentMode);
            ed.putBoolean("mRingInPhoneCall", mRingInPhoneCall);
            ed.putBoolean("mReadLableInRing", mReadLableInRing);
            ed.putBoolean("mRingLed", mRingLed);
            ed.putInt("mTriggerMode", mTriggerMode);
            ed.putInt("mTriggerTimerId", mTriggerTimerId);
            ed.putLong("mEarlyRing", mEarlyRing);
            ed.putInt("mSnoozeCount", mSnoozeCount);
            ed.putLong("mSnoozeDuration", mSnoozeDuration);
            ed.putInt("year", mYear);
            ed.putInt("month", mMonth);
            ed.putInt("day", mDay);
            ed.putInt("mRepeatMode", mRepeatMode);
            ed.putInt("mDefindMode", mDefinedMode);
            ed.putInt("mInterval", mInterval);
            ed.putInt("mMonthMode", mMonthMode);
            ed.putInt("mEndTimeMode", mEndTimeMode);
            ed.putLong("mEndTime", mEndTime);
            ed.putInt("mRepeatTimes", mRepeatTimes);
            ed.apply();
        }

        Log.e("saveAlarm", "mAlarm.id==" + alarm.id);

        int setItemMark = mBundle.getInt("setItemMark", 1);

        long timeMill;

        // Only saveItem sets setItemMark to 0, so this branch is the one that inserts a new alarm
        // (id -1 or 0) or updates a stored one.
        if ((clickMark != 0) && (setItemMark != 1)) {
            if (alarm.id == -1 || alarm.id == 0) {
                timeMill = Alarms.addAlarm(this, alarm);
                // mId is copied back from alarm.id after the insert.
                mId = alarm.id;
            } else {
                timeMill = Alarms.setAlarm(this, alarm);
            }
        } else {
            {
                // Saves from a preference change or after back do not insert a new alarm; they
                // only update an alarm that already has an id.
                if (alarm.id == -1 || alarm.id == 0) {
                    timeMill = 0;
                    mId = alarm.id;
                } else {
                    timeMill = Alarms.setAlarm(this, alarm);
                }
            }
        }

        SharedPreferences.Editor e = mBundle.edit();
        e.putInt("setItemMark", 1);
        e.putInt("clickMark", 1);
        // commit writes synchronously so the reset flags are in place before the caller moves to
        // another screen.
        e.commit();
        return timeMill;
    }

    /**
     * Target of the deferred save posted by onPreferenceChange; with setItemMark at 1 it never
     * inserts a new alarm.
     */
    private void saveAlarmAndEnableRevert() {
        saveAlarm();
    }

    private void saveItem() {
        // setItemMark 0 selects the insert-or-update path in saveAlarm; apply changes the
        // in-memory value at once, so the read inside saveAlarm already sees 0.
        SharedPreferences.Editor ed = mBundle.edit();
        ed.putInt("setItemMark", 0);
        ed.apply();
        saveAlarm();

        if (mEnableAlarm) {
            // The toast time comes from mRepeatAlarm, so the repeat screen's latest result drives
            // it.
            popAlarmSetToast(this, mRepeatAlarm, mSharedPreferences);
        }
        this.startActivity(new Intent(this, AlarmClock.class));
        DestoryActivity.destroyActivityALL();
    }

    /**
     * Joins the four advanced settings into one summary line: "trigger: a | early ring: b | snooze
     * count: c | snooze duration: d".
     */
    private void setAdvancedFeaturesSummary(String triggerInfo,
                                            String earlyRingStr, String snoozeCountStr, String snoozeDurationStr) {
        StringBuilder builder = new StringBuilder();

        builder.append(getString(R.string.trigger) + ": " + triggerInfo + " | ");
        builder.append(getString(R.string.early_ring) + ": " + earlyRingStr
                + " | ");
        builder.append(getString(R.string.snooze_count) + ": " + snoozeCountStr
                + " | ");
        builder.append(getString(R.string.snooze_duration) + ": "
                + snoozeDurationStr);

        mAdvancedFeaturesPref.setSummary(builder.toString());
    }

    /**
     * Presets 0, 1, 3, 5 and 10 minutes get fixed labels; any other value, including the -1
     * updatePrefs passes for non-whole minutes, is built from the seconds. For 3725 s: h = 1, m =
     * (3725 - 3600) / 60 = 2, s = 3725 - 3600 - 120 = 5, giving 1h2m5s with the resource suffixes.
     */
    private String setEarlyringPation(int minutes, long earlyRingSeconds) {
        String earlyRingStr = null;
        if (minutes == 0) {
            earlyRingStr = getString(R.string.on_time);
        } else if (minutes == 1) {
            earlyRingStr = getString(R.string.m1_minute);
        } else if (minutes == 3) {
            earlyRingStr = getString(R.string.m3_minute);
        } else if (minutes == 5) {
            earlyRingStr = getString(R.string.m5_minute);
        } else if (minutes == 10) {
            earlyRingStr = getString(R.string.m10_minute);
        } else {
            int seconds = (int) earlyRingSeconds;
            int h = seconds / 3600;
            int hS = h * 60 * 60;
            int m = (int) (earlyRingSeconds - hS) / 60;
            int s = seconds - hS - m * 60;
            earlyRingStr = h + getString(R.string.h) + m + getString(R.string.m)
                    + s + getString(R.string.s);
        }
        return earlyRingStr;
    }

    /**
     * Date of the alarm followed by its repeat mode name.
     */
    private void setRepeatSummary(Alarm alarm) {
        StringBuilder repeatSummary = new StringBuilder();
        repeatSummary.append(getDateString(alarm.year, alarm.month, alarm.day)
                + " | ");
        repeatSummary.append(getString(R.string.repeat_mode) + ":"
                + getRepeatModeString(alarm));
        mRepeat.setSummary(repeatSummary.toString());
    }

    /**
     * Builds "ringtone: name | length | volume% |" followed by only the options that are on, each
     * ending in " | " except the LED part, which ends in a space. alarm.alert must be non-null for
     * the ringtone name lookup.
     */
    private void setRingtoneSummary(Alarm alarm) {
        StringBuilder ringtoneSettingSummary = new StringBuilder();
        String vibrate = getString(R.string.vibration_on) + " | ";
        if (!alarm.vibrate) {
            vibrate = getString(R.string.vibration_off) + " | ";
        }
        String fadein = alarm.ringFadein ? getString(R.string.ring_fade_in)
                + " | " : "";
        String silen = alarm.ringInSilent ? getString(R.string.alarm_in_silent_mode)
                + " | "
                : "";
        String call = alarm.ringInPhoneCall ? getString(R.string.Alarm_in_phone_call)
                + " | "
                : "";
        String tts = alarm.ringTTs ? getString(R.string.text_to_speech_label)
                + " | "
                : "";
        String led = alarm.ringLed ? getString(R.string.flashes_led_when_ring)
                + " " : "";
        String ringtone = MyMusicManager.getMusicName(this,
                alarm.alert.toString());

        ringtoneSettingSummary.append(getString(R.string.ringtone) + ":"
                + ringtone + " | ");
        ringtoneSettingSummary.append(getString(R.string.ringtone_length) + ":"
                + getRingDuration(alarm) + " | ");
        ringtoneSettingSummary.append(getString(R.string.volume_setting) + ":"
                + alarm.volume + "% | ");
        ringtoneSettingSummary.append(vibrate);
        ringtoneSettingSummary.append(fadein);
        ringtoneSettingSummary.append(silen);
        ringtoneSettingSummary.append(call);
        ringtoneSettingSummary.append(tts);
        ringtoneSettingSummary.append(led);

        mAlarmRingSettingPreference.setSummary(ringtoneSettingSummary
                .toString());
    }

    /**
     * Copies an alarm into the editor fields and redraws every summary and the time text. The
     * snooze and early-ring strings depend on fields iniRingtone filled in first.
     */
    private void updatePrefs(Alarm alarm) {
        mId = alarm.id;
        mEnableAlarm = alarm.enabled;
        mYear = alarm.year;
        mMonth = alarm.month;
        mDay = alarm.day;
        mHour = alarm.hour;
        mMinutes = alarm.minutes;
        mDayOfWeek = alarm.daysOfWeek;
        mRepeatMode = alarm.repeatMode;
        mDefinedMode = alarm.definedMode;
        mInterval = alarm.interval;
        mMonthMode = alarm.monthMode;
        mEndTimeMode = alarm.endTimeMode;
        mEndTime = alarm.endTime;
        mRepeatTimes = alarm.repeatTimes;
        mCategory = alarm.categoryId;
        // Trigger mode 1 looks the linked timer up in the app database; any exception, such as a
        // timer that is no longer there, turns the trigger off in both the fields and
        // mOriginalAlarm.
        if (alarm.getTriggerMode() == 1) {
            int triggerTimerId = alarm.getTriggerTimer();
            try {
                Cursor c = timers4MePlus.myDataBaseAdapter
                        .fetchTimerData(triggerTimerId);

                AlarmInfo alarmTrigger = new AlarmInfo(this, c);
                String triggerMsg = formateTriggerTimerInfo(alarmTrigger);
                mTriggerStr = getString(R.string.trigger) + ": " + triggerMsg;
            } catch (Exception e) {
                mTriggerStr = getString(R.string.never);
                mTriggerMode = 0;
                mTriggerTimerId = 0;
                mOriginalAlarm.triggerMode = 0;
                mOriginalAlarm.triggerTimer = 0;
            }
        } else {
            mTriggerStr = getString(R.string.never);
        }
        mEarlyRing = alarm.earlyRing;
        // Only whole minutes can match a preset; other values, such as 61 s, get the h/m/s label.
        mEarlyRingStr = setEarlyringPation(mEarlyRing % 60 == 0 ? (int) mEarlyRing / 60 : -1, mEarlyRing);

        // Stored snooze counts: 10000 means always, 0 none, 1 once, anything else N times.
        if (alarm.snoozeCount == 10000) {
            mSnoozeCountStr = getString(R.string.always);
        } else if (alarm.snoozeCount == 0) {
            mSnoozeCountStr = getString(R.string.no_repeat);
        } else if (alarm.snoozeCount == 1) {
            mSnoozeCountStr = getString(R.string.one_times);
        } else {
            mSnoozeCountStr = alarm.snoozeCount + " "
                    + getString(R.string.times);
        }
        setRingtoneSummary(alarm);
        setRepeatSummary(alarm);
        // Converts mSnoozeDuration from seconds to minutes (300 becomes 5), then maps it to a
        // dialog position and that position to its label.
        mSnoozeDurationStr = getString(EnumManager.SnoozeTime
                .getSnoozeTimeString(EnumManager.SnoozeTime.getSnoozePosition((int) (mSnoozeDuration / 60))));
        setAdvancedFeaturesSummary(mTriggerStr, mEarlyRingStr, mSnoozeCountStr,
                mSnoozeDurationStr);
        Log.d("AlarmClockEdit", "updatePrefs: runing once");

        mIconUri = alarm.iconUriString;
        mPhotoRealPath = alarm.photoRealpathString;
        mLabelStr = alarm.label;
        mCategoryPref.setSummary(alarm.getLabelOrDefault(this));

        // Overwrites mHour and mMinutes with the intent extras, so the title and time text show
        // the time passed in, not alarm.hour and alarm.minutes.
        updateTime();
        mTitleString = Alarms.formatTime(
                this,
                mHour,
                mMinutes,
                mDayOfWeek);
        mAlarmClockTime.setText(Alarms.formatTime(this, mHour, mMinutes,
                mDayOfWeek));
    }

    /**
     * The local Bundle named mBundle hides the preferences field of the same name; only the intent
     * extras are read here.
     */
    private void updateTime() {
        Bundle mBundle = getIntent().getExtras();
        mHour = mBundle.getInt("hour");
        mMinutes = mBundle.getInt("minute");
        mTitleString = Alarms.formatTime(this, mHour, mMinutes,
                mDayOfWeek);
    }

    /**
     * Handles the four sub-screens started in onPreferenceTreeClick, matched by request code; -1
     * is RESULT_OK, so cancelled screens change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (-1 == resultCode) {
            if (requestCode == 5555) {
                Bundle receiveBundle = intent.getExtras();
                mCategory = receiveBundle.getInt("mCategory");
                mLabelStr = receiveBundle.getString("mLabel");
                mIconUri = receiveBundle.getString("mIconUri");
                mPhotoRealPath = receiveBundle.getString("mPhotoRealPath");
                // The category summary shows the label as returned, even when it is empty.
                mCategoryPref.setSummary(mLabelStr);
            } else if (requestCode == 3333) {
                // mRingAlarm is replaced by the returned object, so the next ringtone screen opens
                // with these values.
                mRingAlarm = intent.getParcelableExtra("ringAlarm");
                mAlarmUri = mRingAlarm.alert;
                mRingVolume = mRingAlarm.volume;
                mRingDuration = mRingAlarm.ringDuration;
                mAlarmVibrate = mRingAlarm.vibrate;
                mRingInSilentMode = mRingAlarm.ringInSilent;
                mRingInPhoneCall = mRingAlarm.ringInPhoneCall;
                mReadLableInRing = mRingAlarm.ringTTs;
                mRingFadeIn = mRingAlarm.ringFadein;
                mRingLed = mRingAlarm.ringLed;
            } else if (requestCode == 1111) {
                // mRepeatAlarm is replaced by the returned object; it feeds setRepeatSummary
                // below, the next repeat screen and saveItem's toast.
                mRepeatAlarm = intent.getParcelableExtra("alarmRepeat");

                mYear = mRepeatAlarm.year;
                mMonth = mRepeatAlarm.month;
                mDayOfWeek = mRepeatAlarm.daysOfWeek;
                mDay = mRepeatAlarm.day;
                mHour = mRepeatAlarm.hour;
                mMinutes = mRepeatAlarm.minutes;
                mRepeatMode = mRepeatAlarm.repeatMode;
                mDefinedMode = mRepeatAlarm.definedMode;
                mInterval = mRepeatAlarm.interval;
                mMonthMode = mRepeatAlarm.monthMode;
                mEndTimeMode = mRepeatAlarm.endTimeMode;
                mRepeatTimes = mRepeatAlarm.repeatTimes;
                mEndTime = mRepeatAlarm.endTime;
                mNextAlarmTime = mRepeatAlarm.time;

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mNextAlarmTime);
                Date date = calendar.getTime();
                String pattern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        pattern);
                Log.d("AlarmClockEdit", "onActivityResult: nextAlarmTime "
                        + simpleDateFormat.format(date));


            } else if (requestCode == 7777) {
                Bundle bundleReceiveRepeat = intent.getExtras();
                // mAdvancedAlarm is replaced, so the next advanced screen opens with these values.
                mAdvancedAlarm = bundleReceiveRepeat.getParcelable("alarm");

                mTriggerTimerId = mAdvancedAlarm.getTriggerTimer();
                mTriggerMode = mAdvancedAlarm.getTriggerMode();
                mEarlyRing = mAdvancedAlarm.earlyRing;
                String mEarlyRingStr;
                // Always uses the h/m/s form, unlike updatePrefs, which shows preset labels for
                // whole minutes; for example 600 s gives 0h10m0s.
                int seconds = (int) mEarlyRing;
                int h = seconds / 3600;
                int hS = h * 60 * 60;
                int m = (int) (mEarlyRing - hS) / 60;
                int s = seconds - hS - m * 60;
                mEarlyRingStr = h + getString(R.string.h) + m
                        + getString(R.string.m) + s + getString(R.string.s);

                mSnoozeCount = mAdvancedAlarm.snoozeCount;
                mSnoozeDuration = mAdvancedAlarm.snoozeDuration;

                // Trigger, snooze count and snooze duration labels are taken as strings from the
                // result bundle rather than rebuilt here.
                setAdvancedFeaturesSummary(
                        bundleReceiveRepeat
                                .getString("mTriggerStr"),
                        mEarlyRingStr,
                        bundleReceiveRepeat
                                .getString("mSnoozeCountStr"),
                        bundleReceiveRepeat
                                .getString("mSnoozeDurationStr"));

            }

            // Runs for every successful result, so both summaries are redrawn from the current
            // mRingAlarm and mRepeatAlarm objects.
            setRingtoneSummary(mRingAlarm);
            setRepeatSummary(mRepeatAlarm);
        }
    }

    /**
     * Goes back to the time picker screen rather than finishing normally, handing over the current
     * time, date and alarm id. The time text click also lands here.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences.Editor ed = mBundle.edit();
        // clickMark 0 makes the next saveAlarm snapshot the editor state into mBundle;
        // pickerDisplayMark is written for the picker screen.
        ed.putInt("clickMark", 0);
        ed.putInt("pickerDisplayMark", 0);
        ed.apply();
        Intent intent = new Intent(this, ClockTimerFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("hour", mHour);// pick view default show time
        bundle.putInt("minute", mMinutes);

        bundle.putInt("year", mYear);// pick view default show date
        bundle.putInt("month", mMonth);
        bundle.putInt("day", mDay);
        intent.putExtras(bundle);
        // Passing the id lets the picker reopen this editor for the same alarm; -1 keeps a new
        // alarm unsaved.
        intent.putExtra("alarm_id", mId);
        intent.putExtra("ActionStyle", 1);
        startActivity(intent);
        DestoryActivity.destroyActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate creates any views.
        setTheme(ThemeSettings.getTheme());
        is24hours = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0)
                .getBoolean("time_format", true);
        super.onCreate(savedInstanceState);
        DestoryActivity.addDestroyActivityToMap(this, false);
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        mBundle = getSharedPreferences(Timers4MePlus.BUNDLE_PREFS_NAME, 0);
        timers4MePlus = (Timers4MePlus) getApplicationContext();
        is24hours = mSharedPreferences.getBoolean("time_format", true);

        isFromAlarmClock = getIntent().getIntExtra("isFromAlarmClock", 0);
        // Adding the preferences can call the overridden setContentView, which puts the toolbar
        // and custom layout around the list; the button and time views found below live in that
        // layout.
        addPreferencesFromResource(R.xml.alarm_prefs);

        if (ThemeSettings.themeID) {
            findViewById(R.id.div).setBackgroundColor(
                    ContextCompat.getColor(getApplicationContext(),
                            R.color.default_divider_color_light));
        }

        mRepeat = findPreference("advanced repeat");
        mCategoryPref = findPreference("category");
        mAlarmRingSettingPreference = findPreference("ring");
        mAdvancedFeaturesPref = findPreference("advanced_features");

        mBtnCancel = (Button) findViewById(R.id.edit_cancel);
        mBtnStart = (Button) findViewById(R.id.edit_start);
        mBtnSave = (Button) findViewById(R.id.edit_save);
        mAlarmClockTime = (TextView) findViewById(R.id.alarm_time);
        mAlarmClockTime.setOnClickListener(v -> {
            isClickTimer = true;
            onBackPressed();
        });

        mBtnCancel.setOnClickListener(v -> onBackPressed());
        // Start always enables the alarm before saving.
        mBtnStart.setOnClickListener(v -> {
            mEnableAlarm = true;
            saveItem();
        });
        // Save leaves an existing alarm's enabled state as it was, but stores a new alarm
        // disabled.
        mBtnSave.setOnClickListener(v -> {
            if (mId == -1) {
                mEnableAlarm = false;
            }
            saveItem();
        });
        // if mId == -1 insert a new Alarm else edit an existing Alarm
        mId = getIntent().getIntExtra("alarm_id", -1);
        Log.d("alarmId", "Edit onCreate: " + mId);
        Bundle bundle = getIntent().getExtras();
        mHour = bundle.getInt("hour");
        mMinutes = bundle.getInt("minute");
        Alarm alarm;
        // New alarm: time from the extras, today's date, the default ringtone setting, and enabled
        // when alarm_clock_default_start is on.
        if (mId == -1) {
            alarm = new Alarm();

            alarm.hour = mHour;
            alarm.minutes = mMinutes;
            Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH) + 1;
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            alarm.year = mYear;
            alarm.month = mMonth;
            alarm.day = mDay;
            alarm.alert = Uri.parse(mSharedPreferences
                    .getString(
                            "alarm_clock_ringtone",
                            "Default"));
            if (mSharedPreferences.getBoolean(
                    "alarm_clock_default_start", true)) {
                alarm.enabled = true;
            }
        } else {
            alarm = Alarms.getAlarm(getContentResolver(), mId);

            // Stored alarms without a ringtone get the default, since later code calls toString on
            // alert.
            if (alarm.alert == null) {
                alarm.alert = Uri.parse(mSharedPreferences
                        .getString(
                                "alarm_clock_ringtone",
                                "Default"));
            }
        }
        // All three references start on the same object; iniRingtone must run before updatePrefs
        // because updatePrefs reads the ring and snooze fields it sets.
        mOriginalAlarm = alarm;
        mRingAlarm = alarm;
        mAdvancedAlarm = alarm;
        iniRingtone();
        updatePrefs(mOriginalAlarm);

        // Set after updatePrefs, so the repeat screen starts from the same object the other
        // references share.
        mRepeatAlarm = mOriginalAlarm;
        getListView().setItemsCanFocus(true);

        if (mId == -1) {
            mTimePickerCancelled = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the Home key code the alarm is saved with saveItem, which also returns to the alarm
        // list.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            saveItem();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        alarmAlertWakeLock.release();
    }

    /**
     * Returning true accepts every change; the posted save runs later on the handler's thread.
     */
    @Override
    public boolean onPreferenceChange(final Preference p, Object newValue) {
        // Asynchronously save the alarm since this method is called
        // before the preference actually changes.
        sHandler.post(this::saveAlarmAndEnableRevert);
        return true;
    }

    /**
     * Opens the sub-screen for the tapped entry with a fixed request code that onActivityResult
     * matches: 5555 category, 3333 ringtone, 1111 repeat, 7777 advanced.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        if (preference == mCategoryPref) {
            Intent i = new Intent(AlarmClockEdit.this, CategoryLabelActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("timeroralarm", "alarm");
            bundle.putInt("mId", mId);
            bundle.putInt("mCategory", mCategory);
            // A new alarm always opens the label screen with an empty label.
            if (mId == -1) {
                mLabelStr = "";
            }
            bundle.putString("mLabel", mLabelStr);
            bundle.putString("mIconUri", mIconUri);
            bundle.putString("mPhotoRealPath", mPhotoRealPath);
            i.putExtras(bundle);
            startActivityForResult(i, 5555);
        } else if (preference == mAlarmRingSettingPreference) {

            Intent intent = new Intent(AlarmClockEdit.this, AlarmRingSetting.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("mAlarm", mRingAlarm);
            bundle.putString("title", mTitleString);
            intent.putExtras(bundle);
            startActivityForResult(intent, 3333);

        } else if (preference == mRepeat) {
            Log.d("mHour", " " + mRepeatAlarm.hour);
            Log.d("mMinutes", " " + mRepeatAlarm.minutes);

            Intent i = new Intent(AlarmClockEdit.this, AlarmRepeatSetting.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("mRepeatAlarm", mRepeatAlarm);

            // The end time is formatted only for the debug log below.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mRepeatAlarm.endTime);
            Date date = calendar.getTime();
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            Log.d("AlarmClockEdit", "onPreferenceTreeClick: ");
            Log.d("AlarmClockEdit", "onPreferenceTreeClick: definedRepeatMode: " + mRepeatAlarm.definedMode);
            Log.d("AlarmClockEdit", "onPreferenceTreeClick: interval: " + mRepeatAlarm.interval);
            Log.d("AlarmClockEdit", "onPreferenceTreeClick: endTimeMode: " + mRepeatAlarm.endTimeMode);
            Log.d("AlarmClockEdit", "onPreferenceTreeClick: monthMode: " + mRepeatAlarm.monthMode);
            Log.d("AlarmClockEdit", "onPreferenceTreeClick: endTime: " + simpleDateFormat.format(date));
            Log.d("AlarmClockEdit", "onPreferenceTreeClick: repeatTimes: " + mRepeatAlarm.repeatTimes);
            i.putExtras(bundle);
            startActivityForResult(i, 1111);

        } else if (preference == mAdvancedFeaturesPref) {
            Intent i = new Intent(AlarmClockEdit.this,
                    AlarmAdvancedSetting.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("alarm", mAdvancedAlarm);
            i.putExtras(bundle);
            startActivityForResult(i, 7777);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        is24hours = mSharedPreferences.getBoolean("time_format", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSharedPreferences.getBoolean("keep_screen_on", false)) {
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }
    }

    /**
     * Wraps whatever layout the activity sets inside a 24-hour or 12-hour frame with the toolbar,
     * and inflates the requested layout into its content_wrapper. This depends on is24hours being
     * read before super.onCreate.
     */
    @Override
    public void setContentView(int layoutResId) {
        ViewGroup contentView;
        if (is24hours) {
            contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                    R.layout.set_alarm_with24hours, new LinearLayout(this),
                    false);
        } else {
            contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                    R.layout.set_alarm_with12hours, new LinearLayout(this),
                    false);
        }
        toolbar = contentView
                .findViewById(R.id.settings_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(
                getApplicationContext(), R.color.actionbar_title_color));
        // The listener field is set by its initializer when the instance is constructed, so it is
        // ready here even though it is declared lower in the class.
        toolbar.setOnMenuItemClickListener(mMenuItemClickListener);
        toolbar.inflateMenu(R.menu.timer_edit_delete);
        toolbar.setLogo(null);
        toolbar.setNavigationIcon(R.drawable.ic_home_24dp);
        // The home icon goes straight to the alarm list and closes every registered activity,
        // without saving.
        toolbar.setNavigationOnClickListener(v -> {
            startActivity(new Intent(AlarmClockEdit.this,
                    AlarmClock.class));
            DestoryActivity.destroyActivityALL();
        });

        // themeID true selects the light action bar colour and false the night one, for both the
        // toolbar and the status bar.
        if (ThemeSettings.themeID) {
            toolbar.setBackgroundColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.actionbar));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(
                    R.color.actionbar), false);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.actionbar_night));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(
                    R.color.actionbar_night), false);
        }
        ViewGroup contentWrapper = contentView
                .findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResId, contentWrapper, true);

        getWindow().setContentView(contentView);
    }

    private final String TAG = "AlarmClockEdit";
    /**
     * Only the delete menu item is handled; every click is reported as consumed.
     */
    private final Toolbar.OnMenuItemClickListener mMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.timer_delete) {
                deleteAlarm();
            }
            return true;
        }
    };
}
