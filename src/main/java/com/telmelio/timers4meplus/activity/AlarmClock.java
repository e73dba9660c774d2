/*
 * Hosts the alarm list screen and an optional landscape full-screen clock. On creation it inflates
 * one of two view stubs. One is a full-screen panel with the current time, the date, a seconds
 * progress bar and the next alarm, refreshed each second by a background Timer that posts to a
 * Handler. The other is a cursor-backed list of alarms whose context-menu, tap and swipe actions
 * write rows through the alarm content provider and re-arm the next alert. Full-screen state
 * passes between instances through intent extras, the saved-instance bundle and a static flag. A
 * back press can end the whole process when no timer, alarm or stopwatch is active.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.codetroopers.betterpickers.customtimepicker.CustomTimePicker;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.DialogAdapter;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmClockAdapter;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.DestoryActivity;
import com.telmelio.timers4meplus.provider.ItemClickListener;
import com.telmelio.timers4meplus.provider.RecyclerViewWithContextMenu;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.Log;
import com.telmelio.timers4meplus.publicfunction.PermissionsUtils;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.service.TimerService;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;
import com.telmelio.timers4meplus.view.SwipeMenuLayout;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmClock extends AppCompatActivity {

    /**
     * Maximum of the full-screen seconds bar; with progress set to the current second (0–59) the
     * bar fills once a minute, e.g. second 30 shows it half full.
     */
    private static final int PROGRESSBAR_MAX_VALUE = 60;

    /**
     * Saved-instance key carrying mToFullScreen across the recreation caused when portrait
     * requests landscape; onCreate reads it back into mIsFullScreen.
     */
    private static final String IS_FULLSCREEN_BUNDLE = "is_fullscreen_bundle";// Screen direction
    /**
     * Intent extra read only when there is no saved state; it defaults to true, so a plain launch
     * that lands in landscape goes full screen, while the back-key relaunch passes false to show
     * the list instead.
     */
    private static final String IS_FIRST_FULLSCREEN = "is_first_fullscreen";
    /**
     * Intent extra that forces the full-screen landscape layout whatever the current orientation;
     * it defaults to false.
     */
    private static final String IS_FULLSCREEN_AlARM = "is_fullscreen_alarm";

    /**
     * Preference key for how a tap on a list row behaves: EDIT_TIME or ADVANCED_PATTERN once the
     * user picks in the tap dialog, NOT_AVAILABLE as the fallback until then, which makes the
     * dialog appear.
     */
    private static final String ENTER_PATTERN = "enter_pattern";
    private static final String EDIT_TIME = "edit_time";
    private static final String ADVANCED_PATTERN = "advanced_pattern";
    private static final String NOT_AVAILABLE = "not_available";// Default mode

    /**
     * Assigned only on the list-layout paths of onCreate; the full-screen paths never set it.
     */
    private  RecyclerViewWithContextMenu mAlarmsList;

    /**
     * Static, so its value is shared by every AlarmClock instance, including the ones started by
     * the relaunches in onKeyDown and onOptionsItemSelected; onCreate sets it from saved state or
     * intent, and the landscape-first path sets it to true.
     */
    private static boolean mIsFullScreen;// Whether the alarm clock is full screen, not on the screen rotation
    /**
     * Last icon chosen by getNextClock or onCreateContextMenu; both clear its color filter before
     * picking a new one, so a gray day-theme tint does not stay on that drawable object.
     */
    private Drawable mCategoryDrawable;

    private  Window window;
    private  ImageButton imagequickAdd;
    private  AlarmClock mAlarmClock;

    private  SharedPreferences mSharedPreferences;

    private Cursor mAlarmCursor;

    /**
     * Built in onCreate from the preferences and throwAwayMark, then handed to the adapter.
     */
    private  ThrowAwayAlarm throwAwayAlarm;
    /**
     * Rebuilt on each row tap that needs the choice dialog.
     */
    private AlertDialog.Builder mSetDefaultPatternDialogBuilder;// The dialog box for choosing the click operation
    private String[] monthshow;
    private String[] weekdays;
    private AlarmClockAdapter alarmAdapter;

    /**
     * Acquired in onResume only when keep_screen_on is set; released in both onPause and
     * onDestroy.
     */
    private final AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
    private  MyNotificationManager notificationManager;
    private  Timers4MePlus timers4MePlus;
    private  Intent timerService;

    /**
     * Read from the time_format preference in LandscapeViewInitialize and onRestart; true means
     * 24-hour display and hides the AM/PM label.
     */
    private boolean is24HoursFormat = true;
    //Horizontal screen related variables (full screen state)
    private  ProgressBar mLandProgressBar;//The status bar of the time at the bottom
    private  TextView txtLandCurrentTime, txtLandNextAlertTime, txtLandCurrentDate, txtLandAmPm,
    txtLandNextAlertTittle;
    private  ImageView mLabelImage;

    /**
     * Values last shown on the full-screen panel; each handler tick overwrites them.
     */
    private int mLandHours, mLandMins, mProgressbarCount;
    private int mLandDay, mLandMonth, mLandDayofweek;
    /**
     * Localized day and month names indexed from 0, built in LandscapeViewInitialize; day index 0
     * is Sunday, matching both Time.weekDay and DAY_OF_WEEK - 1.
     */
    private String[] mWeekDayValues;
    private String[] mMonthShow;
    /**
     * Created once with the activity instance and never refreshed, so LandscapeViewInitialize
     * first shows the time of construction until the first tick replaces it.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Reused by every tick; setToNow refreshes it on the handler's thread before its fields are
     * read.
     */
    private final Time t = new Time();

    /**
     * Set when full screen is chosen in portrait; onSaveInstanceState writes it to the bundle and
     * resets it, so only the recreation caused by that orientation request starts full screen.
     */
    private boolean mToFullScreen = false;
    /**
     * Stays true unless the launching intent says otherwise; with saved state it is not read back
     * and keeps this default.
     */
    private boolean mIsFirstFullScreen = true;
    /**
     * Set by onKeyDown when nothing is running; onDestroy then calls completeExit.
     */
    private boolean mCompleteExit = false;
    /**
     * Drives the once-per-second tick; onDestroy cancels it and removes queued messages so no tick
     * reaches the views afterwards.
     */
    private Timer mLandTimer;
    // Close the alarm clock thoroughly when the alarm and timer are not turned on

    Handler handler = new Handler() {
        // Handles the what == 1 ticks posted by mLandTimer's task; the Handler is bound to the
        // looper of the thread that built the activity, so view updates happen there rather than
        // on the Timer thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Refresh first, then convert: in 12-hour mode 15:07 shows as 3:07 and 0:05 as
                // 12:05; getDoubleTime pads the minutes.
                t.setToNow();
                mLandHours = t.hour;
                mLandMins = t.minute;
                mLandDay = t.monthDay;
                mLandMonth = t.month;
                mLandDayofweek = t.weekDay;
                mProgressbarCount = t.second;
                Format12HoursOr24Hours();
                txtLandCurrentTime.setText(mLandHours + ":"+TimeFormatter.getDoubleTime(mLandMins));
                txtLandCurrentDate.setText(mMonthShow[mLandMonth] + " " + mLandDay + ", "
                        + mWeekDayValues[mLandDayofweek]);
                mLandProgressBar.setProgress(mProgressbarCount);
                // Progress is the current second against a maximum of 60, reapplied on every tick.
                mLandProgressBar.setMax(PROGRESSBAR_MAX_VALUE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Mark passed with the preferences to ThrowAwayAlarm in onCreate.
     */
    private static final int throwAwayMark = 0;//Disposable alarm mark

    // Horizontal screen time
    private void Format12HoursOr24Hours() {
        // Changes mLandHours in place for 12-hour mode: hours above 12 lose 12 (13→1, 23→11), 0
        // becomes 12, and 1–12 stay. The AM/PM text comes from a fresh Calendar's HOUR_OF_DAY, not
        // mLandHours, so it is unaffected by this conversion; in 24-hour mode the label is still
        // set but invisible.
        if (!is24HoursFormat) {
            if (mLandHours > 12)
                mLandHours = mLandHours - 12;
            else if (mLandHours == 0)
                mLandHours = 12;
        }

        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12) {
            txtLandAmPm.setText("PM");
        } else {
            txtLandAmPm.setText("AM");
        }
    }

    /**
     * Must run after the landscape stub is inflated, since every lookup targets views inside it,
     * and after mSharedPreferences is set. Fills the panel once from mCalendar, then starts
     * mLandTimer with a 1 s delay and 1 s period; each call starts a new timer.
     */
    private void LandscapeViewInitialize() {

        txtLandCurrentTime = (TextView) getWindow().findViewById(R.id.txt_alarmclock_land_currenttime);
        txtLandAmPm = (TextView) getWindow().findViewById(R.id.txt_alarmclock_land_ampm);
        txtLandNextAlertTime = (TextView) getWindow().findViewById(R.id.txt_alarmclock_land_nextalerttime);
        txtLandNextAlertTittle = (TextView) getWindow().findViewById(R.id.txt_alarmclock_land_tittle);
        txtLandCurrentDate = (TextView) getWindow().findViewById(R.id.txt_alarmclock_land_month_day_dayofweek);

        mLabelImage = (ImageView) getWindow().findViewById(R.id.alarmclock_land_imageLable);
        mLandProgressBar = (ProgressBar) getWindow().findViewById(R.id.alarmclock_progressbar_land);

        // Light progress style for the day theme, default style otherwise.
        if (ThemeSettings.themeID) {
            mLandProgressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.alarmclock_landscape_progressbar_style_light));
        } else {
            mLandProgressBar.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.alarmclock_landscape_progressbar_style));
        }

        is24HoursFormat = mSharedPreferences.getBoolean("time_format", true);

        mProgressbarCount = t.second;
        // HOUR gives 0–11; in 24-hour mode it is replaced by HOUR_OF_DAY below, and in 12-hour
        // mode Format12HoursOr24Hours turns 0 into 12.
        mLandHours = mCalendar.get(Calendar.HOUR);
        mLandMins = mCalendar.get(Calendar.MINUTE);
        mLandDay = mCalendar.get(Calendar.DATE);
        mLandMonth = mCalendar.get(Calendar.MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7; subtracting 1 gives the 0–6 index into
        // mWeekDayValues, e.g. Wednesday 4 becomes 3.
        mLandDayofweek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;

        if (is24HoursFormat) {
            txtLandAmPm.setVisibility(View.INVISIBLE);
            mLandHours = mCalendar.get(Calendar.HOUR_OF_DAY);
        }
        Format12HoursOr24Hours();

        // getWeekdays is indexed by the Calendar day constants, so index 0 is unused and 1–7 hold
        // Sunday to Saturday; the copies below shift them to 0–6.
        weekdays = new DateFormatSymbols().getWeekdays();  //  Get Day of week  String Value

        String[] month = new String[12];

        // Only the first twelve short month names are copied, so indexes 0–11 line up with the
        // 0-based month from Calendar.MONTH and Time.month.
        monthshow = new DateFormatSymbols().getShortMonths();

        String[] dayshows = new String[7];

        dayshows[0] = weekdays[1];
        dayshows[1] = weekdays[2];
        dayshows[2] = weekdays[3];
        dayshows[3] = weekdays[4];
        dayshows[4] = weekdays[5];
        dayshows[5] = weekdays[6];
        dayshows[6] = weekdays[7];

        mWeekDayValues = dayshows;

        month[0] = monthshow[0];
        month[1] = monthshow[1];
        month[2] = monthshow[2];
        month[3] = monthshow[3];
        month[4] = monthshow[4];
        month[5] = monthshow[5];
        month[6] = monthshow[6];
        month[7] = monthshow[7];
        month[8] = monthshow[8];
        month[9] = monthshow[9];
        month[10] = monthshow[10];
        month[11] = monthshow[11];

        mMonthShow = month;

        txtLandCurrentTime.setText(mLandHours + ":"+ TimeFormatter.getDoubleTime(mLandMins));
        txtLandCurrentDate.setText(mMonthShow[mLandMonth] + " " + mLandDay + ", " + mWeekDayValues[mLandDayofweek]);
        mLandProgressBar.setProgress(mProgressbarCount);

        mLandTimer = new Timer();
        // The task runs on the Timer's own thread, so it only posts a message and leaves all view
        // work to the handler.
        mLandTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * clear information and exit
     */
    private void completeExit() {
        // Cancels the notification only when show_icon is on, then finishes every activity
        // registered with the application and ends the process; nothing after System.exit runs.
        Log.e("Alarm Clock.onDestory()");
        if(mSharedPreferences.getBoolean("show_icon",true)){
            notificationManager.cancel();// Cancel notification.
        }
        this.timers4MePlus.finishAll();// Finish all activities
        System.exit(0);
    }

    private void earlyRingCustomDiaLog(final Alarm alarm) {
        // Reassigns the shared mSharedPreferences field to the same preferences file.
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(Preferences.ISEARLYRING, true);// Flag the early ring dialog as open
        editor.commit();

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.early_ring_custon_timer_picker, (ViewGroup) this.getWindow()
                .findViewById(R.id.early_ring_timer_picker_layout));

        final CustomTimePicker picker = (CustomTimePicker) layout.findViewById(R.id.early_ring_time_picker);
        // show() returns at once, so the flag is cleared below while the dialog is still open;
        // saving happens later in the OK handler.
        new AlertDialog.Builder(AlarmClock.this).setView(layout)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int hours = picker.getHours();
                        int mins = picker.getMinutes();
                        // Stored in seconds, e.g. 1 h 30 min gives 3600 + 1800 = 5400.
                        alarm.earlyRing = hours * 3600L + mins * 60L;
                        ContentValues values = Alarms.createContentValues(alarm);
                        ContentResolver resolver = getContentResolver();
                        resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values,
                                null, null);
                        // Only an enabled alarm that is currently the next one due needs
                        // re-arming; setNextAlert then recomputes the scheduled alert from the
                        // saved rows.
                        if (alarm.enabled) {
                            if (Alarms.calculateNextAlert(AlarmClock.this).id == alarm.id) {
                                Alarms.setNextAlert(AlarmClock.this);
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();

        SharedPreferences mPrefs;
        mPrefs = getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(Preferences.ISEARLYRING, false);// Clear the early ring flag
        mEditor.commit();
    }

    /**
     * Maps a lead time in minutes to a row of the early_ring list: 0→0, 1→1, 3→2, 5→3, 10→4. Any
     * other value, such as 90 from a custom 1 h 30 min, selects row 5, the custom entry. A custom
     * value that equals a preset, like 0 h 5 min, selects that preset row.
     */
    public static int getDialogItemPosition(int earlyTime) {
        int position = 5;
        switch (earlyTime) {
            case 0:
                position = 0;
                break;
            case 1:
                position = 1;
                break;
            case 3:
                position = 2;
                break;
            case 5:
                position = 3;
                break;
            case 10:
                position = 4;
                break;
        }
        return position;
    }

    /**
     * Horizontal screen: set next alarm time
     **/
    private void getNextClock() {
        // Fills the full-screen next-alarm panel from the next due alarm, or hides it when there
        // is none.
        Alarm alarm = Alarms.calculateNextAlert(this);// Get next recent alarm data

        if (alarm != null) {
            Calendar cal = Calendar.getInstance();
            int category = alarm.categoryId;
            String tittle = alarm.label;
            // calculateAlarm gives the next occurrence of the alarm's hour and minutes on its
            // repeat days, formatted without seconds.
            String alarmTime = TimeFormatter.formatWithoutSecond(Alarms.calculateAlarm(alarm.hour,
                    alarm.minutes, alarm.daysOfWeek).getTime(),timers4MePlus.getApplicationContext());

            // A missing or empty label falls back to the localized category name.
            if(tittle==null||tittle.length()==0) tittle = EnumManager.EnumCategory.getCategoryByValue(category).getLocalCategoryName(this);

            String userDefineIconUri = alarm.iconUriString; //userDefineIcon  
            String large_iconUri = timers4MePlus.getCategoryById(category).getSmallIconUri();
            // Icon order: the alarm's own icon file if it exists on disk, then the category's
            // small icon file, then the built-in icon for category ids up to 19, else the TIMER
            // icon. Built-in icons get a gray SRC_IN tint in the day theme; only file icons get
            // the 5 px padding.
            if (mCategoryDrawable != null) mCategoryDrawable.setColorFilter(null);
            if (userDefineIconUri != null && new File(userDefineIconUri).exists()) {
                    mCategoryDrawable = Category.getCategorySmallDrawable(userDefineIconUri);
                mLabelImage.setPadding(5, 5, 5, 5);
            } else {
                if (large_iconUri != null && new File(large_iconUri).exists()) {
                    mCategoryDrawable = Category.getCategorySmallDrawable(large_iconUri);
                    mLabelImage.setPadding(5, 5, 5, 5);
                } else {
                    if (category <= 19) {
                        mCategoryDrawable = EnumManager.EnumCategory
                                .getCategoryIcon(this, category);
                        if (ThemeSettings.themeID) {// day theme
                            mCategoryDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                        }
                    } else {
                        mCategoryDrawable = EnumManager.EnumCategory
                                .getCategoryIcon(this, EnumManager.EnumCategory.TIMER.getValue());
                        if (ThemeSettings.themeID) {// day theme
                            mCategoryDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
            }
            txtLandNextAlertTittle.setText(tittle);
            txtLandNextAlertTime.setText(alarmTime);
            mLabelImage.setImageDrawable(mCategoryDrawable);
        } else {
            // With no next alarm the title, time and icon are hidden.
            txtLandNextAlertTittle.setVisibility(View.GONE);
            txtLandNextAlertTime.setVisibility(View.GONE);
            mLabelImage.setVisibility(View.GONE);
        }

    }

    private void jumpToAlarmAlertActivity(Alarm alarm) {
        // Opens AlertActivity for the tapped alarm with isPlayAlarm false; FLAG_ACTIVITY_NEW_TASK
        // and FLAG_ACTIVITY_NO_USER_ACTION are set on the launch.
        Intent KeyguardIntent = new Intent(this, AlertActivity.class);
        KeyguardIntent.putExtra("intent.extra.alarm",alarm);
        KeyguardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        KeyguardIntent.putExtra("isPlayAlarm", false);
        startActivity(KeyguardIntent);
    }

    private void updateAlarmWithSkipOnce(Alarm alarm) {
        //skipOnce
        if (!alarm.daysOfWeek.isRepeatSet() && alarm.repeatMode == 0) {
            Alarms.enableAlarm(AlarmClock.this, alarm.id, false);
        } else {
            Calendar c = Alarms.calculateNextAlarm(alarm);
            alarm.time = c.getTimeInMillis();
            Alarms.setAlarm(AlarmClock.this, alarm);
            AlarmClockEdit.popAlarmSetToast(this, c.getTimeInMillis());
        }
    }

    /**
     * Replaces the adapter's cursor with a fresh query so the list shows provider changes; called
     * from onResume and after actions that change rows. Any exception is printed and the old
     * cursor stays in place.
     */
    private void updateLayout() {
        Cursor c = null;
        try {
            c = Alarms.getAlarmsCursor(this.getContentResolver());
            alarmAdapter.changeCursor(c);
            alarmAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void useAlarmOnce(Alarm alarm) {
        // A repeating or enabled alarm gets its time from calculateUseOnceAlarm, which is saved
        // and shown in a toast; a disabled one-shot alarm is simply enabled.
        if (alarm.daysOfWeek.isRepeatSet() || alarm.enabled) {// Repeat alarm
            Calendar c = Alarms.calculateUseOnceAlarm(alarm);
            alarm.time = c.getTimeInMillis();
            Alarms.setAlarm(AlarmClock.this, alarm);
            AlarmClockEdit.popAlarmSetToast(this, c.getTimeInMillis());
        } else {// The alarm is off but not repeat
            Alarms.enableAlarm(this, alarm.id, true);
        }
    }

    /**
     * Context menu selection item monitor
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info carries the pressed row's position and id; an id of -1 means no row, so the event
        // goes to super.
        RecyclerViewWithContextMenu.RecyclerViewContextMenuInfo info = (RecyclerViewWithContextMenu.RecyclerViewContextMenuInfo) item.getMenuInfo();
        final int id = (int) info.id;
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.use_alarm_once:// single-time alarm
                // Each case rebuilds an Alarm from the adapter's cursor at the pressed position.
                Cursor operationalAlarm = (Cursor) alarmAdapter.getItem(info.position);
                Alarm alarm2 = new Alarm(operationalAlarm);
                useAlarmOnce(alarm2);
                return true;
            case R.id.skip_alarm_once:// Skip next alarm
                Cursor faster = (Cursor) alarmAdapter.getItem(info.position);
                Alarm faster1 = new Alarm(faster);
                updateAlarmWithSkipOnce(faster1);
                return true;
            case R.id.edit_duplicate:// Duplicate alarm
                Cursor operationalAlarm2 = (Cursor) alarmAdapter.getItem(info.position);
                Alarm alarmduplicate = new Alarm(operationalAlarm2);
                // addAlarm is given an Alarm read from the same row; the list is re-queried so the
                // new row appears.
                Alarms.addAlarm(this, alarmduplicate);
                updateLayout();
                return true;
            case R.id.delete_alarm:// delete alarm
                // Deleting waits for confirmation; id and info are captured by the click listener
                // and used only on OK.
                new AlertDialog.Builder(this).setTitle(getString(R.string.delete_alarm))
                        .setMessage(getString(R.string.delete_alarm_confirm))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alarmAdapter.deleteItem(id, info.position);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;

            case R.id.edit_alarm:// edit alarm
                Cursor operationalAlarm1 = (Cursor) alarmAdapter.getItem(info.position);
                Alarm alarm1 = new Alarm(operationalAlarm1);

                Intent startEditIntent = new Intent(this, AlarmClockEdit.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("hour", alarm1.hour);
                mBundle.putInt("minute", alarm1.minutes);
                startEditIntent.putExtras(mBundle);
                startEditIntent.putExtra("alarm_id", id);// alarm id value
                startEditIntent.putExtra("isFromAlarmClock", 1);// Alarm page
                startEditIntent.putExtra("ActionStyle", 1);// Pass edit style
                startActivity(startEditIntent);
                // After starting the editor this activity is recorded in DestoryActivity's map
                // with true; the quick-add and stored-pattern tap paths make the same call.
                DestoryActivity.addDestroyActivityToMap(AlarmClock.this, true);
                return true;
            case R.id.early_ring:// early ring
                Cursor operationalAlarm3 = (Cursor) alarmAdapter.getItem(info.position);
                Alarm alarm3 = new Alarm(operationalAlarm3);
                // Opens the preset list; its custom row leads on to earlyRingCustomDiaLog.
                openEarlyDialog(alarm3);
                return true;
        }
        return super.onContextItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("AlarmClock onCreate");
        setTheme(ThemeSettings.getTheme());// With AppCompat, you must only use the setTheme() method before calling setContentView() or inflating the view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_clock);

        //Set Status Bar color
        if (ThemeSettings.themeID) {
            // Status bar color follows the day or night theme.
            StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.actionbar), false);
        }else{
            StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.actionbar_night), false);
        }

        final Configuration configuration = getResources().getConfiguration();
        // Forces font scale 1.0 so the system font-size setting does not resize this layout;
        // onResume repeats the same step.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        timers4MePlus = (Timers4MePlus) getApplicationContext();
        // Registers with the application so finishAll in completeExit can close this activity.
        this.timers4MePlus.addActivity(this);

        //****************************************************************************
        // Retrieve global information
        //****************************************************************************

        Intent intent = getIntent();
        // With saved state only mIsFullScreen is restored, from the mToFullScreen value written by
        // onSaveInstanceState, and mIsFirstFullScreen keeps its default true. Example: in portrait
        // the user picks full screen, mToFullScreen becomes true and landscape is requested; the
        // recreated instance reads true here and takes the forced branch. A plain rotation saves
        // false, so the landscape branch below decides by mIsFirstFullScreen.
        if (savedInstanceState != null) {
            // Begin with savedInstanceState to prevent the analysis of instruments rotation in case of abnormal
            mIsFullScreen = savedInstanceState.getBoolean(IS_FULLSCREEN_BUNDLE, false);
        } else {
            // Enter the full screen sign
            mIsFirstFullScreen = intent.getBooleanExtra(IS_FIRST_FULLSCREEN, true);
            // Full screen or not, which determines the judgment by the sign
            mIsFullScreen = intent.getBooleanExtra(IS_FULLSCREEN_AlARM, false);
        }
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        throwAwayAlarm = new ThrowAwayAlarm(mSharedPreferences, throwAwayMark);// Generate disposable alarm clocks

        // Create a notice
        notificationManager = new MyNotificationManager(this);
        //Intent Service
        timerService = new Intent(this, TimerService.class);

        // ActionBar icon initialization
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is used without a null check, so the theme set above must provide an
        // action bar.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_clock));

        // The adapter starts with no cursor; updateLayout in onResume supplies one.
        alarmAdapter = new AlarmClockAdapter(this, null, 0);
        alarmAdapter.setThrowAwayAlarm(throwAwayAlarm);

        // Full screen
        if (mIsFullScreen) {
            // Forced full screen locks the orientation to sensor landscape and stores
            // isAlertLandscape as true; the stub must be inflated before LandscapeViewInitialize
            // looks up its views.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mEditor.putBoolean("isAlertLandscape", true);
            mEditor.apply();

            // load Landscape layout
            ViewStub mViewStub_land = (ViewStub) getWindow().findViewById(R.id.viewstub_alarm_clock_land);
            mViewStub_land.inflate();
            actionBar.hide();  // Hide ActionBar

            LandscapeViewInitialize();
            // In the day theme the date, title and next time are drawn in black.
            if (ThemeSettings.themeID) {
                txtLandCurrentDate.setTextColor(Color.BLACK);
                txtLandNextAlertTittle.setTextColor(Color.BLACK);
                txtLandNextAlertTime.setTextColor(Color.BLACK);
            }
            getNextClock();
        } else {
                // Watch Screen rotation
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape without the force flag stores isAlertLandscape as false.
                    // mIsFirstFullScreen true, from a plain launch or any restore, gives the
                    // full-screen panel and sets mIsFullScreen; false, from the onKeyDown
                    // relaunch, shows the list.
                    mEditor.putBoolean("isAlertLandscape", false);
                    mEditor.commit();// Prevent the display from locking, can not accurately reflect its screen direction
                    if (mIsFirstFullScreen) {// Full screen direction
                        mIsFullScreen = true;
                        // load Landscape layout
                        ViewStub mViewStub_land = (ViewStub) getWindow().findViewById(R.id.viewstub_alarm_clock_land);
                        mViewStub_land.inflate();
                        actionBar.hide();  // Hide ActionBar

                        LandscapeViewInitialize();
                        if (ThemeSettings.themeID) {
                            txtLandCurrentDate.setTextColor(Color.BLACK);
                            txtLandNextAlertTittle.setTextColor(Color.BLACK);
                            txtLandNextAlertTime.setTextColor(Color.BLACK);
                        }
                        getNextClock();
                    } else {// Other direction
                        ViewStub mViewStub = (ViewStub) getWindow().findViewById(R.id.viewstub_alarm_clock_ordinary);
                        mViewStub.inflate();
                        mAlarmsList = (RecyclerViewWithContextMenu) getWindow().findViewById(R.id.clock_recycler_view);
                        imagequickAdd = (ImageButton) getWindow().findViewById(R.id.img_add_clock);
                        // The quick-add button is wired here but hidden; the options menu also
                        // offers adding.
                        imagequickAdd.setOnClickListener(v -> {
                            Intent intent1 = new Intent(AlarmClock.this,
                                    ClockTimerFragmentActivity.class);
                            startActivity(intent1);
                        });
                        imagequickAdd.setVisibility(View.GONE);

                        mAlarmsList.setAdapter(alarmAdapter);

                        // Only the list paths call setSlideListener and register the context menu,
                        // since mAlarmsList exists only there.
                        setSlideListener();

                        registerForContextMenu(mAlarmsList);
                        mAlarmsList.setOnCreateContextMenuListener(this);
                    }
                } else {// Screen rotation to Portrait
                    //Flag as not locking screen, it can preventing locking the screen can be accurately reflect the screen steering problem
                    mEditor.putBoolean("isAlertLandscape", false);
                    // Portrait always shows the list, set up the same way as the landscape list
                    // path.
                    mEditor.commit();
                    ViewStub mViewStub = (ViewStub) getWindow().findViewById(R.id.viewstub_alarm_clock_ordinary);
                    mViewStub.inflate();
                    mAlarmsList = (RecyclerViewWithContextMenu) getWindow().findViewById(R.id.clock_recycler_view);
                    imagequickAdd = (ImageButton) getWindow().findViewById(R.id.img_add_clock);
                    imagequickAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AlarmClock.this, ClockTimerFragmentActivity.class);
                            startActivity(intent);
                        }
                    });
                    imagequickAdd.setVisibility(View.GONE);
                    mAlarmsList.setAdapter(alarmAdapter);
                    setSlideListener();
                    // Mark for general
                    registerForContextMenu(mAlarmsList);
                    mAlarmsList.setOnCreateContextMenuListener(this);

                }
            }

        // Results of this permission request arrive in onRequestPermissionsResult.
        PermissionsUtils.checkAndRequestPermissions(this);// Runtime Permissions

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Builds a header of time, icon and label for the pressed row and enables or disables
        // items from its state; info.position indexes the adapter's cursor.
        getMenuInflater().inflate(R.menu.alarm_clock_context_menu, menu);

        RecyclerViewWithContextMenu.RecyclerViewContextMenuInfo info = (RecyclerViewWithContextMenu.RecyclerViewContextMenuInfo) menuInfo;
        Cursor c = (Cursor) alarmAdapter.getItem(info.position);
        Alarm alarm = new Alarm(c);

        // Header is structured to [alarm time][alarm label]
        Calendar c1 = Calendar.getInstance();
        // alarm.time of 0 means no stored fire time, so the next occurrence is computed from hour,
        // minutes and repeat days.
        if (alarm.time == 0) {
            c1.setTimeInMillis(Alarms.calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis());
        } else {
            c1.setTimeInMillis(alarm.time);
        }
        String alarmTime = Alarms.formatTime(this, c1, true);

        View headView = getLayoutInflater().inflate(R.layout.context_menu_header, null);


        TextView textView = (TextView) headView.findViewById(R.id.header_time);
        ImageView cImg = (ImageView) headView.findViewById(R.id.header_image);

        String userDefineIconUri = alarm.iconUriString; //userDefineIcon
        int category = alarm.categoryId;
        String large_iconUri = timers4MePlus.getCategoryById(category).getLargeIconUri();// large icon
        // Same icon order as getNextClock, except that the second choice is the category's large
        // icon file, still decoded with getCategorySmallDrawable.
        if (mCategoryDrawable != null) mCategoryDrawable.setColorFilter(null);
        if (userDefineIconUri != null && new File(userDefineIconUri).exists()) {
            mCategoryDrawable = Category.getCategorySmallDrawable(userDefineIconUri);
            cImg.setImageDrawable(mCategoryDrawable);
        } else {
            if (large_iconUri != null && new File(large_iconUri).exists()) {
                mCategoryDrawable = Category.getCategorySmallDrawable(large_iconUri);
                cImg.setImageDrawable(mCategoryDrawable);
            } else {
                if (category <= 19) {
                    mCategoryDrawable = EnumManager.EnumCategory
                            .getCategoryIcon(this, category);
                    if (ThemeSettings.themeID) {// day theme
                        mCategoryDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                    }
                    cImg.setImageDrawable(mCategoryDrawable);
                } else {
                    mCategoryDrawable = EnumManager.EnumCategory
                            .getCategoryIcon(this, EnumManager.EnumCategory.TIMER.getValue());
                    if (ThemeSettings.themeID) {// day theme
                        mCategoryDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                    }
                    cImg.setImageDrawable(mCategoryDrawable);
                }
            }
        }
        // A disabled alarm shows placeholder text instead of a time.
        if(alarm.enabled){
            textView.setText(alarmTime);
        }else{
            textView.setText(R.string.next_alarm_time_is_uncertain);
        }
        ((TextView) headView.findViewById(R.id.header_label)).setText(alarm.label);

        menu.setHeaderView(headView);

        // Skip-once is offered only for enabled alarms.
        menu.findItem(R.id.skip_alarm_once).setEnabled(alarm.enabled);

        Calendar nowCalendar = Calendar.getInstance();

        nowCalendar.setTime(new Date());
        int nowWeek = nowCalendar.get(Calendar.DAY_OF_WEEK);// who to judge which day (1 to 7) eg. 3

        int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        int nowMin = nowCalendar.get(Calendar.MINUTE);
        int nowWeek1 = nowWeek - 1 - 1;// get code of the day which already passed (0 to 6) eg. current day is 3 ---> 3-1-1=1

        int a = alarm.daysOfWeek.getCoded();// Take "The clock to set up the days"
        int mMarks = 1;// set one, its binarys are 000 00 001
        //Judging whether can use clock only once option
        for (int i = 0; i < 7; i++) {
            int flag = (mMarks << i) & a;// if the equals 0,  the day of the week akarm is not open

            // Use once is disabled when a set bit i equals nowWeek - 2, or equals (nowWeek - 1) %
            // 7 while the alarm time is at or before now. Example on a Tuesday (nowWeek 3) at
            // 09:30: bit 1 set disables it outright; bit 2 set disables it for an 08:00 or 09:30
            // alarm but not for 10:00. On Sunday nowWeek - 2 is -1, so only the second test can
            // match.
            if (flag != 0) {
                if (i == nowWeek1 || (i == (nowWeek - 1) % 7
                        && (alarm.hour < nowHour || (alarm.hour == nowHour && alarm.minutes <= nowMin)))) {
                    menu.findItem(R.id.use_alarm_once).setEnabled(false);
                }
            }
        }
        // repeats also counts a non-zero repeatMode, unlike the day-bit loop above.
        boolean repeats = alarm.daysOfWeek.isRepeatSet() || alarm.repeatMode != 0;
        if((alarm.enabled&&!repeats)||(!alarm.enabled&&repeats))
            menu.findItem(R.id.use_alarm_once).setEnabled(false);
        /*
         * Close use single-time alarm clock:
         * 1.alarm is on, and there is no repeat settings, that is, the alarm clock is a conventional single use alarm clock;
         * 2.alarm is not on, and there is repeat settings;
         */
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Day and night themes use separate menu resources.
        if (ThemeSettings.themeID) {
            getMenuInflater().inflate(R.menu.alarm_clock_day, menu);
        } else {
            getMenuInflater().inflate(R.menu.alarm_clock, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        Log.e("Alarm Clock.onDestory()");
        super.onDestroy();

        // The timer and any queued tick messages are cleared so no tick runs against a destroyed
        // activity.
        if (mLandTimer != null) {
            mLandTimer.cancel();
        }
        handler.removeMessages(1);

        alarmAlertWakeLock.release();// clear state of alarm clock wakeup

        // completeExit ends the process with System.exit, so updateAlarmNoti below runs only when
        // no complete exit was requested.
        if (mCompleteExit) {
            completeExit();
        }
        this.timers4MePlus.updateAlarmNoti();

    }

    /**
     * Definition handler key event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is acted on. In landscape full screen, back
        // starts a fresh AlarmClock with both flags false, which shows the list even in landscape,
        // and finishes this one. Otherwise, if no timer, alarm or stopwatch is active, it stops
        // TimerService and sets mCompleteExit, so onDestroy ends the process when the back press
        // finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            // Check whether the screen is vertical or hour alarm clock full screen
            int mDirection = this.getResources().getConfiguration().orientation;
            if (mDirection == Configuration.ORIENTATION_LANDSCAPE && mIsFullScreen) {
                Intent intentBack = new Intent();
                intentBack.putExtra(IS_FIRST_FULLSCREEN, false);
                intentBack.putExtra(IS_FULLSCREEN_AlARM, false);
                intentBack.setClass(AlarmClock.this, AlarmClock.class);
                startActivity(intentBack);
                finish();
            } else {
                boolean haveActiveTimer = this.timers4MePlus.myDataBaseAdapter.haveActiveTimer();
                boolean haveActiveAlarm = Alarms.haveActiveAlarm(this);
                boolean isStopWatchStart = getSharedPreferences(Timers4MePlus.PREFS_STOPWATCH, 0).getBoolean("STOPWATCH_IS_START", false);

                //When no timer, alarm clock or stopwatch is active, allow to exit.
                if (!haveActiveTimer && !haveActiveAlarm && !isStopWatchStart) {
                    mCompleteExit = true;
                    stopService(timerService);// Stops the service that operation
                }
            }
        }
        // super still handles the key on every path.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.fullscreen:
                // Get the current direction
                int mDirection = this.getResources().getConfiguration().orientation;
                // In portrait the landscape request recreates the activity, and mToFullScreen
                // carries the choice through onSaveInstanceState. In landscape a new instance is
                // started with both full-screen extras set and this one is finished.
                if (mDirection == Configuration.ORIENTATION_PORTRAIT) {
                    // Modify the direction off horizontal screen and restart mode
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    mToFullScreen = true;
                } else {  // landscape screen, full screen not display
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    intent = new Intent();
                    intent.putExtra(IS_FIRST_FULLSCREEN, true);
                    intent.putExtra(IS_FULLSCREEN_AlARM, true);
                    intent.setClass(AlarmClock.this, AlarmClock.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.quick_add_new_timer:
                  // On Android 9 or later, check whether the overlay permission is granted.
                if(Build.VERSION.SDK_INT >= 28){
                    if (!Settings.canDrawOverlays(AlarmClock.this)){
                        DialogAdapter dialog = new DialogAdapter(AlarmClock.this);
                        dialog.createDialogToSetAllowDisplayPermission();
                        break;
                    }
                }
                intent = new Intent(AlarmClock.this, ClockTimerFragmentActivity.class);
                intent.setAction("com.telmelio.timers4meplus.AlarmClock.action.INSERT_ALARM");
                startActivity(intent);
                DestoryActivity.addDestroyActivityToMap(AlarmClock.this, true);
                break;
            case R.id.day_or_night:
                // Set to day or night theme
                ThemeSettings.toggleTheme();

                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("themeID", String.valueOf(ThemeSettings.themeID));
                recreate();
                break;
            case R.id.category_management:
                intent = new Intent(this, CategoryManagement.class);
                startActivity(intent);
                break;
            case R.id.setting:
                intent = new Intent(this, Preferences.class);
                startActivity(intent);
                break;
            // home has no break and falls into default, which only breaks.
            case android.R.id.home:
                intent = new Intent(this, StartPage.class);
                startActivity(intent);
            default:
                break;
        }
        // Every item still returns super's result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("Alarm Clock.onPause()");
        // Pairs with the acquire in onResume so the screen lock is not held while paused.
        alarmAlertWakeLock.release();// clear state of lighting
     }

	/**
     * Check and apply for permissions
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only denial is handled, with an explanation dialog; acceptance does nothing.
        PermissionsUtils.handlePermissionsResult(requestCode, permissions, grantResults,
                new PermissionsUtils.OnPermissionResultCallback() {
            @Override
            public void onPermissionAccepted() {
            }
                    @Override
                    public void onPermissionDenied() {
                        PermissionsUtils.showPermissionExplanationDialog(AlarmClock.this, getString(R.string.read_phone_state_permission_required));
                    }
                });
    }

    @Override
    protected void onRestart() {
        Log.e("Alarm Clock.onRestart()");
        super.onRestart();
        // Rereads time_format so the next tick uses a changed setting. In landscape full screen
        // the next-alarm panel is refreshed only when the next alarm has repeat days; in other
        // cases the adapter is set on the list again.
        is24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
        // Check whether the screen is vertical or hour alarm clock full screen
        int mDirection = this.getResources().getConfiguration().orientation;
        if (mDirection == Configuration.ORIENTATION_LANDSCAPE && mIsFullScreen) {
            Alarm alarm = Alarms.calculateNextAlert(AlarmClock.this);
            if (alarm != null) {
                if (alarm.daysOfWeek.isRepeatSet()) getNextClock();
            }
        } else {
            mAlarmsList.setAdapter(alarmAdapter);
        }
    }

    @Override
    protected void onResume() {
        Log.e("Alarm Clock.onResume()");
        super.onResume();

        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        // keep_screen_on defaults to false, so the screen lock is taken only when the preference
        // is on.
        boolean keepScreenOn = mSharedPreferences.getBoolean("keep_screen_on", false);
        if (keepScreenOn)
            alarmAlertWakeLock.acquireScreenWakeLock(this);// Alarm Clock keep screen on

        // Re-queries on every resume so edits made on other screens show in the list.
        updateLayout();
        final Configuration configuration = getResources().getConfiguration();
        // Do not allows adjust font size in the settings of the system font size
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.e("Alarm Clock onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Rotate the screen and automatically recall onSaveInstanceState() or onCreate() method  , Parameters that are used to determine whether the alarm is
        // set to toggle or not
        outState.putBoolean(IS_FULLSCREEN_BUNDLE, mToFullScreen);
        // Reset so later saves, such as a plain rotation, store false.
        mToFullScreen = false;

    }

    // Show early ring time  dialog
    public void openEarlyDialog(final Alarm alarm) {
        // earlyRing is stored in seconds; the cast applies to earlyRing before the division, so
        // 300 s gives 5 and selects row 3.
        int position = getDialogItemPosition((int) alarm.earlyRing / 60);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.early_ring));

        // Rows 0–4 store 0, 60, 180, 300 and 600 seconds, each saved to the provider and re-arming
        // the next alert when this enabled alarm is the next one due; row 5 opens the custom
        // picker. The list dialog is cancelled after any pick.
        dialog.setSingleChoiceItems(R.array.early_ring, position, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {// disable
                    alarm.earlyRing = 0;
                    ContentValues values = Alarms.createContentValues(alarm);
                    ContentResolver resolver = getContentResolver();
                    resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values, null, null);
                    if (alarm.enabled) {
                        if (Alarms.calculateNextAlert(AlarmClock.this).id == alarm.id) {
                            Alarms.setNextAlert(AlarmClock.this);
                        }
                    }
                } else if (i == 1) {
                    alarm.earlyRing = 60;// 1 minute
                    ContentValues values = Alarms.createContentValues(alarm);
                    ContentResolver resolver = getContentResolver();
                    resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values, null, null);
                    if (alarm.enabled) {
                        if (Alarms.calculateNextAlert(AlarmClock.this).id == alarm.id) {
                            Alarms.setNextAlert(AlarmClock.this);
                        }
                    }
                } else if (i == 2) {
                    alarm.earlyRing = 180;// 3 minute
                    ContentValues values = Alarms.createContentValues(alarm);
                    ContentResolver resolver = getContentResolver();
                    resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values, null, null);
                    if (alarm.enabled) {
                        if (Alarms.calculateNextAlert(AlarmClock.this).id == alarm.id) {
                            Alarms.setNextAlert(AlarmClock.this);
                        }
                    }
                } else if (i == 3) {
                    alarm.earlyRing = 300;// 5 minute
                    ContentValues values = Alarms.createContentValues(alarm);
                    ContentResolver resolver = getContentResolver();
                    resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values, null, null);
                    if (alarm.enabled) {
                        if (Alarms.calculateNextAlert(AlarmClock.this).id == alarm.id) {
                            Alarms.setNextAlert(AlarmClock.this);
                        }
                    }
                } else if (i == 4) {
                    alarm.earlyRing = 600;// 10 minute
                    ContentValues values = Alarms.createContentValues(alarm);
                    ContentResolver resolver = getContentResolver();
                    resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values, null, null);
                    if (alarm.enabled) {
                        if (Alarms.calculateNextAlert(AlarmClock.this).id == alarm.id) {
                            Alarms.setNextAlert(AlarmClock.this);
                        }
                    }
                } else if (i == 5) {
                    earlyRingCustomDiaLog(alarm);
                }
                dialogInterface.cancel();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null).show();
    }

	public void setSlideListener() {

        alarmAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(int position, View v) {
                Uri uri = null;
                Alarm alarm;
                Cursor cursor;
                // The alarm is re-read from the provider by the row id rather than taken from the
                // adapter cursor.
                int itemId = (int) mAlarmsList.getAdapter().getItemId(position);
                uri = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, itemId);
                cursor = getContentResolver().query(uri, Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
                if (cursor != null) {
                    // An empty result leaves alarm null.
                    alarm = cursor.moveToFirst() ? new Alarm(cursor) : null;
                    cursor.close();
                } else {
                    alarm = null;
                }
                final int alarmID = alarm.id;
                // When the id is recorded in the preferences, the tap opens AlertActivity instead
                // of an editor.
                if (Alarms.isExitIdInPrefs(mSharedPreferences, alarmID)) {// Alarm id is stored in the preferences
                    jumpToAlarmAlertActivity(alarm);
                } else {
                    mSetDefaultPatternDialogBuilder = new AlertDialog.Builder(AlarmClock.this);
                    mSetDefaultPatternDialogBuilder.setTitle(getString(R.string.click_clock_operation));

                    final Alarm finalAlarm = alarm;
                    // No row is preselected (-1). Picking a row stores the choice under
                    // ENTER_PATTERN, so later taps skip this dialog: row 0 opens
                    // ClockTimerFragmentActivity with the id, row 1 opens AlarmClockEdit with
                    // hour, minute and id.
                    mSetDefaultPatternDialogBuilder.setSingleChoiceItems(new String[]{getString(R.string.edit_time_pattern),  getString(R.string.advanced_features)}, -1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            mSharedPreferences.edit().putString(ENTER_PATTERN, EDIT_TIME).commit();
                                            dialog.cancel();
                                            Intent intent2 = new Intent(AlarmClock.this, ClockTimerFragmentActivity.class);
                                            intent2.putExtra("ActionStyle", 1);
                                            intent2.putExtra("alarm_id", alarmID);// alarm id value
                                            startActivity(intent2);
                                            break;
                                        case 1:
                                            mSharedPreferences.edit().putString(ENTER_PATTERN, ADVANCED_PATTERN).apply();
                                            dialog.cancel();
                                            Intent startEditIntent = new Intent(AlarmClock.this, AlarmClockEdit.class);
                                            Bundle mBundle = new Bundle();
                                            mBundle.putInt("hour", finalAlarm.hour);
                                            mBundle.putInt("minute", finalAlarm.minutes);
                                            startEditIntent.putExtras(mBundle);
                                            startEditIntent.putExtra("alarm_id", alarmID);// alarm id value
                                            startEditIntent.putExtra("isFromAlarmClock", 1);// Alarm page
                                            startEditIntent.putExtra("ActionStyle", 1);
                                            startActivity(startEditIntent);
                                            break;
                                    }
                                }
                            });

                    String pattern = mSharedPreferences.getString(ENTER_PATTERN, NOT_AVAILABLE);

                    // With no stored choice the dialog is shown; a stored pattern routes straight
                    // to its editor, and only that direct route records this activity in
                    // DestoryActivity.
                    if (pattern.equals(NOT_AVAILABLE)) {
                        mSetDefaultPatternDialogBuilder.setNegativeButton(getString(R.string.cancel), null).show();
                    } else{
                        if(pattern.equals(ADVANCED_PATTERN)){
                            Intent startEditIntent = new Intent(AlarmClock.this, AlarmClockEdit.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("hour", alarm.hour);
                            mBundle.putInt("minute", alarm.minutes);
                            startEditIntent.putExtras(mBundle);
                            startEditIntent.putExtra("alarm_id", alarmID);// alarm id value
                            startEditIntent.putExtra("isFromAlarmClock", 1);// Alarm page
                            startEditIntent.putExtra("ActionStyle", 1);
                            startActivity(startEditIntent);
                        }
                        else if(pattern.equals(EDIT_TIME)){
                            Intent intent2 = new Intent(AlarmClock.this, ClockTimerFragmentActivity.class);
                            intent2.putExtra("ActionStyle", 1);
                            intent2.putExtra("alarm_id", alarmID);// alarm id value
                            startActivity(intent2);
                        }
                        DestoryActivity.addDestroyActivityToMap(AlarmClock.this, true);
                    }
                }
            }

            @Override
            public boolean onItemLongClicked(int position, View v) {
                return false;
            }

            @Override
            public void onItemSlideLeft(int position, View v) {
                // The id and cursor both come from the swiped position; the tapped swipe button
                // decides the action.
                int alarmid = (int) mAlarmsList.getAdapter().getItemId(position);
                Cursor c = (Cursor) alarmAdapter.getItem(position);
                Alarm alarm;
                if (c != null) {
                    alarm = new Alarm(c);

                    switch (v.getId()) {
                        case R.id.swipe_delete:
                            // Delete asks first; OK deletes the row through the adapter, while
                            // cancel closes the open swipe menu.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AlarmClock.this);
                            builder.setMessage(R.string.delete_alarm_confirm)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // when click "ok"
                                            alarmAdapter.deleteItem(alarmid, position);

                                            Toast.makeText(AlarmClock.this, "删除", Toast.LENGTH_SHORT).show();

                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When click "cancel"
                                    SwipeMenuLayout.getViewCache().smoothClose();
                                }
                            }).show();
                            break;
                        case R.id.swipe_start:
                            // Enabling shows a toast with the next ring time, re-queries the list
                            // and closes the swipe menu if one is open.
                            Alarms.enableAlarm(AlarmClock.this.getApplicationContext(), alarmid, true);
                            AlarmClockEdit.popAlarmSetToast(AlarmClock.this.getApplicationContext(), alarm.hour, alarm.minutes, alarm.daysOfWeek);
                            updateLayout();
                            SwipeMenuLayout viewCache3 = SwipeMenuLayout.getViewCache();
                            if (viewCache3 != null) {
                                viewCache3.smoothClose();
                            }
                            Toast.makeText(AlarmClock.this, getString(R.string.enable_alarm), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onItemSlideRight(int position, View v) {
            }
        });


        // On finger up anywhere in the list any open swipe menu is closed; returning false lets
        // the list still handle the touch.
        mAlarmsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_UP:
                        // Close any open swipe menu
                        SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                        if (null != viewCache) {
                            viewCache.smoothClose();
                        }
                        break;
                }
                return false;
            }
        });
    }
}
