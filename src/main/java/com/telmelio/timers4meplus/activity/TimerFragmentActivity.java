/*
 * Lets the user set a countdown timer's length on a day/hour/minute picker (with or without
 * seconds), then start it, save it stopped, or pass it to TimerEdit for advanced settings. It
 * works either on a new timer (ID -1) or on an existing database row. onCreate builds two
 * AlarmInfo objects, an untouched original and a working copy, from preference defaults or from
 * the stored row. onResume rebuilds the layout for the chosen picker style, rewires the buttons
 * and calls updateTime to pull in whatever TimerEdit left in the bundle preferences. Saving runs
 * saveItem, then isSetTimePicker, then saveTimer, which compares original and copy to choose
 * between inserting, rescheduling, starting or cancelling through TimerManager, then records
 * status and the throw-away list.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.dhmspicker.DHmsNoSecPicker;
import com.codetroopers.betterpickers.dhmspicker.DHmsPicker;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.DialogAdapter;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.AlarmStatusInfo;
import com.telmelio.timers4meplus.provider.DestoryActivity;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

/**
 * Only one of the two picker fields is bound at a time, chosen by mIsShowSecs in onResume, so
 * every picker read or write here branches on that flag.
 */
public class TimerFragmentActivity extends AppCompatActivity {
    /**
     * -1 marks a timer not yet stored; saveTimer replaces it with the row ID returned by
     * insertData, and the style dialog passes it on when it re-launches this screen.
     */
    private int mId;// 可用于数据库增删改查的ID值
    /**
     * Despite its name this is a SharedPreferences file (BUNDLE_PREFS_NAME) used as a mailbox with
     * TimerEdit; updateTime reads the flags and values left there and clears them once applied.
     */
    private SharedPreferences mBundle;
    /**
     * Settings preferences: they supply new-timer defaults, the picker style flag, the
     * beforeTotalTime hand-off and the source of the throw-away list.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Re-read from switch_timer_picker_style on every resume, defaulting to true when the key is
     * absent.
     */
    private boolean mIsShowSecs;// 显示时分秒，否则显示时分
    private DHmsNoSecPicker mDHmsNoSecPicker; // 时分选择器
    private DHmsPicker mdhmsPicker; // 时分秒选择器

    private Button mStartBtn; // 启动闹钟按钮
    private Button mCancelBtn; // 取消闹钟按钮

    private Toolbar mClockToolbar;// 闹钟ToolBar控件
    private TextView mToolbarTitle;// 闹钟标题
    private Button mSaveBtn;// 保存按钮
    private Button mAdvancedBtn;// 高级设置按钮
    private ImageButton mSettingBtn; // 设置按钮
    /**
     * Stored total of the edited timer as loaded in onCreate, or 0 for a new one; it is used only
     * for the toolbar title.
     */
    private int mTotalTimer;
    private Timers4MePlus timers4MePlus;
    private CheckBox mThrowAway;// 非循环闹钟，响完之后自动删除

    /**
     * Editor on the settings file, created once in onCreate and reused by the style dialog and by
     * onDestroy.
     */
    private SharedPreferences.Editor editor;
    /**
     * saveTimer compares the working copy against this snapshot, and no method here changes it
     * after onCreate.
     */
    private AlarmInfo mOriginalAlarmInfo; // 原始闹钟设置
    private AlarmInfo mEditAlarmInfo; // 临时闹钟设置

    /**
     * These label fields keep the last values applied from TimerEdit and serve as fallbacks when
     * the bundle preferences lack a key.
     */
    private String mIconUri = null; // 标记闹钟图标
    private String mPhotoRealPath = null; // 标记闹钟照片
    private String LabelStr = null; // 标记闹钟名字
    private String mRingtoneUri = null; // 标记闹钟的铃声Uri
    private String mMessage = null; // 标记闹铃信息
    // 自定义Timer描述
    private String mTimerDescriptionString = null;

    /**
     * Schedules, starts, cancels and resets the alarms and task-timer children for a timer ID.
     */
    private TimerManager mTimerManager;
    private ThrowAwayAlarm mThrowAwayAlarm;// 设置是否为执行一次性闹钟
    private int throwAwayMark = 1;// 标记一次性闹钟为任务Timer
    /**
     * Loaded once in onCreate and handed back to saveThrowAwayAlarm or deleteThrowAwayAlarm at the
     * end of saveTimer.
     */
    private int[] throwAwayAlarmList;// 一次性闹钟列表

