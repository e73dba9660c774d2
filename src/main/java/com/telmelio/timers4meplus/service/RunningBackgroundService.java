/*
 * Keeps a status bar notification in step with the nearest pending alarm. onStartCommand starts
 * two java.util.Timer tasks that post messages to a Handler built in onCreate, so all notification
 * work runs on the thread that created the service. Message 1 splits the alarm's remaining seconds
 * into days, hours, minutes and seconds, picks an icon from the largest unit present plus a
 * five-step bucket, then posts or cancels the notification. Message 2 reads the formatted nearest
 * alarm at the minute interval stored in preferences. The static running flag turns repeated start
 * commands into no-ops until onDestroy cancels both timers and clears it.
 */
package com.telmelio.timers4meplus.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class handles the background service. It publishes a status bar notification
 */
public class RunningBackgroundService extends Service
{

	/**
	 * Shared by all instances in the process. While it is true, onStartCommand skips scheduling,
	 * so repeated starts don't stack timer tasks. onDestroy resets it.
	 */
	public static boolean IS_SERVICE_RUNNING = false;
	/**
	 * Request code passed to MyNotificationManager each time updataNotification posts the
	 * notification.
	 */
	public static int NOTIFICATION_REQUEST_CODE = 0;
	public static int NOTIFICATION_WEAR_CODE = 7;

	private SharedPreferences mSharedPreferences;

	/** Generates the status bar notifications **/
	private MyNotificationManager mNotificationManager;

	/**
	 * Overwritten in onCreate from the "time_format" preference (default true) and passed to the
	 * nearest-alarm formatter.
	 */
	private boolean mIs24HoursFormat = true;
	/**
	 * Application object, cast in onCreate; it supplies the nearest alarm id, the database adapter
	 * and the formatted alarm text.
	 */
	private Timers4MePlus mTimers4Me;
	/**
	 * Drives message 1. It is created in onCreate and cancelled only in onDestroy.
	 */
	private Timer mTimer;
	/**
	 * Replaced on every scheduling pass in onStartCommand, which cancels the previous one first.
	 */
	private Timer mWearTimer;

	/**
	 * Receives what=1 and what=2 from the timer threads. It is created without a Looper argument,
	 * so its messages run on the thread that called onCreate.
	 */
	private Handler mHandler;
	/**
	 * Milliseconds between notification refreshes. getAlarmPercentAndBigTimeUnigNumber sets it to
	 * 60000 at one minute or more and to 1000 below that. onStartCommand reads it only once, when
	 * scheduling, so later changes don't alter a running schedule.
	 */
	private int period = 1000;

	/**
	 * Changes IS_SERVICE_RUNNING between true and false in a
	 * synchronized manner.
	 * 
	 * @param enable
	 */
	public synchronized void changedRunningServiceState(boolean enable)
	{
		IS_SERVICE_RUNNING = enable;
	}

