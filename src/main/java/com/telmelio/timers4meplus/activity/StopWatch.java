/*
 * Runs a stopwatch screen that counts total and current-lap time, records laps and pauses, and
 * keeps going across screen visits by saving its counters to shared preferences and its lap rows
 * to an XML file. Timer threads post tick messages to a main-thread handler, which recomputes
 * elapsed centiseconds from the wall clock minus accumulated pause time and redraws the digit
 * switchers. The start button cycles idle, running and paused states, and the second button
 * records a lap while running or resets while paused. State lives in static fields mirrored to
 * preferences, so onPause and onResume can hand it between activity instances. Resetting logs the
 * session, with its laps serialized as XML, to the app database before clearing everything, and a
 * list adapter renders lap rows and pause rows from the shared static list.
 */
package com.telmelio.timers4meplus.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.nfc.NFCWriteStopwatchTagActivity;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.LapInfo;
import com.telmelio.timers4meplus.provider.SAXLapInfoService;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.service.TimerService;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlSerializer;

/**
 * Activity owning the stopwatch UI; its timing state is static, so it outlives any single
 * instance, and the button listeners, dealWithReadTag and the pause/resume callbacks move it
 * between idle, running and paused.
 */
public class StopWatch extends AppCompatActivity {
    /**
     * Shows the icon in status bar.
     */
    public static final String STOP_WATCH_SHOW_ICON_IN_STATUS_BAR = "stop_watch_show_icon_in_status_bar";
    /**
     * Handler message codes: total-time tick, pause blink tick and lap-time tick; the periodic
     * wear timer uses the literal code 4.
     */
    private final static int ACTIVE_TIMER = 1;
    private final static int PAUSE_TIMER = 2;
    private final static int LAP_TIMER = 3;
    /**
     * IS_LIVE means a session exists (started and not yet reset); IS_START means it is running
     * rather than paused. updateBooleanValue mirrors both to preferences and onResume reloads
     * them.
     */
    public static boolean IS_LIVE;
    public static boolean IS_START;
    /**
     * Rows shown by the lap list, shared by reference with the adapter, so each change must be
     * followed by notifyDataSetChanged. Rows with id 0 are pause markers; other ids are lap
     * numbers.
     */
    private static List<LapInfo> LAP_INFO_LIST = new ArrayList<LapInfo>();
    /**
     * Wall-clock millisecond when the session started; total elapsed time is measured from it.
     */
    private static long START_TIME = 0;
    /**
     * Lap number of the next lap counted since the list was last read; the shown id adds
     * mSavedLapCount to it.
     */
    private static int lAP_COUNT = 1;
    /**
     * Wall-clock millisecond when the current lap began; reset each time a lap is recorded.
     */
    private static long START_LAP = 0;
    /**
     * Wall-clock millisecond when the current pause began, or 0 when not paused.
     */
    private static long PAUSE_START_TIME = 0;
    /**
     * Centiseconds since the pause began, recomputed on every blink tick; its parity drives the
     * blinking.
     */
    private static long PAUSE_TIME = 0;
    /**
     * Total milliseconds spent paused in this session, subtracted from the total elapsed time.
     */
    private static long PAUSE_TIME_T = 0;
    /**
     * Milliseconds paused during the current lap only, subtracted from lap time and cleared when a
     * lap is recorded.
     */
    private static long PAUSE_TIME_TT = 0;
    /**
     * Wall-clock millisecond when the screen was last left; onResume adds the time away to the
     * saved counts.
     */
    private static long LEAVE_PAGE_TIME;
    /**
     * Elapsed total and lap times are both kept in centiseconds (hundredths of a second).
     */
    private static long TIMER_COUNT;
    private static long LAP_TIMER_COUNT;
    /**
     * TIMER_COUNT at the last recorded lap, so the next lap's split is the difference from it.
     */
    private static long PRE_TIMER_COUNT;

    /**
     * Number of completed pauses, written into each pause row.
     */
    private static int PAUSE_COUNT = 0;
    /**
     * Application context kept statically for the static insertStopWatchLog; it is set in
     * onCreate, so that method needs an instance to have been created first.
     */
    private static Context context;
    /**
     * Number of lap (non-pause) rows found in the lap file at the last read, added to lAP_COUNT so
     * new laps are numbered after the restored ones.
     */
    private int mSavedLapCount;
    private Timers4MePlus timers4MePlus;
    private boolean isLandscape;
    /**
     * Timer and task for the 10 ms total-time tick; both are nulled when cancelled because a
     * cancelled TimerTask cannot be scheduled again.
     */
    private Timer mTimer;
    private TimerTask mTimerTask = null;
    private Handler handler;
    private Message msg = null;
    /**
     * Timer, task and message for the 350 ms blink tick used while paused.
     */
    private Timer mPauseTimer = null;
    private TimerTask mPauseTimerTask = null;
    private Message mPauseMessage = null;
    private TextView mTotalStopwatch;
    private SharedPreferences mStopWatchPref;
    private SharedPreferences mSharedPreferences;
    private Intent timerService;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Path of the XML file that mirrors LAP_INFO_LIST between screen visits.
     */
    private String FILEPATH;
    private Button btnStop;