    /**
     * Binds views for the layout set in onResume; both picker types use the same view ID, so only
     * the field matching mIsShowSecs is assigned and the other keeps whatever it held before.
     */
    private void findView() {
        if (mIsShowSecs) {
            mdhmsPicker =  findViewById(R.id.alarm_dhms_picker);
        } else {
            mDHmsNoSecPicker =  findViewById(R.id.alarm_dhms_picker);
        }

        mToolbarTitle =  findViewById(R.id.toolbar_title);

        mSettingBtn =  findViewById(R.id.timer_setting);
        // Alpha 0 makes the setting button's background fully transparent.
        mSettingBtn.getBackground().setAlpha(0);

        mThrowAway = findViewById(R.id.throw_away);

        mStartBtn =  findViewById(R.id.alarm_dhms_picker_start_button);
        mCancelBtn =  findViewById(R.id.alarm_dhms_picker_cancel_button);
        mSaveBtn =  findViewById(R.id.alarm_dhms_picker_save_button);
        mAdvancedBtn =  findViewById(R.id.alarm_dhms_picker_advanced_button);
    }

    /**
     * Copies the picker's total into the working copy as a side effect, then reports whether it is
     * non-zero; saveTimer relies on that copied value, so this must run before any save.
     */
    private boolean isSetTimePicker() {
        if (mIsShowSecs) {
            mEditAlarmInfo.setTotalTime(mdhmsPicker.getTime());
        } else {
            mEditAlarmInfo.setTotalTime(mDHmsNoSecPicker.getTime());
        }
        return mEditAlarmInfo.getTotalTime() != 0;
    }

    private void saveItem() {
        // isSetTimePicker is evaluated first, so the picker value is copied even for an existing
        // timer; with the operands swapped an edit would short-circuit and keep the old total.
        // Only a new timer at zero is refused; an existing one can be saved with a total of 0.
        if (!isSetTimePicker() && mId == -1) {
            DialogAdapter adapter = new DialogAdapter(this);
            adapter.createDialog(getString(R.string.time_is_null), R.string.ok);
        } else {
            // saveTimer itself writes a STOP remain-time row, so this call runs after it and
            // leaves the working copy's values as the last ones written.
            saveTimer();
            // 清空Timer remain time 状态
            timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(mEditAlarmInfo);
            startActivity(new Intent(TimerFragmentActivity.this,
                    AlarmList.class));
            DestoryActivity.destroyActivityALL();
        }
    }