	/**
	 * Returns {unit count, bucket 1-5, unit type}, where type 4 is days, 3 hours, 2 minutes and 1
	 * seconds, chosen by the largest unit present. The bucket is the next smaller unit as a
	 * fraction of its range, split at 0, 25%, 50%, 75% and 100%. For 5400 seconds the parts are
	 * {0,1,30,0}, giving type 3, count 1, and 30/60 = 0.5, which is bucket 3: {1,3,3}.
	 */
	public int[] getAlarmPercentAndBigTimeUnigNumber(int[] remainSecondsInTimeUnit, long remainSeconds)
	{
		int[] userData = new int[3];
		if (remainSeconds >= 86400L)
		{
			/*
			 * 1. 每分鐘為單位,要放day的圖示
			 */
			period = 60000;
			userData[0] = remainSecondsInTimeUnit[0];
			userData[2] = 4;
			// Hours left in the current day over 24; for example, 2 days 6 hours gives 0.25, which
			// is bucket 2.
			float percent = (remainSecondsInTimeUnit[1]) / 24f;

			if (percent == 0f)
			{
				userData[1] = 1;
			}
			else if (percent > 0f && percent <= 25f / 100f)
			{
				userData[1] = 2;
			}
			else if (percent > 25f / 100f && percent <= 0.5)
			{
				userData[1] = 3;
			}
			else if (percent > 50f / 100f && percent <= 0.75)
			{
				userData[1] = 4;
			}
			else if (percent > 75f / 100f && percent <= 1)
			{
				userData[1] = 5;
			}
		}
		else if (remainSeconds >= 3600L)
		{
			/*
			 * 1. 每分鐘為單位,要放hour的圖示
			 */
			period = 60000;
			// Count is 1 to 23 here, because remainSeconds lies between 3600 and 86399; this
			// matches the 23 hour icons.
			userData[0] = remainSecondsInTimeUnit[1];
			userData[2] = 3;
			
			// Minutes within the hour over 60.
			float percent = (remainSecondsInTimeUnit[2]) / 60f;

			if (percent == 0f)
			{
				userData[1] = 1;
			}
			else if (percent > 0f && percent <= 25f / 100f)
			{
				userData[1] = 2;
			}
			else if (percent > 25f / 100f && percent <= 0.5)
			{
				userData[1] = 3;
			}
			else if (percent > 50f / 100f && percent <= 0.75)
			{
				userData[1] = 4;
			}
			else if (percent > 75f / 100f && percent <= 1)
			{
				userData[1] = 5;
			}
		}
		else if (remainSeconds >= 60L)
		{
			/*
			 * 1. 每分鐘為單位,要放minute的圖示
			 */
			period = 60000;
			// Count is 1 to 59 here, because remainSeconds lies between 60 and 3599; this matches
			// the 59 minute icons.
			userData[0] = remainSecondsInTimeUnit[2];
			userData[2] = 2;

			float percent = (remainSecondsInTimeUnit[3]) / 60f;

			if (percent == 0f)
			{
				userData[1] = 1;
			}
			else if (percent > 0f && percent <= 25f / 100f)
			{
				userData[1] = 2;
			}
			else if (percent > 25f / 100f && percent <= 0.5)
			{
				userData[1] = 3;
			}
			else if (percent > 50f / 100f && percent <= 0.75)
			{
				userData[1] = 4;
			}
			else if (percent > 75f / 100f && percent <= 1)
			{
				userData[1] = 5;
			}
			
		}
		else
		{
			// Under a minute, the bucket tracks seconds directly in 15-second steps. The count
			// stays 0 because getAlarmPercentDrawable ignores it for type 1.
			period = 1000;
			userData[0] = 0;
			userData[2] = 1;

			int secondOfMinute = remainSecondsInTimeUnit[3];
			if (secondOfMinute == 0)
			{
				userData[1] = 1;
			}
			else if (secondOfMinute > 0 && secondOfMinute <= 15)
			{
				userData[1] = 2;
			}
			else if (secondOfMinute > 15 && secondOfMinute <= 30)
			{
				userData[1] = 3;
			}
			else if (secondOfMinute > 30 && secondOfMinute <= 45)
			{
				userData[1] = 4;
			}
			else if (secondOfMinute > 45 && secondOfMinute <= 60)
			{
				userData[1] = 5;
			}
		}

		return userData;
	}

