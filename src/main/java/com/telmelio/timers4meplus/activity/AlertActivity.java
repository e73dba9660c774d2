/*
 * Shows the full-screen alarm alert, plays the alarm tone and vibration, and ends the alert by a
 * snooze or a dismiss. onCreate reads the Alarm parcel, works out the snooze minutes, the ring
 * length and whether the next computed alarm falls on today's day of month, registers the
 * broadcast receiver and records a provisional snooze alert. onResume restores the remaining
 * snooze count, builds either button or swipe controls, starts text-to-speech for the label and
 * calls playAlarm. From there a ring timer, a completion listener, keys, touches, the home button
 * or a broadcast all lead into snooze or dismiss, and both of those end with finish. onPause saves
 * the snooze count under the alarm id key in shared preferences so a later alert of the same alarm
 * continues from it.
 */
package com.telmelio.timers4meplus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.broadcast.HomeWatcher;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.DeviceInfo;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Alarm Clock alarm alert: shows the alarm and plays the alarm tone.
 */
public class AlertActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    /**
     * Shared preference key holding the current alarm id as a string; onResume and the clock-close
     * path in onCreate set it, and onPause reads and writes the remaining snooze count under it.
     */
    public static String ALARMID;
    /**
     * Dialog id passed to showDialog; onCreateDialog builds the snooze-time picker only for this
     * id.
     */
    private static final int CHOOSE_SNOOZE_TIME_DIALOG = -1;
    /**
     * Shared by every instance: the first alert created while it is true sets it false, any alert
     * created while it is false snoozes at once in onCreate, and onDestroy sets it back to true.
     */
    private static boolean ALLOW_ACTIVITY_ACTIVE = true;
    /**
     * Minimum horizontal travel in pixels before a swipe on the dismiss or snooze strip counts as
     * an action.
     */
    static final int MIN_DISTANCE = 180;
    private MyMusicManager mMusicManager;
    private MyNotificationManager mNotificationManager;
    /**
     * Ends the ring after the configured duration or after one play of a content tone; it is
     * cancelled and replaced on each scheduling and cancelled by stopAlarmAndVibrate.
     */
    private Timer mTimer;
    // Receiver for alarm killed, snooze and dismiss broadcasts
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The snooze and dismiss actions act on whatever alarm is showing; any other
            // registered action, which here can only be alarm_killed, acts only when the parcel's
            // id matches the shown alarm, and dismisses with killed true so the sound is not
            // stopped here.
            if (action.equals("com.telmelio.timers4meplus.ALARM_SNOOZE")) {
                snooze();
            } else if (action.equals("com.telmelio.timers4meplus.ALARM_DISMISS")) {
                mSnoozeCount = -1;
                dismiss(false);
            } else {
                Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");
                if (alarm != null && mAlarm.id == alarm.id) {
                    mSnoozeCount = -1;
                    dismiss(true);
                }
            }
        }
    };
    // Current alarm parameters set by activity creator, used for snoozing and dismissing
    protected Alarm mAlarm;
    /**
     * Tone taken from mAlarm.alert in playAlarm; ringOnce reads it to choose between a completion
     * listener and a timer, so playAlarm must assign it before ringOnce runs.
     */
    private Uri mAlertUri;
    private HomeWatcher mHomeWatcher;
    private TextView mLabelText;
    /**
     * Snoozes left for this alarm. Each snooze path lowers it, -1 marks the alert as finished, and
     * onPause stores it under ALARMID unless it is negative or the alert is for today.
     */
    private int mSnoozeCount;
    /**
     * False when the ring duration is zero, so the tone and the vibration play once instead of
     * repeating.
     */
    private boolean mIsLooping = true;
    /**
     * Snooze length in minutes. -1 disables the snooze controls, 0 makes the snooze controls open
     * the picker dialog, and snooze() treats 0 as 5 minutes.
     */
    private int mSnoozeTime;
    /**
     * Taken from the launching intent; when false, onResume neither starts text-to-speech nor
     * plays the alarm, and the speech callbacks do not start it either.
     */
    private boolean mIsPlayAlarm = true;
    private TextToSpeech mSpeech;
    private Button mSnoozeButton;
    private TelephonyManager mTelephoneManager;
    private TextView mAlertTimeText;
    private RelativeLayout mLayoutAlertNowtime;
    private TextView mSnoozeText;
    /**
     * Alarm volume scaled from the 0 to 100 range stored on the alarm to 0.0 to 1.0, for example
     * 80 becomes 0.8; zero skips playback entirely.
     */
    private float mVolume;
    private ImageView mCustomImage;
    /**
     * True when the day of month of the next computed alarm time equals today's day of month. It
     * switches snooze to the stored alarm time, fixes the ring length at 30 seconds and skips the
     * once-only reschedule and the saved snooze count.
     */
    boolean mIsToday;
    private Vibrator mVibrator;
    private TextView mNowDate;
    private TextView mNowTime;
    /**
     * Touch positions saved on ACTION_DOWN and ACTION_UP; the dismiss strip stores view-relative x
     * while the snooze strip stores raw screen x.
     */
    private float mXDown;
    private float mXUp;
    private int mScreenWidth;
    private SharedPreferences mSharedPreferences;
    private boolean mIs24HoursFormat;
    /**
     * Ring length in milliseconds; zero means the tone plays once and ringOnce decides what
     * follows.
     */
    private long mRingtoneDuration;
    private LinearLayout mTitleLinearLayout;
    /**
     * Wake lock used during the lifetime of this activity.
     */
    private final AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
    private Timers4MePlus timers4MePlus;
    private TimerManager mTimerManager;
    private TextView mAmPmTxt;
    /**
     * Created once per activity instance, so setContent always shows the time and date at which
     * this instance was built, including after onNewIntent.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private ThrowAwayAlarm mThrowAwayAlarm;
    /**
     * Set by any key press, any touch on a swipe strip and a press of either button; once true, a
     * later playAlarm call starts neither vibration nor sound.
     */
    private boolean isDismissed = false;

    // Decode the Image through file, inSampleSize is calculate according to the
    // value of
    // REQUIRED_SIZE
    private Bitmap decodeFile(File f) {
        // Decodes in two passes: the first reads only the bounds, the second decodes with a
        // power-of-two inSampleSize. Any IOException, including a missing file, leaves the result
        // null.
        Bitmap bitmap = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory,
            // which is why the file is opened a second time below.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // Find the correct scale value. It should be the power of 2
            final int REQUIRED_SIZE = 1080;
            int scale = 1;
            // The larger side is scaled toward 1080. For a 4000x3000 image, 1080/4000 = 0.27,
            // log(0.27)/log(0.5) ≈ 1.89 rounds to 2, so scale = 4 and the decoded image is
            // 1000x750.
            if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
                double tempVal = Math.max(o.outHeight, o.outWidth);

                // Rounding the base-one-half logarithm can pick the smaller power of two, so the
                // decoded side may stay above 1080; images within 1080 on both sides keep scale 1.
                double putValue = REQUIRED_SIZE / tempVal;
                tempVal = Math.log(putValue) / Math.log(0.5);
                int scaleTemp = (int) Math.round(tempVal);
                scale = (int) Math.pow(2, scaleTemp);
            }

            // Decode the required scaled size
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Only the sample size is set on the second options object, so the full image is
            // decoded at the reduced size.
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * killed is true only for the alarm_killed broadcast, where the sound is not stopped here.
     * Every path starts a linked timer when trigger mode is 1, reschedules or disables a today
     * alert, writes a log row, clears the snooze alert, schedules the next alert and finishes.
     */
    private void dismiss(boolean killed) {
        if (!killed) {
            stopAlarmAndVibrate();
            Log.d("SSS", "stopPlaying called.");
        }
        // A failed start of the linked timer, for example one that has been removed, is reported
        // with a toast and the dismiss still completes.
        if (mAlarm.getTriggerMode() == 1) {
            // Trigger the timer
            int timerId = mAlarm.getTriggerTimer();
            try {
                mTimerManager.startTimer(timerId);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.timer_missing), Toast.LENGTH_LONG).show();
            }
        }
        // For a non-repeating alarm each call disables it; for a repeating one each call stores a
        // newly calculated next time.
        if (mIsToday) {
            updateAlarmWithSkipOnce(mAlarm);
            updateAlarmWithSkipOnce(mAlarm);
        }
        // The log row must be written before finish, while mAlarm still holds the alert's values.
        insertTimerLog();
        // Clears the provisional snooze alert saved in onCreate, so a dismissed alarm does not
        // come back as a snooze.
        Alarms.disableSnoozeAlert(AlertActivity.this, mAlarm.id);
        Alarms.setNextAlert(AlertActivity.this);
        finish();
    }

    // Find the button and set the onclick listener
    private void findButtonAndSetOnClickListener() {
        // Builds the button controls; it reads mSnoozeTime and mSnoozeCount, so onCreate and
        // onResume must have set them first.
        Button dissmissButton = (Button) findViewById(R.id.btnDissmiss);
        ThemeSettings.setDissmissBtnBackGround(dissmissButton, timers4MePlus);
        mSnoozeButton = (Button) findViewById(R.id.btnSnooze);

        dissmissButton.setOnClickListener(v -> {
            // Setting mSnoozeCount to -1 before dismiss makes onPause drop the saved count for
            // this alarm.
            isDismissed = true;
            mSnoozeCount = -1;
            dismiss(false);
            Log.d("SSS", "dismiss: " + mAlarm.id);
            // A throw-away alarm is deleted after it has been dismissed, using the list kept by
            // ThrowAwayAlarm in the app's shared preferences.
            int ThrowAwayAlarms[] = mThrowAwayAlarm.getThrowAwayAlarmList();
            boolean isThrowAwayAlarm = mThrowAwayAlarm.isThrowAwayAlarm(mAlarm.id, ThrowAwayAlarms);
            if (isThrowAwayAlarm) {
                Alarms.deleteAlarm(AlertActivity.this, mAlarm.id);
            }
            // Repeating alarms, by weekday or by repeat mode, are switched back on after the
            // dismiss so their next occurrence stays active.
            if (mAlarm.daysOfWeek.isRepeatSet() || mAlarm.repeatMode != 0) {
                Alarms.enableAlarm(getApplicationContext(), mAlarm.id, true);
            }
            NotificationManagerCompat.from(this).cancel(7);
        });

        // With snooze disabled the button stays visible but cannot be pressed.
        if (mSnoozeTime == -1) {
            mSnoozeButton.setEnabled(false);
        } else {
            mSnoozeButton.requestFocus();
            mSnoozeButton.setOnClickListener(v -> {
                isDismissed = true;
                // A snooze time of 0 defers the choice to the picker dialog, whose selection calls
                // snooze.
                if (mSnoozeTime == 0) {
                    showDialog(CHOOSE_SNOOZE_TIME_DIALOG);
                } else if (mSnoozeCount > 0) {
                    // When no snoozes remain the press does nothing; onResume hides the button in
                    // that case. For a today alert the count goes to -1 so onPause does not keep
                    // it.
                    mSnoozeCount--;
                    if (mIsToday) {
                        mSnoozeCount = -1;
                    }
                    snooze();
                }
            });
        }
    }

    /**
     * Insert the timer log information to database.
     *
     * @param timerLogInfo the timer log information to be inserted
     */
    private void insertTimerLogInfo(TimerLogInfo timerLogInfo) {
        // Insert the timer log info to database
        ((Timers4MePlus) getApplicationContext()).myDataBaseAdapter.insertTimerLogInfo(timerLogInfo);
    }

    /**
     * Plays only when the phone is idle or the alarm allows ringing during calls; otherwise
     * nothing starts and no end timer is set. Vibration, the wear notification and the tone are
     * each gated separately, and the end of the ring is then handed to a timer or to ringOnce.
     */
    private void playAlarm() {
        if (mRingtoneDuration == 0) {
            mIsLooping = false;
        }
        // Both onResume and the speech callbacks call this; the stopAlarmAndVibrate call in
        // onResume and the stopPlaying in onInit keep the tone from being played by two players at
        // once.
        if (mTelephoneManager.getCallState() == TelephonyManager.CALL_STATE_IDLE || mAlarm.ringInPhoneCall) {
            if (mAlarm.vibrate && !isDismissed) {
                // Vibrator repeat index: 0 repeats the pattern from its start, -1 plays it once.
                // Each pattern alternates a delay before vibrating, an on time and an off time in
                // milliseconds.
                int pausesCount = mIsLooping ? 0 : -1;
                int patternIndextemp = mSharedPreferences.getInt("alarm_clock_vibrate_pattern", 0);
                switch (patternIndextemp) {
                    case 1: {
                        mVibrator.vibrate(new long[]{1000, 1500, 500, 2500}, pausesCount);
                        break;
                    }
                    case 2: {
                        mVibrator.vibrate(new long[]{300, 200, 150, 300}, pausesCount);
                        break;
                    }
                    default: {
                        mVibrator.vibrate(new long[]{500, 500, 400, 600}, pausesCount);
                        break;
                    }
                }
            }
            // Uses notification id 7, the same id that stopAlarmAndVibrate and the dismiss paths
            // cancel.
            if (mSharedPreferences.getBoolean("wear_notification_enable_timer", true)) {
                mNotificationManager.wearNotification(null, getString(R.string.alarm), getString(R.string.time_is_up), R.drawable.ic_alarm, 7, mAlarm.vibrate, true, "ALARM", mAlarm.id);
            }
            // Play the according to mode
            if (mAlarm.ringInSilent || !isInSilentMode()) {
                // Silent and vibrate ringer modes suppress the tone unless the alarm has
                // ringInSilent set; vibration above is not affected by the ringer mode.
                if (mAlarm.alert != null && !mAlarm.silent) {
                    mAlertUri = mAlarm.alert;
                    // A zero volume or a Silent tone only skips playback; the end timer or
                    // ringOnce below is still set up.
                    if (!(mVolume == (0)) && !mAlertUri.toString().equals("Silent") && !isDismissed) {
                        if (mAlertUri.toString().equals("Default")) {
                            mMusicManager.playDefaultMusic(mVolume, mIsLooping, mAlarm.ringFadein);
                        } else {
                            if (mAlertUri.toString().equals("Silent")) {
                                return;
                            }
                            mMusicManager.playMusic(mAlertUri.toString(), mVolume, mIsLooping, mAlarm.ringFadein);
                        }
                    }
                    // After mRingtoneDuration the ring ends by itself: with snoozes left it uses
                    // one and snoozes, otherwise it dismisses. For example, ringDuration 60 with 2
                    // snoozes left stops after 60000 ms and leaves 1.
                    if (mRingtoneDuration != 0) {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        // Any previous timer is cancelled first so only one end action is pending.
                        // The task runs on the Timer's own thread, not on the main thread.
                        mTimer = new Timer(false);
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                stopAlarmAndVibrate();
                                // The snooze count is checked at the moment the timer fires, so
                                // changes made by keys or touches in the meantime are honoured.
                                if (mSnoozeCount > 0) {
                                    mSnoozeCount--;
                                    snooze();
                                } else {
                                    mSnoozeCount = -1;
                                    dismiss(false);
                                }
                            }
                        }, mRingtoneDuration);
                    } else {
                        // A zero ring duration means no timeout; the tone plays once and its end
                        // triggers the same snooze or dismiss choice.
                        ringOnce();
                    }
                }
            }
        }
    }

    private void releaseLocks() {
        alarmAlertWakeLock.release();
    }

    /**
     * Non-content tones end through a completion listener that removes itself after it runs;
     * content tones end through a timer set to the tone's duration. In both, a stored
     * clock_no_suto_snooze of 0 always dismisses.
     */
    private void ringOnce() {
        // This is a simple way to stop playing alarm and execute dismiss or snooze without destroying activity life cycle .
        if (!mAlertUri.toString().contains("content://")) {
            // Reads mAlertUri, so playAlarm must have set it; the home-button path in onCreate
            // also calls this.
            mMusicManager.setOnCompletionListener(mp -> {
                stopAlarmAndVibrate();
                // The preference defaults to 1, so unless it is set to 0 the remaining snooze
                // count decides between snooze and dismiss.
                if (mSharedPreferences.getInt("clock_no_suto_snooze", 1) == 0) {
                    dismiss(false);
                } else if (mSnoozeCount > 0) {
                    mSnoozeCount--;
                    snooze();
                } else {
                    mSnoozeCount = -1;
                    dismiss(false);
                }
                mMusicManager.removeOnCompletionListener();
            });
        } else {
            // The timer is rebuilt so the earlier ring-duration task cannot also fire.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer(false);
            try {
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stopAlarmAndVibrate();
                        if (mSharedPreferences.getInt("clock_no_suto_snooze", 1) == 0) {
                            dismiss(false);
                        } else if (mSnoozeCount > 0) {
                            mSnoozeCount--;
                            snooze();
                        } else {
                            mSnoozeCount = -1;
                            dismiss(false);
                        }
                    }
                }, mMusicManager.getDuration(mAlertUri.toString()));
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                // If the tone's duration cannot be read, no timer task is scheduled and nothing
                // here ends the ring.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a bitmap rotated by degree; if creating it runs out of memory, the input bitmap is
     * returned unrotated.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;

        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // createBitmap can also return the source itself, and that case is covered by the identity
        // check below.
        if (returnBm == null) {
            returnBm = bm;
        }
        // The source is recycled only when a separate bitmap was produced, so callers must use the
        // returned bitmap and not keep the one passed in.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /*
     * set the button layout gone
     */
    private void setButtonLayoutGone() {
        LinearLayout btnlayout = (LinearLayout) findViewById(R.id.btnlayout);
        btnlayout.setVisibility(View.GONE);
    }

    /**
     * Fills the views from mAlarm and mCalendar; findViews must run first. The picture order is
     * the alarm's own photo, then the category's large icon file, then the built-in category icon.
     */
    private void setContent() {
        if (ThemeSettings.themeID) {
            mCustomImage.setBackgroundColor(Color.WHITE);
        }
        // initial time format
        int hour = mCalendar.get(Calendar.HOUR);
        // Calendar.HOUR gives 0 for noon and midnight, which the 12-hour display shows as 12.
        if (hour == 0) hour = 12;
        int minutes = mCalendar.get(Calendar.MINUTE);
        // initial date format
        int nowdayOfmonth = mCalendar.get(Calendar.DAY_OF_MONTH);
        int nowmonth = mCalendar.get(Calendar.MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, and getWeekdays holds the names at indexes 1 to
        // 7, so after subtracting 1 days[0] is Sunday.
        int nowdayOfweek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        String days[] = new String[7];
        // shouldn't use DateFormat.getDateInstance(DateFormat.FULL).format(date)
        // because of the different system locale the format of the date is
        // different
        final String[] amazingMonths = new DateFormatSymbols().getWeekdays();// week
        final String[] amazingMonths1 = new DateFormatSymbols()
                .getShortMonths();
        // get week
        days[0] = amazingMonths[1];
        // Copies the locale's weekday names into a 0-based array so the 0 to 6 value from
        // DAY_OF_WEEK minus 1 can index it.
        days[1] = amazingMonths[2];
        days[2] = amazingMonths[3];
        days[3] = amazingMonths[4];
        days[4] = amazingMonths[5];
        days[5] = amazingMonths[6];
        days[6] = amazingMonths[7];
        // get month
        String months[] = {amazingMonths1[0], amazingMonths1[1],
                amazingMonths1[2], amazingMonths1[3], amazingMonths1[4],
                amazingMonths1[5], amazingMonths1[6], amazingMonths1[7],
                amazingMonths1[8], amazingMonths1[9], amazingMonths1[10],
                amazingMonths1[11]};

        // set time format content
        if (mIs24HoursFormat) {
            // In 24-hour mode the AM/PM text is hidden and the hour is replaced by HOUR_OF_DAY, so
            // 14:05 shows as 14:05 instead of 2:05.
            mAmPmTxt.setVisibility(View.INVISIBLE);
            hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        }

        // The text is only ever set to PM here; before noon the label keeps the text it already
        // has.
        if (mCalendar.get(Calendar.HOUR_OF_DAY) >= 12) mAmPmTxt.setText("PM");
        mNowTime.setText(String.format("%d:%s", hour,
                TimeFormatter.getDoubleTime(minutes)));

        // set date format content
        mNowDate.setText(String.format("%s, %s %d", days[nowdayOfweek],
                months[nowmonth], nowdayOfmonth));

        // set alert label
        mLabelText.setText(mAlarm.getLabelOrDefault(this));

        // set the custom picture first, then the category icon, then the default category icon
        int category = mAlarm.categoryId;
        // The category's large icon path is read in every case, before the alarm's own photo is
        // checked.
        Category categoryItem = timers4MePlus.getCategoryById(category);
        String customImagePath = mAlarm.photoRealpathString;
        String customIconPath = categoryItem.getLargeIconUri();
        // The path must name an existing file; otherwise the next source is tried.
        if (customImagePath != null && new File(customImagePath).exists()) {
            Bitmap bitmap;
            try {
                // A null result from decodeFile makes getHeight throw, and the catch then leaves
                // the image view as it was.
                bitmap = decodeFile(new File(customImagePath));
                int imageH = bitmap.getHeight();
                int imageW = bitmap.getWidth();
                int screenWidth = this.getWindowManager().getDefaultDisplay()
                        .getWidth();
                int screenHeight = this.getWindowManager().getDefaultDisplay()
                        .getHeight();
                // Images larger than the screen in either direction are cropped to fill; smaller
                // ones are fitted whole.
                if (imageH > screenHeight || imageW > screenWidth) {
                    mCustomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    mCustomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                int degree = PublicFunction.getBitmapDegree(customImagePath);
                bitmap = rotateBitmapByDegree(bitmap, degree);
                mCustomImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (customIconPath != null && new File(customIconPath).exists()) {
            Bitmap bitmap;
            try {
                // Category icons are rotated like photos, using the orientation read by
                // PublicFunction.getBitmapDegree.
                bitmap = decodeFile(new File(customIconPath));
                int degree = PublicFunction.getBitmapDegree(new File(customIconPath)
                        .getAbsolutePath());
                bitmap = rotateBitmapByDegree(bitmap, degree);
                mCustomImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The built-in icon is tinted gray when ThemeSettings.themeID is true, matching the
            // white background set at the top.
            Drawable icon = EnumManager.EnumCategory.getLargerCategoryIcon(this,
                    mAlarm.categoryId);
            if (ThemeSettings.themeID) {
                icon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            }
            mCustomImage.setImageDrawable(icon);
        }

        // set the alert time in the title like 20:00
        Calendar calOrignal = Calendar.getInstance();
        // Builds today's date at the alarm's hour and minute with seconds zeroed; that value is
        // shown in the title and used to measure how late the alert is.
        calOrignal.set(Calendar.HOUR_OF_DAY, mAlarm.hour);
        calOrignal.set(Calendar.MINUTE, mAlarm.minutes);
        calOrignal.set(Calendar.SECOND, 0);
        // kk:mm is used for 24-hour display and h:mm aa for 12-hour display with an AM/PM marker.
        CharSequence time = DateFormat.format(mIs24HoursFormat ? "kk:mm"
                : "h:mm aa", calOrignal);
        mAlertTimeText.setText(String.format("-%s", time));
        // When the alert shows at its own minute the alarm time is hidden, since it matches the
        // current time shown above.
        if (mCalendar.get(Calendar.HOUR_OF_DAY) == (calOrignal
                .get(Calendar.HOUR_OF_DAY))
                && mCalendar.get(Calendar.MINUTE) == (calOrignal
                .get(Calendar.MINUTE))) {
            mAlertTimeText.setVisibility(View.GONE);
        }
        // Milliseconds since today's scheduled time; before that time the value is negative.
        long time1 = System.currentTimeMillis();
        long diff = time1 - calOrignal.getTimeInMillis();
        // At least one minute late counts as snoozed: an alarm set for 7:00 shown at 7:10 displays
        // the snoozed label with the 600000 ms period, while an early ring hides it.
        if (diff >= 60 * 1000) {
            mSnoozeText.setVisibility(View.VISIBLE);
            mSnoozeText.setText(String
                    .format(
                            "%s: %s",
                            getString(R.string.snoozed),
                            TimeFormatter.getDoubleFormatedTimePeriod(PublicFunction.longMillSecondToInt(diff))));
        } else {
            mSnoozeText.setVisibility(View.GONE);
        }

        mLayoutAlertNowtime.setBackgroundResource(R.color.trigger_days_linerlayout_day);
        mTitleLinearLayout.setBackgroundResource(R.color.trigger_title_background_day);
    }

    private void setSlideLayoutGone() {
        RelativeLayout touchLinearlayout = (RelativeLayout) findViewById(R.id.touchLinearlayout);
        touchLinearlayout.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchContent() {
        // set on touch to dismiss or snooze
        final TextView Dismiss = (TextView) findViewById(R.id.dissmissTouchTextView);
        final TextView Snooze = (TextView) findViewById(R.id.snoozeTouchTextView);

        final RelativeLayout mLinearLayoutDismiss = (RelativeLayout) findViewById(R.id.dismissTouchRelativeLayout);
        final RelativeLayout mLinearLayoutSnooze = (RelativeLayout) findViewById(R.id.snoozeTouchRelativeLayout);
        // Initial widths used to reset the strips after a short or reversed swipe; getWidth
        // returns 0 for a view that has not yet been laid out.
        int dismissWidth = Dismiss.getWidth();
        int snoozeWidth = Snooze.getWidth();

        // The screen width lets a finished dismiss swipe fill the whole row and sets the snooze
        // strip's width from the right edge.
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // With no snoozes left the snooze strip is hidden, and the move handler below never shows
        // it again.
        if (mSnoozeCount == 0) {
            mLinearLayoutSnooze.setVisibility(View.GONE);
        }

        // Every touch sets isDismissed, which keeps a later playAlarm call from starting sound or
        // vibration. A rightward release of more than MIN_DISTANCE dismisses; a leftward one
        // resets both widths.
        Dismiss.setOnTouchListener((v, event) -> {
            isDismissed = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    mXDown = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = (int) event.getX();
                    float moveX = x;
                    // While moving right the strip follows the finger; once past MIN_DISTANCE the
                    // snooze strip is hidden so only the dismiss target is visible.
                    if (mXDown < moveX) {
                        if (moveX - mXDown > MIN_DISTANCE) {
                            Dismiss.setWidth(x);
                            mLinearLayoutSnooze.setVisibility(View.INVISIBLE);
                        } else {
                            Dismiss.setWidth(x);
                            if (mSnoozeCount != 0) {
                                mLinearLayoutSnooze.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Dismiss.setWidth(dismissWidth);
                        Snooze.setWidth(snoozeWidth);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    x = (int) event.getX();
                    mXUp = x;
                    // Positive diff is a rightward swipe; for example down at 50 and up at 300
                    // gives 250 > 180, so the alarm is dismissed.
                    float diff = mXUp - mXDown;
                    if (Math.abs(diff) > MIN_DISTANCE) {
                        if (diff < 0) {
                            Dismiss.setWidth(dismissWidth);
                            Snooze.setWidth(snoozeWidth);
                            return true;
                        } else {
                            // The dismiss strip is stretched across the screen before dismiss
                            // finishes the activity.
                            Dismiss.setWidth(mScreenWidth);
                            Snooze.setWidth(0);
                            mLinearLayoutSnooze.setVisibility(View.INVISIBLE);
                            mSnoozeCount = -1;
                            dismiss(false);
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        });

        if (mSnoozeTime == -1) {
            Snooze.setEnabled(false);
        } else {
            // Uses raw screen x so the width mScreenWidth minus x stretches the strip from the
            // finger to the right edge; a leftward release of more than MIN_DISTANCE snoozes.
            Snooze.setOnTouchListener((v, event) -> {
                isDismissed = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The strip starts covering from the touch point to the right edge.
                        int eventX = (int) event.getRawX();
                        mXDown = eventX;
                        // For example, on a 1080-pixel screen a touch at 900 gives a width of 180.
                        Snooze.setWidth(mScreenWidth - eventX);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        Snooze.setWidth(mScreenWidth - moveX);
                        if (Math.abs(moveX - mXDown) > MIN_DISTANCE) {
                            Snooze.setWidth(mScreenWidth - moveX);
                            mLinearLayoutDismiss.setVisibility(View.INVISIBLE);
                        } else {
                            Snooze.setWidth(mScreenWidth - moveX);
                            mLinearLayoutDismiss.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // a swipe to the left longer than MIN_DISTANCE snoozes
                        mXUp = (int) event.getRawX();
                        // Down at 900 and up at 600 gives 300 > 180 with a positive diff, so the
                        // snooze runs.
                        if (Math.abs(mXDown - mXUp) > MIN_DISTANCE) {
                            float diff = mXDown - mXUp;
                            if (diff > 0) {
                                Snooze.setWidth(mScreenWidth);
                                mLinearLayoutDismiss.setVisibility(View.INVISIBLE);
                                // The count drops without the check for remaining snoozes used by
                                // the button and key paths, so it can fall below zero, and onPause
                                // then drops the saved count.
                                mSnoozeCount--;
                                if (mSnoozeTime == 0) {
                                    showDialog(CHOOSE_SNOOZE_TIME_DIALOG);
                                } else {
                                    snooze();
                                }
                            } else {
                                Dismiss.setWidth(dismissWidth);
                                Snooze.setWidth(snoozeWidth);
                                return true;
                            }
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            });
        }
    }

    // Snooze the alarm
    private void snooze() {
        // For a today alert the snooze ends at the alarm's stored time; otherwise it ends
        // mSnoozeTime minutes after the current minute. Either way the snooze alert is saved, the
        // sound stops and the activity finishes.
        final long snoozeUntil;
        Calendar calendar = Calendar.getInstance();
        // mAlarm.time is the time held on the alarm, which updateAlarmWithSkipOnce can change
        // during dismiss.
        if (mIsToday) {
            snoozeUntil = mAlarm.time;
        } else {
            // The 5-minute fallback is written back to mSnoozeTime, so later snoozes in this
            // instance also use 5.
            if (mSnoozeTime == 0)
                // If snoozeTime is 0 set the snoozetime to 5min
                mSnoozeTime = 5;
            calendar.setTime(calendar.getTime());
            // Zeroing the seconds aligns the snooze to whole minutes: at 7:03:42 with a 5-minute
            // snooze it ends at 7:08:00.
            calendar.set(Calendar.SECOND, 0);
            snoozeUntil = (calendar.getTimeInMillis() + mSnoozeTime * 60 * 1000L);
        }
        // Replaces the provisional snooze alert saved in onCreate with this end time.
        Alarms.saveSnoozeAlert(getApplication(), mAlarm.id, snoozeUntil);
        stopAlarmAndVibrate();
        finish();
    }

    // Stop the music
    private void stopAlarmAndVibrate() {
        // Cancels the wear notification (id 7), the pending end timer, the vibration and the tone;
        // onResume calls it before starting a new ring, so all four steps must tolerate having
        // nothing to stop.
        NotificationManagerCompat.from(this).cancel(7);
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The vibrator is cancelled only for alarms with vibration on, matching the check in
        // playAlarm that starts it.
        if (mAlarm.vibrate) {
            mVibrator.cancel();
        }
        mMusicManager.stopPlaying();
    }

    /**
     * Sets the shared flag that onCreate checks before letting a new alert ring.
     */
    public synchronized void displayNextAlertActivity(boolean b) {
        ALLOW_ACTIVITY_ACTIVE = b;
    }

    /**
     * Binds the views that setContent fills; it must run before setContent and before the snooze
     * label code in onResume.
     */
    public void findViews() {
        mLabelText = (TextView) findViewById(R.id.txtLable);
        mAlertTimeText = (TextView) findViewById(R.id.txtTimeRange);
        mSnoozeText = (TextView) findViewById(R.id.txtSnooze);
        mNowDate = (TextView) findViewById(R.id.txt_alert_nowdate);
        mNowTime = (TextView) findViewById(R.id.txt_alert_nowtime);
        mCustomImage = (ImageView) findViewById(R.id.imageCustom);
        mAmPmTxt = (TextView) findViewById(R.id.txt_alarmclock_land_ampm);
        mLayoutAlertNowtime = (RelativeLayout) findViewById(R.id.layout_alert_nowtime);
        mTitleLinearLayout = (LinearLayout) findViewById(R.id.tittle);
        mLayoutAlertNowtime = (RelativeLayout) findViewById(R.id.layout_alert_nowtime);
    }

    // Insertion
    public void insertTimerLog() {
        //original time
        Calendar calOrignal = Calendar.getInstance();
        // Uses today's date with the alarm's hour and minute, so the start and end stamps both
        // hold the scheduled time and not the moment of dismissal.
        calOrignal.set(Calendar.HOUR_OF_DAY, mAlarm.hour);
        calOrignal.set(Calendar.MINUTE, mAlarm.minutes);
        calOrignal.set(Calendar.SECOND, 0);

        //now time
        long diff;
        // For an alarm set for 7:00 and dismissed at 7:12:30, the difference is 750000 ms and the
        // logged snooze duration is 750 seconds; an early dismissal gives a negative value.
        long time1 = System.currentTimeMillis();
        diff = time1 - calOrignal.getTimeInMillis();

        // Copies the alarm's id, icon, category, label colour and label into the log row; the
        // paused time is always 0 for alarms.
        TimerLogInfo timerLogInfo = new TimerLogInfo();
        timerLogInfo.setTimerID(mAlarm.id);
        timerLogInfo.setIconUri(mAlarm.iconUriString);
        timerLogInfo.setCategoryId(mAlarm.categoryId);
        timerLogInfo.setLabelColor(mAlarm.labelcolor);
        timerLogInfo.setTimerLabel(mAlarm.label);
        // End and start are set to the same scheduled time.
        timerLogInfo.setEndTimestamp(new Date(calOrignal.getTimeInMillis()));
        timerLogInfo.setStartTimestamp(new Date(calOrignal.getTimeInMillis()));
        // The seconds are narrowed to int, which holds any difference within one day.
        Long snoozeduration = diff / 1000;
        timerLogInfo.setSnoozeDuration(snoozeduration.intValue());
        timerLogInfo.setPausedTime(0);
        insertTimerLogInfo(timerLogInfo);
    }

    /**
     * Whether the ringer is in silent or vibrate mode.
     *
     * @return true if the ringer is silent or vibrating, else false
     */
    public Boolean isInSilentMode() {
        // Returns true for both silent and vibrate ringer modes, which playAlarm uses to suppress
        // the tone unless ringInSilent is set.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager
                .getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) ? true
                : false;
    }

    /**
     * Picks the layout from the landscape preference and the current orientation, keeps the font
     * scale at its default, reads the alarm and its settings, registers the receiver and either
     * snoozes at once or claims the shared flag and saves a provisional snooze.
     */
    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        // Preferences are opened first because the orientation choice below needs them; they are
        // assigned again further down to the same store.
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        mThrowAwayAlarm = new ThrowAwayAlarm(mSharedPreferences, 0);
        // With the landscape preference set and the device in portrait, the portrait layout is set
        // and then landscape orientation is requested, which makes the system recreate the
        // activity in landscape.
        if (mSharedPreferences.getBoolean("isAlertLandscape", false) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // set the content of alart activity
            setContentView(R.layout.alert_activity);
            if (ThemeSettings.themeID) {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
            } else {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // set the content of alart activity
            setContentView(R.layout.alert_activity_land);
            if (ThemeSettings.themeID) {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
            } else {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            // set the content of alart activity
            setContentView(R.layout.alert_activity);
            if (ThemeSettings.themeID) {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
            } else {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
            }
            // In portrait without the preference the orientation is left to the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Keep the font scale at its default value
        Configuration configuration = getResources().getConfiguration();
        float fontScale = configuration.fontScale;
        // Forcing the font scale to 1 keeps the alert layout from being pushed out of place by
        // large system fonts.
        if (fontScale != 1) {
            configuration.fontScale = 1;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }

        // Initialize method
        timers4MePlus = (Timers4MePlus) getApplicationContext();
        mTimerManager = new TimerManager(AlertActivity.this);
        mNotificationManager = new MyNotificationManager(this);
        // Get the telephone manager from system service
        mTelephoneManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        mVibrator = (Vibrator) getApplication().getSystemService(
                Context.VIBRATOR_SERVICE);

        // Make volume up/down keys control the ring stream
        setVolumeControlStream(AudioManager.STREAM_RING);
        mMusicManager = new MyMusicManager(this);
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME,
                Context.MODE_PRIVATE);
        // The alarm parcel is required; every later step reads mAlarm, so an intent without it
        // cannot be shown.
        mAlarm = getIntent().getParcelableExtra(
                "intent.extra.alarm");

        // -1 means the snooze time follows the app settings
        if (mAlarm.snoozeDuration == -1L) {
            // 5 minutes is used when the app preference has never been saved.
            mSnoozeTime = mSharedPreferences.getInt(
                    "alarm_clock_snooze_time",
                    5);
        } else {
            // The alarm stores its snooze duration in seconds, so 600 becomes 10 minutes.
            mSnoozeTime = (int) (mAlarm.snoozeDuration / 60);
        }

        // Alarms.calculateAlarm gives the next trigger time, whose day of month is compared with
        // today's below.
        long curTime = Alarms.calculateAlarm(mAlarm);

        // Only the day of month is compared, not the month or year.
        if (new Date(curTime).getDate() == new Date(
                System.currentTimeMillis()).getDate()) {
            mIsToday = true;
        } else {
            mIsToday = false;
        }
        // Other alerts ring for the alarm's own duration in seconds, for example 45 becomes 45000
        // ms; a today alert always rings for 30 seconds.
        if (!mIsToday) {
            mRingtoneDuration = mAlarm.ringDuration * 1000L;
        } else {
            mRingtoneDuration = 30 * 1000;
        }
        // get time format
        mIs24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
        mSnoozeCount = mAlarm.snoozeCount;
        // Integer volume 0 to 100 becomes a float fraction for the music manager.
        mVolume = mAlarm.volume / (float) 100;
        // Defaults to true, so an intent without the extra plays the alarm.
        mIsPlayAlarm = getIntent().getBooleanExtra("isPlayAlarm", true);

        // Register to get the alarm killed/snooze/dismiss intent.
        final IntentFilter filter = new IntentFilter("alarm_killed");
        // The snooze and dismiss actions are handled for any alarm; the alarm_killed action is
        // checked against the alarm id in the receiver.
        filter.addAction("com.telmelio.timers4meplus.ALARM_SNOOZE");
        filter.addAction("com.telmelio.timers4meplus.ALARM_DISMISS");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; onDestroy unregisters
        // it.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // Set the new snooze until, if needed.
        if (!ALLOW_ACTIVITY_ACTIVE) {
            // Another alert already holds the flag, so this one is snoozed and finished before it
            // is shown.
            snooze();
        } else {
            // Claims the flag so any alert created before this one is destroyed snoozes instead of
            // showing.
            displayNextAlertActivity(false);
            // A snooze alert is stored up front so the alarm comes back after mSnoozeTime minutes
            // if the alert ends without snooze or dismiss; both of those replace or clear it.
            long snoozeUntil = System.currentTimeMillis()
                    + mSnoozeTime * 60 * 1000L;
            Alarms.saveSnoozeAlert(getApplication(), mAlarm.id, snoozeUntil);
        }

        /*
         * Snooze or dismiss when the home button is pressed.
         */
        mHomeWatcher = new HomeWatcher(this);
        // The home button follows the same choice as the ring timer: with a ring duration it stops
        // and snoozes while snoozes remain, otherwise it dismisses; with no duration it calls
        // ringOnce, which leaves the tone running until it ends by itself.
        mHomeWatcher
                .setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                    @Override
                    public void onHomePressed() {
                        if (mRingtoneDuration != 0) {
                            stopAlarmAndVibrate();
                            if (mSnoozeCount > 0) {
                                mSnoozeCount -= 1;
                                snooze();
                            } else {
                                mSnoozeCount = -1;
                                dismiss(false);
                            }
                        } else {
                            ringOnce();
                        }
                    }

                    @Override
                    public void onHomeLongPressed() {

                    }

                });
        mHomeWatcher.startWatch();
        // When opened to close a clock alarm, the alarm id is replaced by the extra's id, the key
        // is set to match and any sound is stopped.
        boolean comeFromClock = getIntent().getBooleanExtra("IS_CLOSE_TIMER_OR_CLOCK", false);
        if (comeFromClock) {
            mAlarm.id = getIntent().getIntExtra("CLOSE_ID_CLOCK", 0);
            ALARMID = Integer.toString(mAlarm.id);
            stopAlarmAndVibrate();
        }
    }

    /**
     * Only the snooze picker is built; any other id yields an empty dialog. The dialog is shown
     * here as well as returned.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (id == CHOOSE_SNOOZE_TIME_DIALOG) {
            // set the snooze value
            builder.setTitle(R.string.choose_snooze_time);
            // 5 minutes matches the preselected item until the user picks one.
            mSnoozeTime = 5;
            // Item index 2 is preselected; the chosen index plus one is turned into minutes by
            // EnumManager.SnoozeTime.getSnoozeTime.
            builder.setSingleChoiceItems(R.array.array_choose_snooze_duration, 2, (dialog, which) -> {
                // execute snooze
                mSnoozeTime = EnumManager.SnoozeTime.getSnoozeTime(which + 1);
                // The dialog is closed before snooze finishes the activity.
                dismissDialog(CHOOSE_SNOOZE_TIME_DIALOG);
                snooze();
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Releases the shared flag so the next alert can ring, and unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        displayNextAlertActivity(true);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch logs it and the method continues.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On devices where DeviceInfo.isKFTHWT() is true the sound and vibration are also stopped
        // here.
        if (DeviceInfo.isKFTHWT()) {
            stopAlarmAndVibrate();
        }
    }

    /**
     * Runs when the TextToSpeech engine from onResume is ready. If the alarm speaks its label and
     * the phone is idle, any playing tone is stopped, the label is spoken and the alarm is played
     * again when the speech ends or fails.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            boolean TTsEnable = mAlarm.ringTTs;
            // The current media volume is kept so the done and error callbacks can restore it
            // after speaking at the alarm's volume.
            final int volumeCurrent = MyMusicManager.getMediaCurrent(AlertActivity.this);
            // If the default locale's language is missing or unsupported, only a toast is shown
            // and the tone already started by onResume keeps playing.
            int result = mSpeech.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, R.string.tts_failed,
                        Toast.LENGTH_SHORT).show();
            } else if (TTsEnable && mTelephoneManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                // The callbacks match the utterance id passed to speak below; onDone acts only for
                // that id.
                mSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        // Media volume is set from the alarm's volume value while the label is
                        // spoken.
                        MyMusicManager.setMediaCurrent(AlertActivity.this,
                                mAlarm.volume);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // On a speech error the volume is restored and the alarm is played anyway,
                        // with a toast.
                        MyMusicManager.setMediaCurrent(AlertActivity.this, volumeCurrent);
                        if (mIsPlayAlarm) {
                            playAlarm();
                            Toast.makeText(AlertActivity.this, R.string.tts_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        if (utteranceId.equals("FINISHED PLAYING")) {
                            MyMusicManager.setMediaCurrent(AlertActivity.this, volumeCurrent);
                            if (mIsPlayAlarm) {
                                playAlarm();
                            }
                        }
                    }
                });
                // Stopping the tone started by onResume lets the label be heard; onDone starts the
                // alarm again through playAlarm.
                if (mMusicManager.isPlaying()) {
                    mMusicManager.stopPlaying();
                }
                mSpeech.setPitch(1);
                mSpeech.setSpeechRate(1);
                // QUEUE_FLUSH drops any earlier speech; the spoken text is the label already shown
                // by setContent.
                mSpeech.speak(mLabelText.getText().toString(),
                        TextToSpeech.QUEUE_FLUSH, null, "FINISHED PLAYING");
            }
        }
    }

    /**
     * Consumes every key by returning true, so volume keys act only as snooze and dismiss and the
     * back key does not leave the alert.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, even one with no action, keeps a later playAlarm call from starting sound
        // or vibration.
        isDismissed = true;
        switch (keyCode) {
            // Volume down snoozes the alarm
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // Volume down opens the picker for a snooze time of 0, snoozes while snoozes
                // remain, and does nothing when none are left.
                if (mSnoozeTime == 0) {
                    showDialog(CHOOSE_SNOOZE_TIME_DIALOG);
                } else if (mSnoozeCount > 0) {
                    mSnoozeCount -= 1;
                    if (mIsToday) {
                        mSnoozeCount = -1;
                    }
                    snooze();
                }
            }
            break;
            // Volume up dismisses the alarm
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // Volume up dismisses like the dismiss button, but without the throw-away delete
                // or the re-enable of repeating alarms.
                mSnoozeCount = -1;
                dismiss(false);
                NotificationManagerCompat.from(this).cancel(7);
            }
            break;
            // The back key is consumed so the alert stays on screen.
            case KeyEvent.KEYCODE_BACK: // Back key does not exit the alarm
                event.getRepeatCount();
                break;
            default:
                break;
        }
        // Returning true for every key code also keeps system volume changes from happening while
        // the alert is shown.
        return true;
    }

    /**
     * Swaps in the new alarm parcel and redraws the views; the snooze settings, ring length and
     * today flag stay as computed in onCreate, and no sound is started here.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The new intent must carry the alarm parcel, since setContent reads it at once.
        mAlarm = newIntent.getParcelableExtra("intent.extra.alarm");
        setContent();
    }

    /**
     * Runs on every pause: starts a linked timer for a non-today alert, saves the snooze count,
     * stops the sound only when the screen is not locked, and shuts down text-to-speech.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The watcher is restarted in onResume, so home presses are handled only while the alert
        // is in front.
        mHomeWatcher.stopWatch();
        alarmAlertWakeLock.release();
        // Dismiss also starts the linked timer for trigger mode 1, so this start covers alerts
        // that leave the screen in other ways.
        if (mAlarm.getTriggerMode() == 1 && !mIsToday) {
            // Trigger the timer
            int timerId = mAlarm.getTriggerTimer();
            try {
                mTimerManager.startTimer(timerId);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.timer_missing), Toast.LENGTH_LONG).show();
            }
        }
        // The count is written first and then removed when the alert is finished or for today, so
        // only a positive or zero count for a non-today alert survives.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(ALARMID, mSnoozeCount);
        editor.commit();
        // Example: alarm 12 with 3 snoozes left snoozed once stores 2 under key 12, and its next
        // alert resumes from 2 instead of the alarm's own count.
        if (mSnoozeCount < 0 || mIsToday) {
            editor.remove(ALARMID);
            editor.commit();
        }

        // When the pause comes from the screen locking, the tone and vibration keep going.
        if (!DeviceInfo.isScreenLocked(this)) {
            stopAlarmAndVibrate();
        }
        mNotificationManager.ledFlashesCancel();
        releaseLocks();

        // The engine is shut down on every pause and created again in onResume.
        if (mSpeech != null) {
            mSpeech.stop();
            mSpeech.shutdown();
        }
    }

    /**
     * Rereads the time format preference so a changed setting shows after the activity returns.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mIs24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
    }

    /**
     * Restores the saved snooze count, wakes the screen over the lock screen, fills the views,
     * builds the button or swipe controls and the snooze label, then stops any old ring and starts
     * speech and the alarm.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // ALARMID must hold this alarm's id before the saved count is read here and written in
        // onPause.
        ALARMID = Integer.toString(mAlarm.id);
        // A stored count of zero or more wins over the alarm's value; when nothing is stored the
        // getInt default of -1 keeps the current count.
        mSnoozeCount = mSharedPreferences.getInt(ALARMID, -1) < 0 ? mSnoozeCount
                : mSharedPreferences.getInt(ALARMID, -1);
        // The screen wake lock is held until onPause releases it.
        alarmAlertWakeLock.acquireScreenWakeLock(this);
        try {
            // These flags show the alert over the lock screen, turn the screen on and dismiss a
            // non-secure keyguard.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The views are bound before setContent and before the snooze label code below uses them.
        findViews();
        setContent();
        // set the buttons or the slide layout to dismiss and snooze
        if (mSharedPreferences.getBoolean("alarm_clock_page_finish_mode",
                true)) {
            // The preference defaults to true, meaning buttons; false uses the swipe strips
            // instead.
            setSlideLayoutGone();
            findButtonAndSetOnClickListener();
            // With no snoozes left the snooze button is hidden.
            if (mSnoozeCount == 0) {
                mSnoozeButton.setVisibility(View.GONE);
            }
        } else {
            setButtonLayoutGone();
            setTouchContent();
        }
        Calendar calendar = Calendar.getInstance();
        // An early ring before the alarm's hour and minute on a today alert labels the button as a
        // plain snooze instead of a duration.
        if (mAlarm.earlyRing != 0
                && ((calendar.get(Calendar.HOUR_OF_DAY)) < mAlarm.hour
                || (calendar.get(Calendar.HOUR_OF_DAY) == mAlarm.hour
                && calendar.get(Calendar.MINUTE) < mAlarm.minutes))
                && mIsToday
                && mSharedPreferences.getBoolean("alarm_clock_page_finish_mode",
                true)) {
            mSnoozeButton.setText(getString(R.string.snooze));
        } else if (mSharedPreferences.getBoolean(
                "alarm_clock_page_finish_mode", true)) {
            // Only the listed minute values have a label; any other snooze length leaves the
            // button text as the layout defines it.
            switch (mSnoozeTime) {
                case 0:
                    mSnoozeButton.setText(String.format("%s (%s)", getString(R.string.snooze), getString(R.string.custom)));
                    break;
                case 1:
                    mSnoozeButton.setText(String.format("+%s", getString(R.string.m1_minute)));
                    break;
                case 2:
                    mSnoozeButton.setText(String.format("+%s", getString(R.string.m2_minute)));
                    break;
                case 5:
                    mSnoozeButton.setText(String.format("+%s", getString(R.string.m5_minute)));
                    break;
                case 10:
                    mSnoozeButton.setText(String.format("+%s", getString(R.string.m10_minute)));
                    break;
                case 15:
                    mSnoozeButton.setText(String.format("+%s", getString(R.string.m15_minute)));
                    break;
                case 30:
                    mSnoozeButton.setText(String.format("+%s", getString(R.string.m30_minute)));
                    break;
                case 60:
                    mSnoozeButton.setText(String.format("+%s", getString(R.string.m1_hour)));
                    break;
                case 120:
                    mSnoozeButton.setText(String.format("+%s", getString(R.string.m2_hour)));
                    break;
                default:
                    break;
            }
            ThemeSettings.setSnoozeBtnBackGround(mSnoozeButton, timers4MePlus);
        } else {
            // In swipe mode the same labels go to the snooze text view instead of the button.
            switch (mSnoozeTime) {
                case 0:
                    mSnoozeText.setText(String.format("%s (%s)", getString(R.string.snooze), getString(R.string.custom)));
                    break;
                case 1:
                    mSnoozeText.setText(String.format("+%s", getString(R.string.m1_minute)));
                    break;
                case 2:
                    mSnoozeText.setText(String.format("+%s", getString(R.string.m2_minute)));
                    break;
                case 5:
                    mSnoozeText.setText(String.format("+%s", getString(R.string.m5_minute)));
                    break;
                case 10:
                    mSnoozeText.setText(String.format("+%s", getString(R.string.m10_minute)));
                    break;
                case 15:
                    mSnoozeText.setText(String.format("+%s", getString(R.string.m15_minute)));
                    break;
                case 30:
                    mSnoozeText.setText(String.format("+%s", getString(R.string.m30_minute)));
                    break;
                case 60:
                    mSnoozeText.setText(String.format("+%s", getString(R.string.m1_hour)));
                    break;
                case 120:
                    mSnoozeText.setText(String.format("+%s", getString(R.string.m2_hour)));
                    break;
                default:
                    break;
            }
        }
        // Any earlier ring, timer or vibration is stopped first so a resume does not stack a
        // second player or timer.
        stopAlarmAndVibrate();
        if (mIsPlayAlarm) {
            // start text to speech for the alarm label
            try {
                // Speech is created only when the alarm is to be played; its onInit callback
                // speaks the label and restarts the alarm.
                mSpeech = new TextToSpeech(this, this);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.tts_failed, Toast.LENGTH_SHORT).show();
            }
        }
        // The tone starts at once; onInit stops and restarts it around the spoken label.
        if (mIsPlayAlarm) {
            playAlarm();
        }
    }

    /**
     * A non-repeating alarm is switched off; a repeating one gets its next trigger time stored and
     * is saved again.
     */
    private void updateAlarmWithSkipOnce(Alarm alarm) {
        // isRepeatSet covers only weekday repeats, so an alarm that repeats only by repeatMode is
        // disabled here.
        if (!alarm.daysOfWeek.isRepeatSet()) {
            Alarms.enableAlarm(this, alarm.id, false);
        } else {
            // The alarm object's time field is updated too, so snooze for a today alert reads the
            // new value.
            alarm.time = Alarms.calculateNextAlarm(alarm).getTimeInMillis();
            Alarms.setAlarm(this, alarm);
        }
    }
}