    private void setListener() {

        mSettingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setisShowSec();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel saves nothing and goes through onBackPressed, so the
                // DestoryActivity.destroyActivity step runs as well.
                onBackPressed();
            }
        });

        mStartBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置闹钟状态为ACTIVE
                mEditAlarmInfo.setAlarmStatus(AlarmStatus.ACTIVE);
                // Start always saves as ACTIVE; saveTimer then stamps fresh start and end times
                // from the current time.
                saveItem();
            }
        });

        // For an existing timer Save keeps its stored status, so an ACTIVE or PAUSE timer still
        // gets fresh start and end times in saveTimer.
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            // 保存闹钟
            @Override
            public void onClick(View v) {
                if (mId == -1) {
                    // mId == -1当前按钮为新建Timer的保存按钮，则将闹钟状态置为Stop状态
                    mEditAlarmInfo.setAlarmStatus(AlarmStatus.STOP);
                }
                saveItem();
            }
        });

        // Advanced settings open TimerEdit; the extras depend on whether this is an edit and
        // whether the picker reads all zeros.
        mAdvancedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转另一个Activity前，先存储当前属性
                if (!isSetTimePicker() && mId == -1) {
                    DialogAdapter adapter = new DialogAdapter(
                            TimerFragmentActivity.this);
                    adapter.createDialog(getString(R.string.time_is_null),
                            R.string.ok);
                } else {
                    if (mId != -1) {
                        // mid为-1时不是编辑状态，不可使用mAlarmInfo的属性
                        // 当修改闹钟时，会将之前的beforeTotalTime覆盖，会产生计算错误
                        // 在beforeTotalTime不为-1且alarm时间刷新的时候读取
                        int temp = mSharedPreferences.getInt("beforeTotalTime", 0);
                        if (mIsShowSecs) {
                            int day = mdhmsPicker.getDays();
                            int hour = mdhmsPicker.getHours();
                            int minute = mdhmsPicker.getMinutes();
                            int second = mdhmsPicker.getSeconds();
                            // With the picker at zero, TimerEdit gets displayMark 2 and the saved
                            // total through beforeTotalTime instead of picker fields.
                            if (day == 0 && hour == 0 && minute == 0
                                    && second == 0) {
                                Intent intent = new Intent(
                                        TimerFragmentActivity.this,
                                        TimerEdit.class);
                                // 传递的参数
                                Bundle mBundle = new Bundle();
                                // The local Bundle named mBundle hides the preferences field of
                                // the same name inside this block.
                                mBundle.putInt("ID", mId);
                                mBundle.putInt("beforeTotalTime", temp);
                                // 0、为第一种慢闹钟，从时间设定界面跳转
                                // 1、为第二种新建及修改闹钟，从时间设定界面跳转
                                // 2、为第三种修改闹钟，从闹钟列表界面跳转，可通过beforTotalTime及计算差值进行计算
                                mBundle.putInt("displayMark", 2);
                                // 将bundle添加到intent中
                                intent.putExtras(mBundle);
                                // 启动Activity
                                startActivity(intent);
                            } else {
                                // A non-zero picker sends its four parts with displayMark 1; for
                                // example 1 day 2 h 3 min 4 s goes out as day=1, hour=2, minute=3,
                                // second=4.
                                Intent intent = new Intent(
                                        TimerFragmentActivity.this,
                                        TimerEdit.class);
                                // 传递的参数
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("ID", mId);
                                mBundle.putInt("day", day);
                                mBundle.putInt("hour", hour);
                                mBundle.putInt("minute", minute);
                                mBundle.putInt("second", second);
                                // 0、为第一种慢闹钟，从时间设定界面跳转
                                // 1、为第二种新建及修改闹钟，从时间设定界面跳转
                                // 2、为第三种修改闹钟，从闹钟列表界面跳转，可通过beforTotalTime及计算差值进行计算
                                mBundle.putInt("displayMark", 1);
                                // 将bundle添加到intent中
                                intent.putExtras(mBundle);
                                // 启动Activity
                                startActivity(intent);
                            }
                        } else {
                            // Without seconds the same choice is made on day, hour and minute
                            // only.
                            int day = mDHmsNoSecPicker.getDays();
                            int hour = mDHmsNoSecPicker.getHours();
                            int minute = mDHmsNoSecPicker.getMinutes();
                            if (day == 0 && hour == 0 && minute == 0) {
                                Intent intent = new Intent(
                                        TimerFragmentActivity.this,
                                        TimerEdit.class);
                                // 传递的参数
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("ID", mId);
                                mBundle.putInt("beforeTotalTime", temp);
                                // 0、为第一种慢闹钟，从时间设定界面跳转
                                // 1、为第二种新建及修改闹钟，从时间设定界面跳转
                                // 2、为第三种修改闹钟，从闹钟列表界面跳转，可通过beforTotalTime及计算差值进行计算
                                mBundle.putInt("displayMark", 2);
                                // 将bundle添加到intent中
                                intent.putExtras(mBundle);
                                // 启动Activity
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(
                                        TimerFragmentActivity.this,
                                        TimerEdit.class);
                                // 传递的参数
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("ID", mId);
                                mBundle.putInt("day", day);
                                mBundle.putInt("hour", hour);
                                mBundle.putInt("minute", minute);
                                // The no-seconds picker has no seconds part, so 0 is sent to keep
                                // the same set of extras as the seconds layout.
                                mBundle.putInt("second", 0);
                                // 0、为第一种慢闹钟，从时间设定界面跳转
                                // 1、为第二种新建及修改闹钟，从时间设定界面跳转
                                // 2、为第三种修改闹钟，从闹钟列表界面跳转，可通过beforTotalTime及计算差值进行计算
                                mBundle.putInt("displayMark", 1);
                                // 将bundle添加到intent中
                                intent.putExtras(mBundle);
                                // 启动Activity
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Reached only with a non-zero picker, since a new timer at zero was
                        // stopped above; no displayMark or beforeTotalTime extra is put here.
                        if (mIsShowSecs) {
                            int day = mdhmsPicker.getDays();
                            int hour = mdhmsPicker.getHours();
                            int minute = mdhmsPicker.getMinutes();
                            int second = mdhmsPicker.getSeconds();

                            // 跳转到高级设置界面
                            Intent intent = new Intent(
                                    TimerFragmentActivity.this, TimerEdit.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("ID", mId);
                            mBundle.putInt("day", day);
                            mBundle.putInt("hour", hour);
                            mBundle.putInt("minute", minute);
                            mBundle.putInt("second", second);
                            // 将bundle添加到intent中
                            intent.putExtras(mBundle);
                            // 启动Activity
                            startActivity(intent);
                        } else {
                            int day = mDHmsNoSecPicker.getDays();
                            int hour = mDHmsNoSecPicker.getHours();
                            int minute = mDHmsNoSecPicker.getMinutes();
                            // 跳转到高级设置界面
                            Intent intent = new Intent(
                                    TimerFragmentActivity.this, TimerEdit.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("ID", mId);
                            mBundle.putInt("day", day);
                            mBundle.putInt("hour", hour);
                            mBundle.putInt("minute", minute);
                            mBundle.putInt("second", 0);
                            // 将bundle添加到intent中
                            intent.putExtras(mBundle);
                            // 启动Activity
                            startActivity(intent);
                        }

                    }
                }
            }
        });
    }

    /**
     * Builds a fresh AlarmInfo from the settings preferences with fixed fallbacks; onCreate calls
     * it twice for a new timer so original and working copy are separate objects.
     */
    private AlarmInfo setNewAlarmInfo() {
        AlarmInfo ret = new AlarmInfo();
        // 新建Timer的类型为EnumCategory.TIMER
        ret.setCategory(timers4MePlus
                .getCategoryById(EnumManager.EnumCategory.TIMER.getValue()));
        ret.setRepeatTimes(0);
        ret.setMessage(EnumManager.EnumCategory.TIMER
                .getLocalCategoryName(TimerFragmentActivity.this));
        ret.setRingtoneUri(mSharedPreferences.getString("ringtone_uri", "Default"));
        ret.setVibrate(mSharedPreferences.getBoolean("viberate_staus", true));
        // active_status picks the starting status; Start and Save later override it with ACTIVE or
        // STOP.
        ret.setAlarmStatus(mSharedPreferences.getBoolean("active_status", true) ? AlarmStatus.ACTIVE
                : AlarmStatus.STOP);
        ret.setLabelColor(-1);
        ret.setTriggerMode(0);
        // Volume is kept in the preferences as a 0 to 1 float and stored as a percentage: the
        // default 0.5 becomes 50.
        ret.setVolume((int) (mSharedPreferences.getFloat("volume", 0.5f) * 100));
        ret.setRingDuration(mSharedPreferences.getInt("ringtone_duration", 60));
        // Snooze is set in minutes but stored in seconds: the default 5 becomes 300, matching the
        // 300 fallback used in updateTime.
        ret.setSnoozeDuration(mSharedPreferences.getInt("snooze_duration_time", 5)
                * 60);
        ret.setRingInSilent(mSharedPreferences.getBoolean("ring_in_silent_mode", true));
        ret.setRingInPhoneCall(mSharedPreferences.getBoolean("alarm_in_phone_call", true));
        ret.setReadLableInRing(mSharedPreferences.getBoolean("text_to_speech", true));
        ret.setRingFadeIn(mSharedPreferences.getBoolean("timer_ring_fade_in", true));
        ret.setRingLed(mSharedPreferences.getBoolean("flashesLedWhenAlarm", true));
        ret.setEarlyRing(mSharedPreferences.getLong("timer_clock_early_ring", 0));
        ret.setSnoozeCount(mSharedPreferences.getInt("timer_clock_snooze_count", AlarmInfo.SNOOZE_COUNT));
        return ret;
    }

    /**
     * 设置hh: mm:ss格式
     */
    private void setisShowSec() {
        // Choosing a style commits switch_timer_picker_style and starts a new instance of this
        // activity with the same ID, whose onResume lays out the matching picker; the current
        // instance is not finished here.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.new_timer_format))

                .setSingleChoiceItems(
                        getResources().getStringArray(R.array.new_timer_format),
                        mIsShowSecs ? 0 : 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:

                                        editor.putBoolean("switch_timer_picker_style",
                                                true);
                                        // commit writes synchronously, so the new instance reads
                                        // the updated flag when it resumes.
                                        editor.commit();
                                        Intent intent0 = new Intent(
                                                TimerFragmentActivity.this,
                                                TimerFragmentActivity.class);
                                        intent0.putExtra("ID", mId);
                                        startActivity(intent0);
                                        break;

                                    case 1:
                                        editor.putBoolean("switch_timer_picker_style",
                                                false);
                                        editor.commit();
                                        Intent intent1 = new Intent(
                                                TimerFragmentActivity.this,
                                                TimerFragmentActivity.class);
                                        intent1.putExtra("ID", mId);
                                        startActivity(intent1);
                                        break;
                                    default:
                                        break;
                                }
                                // The dialog closes for any choice, including ones outside 0 and
                                // 1.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * 从TimerEdit界面返回时刷新已修改的界面
     */
    private void updateTime(AlarmInfo mAlarmInfo) {     //onResume中调用
        // 如果是从TimerEdit界面跳转过来，阻止原来的数值覆盖TimerEdit的修改
        if (mBundle.getInt("timerTextViewClick", 1) == 0) {
            // timerTextViewClick is 0 only when TimerEdit left a time. backPickerTime is in
            // seconds and is split into parts, e.g. 93784 gives 1 day (86400), 2 h (7200), 3 min
            // (180) and 4 s.
            int totalTime = mBundle.getInt("backPickerTime", 0);
            int day = totalTime / 86400;
            int hour = (totalTime - (day * 86400))
                    / 3600;
            int minute = (totalTime - (day * 86400) - (hour * 3600))
                    / 60;
            int second = (totalTime - (day * 86400)
                    - (hour * 3600) - (minute * 60));
            if (mIsShowSecs) {
                // Each part goes in as tens and units digits, so the example sets 0,1 / 0,2 / 0,3
                // / 0,4; the no-seconds picker drops the seconds.
                mdhmsPicker.setDateTime(day / 10, day % 10, hour / 10, hour % 10, minute / 10, minute % 10, second / 10, second % 10);
            } else {
                mDHmsNoSecPicker.setDateTime(day / 10, day % 10, hour / 10, hour % 10, minute / 10, minute % 10);
            }
        }

        if (mId != -1) {
            // mid为-1时不是编辑状态，不可使用mAlarmInfo的属性
            // 当修改闹钟时，会将之前的beforeTotalTime覆盖，会产生计算错误
            // 在beforeTotalTime不为-1且alarm时间刷新的时候读取
            int temp = mAlarmInfo.getTotalTime();
            // Each resume records the stored total of the original, so the Advanced button can
            // pass it to TimerEdit as beforeTotalTime.
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putInt("beforeTotalTime", temp);
            mEditor.commit();
        }

        // 标记timerTextViewClick为1
        SharedPreferences.Editor editor = mBundle.edit();
        // Resetting the flag to 1 makes later resumes keep the picker as the user left it instead
        // of reapplying backPickerTime; this local editor hides the settings editor field.
        editor.putInt("timerTextViewClick", 1);
        editor.commit();

        // 如果从优先级和重复等界面跳转回来，更新这些内容，否则不做任何操作
        if (mBundle.getInt("timerTextViewClickMark", 1) == 0) {
            // Only when TimerEdit set timerTextViewClickMark to 0 are its settings copied; string
            // fields fall back to their current values, other fields to fixed defaults such as a
            // 60 s ring, volume 50 and 300 s snooze.
            int repeatTime = mBundle.getInt("mRepeatTimes", 0);
            int category = mBundle.getInt("mCategory", 1);
            mIconUri = mBundle.getString("mIconUri", mIconUri);
            mPhotoRealPath = mBundle.getString("mPhotoRealPath", mPhotoRealPath);
            LabelStr = mBundle.getString("LabelStr", LabelStr);
            mMessage = mBundle.getString("mMessage", mMessage);
            mRingtoneUri = mBundle.getString("mRingtoneUri", mRingtoneUri);
            int mRingDuration = mBundle.getInt("mRingDuration",
                    60);
            int mRingVolume = mBundle.getInt("mRingVolume",
                    50);
            boolean mAlarmVibrate = mBundle.getBoolean("mAlarmVibrate", true);
            boolean mRingFadeIn = mBundle.getBoolean("mRingFadeIn", true);
            boolean mRingInSilentMode = mBundle.getBoolean("mRingInSilentMode",
                    true);
            boolean mRingInPhoneCall = mBundle.getBoolean("mRingInPhoneCall",
                    true);
            boolean mRingLed = mBundle.getBoolean("mRingLed", true);
            boolean mReadLableInRing = mBundle.getBoolean("mReadLableInRing",
                    true);
            int mTriggerTimerId = mBundle.getInt("mTriggerTimerId", 0);
            int mTriggerMode = mBundle.getInt("mTriggerMode", 0);
            long mEarlyRing = mBundle.getLong("mEarlyRing", 0);
            int mSnoozeCount = mBundle.getInt("mSnoozeCount", 10000);
            long mSnoozeDuration = mBundle.getLong("mSnoozeDuration",
                    300L);
            mTimerDescriptionString = mBundle.getString(
                    "mTimerDescriptionString", mTimerDescriptionString);
            // Only the working copy changes here; nothing reaches the database until Start or
            // Save.
            mEditAlarmInfo.setRepeatTimes(repeatTime);
            mEditAlarmInfo.setCategory(timers4MePlus
                    .getCategoryById(category));
            mEditAlarmInfo.setPhotoRealPath(mPhotoRealPath);
            mEditAlarmInfo.setIconUri(mIconUri);
            mEditAlarmInfo.setMessage(mMessage);
            mEditAlarmInfo.setRingtoneUri(mRingtoneUri);
            mEditAlarmInfo.setVolume(mRingVolume);
            mEditAlarmInfo.setRingDuration(mRingDuration);
            mEditAlarmInfo.setVibrate(mAlarmVibrate);
            mEditAlarmInfo.setRingFadeIn(mRingFadeIn);
            mEditAlarmInfo.setRingInSilent(mRingInSilentMode);
            mEditAlarmInfo.setRingInPhoneCall(mRingInPhoneCall);
            mEditAlarmInfo.setReadLableInRing(mReadLableInRing);
            mEditAlarmInfo.setRingLed(mRingLed);
            mEditAlarmInfo.setTriggerTimerId(mTriggerTimerId);
            mEditAlarmInfo.setTriggerMode(mTriggerMode);
            mEditAlarmInfo.setEarlyRing(mEarlyRing);
            mEditAlarmInfo.setSnoozeCount(mSnoozeCount);
            mEditAlarmInfo.setSnoozeDuration(mSnoozeDuration);
            mEditAlarmInfo.setTimerDescriptionString(mTimerDescriptionString);
            // 操作完成后清空bundle中的数据
            SharedPreferences.Editor mEditor = mBundle.edit();
            // Clearing the whole file also drops both flags, which read back as 1 by default, so
            // these values are applied only once.
            mEditor.clear();
            mEditor.commit();
        }
    }

    //保存Timer
    public int insertData(AlarmInfo alarmInfo) {
        // The new row's ID is taken as the table's highest ID after the insert, so this relies on
        // an inserted row getting the largest ID.
        timers4MePlus.myDataBaseAdapter.insertData(alarmInfo);
        int id = timers4MePlus.myDataBaseAdapter.getMaxID();
        // Only an ACTIVE timer gets an alarm at insert time, set for its full total.
        if (alarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE) {
            mTimerManager.startAlarm(id, alarmInfo.getTotalTime());
        }
        // 将查询到的ID赋值给当前alarmInfo闹钟
        alarmInfo.setID(id);
        return id;
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then passes this instance to
        // DestoryActivity.destroyActivity.
        super.onBackPressed();
        DestoryActivity.destroyActivity(TimerFragmentActivity.this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the activity is built with it.
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
        // Registers this instance with DestoryActivity, whose destroyActivityALL is called after a
        // save.
        DestoryActivity.addDestroyActivityToMap(this, false);
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        mBundle = getSharedPreferences(Timers4MePlus.BUNDLE_PREFS_NAME, 0);
        editor = mSharedPreferences.edit();

        timers4MePlus = (Timers4MePlus) this.getApplicationContext();

        mTimerManager = new TimerManager(this);
        mThrowAwayAlarm = new ThrowAwayAlarm(mSharedPreferences, throwAwayMark);
        throwAwayAlarmList = mThrowAwayAlarm.getThrowAwayAlarmList();

        AlarmInfo info = null;
        // getExtras must be non-null and carry an ID; -1 selects the new-timer path.
        mId = getIntent().getExtras().getInt("ID");
        if (mId == -1) { // 如果直接新建，则新建闹钟设置
            // A new timer's original and working copy come from separate setNewAlarmInfo calls, so
            // editing one does not touch the other.
            info = setNewAlarmInfo();
            info.setID(-1);

            mEditAlarmInfo = setNewAlarmInfo();
            info.setVolume((int) (mSharedPreferences.getFloat("volume", 0.5f) * 100));

            mTotalTimer = 0;
        } else { // 否则读取数据库已有的闹钟设置
            // Both objects are built from the same cursor row, giving an unchanged original and an
            // editable copy.
            Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(mId);
            try {
                if (cursor != null) {
                    info = new AlarmInfo(this, cursor);
                    mEditAlarmInfo = new AlarmInfo(this, cursor);
                    mTotalTimer = info.getTotalTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // If the row could not be read, info stays null and the screen closes; the return
            // keeps onCreate from storing a null original.
            if (info == null) {
                finish();
                return;
            }
        }
        mOriginalAlarmInfo = info;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes back the style this instance displayed.
        if (mIsShowSecs) {
            editor.putBoolean("switch_timer_picker_style", true);
            editor.commit();
        } else {
            editor.putBoolean("switch_timer_picker_style", false);
            editor.commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The style is re-read and the layout rebuilt on every resume, so a style committed by the
        // dialog takes effect; findView and setListener must run again because setContentView
        // replaces all views.
        mIsShowSecs = mSharedPreferences.getBoolean("switch_timer_picker_style", true);

        getSupportActionBar().hide();
        setContentView(ThemeSettings.getAlarmTimerLayout(mIsShowSecs));
        // themeID true selects the day status-bar colour, false the night one.
        if (ThemeSettings.themeID) {
            StatusBarCompat.setStatusBarColor(this,
                    getResources().getColor(R.color.actionbar), false);
        } else {
            StatusBarCompat.setStatusBarColor(this,
                    getResources().getColor(R.color.actionbar_night), false);
        }
        findView();

        // 编辑已有Timer时，根据ID list，获取指定ID的checkbox状态
        if (mId != -1) {
            // Only existing timers restore the throw-away box, from the list loaded in onCreate; a
            // new timer keeps the layout's default.
            if (mThrowAwayAlarm.isThrowAwayAlarm(mId, throwAwayAlarmList)) {
                Log.d("SSS", "onCreate:是一次性计时器 ");
                mThrowAway.setChecked(true);
            } else {
                Log.d("SSS", "onCreate:不是一次性计时器 ");
                mThrowAway.setChecked(false);
            }
            // The title shows the stored total from onCreate, not the current picker value.
            mToolbarTitle.setText(""
                    + TimeFormatter.getStanardLengthForTimer(mTotalTimer,
                    timers4MePlus));
        }
        // 设置监听
        setListener();
        // 刷新时间
        updateTime(mOriginalAlarmInfo);

    }

    //保存Timer
    protected void saveTimer() {
        // times is in milliseconds and feeds the status info; now is PublicFunction's int
        // conversion of it, used for start, end and last-used fields. Totals are in seconds: the
        // status info's end is times plus total × 1000L, e.g. 90 s gives an end 90000 ms later,
        // and the long literal keeps the product from overflowing int above 2,147,483 s.
        long times = System.currentTimeMillis();
        int now = PublicFunction.longMillSecondToInt(times);
        if (mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.ACTIVE)
                || mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.PAUSE)) {
            // PAUSE is turned into ACTIVE, and both restart with the full total: remain time
            // equals total and predicted end is now plus total, so a paused timer starts again
            // from the beginning.
            mEditAlarmInfo.setAlarmStatus(AlarmStatus.ACTIVE);
            mEditAlarmInfo.setStartTime(now);
            mEditAlarmInfo.setPredictEndTime(now + mEditAlarmInfo.getTotalTime());
            mEditAlarmInfo.setPlanedEndTime(mEditAlarmInfo.getPredictEndTime());
            mEditAlarmInfo.setRemainTime(mEditAlarmInfo.getTotalTime());
            Toast toast = Toast.makeText(TimerFragmentActivity.this,
                    R.string.start,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        // Checked after the change above, so only a timer saved as STOP shows the save toast.
        if (mEditAlarmInfo.getAlarmStatus().equals(AlarmStatus.STOP)) {
            Toast toast = Toast.makeText(TimerFragmentActivity.this,
                    R.string.save,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        // The original's ID, not mId, tells new from existing; it stays -1 for a new timer while
        // mId is replaced by insertData below.
        if (mOriginalAlarmInfo.getID() == -1) {
            // mId == -1，Timer处于新建状态
            if (mEditAlarmInfo.getRepeatTimes() > 1) {
                mEditAlarmInfo.setTaskTimer(1);
                mEditAlarmInfo.setCurrentBound(1);
            }
            // 获取当前time，设置新建闹钟的start time
            mEditAlarmInfo.setStartTime(System.currentTimeMillis() / 1000);
            // insertData also sets the working copy's ID, which the calls after this block rely
            // on.
            mId = insertData(mEditAlarmInfo);

            mTimerManager.updateTaskTimerByAlarmInfo(mEditAlarmInfo,
                    mEditAlarmInfo.getRepeatTimes(),
                    mSharedPreferences);
        } else {
            // mId 非 -1，Timer处于编辑修改状态
            if (mOriginalAlarmInfo.getTotalTime() == mEditAlarmInfo
                    .getTotalTime()) {

                // With the same total, only a status change needs scheduling. Example: stored STOP
                // and the user presses Start, so the statuses differ and startTimer runs; a stored
                // ACTIVE timer saved with another status has its alarm and task-timer children
                // reset to round 1.
                if (mOriginalAlarmInfo.getAlarmStatus() != mEditAlarmInfo.getAlarmStatus()) {
                    if (mOriginalAlarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE) {
                        mTimerManager.resetAlarm(mEditAlarmInfo.getID(), mEditAlarmInfo.getTotalTime());
                        // 重启TASK_TIMER计时器子闹钟
                        mTimerManager.resetAlarmCurrentTimes(mEditAlarmInfo.getID(), 1);
                        mTimerManager.updateTaskTimerByParentId(mEditAlarmInfo.getID());
                    } else {
                        mTimerManager.startTimer(mEditAlarmInfo.getID());
                    }
                }
            } else {
                // 如果Timer处于ACTIVE状态，用当前时间确定起始时间
                if (mEditAlarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE) {
                    // A changed total reschedules an ACTIVE timer for its remain time, which was
                    // reset to the new total above, and cancels the alarm for any other status.
                    mTimerManager.startAlarm(mEditAlarmInfo.getID(),
                            mEditAlarmInfo.getRemainTime());
                    mEditAlarmInfo.setLastUsedTime(now);
                } else {
                    mTimerManager.cancelAlarm(mEditAlarmInfo.getID());
                }
                // The round counter goes back to 1 whenever the total changes.
                mEditAlarmInfo.setCurrentBound(1);
                if (mEditAlarmInfo.getTaskTimer() == 1) {
                    mTimerManager.updateTaskTimerByParentId(mEditAlarmInfo.getID());
                }
            }
            // The row is updated on both branches, before the repeat count is examined.
            timers4MePlus.myDataBaseAdapter.updateData(mEditAlarmInfo);

            // 如果是改变重复次数，判断是新增一个定时器还是更新
            if (mOriginalAlarmInfo.getRepeatTimes() != mEditAlarmInfo
                    .getRepeatTimes()) {
                // A timer that had exactly one repeat gets task-timer children inserted; any other
                // old count has them updated.
                if (mOriginalAlarmInfo.getRepeatTimes() == 1) {
                    mTimerManager.insertTaskTimer(mEditAlarmInfo,
                            mEditAlarmInfo.getRepeatTimes(),
                            mSharedPreferences);
                } else {
                    mTimerManager.updateTaskTimerByAlarmInfo(mEditAlarmInfo,
                            mEditAlarmInfo.getRepeatTimes(),
                            mSharedPreferences);
                }
            }
        }
        // 存储Timer状态信息
        timers4MePlus.putAlarmStatusInfo(new AlarmStatusInfo(mId,
                mEditAlarmInfo.getAlarmStatus(), times,
                times + mEditAlarmInfo.getTotalTime() * 1000L, mEditAlarmInfo
                .getTotalTime(), mEditAlarmInfo.getMessage()));
        // 清空Timer remain time 状态
        timers4MePlus.resetAlarmStatusInfo(mEditAlarmInfo.getID(),
                mEditAlarmInfo.getTotalTime());
        // Writes a STOP remain-time row stamped with the current seconds; saveItem overwrites it
        // with the working copy's values right after.
        timers4MePlus.myDataBaseAdapter
                .setAlarmRemainTimeAndStatus(new AlarmInfo(mEditAlarmInfo
                        .getID(), mEditAlarmInfo.getTotalTime(),
                        System.currentTimeMillis() / 1000,
                        AlarmStatus.STOP));

        // Task-timer children are reset to round 1 and refreshed on every save, new or edited.
        mTimerManager.resetAlarmCurrentTimes(mEditAlarmInfo.getID(), 1);
        mTimerManager.updateTaskTimerByParentId(mEditAlarmInfo.getID());
        // Save throw away alarm id to setting
        if (mThrowAway.isChecked()) {
            // The throw-away list is updated with the final mId, so a newly inserted timer is
            // recorded under its new row ID.
            mThrowAwayAlarm.saveThrowAwayAlarm(mId, throwAwayAlarmList);
        } else if (!mThrowAway.isChecked()) {
            mThrowAwayAlarm.deleteThrowAwayAlarm(mId, throwAwayAlarmList);
        }
    }
}