	/**
	 * Maps a unit type and a 1-based count to an icon. Types 1 and 4 each have a single icon;
	 * types 2 and 3 index the minute or hour array. The handler passes the unit count, so 1 hour
	 * 30 minutes (type 3, count 1) returns the first hour icon.
	 */
	public int getAlarmPercentDrawable(int timeType, int percentNumber)
	{

		if (timeType == 1)
		{
			return R.drawable.ic_stat_second;
		}
		else if (timeType == 4)
		{
			return R.drawable.ic_stat_day;
		}

		int minutePercentDrawable[] = { R.drawable.ic_stat_1_minute, R.drawable.ic_stat_2_minute, R.drawable.ic_stat_3_minute, R.drawable.ic_stat_4_minute, R.drawable.ic_stat_5_minute, R.drawable.ic_stat_6_minute, R.drawable.ic_stat_7_minute,
				R.drawable.ic_stat_8_minute, R.drawable.ic_stat_9_minute, R.drawable.ic_stat_10_minute, R.drawable.ic_stat_11_minute, R.drawable.ic_stat_12_minute, R.drawable.ic_stat_13_minute, R.drawable.ic_stat_14_minute,
				R.drawable.ic_stat_15_minute, R.drawable.ic_stat_16_minute, R.drawable.ic_stat_17_minute, R.drawable.ic_stat_18_minute, R.drawable.ic_stat_19_minute, R.drawable.ic_stat_20_minute, R.drawable.ic_stat_21_minute,
				R.drawable.ic_stat_22_minute, R.drawable.ic_stat_23_minute, R.drawable.ic_stat_24_minute, R.drawable.ic_stat_25_minute, R.drawable.ic_stat_26_minute, R.drawable.ic_stat_27_minute, R.drawable.ic_stat_28_minute,
				R.drawable.ic_stat_29_minute, R.drawable.ic_stat_30_minute, R.drawable.ic_stat_31_minute, R.drawable.ic_stat_32_minute, R.drawable.ic_stat_33_minute, R.drawable.ic_stat_34_minute, R.drawable.ic_stat_35_minute,
				R.drawable.ic_stat_36_minute, R.drawable.ic_stat_37_minute, R.drawable.ic_stat_38_minute, R.drawable.ic_stat_39_minute, R.drawable.ic_stat_40_minute, R.drawable.ic_stat_41_minute, R.drawable.ic_stat_42_minute,
				R.drawable.ic_stat_43_minute, R.drawable.ic_stat_44_minute, R.drawable.ic_stat_45_minute, R.drawable.ic_stat_46_minute, R.drawable.ic_stat_47_minute, R.drawable.ic_stat_48_minute, R.drawable.ic_stat_49_minute,
				R.drawable.ic_stat_50_minute, R.drawable.ic_stat_51_minute, R.drawable.ic_stat_52_minute, R.drawable.ic_stat_53_minute, R.drawable.ic_stat_54_minute, R.drawable.ic_stat_55_minute, R.drawable.ic_stat_56_minute,
				R.drawable.ic_stat_57_minute, R.drawable.ic_stat_58_minute, R.drawable.ic_stat_59_minute };

		int hourPercentDrawable[] = { R.drawable.ic_stat_1_hour, R.drawable.ic_stat_2_hour, R.drawable.ic_stat_3_hour, R.drawable.ic_stat_4_hour, R.drawable.ic_stat_5_hour, R.drawable.ic_stat_6_hour, R.drawable.ic_stat_7_hour,
				R.drawable.ic_stat_8_hour, R.drawable.ic_stat_9_hour, R.drawable.ic_stat_10_hour, R.drawable.ic_stat_11_hour, R.drawable.ic_stat_12_hour, R.drawable.ic_stat_13_hour, R.drawable.ic_stat_14_hour,
				R.drawable.ic_stat_15_hour, R.drawable.ic_stat_16_hour, R.drawable.ic_stat_17_hour, R.drawable.ic_stat_18_hour, R.drawable.ic_stat_19_hour, R.drawable.ic_stat_20_hour, R.drawable.ic_stat_21_hour,
				R.drawable.ic_stat_22_hour, R.drawable.ic_stat_23_hour };

		int[][] timeDrawable = { minutePercentDrawable, hourPercentDrawable };
		// Past the early returns, type must be 2 (minutes) or 3 (hours), and the count must be
		// between 1 and that array's length (59 or 23).
		int targetTime[] = timeDrawable[timeType - 2];
		int iconIndicator = percentNumber - 1;

		return targetTime[iconIndicator];
	}
	
