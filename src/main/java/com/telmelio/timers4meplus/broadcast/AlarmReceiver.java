package com.telmelio.timers4meplus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.AlertActivity;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.publicfunction.Log;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;

import java.util.Calendar;

/**
 * Glue class: connects the alarm broadcasts to the AlertActivity. Passes
 * through the Alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * No comment needed here.
	 */
	private final static int STALE_WINDOW = 30 * 60 * 1000;
	
	private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

	@Override
	public void onReceive(Context context, Intent intent) {
		
    	Log.e("intent action: "+intent.getAction());
		// Skip everything for an alarm that's been killed by the user.
		if ("alarm_killed".equals(intent.getAction())) {
			return;
		}
		// Snooze cancel : next alarm is selected, silenced and passed
		// to the AlertActivity
		if ("cancel_snooze".equals(intent.getAction())) {
			// A result of -1 means there is no next alarm, so nothing is started.
			int id = Alarms.calculateNextPrefs(context);
			if (id == -1)
				return;
			Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
			// The alert opened for a cancelled snooze is muted and does not vibrate.
			alarm.silent = true;
			alarm.vibrate = false;

			// Make sure we have a wakelock
			alarmAlertWakeLock.acquireScreenWakeLock(context);
			alarmAlertWakeLock.acquireCpuWakeLock(context);

			Intent nIntent = new Intent(context, AlertActivity.class);
			nIntent.putExtra("intent.extra.alarm", alarm);
			nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			context.startActivity(nIntent);
			return;
		}

		// UPDATE_NOTIFY reschedules and then falls through to the ALARM_ALERT handling below. Any
		// other action is ignored.
		if ("com.telmelio.timers4meplus.UPDATE_NOTIFY".equals(intent.getAction())) {
			Alarms.setNextAlert(context);
		} else if (!"com.telmelio.timers4meplus.ALARM_ALERT".equals(intent.getAction())) {
			return;
		}

		Calendar currTime = Calendar.getInstance();

		// Get the alarm contained in the Alarm object -- serialized
		// by marshall() into raw byte array
		byte[] alarmRaw = intent
				.getByteArrayExtra("intent.extra.alarm_raw");
		Alarm alarm = null;
		if (alarmRaw != null) {
			// setDataPosition(0) rewinds the parcel after unmarshall, so that createFromParcel
			// reads from the start of the bytes.
			Parcel in = Parcel.obtain();
			in.unmarshall(alarmRaw, 0, alarmRaw.length);
			in.setDataPosition(0);
			alarm = Alarm.CREATOR.createFromParcel(in);
		}

		// No alarm in the intent: just schedule the next one
		if (alarm==null){
			Alarms.setNextAlert(context);
			return;
		}

		// Disable the snooze alert if this alarm is the snooze.
		Alarms.disableSnoozeAlert(context, alarm.id);

		// Disable this alarm if it does not repeat for regular alarm ONLY
		// An alarm repeats by its weekdays or by its repeat mode (every day, month, year, user defined).
		boolean repeats = alarm.daysOfWeek.isRepeatSet() || alarm.repeatMode != 0;
		if (!repeats && alarm.earlyRing == 0) { // either do alarm ring or early ring
			// A one-shot alarm with no early ring is turned off once it fires.
			Alarms.enableAlarm(context, alarm.id, false);
		} else if (repeats) {
			// Enable the next alert if there is one.
			Alarms.setNextAlert(context);
		}else if (alarm.earlyRing != 0) {
			// For a one-shot alarm with an early ring, only the ring at the alarm's own hour and
			// minute turns it off. The earlier ring reschedules, so the main ring still comes. The
			// match is to the minute.
			if (currTime.get(Calendar.HOUR_OF_DAY) == alarm.hour
					&& currTime.get(Calendar.MINUTE) == alarm.minutes) {
				Alarms.enableAlarm(context, alarm.id, false);
			} else {
				Alarms.setNextAlert(context);
			}
		}

		// Make sure we have a wakelock
		alarmAlertWakeLock.acquireCpuWakeLock(context);
		
        Intent nIntent = new Intent(context, AlertActivity.class);
        nIntent.putExtra("intent.extra.alarm", alarm);
    	// In the background, CLEAR_TASK makes the alert the root of a fresh task. In the
    	// foreground, the current back stack is kept.
    	if(((Timers4MePlus)context.getApplicationContext()).isAPPOnForeground()){
    		nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
    				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        }
    	else{
    		nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
    				| Intent.FLAG_ACTIVITY_NO_USER_ACTION
    				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    	context.startActivity(nIntent);
	}
}
