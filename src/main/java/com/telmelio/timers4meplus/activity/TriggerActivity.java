/*
 * Runs the screen that appears when a timer or one of its task timers fires. It loads the timer's
 * record from the database using the id in the launching intent, shows its label, duration, times,
 * snooze, pause and round details and an image, and then rings, vibrates and may speak the label.
 * The user ends it with buttons or swipe strips (chosen by "alarm_clock_finish_mode") or with the
 * volume keys, choosing dismiss, restart, or snooze/cancel; a ring-duration timer or the end of a
 * single play can also snooze or dismiss on its own. Each ending path updates the timer tables,
 * the AlarmStatusInfo held by the Timers4MePlus application object, the timer log and the
 * status-bar notification before finishing. State shared across instances lives in shared
 * preferences ("triggerisactive" and the remaining snooze count stored under "timer"+id) and in
 * the static ALLOW_ACTIVITY_ACTIVE gate.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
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
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.AlarmStatusInfo;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.service.RunningBackgroundService;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.DeviceInfo;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TriggerActivity extends Activity implements TextToSpeech.OnInitListener{
	/**
	 * Minimum horizontal travel, in pixels, for a swipe on one of the touch strips to act; a
	 * release after a shorter move changes nothing.
	 */
	private static final int MIN_DISTANCE = 180;
	/**
	 * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog for the snooze-length
	 * chooser.
	 */
	private static final int CHOOSE_SNOOZE_TIME_DIALOG = -1;
	/**
	 * Id of the wear notification posted by playAlarm; every stop path cancels this same id.
	 */
	private static final int UNIQUE_NOTIFICATION_DISMISS = 7;
	
	//control actvity displays
	private static boolean ALLOW_ACTIVITY_ACTIVE = true;
	/**
	 * Layouts given day-theme backgrounds in setContextText.
	 */
	private LinearLayout mTxtTriggerDaysLinearlayout,mTxtTriggerHoursLinearlayout,mTxtTriggerTitle;

	private ImageView mCustomCategoryIcon;
	private TextView mLabelText,mDaysValue,mTextDays,mHoursValue,mMinutesValue,mSecondsValue,mStartTimeText,mEndTimeText,mTimerDescriptionText,
		mSnoozeTimeText,mRepeatTimeText,mPausedTimeText;
	private Vibrator mVibrator;
	private SharedPreferences mSharedPreferences;
	/**
	 * mSnoozeTime holds minutes until putAlarmStatusSnooze converts it in place to seconds;
	 * mRingtoneDuration is in milliseconds, and 0 means the ringtone is played once; mSnoozeCount
	 * is the number of snoozes left, and -1 marks the timer as finished so onPause drops its
	 * stored count.
	 */
	private int mAlarmId,mScreenWidth,mRingtoneDuration,mSnoozeCount,mSnoozeTime;
	/**
	 * Playback volume passed to MyMusicManager, either a per-timer value divided by 100 or the
	 * float preference "volume"; 0 skips playing any ringtone.
	 */
	private float mVolume;
	/**
	 * mIsTaskTimer means the record is a task-timer row; mHaveTaskTimer means it is a timer whose
	 * getTaskTimer() is 1, i.e. one that runs in rounds; mIsLooping is cleared when the ring
	 * duration is 0.
	 */
	private boolean mIsLooping = true,mRingInPhoneCall,mReadLabelInRing,mRingLed,mRingFadeIn,
		mIsTaskTimer = false,mHaveTaskTimer = false,
		mIsTriggeredFromBroadcastReceiver, mShowIconInStatusBar,mRingInSilent,mIs24HoursFormat;
	/**
	 * Touch coordinates shared by all three swipe listeners; each listener overwrites them on its
	 * own ACTION_DOWN.
	 */
	private int mXDown,mXUp;
	private TimerManager mTimerManager;
	private Timers4MePlus mTimers4Me;
	private MyMusicManager mMyMusicManager;
	private MyNotificationManager mNotificationManager;
	private ThrowAwayAlarm mThrowAwayAlarm;
	private HomeWatcher mHomeWatcher;
	/**
	 * Set only when playAlarm plays the timer's own ringtone; ringOnce reads it to choose how to
	 * detect the end of a single play.
	 */
	private String ringtoneUri;

	/**
	 * Snapshot of the timer or task row loaded once in init; later database writes do not refresh
	 * it, so its times still describe the run that just fired.
	 */
	private AlarmInfo mAlarmInfo;
	private AlarmStatusInfo mAlarmStatusInfo;

	/**
	 * At most one pending auto-end task: every place that schedules one cancels the previous Timer
	 * first, and stopAlarmAndVibrate cancels it.
	 */
	private Timer mTimer;	
	private TelephonyManager mTelephonyManager;
	private TextToSpeech mSpeech;
	private Context mContext;
	/**
	 * Acquired in onResume and released in onPause.
	 */
	private final AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();
	
	/**
	 * Picks a layout, sets up the timer state through init, then handles task rounds and a
	 * concurrently open trigger screen before installing the Home-key watcher.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		SharedPreferences prefs = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		// The branches only choose the layout: the landscape layout is used only when the current
		// configuration is landscape, otherwise the portrait one, and each leaves the requested
		// orientation unspecified.
		boolean isLandscape = prefs.getBoolean("isTriggerLandscape",false);
		//get threw away timer parameter
		mThrowAwayAlarm = new ThrowAwayAlarm(prefs, 1);
		if (isLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.triggertactivity);
			if (ThemeSettings.themeID) {
				StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar), false);
			}
			else {
				StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar_night), false);
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.triggertactivity_land);
			if (ThemeSettings.themeID) {
				StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar), false);
			}
			else {
				StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar_night), false);
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
		}else {
			setContentView(R.layout.triggertactivity);
			if (ThemeSettings.themeID) {
				StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar), false);
			}
			else {
				StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar_night), false);
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		Configuration config = getResources().getConfiguration();
		// Forces a font scale of 1 in the resource configuration so the system font-size setting
		// does not scale text resolved afterwards.
		if (config.fontScale != 1f) {
			config.fontScale = 1f;
			getResources().updateConfiguration(config, getResources().
					getDisplayMetrics());
		}
		// Must run before the steps below, which read mAlarmInfo, mHaveTaskTimer, mSnoozeCount and
		// the trigger flag that init fills in.
		init();
		
		//If timer trigger, set the timer active
		SharedPreferences.Editor editor = prefs.edit();
		// Kept true while this screen is up; onPause releases the locks only when it is false, and
		// onDestroy clears it.
		editor.putBoolean("triggerisactive", true);
		editor.commit();


		//if this timer have task changes preview timers status to finsih and build up new timer.
		if (mHaveTaskTimer) {
			// For a timer with rounds, the task rows of earlier rounds (1 to currentBound-1) are
			// stopped. If rounds remain and this is not a recreation, the timer is restarted for
			// the next round and the stored bound is advanced. Example: bound 2 of 3 stops round
			// 1, restarts the timer and stores bound 3, while mAlarmInfo still reports 2. The
			// snooze count is reset to the configured count plus one, which the visibility checks
			// later offset by subtracting one.
			if (mAlarmInfo.getCurrentBound() > 1) {
				changePreTaskTimerStatus(mAlarmInfo);
			}
			// The savedInstanceState check keeps a recreated activity, for example after rotation,
			// from restarting the timer and advancing the round a second time.
			if (savedInstanceState == null && mAlarmInfo.getCurrentBound() < mAlarmInfo.getRepeatTimes()) {
				restartCurrentTimer();
				mTimers4Me.myDataBaseAdapter.updateCurrentBound(mAlarmInfo.getID(), mAlarmInfo.getCurrentBound() + 1);
				mSnoozeCount = mAlarmInfo.getSnoozeCount() + 1;
			}
		}

		//built up new trigger and dismiss it immediately if alarm for old version trigger 
		if (mIsTriggeredFromBroadcastReceiver) {
			//close the AlarmActivity which trigger now
			if (ALLOW_ACTIVITY_ACTIVE) {
				//update next trigger information
				displayNextTriggerActivity(false);
			}else {
				// Reached when another broadcast-triggered instance still holds the gate, so this
				// one ends itself at once. A timer with tasks dismisses when
				// "timer_no_auto_snooze" is 0; otherwise it uses one snooze, and a custom (zero)
				// snooze length becomes five minutes.
				if (mIsTaskTimer||mHaveTaskTimer) {
					if (prefs.getInt("timer_no_auto_snooze", 1) == 0) {
						mSnoozeCount = -1;
						onDismissOperation();
					}else {
						mSnoozeCount--;
						putAlarmStatusSnooze(true);
					}
				}else {
					mSnoozeCount--;
					putAlarmStatusSnooze(true);
				}
			}
		}

		// Pressing Home does not stop the alarm; it restarts the auto-end countdown (or the
		// single-play watcher) so the alarm still snoozes or dismisses while in the background.
		// Watching starts and stops only below API 34, in onResume and onPause.
		mHomeWatcher=new HomeWatcher(this); 
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
		{ 
			@Override public void onHomeLongPressed(){ 

			}
			@Override public void onHomePressed() { 
				// Same auto-end rule as in playAlarm: after mRingtoneDuration milliseconds the
				// task, running on the Timer's own thread, stops the sound and then snoozes while
				// snoozes remain, otherwise it marks the timer finished and dismisses.
				if (mRingtoneDuration != 0) {
					// cancel previous (running) snooze timer thread if any
					if (mTimer != null) {
						mTimer.cancel();
					}					
					mTimer = new Timer(false);
					mTimer.schedule(new TimerTask() {				
						@Override
						public void run() {
							stopAlarmAndVibrate();
							if (mSnoozeCount > 0) {
								mSnoozeCount--;
								onSnoozeOperation();
							}else {
								mSnoozeCount = -1;
								onDismissOperation();
							}							
						}					
					}, mRingtoneDuration);
				}else {
					ringOnce();
				}

			} 
		});
	}

	//Dialog for choose snooze time
	@Override
	protected Dialog onCreateDialog(int id){
		// Builds the snooze-length chooser; the item chosen is turned into minutes, and closing
		// the dialog triggers the snooze through the dismiss listener set in onPrepareDialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case CHOOSE_SNOOZE_TIME_DIALOG:
			builder.setTitle(R.string.choose_snooze_time);
			// Five minutes is the default, so closing the dialog without picking an item still
			// snoozes for five minutes.
			mSnoozeTime = 5;
			builder.setSingleChoiceItems(R.array.array_choose_snooze_duration,2, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item positions start at 0 while SnoozeTime.getSnoozeTime is given position
					// plus one; the result is in minutes, like the rest of mSnoozeTime before
					// conversion.
					mSnoozeTime  = EnumManager.SnoozeTime.getSnoozeTime(which + 1);
					dismissDialog(CHOOSE_SNOOZE_TIME_DIALOG);
				}
			});
			break;

		default:
			break;
		}

		return builder.create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reopens the gate so the next broadcast-triggered instance shows normally instead of
		// ending itself in onCreate.
		displayNextTriggerActivity(true);
		//If timer finished, set timer not active
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("triggerisactive", false);
		editor.commit();
		// Stops the ringtone, cancels the wear notification and the auto-end timer, and cancels
		// vibration if the timer vibrates.
		stopAlarmAndVibrate();
	}

	@Override
	public void onInit(int status) {
		// Runs once the TextToSpeech created in onResume is ready. With a supported default
		// locale, label reading enabled and no call in progress, it stops the ringtone and speaks
		// the label under the utterance id "FINISHED PLAYING". The progress callbacks raise the
		// media volume to the timer's volume while speaking, then restore the earlier level and
		// restart the alarm sound, unless the user has already acted.
		if (status == TextToSpeech.SUCCESS) {			
			// Captured before speaking so onDone and onError can put the media volume back.
			final int volumeCurrent = MyMusicManager.getMediaCurrent(this);
			int result = mSpeech.setLanguage(Locale.getDefault());    

			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {    
				Toast.makeText(this, R.string.tts_failed, Toast.LENGTH_SHORT).show();			    	
			} else
				if (mReadLabelInRing && mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					mSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() { 
						@Override
						public void onStart(String utteranceId) {
							MyMusicManager.setMediaCurrent(TriggerActivity.this, mAlarmInfo.getVolume());
						}

						@Override
						public void onError(String utteranceId) {										
							if (isDismissed) {
								return;
							}
							MyMusicManager.setMediaCurrent(TriggerActivity.this, volumeCurrent);														
							playAlarm(mIsTaskTimer||(mHaveTaskTimer&&(mAlarmInfo.getCurrentBound() < mAlarmInfo.getRepeatTimes())));

							Toast.makeText(TriggerActivity.this, R.string.tts_failed, Toast.LENGTH_SHORT).show();		
						}																		

						@Override
						public void onDone(String utteranceId) {
							if (isDismissed) {
								return;
							}
							// Only the label utterance restarts the alarm; its id matches the one
							// passed to speak below.
							if (utteranceId.equals("FINISHED PLAYING"))
							{
								MyMusicManager.setMediaCurrent(TriggerActivity.this, volumeCurrent);
								playAlarm(mIsTaskTimer||(mHaveTaskTimer&&(mAlarmInfo.getCurrentBound() < mAlarmInfo.getRepeatTimes())));
							}

						}
					});

					// Stops the ringtone started in onResume so speech is not mixed with it;
					// playAlarm restarts it when speech ends.
					if (mMyMusicManager.isPlaying()) {
						mMyMusicManager.stopPlaying();
					}
					mSpeech.setPitch(1.0f);
					mSpeech.setSpeechRate(1.0f);		
					mSpeech.speak(mLabelText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null, "FINISHED PLAYING"); 		
				}


		}
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Every key, including Back, is consumed by returning true. Volume up dismisses; volume
		// down uses one snooze (asking for a length when it is custom), or only closes the screen
		// when it was not opened by a broadcast.
		isDismissed = true;
		switch (keyCode) {  
		case KeyEvent.KEYCODE_VOLUME_UP:    
			mSnoozeCount = -1;
			NotificationManagerCompat.from(mContext).cancel(UNIQUE_NOTIFICATION_DISMISS); 
			onDismissOperation();
			break;  
		case KeyEvent.KEYCODE_VOLUME_DOWN:    
			mSnoozeCount--;
			if (mIsTriggeredFromBroadcastReceiver) {

				if (mSnoozeTime == 0) {
					showDialog(CHOOSE_SNOOZE_TIME_DIALOG);
				}else {
					onSnoozeOperation();
				}

			}else {
				onCancelOperation();
			}

			break;     
		default:    
			break;  
		}
		return true;  
	}  

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the Home watcher on the same API range in which onResume starts it.
		if(Build.VERSION.SDK_INT < 34) {
		mHomeWatcher.stopWatch();
		}
		mNotificationManager.ledFlashesCancel();
		if (!mSharedPreferences.getBoolean("triggerisactive", false)) {
			releaseLocks();
		}

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Persists the remaining snooze count so the next trigger of the same timer resumes from
		// it (init reads this key first); the value -1 means finished, and the key is then removed
		// so the configured count applies again.
		editor.putInt("timer"+mAlarmId, mSnoozeCount);
		editor.commit();

		//if finish timer,delete the snooze setting in shared preferences
		if (mSnoozeCount == (-1)) {
			editor.remove("timer"+mAlarmId);
			editor.commit();
		}

		alarmAlertWakeLock.release();
		// The sound keeps playing when the activity pauses while the screen is locked, and stops
		// otherwise.
		if (!DeviceInfo.isScreenLocked(this)) {
			stopAlarmAndVibrate();
		}

		// The speech engine is shut down on every pause; onResume creates a fresh one only for
		// broadcast-triggered screens.
		if (mSpeech!=null) {
			try {
				mSpeech.stop();
				mSpeech.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case CHOOSE_SNOOZE_TIME_DIALOG:			
			// Runs on each showDialog, so closing the chooser, by an item or otherwise, always
			// snoozes with the current mSnoozeTime.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
				@Override
				public void onDismiss(DialogInterface dialog) {
					putAlarmStatusSnooze(false);			
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the 12/24-hour preference in case it changed while the screen was stopped.
		mIs24HoursFormat = mSharedPreferences.getBoolean("time_format", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Build.VERSION.SDK_INT < 34) {
		mHomeWatcher.startWatch();
		}
		// Holds the screen awake and lets the window show over the lock screen and turn the screen
		// on; failures to set the flags are only logged.
		alarmAlertWakeLock.acquireScreenWakeLock(this);
		try
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Views are looked up on each resume, and setContextText below depends on them.
		findViewsById();

		// "alarm_clock_finish_mode" true shows the buttons, false shows the swipe strips.
		// setSlideContent is posted to the decor view so it runs after layout, when the strips'
		// getWidth values it records are measured.
		if (mSharedPreferences.getBoolean("alarm_clock_finish_mode", true)) {
			((RelativeLayout)findViewById(R.id.touchLinearlayout)).setVisibility(View.GONE);
			findButtonAndSetOnClickListener(mIsTriggeredFromBroadcastReceiver);
		}else {
			((LinearLayout)findViewById(R.id.btnlayout)).setVisibility(View.GONE);
			getWindow().getDecorView().post(this::setSlideContent);
		}


		setContextText();		

		// Each resume of a broadcast-triggered screen stops any sound already playing and starts
		// the alarm again, so players are not stacked. A task timer, or a timer with rounds still
		// left, rings as a repeat round.
		if (mIsTriggeredFromBroadcastReceiver) {
			//"Clear" the notification from the notification bar
			stopAlarmAndVibrate();
			//Create new textToSpeech instance
			try {
				// onInit is called back on this activity; a failure to create the engine only
				// shows a toast, and ringing goes ahead.
				mSpeech = new TextToSpeech(this, this);					
			}catch (Exception e) {
				Toast.makeText(this, R.string.tts_failed, Toast.LENGTH_SHORT).show();
			}

			if (mIsTaskTimer || (mHaveTaskTimer && (mAlarmInfo.getCurrentBound() < mAlarmInfo.getRepeatTimes()))) {
				playAlarm(true);
			}else {
				playAlarm(false);
			}


			if (mIsTriggeredFromBroadcastReceiver) {
				// For a plain timer, the in-memory status becomes SNOOZE and the status column is
				// written as "0"; a timer with rounds keeps the state set by onCreate.
				if (!mHaveTaskTimer) {
					mAlarmStatusInfo.setAlarmStatus(EnumManager.AlarmStatus.SNOOZE);
					mTimers4Me.myDataBaseAdapter.updateColumns(mAlarmId, new String[]{"status"}, 
							new String[]{"0"});
				}

				mTimers4Me.putAlarmStatusInfo(mAlarmStatusInfo);
				updateIconStatus(mIs24HoursFormat);
			}		

		}	

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void init(){

		mTimers4Me = (Timers4MePlus)this.getApplicationContext();

		mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		mVibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		mTimerManager = new TimerManager(this);		
		mMyMusicManager = new MyMusicManager(this);
		mNotificationManager = new MyNotificationManager(this);
		mSharedPreferences = this.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		mShowIconInStatusBar = mSharedPreferences.getBoolean("show_icon", true);
		mIs24HoursFormat = mSharedPreferences.getBoolean("time_format",true);
		Bundle bundle = getIntent().getExtras();
		// The reminder id defaults to -1; when "IS_CLOSE_TIMER_OR_CLOCK" is set, "CLOSE_ID_TIMER"
		// replaces it.
		mAlarmId = bundle.getInt("ReminderID", -1);
		if(getIntent().getBooleanExtra("IS_CLOSE_TIMER_OR_CLOCK", false)){
			mAlarmId = getIntent().getIntExtra("CLOSE_ID_TIMER", 0);
		}

		try {
			mIsTaskTimer = bundle.getBoolean("isTask");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Screens opened without this extra are treated as broadcast-triggered.
		mIsTriggeredFromBroadcastReceiver = bundle.getBoolean("isFromBroadcast", true);
		// Task rows come from the task table, and their status object is looked up by parent id;
		// timers use their own id for both. try-with-resources closes each cursor after AlarmInfo
		// has read it.
		if (mIsTaskTimer) {
			try (Cursor myCursor = mTimers4Me.myDataBaseAdapter.fetchTaskData(mAlarmId)) {
				mAlarmInfo = new AlarmInfo(this,myCursor,mIsTaskTimer);
				mAlarmStatusInfo = mTimers4Me.getAlarmStatusInfo(mAlarmInfo.getParentId());
			}

		}else {
			try (Cursor myCursor = mTimers4Me.myDataBaseAdapter.fetchTimerData(mAlarmId)) {
				mAlarmInfo = new AlarmInfo(this,myCursor);
				mAlarmStatusInfo = mTimers4Me.getAlarmStatusInfo(mAlarmId);
			}


		}		
		// Prefers the snooze count left from an earlier trigger of this timer, falling back to the
		// timer's configured count.
		mSnoozeCount = mSharedPreferences.getInt("timer"+mAlarmId, mAlarmInfo.getSnoozeCount());

		mHaveTaskTimer = (mAlarmInfo.getTaskTimer()==1?true:false);

		//======================parameter provider by individual setting=======================			
		if (mAlarmInfo.getVolume() != -1) {
			mVolume = PublicFunction.formatterVolume(mAlarmInfo.getVolume())/100.0f;
			// Seconds to milliseconds, e.g. 60 becomes 60000; 0 stays 0 and selects single play.
			mRingtoneDuration = mAlarmInfo.getRingDuration()*1000;						
			mRingInSilent = mAlarmInfo.isRingInSilent();
			mRingInPhoneCall = mAlarmInfo.isRingInPhoneCall();
			mReadLabelInRing = mAlarmInfo.isReadLableInRing();
			mRingFadeIn = mAlarmInfo.isRingFadeIn();
			mRingLed = mAlarmInfo.isRingLed();
			// Seconds to minutes by integer division, e.g. 300 becomes 5 and 90 becomes 1.
			mSnoozeTime = (int)mAlarmInfo.getSnoozeDuration()/60;	
		}
		else {
			//======================parameter provider by global setting=========================
			mSnoozeTime = mSharedPreferences.getInt("snooze_duration_time", 5);
			mVolume = (float) mSharedPreferences.getFloat("volume", 0.5f);
			mRingtoneDuration = mSharedPreferences.getInt("ringtone_duration", 60)*1000;						
			mRingInSilent = mSharedPreferences.getBoolean("ring_in_silent_mode", true);
			mRingInPhoneCall = mSharedPreferences.getBoolean("alarm_in_phone_call", true);
			mReadLabelInRing = mSharedPreferences.getBoolean("text_to_speech", true);
			mRingFadeIn = mSharedPreferences.getBoolean("timer_ring_fade_in", true);
			mRingLed = mSharedPreferences.getBoolean("flashesLedWhenAlarm",true);
			// In the global branch the stored count is read again, with "timer_clock_snooze_count"
			// and then AlarmInfo.SNOOZE_COUNT as fallbacks, replacing the value from the per-timer
			// default.
			mSnoozeCount = mSharedPreferences.getInt("timer"+mAlarmId, mSharedPreferences.getInt("timer_clock_snooze_count", AlarmInfo.SNOOZE_COUNT));

		}
	}

	private Boolean isInSilentMode(){
		AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode counts as silent here as well.
		return (aManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || aManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
	}



	//=================================button click listener================================
	View.OnClickListener btnClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Marks that the user acted, so playAlarm and the speech callbacks no longer start
			// sound or vibration.
			isDismissed = true;			
			if (mIsTriggeredFromBroadcastReceiver)
				stopAlarmAndVibrate();
			switch (v.getId()) {
			case R.id.btnDissmiss:
				mSnoozeCount = -1;	
				// A timer listed as throw-away has its row and task rows deleted before the usual
				// dismiss steps run.
				int[] throwAwayTimers = mThrowAwayAlarm.getThrowAwayAlarmList();
				if (mThrowAwayAlarm.isThrowAwayAlarm(mAlarmId, throwAwayTimers)){
					mTimerManager.deleteData(mAlarmId);
					mTimerManager.deleteTaskTimerData(mAlarmId);
				}					
						

				NotificationManagerCompat.from(mContext).cancel(UNIQUE_NOTIFICATION_DISMISS); 
				onDismissOperation();
				break;

			case R.id.btnRestart:	
				// Restart marks the count finished so onPause removes the stored snooze count.
				mSnoozeCount = -1;
				onRestartOperation();
				break;

			case R.id.btnSnooze:
				// The count drops before snoozing; when the screen was not opened by a broadcast,
				// this button reads Cancel and only closes the screen.
				mSnoozeCount--;
				if (mIsTriggeredFromBroadcastReceiver) {
					if (mSnoozeTime == 0) {
						showDialog(CHOOSE_SNOOZE_TIME_DIALOG);
					}else {						
						onSnoozeOperation();
					}
				}else {
					onCancelOperation();
				}
				break;
			}
		}
	};
	/**
	 * Set by any button, key or touch on the strips; once true, no path in this class starts the
	 * alarm sound or vibration again.
	 */
	private boolean isDismissed = false;

	/*
	 * change pre_finish condition to done if this is task timer or timer had task.
	 * */
	private void changePreTaskTimerStatus(AlarmInfo alarmInfo) {
		int parentId = alarmInfo.getID();
		int currentBound = alarmInfo.getCurrentBound();
		// Rounds are numbered from 1, so a current bound of 3 stops the task rows for rounds 1 and
		// 2. A failure on one row is logged and the loop moves on to the next.
		for (int i = 1; i < currentBound; i++) {
			try (Cursor cursor = mTimers4Me.myDataBaseAdapter.getTaskTimerByCurrent(parentId, i)) {
				AlarmInfo taskTimerAlarmInfo = new AlarmInfo(this,cursor,true);
				mTimerManager.cancelAlarm(taskTimerAlarmInfo.getPosition());
				changeTaskTimerStatus(taskTimerAlarmInfo);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}		

	private void changeTaskTimerStatus(AlarmInfo taskTimerAlarmInfo){
		mTimers4Me.myDataBaseAdapter.updateTaskTimerStatus(taskTimerAlarmInfo.getID(), EnumManager.AlarmStatus.STOP);
	}


	private void findButtonAndSetOnClickListener(Boolean isTriggeredFromBroadcastReceiver){
		Button buttonDissmiss = (Button) findViewById(R.id.btnDissmiss);
		ThemeSettings.setDissmissBtnBackGround(buttonDissmiss,mContext);

		Button buttonRestart = (Button) findViewById(R.id.btnRestart);
		ThemeSettings.setRestartBtnBackGround(buttonRestart,mContext);

		Button buttonSnooze = (Button) findViewById(R.id.btnSnooze);	
		// Only broadcast-triggered screens get a snooze label, style and theme; others show
		// Cancel.
		if (!isTriggeredFromBroadcastReceiver) {
			buttonSnooze.setText(R.string.cancel);
		}else {
			// Labels follow the snooze length in minutes, 0 meaning the user chooses it; a value
			// not listed keeps the layout's text.
			switch (mSnoozeTime) {
			case 0:
				buttonSnooze.setText(String.format("%s (%s)",getString(R.string.snooze),getString(R.string.custom)));
				break;
			case 1:
				buttonSnooze.setText(String.format("+%s",getString(R.string.m1_minute)));
				break;
			case 2:
				buttonSnooze.setText(String.format("+%s",getString(R.string.m2_minute)));
				break;
			case 5:
				buttonSnooze.setText("+"+getString(R.string.m5_minute));
				break;
			case 10:
				buttonSnooze.setText("+"+getString(R.string.m10_minute));
				break;
			case 15:
				buttonSnooze.setText("+"+getString(R.string.m15_minute));
				break;
			case 30:
				buttonSnooze.setText("+"+getString(R.string.m30_minute));
				break;
			case 60:
				buttonSnooze.setText("+"+getString(R.string.m1_hour));
				break;
			case 120:
				buttonSnooze.setText("+"+getString(R.string.m2_hour));
				break;
			default:
				break;
			}
			buttonSnooze.setBackgroundResource(R.drawable.btn_snooze_style);
			ThemeSettings.setSnoozeBtnBackGround(buttonSnooze,mContext);
		}
		buttonDissmiss.setOnClickListener(btnClickListener);
		buttonSnooze.setOnClickListener(btnClickListener);
		buttonRestart.setOnClickListener(btnClickListener);
		//remove restart button when have multiple task timer preview not finish
		if (mIsTaskTimer || mHaveTaskTimer) {
			buttonRestart.setVisibility(View.GONE);
		}

		// For a timer with rounds the count is one higher than the snoozes left (see onCreate), so
		// one is taken off before testing. Example: mSnoozeCount 1 gives 0 and hides snooze,
		// unless the last round has been reached and mSnoozeCount is positive, in which case it is
		// shown again.
		int snoozeCount = mSnoozeCount;
		if (!mIsTaskTimer && mHaveTaskTimer) {
			snoozeCount = snoozeCount - 1;
		}		
		if (mSnoozeCount == 0 || snoozeCount == 0) {
			buttonSnooze.setVisibility(View.GONE);
			if (mAlarmInfo.getCurrentBound() >= mAlarmInfo.getRepeatTimes() && mSnoozeCount > 0) {
				buttonSnooze.setVisibility(View.VISIBLE);
			}
		}
	}

	private void dismissTimer(){
		// Ends a plain timer, or the last round of a timer with rounds. It writes status "3",
		// resets the remaining time to the full duration and stamps the last-used time in seconds,
		// then mirrors the stop into the status object, logs the run, clears the LED, refreshes
		// the status-bar icon and closes the screen.
		mTimers4Me.myDataBaseAdapter.updateColumns(mAlarmId,			
				new String[]{"status","remaintime","lastusedtime"},
				new String[]{"3",String.valueOf(mAlarmInfo.getTotalTime()),String.valueOf(System.currentTimeMillis()/1000)});

		//update statusinfo table's remaintime from alarminfo
		mAlarmStatusInfo.setRemainTotalSeconds(mAlarmInfo.getTotalTime());
		// A snoozed timer still has a pending alarm, which is cancelled by its id.
		if (mAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.SNOOZE) {
			mTimerManager.cancelAlarm(mAlarmInfo.getID());
		}		
		mAlarmStatusInfo.setAlarmStatus(EnumManager.AlarmStatus.STOP);
		mTimers4Me.putAlarmStatusInfo(mAlarmStatusInfo);
		insertTimerLog();

		//clear led or vibrate when dismiss
		mNotificationManager.ledFlashesCancel();

		//update icon status
		updateIconStatus(mIs24HoursFormat);

		finish();
	}

	/*
	 * decide next sequence operation depends on snooze count and task timer parameter.
	 * */
	private void onDismissOperation() {
		// A task timer stops its own row, cancelling its alarm by position if snoozed. A timer
		// whose rounds remain only closes, because onCreate already started the next round. The
		// last round, and any plain timer, goes through dismissTimer and then may start the linked
		// timer.
		if (mIsTaskTimer) {
			//close task timer
			if (mAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.SNOOZE) {
				mTimerManager.cancelAlarm(mAlarmInfo.getPosition());
			}
			changeTaskTimerStatus(mAlarmInfo);
			insertTimerLog();
			mNotificationManager.ledFlashesCancel();
			updateIconStatus(mIs24HoursFormat);
			finish();
		}else {
			if (mHaveTaskTimer) {
				if (mAlarmInfo.getCurrentBound() < mAlarmInfo.getRepeatTimes()) {
					mNotificationManager.ledFlashesCancel();
					updateIconStatus(mIs24HoursFormat);
					finish();
				}else {
					//finish timer which have task timer
					mTimerManager.resetAlarmCurrentTimes(mAlarmInfo.getID(), 1);
					dismissTimer();
					//If close the common timer will lead to the relative timer trigger work
					if (mAlarmInfo.getTriggerMode() == 1) {
						int triggerTimerId = mAlarmInfo.getTriggerTimerId();
						mTimerManager.startTimer(triggerTimerId);
					}
				}
			}else {
				//finish the timer and continue trigger when work sequence
				dismissTimer();
				//If close the common timer will lead to the relative timer trigger work
				if (mAlarmInfo.getTriggerMode() == 1) {
					int triggerTimerId = mAlarmInfo.getTriggerTimerId();
					mTimerManager.startTimer(triggerTimerId);
				}
			}


		}		
	}

	private void onRestartOperation() {
		// Starts a full new run from now and closes the screen; the caller has already set the
		// count to -1.
		restartCurrentTimer();
		finish();		
	}

	private void onCancelOperation() {	
		// Closes without changing the timer's stored status.
		finish();
	}

	/*
	 * snooze operation when clock ring
	 * */
	private void onSnoozeOperation() {		
		// Passes false, so a zero mSnoozeTime stays zero rather than becoming five minutes.
		putAlarmStatusSnooze(false);
		NotificationManagerCompat.from(mContext).cancel(UNIQUE_NOTIFICATION_DISMISS); 
	}

	/*
	 * convert the snooze time to seconds (5 minutes if zero and defaultIfZero) and snooze the timer or its current task timer.
	 * */
	private void putAlarmStatusSnooze(boolean defaultIfZero){
		// Converts mSnoozeTime from minutes to seconds in place, e.g. 10 becomes 600, or 0 becomes
		// 300 when defaultIfZero. Because the field is overwritten, each branch below closes the
		// screen so the conversion is not repeated. The non-short-circuit & evaluates both sides,
		// which has no side effects here.
		if ( defaultIfZero & mSnoozeTime == 0) {
			mSnoozeTime = 5*60;
		}else {
			mSnoozeTime = mSnoozeTime*60;
		}		

		// A task timer re-arms its own alarm by position for the snooze seconds and records SNOOZE
		// in the task table.
		if (mIsTaskTimer) {
			mTimerManager.startTaskAlarm(mAlarmInfo.getPosition(), true, mSnoozeTime);

			mTimers4Me.myDataBaseAdapter.updateTaskTimerStatus(mAlarmInfo.getID(), EnumManager.AlarmStatus.SNOOZE);

			finish();
		}else {
			if (mHaveTaskTimer) {
				// While rounds remain, the snooze applies to the task row of the current round,
				// not to the parent timer; a failure there is logged and the screen still closes.
				if (mAlarmInfo.getCurrentBound() < mAlarmInfo.getRepeatTimes()) {
					try (Cursor cursor = mTimers4Me.myDataBaseAdapter.getTaskTimerByCurrent(mAlarmInfo.getID(),mAlarmInfo.getCurrentBound())) {
						AlarmInfo taskTimerAlarmInfo = new AlarmInfo(this,cursor,true);
						mTimerManager.startTaskAlarm(taskTimerAlarmInfo.getPosition(), true, mSnoozeTime);
						mTimers4Me.myDataBaseAdapter.updateTaskTimerStatus(taskTimerAlarmInfo.getID(), EnumManager.AlarmStatus.SNOOZE);
					} catch (Exception e) {
						e.printStackTrace();
					}	

					finish();
				}else {
					snoozeTimer();
				}
			}else {
				snoozeTimer();
			}
		}		
	}

	private void snoozeTimer(){
		// Sets the predicted end to now plus the snooze, both in seconds, e.g. 1,000,000 + 600 =
		// 1,000,600. The in-memory status gets the same window in milliseconds, using 1000L so the
		// product is computed as a long. The alarm is then armed for the snooze seconds.
		long currentTimeMillis = System.currentTimeMillis();
		mTimers4Me.myDataBaseAdapter.updateColumns(mAlarmId,			
				new String[]{"status","predictendtime"},
				new String[]{"0",String.valueOf(currentTimeMillis/1000+mSnoozeTime)});
		mAlarmStatusInfo.setRemainTotalSeconds(mSnoozeTime);
		mAlarmStatusInfo.setAlarmStatus(EnumManager.AlarmStatus.SNOOZE);
		mAlarmStatusInfo.setStartTime(new Date(System.currentTimeMillis()));
		mAlarmStatusInfo.setEndTime(new Date(currentTimeMillis + mSnoozeTime*1000L));

		mTimers4Me.putAlarmStatusInfo(mAlarmStatusInfo);
		mTimerManager.startAlarm(mAlarmId, mSnoozeTime);
		//clear led or vibrate when dismiss
		mNotificationManager.ledFlashesCancel();

		//update icon status
		updateIconStatus(mIs24HoursFormat);

		finish();		
	}


	/***************************** some logic functions *****************************/
	private void findViewsById(){

		// findViewById returns null for ids missing from the inflated layout; setContextText
		// checks only the start, end and days texts for null.
		mTxtTriggerTitle = (LinearLayout)findViewById(R.id.triggert_title);
		mTxtTriggerHoursLinearlayout = (LinearLayout)findViewById(R.id.txt_trigger_hours_linerlayout);
		mTxtTriggerDaysLinearlayout = (LinearLayout)findViewById(R.id.txt_trigger_days_linerlayout);
		mCustomCategoryIcon = (ImageView)findViewById(R.id.imageCustom);
		mLabelText = (TextView)findViewById(R.id.txtLable);		
		mDaysValue = (TextView)findViewById(R.id.txt_trigger_days);
		mHoursValue = (TextView)findViewById(R.id.txt_trigger_hours);
		mMinutesValue = (TextView)findViewById(R.id.txt_trigger_minutes);
		mSecondsValue = (TextView)findViewById(R.id.txt_trigger_seconds);
		mStartTimeText = (TextView)findViewById(R.id.txt_trigger_start_time);
		mEndTimeText = (TextView)findViewById(R.id.txt_trigger_end_time);
		mTimerDescriptionText = (TextView)findViewById(R.id.txtCustom);
		mTextDays = (TextView)findViewById(R.id.txt_days);
		mSnoozeTimeText = (TextView)findViewById(R.id.txtSnooze);
		mRepeatTimeText = (TextView)findViewById(R.id.txtTask);
		mPausedTimeText = (TextView)findViewById(R.id.pausedTime);
	}

	private void setContextText(){
		// themeID true is the day theme: the icon, texts and header layouts get day colours, and
		// the night look comes from the layout itself.
		if (ThemeSettings.themeID) {
			mCustomCategoryIcon.setBackgroundColor(-1);
			if (null != mStartTimeText) {
				mStartTimeText.setTextColor(-16777216);
			}
			if (null != mEndTimeText) {
				mEndTimeText.setTextColor(-16777216);
			}
			if (null != mTextDays) {
				mTextDays.setTextColor(-16777216);
			}
			mTxtTriggerDaysLinearlayout.setBackgroundResource(R.color.trigger_days_linerlayout_day);
			mTxtTriggerHoursLinearlayout.setBackgroundResource(R.color.trigger_days_linerlayout_day);
			mTxtTriggerTitle.setBackgroundResource(R.color.trigger_title_background_day);
		}
		String timerLabel	= mAlarmInfo.getMessage();

		// TextToSpeech later reads this view's text, so the spoken label is the one set here.
		mLabelText.setText(timerLabel);

		//======================to set timer remainning time format======================

		//Build up total timer information
		int totalSeconds = mAlarmInfo.getTotalTime();	

		// Splits the total seconds, e.g. 93784: 1 day, 93784/3600 = 26 minus 24 = 2 hours,
		// (93784/60) % 60 = 3 minutes, 93784 % 60 = 4 seconds.
		int mDays = totalSeconds / (24*3600);
		int mHours = totalSeconds / 3600 - mDays*24;
		int mMinutes = (totalSeconds/60) % 60;
		int mSeconds = totalSeconds % 60 ;

		mDaysValue.setText(TimeFormatter.getDoubleTime(mDays));
		mHoursValue.setText(TimeFormatter.getDoubleTime(mHours));
		mMinutesValue.setText(TimeFormatter.getDoubleTime(mMinutes));
		mSecondsValue.setText(TimeFormatter.getDoubleTime(mSeconds));

		//======================to build time information======================
		int dateFormat = mSharedPreferences.getInt("date_format", 0);
		long planedEndTime  =  mAlarmInfo.getPlanedEndTime();

		long startTime =  mAlarmInfo.getStartTime();

		Date startDatetimeOfDay = TimeFormatter.getStartDatetimeOfDay();
		Date endDatetimeOfDay = TimeFormatter.getEndDatetimeOfDay();

		// Stored times are in seconds and are multiplied by 1000 for Date; the formatter also
		// receives today's start and end bounds and the chosen date format.
		String start_time = TimeFormatter.format(mIs24HoursFormat,startDatetimeOfDay, endDatetimeOfDay, new Date(startTime*1000), dateFormat);
		String end_time = " >>"+TimeFormatter.format(mIs24HoursFormat,startDatetimeOfDay, endDatetimeOfDay, new Date(planedEndTime*1000), dateFormat);

		mStartTimeText.setText(start_time);
		//=====================update end time view===================================

		mEndTimeText.setText(end_time);

		EnumManager.AlarmStatus alarmStatus = mAlarmInfo.getAlarmStatus();	
		// Milliseconds since the planned end (positive once it has passed); shown as the snoozed
		// period only when the record is in SNOOZE.
		long remaintimetofinish = System.currentTimeMillis()-planedEndTime*1000;
		if (alarmStatus == EnumManager.AlarmStatus.SNOOZE) {
			mSnoozeTimeText.setVisibility(View.VISIBLE);
			String snoozeDetail = getString(R.string.snoozed)+": "+TimeFormatter
					.getDoubleFormatedTimePeriod(PublicFunction.longMillSecondToInt(remaintimetofinish));
			mSnoozeTimeText.setTextColor(getResources().getColor(R.color.snooze_end));		
			mSnoozeTimeText.setText(snoozeDetail);
		}else{
			mSnoozeTimeText.setVisibility(View.GONE);
		}

		//show paused time information		
		long pausedTime = 0;
		// Pause time is computed only for an ACTIVE record as predicted end minus start minus
		// duration, in seconds. Example: start 1000, duration 600 and predicted end 1900 give 300,
		// which is shown; 0 or less hides the line.
		if (mAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
			pausedTime = mAlarmInfo.getPredictEndTime() - mAlarmInfo.getStartTime() - mAlarmInfo.getTotalTime();
		}

		if (pausedTime<=0) {
			mPausedTimeText.setVisibility(View.GONE);
		}else {
			mPausedTimeText.setVisibility(View.VISIBLE);
			mPausedTimeText.setText("%s: %s".formatted(getString(R.string.paused),TimeFormatter.getDoubleFormatedTimePeriod(pausedTime)));	
		}


		String descriptionString= mAlarmInfo.getTimerDescriptionString();
		if (!PublicFunction.isStringNullorEmpty(descriptionString)) {
			mTimerDescriptionText.setVisibility(View.VISIBLE);		
			mTimerDescriptionText.setText(descriptionString);
		}else {
			mTimerDescriptionText.setVisibility(View.GONE);		
		}
		String photoRealPath = mAlarmInfo.getPhotoRealPath();


		String largeIconUri = mAlarmInfo.getCategory().getLargeIconUri();
		// Image precedence: the timer's own photo if the file exists, then the category's large
		// icon file, then the built-in category drawable, which is tinted grey in the day theme.
		// Files are decoded downsampled and rotated by the degree getBitmapDegree reports. Any
		// exception, including a null decode result, is logged, and the view keeps its current
		// image.
		if (photoRealPath != null 
				&& new File(photoRealPath).exists()) {
			String bitmapRealPath = mAlarmInfo.getPhotoRealPath();
			try {
				Bitmap bitmap = decodeFile(new File(bitmapRealPath));
				//when custom icon is larger than screen set it to center_crop, otherwise fit_center
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				// A photo larger than the screen in either dimension is center-cropped; smaller
				// ones are fitted and centred.
				if (height > getWindowManager().getDefaultDisplay().getHeight() || width > screenWidth) {
					mCustomCategoryIcon.setScaleType(ImageView.ScaleType.CENTER_CROP); 
				}else {
					mCustomCategoryIcon.setScaleType(ImageView.ScaleType.FIT_CENTER); 
				}
				int degree = PublicFunction.getBitmapDegree(new File(bitmapRealPath).getAbsolutePath());						
				Bitmap rotateBitmapByDegree = rotateBitmapByDegree(bitmap, degree);
				mCustomCategoryIcon.setImageBitmap(rotateBitmapByDegree);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (largeIconUri!=null&&new File(largeIconUri).exists()){
			try {
				//reset bitmap,just create a small bitmap.
				Bitmap bitmap = decodeFile(new File(largeIconUri));
				int degree = PublicFunction.getBitmapDegree(new File(largeIconUri).getAbsolutePath());						
				Bitmap rotateBitmapByDegree = rotateBitmapByDegree(bitmap, degree);
				mCustomCategoryIcon.setImageBitmap(rotateBitmapByDegree);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}else {
			//if  dont have the photo real Path show category bitmap
			Drawable LargeCategoryIcon;
			LargeCategoryIcon = EnumManager.EnumCategory.getLargerCategoryIcon(this, mAlarmInfo.getCategory().getId());
			if (ThemeSettings.themeID) {
				LargeCategoryIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			}
			mCustomCategoryIcon.setImageDrawable(LargeCategoryIcon);
		} 


		if (mHaveTaskTimer) {
			// Shows the round as current/total, e.g. "2/3"; both status branches use the same
			// colour.
			int currentBound = mAlarmInfo.getCurrentBound();
			int repeatTimes = mAlarmInfo.getRepeatTimes();
			mRepeatTimeText.setText("%s:  %d/%d".formatted(getString(R.string.current_bount),currentBound,repeatTimes));	

			if (mAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.SNOOZE) {
				mRepeatTimeText.setTextColor(getResources().getColor(R.color.play_end));
			}else {
				mRepeatTimeText.setTextColor(getResources().getColor(R.color.play_end));
			}
		}
		if (mIsTaskTimer) {
			// A task row shows its sort position among the tasks rather than the parent's round.
			int currentBound =  mAlarmInfo.getSortTask();
			int totalBound= mAlarmInfo.getRepeatTimes();
			mRepeatTimeText.setText("%s:  %d/%d".formatted(getString(R.string.current_bount),currentBound,totalBound));
			mRepeatTimeText.setTextColor(getResources().getColor(R.color.play_end));	
		}		
	}


	private void updateIconStatus(boolean is24HourFormat) {
		// With the icon option off, the background service and the notification are both
		// cancelled. With it on and timers still active, either a static notification for the
		// nearest alarm replaces the service (when "enable_timer_icon" is false) or the service is
		// started if it is not running. When no timer is active, both are cancelled unless
		// "timer_hide_icon_after_all_finished" is true.
		if (mShowIconInStatusBar) {
			if (mTimers4Me.myDataBaseAdapter.haveActiveTimer()) {
				if(!mSharedPreferences.getBoolean("enable_timer_icon", true))
				{					
					mTimers4Me.cancelBackgroundService(new Intent(mTimers4Me,RunningBackgroundService.class));
					mNotificationManager.cancel();
					String[] formatedNearestAlarm = mTimers4Me.getFormatedNearestAlarm(is24HourFormat);
					String title = formatedNearestAlarm[0];
					String desc = formatedNearestAlarm[1];
					mNotificationManager.updateIconStatus(0, new Intent(this, AlarmList.class), 2, null, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,R.drawable.ic_stat_timer, 4 ,title,desc,-1);
				}else {
					//scheduled background service started
					if (!RunningBackgroundService.IS_SERVICE_RUNNING) {
						mTimers4Me.scheduledBackgroundService();
					}
				}

			}else {
				if(!mSharedPreferences.getBoolean("timer_hide_icon_after_all_finished", false))
				{
					mNotificationManager.cancel();
					mTimers4Me.cancelBackgroundService(new Intent(mTimers4Me,RunningBackgroundService.class));
				}

			}
		}else {
			mTimers4Me.cancelBackgroundService(new Intent(mTimers4Me,RunningBackgroundService.class));
			mNotificationManager.cancel();			
		}
	}


	private Bitmap decodeFile(File f){
		Bitmap b = null;
		try {              
			//Decode image size only  
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image bounds, so no pixels are allocated.
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int IMAGE_MAX_SIZE = 1080; 
			int scale = 1;
			// The sample size is the power of two nearest to the size ratio. Example: 4000x3000
			// gives 1080/4000 = 0.27, and log(0.27)/log(0.5) is about 1.89, which rounds to 2, so
			// the scale is 4 and the decode is about 1000x750. Images no larger than 1080 on
			// either side are decoded at full size. An IOException leaves the result null.
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
						(double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			//Decode with inSampleSize  
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream fis2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis2, null, o2);
			fis2.close();

		} catch (IOException e) {
		}
		return b;  
	}
	private void releaseLocks() {

		alarmAlertWakeLock.release();
	}

	private void restartCurrentTimer(){
		long currentTimeMillis = System.currentTimeMillis();

		//update statusinfo table
		mAlarmStatusInfo.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
		// The new run starts now: the in-memory status becomes ACTIVE, ends after the full
		// duration in milliseconds and has the whole duration remaining.
		mAlarmStatusInfo.setStartTime(new java.util.Date(currentTimeMillis));
		mAlarmStatusInfo.setEndTime(new java.util.Date(mAlarmInfo.getTotalTime()*1000L+currentTimeMillis));
		mAlarmStatusInfo.setRemainTotalSeconds(mAlarmInfo.getTotalTime());
		mTimers4Me.updateAlarmStatusInfo(mAlarmStatusInfo);

		//update timer table
		AlarmInfo alarmInfo = new AlarmInfo();
		// Only the columns set here are written: last-used time and start are now in seconds, and
		// the predicted and planned ends are both now plus the duration, e.g. 1,000,000 + 600 =
		// 1,000,600.
		alarmInfo.setID(mAlarmId);
		alarmInfo.setTotalTime(mAlarmInfo.getTotalTime());
		alarmInfo.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
		alarmInfo.setLastUsedTime(currentTimeMillis/1000);
		alarmInfo.setPredictEndTime(alarmInfo.getLastUsedTime()+alarmInfo.getTotalTime());
		alarmInfo.setPlanedEndTime(alarmInfo.getPredictEndTime());
		alarmInfo.setStartTime(currentTimeMillis/1000);
		mTimers4Me.myDataBaseAdapter.setTimerStatusAndStartTime(alarmInfo);		
		mTimerManager.startAlarm(mAlarmId,alarmInfo.getTotalTime());
		// mAlarmInfo still holds the earlier start and end, so the log entry describes the run
		// that just fired, not the one started here.
		insertTimerLog();
		//clear led or vibrate when restart
		mNotificationManager.ledFlashesCancel();
		updateIconStatus(mIs24HoursFormat);
	}

	private void insertTimerLog(){
		long currentTimeMillis = System.currentTimeMillis();
		TimerLogInfo timerLogInfo = new TimerLogInfo();
		timerLogInfo.setTimerID(mAlarmId);
		timerLogInfo.setIconUri(mAlarmInfo.getIconUri());
		timerLogInfo.setCategoryId(mAlarmInfo.getCategory().getId());
		timerLogInfo.setLabelColor(mAlarmInfo.getLabelColor());
		timerLogInfo.setTimerLabel(mAlarmInfo.getMessage());
		timerLogInfo.setStartTimestamp(new Date(mAlarmInfo.getStartTime()*1000));
		timerLogInfo.setEndTimestamp(new Date(currentTimeMillis));
		timerLogInfo.setPlannedDuration(mAlarmInfo.getTotalTime());
		// Time past the planned end, in seconds. Example: planned end 1,000,600 and dismissal at
		// 1,000,720 give a snooze of 120 and a dismiss duration of 120 + 600 = 720; the paused
		// time is predicted end minus start minus duration.
		int snoozeDuration = (int) (currentTimeMillis/1000-mAlarmInfo.getPlanedEndTime());
		timerLogInfo.setSnoozeDuration(snoozeDuration);
		timerLogInfo.setDismissDuration(timerLogInfo.getSnoozeDuration()+mAlarmInfo.getTotalTime());
		int pausedTimerDuration = (int) (mAlarmInfo.getPredictEndTime()-mAlarmInfo.getStartTime()-mAlarmInfo.getTotalTime());
		timerLogInfo.setPausedTime(pausedTimerDuration);
		insertTimerLogInfo(timerLogInfo);
	}

	private void insertTimerLogInfo(TimerLogInfo timerLogInfo){
		mTimers4Me.myDataBaseAdapter.insertTimerLogInfo(timerLogInfo);

	}
	private void playAlarm(boolean isFromTaskTimer) {	
		// A ring duration of 0 means one unlooped play whose end ringOnce watches.
		if (mRingtoneDuration == 0) {
			mIsLooping = false;
		}

		// Sound and vibration are skipped during a call unless ringing in calls is allowed; the
		// wear notification below is still posted.
		if (!(mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE && !mRingInPhoneCall)) {
			if ((mAlarmInfo.isVibrate())&&(!isDismissed)) {
				// With the Android vibrator, a repeat index of 0 loops the pattern from its start,
				// and -1 plays it once.
				int shouldrepeat;
				if (mIsLooping) {
					shouldrepeat=0;
				}else {
					shouldrepeat=-1;	
				}
				//vibrate pattern infor
				long pattern[];
				int vibrate_pattern = mSharedPreferences.getInt("vibrate_pattern", 0);
				switch(vibrate_pattern){
				case 1:
					pattern = new long[] { 1000, 1500, 400, 2500 };
					mVibrator.vibrate(pattern, shouldrepeat);
					break;
				case 2:			
					pattern = new long[] { 300, 200, 150, 300 };
					mVibrator.vibrate(pattern, shouldrepeat);
					break;
				default:
					pattern = new long[] { 500, 500, 400, 600 };
					mVibrator.vibrate(pattern, shouldrepeat);
					break;
				}
			}
			// The ringtone plays when ringing in silent mode is allowed or the ringer is in normal
			// mode. If the timer has no ringtone string, no auto-end timer is scheduled either.
			if ((mRingInSilent)||(!isInSilentMode())) {
				if ( (mAlarmInfo.getRingtoneUri() != null )&& mAlarmInfo.getRingtoneUri().length()!=0) {
					if (!isDismissed) {
						Uri ringtoneUriUse = Uri.parse(mAlarmInfo.getRingtoneUri());
						String repeatTimerRingtoneValue = mSharedPreferences.getString("repeat_timer_ringtone", "use_the_timer_ringtone");

						// For repeat rounds, the "repeat_timer_ringtone" preference can replace
						// the timer's sound: "Silent" plays nothing, "Default" plays the default
						// sound, and any other value except "use_the_timer_ringtone" is handed to
						// playMusic as the sound to play.
						if (isFromTaskTimer&&!repeatTimerRingtoneValue.equals("use_the_timer_ringtone")) {
							if (mVolume != 0 &&!repeatTimerRingtoneValue.equals("Silent")) 	{
								if (repeatTimerRingtoneValue.equals("Default")) {
									mMyMusicManager.playDefaultMusic(mVolume,mIsLooping,mRingFadeIn);
								}else{
									mMyMusicManager.playMusic(repeatTimerRingtoneValue, mVolume, mIsLooping, mRingFadeIn);
								}		
							}
						}else{
							if (mVolume != 0) 	{
								if (ringtoneUriUse.toString().equals("Default")) {
									mMyMusicManager.playDefaultMusic(mVolume,mIsLooping,mRingFadeIn);
								}else if (!ringtoneUriUse.toString().equals("Silent")) {
									ringtoneUri = mAlarmInfo.getRingtoneUri();
									mMyMusicManager.playMusic(ringtoneUri, mVolume, mIsLooping, mRingFadeIn);
								}		
							}
						}
					}
					// The auto-end countdown is scheduled even after the user has acted;
					// stopAlarmAndVibrate, which every action path calls directly or through
					// onDestroy, cancels it.
					if (mRingtoneDuration != 0) {
						// cancel previous (running) snooze timer thread if any
						if (mTimer != null) {
							mTimer.cancel();
						}					
						mTimer = new Timer(false);
						mTimer.schedule(new TimerTask() {				
							@Override
							public void run() {
								stopAlarmAndVibrate();
								if (mSnoozeCount > 0) {
									mSnoozeCount--;
									onSnoozeOperation();
								}else {
									mSnoozeCount = -1;
									onDismissOperation();
								}	
							}
						}, mRingtoneDuration);
					}else {
						ringOnce();
					}

				}
			}				
		}
		// With LED ringing on, a wear notification is posted (if enabled) whose intent reopens
		// this activity for the same timer with the same trigger flag.
		if (mRingLed){
			Intent alarmIntent = new Intent(this,TriggerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ReminderID", mAlarmId);	
			bundle.putBoolean("isFromBroadcast", mIsTriggeredFromBroadcastReceiver);			
			alarmIntent.putExtras(bundle); 
			alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
			if (mSharedPreferences.getBoolean("wear_notification_enable_timer", true)) {
				mNotificationManager.wearNotification(alarmIntent, mAlarmInfo.getMessage()+" "+getString(R.string.time_is_up), AlarmList.formatTriggerTimerInfo(mAlarmInfo,mContext), R.drawable.ic_timer_category_default,UNIQUE_NOTIFICATION_DISMISS,mAlarmInfo.isVibrate(), true,"TIMER",mAlarmId);

			}
		}
	}

	private void ringOnce() {
		Log.i("TAG", "ringtoneUri: "+ringtoneUri);
		if (null==ringtoneUri||!ringtoneUri.contains("content://")) {
			mMyMusicManager.setOnCompletionListener(mp -> {

				Log.i("TAG", "complete");
				stopAlarmAndVibrate();
				// After a single play, "timer_no_auto_snooze" equal to 0 always dismisses.
				// Otherwise one snooze is used while any remain, with a custom (zero) length
				// becoming five minutes; with none left, the timer is dismissed.
				if (mSharedPreferences.getInt("timer_no_auto_snooze", 1) == 0) {
					mSnoozeCount = -1;
					onDismissOperation();
				}else {
					if (mSnoozeCount > 0) {
						mSnoozeCount--;
						if (mSnoozeTime==0) {
							putAlarmStatusSnooze(true);
						}else {
							onSnoozeOperation();
						}
					}else {
						mSnoozeCount = -1;
						onDismissOperation();
					}	
				}
				// The listener is removed after it fires, so a later play does not run these steps
				// again.
				mMyMusicManager.removeOnCompletionListener();
			});

		}else {
			if (mTimer != null) {
				mTimer.cancel();
			}
			// Kept in mTimer so that stopAlarmAndVibrate and any later scheduling cancel it.
			Timer rtTimer=new Timer(false);
			mTimer = rtTimer;
			try {								
				rtTimer.schedule(new TimerTask() {	

					@Override
					public void run() {
						stopAlarmAndVibrate();
						if (mSharedPreferences.getInt("timer_no_auto_snooze", 1) == 0) {
							mSnoozeCount = -1;
							onDismissOperation();
						}else {
							if (mSnoozeCount > 0) {
								mSnoozeCount--;
								if (mSnoozeTime==0) {
									putAlarmStatusSnooze(true);
								}else {
									onSnoozeOperation();
								}
							}else {
								mSnoozeCount = -1;
								onDismissOperation();
							}
						}
					}
				}, mMyMusicManager.getDuration(ringtoneUri));

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopAlarmAndVibrate() {
		// Can be called repeatedly and from Timer threads. A java.util.Timer cancelled from inside
		// its own task stops future runs without interrupting that task.
		mMyMusicManager.stopPlaying();
		NotificationManagerCompat.from(this).cancel(UNIQUE_NOTIFICATION_DISMISS);          
		if (mTimer != null)
			mTimer.cancel();
		// The vibrator is cancelled only when the timer is set to vibrate, matching the condition
		// under which playAlarm starts it.
		if (mAlarmInfo.isVibrate())
			mVibrator.cancel();
	}

	/**
	 * Rotates a bitmap by a given degree.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		// Returns a new rotated bitmap and recycles the source. If memory runs out, or
		// createBitmap returns null or the source itself (as it can for a zero-degree turn), the
		// source is returned unrecycled.
		Bitmap rotatedBitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		try {
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError ex) {
			rotatedBitmap = bitmap;
		}
		if (rotatedBitmap == null)
			rotatedBitmap = bitmap;
		if (bitmap != rotatedBitmap)
			bitmap.recycle();
		return rotatedBitmap;
	}



	private void setSlideContent()
	{
		TextView dismissTouchTextView = (TextView)findViewById(R.id.dissmissTouchTextView);
		TextView restartTouchTextView = (TextView)findViewById(R.id.restartTouchTextView);
		TextView snoozeTouchTextView = (TextView)findViewById(R.id.snoozeTouchTextView);

		RelativeLayout dismissTouchRelativeLayout = (RelativeLayout)findViewById(R.id.dismissTouchRelativeLayout);
		RelativeLayout restartTouchRelativeLayout = (RelativeLayout)findViewById(R.id.restartTouchRelativeLayout);
		RelativeLayout snoozeTouchRelativeLayout = (RelativeLayout)findViewById(R.id.snoozeTouchRelativeLayout);



		// The widths after layout are recorded so that dragging strips can be snapped back to
		// them.
		final int dissmissTextViewWidth = dismissTouchTextView.getWidth();
		final int restartTextViewWidth = restartTouchTextView.getWidth();


		// Uses the same snooze visibility rule as the buttons in findButtonAndSetOnClickListener.
		int snoozeCount = mSnoozeCount;
		if (!mIsTaskTimer && mHaveTaskTimer) {
			snoozeCount = snoozeCount - 1;
		}		
		if (mSnoozeCount == 0 || snoozeCount== 0) {
			snoozeTouchRelativeLayout.setVisibility(View.GONE);	
			if (mAlarmInfo.getCurrentBound() >= mAlarmInfo.getRepeatTimes() && mSnoozeCount > 0){
				snoozeTouchRelativeLayout.setVisibility(View.VISIBLE);	
			}
				
			
		} 
		if (!mIsTriggeredFromBroadcastReceiver) {
			snoozeTouchTextView.setText(R.string.cancel);
			
		}

		if (mIsTaskTimer || mHaveTaskTimer) {
			restartTouchRelativeLayout.setVisibility(View.GONE);
		}
		// The full screen width is how wide a strip grows on a completed swipe, and the restart
		// strip measures its width from it.
		mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		dismissTouchTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch, even a tap, marks the user as having acted.
				isDismissed = true;
				int moveLength;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mXDown = (int) event.getX();
					return true;


				case MotionEvent.ACTION_MOVE:					
					moveLength = (int) event.getX(); 
					if (mXDown < moveLength) {	

						// Dragging right widens the dismiss strip to the finger; past MIN_DISTANCE
						// the restart strip is hidden. Dragging left restores both widths.
						if (moveLength - mXDown>MIN_DISTANCE) {
							dismissTouchTextView.setWidth(moveLength);
							restartTouchRelativeLayout.setVisibility(View.INVISIBLE);	
						}else {
							dismissTouchTextView.setWidth(moveLength);
							restartTouchRelativeLayout.setVisibility(View.VISIBLE);	
						}
					}else {
						dismissTouchTextView.setWidth(dissmissTextViewWidth);
						restartTouchTextView.setWidth(restartTextViewWidth);						
					}				

					return true;

				case MotionEvent.ACTION_UP:
					mXUp = (int) event.getX(); 
					float fMoveLength = mXUp-mXDown; 
					// In view coordinates: down at 50 and up at 300 is +250, more than 180, so the
					// timer is dismissed; a left swipe of the same length only restores the
					// widths.
					if (Math.abs(fMoveLength) > MIN_DISTANCE) { 
						if (fMoveLength < 0) { 
							dismissTouchTextView.setWidth(dissmissTextViewWidth);
							restartTouchTextView.setWidth(restartTextViewWidth);		
							

						}				
						else {
							dismissTouchTextView.setWidth(mScreenWidth);
							restartTouchTextView.setWidth(0);
							restartTouchRelativeLayout.setVisibility(View.INVISIBLE);

							if (mIsTriggeredFromBroadcastReceiver)
								stopAlarmAndVibrate();
							mSnoozeCount = -1;
							onDismissOperation();
						}														
					}					
					return true; 

				}



				return false;
			}
		});

		restartTouchTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				isDismissed = true;
				int moveLength;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Uses raw screen X so the strip can grow leftward from the right edge: its
					// width is the screen width minus the finger position.
					mXDown = (int) event.getRawX(); 						
					restartTouchTextView.setWidth(mScreenWidth - mXDown);


					return true;


				case MotionEvent.ACTION_MOVE:					
					moveLength = (int) event.getRawX(); 
					restartTouchTextView.setWidth(mScreenWidth-moveLength);
					// Past MIN_DISTANCE in either direction the dismiss strip is hidden; closer
					// than that, it is shown again.
					if (Math.abs(moveLength-mXDown )> MIN_DISTANCE) {	
						restartTouchTextView.setWidth(mScreenWidth-moveLength);
						dismissTouchRelativeLayout.setVisibility(View.INVISIBLE);	
					}else {
						restartTouchTextView.setWidth(mScreenWidth-moveLength);
						dismissTouchRelativeLayout.setVisibility(View.VISIBLE);	
					}			

					return true;

				case MotionEvent.ACTION_UP:
					mXUp = (int) event.getRawX(); 
					// Positive when the finger moved left. Example: down at 900 and up at 600
					// gives 300, more than 180, so the timer restarts; a right swipe that long
					// restores the widths.
					float fMoveLength = mXDown-mXUp; 
					if (Math.abs(fMoveLength) > MIN_DISTANCE) { 
						if (fMoveLength > 0) {							
							mSnoozeCount = -1;
							restartTouchTextView.setWidth(mScreenWidth);
							dismissTouchRelativeLayout.setVisibility(View.INVISIBLE);
							if (mIsTriggeredFromBroadcastReceiver)
								stopAlarmAndVibrate();							
							onRestartOperation();
						}				
						else {
							dismissTouchTextView.setWidth(dissmissTextViewWidth);
							restartTouchTextView.setWidth(restartTextViewWidth);

						}														
					}					
					return true; 

				}



				return false;
			}
		});
		snoozeTouchTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isDismissed = true;
				int moveLength;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mXDown = (int) event.getX();
					return true;


				case MotionEvent.ACTION_MOVE:					
					moveLength = (int) event.getX(); 
					// The snooze strip simply follows the finger's position in view coordinates.
					snoozeTouchTextView.setWidth(moveLength);


					return true;

				case MotionEvent.ACTION_UP:
					mXUp = (int) event.getX(); 
					float fMoveLength = mXUp-mXDown; 
					// A right swipe longer than MIN_DISTANCE uses one snooze, asking for a length
					// when it is custom, or only closes a screen not opened by a broadcast; a long
					// left swipe collapses the strip to zero width.
					if (Math.abs(fMoveLength) > MIN_DISTANCE) { 
						if (fMoveLength > 0) { 
							snoozeTouchTextView.setWidth(mScreenWidth);
							if (mIsTriggeredFromBroadcastReceiver) {
								mSnoozeCount--;
								if (mSnoozeTime == 0) {
									showDialog(CHOOSE_SNOOZE_TIME_DIALOG);
								}else {
									stopAlarmAndVibrate();
									onSnoozeOperation();
								}

							}else {
								onCancelOperation();
							}
						}				
						else {
							snoozeTouchTextView.setWidth(0);
						}														
					}					
					return true; 

				}



				return false;
			}
		});


	}

	private synchronized void displayNextTriggerActivity(boolean allow) {
		// The value is false while a broadcast-triggered instance is open and true again once it
		// is destroyed.
		ALLOW_ACTIVITY_ACTIVE = allow;		
	}

}