	/**
	 * Returns 0 when there is no nearest alarm (id -1) or its row isn't found; otherwise it
	 * returns the application's computed remaining seconds.
	 */
	public long getNearestAlarmRemainSeconds()
	{
		long nearestAlarm = 0;
		if (mTimers4Me.getNearsetAlarmId() == -1)
		{
			return nearestAlarm;
		}
		Cursor nearestAlarmCursor = mTimers4Me.myDataBaseAdapter.fetchTimerData(mTimers4Me.getNearsetAlarmId());
		try
		{
			if (nearestAlarmCursor != null && nearestAlarmCursor.moveToFirst())
			{
				nearestAlarm = mTimers4Me.getRemainSeconds(mTimers4Me.getNearsetAlarmId());
			}			
		}
		finally
		{
			// Closing in finally releases the cursor even if getRemainSeconds throws.
			if (nearestAlarmCursor != null)
			{
				nearestAlarmCursor.close();
			}
		}
		
		return nearestAlarm;
	}
	
	/**
	 * 
	 * @return info[0] - alarmPercent, info[1] - alarmPercentIndex, info[2] - time unit type.
	 * {@code info[0]} and {@code info[2]} are used for getting the mapping icon.
	 */
	public int[] getNearestAlarmTimePercent()
	{
		// These zero defaults remain when the cursor is null or empty, and the handler's type
		// check relies on that.
		int info[] = { 0, 0, 0 };
		// No id -1 check here; the handler tests for -1 before calling.
		Cursor nearestAlarmCursor = mTimers4Me.myDataBaseAdapter.fetchTimerData(mTimers4Me.getNearsetAlarmId());
		try
		{
			if (nearestAlarmCursor != null && nearestAlarmCursor.moveToFirst())
			{
				long nearestAlarmRemainSeconds = mTimers4Me.getRemainSeconds(mTimers4Me.getNearsetAlarmId());
				int remainSecondsInTimeUnit[] = getRemainSecondsInTimeUnit(nearestAlarmRemainSeconds);
				int percentOfNearestAlarm[] = getAlarmPercentAndBigTimeUnigNumber(remainSecondsInTimeUnit, nearestAlarmRemainSeconds);
				int alarmPercent = percentOfNearestAlarm[0];
				int alarmPercentIndex = percentOfNearestAlarm[1];
				info[0] = alarmPercent;
				info[1] = alarmPercentIndex;
				info[2] = percentOfNearestAlarm[2];
			}			
		}
		finally
		{
			if (nearestAlarmCursor != null)
			{
				nearestAlarmCursor.close();
			}
		}
		
		return info;
	}
	
	/**
	 * Splits seconds into {days, hours within the day, minutes within the hour, seconds within the
	 * minute}. For 90061 seconds: 1 day, 25 - 24 = 1 hour, 1501 % 60 = 1 minute, and 1 second.
	 */
	public int[] getRemainSecondsInTimeUnit(long nearestTimeRemainSeconds)
	{
		int timeUnitsReminderSeconds[] = new int[4];
		timeUnitsReminderSeconds[0] = (int) (nearestTimeRemainSeconds / 86400L); // Check 天數
		timeUnitsReminderSeconds[1] = (int) (nearestTimeRemainSeconds / 3600L - (timeUnitsReminderSeconds[0] * 1 * 24)); // Check 小時
		timeUnitsReminderSeconds[2] = (int) ((nearestTimeRemainSeconds / 60L) % 60L); // Check 分鐘
		timeUnitsReminderSeconds[3] = (int) (nearestTimeRemainSeconds % 60L); // Check 秒鐘
		
		return timeUnitsReminderSeconds;
	}

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		mNotificationManager = new MyNotificationManager(this);
		// The cast requires the manifest's application class to be Timers4MePlus.
		mTimers4Me = (Timers4MePlus) getApplicationContext();
		mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		mIs24HoursFormat = mSharedPreferences.getBoolean("time_format", true);

