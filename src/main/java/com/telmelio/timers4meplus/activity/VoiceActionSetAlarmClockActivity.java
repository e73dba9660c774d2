/*
 * Handles the platform's set-alarm voice intent by turning the requested hour, minutes and repeat
 * days into a stored alarm, then closing. onCreate reads the extras and packs the days into a
 * weekday bitmask. It reuses the ID of a disabled, non-snoozed alarm carrying the voice-action
 * label, or adds a new alarm, after iniRingtone fills it from the preferences. It then shows a
 * toast of the time left and records the ID through ThrowAwayAlarm. onResume finishes at once,
 * while onStart and onStop bracket an App Indexing session built by getAction.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

import java.util.ArrayList;

public class VoiceActionSetAlarmClockActivity extends Activity {

    /* App Indexing 使用的 Uri */
    private static final Uri mUrl = Uri
            .parse("http://com.telmelio.timers4meplus");

    /* 公用編號:鬧鐘或計時器 (0:鬧鐘;1:計時器) */
    public static int throwAwayMark = 0;
    /**
     * Created in onCreate after the time check; when onCreate finishes early it stays null, but an
     * activity finished inside onCreate is never started, so onStart and onStop do not reach it.
     */
    private GoogleApiClient mClient;
    // The description of this content.
    private String mDescription;
    private int mHour;
    private int mMinutes;
    private String mTitle;

    /**
     * Replaced in onCreate by the EXTRA_DAYS list, which is null when the intent has no days;
     * toDayOfWeek turns that into 0.
     */
    ArrayList<Integer> mDays = new ArrayList<Integer>();
    /**
     * Bitmask with Monday in bit 0 through Sunday in bit 6, as built by dayToNumber.
     */
    private int mDayOfWeek;
    private String mLabel;
    private int mCategory = EnumManager.EnumCategory.ALARM.getValue();
    
    private SharedPreferences mSharedPreferences ;
    SharedPreferences.Editor mEditor;
    
    private Timers4MePlus timers4MePlus;
    /**
     * -1 means no reusable alarm was found, so a new one is added; any other value is the ID of
     * the existing alarm that gets overwritten.
     */
    private int alarmID;
    /**
     * Replaced in onCreate by the list ThrowAwayAlarm returns before it is read.
     */
    private int[] throwAwayAlarmList = new int[50];

    private int mRingVolume;
    private long mRingDuration;
    private long mEarlyRing;
    private int mSnoozeCount;
    private boolean mAlarmVibrate;
    private boolean mRingInSilentMode;
    private boolean mRingInPhoneCall;
    private boolean mReadLableInRing;
    private boolean mRingFadeIn;
    private boolean mRingLed;
    private long mSnoozeDuration;

    /**
     * Adds the bit of every listed day, given as Calendar day numbers (1 = Sunday to 7 =
     * Saturday). Example: [2, 4, 1] gives 1 + 4 + 64 = 69. Null or empty input gives 0, and
     * numbers outside 1 to 7 add nothing.
     */
    private int toDayOfWeek(ArrayList<Integer> checkedItem) {
        int result = 0;
        if (checkedItem != null && checkedItem.size() > 0) {

            for (int i = 0; i < checkedItem.size(); i++)
                result += dayToNumber(checkedItem.get(i));
        }
        return result;
    }

    /**
     * Unknown values match no case and return 0.
     */
    private int dayToNumber(int day) {
        int result = 0;
        switch (day) {
        case 1:
            result = 64; // Sun
            break;
        case 2:
            result = 1; // Mon
            break;
        case 3:
            result = 2; // Tue
            break;
        case 4:
            result = 4; // Wed
            break;
        case 5:
            result = 8; // Thu
            break;
        case 6:
            result = 16; // Fri
            break;
        case 7:
            result = 32; // Sat
            break;

        }
        return result;
    }

    /**
     * Splits the time left into whole days, hours and minutes, dropping seconds, and picks one of
     * eight patterns from R.array.alarm_set by a 3-bit index (1 days, 2 hours, 4 minutes).
     * Example: 93,900,000 ms ahead gives hours 26, minutes 5, then days 1 and hours 2, so index 7.
     * Less than a minute ahead, or a past time, gives index 0.
     */
    static String formatToast(Context context, long timeInMillis) {
        long delta = timeInMillis - System.currentTimeMillis();
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;

        // Zero parts become empty strings; all three are always passed and the chosen pattern
        // decides which appear.
        String daySeq = (days == 0) ? "" : days + " "
                + context.getString(R.string.days);
        String minSeq = (minutes == 0) ? "" : minutes + " "
                + context.getString(R.string.minutes);
        String hourSeq = (hours == 0) ? "" : hours + " "
                + context.getString(R.string.hours);

        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;

        int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0)
                | (dispMinute ? 4 : 0);

        String[] formats = context.getResources().getStringArray(
                R.array.alarm_set);
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }
    
    /**
     * Copies the alarm preferences into the fields and then into the given alarm, together with
     * the time, days, label and alarmID set in onCreate, so it must run after the cursor lookup.
     * The volume fraction is scaled to 0 to 100, so 0.5 becomes 50.
     */
    private void iniRingtone(Alarm alarm) {
        
        /**
         * mRingVolume initialize 
         */
        
        mRingVolume = (int) (mSharedPreferences.getFloat(
                "alarm_clock_volume", 0.5f) * 100.0f);

        /**
         * mRingDuration initialize
         */
        mRingDuration = mSharedPreferences.getInt(
                "alarm_clock_alarm_duration", 60);

        /**
         * mRingInSilentMode initialize
         */
        mRingInSilentMode = mSharedPreferences.getBoolean(
                "alarm_clock_ring_in_silent_mode", true);

        /**
         * mRingInPhoneCall initialize
         */
        mRingInPhoneCall = mSharedPreferences.getBoolean(
                "alarm_clock_ring_in_phone_call", true);

        /**
         * mReadLableInRing initialize
         */
        mReadLableInRing = mSharedPreferences.getBoolean(
                "alarm_clock_ring_tts", true);

        /**
         * mRingFadeIn initialize
         */
        mRingFadeIn = mSharedPreferences.getBoolean(
                "clock_ring_fade_in", true);

        /**
         * mRingLed initialize
         */
        mRingLed = mSharedPreferences.getBoolean(
                "alarm_clock_ring_led", true);

        mEarlyRing = mSharedPreferences.getLong(
                "alarm_clock_early_ring", 0);
        mSnoozeCount = mSharedPreferences.getInt(
                "alarm_clock_snooze_count", AlarmInfo.SNOOZE_COUNT);
        // The stored snooze time is multiplied by 60, so the default 5 becomes 300.
        mSnoozeDuration = 60 * mSharedPreferences.getInt(
                "alarm_clock_snooze_time", 5);
        mAlarmVibrate = mSharedPreferences.getBoolean(
                "alarm_clock_default_vibrate", true);
        alarm.alert = Uri.parse(mSharedPreferences.getString(
                "alarm_clock_ringtone", "Default"));
        // Voice-set alarms are stored enabled, even when a disabled alarm's ID is reused.
        alarm.enabled = true;
        // Still -1 for a new alarm; addAlarm replaces it.
        alarm.id = alarmID;
        alarm.hour = mHour;
        alarm.minutes = mMinutes;
        alarm.daysOfWeek = new Alarm.DaysOfWeek(mDayOfWeek);
        alarm.categoryId = mCategory;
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
        alarm.label = mLabel;

    }


    /**
     * Shows the trigger time from Alarms.calculateAlarm as a long toast worded by formatToast.
     */
    public static void popAlarmSetToast(Context context, int hour, int minute,
            Alarm.DaysOfWeek daysOfWeek) {
        popAlarmSetToast(context, Alarms.calculateAlarm(hour, minute, daysOfWeek)
                .getTimeInMillis());
    }

    static void popAlarmSetToast(Context context, long timeInMillis) {
        String toastText = formatToast(context, timeInMillis);
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Only shows the toast; the alarm was already stored in onCreate.
     */
    private void saveItem() {
        popAlarmSetToast(this, mHour, mMinutes, new Alarm.DaysOfWeek(
                mDayOfWeek));
    }

    /**
     * Built again on each call; onStart and onStop rely on mTitle and mDescription set in
     * onCreate.
     */
    public Action getAction() {
        Thing object = new Thing.Builder().setName(mTitle)
                .setDescription(mDescription).setUrl(mUrl).build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object).setActionStatus("http://schema.org/CompletedActionStatus")
                .build();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Integer.MAX_VALUE marks a missing extra, since 0 is a valid hour or minute.
        mHour = intent.getIntExtra(AlarmClock.EXTRA_HOUR, Integer.MAX_VALUE);
        mMinutes = intent.getIntExtra(AlarmClock.EXTRA_MINUTES,
                Integer.MAX_VALUE);
        mDays = intent.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS);
        mLabel = getString(R.string.google_voice_action_set_alarm_clock);


        /*
         * 如果沒時間 (hour,minutes 都為  Integer.MAX_VALUE) 直接關閉 VoiceActionSetAlarmClockActivity
         */
        if (mHour == Integer.MAX_VALUE && mMinutes == Integer.MAX_VALUE) {
            // No time given, so close without touching the database.
            finish();
            return;
        }
        // With one part given, the other defaults to 0, so hour 7 alone gives 7:00.
        if (mHour == Integer.MAX_VALUE) {
            mHour = 0;
        }
        if (mMinutes == Integer.MAX_VALUE) {
            mMinutes = 0;
        }
        
        mDayOfWeek = toDayOfWeek(mDays);

        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API)
                .build();

        mTitle = getString(R.string.set_Alarm_send_message_title);
        mDescription = getString(R.string.set_Alarm_send_message_description);

        
        /*
         * 設定 mSharedPreferences
         */
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        
        /*
         * 取得 app 資料
         */
        timers4MePlus = ((Timers4MePlus) getApplicationContext());

        /*
         * 由鬧鐘裡取得相同標籤名稱的 Cursor 
         */
        alarmID = -1;
        Alarm alarm = new Alarm();
        // The loop below reuses the first alarm with this label that is disabled and has no snooze
        // time stored under "snooze" plus its ID.
        Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchAlarmClockDataByTarget(mLabel);
        try {

            if (cursor != null) {
                
                cursor.moveToFirst();
                
                for (int i = 0; i < cursor.getCount(); i++) {
                    Alarm existingAlarm = new Alarm(cursor);
                    int compareAlarmID = existingAlarm.id;
                    long snoozeTimeLong = mSharedPreferences.getLong(
                            "snooze" + compareAlarmID, -1);
                    boolean isAlarmEnabled = existingAlarm.enabled;

                    // An enabled or snoozed alarm is still in use, so it is skipped and the next
                    // row is read.
                    if (isAlarmEnabled == false && snoozeTimeLong == -1) {
                        
                        alarmID = existingAlarm.id;
                        break;
                    } else {

                        alarmID =  -1;
                        cursor.moveToNext();
                    }
                }
            } else {
                alarmID = -1;
            }

        } catch (Exception e) {

            e.printStackTrace();
            finish();
            
        } finally {
            
            // Closed on every path, including after the break.
            if (cursor != null) {
                cursor.close();
            }
        }

        /*
         * 設定 Ringtone 相關資訊
         */
        iniRingtone(alarm);

        /*
         * 存入 alarm 資訊,若存在相同資訊則 更新該 alarm 資訊
         */
        if (alarmID == -1) {
            
            // addAlarm gives the alarm its new ID, read back for the ThrowAwayAlarm record.
            Alarms.addAlarm(this, alarm);
            alarmID = alarm.id;

        } else {
            
            // Overwrites the reused alarm, whose ID iniRingtone put into alarm.id.
            Alarms.setAlarm(this, alarm);

        }

        /*
         * 顯示鬧鐘設定的 Toast
         */
        saveItem();


        // Must follow the save so that a new alarm's real ID is recorded under throwAwayMark 0.
        ThrowAwayAlarm throwAwayAlarm = new ThrowAwayAlarm(mSharedPreferences, throwAwayMark);
        throwAwayAlarmList = throwAwayAlarm.getThrowAwayAlarmList();
        throwAwayAlarm.saveThrowAwayAlarm(alarmID, throwAwayAlarmList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();
        
        // No layout is shown; the activity closes as soon as it resumes, after onCreate has saved
        // the alarm.
        finish();
    }

    /* Connect the Google API client and start App Indexing */
    
    @Override
    public void onStart() {
        super.onStart();
        mClient.connect();
        AppIndex.AppIndexApi.start(mClient, getAction());
    }

    @Override
    public void onStop() {
        // Ends the session begun in onStart before the client disconnects.
        AppIndex.AppIndexApi.end(mClient, getAction());
        mClient.disconnect();
        super.onStop();
        
    }
    
}