    /**
     * Timer, task and message for the 10 ms lap-time tick.
     */
    private Timer mLapTimer = null;
    private TimerTask mLapTimerTask = null;
    private Message mLapMessage = null;
    private Adapter lapAdapter;
    private LinearLayout LayoutLapTextLayout;
    /**
     * Reused by every lap tick to hold the current lap split into hours, minutes, seconds and
     * hundredths.
     */
    private StopWatchData mStopWatchData = new StopWatchData();
    /**
     * Set by a back press when nothing else is active, so that onDestroy ends the whole process.
     */
    private boolean mCompleteExit = false;
    private TextView mTxtTotSymbol1;
    private TextView mTxtTotSymbol2;
    private TextView mTxtTotSymbol3;
    private TextView mTxtLapSymbol1;
    private TextView mTxtLapSymbol2;
    private TextView mTxtLapSymbol3;
    private MyNotificationManager notificationManager;
    private Button btnReset;
    private Window window;
    private TextSwitcher mTotalMillsecond;
    private TextSwitcher mTotalHour;
    private TextSwitcher mTotalMinute;
    private TextSwitcher mTotalSecond;
    private TextSwitcher mHourLap;
    private TextSwitcher mMinuteLap;
    private TextSwitcher mSecondLap;
    private TextSwitcher mMillsecondLap;
    private LinearLayout timeLayout;
    private String FILEPATHLOG;
    /**
     * Label for the session log, taken from the launching intent in dealWithReadTag; while null,
     * insertStopWatchLog uses the default label.
     */
    private String stopwatchName;
    private boolean readTag = false;
    private LinearLayout lapTextLayout;
    private LinearLayout laptext_layout;
    private ListView mLapListView;
    private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
    /**
     * Repeating timer that posts code 4 messages; replaced each time startWearNotification runs.
     */
    private Timer mWearTimer;
    private TextView unitHour;
    private TextView unitMinute;
    private TextView unitSecond;
    private TextView unitMillsecond;
    private TextView mTotalTimeSymbol;
    /**
     * Start/stop button: idle starts a session, running pauses it, and paused resumes it.
     */
    OnClickListener btnStartClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (IS_LIVE) {
                if (IS_START) {
                    doingWhenPause();
                } else {
                    // Resuming: restart both fast ticks and stop the blink, then turn the
                    // placeholder pause row into one that carries the pause length.
                    IS_START = true;
                    IS_LIVE = true;
                    updateBooleanValue();

                    btnStop.setText(R.string.stop);
                    Resources res = getResources();
                    Drawable drawable = res
                            .getDrawable(R.drawable.btn_raised_stop);
                    btnStop.setBackground(drawable);

                    btnReset.setText(R.string.lap);
                    mTotalMillsecond.setVisibility(View.VISIBLE);
                    initTimerTask();
                    initLapTimerTask();

                    destoryPauseTimerTask();

                    // Counts this pause as completed before its number is written into the row.
                    PAUSE_COUNT++;

                    // 取得暂停开始时间
                    PAUSE_START_TIME = mStopWatchPref.getLong(
                            "PAUSE_START_TIME", PAUSE_START_TIME);

                    // Replaces the placeholder pause row with its length in milliseconds; e.g. a
                    // pause of 12,500 ms is stored as 12500 and shown as paused : 00:00:12.
                    updatePauseLapListItem(0, System.currentTimeMillis()
                            - PAUSE_START_TIME, PAUSE_COUNT);
                    writeLapDataToFile();

                    // Adding the pause to both sums keeps total and lap time frozen across it,
                    // since the ticks subtract PAUSE_TIME_T from the total and PAUSE_TIME_TT from
                    // the current lap.
                    PAUSE_TIME_T += System.currentTimeMillis() - PAUSE_START_TIME;

                    PAUSE_TIME_TT += System.currentTimeMillis()
                            - PAUSE_START_TIME;

                    // Zero marks the stopwatch as not paused; onPause saves this value.
                    PAUSE_START_TIME = 0;

                    // With the status-bar option off, any existing stopwatch notification is
                    // cancelled instead of shown.
                    if (mSharedPreferences.getBoolean(
                            STOP_WATCH_SHOW_ICON_IN_STATUS_BAR, true)) {
                        updateStopWatchNotification(true);
                    } else {
                        updateStopWatchNotification(false);
                    }
                }
            } else {
                // 直接开始计时

                doingWhenStart();

            }
        }
    };
    /**
     * Second button: records a lap while running and resets while paused; it does nothing when
     * idle.
     */
    OnClickListener btnResetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (IS_LIVE) {
                if (IS_START) {

                    // Split in centiseconds: with no rows yet it is the whole elapsed time,
                    // otherwise the change since the last lap; e.g. laps at TIMER_COUNT 1500 and
                    // 4200 give splits 1500 and 2700.
                    long timeGap = 0;
                    if (LAP_INFO_LIST.size() == 0) {
                        PRE_TIMER_COUNT = TIMER_COUNT;
                        timeGap = PRE_TIMER_COUNT;
                    } else {
                        timeGap = TIMER_COUNT - PRE_TIMER_COUNT;
                        PRE_TIMER_COUNT = TIMER_COUNT;
                    }

                    // Both values are converted to milliseconds for the row; addItem numbers it
                    // mSavedLapCount + lAP_COUNT.
                    addItem(lAP_COUNT, timeGap * 10L, TIMER_COUNT * 10L);

                    // A new lap starts now, with no pause time of its own and a zero lap count.
                    START_LAP = System.currentTimeMillis();

                    PAUSE_TIME_TT = 0;
                    lAP_COUNT++;
                    LAP_TIMER_COUNT = 0;

                    // Persists the list so the laps reappear after the screen is left and
                    // reopened.
                    writeLapDataToFile();
                } else {
                    doingWhenReset();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the inflated views pick it up.
        setTheme(ThemeSettings.getTheme());

        super.onCreate(savedInstanceState);

        timers4MePlus = (Timers4MePlus) this.getApplicationContext();

        // The lap file path has to be set before readData runs further down.
        FILEPATH = timers4MePlus.getFilesDir().getPath() + "/lapdata.xml";

        FILEPATHLOG = timers4MePlus.getFilesDir().getPath() + "/stopwatchlapdata.xml";

        setContentView(R.layout.stopwatch_all);

        if (ThemeSettings.themeID) {


            StatusBarCompat.setStatusBarColor(this, (getResources().getColor(R.color.actionbar)), false);
        } else {



            StatusBarCompat.setStatusBarColor(this, (getResources().getColor(R.color.actionbar_night)), false);
        }

        // Stopwatch ignores the system font scale
        Configuration localConfiguration = getResources().getConfiguration();
        if (localConfiguration.fontScale != 1) {

            localConfiguration.fontScale = 1;
            getResources().updateConfiguration(localConfiguration,
                    getResources().getDisplayMetrics());
        }

        context = this.getApplicationContext();

        // The landscape layout is used only when the device is in landscape and the caller did not
        // pass isLandscape=false; the extra defaults to true.
        isLandscape = this.getIntent().getBooleanExtra("isLandscape", true);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isLandscape) {
            ViewStub stubbottom = (ViewStub) findViewById(R.id.viewstub_stopwatch_land);
            stubbottom.inflate();

            // Loads saved lap rows into the static list before the adapter is attached below.
            readData();
        } else {
            ViewStub stubbottom = (ViewStub) findViewById(R.id.viewstub_stopwatch);
            stubbottom.inflate();
            readData();
        }

        timers4MePlus = (Timers4MePlus) this.getApplicationContext();

        // Registering lets completeExit close this activity through finishAll.
        timers4MePlus.addActivity(this);

        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        // Two preference files: general settings, and the stopwatch's own saved counters and
        // flags.
        mStopWatchPref = getSharedPreferences(Timers4MePlus.PREFS_STOPWATCH, 0);

        notificationManager = new MyNotificationManager(this);
        timerService = new Intent(this, TimerService.class);

        mTotalStopwatch = (TextView) this.findViewById(R.id.total_stopwatch);
        mTotalTimeSymbol = (TextView) this.findViewById(R.id.totaltime_symbol);

        mTotalHour = (TextSwitcher) this.findViewById(R.id.hour);
        mTotalMinute = (TextSwitcher) this.findViewById(R.id.minute);
        mTotalSecond = (TextSwitcher) this.findViewById(R.id.second);

        mTotalMillsecond = (TextSwitcher) this.findViewById(R.id.millsecond);
        mHourLap = (TextSwitcher) this.findViewById(R.id.hour_lap);
        mMinuteLap = (TextSwitcher) this.findViewById(R.id.minute_lap);
        mSecondLap = (TextSwitcher) this.findViewById(R.id.second_lap);
        mMillsecondLap = (TextSwitcher) this.findViewById(R.id.millsecond_lap);
        mTxtLapSymbol1 = (TextView) this.findViewById(R.id.lap_symbol1);
        mTxtLapSymbol2 = (TextView) this.findViewById(R.id.lap_symbol2);
        mTxtLapSymbol3 = (TextView) this.findViewById(R.id.lap_symbol3);

        mTxtTotSymbol1 = (TextView) this.findViewById(R.id.totaltime_symbol1);
        mTxtTotSymbol2 = (TextView) this.findViewById(R.id.totaltime_symbol2);
        mTxtTotSymbol3 = (TextView) this.findViewById(R.id.totaltime_symbol3);
        timeLayout = (LinearLayout) this
                .findViewById(R.id.timelayout);
        mLapListView = (ListView) this.findViewById(R.id.lapListView);


        laptext_layout = (LinearLayout) this.findViewById(R.id.layout_lap_text);

        unitHour = (TextView) this.findViewById(R.id.unit_hour);
        unitMinute = (TextView) this.findViewById(R.id.unit_minute);
        unitSecond = (TextView) this.findViewById(R.id.unit_second);
        unitMillsecond = (TextView) this.findViewById(R.id.unit_millsecond);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_clock));
        if (ThemeSettings.themeID) {
            laptext_layout.setBackgroundColor(getResources().getColor(R.color.actionbar));
        }


        if (ThemeSettings.themeID) {
            mTxtLapSymbol1.setTextColor(Color.BLACK);
            mTxtLapSymbol2.setTextColor(Color.BLACK);
            mTxtLapSymbol3.setTextColor(Color.BLACK);
        }
        ThemeSettings.setStopWatchTotalTimeTextColor(mTotalStopwatch, context);
        ThemeSettings.setStopWatchTotalTimeTextColor(mTxtTotSymbol1, context);
        ThemeSettings.setStopWatchTotalTimeTextColor(mTxtTotSymbol2, context);
        ThemeSettings.setStopWatchTotalTimeTextColor(mTxtTotSymbol3, context);
        ThemeSettings.setStopWatchTotalTimeTextColor(mTotalTimeSymbol, context);
        ThemeSettings.setStopWatchTotalTimeTextColor(unitHour, context);
        ThemeSettings.setStopWatchTotalTimeTextColor(unitMinute, context);
        ThemeSettings.setStopWatchTotalTimeTextColor(unitSecond, context);
        ThemeSettings.setStopWatchTotalTimeTextColor(unitMillsecond, context);

        if (!ThemeSettings.themeID) {
            timeLayout.setBackgroundColor(Color.parseColor("#0099CF"));
        }

        // Font setting: 0 gives the digit views the default typeface, any other value the Transist
        // asset font.
        int fonts = this.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0)
                .getInt("fonts", 1);

        // The adapter keeps a reference to the static list, not a copy, so later list edits show
        // up after notifyDataSetChanged.
        lapAdapter = new Adapter(this, LAP_INFO_LIST);
        mLapListView.setAdapter(lapAdapter);

        // One child per switcher is enough because only setCurrentText is called on them, which
        // replaces text without animating; total digits use size class 0 and lap digits size class
        // 1.
        mTotalMillsecond.addView(totalTimeMakeView(fonts, 0));
        mMillsecondLap.addView(makeView(fonts, 1));
        mTotalHour.addView(totalTimeMakeView(fonts, 0));
        mTotalMinute.addView(totalTimeMakeView(fonts, 0));
        mTotalSecond.addView(totalTimeMakeView(fonts, 0));
        mHourLap.addView(makeView(fonts, 1));
        mMinuteLap.addView(makeView(fonts, 1));
        mSecondLap.addView(makeView(fonts, 1));

        // the separator symbols always use the Transist font
        Typeface transist = Typeface.createFromAsset(
                StopWatch.this.getAssets(), "fonts/Transist.ttf");
        mTxtLapSymbol1.setTypeface(transist);
        mTxtLapSymbol2.setTypeface(transist);
        mTxtLapSymbol3.setTypeface(transist);
        mTxtTotSymbol1.setTypeface(transist);
        mTxtTotSymbol2.setTypeface(transist);
        mTxtTotSymbol3.setTypeface(transist);

        btnReset = (Button) findViewById(R.id.lap);
        btnStop = (Button) findViewById(R.id.stop);
        btnReset.setOnClickListener(btnResetClickListener);
        btnStop.setOnClickListener(btnStartClickListener);
        if (ThemeSettings.themeID) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.btn_raised_start_day);
            btnStop.setBackground(drawable);
        }
        // Created on the main thread and bound to its looper, so ticks posted from the timer
        // threads are handled here and every view update runs on the UI thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Total centiseconds = (now - START_TIME - total paused ms) / 10; e.g. 65,000
                    // ms since start with 5,000 ms paused gives 6000, shown as 00:01:00.00.
                    case ACTIVE_TIMER:
                        // 總時間
                        TIMER_COUNT = (System.currentTimeMillis() - START_TIME - PAUSE_TIME_T) / 10;

                        StopWatchData d = new StopWatchData();
                        // Splits centiseconds into parts: 372512 is 3725 s, giving hours 1,
                        // minutes 3725 % 3600 / 60 = 2, seconds 5 and hundredths 12.
                        d.mHour = (int) TIMER_COUNT / 100 / 60 / 60;
                        d.mMinute = (int) TIMER_COUNT / 100 % 3600 / 60;
                        d.mSecond = (int) TIMER_COUNT / 100 % 60;
                        d.mMillsecond = (int) (TIMER_COUNT * 10) % 1000 / 10;

                        mTotalHour.setCurrentText(formatString(d.mHour));
                        mTotalMinute.setCurrentText(formatString(d.mMinute));
                        mTotalSecond.setCurrentText(formatString(d.mSecond));
                        mTotalMillsecond
                                .setCurrentText(formatString(d.mMillsecond));
                        break;
                    case PAUSE_TIMER:
                        // 暂停时间计时
                        PAUSE_TIME = (System.currentTimeMillis() - PAUSE_START_TIME) / 10;

                        // The tick runs every 350 ms, i.e. 35 centiseconds, an odd step that flips
                        // parity on each tick, so the hundredths blink roughly every 0.7 s while
                        // paused.
                        if (PAUSE_TIME % 2 == 0) {
                            mTotalMillsecond.setVisibility(View.INVISIBLE);
                        } else {
                            mTotalMillsecond.setVisibility(View.VISIBLE);
                            // While visible it shows the frozen hundredths of the last total
                            // count.
                            mTotalMillsecond.setCurrentText(formatString(((int)(TIMER_COUNT * 10)%1000/10)));
                        }
                        break;
                    // Lap time uses the same formula relative to START_LAP, subtracting only the
                    // pause time within this lap, and is split into parts like the total.
                    case LAP_TIMER:
                        //=========计算当前圈时间=========//
                        LAP_TIMER_COUNT = (System.currentTimeMillis()
                                - START_LAP - PAUSE_TIME_TT) / 10;
                        mStopWatchData.mHour = (int) LAP_TIMER_COUNT / 100 / 60 / 60;
                        mStopWatchData.mMinute = (int) LAP_TIMER_COUNT / 100 % 3600 / 60;
                        mStopWatchData.mSecond = (int) LAP_TIMER_COUNT / 100 % 60;
                        mStopWatchData.mMillsecond = (int) (LAP_TIMER_COUNT * 10) % 1000 / 10;

                        mSecondLap.setCurrentText(formatString(mStopWatchData.mSecond));
                        mHourLap.setCurrentText(formatString(mStopWatchData.mHour));
                        mMinuteLap.setCurrentText(formatString(mStopWatchData.mMinute));
                        mMillsecondLap.setCurrentText(formatString(mStopWatchData.mMillsecond));
                        break;
                    case 4:
                        // periodic wear tick; the built texts are not sent anywhere
                        if (mSharedPreferences.getBoolean("wear_notification_enable_stopwatch", true) && IS_START) {
                            // Split for the current lap, computed the same way as the lap button
                            // but without moving PRE_TIMER_COUNT.
                            long timeGap = 0;
                            if (LAP_INFO_LIST.size() == 0) {
                                timeGap = TIMER_COUNT;
                            } else {

                                timeGap = TIMER_COUNT - PRE_TIMER_COUNT;
                            }
                            String content1 = getString(R.string.total_time);
                            String content2 = getLapString(TIMER_COUNT * 10);
                            String content3 = getLapString(timeGap * 10);
                        }
                    default:
                        break;
                }


                super.handleMessage(msg);
            }
        };
    }

    /**
     * Make view.
     *
     * @return the view
     */
    public View makeView(int i, int j) {
        // Builds one digit view for a TextSwitcher: i is the font setting (0 for the default
        // typeface, otherwise Transist) and j the size class, 0 or 1.
        TextView t = new TextView(this);
        t.setGravity(Gravity.CENTER);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        float density = mDisplayMetrics.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0
        int densityDpi = mDisplayMetrics.densityDpi;
        // Size from dimension resources only on a 160 dpi screen of at least 600x1024 in portrait
        // or 1024x600 in landscape; other screens get 45 sp for class 0 and 65 sp for class 1.
        if (j == 0) {
            if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    && (mDisplayMetrics.widthPixels >= 600)
                    && (mDisplayMetrics.heightPixels >= 1024) && (densityDpi == 160))
                    || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mDisplayMetrics.widthPixels >= 1024)
                    && (mDisplayMetrics.heightPixels >= 600) && (densityDpi == 160))) {
                t.setTextSize(getResources().getDimension(R.dimen.forty_eight_sp));
            } else {
                t.setTextSize(45);
            }
        } else {
            if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    && (mDisplayMetrics.widthPixels >= 600)
                    && (mDisplayMetrics.heightPixels >= 1024) && (densityDpi == 160))
                    || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mDisplayMetrics.widthPixels >= 1024)
                    && (mDisplayMetrics.heightPixels >= 600) && (densityDpi == 160))) {
                t.setTextSize(getResources().getDimension(R.dimen.one_hundred_sp));
            } else {
                t.setTextSize(65);
            }
        }
        t.setText("00");
        if (ThemeSettings.themeID) {
            t.setTextColor(Color.BLACK);
        } else {
            t.setTextColor(Color.WHITE);
        }
        // The default typeface repeats the size choice, but with 58 sp instead of 65 sp for class
        // 1 on ordinary screens; the asset font keeps the size set above.
        switch (i) {
            case 0:
                t.setTypeface(Typeface.DEFAULT);
                if (j == 0) {
                    if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            && (mDisplayMetrics.widthPixels >= 600)
                            && (mDisplayMetrics.heightPixels >= 1024) && (densityDpi == 160))
                            || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            && (mDisplayMetrics.widthPixels >= 1024)
                            && (mDisplayMetrics.heightPixels >= 600) && (densityDpi == 160))) {
                        t.setTextSize(getResources().getDimension(R.dimen.forty_eight_sp));
                    } else {
                        t.setTextSize(45);
                    }
                } else {
                    if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            && (mDisplayMetrics.widthPixels >= 600)
                            && (mDisplayMetrics.heightPixels >= 1024) && (densityDpi == 160))
                            || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            && (mDisplayMetrics.widthPixels >= 1024)
                            && (mDisplayMetrics.heightPixels >= 600) && (densityDpi == 160))) {
                        t.setTextSize(getResources().getDimension(R.dimen.one_hundred_sp));
                    } else {
                        t.setTextSize(58);
                    }
                }
                break;

            default:
                t.setTypeface(Typeface.createFromAsset(
                        StopWatch.this.getAssets(), "fonts/Transist.ttf"));
                break;
        }
        return t;
    }

    /**
     * Same construction as makeView for the total-time digits, except that the text colour comes
     * from ThemeSettings rather than black or white by theme.
     */
    public View totalTimeMakeView(int i, int j) {
        TextView t = new TextView(this);
        t.setGravity(Gravity.CENTER);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        float density = mDisplayMetrics.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0
        int densityDpi = mDisplayMetrics.densityDpi;
        if (j == 0) {

            if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    && (mDisplayMetrics.widthPixels >= 600)
                    && (mDisplayMetrics.heightPixels >= 1024) && (densityDpi == 160))
                    || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mDisplayMetrics.widthPixels >= 1024)
                    && (mDisplayMetrics.heightPixels >= 600) && (densityDpi == 160))) {
                t.setTextSize(getResources().getDimension(R.dimen.forty_eight_sp));
            } else {
                t.setTextSize(45);
            }
        } else {
            if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    && (mDisplayMetrics.widthPixels >= 600)
                    && (mDisplayMetrics.heightPixels >= 1024) && (densityDpi == 160))
                    || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mDisplayMetrics.widthPixels >= 1024)
                    && (mDisplayMetrics.heightPixels >= 600) && (densityDpi == 160))) {
                t.setTextSize(getResources().getDimension(R.dimen.one_hundred_sp));
            } else {
                t.setTextSize(65);
            }
        }
        t.setText("00");

        ThemeSettings.setStopWatchTotalTimeTextColor(t, context);
        switch (i) {
            case 0:
                t.setTypeface(Typeface.DEFAULT);
                if (j == 0) {
                    if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            && (mDisplayMetrics.widthPixels >= 600)
                            && (mDisplayMetrics.heightPixels >= 1024) && (densityDpi == 160))
                            || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            && (mDisplayMetrics.widthPixels >= 1024)
                            && (mDisplayMetrics.heightPixels >= 600) && (densityDpi == 160))) {
                        t.setTextSize(getResources().getDimension(R.dimen.forty_eight_sp));
                    } else {
                        t.setTextSize(45);
                    }
                } else {
                    if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            && (mDisplayMetrics.widthPixels >= 600)
                            && (mDisplayMetrics.heightPixels >= 1024) && (densityDpi == 160))
                            || ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            && (mDisplayMetrics.widthPixels >= 1024)
                            && (mDisplayMetrics.heightPixels >= 600) && (densityDpi == 160))) {
                        t.setTextSize(getResources().getDimension(R.dimen.one_hundred_sp));
                    } else {
                        t.setTextSize(58);
                    }
                }
                break;

            default:
                t.setTypeface(Typeface.createFromAsset(
                        StopWatch.this.getAssets(), "fonts/Transist.ttf"));
                break;
        }
        return t;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The day theme uses its own menu resource.
        if (ThemeSettings.themeID) {
            getMenuInflater().inflate(R.menu.stopwatch_day, menu);
        } else {
            getMenuInflater().inflate(R.menu.stopwatch, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_as_timer:
                addAlarm();
                break;
            case android.R.id.home:
                Intent startpage = new Intent(this, StartPage.class);
                startActivity(startpage);
                break;
            case R.id.setting:
                Intent settingIntent = new Intent(this, Preferences.class);
                startActivity(settingIntent);
                break;
            case R.id.day_or_night:

                // Toggling the theme recreates the activity, which passes through onPause and
                // onCreate/onResume again, so the saved timing state carries over.
                ThemeSettings.toggleTheme();
                Map<String, String> clickInfo = new HashMap<String, String>();
                clickInfo.put("themeID", ThemeSettings.themeID + "");
                recreate();
                break;
            case R.id.nfc_writing:
                // NFC tag writing is offered only where the device reports the NFC feature;
                // otherwise a toast says it is unsupported.
                if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                    Intent nfcWriteOnStopwatch = new Intent(this, NFCWriteStopwatchTagActivity.class);
                    startActivity(nfcWriteOnStopwatch);
                } else {
                    Toast.makeText(this, this.getString(R.string.no_support_nfc), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag is set only by a back press with nothing active, so other destruction, such as
        // recreate, keeps the process alive.
        if (mCompleteExit) {
            completeExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first back event, not to auto-repeats.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // 是否有计时器在运行
            boolean haveActiveTimer = timers4MePlus.myDataBaseAdapter
                    .haveActiveTimer();
            // 是否有闹钟任务
            boolean haveActiveAlarm = Alarms.haveActiveAlarm(this);
            // 秒表是否在运行
            boolean isStopwatchStart = false;
            // Reads the saved flag, which updateBooleanValue keeps equal to IS_START.
            isStopwatchStart = mStopWatchPref.getBoolean("STOPWATCH_IS_START",
                    false);
            // 判断是否退出程序
            if (!haveActiveTimer && !haveActiveAlarm && !isStopwatchStart) {
                // 退出程序
                stopService(timerService);
                // The default back handling then finishes the activity, and onDestroy sees this
                // flag and ends the process.
                mCompleteExit = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Storing the new intent lets dealWithReadTag in onResume see the extras of a relaunch
        // into the existing instance.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The screen wake lock is held only while visible; onResume takes it again if
        // keep_screen_on is set.
        alarmAlertWakeLock.release();
        // Stops the tick timers while off screen; timing continues regardless, because elapsed
        // time is measured from saved wall-clock starts.
        if (IS_LIVE) {
            if (IS_START) {

                destoryTimerTask();
                destoryLapTimerTask();

                LEAVE_PAGE_TIME = System.currentTimeMillis();
            } else {
                LEAVE_PAGE_TIME = System.currentTimeMillis();
                destoryPauseTimerTask();
            }
        }
        // save data after leave page
        Editor editor = mStopWatchPref.edit();
        editor.putLong("START_TIME", START_TIME);
        editor.putLong("START_LAP", START_LAP);
        editor.putLong("PAUSE_TIME_TT", PAUSE_TIME_TT);
        editor.putLong("PAUSE_TIME_T", PAUSE_TIME_T);
        editor.putLong("LEAVE_PAGE_TIME", LEAVE_PAGE_TIME);
        editor.putLong("PAUSE_START_TIME", PAUSE_START_TIME);
        editor.putLong("TIMER_COUNT", TIMER_COUNT);
        editor.putLong("PRE_TIMER_COUNT", PRE_TIMER_COUNT);
        editor.putLong("LAP_TIMER_COUNT", LAP_TIMER_COUNT);
        // commit writes synchronously, so a later onResume, even in a new instance, reads these
        // values.
        editor.commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reapplies font scale 1 when the activity comes back from being stopped.
        Configuration localConfiguration = getResources().getConfiguration();
        if (localConfiguration.fontScale != 1) {

            localConfiguration.fontScale = 1;
            getResources().updateConfiguration(localConfiguration,
                    getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mSharedPreferences
                .getBoolean(
                        "keep_screen_on",
                        false)) {
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }

        // Restores all timing state from preferences, which holds it between visits; missing keys
        // default to idle and zero.
        IS_LIVE = mStopWatchPref.getBoolean("STOPWATCH_IS_LIVE", false);
        IS_START = mStopWatchPref.getBoolean("STOPWATCH_IS_START", false);
        START_TIME = mStopWatchPref.getLong("START_TIME", 0L);
        START_LAP = mStopWatchPref.getLong("START_LAP", 0L);
        PAUSE_TIME_T = mStopWatchPref.getLong("PAUSE_TIME_T", 0L);
        PAUSE_TIME_TT = mStopWatchPref.getLong("PAUSE_TIME_TT", 0L);
        LEAVE_PAGE_TIME = mStopWatchPref.getLong("LEAVE_PAGE_TIME", 0L);
        PAUSE_START_TIME = mStopWatchPref.getLong("PAUSE_START_TIME", 0L);
        TIMER_COUNT = mStopWatchPref.getLong("TIMER_COUNT", 0L);
        LAP_TIMER_COUNT = mStopWatchPref.getLong("LAP_TIMER_COUNT", 0L);
        PRE_TIMER_COUNT = mStopWatchPref.getLong("PRE_TIMER_COUNT", 0L);

        // Shows the saved snapshot at once, before any tick arrives.
        StopWatchData d = new StopWatchData();
        d.mHour = (int) TIMER_COUNT / 100 / 60 / 60;
        d.mMinute = (int) TIMER_COUNT / 100 % 3600 / 60;
        d.mSecond = (int) TIMER_COUNT / 100 % 60;
        d.mMillsecond = (int) (TIMER_COUNT * 10) % 1000 / 10;

        mTotalHour.setCurrentText(formatString(d.mHour));
        mTotalMinute.setCurrentText(formatString(d.mMinute));
        mTotalSecond.setCurrentText(formatString(d.mSecond));
        mTotalMillsecond.setCurrentText(formatString(d.mMillsecond));

        //恢复圈时间
        StopWatchData d1 = new StopWatchData();
        d1.mHour = (int) LAP_TIMER_COUNT / 100 / 60 / 60;
        d1.mMinute = (int) LAP_TIMER_COUNT / 100 % 3600 / 60;
        d1.mSecond = (int) LAP_TIMER_COUNT / 100 % 60;
        d1.mMillsecond = (int) (LAP_TIMER_COUNT * 10) % 1000 / 10;

        mHourLap.setCurrentText(formatString(d1.mHour));
        mMinuteLap.setCurrentText(formatString(d1.mMinute));
        mSecondLap.setCurrentText(formatString(d1.mSecond));
        mMillsecondLap.setCurrentText(formatString(d1.mMillsecond));
        //显示出之前存在
        if (LAP_INFO_LIST.isEmpty()) {
            laptext_layout.setVisibility(View.INVISIBLE);
        } else {
            laptext_layout.setVisibility(View.VISIBLE);
        }

        // A live session always shows the lap header, even with no rows yet.
        if (IS_LIVE) {
            laptext_layout.setVisibility(View.VISIBLE);
            if (IS_START) {

                btnStop.setText(R.string.stop);
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.btn_raised_stop);
                btnStop.setBackground(drawable);

                btnReset.setText(R.string.lap);

                // Advances the saved counts by the time away; the ticks started next recompute
                // both from START_TIME and START_LAP.
                TIMER_COUNT += (System.currentTimeMillis() - LEAVE_PAGE_TIME) / 10;
                LAP_TIMER_COUNT += (System.currentTimeMillis() - LEAVE_PAGE_TIME) / 10;


                initTimerTask();

                initLapTimerTask();
                // Clearing first avoids duplicating rows loaded by onCreate's readData, since the
                // list is static.
                LAP_INFO_LIST.clear();
                readData();
            } else {
                // Paused: only the blink tick restarts, and the counts stay frozen.
                initPauseTimerTask();
                LAP_INFO_LIST.clear();
                readData();
            }
        }

        Configuration localConfiguration = getResources().getConfiguration();
        if (localConfiguration.fontScale != 1) {

            localConfiguration.fontScale = 1;
            getResources().updateConfiguration(localConfiguration,
                    getResources().getDisplayMetrics());
        }

        Log.d("DEBUG", "Stopwatch-onResume");
        // Runs last so an intent-requested action sees the fully restored state.
        dealWithReadTag();

    }

    /**
     * Applies one stopwatch action requested by the intent's read_tag extra: running is paused and
     * then reset (logging the session), paused is reset, idle is started. The extra is then
     * cleared so later resumes do not repeat it.
     */
    private void dealWithReadTag() {
        readTag = this.getIntent().getBooleanExtra("read_tag", false);
        if (readTag) {
            stopwatchName = this.getIntent().getStringExtra("stopwatchName");
            if(IS_LIVE){
                if (IS_START) {
                    doingWhenPause();

                    doingWhenReset();

                } else {

                    doingWhenReset();

                }
            }else{
                doingWhenStart();
            }
            this.getIntent().putExtra("read_tag", false);
        }
    }

    /**
     * Starts the 10 ms lap tick; the null check on the timer makes repeated calls do nothing while
     * it runs.
     */
    private void initLapTimerTask() {
        if (mLapTimer == null) {
            if (mLapTimerTask == null) {
                mLapTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mLapMessage == null) {
                            mLapMessage = new Message();
                        } else {
                            mLapMessage = Message.obtain();
                        }
                        mLapMessage.what = LAP_TIMER;
                        handler.sendMessage(mLapMessage);
                    }
                };
            }
            mLapTimer = new Timer(true);
            mLapTimer.schedule(mLapTimerTask, 0, 10);
        }
    }

    /**
     * Starts the 350 ms blink tick once; destoryPauseTimerTask tears it down.
     */
    private void initPauseTimerTask() {
        if (mPauseTimer == null) {
            if (mPauseTimerTask == null) {
                mPauseTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mPauseMessage == null) {
                            mPauseMessage = new Message();
                        } else {
                            mPauseMessage = Message.obtain();
                        }
                        mPauseMessage.what = PAUSE_TIMER;
                        handler.sendMessage(mPauseMessage);
                    }
                };
            }
            mPauseTimer = new Timer(true);
            mPauseTimer.schedule(mPauseTimerTask, 0, 350);
        }
    }

    /**
     * Starts the 10 ms total-time tick once, on a daemon timer thread; with delay 0 the first tick
     * is posted at once.
     */
    private void initTimerTask() {
        if (mTimer == null) {
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            msg = new Message();
                        } else {
                            msg = Message.obtain();
                        }
                        msg.what = ACTIVE_TIMER;
                        handler.sendMessage(msg);
                    }
                };
            }
            mTimer = new Timer(true);
            mTimer.schedule(mTimerTask, 0, 10);
        }
    }

    /**
     * Pads 0 to 9 to two digits: 7 gives "07", 42 gives "42".
     */
    private String formatString(int data) {
        if (data < 10) {
            return "0" + String.valueOf(data);
        } else {
            return String.valueOf(data);
        }
    }

    /**
     * Cancels the status notification when show_icon is on, closes every registered activity, then
     * terminates the process.
     */
    private void completeExit() {
        if (mSharedPreferences.getBoolean("show_icon", true)) {
            notificationManager.cancel();
        }
        // Belows are program ending statements
        timers4MePlus.finishAll();
        System.exit(0);
    }

    /**
     * Stops the total tick: cancels task and timer, drops any queued ACTIVE_TIMER messages so no
     * stale redraw follows, and nulls both so initTimerTask can build fresh ones.
     */
    private void destoryTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            handler.removeMessages(ACTIVE_TIMER);
            mTimer = null;
        }
    }

    /**
     * Same teardown for the blink tick, dropping queued PAUSE_TIMER messages.
     */
    private void destoryPauseTimerTask() {
        if (mPauseTimerTask != null) {
            mPauseTimerTask.cancel();
            mPauseTimerTask = null;
        }
        if (mPauseTimer != null) {
            mPauseTimer.cancel();
            mPauseTimer.purge();
            handler.removeMessages(PAUSE_TIMER);
            mPauseTimer = null;
        }
    }

    /**
     * Same teardown for the lap tick, dropping queued LAP_TIMER messages.
     */
    private void destoryLapTimerTask() {
        if (mLapTimerTask != null) {
            mLapTimerTask.cancel();
            mLapTimerTask = null;
        }
        if (mLapTimer != null) {
            mLapTimer.cancel();
            mLapTimer.purge();
            handler.removeMessages(LAP_TIMER);
            mLapTimer = null;
        }
    }

    /**
     * Formats a millisecond duration as HH:MM:SS.cc; e.g. 83450 ms gives 00:01:23.45. The value is
     * cast to int, so it must stay below Integer.MAX_VALUE ms, about 24.8 days.
     */
    public static String getLapString(long lapTime) {
        int millsecond;
        int second;
        int minute;
        int hour;

        millsecond = (int) lapTime;
        hour = millsecond / 1000 / 60 / 60;
        second = millsecond / 1000;
        minute = second % 3600 / 60;
        second = second % 60;
        millsecond = millsecond % 1000 / 10;
        String millsecondShowString = formatLapTimeShowString(hour);
        String secondShowString = formatLapTimeShowString(minute);
        String minuteShowString = formatLapTimeShowString(second);
        String hourShowString = formatLapTimeShowString(millsecond);


        return millsecondShowString + ":" + secondShowString + ":"
                + minuteShowString + "." + hourShowString;
    }

    /**
     * Like getLapString without hundredths: 83450 ms gives 00:01:23.
     */
    public static String getPausedString(long lapTime) {
        int millsecond;
        int second;
        int minute;
        int hour;

        millsecond = (int) lapTime;
        hour = millsecond / 1000 / 60 / 60;
        second = millsecond / 1000;
        minute = second % 3600 / 60;
        second = second % 60;

        return formatLapTimeShowString(hour) + ":"
                + formatLapTimeShowString(minute) + ":"
                + formatLapTimeShowString(second);
    }

    /**
     * Pads single digits with a leading zero; values of 10 or more, including hours above 99, are
     * printed as they are.
     */
    public static String formatLapTimeShowString(int a) {
        if (a < 10) {
            return "0" + a;
        } else {
            return Integer.toString(a);
        }
    }

    /**
     * Reads rows from the lap file and appends them to the static list, so callers that may
     * already hold them clear the list first. If parsing throws, nothing is added and
     * mSavedLapCount keeps its value.
     */
    private void readData() {
        // Creates an empty file on first use so the stream can be opened.
        createXmlFile();
        FileInputStream is = null;
        try {
            is = new FileInputStream(FILEPATH);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        List<LapInfo> list = null;
        boolean success = false;
        try {
            list = SAXLapInfoService.readXml(is);
            success = true;
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        if (success) {
            int pauseCount = 0;
            for (int i = 0; i < list.size(); i++) {
                LapInfo lapi = list.get(i);
                // Id 0 marks a pause row, which is not counted as a lap.
                if (lapi.getId() == 0) {
                    pauseCount++;
                }
                LAP_INFO_LIST.add(lapi);
                // Numbering restarts at 1 because new ids add mSavedLapCount; e.g. three restored
                // laps make the next lap id 3 + 1 = 4.
                lAP_COUNT = 1;
            }

            mSavedLapCount = list.size() - pauseCount;
        }
    }

    /**
     * true shows a notification with the session start time, formatted by the 12/24-hour setting,
     * that opens this activity when tapped; false cancels it.
     */
    protected void updateStopWatchNotification(boolean isStart) {
        MyNotificationManager notifying = new MyNotificationManager(this);

        if (isStart) {
            String title = this.getString(R.string.stopwatch);
            String content = this.getString(R.string.start_time) + " : " + TimeFormatter.formatWithoutDate(Alarms.get24HourModeInAlarmClock(this), new Date(START_TIME));

            Intent i = new Intent(this, StopWatch.class);
            notifying.setStopWatchNotification(i, R.drawable.ic_stat_stopwatch, 2, (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), 4, title, content);

        } else {
            notifying.cancelStopWatchNotification();
        }
    }

    /**
     * Makes sure the lap file exists; an existing file is left untouched.
     */
    private void createXmlFile() {
        File f = new File(FILEPATH);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Overwrites the file with the given text; returns true on success and false on an I/O error.
     */
    private boolean writeDataToFile(String FILEPATH2, String data) {
        File f = new File(FILEPATH2);
        OutputStream fout = null;
        OutputStreamWriter writer = null;
        try {
            fout = new FileOutputStream(f);
            writer = new OutputStreamWriter(fout);
            writer.write(data);
            writer.close();
            fout.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer also closes the stream beneath it; the stream is closed directly
            // only if the writer was never created.
            try {
                if (writer != null) {
                    writer.close();
                } else if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Empties the lap file rather than deleting it.
     */
    protected void cleanFileData() {
        File f = new File(FILEPATH);
        if (f.exists()) {
            writeDataToFile(FILEPATH, "");
        }
    }

    /**
     * Posts code 4 messages to the handler at a fixed interval set in minutes; e.g. the default 1
     * gives 60,000 ms. The stored value must be at least 1, since Timer.schedule rejects a zero
     * period.
     */
    private void startWearNotification() {
        int time = this.mSharedPreferences.getInt("wear_notification_interval_stopwatch", 1);
        time = time * 60 * 1000;
        if (mWearTimer != null) {
            mWearTimer.cancel();
        }

        // A non-daemon timer, replacing any previous one so only one repeats at a time.
        mWearTimer = new Timer(false);
        mWearTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg;

                msg = new Message();

                msg.what = 4;

                handler.sendMessage(msg);

            }

        }, 0, time);

    }

    /**
     * Replaces the last row, which must be the placeholder pause row added by doingWhenPause; the
     * list must not be empty, or remove(-1) throws.
     */
    protected void updatePauseLapListItem(int id, long LapTime, int gapTime) {
        LapInfo lapi = new LapInfo(id, LapTime, gapTime);

        LAP_INFO_LIST.remove(LAP_INFO_LIST.size() - 1);
        LAP_INFO_LIST.add(lapi);
        lapAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a pause row; with id 0 and time 0 the adapter shows a plain pause marker until
     * resuming fills in the length.
     */
    protected void addPauseItem(int id, long timeGap, int pausecount) {
        LapInfo lapi = new LapInfo(id, timeGap, pausecount);

        LAP_INFO_LIST.add(lapi);
        lapAdapter.notifyDataSetChanged();

    }

    /**
     * Adds a lap numbered after the restored ones and shows the lap header.
     */
    private void addItem(int count, Long LapTime, long TotalTime) {
        LapInfo lapi = new LapInfo(mSavedLapCount + count, LapTime, TotalTime);
        LAP_INFO_LIST.add(lapi);
        lapAdapter.notifyDataSetChanged();

        if (LAP_INFO_LIST.isEmpty()) {
            laptext_layout.setVisibility(View.INVISIBLE);
        } else {
            laptext_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the elapsed total as a countdown timer in whole seconds; e.g. TIMER_COUNT 12345
     * becomes 123 s. Less than one second is refused with a toast, as is any failure from the
     * insert.
     */
    public void addAlarm() {
        if ((TIMER_COUNT / 100) <= 0) {
            Toast.makeText(this,
                    R.string.failed_insert_stopwatch_timer,
                    Toast.LENGTH_LONG).show();
        } else {
            long now = System.currentTimeMillis();
            AlarmInfo alarminfo = new AlarmInfo(

                    timers4MePlus.getCategoryById(EnumManager.EnumCategory.TIMER.getValue()), 0,
                        -1, null, getApplicationContext().getResources()
                    .getString(R.string.stopwatch_timer),
                                            1800, 1800, "Default",
                                            true, EnumManager.AlarmStatus.STOP, now / 1000, 0, 0, null,
                                            null, 0, 0, -1);
            alarminfo.setTotalTime((int) (TIMER_COUNT / 100));
            alarminfo.setRemainTime((int) (TIMER_COUNT / 100));

            TimerManager myTimerManager = new TimerManager(this);

            try {
                myTimerManager.qucikAddAlarm(alarminfo);
                Toast.makeText(this, this.getString(R.string.success) + this.getString(R.string.save_as_timer),
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this,
                        R.string.failed_insert_stopwatch_timer,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pauses: records the pause start, swaps the fast ticks for the blink, adds a placeholder
     * pause row, saves the list and removes the notification.
     */
    private void doingWhenPause() {
        PAUSE_START_TIME = System.currentTimeMillis();
        IS_START = false;
        updateBooleanValue();
        btnStop.setText(R.string.start);
        if (ThemeSettings.themeID) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.btn_raised_start_day);
            btnStop.setBackground(drawable);
        } else {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.btn_raised_start);
            btnStop.setBackground(drawable);
        }

        btnReset.setText(R.string.reset);

        destoryTimerTask();
        destoryLapTimerTask();
        initPauseTimerTask();
        Editor editor = mStopWatchPref.edit();
        // Committed now because the resume path reads the pause start back from preferences.
        editor.putLong("PAUSE_START_TIME", PAUSE_START_TIME);
        editor.commit();
        addPauseItem(0, 0, PAUSE_COUNT);
        writeLapDataToFile();
        if (mSharedPreferences.getBoolean(
                STOP_WATCH_SHOW_ICON_IN_STATUS_BAR, true)) {
            updateStopWatchNotification(false);
        } else {
            updateStopWatchNotification(false);
        }
    }

    /**
     * Starts a new session. START_TIME is set after the timers start, but ticks are handled on
     * this same main thread, so none is processed before it is set.
     */
    private void doingWhenStart() {
        PAUSE_START_TIME = 0;
        btnStop.setText(R.string.stop);
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.btn_raised_stop);
        btnStop.setBackground(drawable);

        btnReset.setText(R.string.lap);
        mTotalMillsecond.setVisibility(View.VISIBLE);
        IS_START = true;
        IS_LIVE = true;
        updateBooleanValue();
        initTimerTask();
        initLapTimerTask();
        START_TIME = START_LAP = System.currentTimeMillis();

        if (mSharedPreferences.getBoolean(
                STOP_WATCH_SHOW_ICON_IN_STATUS_BAR, true)) {
            updateStopWatchNotification(true);
        } else {
            updateStopWatchNotification(false);
        }
    }

    /**
     * Ends the session. Logging comes first because insertStopWatchLog reads START_TIME and
     * TIMER_COUNT and the lap count is read from the file, all cleared below.
     */
    private void doingWhenReset() {
        timers4MePlus.myDataBaseAdapter
                .insertTimerLogInfo(insertStopWatchLog(getSaveLapCount(), getAllLapString(LAP_INFO_LIST),stopwatchName));
        PAUSE_TIME_T = 0;
        PAUSE_TIME_TT = 0;

        START_TIME = 0;
        LAP_INFO_LIST.clear();

        mSavedLapCount = 0;
        lapAdapter.notifyDataSetChanged();
        // 清理日记信息
        cleanFileData();

        if (LAP_INFO_LIST.isEmpty()) {
            laptext_layout.setVisibility(View.INVISIBLE);
        } else {
            laptext_layout.setVisibility(View.VISIBLE);
        }
        mTotalMillsecond.setVisibility(View.VISIBLE);
        destoryTimerTask();
        destoryLapTimerTask();
        destoryPauseTimerTask();
        PAUSE_START_TIME = 0;
        PAUSE_TIME = 0;
        PAUSE_COUNT = 0;
        // Flags are saved at once so a back press or resume sees the idle state.
        IS_LIVE = false;
        IS_START = false;
        updateBooleanValue();
        lAP_COUNT = 1;
        TIMER_COUNT = 0;
        LAP_TIMER_COUNT = 0;
        PRE_TIMER_COUNT = 0;
        mTotalSecond.setCurrentText("00");
        mTotalHour.setCurrentText("00");
        mTotalMinute.setCurrentText("00");
        mTotalMillsecond.setCurrentText("00");

        mSecondLap.setCurrentText("00");
        mHourLap.setCurrentText("00");
        mMinuteLap.setCurrentText("00");
        mMillsecondLap.setCurrentText("00");
    }

    /**
     * Insert stop watch log.
     *
     * @param mLapCount the m lap count
     * @param string    the string
     * @param name      the stopwatch name
     * @return the timer log info
     */
    public static TimerLogInfo insertStopWatchLog(int mLapCount,
                                                  String string,String name) {
        // Builds the log entry from the static session state at call time: start from START_TIME,
        // end now, duration as TIMER_COUNT in centiseconds, and the lap count and lap XML in the
        // snooze and lap fields.
        long now = System.currentTimeMillis();
        TimerLogInfo timerLogInfo = new TimerLogInfo();
        timerLogInfo.setTimerID(-2);
        timerLogInfo.setIconUri(null);
        timerLogInfo.setCategoryId(19);
        timerLogInfo.setLabelColor(-1);
        // An empty or null name falls back to the localized stopwatch label.
        if (TextUtils.isEmpty(name)) {
            timerLogInfo.setTimerLabel(context.getString(R.string.stopwatch));
        }else{
            timerLogInfo.setTimerLabel(name);
        }
        timerLogInfo.setStartTimestamp(new Date(START_TIME));
        timerLogInfo.setEndTimestamp(new Date(now));
        timerLogInfo.setPlannedDuration((int) TIMER_COUNT);

        timerLogInfo.setSnoozeDuration(mLapCount);// count of lap
        timerLogInfo.setDismissDuration(0);
        timerLogInfo.setPausedTime(0);
        timerLogInfo.setStopwatchLap(string);

        return timerLogInfo;
    }

    /**
     * Serializes rows as lapdatas with one lapdata element per row, carrying an id attribute and
     * lapname, laptime and gaptime text; this is what the lap file holds and what readData parses
     * back. Serializer failures become unchecked exceptions.
     */
    public static String getAllLapString(List<LapInfo> LapData) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "lapdatas");
            int count = LapData.size();
            for (int i = 0; i < count; i++) {
                serializer.startTag("", "lapdata");
                serializer.attribute("", "id",
                        String.valueOf(LapData.get(i).getId()));
                serializer.startTag("", "lapname");
                // String.valueOf turns a null name into the text "null", which the adapter treats
                // as no name.
                serializer.text(String.valueOf(LapData.get(i).getLapName()));
                serializer.endTag("", "lapname");
                serializer.startTag("", "laptime");
                serializer.text(String.valueOf(LapData.get(i).getLapTime()));
                serializer.endTag("", "laptime");
                serializer.startTag("", "gaptime");
                serializer.text(String.valueOf(LapData.get(i).getGapTime()));
                serializer.endTag("", "gaptime");
                serializer.endTag("", "lapdata");
            }
            serializer.endTag("", "lapdatas");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rewrites the whole lap file from the current list.
     */
    private void writeLapDataToFile() {
        createXmlFile();
        writeDataToFile(FILEPATH,
                getAllLapString(LAP_INFO_LIST));
    }

    /**
     * Counts lap rows (id not 0) in the lap file, stores the count in mSavedLapCount and returns
     * it; if parsing throws, the previous count is returned.
     */
    private int getSaveLapCount() {
        createXmlFile();
        FileInputStream is = null;
        try {
            is = new FileInputStream(FILEPATH);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        List<LapInfo> list = null;
        boolean success = false;
        try {
            list = SAXLapInfoService.readXml(is);
            success = true;
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        if (success) {
            int pauseCount = 0;
            for (int i = 0; i < list.size(); i++) {
                LapInfo lapi = list.get(i);
                if (lapi.getId() == 0) {
                    pauseCount++;
                }
            }

            mSavedLapCount = list.size() - pauseCount;
        }
        return mSavedLapCount;
    }

    /**
     * commit is synchronous, so onKeyDown reads the new running flag at once.
     */
    private void updateBooleanValue() {
        Editor editor = mStopWatchPref.edit();
        editor.putBoolean("STOPWATCH_IS_LIVE", IS_LIVE);
        editor.putBoolean("STOPWATCH_IS_START", IS_START);
        editor.commit();
    }

    /**
     * Holds one duration split into hours, minutes, seconds and hundredths for display.
     */
    private static class StopWatchData {
        public int mHour;
        public int mMinute;
        public int mSecond;
        public int mMillsecond;

        public StopWatchData() {
        }
    }

    /**
     * List adapter over the lap rows: lap rows show a label, the lap time and the gap time, pause
     * rows a single pause label.
     */
    public static class Adapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        List<LapInfo> lapList = new ArrayList<LapInfo>();

        public Adapter(Context context, List<LapInfo> lst) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            this.lapList = lst;
            this.context = context;
        }

        @Override
        public int getCount() {
            return lapList.size();
        }

        @Override
        public Object getItem(int position) {
            return lapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Pause rows report id 0.
            return ((LapInfo) getItem(position)).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LapInfo item = (LapInfo) getItem(position);

            ViewHolder holder;

            // Views are recycled through a ViewHolder; backgrounds are reapplied for new and
            // recycled views alike, because a recycled view may land on a row of the other parity.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.stop_watch_list_view_item, parent, false);
                holder = new ViewHolder();
                holder.lapTextLayout = (LinearLayout) convertView.findViewById(R.id.layTextLayout);
                holder.lapNumberLayout = (LinearLayout) convertView.findViewById(R.id.lapNumberLayout);
                holder.countTimeTextView = (TextView) convertView.findViewById(R.id.laptext);
                holder.lapNumberTextView = (TextView) convertView.findViewById(R.id.lapnumber);
                holder.lapTimeTextView = (TextView) convertView.findViewById(R.id.lapTimetext);
                convertView.setTag(holder);

                // Alternating row colours by position; the day theme also sets the text colours
                // and selector backgrounds.
                if (position % 2 == 0) {
                    if (ThemeSettings.themeID) {
                        convertView.setBackgroundResource(R.color.stopwatch_day_item1);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.countTimeTextView, context);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.lapNumberTextView, context);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.lapTimeTextView, context);
                        holder.lapNumberLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector1);
                        holder.lapTextLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector1);
                    } else {
                        convertView.setBackgroundResource(R.color.stopwatch_item1);
                    }
                } else {
                    if (ThemeSettings.themeID) {
                        convertView.setBackgroundResource(R.color.stopwatch_day_item2);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.countTimeTextView, context);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.lapNumberTextView, context);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.lapTimeTextView, context);
                        holder.lapNumberLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector2);
                        holder.lapTextLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector2);
                    } else {
                        convertView.setBackgroundResource(R.color.stopwatch_item2);
                    }
                }

            } else {
                holder = (ViewHolder) convertView.getTag();

                if (position % 2 == 0) {
                    if (ThemeSettings.themeID) {
                        convertView.setBackgroundResource(R.color.stopwatch_day_item1);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.countTimeTextView, context);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.lapNumberTextView, context);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.lapTimeTextView, context);
                        holder.lapNumberLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector1);
                        holder.lapTextLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector1);
                    } else {
                        convertView.setBackgroundResource(R.color.stopwatch_item1);
                    }
                } else {
                    if (ThemeSettings.themeID) {
                        convertView.setBackgroundResource(R.color.stopwatch_day_item2);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.countTimeTextView, context);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.lapNumberTextView, context);
                        ThemeSettings.setStopWatchTotalTimeTextColor(holder.lapTimeTextView, context);
                        holder.lapNumberLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector2);
                        holder.lapTextLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector2);
                    } else {
                        convertView.setBackgroundResource(R.color.stopwatch_item2);
                    }
                }
            }


            // Lap row: the label is "Lap N :" when unnamed, else the id followed by the name, and
            // both times are formatted by getLapString.
            if (item.getId() != 0) {
                holder.lapNumberLayout.setVisibility(View.VISIBLE);
                if (item.getLapName() == null || item.getLapName().equals("null")) {
                    holder.lapNumberTextView.setText(context.getString(R.string.lap) + " " + item.getId() + " :");
                } else {
                    holder.lapNumberTextView.setText(item.getId() + " " + item.getLapName());
                }

                holder.lapTimeTextView.setText(getLapString(item.getLapTime()));
                holder.countTimeTextView.setText(getLapString(item.getGapTime()));
                holder.countTimeTextView.setVisibility(View.VISIBLE);
                convertView.setId(item.getId());
                convertView.setTag(-1, item.getId());
            } else {

                // Pause row: a lap time of 0 means the pause is still running; otherwise the
                // stored pause length is shown without hundredths.
                holder.lapNumberLayout.setVisibility(View.GONE);
                if (item.getLapTime() == 0) {
                    holder.lapTimeTextView.setText("------" + context.getString(R.string.pause).toString() + "-----");
                } else {
                    holder.lapTimeTextView.setText("-----" + context.getString(R.string.paused).toString() + " : " + getPausedString(item.getLapTime()) + "-----");
                }

                holder.countTimeTextView.setVisibility(View.GONE);
                convertView.setTag(-1, item.getId());
            }
            return convertView;
        }

        /**
         * Cached child views of one row.
         */
        static class ViewHolder {
            public LinearLayout lapTextLayout;
            LinearLayout lapNumberLayout;
            TextView lapNumberTextView;
            TextView lapTimeTextView;
            TextView countTimeTextView;
            public LinearLayout stopWatchLapLinear;
        }
    }
}