		// Passing false makes these non-daemon timer threads.
		mTimer = new Timer(false);
		mWearTimer = new Timer(false);

		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{

				switch (message.what)
				{
					/*
					 * 1. Update Notification
					 */
					case 1:
					{
						// With no alarm pending, the notification is removed rather than left
						// showing a stale countdown.
						if (mTimers4Me.getNearsetAlarmId() == -1)
						{
							mNotificationManager.cancel();
						}
						else
						{
							int alarmPercent[] = getNearestAlarmTimePercent();
							// Type 0 means the nearest alarm's row was not found.
							if (alarmPercent[2] == 0)
							{
								mNotificationManager.cancel();
							}
							else
							{
								// alarmPercent[0], the unit count, selects the icon and is also
								// passed through as the notification's percent value.
								updataNotification(mIs24HoursFormat, getAlarmPercentDrawable(alarmPercent[2], alarmPercent[0]), alarmPercent[0]);
							}
						}

						break;
					}
					case 2:
					{

						String wearMessageTitle = getString(R.string.no_working_timer);
						String wearMessageText = "";
						String[] display = mTimers4Me.getFormatedNearestAlarm(mIs24HoursFormat);

						if (display != null)
						{
							wearMessageTitle = display[0];
							wearMessageText = display[1];
						}

						break;
					}
				}
				super.handleMessage(message);
			}
		};
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops new messages, but messages already queued in mHandler still run.
		mTimer.cancel();
		mWearTimer.cancel();
		changedRunningServiceState(false);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A second start while running returns early and leaves the existing timers in place.
		if (IS_SERVICE_RUNNING)
		{
			return super.onStartCommand(intent, flags, startId);
		}

		// An initial delay of 0 posts an update immediately. The period is the field's current
		// value: 1000 on a fresh instance.
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}, 0, period);
		
		changedRunningServiceState(true);

		// Stored in minutes (default 1) and converted to milliseconds, so 5 becomes 300000. A
		// stored value of 0 or less makes Timer.schedule throw IllegalArgumentException.
		int wearNotificationInterval = mSharedPreferences.getInt("wear_notification_interval_timer", 1);
		wearNotificationInterval *= 60000;

		// The timer made in onCreate is cancelled and replaced, so only one wear task runs at a
		// time.
		if (mWearTimer != null)
		{
			mWearTimer.cancel();
		}

		mWearTimer = new Timer(false);
		mWearTimer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		}, 0, wearNotificationInterval);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Updates Status bar Notification information
	 */
	public void updataNotification(boolean mIs24HoursFormat, int timerIcon, int alarmPercent)
	{
		// If the formatter returns null, the text stays the no_working_timer string, the check
		// below posts nothing, and any earlier notification stays as it was.
		String notificationTitle = "";
		String notificationText = getString(R.string.no_working_timer);
		// Uses the parameter, which shadows the field of the same name.
		String[] display = mTimers4Me.getFormatedNearestAlarm(mIs24HoursFormat);
		if (display != null)
		{
			notificationTitle = display[0];
			notificationText = display[1];
		}

		// ////////////// Create Notification ////////////////

		if (!notificationText.equals(getString(R.string.no_working_timer)))
		{

			// Tapping the notification opens AlarmList.
			Intent StartTimers4Me = new Intent(this, AlarmList.class);

			// FLAG_UPDATE_CURRENT makes each refresh replace the extras of the existing pending
			// intent.
			mNotificationManager.updateIconStatus(NOTIFICATION_REQUEST_CODE, StartTimers4Me, 2, null, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, timerIcon,
					4, notificationTitle, notificationText, alarmPercent);
		}
	}
}
