/*
 * Runs the main timer screen. It shows either a scrolling list of every timer or, in landscape
 * while a timer is active, a full-screen countdown for the nearest active timer. User actions
 * (taps, swipes, the per-timer command panel, the options menu and the landscape buttons) change
 * timers through TimerManager and the database adapter. Each action then calls listChangedRefresh
 * to rebuild the list and judgeHideStatusIcon to update the status-bar notification. Both of those
 * are static and read static fields (timers4MePlus, mSharedPreferences, timerItemAdapter,
 * notificationManager), so onCreate must have run before either is called. While the activity is
 * resumed, a one-second executor posts messages to mHandler, which repaints only the active and
 * paused rows; onPause shuts that executor down.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.customnumberpicker.CustomNumberPicker;
import com.codetroopers.betterpickers.customtimepicker.CustomTimePicker;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.ColorPickerDialog;
import com.telmelio.timers4meplus.dialog.DialogAdapter;
import com.telmelio.timers4meplus.dialog.ExitDialog;
import com.telmelio.timers4meplus.dialog.FilterDialog;
import com.telmelio.timers4meplus.dialog.SetLaunchPermissions;
import com.telmelio.timers4meplus.dialog.TimerControlPanelDialog;
import com.telmelio.timers4meplus.nfc.NFCWriteTagActivity;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.AppRater;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.DestoryActivity;
import com.telmelio.timers4meplus.provider.ItemClickListener;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.provider.TimerRecyclerAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.publicfunction.EnumManager.DisplayMode;
import com.telmelio.timers4meplus.publicfunction.PermissionsUtils;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.service.RunningBackgroundService;
import com.telmelio.timers4meplus.service.TimerService;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;
import com.telmelio.timers4meplus.view.SwipeMenuLayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Also receives the date chosen in the calendar picker that TargetTimeSet opens. onDateSet stores
 * that date in preferences, where the target-time OK handler later reads it.
 */
public class AlarmList extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener {
    /**
     * Of these request codes, onActivityResult acts only on SELECTED_RINGTONE and
     * VOICE_RECOGNITION_REQUEST_CODE. Any other code that returns RESULT_OK falls through to the
     * default branch but still triggers a list refresh and a notification update.
     */
    static final int SELECTED_RINGTONE = 3333;
    static final int SELECTED_CATEGORY = 5555;
    public static final int SELECTED_PICTURE = 4444;
    public static final int SELECT_ADVANCED_REPEAT = 1111;
    public static final int REQUEST_CODE_RINGTONE = 6666;
    public static final int SELECT_REPEAT_DEFINED = 8888;
    public static final int REQUEST_CODE_ADVANCED = 7777;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 4321;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    /**
     * Intent extra keys used to relaunch this activity in or out of full-screen mode. The back
     * key, the fullscreen menu item and onRestart all build such intents, and onCreate reads them
     * when there is no saved state.
     */
    private static final String IS_FIRST_FULLSCREEN = "is_first_fullscreen";
    private static final String IS_FULLSCREEN_TIMER = "is_fullscreen_timer";
    private static final String IS_FULLSCREEN_BUNDLE = "is_fullscreen_bundle";
    /**
     * Static, so its value outlives a single instance. onCreate sets it either from the saved
     * bundle (after a rotation) or from the launch intent. onCreateOptionsMenu and onKeyDown then
     * test it to decide whether the full-screen countdown is showing.
     */
    private static boolean mIsFullScreen;   //是否全屏
    /**
     * Set when the fullscreen menu item is picked in portrait with an active timer. The
     * orientation request that follows recreates the activity. onSaveInstanceState writes this
     * flag into the bundle, and the new instance reads it back as mIsFullScreen.
     */
    private boolean mToFullScreen = false;  //点击进入全屏
    /**
     * False when the user has just left full screen with the back key. This stops onCreate from
     * jumping straight back into the landscape countdown when the device is already in landscape.
     */
    private boolean mIsFirstFullScreen = true;

    /**
     * Preference keys for sorting. SORT_BY_MANUAL holds 0 for automatic ordering or 26 for manual
     * ordering. SORT_BY_TAG holds one of the six order codes 0 to 5 that showSortDialog stores.
     */
    public static final String SORT_BY_MANUAL = "Sort_by_manual";
    public static final String SORT_BY_TAG = "Sort by";
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
     * is alive.
     */
    public static AlarmList mInstance = null;

    private Context context;

    public MyDataBaseAdapter myDataBaseAdapter;
    private static Timers4MePlus timers4MePlus;
    private String toast;
    private String mStrTriggerMessage;
    private String mStrLandNote;
    private String mStrLandTittle;
    private String mImageUri;
    private String resultsString;
    private String systemDefaultRingtoneUri;
    private long mExpirationTime;
    /**
     * Read by mHandler: the per-second partial repaint only happens while this is true.
     * listChangedRefresh reloads it from the database adapter on every call.
     */
    private static boolean isTimerListRefresh;
    /**
     * True when the database reports at least one active timer. onCreate and onRestart reload it,
     * and listChangedRefresh reloads it only on its automatic work-timer-on-top path. It decides
     * full-screen eligibility, which notification to show and whether exiting is allowed.
     */
    private static boolean isActivate;
    private int mLastTimerRingVolume;
    /**
     * Index preselected in the trigger chooser, or -1 so that no row is checked when the timer has
     * no trigger.
     */
    private int mTriggerPosition;
    private int mProgressBarMaxValue;
    private int mHoursForLandscape;
    private int mDaysForLandscape;
    private int mSecondsForLandscape;
    /**
     * Id of the timer picked in the trigger chooser. Zero means nothing has been picked yet; the
     * OK and Cancel handlers both reset it to zero.
     */
    private int mTriggerId;
    private int mTriggerModeForLandscape;
    private int format;
    private int returnColor;
    /**
     * Returns the ten quick-add icons for the day or night theme. Their order must match the
     * totalTimers array in showAddDialog, because the grid position picks both the icon and the
     * duration.
     */
    private static int[] getMenu_image_array() {
        int[] number_menu_image_array;
        if (ThemeSettings.themeID) {
            number_menu_image_array = new int[]{R.drawable.ic_menu_1min_day,
                    R.drawable.ic_menu_2min_day, R.drawable.ic_menu_5min_day,
                    R.drawable.ic_menu_10min_day, R.drawable.ic_menu_15min_day,
                    R.drawable.ic_menu_20min_day, R.drawable.ic_menu_30min_day,
                    R.drawable.ic_menu_45min_day, R.drawable.ic_menu_1hour_day,
                    R.drawable.ic_menu_1h30min_day};
        } else {
            number_menu_image_array = new int[]{R.drawable.ic_menu_1min,
                    R.drawable.ic_menu_2min, R.drawable.ic_menu_5min,
                    R.drawable.ic_menu_10min, R.drawable.ic_menu_15min,
                    R.drawable.ic_menu_20min, R.drawable.ic_menu_30min,
                    R.drawable.ic_menu_45min, R.drawable.ic_menu_1hour,
                    R.drawable.ic_menu_1h30min};
        }
        return number_menu_image_array;
    }
    private boolean noFocusMode = false;
    private static boolean is24HoursFormat = true;
    /**
     * Returns the six sort-menu icons. The first three share one drawable and the last three share
     * another, matching the two groups of three labels that showSortDialog builds.
     */
    private static int[] getMenuImageArray() {
        int[] number_menu_image_array;
        if (ThemeSettings.themeID) {
            number_menu_image_array = new int[]{R.drawable.ic_sort_sizeplus_day,
                    R.drawable.ic_sort_sizeplus_day, R.drawable.ic_sort_sizeplus_day,
                    R.drawable.ic_usort_sizeplus_day, R.drawable.ic_usort_sizeplus_day,
                    R.drawable.ic_usort_sizeplus_day};
        } else {
            number_menu_image_array = new int[]{R.drawable.ic_sort_sizeplus,
                    R.drawable.ic_sort_sizeplus, R.drawable.ic_sort_sizeplus,
                    R.drawable.ic_usort_sizeplus, R.drawable.ic_usort_sizeplus,
                    R.drawable.ic_usort_sizeplus};
        }
        return number_menu_image_array;
    }

    private TextView textDays;
    private TextView txtLandDayValue, txtLandHourValue, txtLandMinuteValue, txtLandSecondValue,
            txtLandExpirationTime, txtLandTriggerMessage, txtLandscapeTittle, txtLandscapeNote;
    private ImageView mLabelImage, mImageTrigger;
    private Drawable mCategoryDrawable;
    private Button btnLandPlayOrStop, btnLandPause;
    private CharSequence[] mStrAllTimers;
    private Date startDatetimeOfToday;
    private Date endDatetimeOfToday;
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;
    private RecyclerView mRecyclerView;
    private AlarmInfo mNearestAlarmInfo;
    private boolean haveTriggerTimer = false;
    private static TimerRecyclerAdapter timerItemAdapter;
    private ProgressBar mLandscapeProgressBar;
    private final List<AlarmInfo> mAlarmInfoList = new ArrayList<>();
    private boolean isHandlerGoing = true;
    private int itemPosition;
    private TimerControlPanelDialog timerControlPanelDialog;
    private Button btn_setTime;
    private Button btn_setData;
    private EditText EditMessage;
    private TimerManager timerManager;
    private Handler mHandler;
    private ScheduledThreadPoolExecutor scheduleTaskExecutor;
    private static MyNotificationManager notificationManager;
    private SimpleDateFormat mDateFormat;
    private ImageButton imageQuickAdd;
    private boolean mCompleteExit = false;
    private final AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
    private Intent timerService;

    /**
     * Looks up the full-screen widgets inside the inflated landscape ViewStub. It has to run after
     * that stub is inflated and before getSecondsAndInfoForLandscapeView or
     * LandscapeViewInitialize touch any of these fields, or those calls would hit null views.
     */
    private void LandscapeFindViews() {

        textDays = getWindow().findViewById(R.id.textDays);
        btnLandPlayOrStop = getWindow().findViewById(R.id.button_timer_land_stop);
        btnLandPause = getWindow().findViewById(R.id.button_timer_land_pause);
        txtLandExpirationTime = getWindow().findViewById(R.id.textview_timer_land_endtime);
        txtLandscapeTittle = getWindow().findViewById(R.id.land_tittle);
        txtLandTriggerMessage = getWindow().findViewById(R.id.land_trigger);
        txtLandDayValue = getWindow().findViewById(R.id.textview_timer_land_day);
        txtLandHourValue = getWindow().findViewById(R.id.textview_timer_land_hour);
        txtLandMinuteValue = getWindow().findViewById(R.id.textview_timer_land_minute);
        txtLandSecondValue = getWindow().findViewById(R.id.textview_timer_land_second);
        txtLandscapeNote = getWindow().findViewById(R.id.textview_timer_land_note);

        mLabelImage = getWindow().findViewById(R.id.land_imagelable);
        mImageTrigger = getWindow().findViewById(R.id.land_imagetrigger);
        mLandscapeProgressBar = getWindow().findViewById(R.id.alarmlist_progressbar_land);
    }

    /**
     * Redraws the full-screen countdown from mSecondsForLandscape, mProgressBarMaxValue and the
     * text fields that getSecondsAndInfoForLandscapeView fills in. It needs mNearestAlarmInfo to
     * be non-null, because it reads that timer's category for the icon.
     */
    private void LandscapeViewInitialize() {
        // Splits the remaining seconds into days, hours left within the day, minutes and seconds.
        // For example, 90061 s gives 1 day; 90061/3600 = 25 hours, minus 24, gives 1 hour; 1501 %
        // 60 gives 1 minute; and 1 second remains.
        mDaysForLandscape = mSecondsForLandscape / (60 * 60 * 24);
        mHoursForLandscape = (mSecondsForLandscape / 3600) - (mDaysForLandscape * 24);
        mLandscapeProgressBar.setMax(mProgressBarMaxValue);
        mLandscapeProgressBar.setProgress(mSecondsForLandscape);
        txtLandscapeTittle.setText(mStrLandTittle);
        ThemeSettings.setTextMessageColor(txtLandscapeTittle, ThemeSettings.themeID, context);
        txtLandscapeNote.setText(mStrLandNote);
        ThemeSettings.setTextMessageColor(txtLandscapeNote, ThemeSettings.themeID, context);
        txtLandDayValue.setText(TimeFormatter.getDoubleTime(mDaysForLandscape));
        txtLandHourValue.setText(TimeFormatter.getDoubleTime(mHoursForLandscape));
        txtLandMinuteValue.setText(TimeFormatter.getDoubleTime((mSecondsForLandscape / 60) % 60));
        txtLandSecondValue.setText(TimeFormatter.getDoubleTime(mSecondsForLandscape % 60));
        int categoryId = mNearestAlarmInfo.getCategory().getId();
        String categoryIconUri = mNearestAlarmInfo.getCategory().getSmallIconUri();
        // The icon is chosen in priority order: the timer's own image file if it exists on disk,
        // then the category's small icon file, then a built-in category icon for ids below 19, and
        // otherwise the generic TIMER icon. Only the built-in icons are tinted by the theme.
        if (mImageUri != null && new File(mImageUri).exists()) {
            mCategoryDrawable = Category.getCategorySmallDrawable(mNearestAlarmInfo.getIconUri());
            mLabelImage.setPadding(5, 5, 5, 5);
            mLabelImage.setImageDrawable(mCategoryDrawable);
        } else if (categoryIconUri != null && new File(categoryIconUri).exists()) {
            mCategoryDrawable = Category.getCategorySmallDrawable(categoryIconUri);
            mLabelImage.setPadding(5, 5, 5, 5);
            mLabelImage.setImageDrawable(mCategoryDrawable);
        } else if (categoryId < 19) {
            mCategoryDrawable = EnumManager.EnumCategory.getCategoryIcon(this, categoryId);
            mLabelImage.setImageDrawable(mCategoryDrawable);
            ThemeSettings.setImageColor(mLabelImage, 3, context);
        } else {
            mCategoryDrawable = EnumManager.EnumCategory.getCategoryIcon(this, EnumManager.EnumCategory.TIMER.getValue());
            mLabelImage.setImageDrawable(mCategoryDrawable);
            ThemeSettings.setImageColor(mLabelImage, 3, context);
        }
        // Resets both button backgrounds on every redraw; the pause button's background follows
        // the current theme.
        btnLandPlayOrStop.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_stop));
        if (ThemeSettings.themeID) {
            btnLandPause.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_start_day));
        } else {
            btnLandPause.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_start));
        }
    }

    /**
     * Builds a dialog that creates a timer ending at a chosen date and time. The picked values are
     * not kept in fields. They travel through the preference keys year, month, day, hours and
     * minutes, which are seeded with the current date and time before the dialog is shown and read
     * back in the OK handler.
     */
    private void TargetTimeSet(final AlarmInfo alarmInfo) {
        final AlertDialog.Builder builder;
        if (ThemeSettings.themeID) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat));
        }

        LayoutInflater inflater = LayoutInflater.from(AlarmList.this);
        View view = inflater.inflate(R.layout.target_time_dialog_view, getWindow().findViewById(R.id.target_time_dialog));
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
            // Reads back whatever the date picker (through onDateSet) and the time picker last
            // stored, or the values seeded when the dialog opened.
            mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
            int year = mSharedPreferences.getInt("year", 0);
            int month = mSharedPreferences.getInt("month", 0);
            int day = mSharedPreferences.getInt("day", 0);
            int hour = mSharedPreferences.getInt("hours", 0);
            int minute = mSharedPreferences.getInt("minutes", 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.YEAR, year);
            // The stored month is 1-based, as it is written with +1 below and in onDateSet, while
            // Calendar.MONTH is 0-based, hence the -1.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            Date targetTime = calendar.getTime();

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(System.currentTimeMillis());
            Date targetTime2 = calendar2.getTime();
            // Seconds from now until the target, plus one. Integer division truncates, so a target
            // of 10:30:00 with now at 10:29:15.400 gives 44600 ms / 1000 = 44, then +1 = 45 s.
            int existTime = (int) ((targetTime.getTime() - targetTime2.getTime()) / 1000 + 1);
            int currentTime = PublicFunction.longMillSecondToInt(System.currentTimeMillis());
            // Only a target in the future creates a timer. Otherwise the dialog is rebuilt through
            // a recursive call and a toast asks for a later time. The rebuilt dialog reseeds the
            // preferences with the current date and time.
            if (existTime > 0) {
                alarmInfo.setTotalTime(existTime);
                alarmInfo.setRemainTime(existTime);
                // The start, last-used and end times are kept in whole seconds;
                // convertTimerInfoToLogObject multiplies getStartTime by 1000 to make a Date. The
                // predicted and planned end are both now plus the duration.
                alarmInfo.setStartTime(currentTime);
                alarmInfo.setLastUsedTime(currentTime);
                alarmInfo.setPredictEndTime(currentTime + existTime);
                alarmInfo.setPlanedEndTime(alarmInfo.getPredictEndTime());
                timerManager.qucikAddAlarm(alarmInfo);
                listChangedRefresh();
                judgeHideStatusIcon();
            } else {
                TargetTimeSet(alarmInfo);
                Toast.makeText(AlarmList.this, R.string.later_than_now, Toast.LENGTH_SHORT).show();
            }
            dialogInterface.dismiss();
        }).setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());

        btn_setData = view.findViewById(R.id.set_target_data);
        // Seeds the date keys with today's date, so pressing OK without opening the date picker
        // targets today. The month is stored 1-based.
        Calendar mCalendar = Calendar.getInstance();
        int mYear = mCalendar.get(Calendar.YEAR);
        int mMonth = mCalendar.get(Calendar.MONTH);
        int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int format = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).getInt("date_format", 0);
        mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(format, false));
        btn_setData.setText(mDateFormat.format(Calendar.getInstance().getTime()));
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("year", mYear);
        editor.putInt("month", mMonth + 1);
        editor.putInt("day", mDay);
        editor.apply();
        // The date picker always opens on today, not on the last date chosen. Its result arrives
        // in onDateSet, which rewrites the keys and this button's label.
        btn_setData.setOnClickListener(v -> {
            FragmentManager fm = getSupportFragmentManager();
            Calendar calendar = Calendar.getInstance();
            CalendarDatePickerDialogFragment cdp = CalendarDatePickerDialogFragment
                    .newInstance(AlarmList.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (ThemeSettings.themeID) {
                cdp.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
            } else {
                cdp.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Dialog);
            }
            cdp.show(fm, FRAG_TAG_DATE_PICKER);
        });

        btn_setTime = view.findViewById(R.id.set_target_time);
        // Read before formatting so the button label follows the user's 12- or 24-hour preference.
        is24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
        Calendar mCalendar2 = Calendar.getInstance();
        int mHour = mCalendar2.get(Calendar.HOUR_OF_DAY);
        int mMinute = mCalendar2.get(Calendar.MINUTE);
        btn_setTime.setText(TimeFormatter.formatWithoutDateWithoutSecond(is24HoursFormat,Calendar.getInstance().getTime()));
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        SharedPreferences.Editor editor2 = mSharedPreferences.edit();
        // Seeds the hour and minute with the current time, so OK alone targets the current minute
        // today. That is at most one minute back, so it can fail the future check.
        editor2.putInt("hours", mHour);
        editor2.putInt("minutes", mMinute);
        editor2.apply();
        btn_setTime.setOnClickListener(v -> {
            final View CustomTimePickerDialog = getLayoutInflater().inflate(R.layout.clock_dialog_target_time, getWindow().findViewById(R.id.target_timer_picker_layout));
            final CustomTimePicker timePicker = CustomTimePickerDialog.findViewById(R.id.target_time_picker);
            new AlertDialog.Builder(AlarmList.this).setView(CustomTimePickerDialog).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                // The picker's hour and minute are stored under the same keys that the outer OK
                // handler reads.
                int hoursAndMinutes = timePicker.getHours();
                int minutes = timePicker.getMinutes();
                mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
                SharedPreferences.Editor editor1 = mSharedPreferences.edit();
                editor1.putInt("hours", hoursAndMinutes);
                editor1.putInt("minutes", minutes);
                editor1.apply();

                // The chosen hour and minute are turned into a Date only to format the button
                // label. If parsing fails, the trace is printed and date stays null.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                String hoursAndMinutesStr = " " + hoursAndMinutes + ":" + minutes + ":" + 0;
                Date date = null;
                try {
                    date = formatter.parse(hoursAndMinutesStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                is24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
                btn_setTime.setText(TimeFormatter.formatWithoutDateWithoutSecond(is24HoursFormat, date));
            }).setNegativeButton(getString(R.string.cancel), null).show();
        });
        builder.show();
    }

    /**
     * Appends one AlarmInfo per row to the shared adapter, starting from the first row. A null or
     * empty cursor adds nothing. The cursor is left open, so each caller closes it. Each AlarmInfo
     * is built with the application object as its context.
     */
    public static void addItemByCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                AlarmInfo info = new AlarmInfo(timers4MePlus, cursor);
                timerItemAdapter.addItem(info);
                cursor.moveToNext();
            }
        }
    }

    /**
     * Handles a tap when the tap setting is a direct toggle. A timer that is not active is resumed
     * if paused, sent to the command panel if snoozing, or started otherwise. An active timer is
     * paused when oldStatus is PAUSE; for any other oldStatus it is reset to its full length, its
     * repeat rounds are reset and a log entry is written.
     */
    private void clickChangeStatus(int ID, AlarmStatus oldStatus) {
        AlarmInfo alarmInfo = timerManager.getAlarmInfo(ID);
        EnumManager.AlarmStatus status = alarmInfo.getAlarmStatus();
        if (status != EnumManager.AlarmStatus.ACTIVE) {
            if (status == EnumManager.AlarmStatus.PAUSE) {
                timerManager.resumeTimer(ID);
            } else if (status == EnumManager.AlarmStatus.SNOOZE) {
                ClickListener(ID);
            } else {
                timerManager.startTimer(ID);
            }
        } else {
            if (oldStatus == EnumManager.AlarmStatus.PAUSE) {
                timerManager.pauseTimer(ID);
            } else {
                // The row is fetched again before the reset, so the log entry records the run's
                // real start and end times rather than the reset values.
                Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(ID);
                AlarmInfo info = new AlarmInfo(this, cursor);
                if (cursor != null) {
                    cursor.close();
                }
                timerManager.resetAlarm(ID, alarmInfo.getTotalTime());
                timerManager.resetAlarmCurrentTimes(ID, 1);
                timerManager.updateTaskTimerByParentId(ID);
                TimerLogInfo logInfo = convertTimerInfoToLogObject(info);
                timers4MePlus.myDataBaseAdapter.insertTimerLogInfo(logInfo); // save logs
            }
        }
        listChangedRefresh();
        judgeHideStatusIcon();
    }

    /**
     * Builds a history record from a timer's stored times, which are in seconds; it uses the
     * current time as the end. Snooze duration is now minus the predicted end, dismiss duration is
     * now minus the last-used time, and paused time is predicted end minus start minus total. For
     * example, start 1000, total 300 and predicted end 1360 give 60 s paused. Snooze duration is
     * negative when this runs before the predicted end.
     */
    public static TimerLogInfo convertTimerInfoToLogObject(AlarmInfo info) {
        long currentTime = System.currentTimeMillis();
        TimerLogInfo logInfo = new TimerLogInfo();
        logInfo.setTimerID(info.getID());
        logInfo.setIconUri(info.getIconUri());
        logInfo.setCategoryId(info.getCategory().getId());
        logInfo.setLabelColor(info.getLabelColor());
        logInfo.setTimerLabel(info.getMessage());
        logInfo.setStartTimestamp(new Date(info.getStartTime() * 1000));
        logInfo.setEndTimestamp(new Date(currentTime));
        logInfo.setPlannedDuration(info.getTotalTime());
        logInfo.setSnoozeDuration((int) (currentTime / 1000 - info.getPredictEndTime()));
        logInfo.setDismissDuration((int) (currentTime / 1000 - info.getLastUsedTime()));
        logInfo.setPausedTime((int) (info.getPredictEndTime() - info.getStartTime() - info.getTotalTime()));
        return logInfo;
    }

    /**
     * Asks for confirmation first. On OK it removes the timer row and its repeat-round rows, then
     * refreshes the list and the notification.
     */
    private void deletedAlarm(int ID) {
        new AlertDialog.Builder(this).setMessage(R.string.delete_timer).setPositiveButton(R.string.ok, (di, i) -> {
            timerManager.deleteData(ID);
            timerManager.deleteTaskTimerData(ID);
            listChangedRefresh();
            judgeHideStatusIcon();
            Toast.makeText(AlarmList.this, getString(R.string.delete), Toast.LENGTH_SHORT).show();
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Inserts a copy of the given timer and changes the passed object in place. A timer that
     * repeats more than once is marked as a task timer starting at round 1. Its id is cleared to
     * -1 and then replaced by the id that insertData returns. The repeat-round rows are created
     * for the copy, and a fresh adapter is built.
     */
    private void duplicateTimer(AlarmInfo alarmInfo) {
        if (alarmInfo.getRepeatTimes() > 1) {
            alarmInfo.setTaskTimer(1);
            alarmInfo.setCurrentBound(1);
        }
        int id = -1;
        alarmInfo.setID(id);
        alarmInfo.setID(insertData(alarmInfo));
        timerManager.insertTaskTimer(alarmInfo, alarmInfo.getRepeatTimes(), mSharedPreferences);
        is24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
        DisplayMode mDisplayMode = DisplayMode.valueOf(mSharedPreferences.getInt("display_mode", 0));
        // A new adapter replaces the static one, so setSlideListener must run again to reattach
        // the click and swipe handlers. The list is filled later by the listChangedRefresh call in
        // the command listener.
        timerItemAdapter = new TimerRecyclerAdapter(this);
        int fonts = mSharedPreferences.getInt("fonts", 1);
        timerItemAdapter.setTypeFace(fonts);
        timerItemAdapter.setIs24HoursFormat(is24HoursFormat);
        timerItemAdapter.setDisplayMode(mDisplayMode);
        setSlideListener();
        // The new adapter is attached only when the list is actually showing (portrait, or
        // landscape outside full-screen or with no active timer). Otherwise the RecyclerView keeps
        // its previous adapter.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !mIsFullScreen) ||
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isActivate)) {
            mRecyclerView.setAdapter(timerItemAdapter);
        }
    }

    /**
     * Ends the whole process. The notification is cancelled only when no timer is active.
     * finishAll closes the app's tracked activities before System.exit.
     */
    private void exit() {

        if (!isActivate){
            notificationManager.cancel();
        }
        timers4MePlus.finishAll();
        System.exit(0);
    }

    /**
     * Returns a readable duration for a timer's full length, not its remaining time. For example,
     * 3725 s gives 0 days, 3725/3600 = 1 hour, 62 % 60 = 2 minutes and 5 seconds, which are passed
     * to TimeFormatter.getTotalTimeTest.
     */
    public static String formatTriggerTimerInfo(AlarmInfo alarmInfo, Context context) {
        int totalSeconds = alarmInfo.getTotalTime();
        int day = totalSeconds / (60 * 60 * 24);
        int hour = (totalSeconds / 3600) - (day * 24);
        int minute = (totalSeconds / 60) % 60;
        int second = totalSeconds % 60;
        String totalTime = TimeFormatter.getTotalTimeTest(day, hour, minute, second, context);
        return totalTime;
    }

    /**
     * For a repeat-round row, ReminderID carries alarmInfo.getPosition() and isTask is set. For a
     * plain timer, ReminderID is the timer id. isFromBroadcast is always false here.
     */
    private static Bundle getBundle(AlarmInfo alarmInfo, Boolean isTask, int ID) {
        Bundle bundle = new Bundle();
        if (isTask) {
            bundle.putBoolean("isTask", true);
            bundle.putInt("ReminderID", alarmInfo.getPosition());
        } else {
            bundle.putInt("ReminderID", ID);
        }
        bundle.putBoolean("isFromBroadcast", false);
        return bundle;
    }

    /**
     * Chooses the status-bar state. If show_icon is off, the background service and the
     * notification are cancelled. With an active timer, when enable_timer_icon is off the
     * foreground service is stopped and a plain ongoing notification shows the nearest timer;
     * otherwise the background service is started if it is not running. With no active timer,
     * timer_hide_icon_after_all_finished false cancels everything, and true posts a "no working
     * timer" notification.
     */
    public static void judgeHideStatusIcon() {
        boolean isShow = mSharedPreferences.getBoolean("show_icon", true);
        if (isShow) {
            boolean isActive = timers4MePlus.myDataBaseAdapter.haveActiveTimer();
            if (isActive) {
                boolean turnOnForegroundService = mSharedPreferences.getBoolean("enable_timer_icon", true);
                if (!turnOnForegroundService) {
                    notificationManager.cancel();
                    timers4MePlus.stopService(new Intent(timers4MePlus, RunningBackgroundService.class));
                    // The nearest timer is formatted with the 12- or 24-hour flag last read into
                    // the static is24HoursFormat; index 0 is the title and index 1 is the body.
                    String nearestAlarm[] = timers4MePlus.getFormatedNearestAlarm(is24HoursFormat);
                    String title = nearestAlarm[0];
                    String content = nearestAlarm[1];
                    notificationManager.updateIconStatus(0, new Intent(timers4MePlus, AlarmList.class), Notification.FLAG_ONGOING_EVENT, null, 201326592, R.drawable.ic_stat_timer, 4, title, content, -1);
                } else {
                    if (!RunningBackgroundService.IS_SERVICE_RUNNING) {
                        timers4MePlus.scheduledBackgroundService();
                    }
                }
            } else {
                boolean hideAfterNoWorkingTimer = mSharedPreferences.getBoolean("timer_hide_icon_after_all_finished", false);
                if (!hideAfterNoWorkingTimer) {
                    timers4MePlus.cancelBackgroundService(new Intent(timers4MePlus, RunningBackgroundService.class));
                    notificationManager.cancel();
                } else {
                    String firstMessage = timers4MePlus.getString(R.string.no_working_timer);
                    String clock = timers4MePlus.getString(R.string.timer);
                    notificationManager.updateIconStatus(0, new Intent(timers4MePlus, AlarmList.class), Notification.FLAG_ONGOING_EVENT, null, 201326592, R.drawable.ic_stat_timer, 4, clock, firstMessage, -1);
                }
            }
        } else {
            timers4MePlus.cancelBackgroundService(new Intent(timers4MePlus, RunningBackgroundService.class));
            notificationManager.cancel();
        }
    }

    /**
     * Opens the alarm screen for a snoozing timer or round. Nothing happens for ids of zero or
     * below. FLAG_ACTIVITY_NEW_TASK is added before starting.
     */
    private void jumpToAlarmTriggerActivity(AlarmInfo alarmInfo, Boolean isTask) {
        int ID = alarmInfo.getID();
        Intent intent = new Intent(this, TriggerActivity.class);
        if (ID > 0) {
            intent.putExtras(getBundle(alarmInfo, isTask, ID));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
    }

    /**
     * Rebuilds the shared adapter's items from the database using the stored sort settings. In
     * automatic mode (SORT_BY_MANUAL 0), when workTimerOnTop is on, the order is active timers by
     * remaining-time sort, then pinned timers, then the filtered rest. When it is off, the order
     * is pinned timers, then all others. Manual mode (26) loads the manual order. Any other stored
     * value leaves the items untouched and only notifies.
     */
    public static void listChangedRefresh() {
        int order = mSharedPreferences.getInt(SORT_BY_TAG, 0);
        int orderManual = mSharedPreferences.getInt(SORT_BY_MANUAL, 0);
        isTimerListRefresh = timers4MePlus.myDataBaseAdapter.isTimerListRefresh();
        Cursor cursor = null;
        if (orderManual == 0) {
            boolean moveToTop = mSharedPreferences.getBoolean("workTimerOnTop", true);
            int remainSort = mSharedPreferences.getInt("is_remain_time_sort", 0);
            {
                timerItemAdapter.clearItems();
                if (moveToTop) {
                    try {
                        isActivate = timers4MePlus.myDataBaseAdapter.haveActiveTimer();
                        if (isActivate) {
                            // Each intermediate cursor is closed before the variable is reused.
                            // The finally block closes only the last one, which covers an
                            // exception thrown midway.
                            cursor = timers4MePlus.myDataBaseAdapter.fecthActiveDataByOrder(PublicFunction.getActivitOrder(remainSort));
                            addItemByCursor(cursor);
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Pinned timers come next with the current category filter. They are
                        // followed by the remaining normal timers, ordered by the stored order
                        // code.
                        cursor = timers4MePlus.myDataBaseAdapter.fetchTopTimerByOrder(true, PublicFunction.getNormalOrder(true, order), timers4MePlus.getFilterString());
                        addItemByCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = timers4MePlus.myDataBaseAdapter.fecthNormalDataByOrder(PublicFunction.getNormalOrder(true, order), timers4MePlus.getFilterString());
                        addItemByCursor(cursor);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    try {
                        cursor = timers4MePlus.myDataBaseAdapter.fetchTopTimerByOrder(false, PublicFunction.getNormalOrder(false, order), timers4MePlus.getFilterString());
                        addItemByCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Without work-on-top, the selection string combines status=0 and status=1
                        // with the category filter. Errors on this path are logged and leave the
                        // list partly filled.
                        cursor = timers4MePlus.myDataBaseAdapter.fetchAllDataWithoutTopTimersByOrder(PublicFunction.getNormalOrder(false, order),
                                "status=0 OR status=1 OR " + timers4MePlus.getFilterString());
                        addItemByCursor(cursor);
                    } catch (Exception e) {
                        Log.e("AlarmList", "非手动排序异常" + e.getMessage());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        } else if (orderManual == 26) {
            try {
                timerItemAdapter.clearItems();
                cursor = timers4MePlus.myDataBaseAdapter.fetchAllDataByManual();
                addItemByCursor(cursor);
            } catch (Exception e) {
                Log.e("AlarmList", "手动排序异常" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        timerItemAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the two full-screen buttons for mNearestAlarmInfo. Each branch first changes the
     * cached status and the buttons, then starts or stops the ticker through isHandlerGoing and
     * landhandler, and finally applies the change through TimerManager and to the timer's
     * repeat-round rows.
     */
    View.OnClickListener mLandscapeBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int ID = mNearestAlarmInfo.getID();
            switch (v.getId()) {
                case R.id.button_timer_land_stop:
                    // Stop acts only on an active or snoozing timer. The display is set back to
                    // the full length, the ticker is stopped, the timer and its repeat rounds are
                    // reset, and a log entry is written, the same steps as the STOP command in the
                    // panel.
                    if (mNearestAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE || mNearestAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.SNOOZE) {
                        mNearestAlarmInfo.setAlarmStatus(EnumManager.AlarmStatus.STOP);
                        btnLandPlayOrStop.setVisibility(View.INVISIBLE);
                        btnLandPause.setText(R.string.start);
                        if (ThemeSettings.themeID) {
                            btnLandPause.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_start_day));
                        } else {
                            btnLandPause.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_start));
                        }
                        txtLandExpirationTime.setVisibility(View.INVISIBLE);
                        // Setting the seconds to the total length before redrawing makes the
                        // countdown show the full duration rather than the frozen remaining time.
                        mSecondsForLandscape = mNearestAlarmInfo.getTotalTime();
                        LandscapeViewInitialize();
                        landhandler.removeCallbacks(landrunnable);
                        isHandlerGoing = false;
                        timerManager.resetAlarm(ID, mNearestAlarmInfo.getTotalTime());
                        LandscapeViewInitialize();
                        timerManager.resetAlarmCurrentTimes(ID, 1);
                        timerManager.updateTaskTimerByParentId(ID);
                        TimerLogInfo logInfo = convertTimerInfoToLogObject(mNearestAlarmInfo);
                        timers4MePlus.myDataBaseAdapter.insertTimerLogInfo(logInfo);
                        judgeHideStatusIcon();
                    }
                    break;

                case R.id.button_timer_land_pause:
                    // One button serves three roles by status. Active or snoozing timers pause and
                    // freeze the ticker, paused timers resume and restart it, and stopped timers
                    // start over from their full length.
                    if (mNearestAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE || mNearestAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.SNOOZE) {
                        mNearestAlarmInfo.setAlarmStatus(EnumManager.AlarmStatus.PAUSE);
                        btnLandPlayOrStop.setVisibility(View.INVISIBLE);
                        btnLandPause.setText(R.string.re_go);
                        if (ThemeSettings.themeID) {
                            btnLandPause.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_start_day));
                        } else {
                            btnLandPause.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_start));
                        }
                        txtLandExpirationTime.setVisibility(View.INVISIBLE);
                        landhandler.removeCallbacks(landrunnable);
                        isHandlerGoing = false;
                        timerManager.pauseTimer(ID);
                        timerManager.updateTaskTimerByParentId(ID);
                        LandscapeViewInitialize();
                        judgeHideStatusIcon();
                    } else if (mNearestAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.PAUSE) {
                        mNearestAlarmInfo.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
                        btnLandPlayOrStop.setVisibility(View.VISIBLE);
                        btnLandPause.setText(R.string.pause);
                        btnLandPause.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_reset));
                        landhandler.post(landrunnable);
                        isHandlerGoing = true;
                        timerManager.resumeTimer(ID);
                        timerManager.updateTaskTimerByParentId(ID);
                        txtLandExpirationTime.setVisibility(View.VISIBLE);
                        toast = getString(R.string.start);
                    } else if (mNearestAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.STOP) {
                        mNearestAlarmInfo.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
                        btnLandPlayOrStop.setVisibility(View.VISIBLE);
                        btnLandPause.setText(R.string.pause);
                        txtLandExpirationTime.setVisibility(View.VISIBLE);
                        btnLandPause.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_raised_reset));
                        timers4MePlus.resetAlarmStatusInfo(ID, mNearestAlarmInfo.getTotalTime());
                        timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(new AlarmInfo(ID, mNearestAlarmInfo.getTotalTime(), System.currentTimeMillis() / 1000, AlarmStatus.STOP));
                        landhandler.post(landrunnable);
                        isHandlerGoing = true;
                        timerManager.startTimer(ID);
                        timerManager.updateTaskTimerByParentId(ID);
                        LandscapeViewInitialize();
                        toast = getString(R.string.start);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Created on the main thread while the activity is constructed, so landrunnable runs where it
     * may touch views. onDestroy removes any pending run.
     */
    Handler landhandler = new Handler();
    /**
     * Full-screen ticker. It is posted on landhandler and reschedules itself there every 1000 ms
     * while isHandlerGoing is true. At zero or below, the display is left
     * unchanged but polling continues.
     */
    Runnable landrunnable = new Runnable() {

        @Override
        public void run() {
            if (isHandlerGoing) {
                // The remaining time and the nearest timer are reloaded every tick. If a different
                // active timer becomes the nearest, the display switches to it.
                mSecondsForLandscape = timers4MePlus.getRemainSeconds(mNearestAlarmInfo.getID());
                if (mSecondsForLandscape > 0) {
                    getSecondsAndInfoForLandscapeView();
                    LandscapeViewInitialize();
                }
                landhandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Only when some timer is active, this loads the first active timer, in the stored
     * remaining-time order, as mNearestAlarmInfo. It fills the title, note, icon path, expiry,
     * progress maximum and remaining seconds, and sets up the trigger line. If the cursor is
     * empty, the fields keep their previous values. The cursor is closed by the
     * try-with-resources.
     */
    private void getSecondsAndInfoForLandscapeView() {
        if (isActivate) {
            mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
            int order = mSharedPreferences.getInt("is_remain_time_sort", 0);
            String activeOrderString = PublicFunction.getActivitOrder(order);
            try (Cursor cursor = timers4MePlus.myDataBaseAdapter.fecthActiveDataByOrder(activeOrderString)) {
                if (ThemeSettings.themeID) {
                    btnLandPlayOrStop.setBackgroundResource(R.drawable.btn_raised_stop);
                    btnLandPause.setBackgroundResource(R.drawable.btn_raised_start_day);
                } else {
                    btnLandPlayOrStop.setBackgroundResource(R.drawable.btn_raised_stop);
                    btnLandPause.setBackgroundResource(R.drawable.btn_raised_start);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    mNearestAlarmInfo = new AlarmInfo(this, cursor);
                    mStrLandTittle = mNearestAlarmInfo.getMessage();
                    mStrLandNote = mNearestAlarmInfo.getTimerDescriptionString();
                    mImageUri = mNearestAlarmInfo.getIconUri();
                    mExpirationTime = mNearestAlarmInfo.getPredictEndTime();
                    mProgressBarMaxValue = mNearestAlarmInfo.getTotalTime();
                    mSecondsForLandscape = timers4MePlus.getRemainSeconds(mNearestAlarmInfo.getID());
                    mDaysForLandscape = mSecondsForLandscape / (60 * 60 * 24);
                    mHoursForLandscape = (mSecondsForLandscape / 3600) - (mDaysForLandscape * 24);
                    // The predicted end is stored in seconds, so it is scaled to milliseconds. It
                    // is formatted against today's start and end bounds and the stored date
                    // format.
                    txtLandExpirationTime.setText(">>" + TimeFormatter.format(is24HoursFormat, startDatetimeOfToday, endDatetimeOfToday, new Date(mExpirationTime * 1000), format));
                    mTriggerModeForLandscape = mNearestAlarmInfo.getTriggerMode();
                    // Trigger mode 1 means the timer has a linked trigger timer. That timer's row
                    // is loaded only to show its full length beside the trigger icon.
                    if (mTriggerModeForLandscape == 1) {
                        haveTriggerTimer = true;
                        int triggerTimerId = mNearestAlarmInfo.getTriggerTimerId();
                        Cursor triggerCursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(triggerTimerId);
                        AlarmInfo triggerInfo = new AlarmInfo(this, triggerCursor);
                        if (triggerCursor != null) {
                            triggerCursor.close();
                        }
                        mStrTriggerMessage = formatTriggerTimerInfo(triggerInfo, this);
                    } else {
                        haveTriggerTimer = false;
                    }
                    if (haveTriggerTimer) {
                        txtLandTriggerMessage.setText(mStrTriggerMessage);
                        ThemeSettings.setTextMessageColor(txtLandTriggerMessage, ThemeSettings.themeID, context);
                        mImageTrigger.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_description_trigger));
                        ThemeSettings.setImageColor(mImageTrigger, 3, context);
                    } else {
                        txtLandTriggerMessage.setVisibility(View.GONE);
                        mImageTrigger.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Both landscape buttons share one listener, which tells them apart by view id.
     */
    private void setLandscapeButtonListeners() {
        btnLandPlayOrStop.setOnClickListener(mLandscapeBtnOnClickListener);
        btnLandPause.setOnClickListener(mLandscapeBtnOnClickListener);
    }


    /**
     * Shows a grid of ten preset lengths. Picking one creates a TIMER-category timer, active or
     * stopped according to active_status. The timer uses the default ringtone preference, stored
     * as an empty string when that preference is "Silent". It is added through qucikAddAlarm, and
     * the list and notification are refreshed.
     */
    private void showAddDialog() {
        final TimerControlPanelDialog dialog = new TimerControlPanelDialog(this);
        AdapterView.OnItemClickListener listener = (adapter, v, position, id) -> {
            AlarmStatus alarmStatus;
            if ((mSharedPreferences).getBoolean("active_status", true)) {
                alarmStatus = AlarmStatus.ACTIVE;
            } else {
                alarmStatus = AlarmStatus.STOP;
            }
            Boolean viberateStaus = mSharedPreferences.getBoolean("viberate_staus", true);
            int currentTime = PublicFunction.longMillSecondToInt(System.currentTimeMillis());
            int categoryId = EnumManager.EnumCategory.TIMER.getValue();
            AlarmInfo alarmInfo = new AlarmInfo(timers4MePlus.getCategoryById(categoryId), 1, -1, null, EnumManager.EnumCategory.TIMER.getLocalCategoryName(this), 0, 0, null, viberateStaus, AlarmStatus.STOP, 0, 0, 0, null, null, 0, 0, -1);
            {
                String ringtoneUri = mSharedPreferences.getString("ringtone_uri", systemDefaultRingtoneUri);
                if ("Silent".equals(ringtoneUri)) {
                    alarmInfo.setRingtoneUri("");
                } else {
                    alarmInfo.setRingtoneUri(ringtoneUri);
                }
                // Preset lengths in seconds, indexed by grid position in the same order as
                // getMenu_image_array. For example, position 9 gives 60 × 90 = 5400 s.
                int[] totalTimers = new int[]{60, 60 * 2, 60 * 5, 60 * 10, 60 * 15, 60 * 20, 60 * 30, 60 * 45, 60 * 60, 60 * 90};
                dialog.cancel();
                alarmInfo.setStartTime(currentTime);
                alarmInfo.setTotalTime(totalTimers[position]);
                alarmInfo.setRemainTime(totalTimers[position]);
                alarmInfo.setLastUsedTime(currentTime);
                alarmInfo.setPredictEndTime(currentTime + totalTimers[position]);
                alarmInfo.setPlanedEndTime(alarmInfo.getPredictEndTime());
                alarmInfo.setAlarmStatus(alarmStatus);
                timerManager.qucikAddAlarm(alarmInfo);
                listChangedRefresh();
                judgeHideStatusIcon();
            }
        };
        dialog.show(getMenu_image_array(), listener, R.layout.gridview_quick_menu, R.id.gridview_quick_menu);
    }

    /**
     * Reads a two-digit repeat count as tens × 10 + ones, so 1 and 2 give 12 and the range is 0 to
     * 99. A timer without repeat rounds gets new rows. An existing task timer is updated only when
     * the count is at least its current round, and a count of 0 is turned into 1. Counts between 1
     * and the current round minus one change nothing.
     */
    private void showRepeatSettingDialog(final AlarmInfo alarmInfo) {
        final View CustomNumberPickerDialog = getLayoutInflater().inflate(R.layout.custom_number_picker_dialog, getWindow().findViewById(R.id.custom_number_picker_dialog));
        final CustomNumberPicker numberPicker = CustomNumberPickerDialog.findViewById(R.id.custom_number_picker);
        new AlertDialog.Builder(AlarmList.this).setView(CustomNumberPickerDialog).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            int tensPlace = numberPicker.getNumberTens();
            int onesPlace = numberPicker.getNumberOnes();
            numberPicker.setNumber(tensPlace, onesPlace);
            int repeatCount = tensPlace * 10 + onesPlace;
            if (alarmInfo.getTaskTimer() == 0) {
                timerManager.insertTaskTimer(alarmInfo, repeatCount, mSharedPreferences);
            } else {
                alarmInfo.getRepeatTimes();
                int currentBound = alarmInfo.getCurrentBound();
                if (repeatCount >= currentBound) {
                    timerManager.updateTaskTimerByAlarmInfo(alarmInfo, repeatCount, mSharedPreferences);
                } else if (repeatCount == 0) {
                    timerManager.updateTaskTimerByAlarmInfo(alarmInfo, 1, mSharedPreferences);
                }
            }
            if (repeatCount > 1) {
                Toast.makeText(AlarmList.this, getString(R.string.repeat_number) + ":" + repeatCount, Toast.LENGTH_SHORT).show();
            }
            listChangedRefresh();
            judgeHideStatusIcon();
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Passes a cursor over all categories to FilterDialog. The list is reloaded only when the
     * dialog reports that the filter was applied.
     */
    private void showSetFilterDialog() {
        Cursor cursor = timers4MePlus.myDataBaseAdapter.fecthCategoryAllTimer();
        FilterDialog dialog = new FilterDialog(this, cursor, (is_update, filter_result) -> {
            if (filter_result) {
                listChangedRefresh();
            }
        });
        dialog.showDialog();
    }

    /**
     * Lists every timer under order code 5 and the current filter as text showing its full length.
     * It keeps mAlarmInfoList in the same order, so a chosen index maps back to a timer id. The
     * timer's current trigger is preselected.
     */
    private void showSetTriggerDialog(final AlarmInfo alarmInfo) {
        try (Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchAllDataByOrder(PublicFunction.getNormalOrder(false, 5), timers4MePlus.getFilterString())) {
            mStrAllTimers = new CharSequence[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.moveToNext()) {
                    AlarmInfo alarmInfo1 = new AlarmInfo(this, cursor);
                    mAlarmInfoList.add(i, alarmInfo1);
                    if (alarmInfo.getTriggerMode() == 1) {
                        int timerId = alarmInfo1.getID();
                        int triggerTimerId = alarmInfo.getTriggerTimerId();
                        if (timerId == triggerTimerId) {
                            mTriggerPosition = i;
                        }
                    } else {
                        // A timer without trigger mode 1 gets -1, so the chooser opens with no row
                        // checked.
                        mTriggerPosition = -1;
                    }
                    String strTimer = formatTriggerTimerInfo(alarmInfo1, this);
                    mStrAllTimers[i] = strTimer;
                }
            }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.trigger);
        builder.setSingleChoiceItems(mStrAllTimers, mTriggerPosition, (dialog1, which) -> mTriggerId = mAlarmInfoList.get(which).getID());
        // OK links the chosen timer only if one was picked in this dialog (a non-zero mTriggerId).
        // The row is written back either way, and mTriggerId is cleared for the next use.
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            if (mTriggerId != 0) {
                alarmInfo.setTriggerMode(1);
                alarmInfo.setTriggerTimerId(mTriggerId);
                Cursor cursor1 = timers4MePlus.myDataBaseAdapter.fetchTimerData(mTriggerId);
                AlarmInfo alarmInfo1 = new AlarmInfo(getApplicationContext(), cursor1);
                if (cursor1 != null) {
                    cursor1.close();
                }
                String stringTippleTrigger = formatTriggerTimerInfo(alarmInfo1, this);
                Toast.makeText(AlarmList.this.getApplicationContext(), stringTippleTrigger, Toast.LENGTH_SHORT).show();
                mTriggerId = 0;
            }
            timers4MePlus.myDataBaseAdapter.updateData(alarmInfo);
            listChangedRefresh();
        });
        // The clear button appears only when a trigger is already set. It turns trigger mode and
        // the trigger id back to 0.
        if (alarmInfo.getTriggerMode() == 1) {
            builder.setNeutralButton(R.string.clear_trigger, (dlg, which) -> {
                alarmInfo.setTriggerMode(0);
                alarmInfo.setTriggerTimerId(0);
                timers4MePlus.myDataBaseAdapter.updateData(alarmInfo);
                listChangedRefresh();
            });
        }
        builder.setNegativeButton(R.string.cancel, (dialog12, which) -> mTriggerId = 0);
        builder.create().show();
    }


    /**
     * Shows six sort choices and saves the chosen order code. Choosing any of them also switches
     * the list out of manual order, because SORT_BY_MANUAL is reset to 0.
     */
    private void showSortDialog() {
        final TimerControlPanelDialog dialog = new TimerControlPanelDialog(this);
        AdapterView.OnItemClickListener listener = (adapter, v, position, id) -> {
            dialog.cancel();
            // menu position -> stored sort order
            int containerId = 0;
            switch (position) {
                case 0:
                    containerId = 0;
                    break;
                case 1:
                    containerId = 2;
                    break;
                case 2:
                    containerId = 4;
                    break;
                case 3:
                    containerId = 1;
                    break;
                case 4:
                    containerId = 3;
                    break;
                case 5:
                    containerId = 5;
                    break;
            }
            editor.putInt(SORT_BY_MANUAL, 0);
            editor.commit();
            editor.putInt(SORT_BY_TAG, containerId);
            editor.commit();
            listChangedRefresh();
            judgeHideStatusIcon();
        };
        // Positions 0 to 2 and 3 to 5 repeat the same three labels: last used time, label and
        // length. The label at the position of the stored order is replaced by its get_ string so
        // the current choice stands out.
        String[] menu_str = new String[]{getString(R.string.sort_by_last_used_time), getString(R.string.sort_by_timer_label), getString(R.string.sort_by_timer_length), getString(R.string.sort_by_last_used_time), getString(R.string.sort_by_timer_label), getString(R.string.sort_by_timer_length)};
        int order = mSharedPreferences.getInt(SORT_BY_TAG, 0);
        switch (order) {
            case 0:
                menu_str[0] = getString(R.string.get_sort_by_last_used_time);
                break;
            case 2:
                menu_str[1] = getString(R.string.get_sort_by_timer_label);
                break;
            case 4:
                menu_str[2] = getString(R.string.get_sort_by_timer_length);
                break;
            case 1:
                menu_str[3] = getString(R.string.get_sort_by_last_used_time);
                break;
            case 3:
                menu_str[4] = getString(R.string.get_sort_by_timer_label);
                break;
            case 5:
                menu_str[5] = getString(R.string.get_sort_by_timer_length);
                break;
            default:
                break;
        }
        dialog.show(menu_str, getMenuImageArray(), listener, R.layout.gridview_menu, R.id.gridview);
    }

    /**
     * Passes the timer id as a String extra to the NFC tag writer.
     */
    private void writeNFCTag(AlarmInfo alarmInfo) {
        Intent intentNFC = new Intent(AlarmList.this, NFCWriteTagActivity.class);
        intentNFC.putExtra("AlarmInfoId", String.valueOf(alarmInfo.getID()));
        startActivity(intentNFC);
    }

    /**
     * Opens the command panel for one timer. A snoozing timer, or an active repeating timer whose
     * previous round is snoozing, goes straight to the alarm screen instead. Otherwise it builds
     * three parallel lists of labels, icons and commands, starting with status-dependent ones. A
     * grid position is turned back into a command by indexing command_id.
     */
    public void ClickListener(final int ID) {
        AlarmInfo alarmInfo;
        List<String> command_str = new ArrayList<>();
        List<Integer> command_image = new ArrayList<>();
        List<EnumManager.Command> command_id = new ArrayList<>();
        Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(ID);
        try {
            alarmInfo = new AlarmInfo(this, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (alarmInfo.getAlarmStatus() == AlarmStatus.SNOOZE) {
            jumpToAlarmTriggerActivity(alarmInfo, false);
            return;
        }
        if (alarmInfo.getTaskTimer() == 1 && alarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE && alarmInfo.getCurrentBound() > 1) {

            // The previous round is current bound - 1. Column 10 of that round's row is compared
            // with the SNOOZE ordinal. Any exception on this path is swallowed, and the normal
            // panel is shown.
            try (Cursor cursor1 = timers4MePlus.myDataBaseAdapter.getTaskTimerByCurrent(alarmInfo.getID(), alarmInfo.getCurrentBound() - 1)) {
                    if (cursor1.getInt(10) == AlarmStatus.SNOOZE.ordinal()) {
                        AlarmInfo taskTimeInfo = new AlarmInfo(this, cursor1, true);
                        jumpToAlarmTriggerActivity(taskTimeInfo, true);
                        return;
                    }
            } catch (Exception ignored) {
            }
        }
        // Active timers offer pause and stop, paused timers offer resume and stop, and stopped
        // timers offer start. Every command added here pushes one label, one icon and one id so
        // the lists stay the same length.
        switch (alarmInfo.getAlarmStatus()) {
            case ACTIVE:
                command_str.add(getString(R.string.pause));
                command_str.add(getString(R.string.stop));
                if (ThemeSettings.themeID) {
                    command_image.add(R.drawable.ic_menu_pause_day);
                    command_image.add(R.drawable.ic_menu_stop_day);
                } else {
                    command_image.add(R.drawable.ic_menu_pause);
                    command_image.add(R.drawable.ic_menu_stop);
                }
                command_id.add(EnumManager.Command.PAUSE);
                command_id.add(EnumManager.Command.STOP);
                break;
            case PAUSE:
                command_str.add(getString(R.string.re_go));
                if (ThemeSettings.themeID) {
                    command_image.add(R.drawable.ic_menu_start_day);
                } else {
                    command_image.add(R.drawable.ic_menu_start);
                }
                command_id.add(EnumManager.Command.START);
                command_str.add(getString(R.string.stop));
                if (ThemeSettings.themeID) {
                    command_image.add(R.drawable.ic_menu_stop_day);
                } else {
                    command_image.add(R.drawable.ic_menu_stop);
                }
                command_id.add(EnumManager.Command.STOP);
                break;
            case STOP:
                command_str.add(getString(R.string.start));
                if (ThemeSettings.themeID) {
                    command_image.add(R.drawable.ic_menu_start_day);
                } else {
                    command_image.add(R.drawable.ic_menu_start);
                }
                command_id.add(EnumManager.Command.START);
                break;
            default:
                break;
        }
        command_str.add(getString(R.string.restart));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_restart_day);
        } else {
            command_image.add(R.drawable.ic_menu_restart);
        }
        command_id.add(EnumManager.Command.RESTART);

        // The vibrate icon is the same for both choices, so it is added once. The label and
        // command depend on whether vibration is currently on.
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_vibrate_day);
        } else {
            command_image.add(R.drawable.ic_menu_vibrate);
        }
        if (alarmInfo.isVibrate()) {
            command_str.add(getString(R.string.off));
            command_id.add(EnumManager.Command.NOVIBERATE);
        } else {
            command_str.add(getString(R.string.on));
            command_id.add(EnumManager.Command.VIBERATE);
        }
        command_str.add(getString(R.string.ringtone));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_ringtone_day);
        } else {
            command_image.add(R.drawable.ic_menu_ringtone);
        }
        command_id.add(EnumManager.Command.RESETRINGTONE);
        String ringtoneUri = alarmInfo.getRingtoneUri();
        // A null ringtone is treated as an empty string, so the comparison with "Silent" cannot
        // throw.
        ringtoneUri = ringtoneUri == null ? "" : ringtoneUri;
        // A timer with audible volume and a ringtone other than "Silent" is offered volume off,
        // otherwise volume on. A volume of -1 means global settings. In that case the global ring
        // settings are first copied into the timer's own columns. For example, a volume preference
        // of 0.5 gives 50, and a 5-minute snooze gives 300 s.
        if (PublicFunction.formatterVolume(alarmInfo.getVolume()) != 0
                && !ringtoneUri.equals("Silent")) {
            if (ThemeSettings.themeID) {
                command_image.add(R.drawable.ic_menu_volume_off_day);
            } else {
                command_image.add(R.drawable.ic_menu_volume_off);
            }
            command_str.add(getString(R.string.off));
            command_id.add(EnumManager.Command.VOLUME_OFF);
            if (alarmInfo.getVolume() == -1) {
                int volume = (int) (100 * (mSharedPreferences.getFloat("volume", 0.5f)));
                int totalTimes = mSharedPreferences.getInt("ringtone_duration", 60);
                int snoozeTime = mSharedPreferences.getInt("snooze_duration_time", 5) * 60;
                int ringInSilent = mSharedPreferences.getBoolean("ring_in_silent_mode", true) ? 1 : 0;
                int ringInPhoneCall = mSharedPreferences.getBoolean("alarm_in_phone_call", true) ? 1 : 0;
                int isTTSOpen = mSharedPreferences.getBoolean("text_to_speech", true) ? 1 : 0;
                int fadeIn = mSharedPreferences.getBoolean("timer_ring_fade_in", true) ? 1 : 0;
                int isLed = mSharedPreferences.getBoolean("flashesLedWhenAlarm", true) ? 1 : 0;
                timers4MePlus.myDataBaseAdapter.updateIntColumns(ID, new String[]{"volume",
                        "ringduration",
                        "snoozeduration",
                        "ringinsilent",
                        "ringinphonecall",
                        "ringtts",
                        "ringfadein",
                        "ringled"}, new int[]{volume, totalTimes, snoozeTime, ringInSilent, ringInPhoneCall, isTTSOpen, fadeIn, isLed});
            }
        } else {
            if (ThemeSettings.themeID) {
                command_image.add(R.drawable.ic_menu_volume_on_day);
            } else {
                command_image.add(R.drawable.ic_menu_volume_on);
            }
            command_str.add(getString(R.string.on));
            command_id.add(EnumManager.Command.VOLUME_ON);
        }
        command_str.add(getString(R.string.sort));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_usort_sizeplus_day);
        } else {
            command_image.add(R.drawable.ic_usort_sizeplus);
        }
        command_id.add(EnumManager.Command.MANUALSORT);

        command_str.add(getString(R.string.label));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_label_day);
        } else {
            command_image.add(R.drawable.ic_menu_label);
        }
        command_id.add(EnumManager.Command.RENAME);
        command_str.add(getString(R.string.edit));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_time_day);
        } else {
            command_image.add(R.drawable.ic_menu_time);
        }
        command_id.add(EnumManager.Command.EDIT);
        command_str.add(getString(R.string.duplicate));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_duplicate_day);
        } else {
            command_image.add(R.drawable.ic_menu_duplicate);
        }
        command_id.add(EnumManager.Command.DUPLICATE);
        command_str.add(getString(R.string.delete));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_delete_day);
        } else {
            command_image.add(R.drawable.ic_menu_delete);
        }
        command_id.add(EnumManager.Command.DELETE);
        command_str.add(getString(R.string.repeat));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_repeat_day);
        } else {
            command_image.add(R.drawable.ic_menu_repeat);
        }
        command_id.add(EnumManager.Command.REPEAT);
        command_str.add(getString(R.string.trigger));
        if (ThemeSettings.themeID) {
            command_image.add(R.drawable.ic_menu_trigger_day);
        } else {
            command_image.add(R.drawable.ic_menu_trigger);
        }
        command_id.add(EnumManager.Command.TRIGGER);
        // A position of -1 marks a pinned timer. Unpinned timers get the "top" label, and pinned
        // ones get "clear"; both map to the TOP command, which flips the state.
        if (alarmInfo.getPosition() != -1) {
            command_id.add(EnumManager.Command.TOP);
            command_str.add(getString(R.string.top));
            if (ThemeSettings.themeID) {
                command_image.add(R.drawable.ic_menu_top_day);
            } else {
                command_image.add(R.drawable.ic_menu_top);
            }
        } else {
            command_id.add(EnumManager.Command.TOP);
            command_str.add(getString(R.string.clear));
            if (ThemeSettings.themeID) {
                command_image.add(R.drawable.ic_menu_cancel_top_day);
            } else {
                command_image.add(R.drawable.ic_menu_cancel_top);
            }
        }
        // NFC is offered only when the NfcAdapter class exists and the device reports a default
        // adapter.
        try {
            Class.forName("android.nfc.NfcAdapter");
            if (NfcAdapter.getDefaultAdapter(this) != null) {
                command_id.add(EnumManager.Command.NFC);
                command_str.add("NFC");
                if (ThemeSettings.themeID) {
                    command_image.add(R.drawable.ic_menu_nfc_day);
                } else {
                    command_image.add(R.drawable.ic_menu_nfc);
                }
                command_id.add(EnumManager.Command.NFC);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Copies the labels and icons into arrays for the dialog, sized by the number of labels.
        int size = command_str.size();
        String[] commandStr = new String[size];
        int[] commandImage = new int[size];
        for (int i = 0; i < size; i++) {
            commandStr[i] = command_str.get(i);
            commandImage[i] = command_image.get(i);
        }
        timerControlPanelDialog = new TimerControlPanelDialog(this);
        String title = alarmInfo.getMessage();
        // Titles longer than 19 characters are cut to their first 18. A 19-character title is kept
        // whole. For example, "Morning workout timer" (21 characters) becomes "Morning workout
        // ti". The full length is appended after a dash.
        String alertTitle = title.length() > 19 ? title.substring(0, 18) : title;
        alertTitle += " - " + TimeFormatter.getTotalTimeToDHMS(alarmInfo.getTotalTime(), this);
        timerControlPanelDialog.setTitle(alertTitle);
        // Closes the panel first, then runs the picked command. Each case either sets the text for
        // the closing toast or opens its own screen or dialog.
        AdapterView.OnItemClickListener listener = (adapter, v, position, id) -> {
            timerControlPanelDialog.cancel();
            EnumManager.Command cmd = command_id.get(position);
            int sortBy = 0;
            switch (cmd) {
                case START:
                    toast = getString(R.string.start);
                    // Start means start for a stopped timer and resume for a paused one. Either
                    // way the repeat-round rows are updated afterwards.
                    if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.STOP) {
                        timerManager.startTimer(ID);
                    } else if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.PAUSE) {
                        timerManager.resumeTimer(ID);
                    }
                    timerManager.updateTaskTimerByParentId(ID);
                    break;

                case PAUSE:
                    toast = getString(R.string.pause);
                    timerManager.pauseTimer(ID);
                    timerManager.updateTaskTimerByParentId(ID);
                    judgeHideStatusIcon();
                    break;

                case STOP:
                    toast = getString(R.string.stop);
                    // Resets the timer to its full length and its rounds to 1, then logs the run
                    // from the AlarmInfo loaded when the panel opened.
                    timerManager.resetAlarm(ID, alarmInfo.getTotalTime());
                    timerManager.resetAlarmCurrentTimes(ID, 1);
                    timerManager.updateTaskTimerByParentId(ID);
                    TimerLogInfo logInfo = convertTimerInfoToLogObject(alarmInfo);
                    timers4MePlus.myDataBaseAdapter.insertTimerLogInfo(logInfo); // save logs
                    judgeHideStatusIcon();
                    break;

                case RESTART:
                    // save the last one log info to db before restart
                    if (alarmInfo.getAlarmStatus() != AlarmStatus.STOP) {
                        TimerLogInfo logInfo2 = convertTimerInfoToLogObject(alarmInfo);
                        timers4MePlus.myDataBaseAdapter.insertTimerLogInfo(logInfo2); // save logs
                    }
                    timers4MePlus.resetAlarmStatusInfo(ID, alarmInfo.getTotalTime());
                    timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(new AlarmInfo(ID, alarmInfo.getTotalTime(), System.currentTimeMillis() / 1000, AlarmStatus.STOP));
                    timerManager.resetAlarmCurrentTimes(ID, 1);
                    timerManager.updateTaskTimerByParentId(ID);
                    timerManager.startTimer(ID);
                    timerManager.updateTaskTimerByParentId(ID);
                    toast = getString(R.string.restart);
                    break;

                case VIBERATE:
                    toast = getString(R.string.vibrate) + " " + getString(R.string.on);
                    timers4MePlus.myDataBaseAdapter.updateColumns(ID,new String[] {"vibrate"},new String[] {"1"});
                    break;

                case NOVIBERATE:
                    toast = getString(R.string.vibrate) + " " + getString(R.string.off);
                    timers4MePlus.myDataBaseAdapter.updateColumns(ID,new String[] {"vibrate"},new String[] {"0"});
                    break;

                case VOLUME_ON:
                    toast = getString(R.string.volume_setting) + " " + getString(R.string.on);
                    // Restores a volume that volume-off stored multiplied by 1000. A stored 0 is
                    // treated as 50000, which gives 50. For example, 70000 becomes 70. A "Silent"
                    // ringtone is switched to "Default" so the timer actually sounds.
                    mLastTimerRingVolume = alarmInfo.getVolume();
                    if (mLastTimerRingVolume == 0) {
                        mLastTimerRingVolume = 50000;
                    }
                    timers4MePlus.myDataBaseAdapter.updateIntColumns(ID, new String[]{"volume"},new int[]{mLastTimerRingVolume / 1000});
                    if ("Silent".equals(alarmInfo.getRingtoneUri())) {
                        timers4MePlus.myDataBaseAdapter.updateColumns(ID, new String[]{"ringtoneuri"}, new String[]{"Default"});
                    }
                    break;

                case VOLUME_OFF:
                    toast = getString(R.string.volume_setting) + " " + getString(R.string.off);
                    // Stores the current volume multiplied by 1000, or 50000 for the
                    // global-default -1. volume-on later divides by 1000 to restore it.
                    if (alarmInfo.getVolume() == -1) {
                        mLastTimerRingVolume = 50000;
                    } else {
                        mLastTimerRingVolume = alarmInfo.getVolume() * 1000;
                    }
                    timers4MePlus.myDataBaseAdapter.updateIntColumns(ID,new String[] {"volume"}, new int[]{mLastTimerRingVolume});
                    break;

                case RENAME:
                    // Opens the label colour picker. The listener only copies the colour the
                    // picker reports into the returnColor field.
                    returnColor = alarmInfo.getLabelColor();
                    ColorPickerDialog dialog = new ColorPickerDialog(this, returnColor, alarmInfo);
                    dialog.setColorListener(returnColor -> this.returnColor = returnColor);
                    dialog.show();
                    timerManager.updateTaskTimerByParentId(alarmInfo.getID());
                    break;

                case DELETE:
                    deletedAlarm(ID);
                    break;

                case DUPLICATE:
                    toast = getString(R.string.duplicate);
                    duplicateTimer(alarmInfo);
                    break;

                case EDIT:
                    toast = getString(R.string.edit);
                    timerControlPanelDialog.cancel();
                    jumpToEditActivity(ID);
                    break;

                case RESETRINGTONE:
                    Intent intentRingtone = new Intent(AlarmList.this, SelectedRingtone.class);
                    intentRingtone.putExtra("timerId", alarmInfo.getID());
                    intentRingtone.putExtra("flag", "timer");
                    startActivityForResult(intentRingtone, SELECTED_RINGTONE);
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    break;

                case TRIGGER:
                    toast = getString(R.string.trigger);
                    showSetTriggerDialog(alarmInfo);
                    break;

                case REPEAT:
                    toast = getString(R.string.repeat);
                    showRepeatSettingDialog(alarmInfo);
                    break;

                // Pinning writes -1 to the position column, and unpinning writes 0. The list order
                // then follows from listChangedRefresh.
                case TOP:
                    if (alarmInfo.getPosition() != -1) {
                        toast = getString(R.string.top);
                        timers4MePlus.myDataBaseAdapter.updateColumns(ID, new String[]{"position"}, new String[]{"-1"});
                    } else {
                        toast = getString(R.string.cancel);
                        timers4MePlus.myDataBaseAdapter.updateColumns(ID,new String[] {"position"}, new String[]{"0"});
                    }
                    break;

                // Leaves for the manual sort screen and finishes this one. sortBy 26 makes the
                // code below store manual mode instead of refreshing a list that is closing.
                case MANUALSORT:
                    Intent intent = new Intent(AlarmList.this, AlarmListSortByManual.class);
                    startActivity(intent);
                    finish();
                    sortBy = 26;
                    break;

                case NFC:
                    writeNFCTag(alarmInfo);
                    break;

                default:
                    break;

            }
            if (sortBy == 26) {
                editor.putInt(SORT_BY_MANUAL, sortBy);
                editor.commit();
            } else {
                listChangedRefresh();
                judgeHideStatusIcon();
            }
            // No toast for commands that open their own UI or show their own message. For the
            // rest, toast holds the text set in the case just run.
            if (cmd != EnumManager.Command.DELETE && cmd != EnumManager.Command.RENAME && cmd != EnumManager.Command.RESETRINGTONE && cmd != EnumManager.Command.SETICON && cmd != EnumManager.Command.TIME && cmd != EnumManager.Command.MANUALSORT && cmd != EnumManager.Command.NFC) {
                Toast.makeText(AlarmList.this, toast, Toast.LENGTH_SHORT).show();
            }
        };

        // The panel also shows the timer's description and, when trigger mode is 1, the linked
        // timer's length. If loading that timer fails, the trigger line is left out.
        String timer_des = alarmInfo.getTimerDescriptionString();
        String trigger_des = null;
        try {
            if (alarmInfo.getTriggerMode() == 1) {
                int triggerId = alarmInfo.getTriggerTimerId();
                Cursor cursor_trigger = timers4MePlus.myDataBaseAdapter.fetchTimerData(triggerId);
                AlarmInfo alarmInfo_trigger = new AlarmInfo(this, cursor_trigger);
                if (cursor_trigger != null) {
                    cursor_trigger.close();
                }
                trigger_des = AlarmList.formatTriggerTimerInfo(alarmInfo_trigger, this);
            }
        } catch (Exception e) {
            trigger_des = null;
        }
        timerControlPanelDialog.show(commandStr, commandImage, listener, R.layout.alarmlist_item_click_gridview_menu, R.id.gridViewCommand,
                timer_des, trigger_des);
    }

    /**
     * Called from onDestroy once the back key has marked a full exit. It cancels the notification
     * when the icon setting is on and then ends the process.
     */
    public void completeExit() {
        boolean show = mSharedPreferences.getBoolean("show_icon", true);
        if (show)
            notificationManager.cancel();
        timers4MePlus.finishAll();
        System.exit(0);
    }

    public void disableAllAlarm() {
        Toast.makeText(this, R.string.save_alarm_info, Toast.LENGTH_SHORT).show();
        timerManager.disenableAllAlarm();
    }

    /**
     * First-run sample timers of 2 hours (7200 s), 1 hour and 30 minutes, all stopped, with the
     * default ringtone. The install time in milliseconds is divided by 1000 before it is passed.
     */
    public void firstInsertCookTimer(long installTime) {
        AlarmInfo alarmInfo = new AlarmInfo(timers4MePlus.getCategoryById(EnumManager.EnumCategory.COOK.getValue()), 0, -1, null, EnumManager.EnumCategory.COOK.getLocalCategoryName(this), 60 * 60 * 2, 60 * 60 * 2, systemDefaultRingtoneUri, true, EnumManager.AlarmStatus.STOP, installTime / 1000, 0, 0, null, null, 0, 0, -1);
        timers4MePlus.myDataBaseAdapter.insertData(alarmInfo);
    }

    public long firstInsertNapTimer(long installTime) {
        AlarmInfo alarmInfo = new AlarmInfo(timers4MePlus.getCategoryById(EnumManager.EnumCategory.NAP.getValue()), 0, -1, null, EnumManager.EnumCategory.NAP.getLocalCategoryName(this), 60 * 60, 60 * 60, systemDefaultRingtoneUri, true, EnumManager.AlarmStatus.STOP, installTime / 1000, 0, 0, null, null, 0, 0, -1);
        return timers4MePlus.myDataBaseAdapter.insertData(alarmInfo);
    }

    public long firstInsertWorkTimer(long installTime) {
        AlarmInfo alarmInfo = new AlarmInfo(timers4MePlus.getCategoryById(EnumManager.EnumCategory.WORK.getValue()), 0, -1, null, EnumManager.EnumCategory.WORK.getLocalCategoryName(this), 60 * 30, 60 * 30, systemDefaultRingtoneUri, true, EnumManager.AlarmStatus.STOP, installTime / 1000, 0, 0, null, null, 0, 0, -1);
        return timers4MePlus.myDataBaseAdapter.insertData(alarmInfo);
    }

    /**
     * The new timer's id is taken as the table's largest id right after the insert. That id is
     * written back into alarmInfo and also returned.
     */
    public int insertData(AlarmInfo alarmInfo) {
        timers4MePlus.myDataBaseAdapter.insertData(alarmInfo);
        int ID = timers4MePlus.myDataBaseAdapter.getMaxID();
        alarmInfo.setID(ID);
        return ID;
    }

    /**
     * On API 28 and above without overlay permission, this only shows the dialog asking for that
     * permission, and the editor is not opened. An id of -1 (quick_add_new_customtimer) opens the
     * editor for a new timer. The activity is registered with DestoryActivity before the editor
     * takes over.
     */
    public void jumpToEditActivity(int _id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !Settings.canDrawOverlays(this)) {
            DialogAdapter dialogAdapter = new DialogAdapter(this);
            dialogAdapter.createDialogToSetAllowDisplayPermission();
        } else {
            Intent intent = new Intent(this, TimerFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", _id);
            intent.putExtras(bundle);
            this.startActivity(intent);
            DestoryActivity.addDestroyActivityToMap(this, true);
        }
    }

    /**
     * Cancelled results return at once, without a refresh. A picked ringtone is written to the
     * timer and copied to its repeat-round rows. Speech results are shown in a list, and choosing
     * one puts it into EditMessage. Every OK result ends with a list and notification refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECTED_RINGTONE:
                String ringtoneUri = data.getExtras().getString("ringtoneUri");
                int timerId = data.getExtras().getInt("timerId");
                timers4MePlus.myDataBaseAdapter.updateColumns(timerId, new String[]{"ringtoneuri"}, new String[]{ringtoneUri});
                timerManager.updateTaskTimerByParentId(timerId);
                break;

            case VOICE_RECOGNITION_REQUEST_CODE:
                final List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                resultsString = "";
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.voice_list, null);
                final AlertDialog.Builder dialog = new AlertDialog.Builder(AlarmList.this);
                dialog.setView(layout);
                ListView list = layout.findViewById(R.id.listView_voice);
                list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results));
                dialog.setNegativeButton(R.string.cancel, null);
                AlertDialog alertDialog = dialog.create();
                list.setOnItemClickListener((adapter, v, position, id) -> {
                    resultsString = results.get((int) id);
                    Toast.makeText(AlarmList.this, resultsString, Toast.LENGTH_LONG).show();
                    EditMessage.setText(resultsString);
                    alertDialog.cancel();
                });
                alertDialog.show();
                break;
            default:
                break;
        }
        listChangedRefresh();
        judgeHideStatusIcon();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order of steps matters. The theme is set before super.onCreate, and the static
     * preferences, editor and application are set before anything reads them. Then one layout
     * branch is chosen: the full-screen ViewStub, or the ordinary list stub with mRecyclerView.
     * Then come first-run seeding, TimerManager, the notification manager and the refresh handler.
     * Last, a new adapter is built and attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
        mInstance = this;
        timers4MePlus = (Timers4MePlus) getApplicationContext();
        timers4MePlus.addActivity(this);
        new SetLaunchPermissions(this).show();
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        editor = mSharedPreferences.edit();
        is24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
        setContentView(R.layout.alarm_list);
        if (ThemeSettings.themeID) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }

        AppRater.app_launched(this);
        context = getApplicationContext();
        myDataBaseAdapter = new MyDataBaseAdapter(AlarmList.this);
        final Configuration configuration = getResources().getConfiguration();
        // Forces the font scale back to 1.0 so the fixed-size countdown and grid layouts are not
        // enlarged by the system font setting. onPause repeats this.
        if (configuration.fontScale != 1.0f) { //1.0 is default font size.
            configuration.fontScale = 1.0f;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_clock));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        startDatetimeOfToday = TimeFormatter.getStartDatetimeOfDay();
        endDatetimeOfToday = TimeFormatter.getEndDatetimeOfDay();
        isActivate = timers4MePlus.myDataBaseAdapter.haveActiveTimer();
        Intent intent = getIntent();
        // After a rotation, the saved flag (from mToFullScreen) decides full screen. On a normal
        // launch, the intent extras decide, and both default so that full screen is not forced.
        if (savedInstanceState != null) {
            mIsFullScreen = savedInstanceState.getBoolean(IS_FULLSCREEN_BUNDLE, false);
        } else {
            mIsFirstFullScreen = intent.getBooleanExtra(IS_FIRST_FULLSCREEN, true);
            mIsFullScreen = intent.getBooleanExtra(IS_FULLSCREEN_TIMER, false);
        }
        // Explicit full screen: the landscape orientation is requested, the state is recorded in
        // isTriggerLandscape, and the landscape stub is inflated. The views must be found before
        // the nearest timer is loaded (that method sets button backgrounds), and the timer must be
        // loaded before the first draw (it needs mNearestAlarmInfo). The ticker starts after that.
        if (mIsFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            editor.putBoolean("isTriggerLandscape", true);
            editor.commit();
            ((ViewStub) getWindow().findViewById(R.id.view_stub_alarm_list_land)).inflate();
            getSupportActionBar().hide(); //隐藏actionBar
            LandscapeFindViews();
            getSecondsAndInfoForLandscapeView();
            LandscapeViewInitialize();
            landhandler.post(landrunnable);
            setLandscapeButtonListeners();
            if (ThemeSettings.themeID) {
                txtLandExpirationTime.setTextColor(Color.parseColor("#717171"));
                txtLandscapeTittle.setTextColor(Color.parseColor("#717171"));
                textDays.setTextColor(Color.BLACK);
            }
        } else {
            // An activity already in landscape with an active timer enters the same full-screen
            // view, unless the user has just left it. In that case mIsFirstFullScreen is false and
            // the ordinary list is shown instead.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isActivate) {
                editor.putBoolean("isTriggerLandscape", true);
                editor.commit();
                if (mIsFirstFullScreen) {
                    mIsFullScreen = true;
                    ((ViewStub) getWindow().findViewById(R.id.view_stub_alarm_list_land)).inflate();
                    getSupportActionBar().hide(); //隐藏action
                    LandscapeFindViews();
                    getSecondsAndInfoForLandscapeView();
                    LandscapeViewInitialize();
                    landhandler.post(landrunnable);
                    setLandscapeButtonListeners();
                    if (ThemeSettings.themeID) {
                        txtLandExpirationTime.setTextColor(Color.parseColor("#717171"));
                        txtLandscapeTittle.setTextColor(Color.parseColor("#717171"));
                        textDays.setTextColor(Color.BLACK);
                    }
                }
            } else {
                editor.putBoolean("isTriggerLandscape", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                editor.commit();
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent.putExtra("isLandscape", true);
            }
            if (!isActivate) {
                noFocusMode = true;
            }
            ((ViewStub) getWindow().findViewById(R.id.view_stub_alarm_list_ordinary)).inflate();
            mRecyclerView = findViewById(R.id.alarm_recycler_view);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        editor = mSharedPreferences.edit();
        timers4MePlus = (Timers4MePlus) getApplicationContext();
        timers4MePlus.addActivity(this);
        systemDefaultRingtoneUri = "Default";
        long currentTimeMillis = System.currentTimeMillis();
        // The default value equals the current time only when install_time has never been saved,
        // so equality marks the first run. Sample timers are inserted only if the table is empty.
        long installTime = mSharedPreferences.getLong("install_time", currentTimeMillis);
        if (installTime == currentTimeMillis) {
            if (timers4MePlus.myDataBaseAdapter.getTimerCount() == 0) {
                firstInsertWorkTimer(currentTimeMillis);
                firstInsertNapTimer(currentTimeMillis);
                firstInsertCookTimer(currentTimeMillis);
            }
            editor.putLong("install_time", currentTimeMillis);
            editor.commit();
        }
        // The tips dialog appears once for each new version code, which is then saved so it is not
        // shown again.
        if (mSharedPreferences.getInt("is_update", 0) < PublicFunction.getVersionCode(this)) {
            DialogAdapter dialogAdapter = new DialogAdapter(AlarmList.this);
            dialogAdapter.showTipsDialog();
            editor.putInt("is_update", PublicFunction.getVersionCode(this));
            editor.commit();
        }
        timerService = new Intent(AlarmList.this, TimerService.class);
        timerManager = new TimerManager(AlarmList.this);
        timers4MePlus.loadAlarmInfo(timerManager, this);
        notificationManager = new MyNotificationManager(this);
        // Runs on the main thread for each tick from the executor. When refresh is allowed, it
        // repaints only the active and paused rows, using the "refreshPartial" payload. When there
        // are none, it repaints the whole list. Returning false leaves the message to the default
        // handling.
        mHandler = new Handler(msg -> {
            if (msg.what == 1 && isTimerListRefresh) {
                int remainSort = mSharedPreferences.getInt("is_remain_time_sort", 0);
                Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchActivePausedDataByOrder(PublicFunction.getActivitOrder(remainSort));
                if (cursor.getCount() > 0) { //if have active or paused clocks
                    try {
                        if (cursor.moveToFirst()) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                AlarmInfo info = new AlarmInfo(timers4MePlus, cursor);
                                int position = timerItemAdapter.getItemById(info.getID());
                                timerItemAdapter.notifyItemChanged(position, "refreshPartial");
                                Log.d("AlarmList", "激活闹钟--" + position);
                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    cursor.close();
                    timerItemAdapter.notifyDataSetChanged();
                }
            }
            return false;
        });
        if (imageQuickAdd != null) {
            imageQuickAdd.setVisibility(View.GONE);
        }
        is24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
        DisplayMode mDisplayMode = DisplayMode.valueOf(mSharedPreferences.getInt("display_mode", 0));
        timerItemAdapter = new TimerRecyclerAdapter(this);
        int fonts = mSharedPreferences.getInt("fonts", 1);
        timerItemAdapter.setTypeFace(fonts);
        timerItemAdapter.setIs24HoursFormat(is24HoursFormat);
        timerItemAdapter.setDisplayMode(mDisplayMode);
        setSlideListener();
        // The adapter is attached when the ordinary list is visible: portrait, landscape after
        // leaving full screen, or landscape with nothing active.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !mIsFirstFullScreen)
                || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isActivate)) {
            mRecyclerView.setAdapter(timerItemAdapter);
        }
        // The date format code is used for the expiry line in the full-screen view.
        format = mSharedPreferences.getInt("date_format", 0);
        PermissionsUtils.checkAndRequestPermissions(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Full screen shows no menu items. Otherwise the day or night menu is inflated.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isActivate && mIsFullScreen) {
            menu.clear();
        } else {
            if (ThemeSettings.themeID) {
                getMenuInflater().inflate(R.menu.alarm_list_day, menu);
            } else {
                getMenuInflater().inflate(R.menu.alarm_list, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("year", year);
        editor.putInt("month", monthOfYear + 1);
        editor.putInt("day", dayOfMonth);
        editor.commit();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
        Date date = null;
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int format = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).getInt("date_format", 0);
        mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(format, false));
        btn_setData.setText(mDateFormat.format(date));
    }

    /**
     * Stops the full-screen ticker. The screen wake lock is released only when no timer is active.
     * If the back key marked a full exit, the process is ended here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
        landhandler.removeCallbacks(landrunnable);
        if (!isActivate){
            alarmAlertWakeLock.release();
        }

        if (mCompleteExit) {
            completeExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isActivate && mIsFullScreen) {
                this.finish();
                Intent intent = new Intent();
                intent.putExtra(IS_FIRST_FULLSCREEN, false);
                intent.putExtra(IS_FULLSCREEN_TIMER, false);
                intent.setClass(AlarmList.this, AlarmList.class);
                startActivity(intent);
                return true;
            } else {
                boolean isAlarmActive = Alarms.haveActiveAlarm(this);
                boolean isStopwatchRunning = getSharedPreferences(Timers4MePlus.PREFS_STOPWATCH, 0).getBoolean("STOPWATCH_IS_START", false);
                if (!isActivate && !isAlarmActive && !isStopwatchRunning) {
                    mCompleteExit = true;
                    stopService(timerService);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(AlarmList.this, StartPage.class);
                startActivity(intent);
                break;
            case R.id.about:
                DialogAdapter dialogAdapter = new DialogAdapter(AlarmList.this);
                dialogAdapter.showTipsDialog();
                break;
            case R.id.exit:
                ExitDialog exitDialog = new ExitDialog(this);
                exitDialog.setAutoStartup(mSharedPreferences.getBoolean("auto_start_status", true));
                exitDialog.setCallback((dialogHandler, enableAutoStartup) -> {
                    dialogHandler.dismiss();
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("auto_start_status", enableAutoStartup);
                    editor.apply();
                        disableAllAlarm();
                    stopService(timerService);
                    Toast.makeText(AlarmList.this, getString(R.string.stop_service), Toast.LENGTH_SHORT).show();
                    boolean show = mSharedPreferences.getBoolean("show_icon", true);
                    if (show) {
                        notificationManager.cancel();
                    }
                    AlarmList.this.exit();
                });
                exitDialog.show();
                break;
            case R.id.delete_all:
                // The confirmation is shown only when at least one timer exists. The
                // try-with-resources closes the count cursor right after the check, before the
                // dialog's OK runs.
                try (Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchAllData()) {
                    if (cursor == null || cursor.getCount() <= 0) {
                        Toast.makeText(AlarmList.this, AlarmList.this.getString(R.string.no_timer), Toast.LENGTH_SHORT).show();
                    } else {
                        new AlertDialog.Builder(AlarmList.this).setMessage(R.string.delete_all_timer).setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                            timerManager.deleteAll();
                            AlarmList.listChangedRefresh();
                            AlarmList.judgeHideStatusIcon();
                        }).setNegativeButton(R.string.cancel, null).show();
                    }
                }
                judgeHideStatusIcon();
                break;
            case R.id.day_or_night:
                ThemeSettings.toggleTheme();
                Map<String, String> onMapEvent = new HashMap<>();
                onMapEvent.put("themeID", "" + ThemeSettings.themeID);
                recreate();
                break;
            case R.id.setting:
                intent = new Intent(AlarmList.this, Preferences.class);
                startActivity(intent);
                break;
            case R.id.timer_sort:
                showSortDialog();
                break;
            case R.id.fliter:
                // refresh stored category labels when they differ from the localized names
                Category firstCategory = timers4MePlus.getCategoryById(0);
                if (!firstCategory.getLabel().equals(EnumManager.EnumCategory.getCategoryByValue(0).getLocalCategoryName(this))) {
                    for (int i = 0; i <= 19; i++) {
                        EnumManager.EnumCategory category = EnumManager.EnumCategory.getCategoryByValue(i);
                        timers4MePlus.myDataBaseAdapter.updateCategoryColumns(i, new String[]{"label"}, new String[]{category.getLocalCategoryName(this)});
                    }
                }
                showSetFilterDialog();
                break;
            case R.id.category_management:
                intent = new Intent(AlarmList.this, CategoryManagement.class);
                startActivity(intent);
                break;
            case R.id.fullscreen:
                // In portrait, this only requests landscape and sets mToFullScreen; the resulting
                // recreation carries the flag through the saved bundle. In landscape, it
                // relaunches this activity with both full-screen extras true and finishes. Both
                // paths need an active timer.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (isActivate) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        mToFullScreen = true;
                    }
                } else {
                    if (isActivate) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        intent = new Intent();
                        intent.putExtra(IS_FIRST_FULLSCREEN, true);
                        intent.putExtra(IS_FULLSCREEN_TIMER, true);
                        intent.setClass(AlarmList.this, AlarmList.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case R.id.quick_add_new_timer:
                showAddDialog();
                break;
            case R.id.quick_add_new_customtimer:
                jumpToEditActivity(-1);
                break;
            case R.id.quick_add_target_time:
                // Builds a TIMER-category timer with no length yet. The target-time dialog fills
                // in its length and times, then adds it.
                AlarmStatus alarmStatus;
                if (mSharedPreferences.getBoolean("active_status", true)) {
                    alarmStatus = AlarmStatus.ACTIVE;
                } else {
                    alarmStatus = AlarmStatus.STOP;
                }
                Boolean viberateStaus = mSharedPreferences.getBoolean("viberate_staus", true);
                int categoryId = EnumManager.EnumCategory.TIMER.getValue();
                AlarmInfo alarmInfo = new AlarmInfo(timers4MePlus.getCategoryById(categoryId), 1, -1, null, EnumManager.EnumCategory.TIMER.getLocalCategoryName(this), 0, 0, null, viberateStaus, AlarmStatus.STOP, 0, 0, 0, null, null, 0, 0, -1);
                alarmInfo.setAlarmStatus(alarmStatus);
                TargetTimeSet(alarmInfo);
                break;
            case R.id.start_all:
                startAllTimer();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        scheduleTaskExecutor.shutdown();
        judgeHideStatusIcon();
        alarmAlertWakeLock.release();
        final Configuration configuration = getResources().getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.handlePermissionsResult(requestCode, permissions, grantResults, new PermissionsUtils.OnPermissionResultCallback() {
            @Override
            public void onPermissionAccepted() {

            }

            @Override
            public void onPermissionDenied() {
                PermissionsUtils.showPermissionExplanationDialog(AlarmList.this, getString(R.string.read_phone_state_permission_required));
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        is24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
        DisplayMode mDisplayMode = DisplayMode.valueOf(mSharedPreferences.getInt("display_mode", 0));
        timerItemAdapter = new TimerRecyclerAdapter(this);
        int fonts = mSharedPreferences.getInt("fonts", 1);
        timerItemAdapter.setTypeFace(fonts);
        timerItemAdapter.setIs24HoursFormat(is24HoursFormat);
        timerItemAdapter.setDisplayMode(mDisplayMode);
        setSlideListener();
        isActivate = timers4MePlus.myDataBaseAdapter.haveActiveTimer();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mIsFullScreen && !noFocusMode) {
            if (isActivate) {
                getSecondsAndInfoForLandscapeView();
            } else {
                Intent intent = new Intent(AlarmList.this, AlarmList.class);
                intent.putExtra(IS_FIRST_FULLSCREEN, true);
                intent.putExtra(IS_FULLSCREEN_TIMER, false);
                finish();
                startActivity(intent);
            }
        } else {
            mRecyclerView.setAdapter(timerItemAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
           if  (mSharedPreferences.getBoolean("keep_screen_on", false)){
               alarmAlertWakeLock.acquireScreenWakeLock(this);
            }
        listChangedRefresh();
        scheduleTaskExecutor = new ScheduledThreadPoolExecutor(1);
        scheduleTaskExecutor.scheduleAtFixedRate(() -> {
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }, 0, 1, TimeUnit.SECONDS);
        judgeHideStatusIcon();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_FULLSCREEN_BUNDLE, mToFullScreen);
        mToFullScreen = false;
    }

    @Override
    protected void onStop() {
        try {
            if (!mSharedPreferences.getBoolean("triggerisactive", false)){
                alarmAlertWakeLock.release();
            }
            timerControlPanelDialog.cancel();
        }catch (Exception ignored){
        }
        super.onStop();
    }
    /**
     * Must be called again for every new TimerRecyclerAdapter, because the handlers are stored on
     * the adapter. It also sets a touch listener that closes any open swipe menu when a finger
     * lifts anywhere on the list.
     */
    public void setSlideListener() {
        timerItemAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(int position, View view) {
                // A longClickMark of 0 turns plain taps off. Otherwise item_men_control picks the
                // tap action: 0 opens the command panel, 1 toggles start and pause, and 2 toggles
                // start and stop. A snoozing timer always goes to the panel, which forwards it to
                // the alarm screen.
                int longClickMark = mSharedPreferences.getInt("longClickMark", 1);
                // The timer id comes from the adapter's getItemId for the tapped position, not
                // from the position itself.
                int ID = (int) mRecyclerView.getAdapter().getItemId(position);
                if (longClickMark != 0) {
                    int itemMenuControl = mSharedPreferences.getInt("item_men_control", 0);
                    AlarmInfo alarmInfo;
                    Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(ID);

                    try {
                        alarmInfo = new AlarmInfo(getApplicationContext(), cursor);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (Objects.requireNonNull(alarmInfo.getAlarmStatus()) == AlarmStatus.SNOOZE) {
                        ClickListener(ID);
                        return;
                    }
                    switch (itemMenuControl) {
                        case 0:
                            ClickListener(ID);
                            break;

                        case 1:
                            clickChangeStatus(ID, AlarmStatus.PAUSE);
                            break;

                        case 2:
                            clickChangeStatus(ID, AlarmStatus.STOP);
                            break;
                    }
                }
            }

            @Override
            public boolean onItemLongClicked(int position, View view) {
                // A long press always opens the command panel. Returning false does not mark the
                // event as consumed.
                int ID = (int) mRecyclerView.getAdapter().getItemId(position);
                ClickListener(ID);
                return false;
            }
            @Override
            public void onItemSlideLeft(int position, View view) {
                // The swipe start button cycles the timer: stopped starts, paused resumes and
                // active pauses. The position is saved in itemPosition for the delete
                // confirmation.
                final int ID = (int) mRecyclerView.getAdapter().getItemId(position);
                itemPosition = position;
                AlarmInfo alarmInfo;
                try (Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(ID)) {
                    alarmInfo = new AlarmInfo(getApplicationContext(), cursor);
                }

                switch (view.getId()) {
                    case R.id.swipe_start:
                        if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.STOP) { // 启动
                            timerManager.startTimer(ID);
                        } else if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.PAUSE) { // 恢复
                            Toast.makeText(AlarmList.this, AlarmList.this.getString(R.string.start_timer), Toast.LENGTH_SHORT).show();
                            timerManager.resumeTimer(ID);
                        } else if (EnumManager.AlarmStatus.ACTIVE.equals(alarmInfo.getAlarmStatus())) {
                            Toast.makeText(AlarmList.this, AlarmList.this.getString(R.string.paused), Toast.LENGTH_SHORT).show();
                            timerManager.pauseTimer(ID);
                        }
                        timerManager.updateTaskTimerByParentId(ID);
                        listChangedRefresh();
                        // alarmInfo still holds the status from before the action, so this toast
                        // appears for a timer that was stopped or paused.
                        if (!EnumManager.AlarmStatus.ACTIVE.equals(alarmInfo.getAlarmStatus())) {
                            Toast.makeText(AlarmList.this, AlarmList.this.getString(R.string.start_timer), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.swipe_delete:
                        new AlertDialog.Builder(AlarmList.this).setMessage(R.string.delete_timer).setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                            // The removal animation is requested before the rows are deleted.
                            // listChangedRefresh then reloads the whole list.
                            mRecyclerView.getAdapter().notifyItemRemoved(itemPosition);
                            timerManager.deleteData(ID);
                            timerManager.deleteTaskTimerData(ID);
                            AlarmList.listChangedRefresh();
                        judgeHideStatusIcon();
                            Toast.makeText(AlarmList.this, R.string.delete, Toast.LENGTH_SHORT).show();
                        }).setNegativeButton(R.string.cancel, (dialog, whichButton) -> SwipeMenuLayout.getViewCache().smoothClose()).show();
                        break;

                }
            }

            @Override
            public void onItemSlideRight(int position, View view) {
            }
        });

        if (mRecyclerView != null) {
            // Returning false lets the list still scroll and handle taps after any open swipe menu
            // has been closed.
            mRecyclerView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (viewCache != null) {
                        viewCache.smoothClose();
                    }
                }
                return false;
            });
        }
    }

    /**
     * Walks the adapter's current items, so only timers visible under the filter are affected.
     * Status values 0, 1 and 2 are logged, reset to full length with STOP status and started
     * again, while value 3 is only started. Any other value is left alone. One refresh and one
     * notification update follow the loop.
     */
    public void startAllTimer() {
        int count = timerItemAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int ID = (int) timerItemAdapter.getItemId(i);
            AlarmInfo alarmInfo;
            try (Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerData(ID)) {
                alarmInfo = new AlarmInfo(this, cursor);
                int status = alarmInfo.getAlarmStatus().getValue();
                switch (status) {
                    case 0:
                    case 1:
                    case 2:
                        TimerLogInfo logInfo = convertTimerInfoToLogObject(alarmInfo);
                        timers4MePlus.myDataBaseAdapter.insertTimerLogInfo(logInfo); // save logs
                        timers4MePlus.resetAlarmStatusInfo(ID, alarmInfo.getTotalTime());
                        timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(new AlarmInfo(ID, alarmInfo.getTotalTime(), System.currentTimeMillis() / 1000, AlarmStatus.STOP));
                        // 启动
                        timerManager.startTimer(ID);
                        break;

                    case 3:
                        timerManager.startTimer(ID);
                        break;
                }
            }

        }
        listChangedRefresh();
        judgeHideStatusIcon();
    }

    /**
     * Writes the given remaining time and status straight to the timer's row, without refreshing
     * the list.
     */
    public void updateRemainStatus(AlarmInfo info) {
        timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(info);
    }
}
