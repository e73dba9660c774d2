package com.telmelio.timers4meplus.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.format.DateFormat;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.broadcast.AlarmReceiver;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * The alarm clock helpers: reads and writes alarms through AlarmProvider, works out when each one
 * rings next, and keeps one AlarmManager broadcast (ALARM_ALERT to AlarmReceiver) set for the
 * soonest ring, early ring or snooze.
 */
public class Alarms {

	static final String ALARM_ALERT_ACTION = "com.telmelio.timers4meplus.ALARM_ALERT";
	/**
	 * The Alarm marshalled from a Parcel into a byte array; AlarmReceiver reads it back.
	 */
	static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
	/**
	 * Snoozes are kept in Timers4MePlus.PREFS_NAME as "snooze" + id -> ring time in ms.
	 */
	private static final String PREF_SNOOZE = "snooze";

	private final static String M12 = "h:mm aa";
	private final static String M24 = "kk:mm";
	private final static String DM12 = "E h:mm aa";
	private final static String DM24 = "E kk:mm";

	// alarms.repeatmode
	private static final int EVERY_DAY = 1;
	private static final int EVERY_MONTH = 2;
	private static final int EVERY_YEAR = 3;
	private static final int DEFINED = 4;
	private static final int EVERY_WEEK = 5;
	// alarms.definedMode
	private static final int DEFINED_EVERY_WEEK = 2;
	private static final int DEFINED_EVERY_MONTH = 3;
	private static final int DEFINED_EVERY_YEAR = 4;
	// alarms.monthmode
	private static final int MONTH_NTH_WEEKDAY = 2;
	private static final int MONTH_LAST_WEEKDAY = 3;
	// alarms.endtimemode
	private static final int END_BY_DATE = 2;
	private static final int END_BY_COUNT = 3;

	// units of a repeat rule
	private static final int UNIT_DAY = 0;
	private static final int UNIT_WEEK = 1;
	private static final int UNIT_MONTH = 2;
	private static final int UNIT_YEAR = 3;

	/**
	 * Upper bound of repeat periods looked at for one next-time search.
	 */
	private static final int MAX_PERIODS = 10000;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Inserts the alarm as a new row (any id it carries is ignored) and writes the new id back
	 * into alarm.id. Returns the alarm's next ring time.
	 */
	public static long addAlarm(Context context, Alarm alarm) {
		ContentValues values = createContentValues(alarm);
		Uri uri = context.getContentResolver().insert(
				Alarm.Columns.CONTENT_URI, values);
		alarm.id = (int) ContentUris.parseId(uri);

		long timeInMillis = calculateAlarm(alarm);
		setNextAlert(context);
		return timeInMillis;
	}

	/**
	 * Removes the alarm, its snooze, and schedules what remains.
	 */
	public static void deleteAlarm(Context context, int alarmId) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId);
		contentResolver.delete(uri, "", null);
		// A later alarm may get the same id, so it must not inherit the one-time mark.
		ThrowAwayAlarm throwAway = new ThrowAwayAlarm(context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0), 0);
		throwAway.deleteThrowAwayAlarm(alarmId, throwAway.getThrowAwayAlarmList());

		disableSnoozeAlert(context, alarmId);
		setNextAlert(context);
	}

	/**
	 * Every alarm, in list order.
	 */
	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, null, null,
				Alarm.Columns.DEFAULT_SORT_ORDER);
	}

	private static Cursor getFilteredAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(Alarm.Columns.CONTENT_URI,
				Alarm.Columns.ALARM_QUERY_COLUMNS, Alarm.Columns.WHERE_ENABLED,
				null, null);
	}

	/**
	 * Every column but _id, so an update with these values writes the whole alarm.
	 */
	public static ContentValues createContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Alarm.Columns.HOUR, alarm.hour);
		values.put(Alarm.Columns.MINUTES, alarm.minutes);
		values.put(Alarm.Columns.DAYS_OF_WEEK,
				alarm.daysOfWeek == null ? 0 : alarm.daysOfWeek.getCoded());
		values.put(Alarm.Columns.ALARM_TIME, alarm.time);
		values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.Columns.VIBRATE, alarm.vibrate ? 1 : 0);
		values.put(Alarm.Columns.MESSAGE, alarm.label);
		values.put(Alarm.Columns.ALERT, alarm.getAlert());
		values.put(Alarm.Columns.CATEGORY, alarm.categoryId);
		values.put(Alarm.Columns.ICONURI, alarm.iconUriString);
		values.put(Alarm.Columns.PHOTOREALPATH, alarm.photoRealpathString);
		values.put(Alarm.Columns.MESSAGECOLOR, alarm.labelcolor);
		values.put(Alarm.Columns.TRIGGERMODE, alarm.triggerMode);
		values.put(Alarm.Columns.TRIGGERTIMER, alarm.triggerTimer);
		values.put(Alarm.Columns.VOLUME, alarm.volume);
		values.put(Alarm.Columns.EARLYRING, alarm.earlyRing);
		values.put(Alarm.Columns.SNOOZECOUNT, alarm.snoozeCount);
		values.put(Alarm.Columns.RINGDURATION, alarm.ringDuration);
		values.put(Alarm.Columns.RINGINSILENT, alarm.ringInSilent ? 1 : 0);
		values.put(Alarm.Columns.RINGINPHONECALL, alarm.ringInPhoneCall ? 1 : 0);
		values.put(Alarm.Columns.RINGTTS, alarm.ringTTs ? 1 : 0);
		values.put(Alarm.Columns.RINGFADEIN, alarm.ringFadein ? 1 : 0);
		values.put(Alarm.Columns.RINGLED, alarm.ringLed ? 1 : 0);
		values.put(Alarm.Columns.SNOOZEDURATION, alarm.snoozeDuration);
		values.put(Alarm.Columns.YEAR, alarm.year);
		values.put(Alarm.Columns.MONTH, alarm.month);
		values.put(Alarm.Columns.DAY, alarm.day);
		values.put(Alarm.Columns.REPEATMODE, alarm.repeatMode);
		values.put(Alarm.Columns.DEFINEDMODE, alarm.definedMode);
		values.put(Alarm.Columns.INTERVAL, alarm.interval);
		values.put(Alarm.Columns.MONTHMODE, alarm.monthMode);
		values.put(Alarm.Columns.ENDTIMEMODE, alarm.endTimeMode);
		values.put(Alarm.Columns.ENDTIME, alarm.endTime);
		values.put(Alarm.Columns.REPEATTIME, alarm.repeatTimes);
		return values;
	}

	/**
	 * The alarm with this id, or null when there is none.
	 */
	public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
		Cursor cursor = contentResolver.query(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
				Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
		Alarm alarm = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm(cursor);
			}
			cursor.close();
		}
		return alarm;
	}

	/**
	 * Writes every column of the alarm to its row (alarmtime too, which holds a skip-once or
	 * use-once time). Returns the alarm's next ring time.
	 */
	public static long setAlarm(Context context, Alarm alarm) {
		ContentValues values = createContentValues(alarm);
		ContentResolver resolver = context.getContentResolver();
		resolver.update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
				values, null, null);

		long timeInMillis = calculateAlarm(alarm);
		setNextAlert(context);
		return timeInMillis;
	}

	/**
	 * Turns the alarm on or off. Turning it off also drops its saved time and its snooze.
	 */
	public static void enableAlarm(final Context context, final int id,
			boolean enabled) {
		ContentValues values = new ContentValues(2);
		values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
		if (!enabled) {
			values.put(Alarm.Columns.ALARM_TIME, 0L);
		}
		context.getContentResolver().update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id),
				values, null, null);
		if (!enabled) {
			disableSnoozeAlert(context, id);
		}
		setNextAlert(context);
	}

	/**
	 * The enabled alarm whose next ring comes first, with time set to that ring; null when no
	 * alarm is enabled (or none rings again).
	 */
	public static Alarm calculateNextAlert(final Context context) {
		Alarm alarm = null;
		long minTime = Long.MAX_VALUE;
		Cursor cursor = getFilteredAlarmsCursor(context.getContentResolver());
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Alarm a = new Alarm(cursor);
					long time = calculateAlarm(a);
					if (time != 0 && time < minTime) {
						minTime = time;
						a.time = time;
						alarm = a;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return alarm;
	}

	/**
	 * Sets the AlarmManager broadcast to the soonest of: the early ring or ring of each enabled
	 * alarm, and each saved snooze. Cancels it when there is none. The alarm put into the
	 * broadcast carries its next ring as time.
	 */
	public static void setNextAlert(final Context context) {
		long now = System.currentTimeMillis();
		Alarm next = null;
		long nextTrigger = Long.MAX_VALUE;

		Cursor cursor = getFilteredAlarmsCursor(context.getContentResolver());
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Alarm a = new Alarm(cursor);
					long time = calculateAlarm(a);
					if (time == 0) {
						continue;
					}
					long trigger = time;
					// The early ring comes earlyRing seconds before; once it has passed, the
					// alarm's own ring is next.
					if (a.earlyRing > 0 && time - a.earlyRing * 1000 > now) {
						trigger = time - a.earlyRing * 1000;
					}
					if (trigger < nextTrigger) {
						a.time = time;
						next = a;
						nextTrigger = trigger;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		SharedPreferences prefs = context.getSharedPreferences(
				Timers4MePlus.PREFS_NAME, 0);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			int id = snoozeIdOfKey(entry.getKey(), entry.getValue());
			if (id == -1) {
				continue;
			}
			long snoozeTime = (Long) entry.getValue();
			if (snoozeTime < nextTrigger) {
				Alarm a = getAlarm(context.getContentResolver(), id);
				if (a == null) {
					continue;
				}
				a.time = calculateAlarm(a);
				next = a;
				nextTrigger = snoozeTime;
			}
		}

		if (next != null) {
			enableAlert(context, next, nextTrigger);
		} else {
			disableAlert(context);
		}
	}

	private static Intent alertIntent(Context context) {
		Intent intent = new Intent(ALARM_ALERT_ACTION);
		intent.setClass(context, AlarmReceiver.class);
		return intent;
	}

	private static void enableAlert(Context context, final Alarm alarm,
			final long atTimeInMillis) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = alertIntent(context);
		Parcel out = Parcel.obtain();
		alarm.writeToParcel(out, 0);
		out.setDataPosition(0);
		intent.putExtra(ALARM_RAW_DATA, out.marshall());
		out.recycle();

		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()) {
			PendingIntent showIntent = PendingIntent.getActivity(context, 0,
					new Intent(context, AlarmClock.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.setAlarmClock(new AlarmManager.AlarmClockInfo(atTimeInMillis, showIntent), sender);
		} else {
			am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
		}

		setStatusBarIcon(context, alarm);
	}

	private static void disableAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				alertIntent(context),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (sender != null) {
			am.cancel(sender);
		}
		new MyNotificationManager(context).cancelAlarmNotification();
	}

	/**
	 * The ongoing "next alarm" notification, when alarm_clock_show_icon_in_status_bar is on.
	 */
	private static void setStatusBarIcon(Context context, Alarm alarm) {
		SharedPreferences prefs = context.getSharedPreferences(
				Timers4MePlus.PREFS_NAME, 0);
		MyNotificationManager notificationManager = new MyNotificationManager(context);
		if (prefs.getBoolean("alarm_clock_show_icon_in_status_bar", true)) {
			String label = alarm.getLabelOrDefault(context);
			String text = label;
			if (alarm.time != 0) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(alarm.time);
				text = formatTime(context, c, true) + " " + label;
			}
			notificationManager.setAlarmNotification(
					new Intent(context, AlarmClock.class), R.drawable.ic_alarm,
					label, 0,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
					0, context.getString(R.string.alarm), text);
		} else {
			notificationManager.cancelAlarmNotification();
		}
	}

	/**
	 * Saves a snooze of the alarm until timeInMillis and schedules it.
	 */
	public static void saveSnoozeAlert(final Context context, final int id,
			final long timeInMillis) {
		SharedPreferences prefs = context.getSharedPreferences(
				Timers4MePlus.PREFS_NAME, 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(PREF_SNOOZE + id, timeInMillis);
		ed.commit();

		Alarm alarm = getAlarm(context.getContentResolver(), id);
		String label = alarm == null ? context.getString(R.string.alarm)
				: alarm.getLabelOrDefault(context);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		new MyNotificationManager(context).setAlarmSnoozeNotification(
				context.getApplicationContext(), label,
				context.getString(R.string.snoozed) + ": " + formatTime(context, c, false));

		setNextAlert(context);
	}

	/**
	 * Drops the alarm's snooze. The snooze notification goes when no snooze is left.
	 */
	public static void disableSnoozeAlert(final Context context, final int id) {
		SharedPreferences prefs = context.getSharedPreferences(
				Timers4MePlus.PREFS_NAME, 0);
		if (prefs.contains(PREF_SNOOZE + id)) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.remove(PREF_SNOOZE + id);
			ed.commit();
		}
		if (calculateNextPrefs(context) == -1) {
			new MyNotificationManager(context).cancelAlarmSnooze();
		}
	}

	/**
	 * The id of the alarm whose snooze rings first, or -1 when there is no snooze.
	 */
	public static int calculateNextPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				Timers4MePlus.PREFS_NAME, 0);
		int nextId = -1;
		long minTime = Long.MAX_VALUE;
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			int id = snoozeIdOfKey(entry.getKey(), entry.getValue());
			if (id == -1) {
				continue;
			}
			long time = (Long) entry.getValue();
			if (nextId == -1 || time < minTime) {
				minTime = time;
				nextId = id;
			}
		}
		return nextId;
	}

	/**
	 * The alarm id of a snooze entry ("snooze" + id holding a long), else -1.
	 */
	private static int snoozeIdOfKey(String key, Object value) {
		if (!key.startsWith(PREF_SNOOZE) || !(value instanceof Long)) {
			return -1;
		}
		String rest = key.substring(PREF_SNOOZE.length());
		if (rest.length() == 0) {
			return -1;
		}
		for (int i = 0; i < rest.length(); i++) {
			if (!Character.isDigit(rest.charAt(i))) {
				return -1;
			}
		}
		return Integer.parseInt(rest);
	}

	/**
	 * True when the alarm is snoozed or its alert keeps a snooze count (key = the id).
	 */
	public static boolean isExitIdInPrefs(SharedPreferences prefs, int id) {
		return prefs.contains(String.valueOf(id)) || prefs.contains(PREF_SNOOZE + id);
	}

	/**
	 * True when an alarm clock is enabled or snoozed.
	 */
	public static boolean haveActiveAlarm(Context context) {
		Cursor cursor = getFilteredAlarmsCursor(context.getContentResolver());
		boolean active = false;
		if (cursor != null) {
			active = cursor.getCount() > 0;
			cursor.close();
		}
		return active || calculateNextPrefs(context) != -1;
	}

	public static boolean get24HourModeInAlarmClock(final Context context) {
		return context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0)
				.getBoolean("time_format", true);
	}

	/**
	 * The next hour:minute after now on one of the days (today or tomorrow when no day is set).
	 */
	public static Calendar calculateAlarm(int hour, int minute,
			Alarm.DaysOfWeek daysOfWeek) {
		long now = System.currentTimeMillis();
		int mask = daysOfWeek == null ? 0 : daysOfWeek.getCoded() & 0x7f;
		long time = nextByRule(mask == 0 ? UNIT_DAY : UNIT_WEEK, 1, epochDayOf(now),
				mask, 0, hour, minute, Long.MAX_VALUE, -1, now);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	/**
	 * The alarm's next ring: its saved time while that is still ahead (skip once, use once),
	 * else the next time of its repeat rule. 0 when the rule has ended.
	 */
	public static long calculateAlarm(Alarm alarm) {
		long now = System.currentTimeMillis();
		if (alarm.time > now) {
			return alarm.time;
		}
		return nextOccurrence(alarm, now);
	}

	/**
	 * Skip once: the ring of the repeat rule that follows the upcoming one.
	 */
	public static Calendar calculateNextAlarm(Alarm alarm) {
		long now = System.currentTimeMillis();
		long upcoming = nextOccurrence(alarm, now);
		long time = upcoming == 0 ? 0 : nextOccurrence(alarm, upcoming);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	/**
	 * Use once: the alarm's hour and minute, the next time they come round.
	 */
	public static Calendar calculateUseOnceAlarm(Alarm alarm) {
		return calculateAlarm(alarm.hour, alarm.minutes, new Alarm.DaysOfWeek(0));
	}

	/**
	 * The first ring of the alarm's repeat rule later than after (ms), or 0 when the rule has no
	 * more. The rule starts on the alarm's date (year, 1-based month, day; today when unset):
	 * never repeat rings once at the first hour:minute from then (by weekday when days are set),
	 * every day, every week on the chosen days (the start's weekday when none), every month on
	 * the start's day, every year on its month and day, and user defined every interval days,
	 * weeks (chosen days), months (same day, Nth weekday or last weekday as monthMode says) or
	 * years, ending never, after the end date's day or after repeatTimes rings. A day a month or
	 * year lacks (31st, 29 February) is skipped there.
	 */
	static long nextOccurrence(Alarm alarm, long after) {
		long startDay;
		if (alarm.year > 0 && alarm.month >= 1 && alarm.day >= 1) {
			startDay = epochDay(alarm.year, alarm.month, alarm.day);
		} else {
			startDay = epochDayOf(after);
		}
		int mask = alarm.daysOfWeek == null ? 0 : alarm.daysOfWeek.getCoded() & 0x7f;
		int unit;
		int interval = 1;
		int monthMode = 1;
		long endDay = Long.MAX_VALUE;
		int maxCount = -1;
		switch (alarm.repeatMode) {
		case EVERY_DAY:
			unit = UNIT_DAY;
			break;
		case EVERY_WEEK:
			unit = UNIT_WEEK;
			break;
		case EVERY_MONTH:
			unit = UNIT_MONTH;
			break;
		case EVERY_YEAR:
			unit = UNIT_YEAR;
			break;
		case DEFINED:
			switch (alarm.definedMode) {
			case DEFINED_EVERY_WEEK:
				unit = UNIT_WEEK;
				break;
			case DEFINED_EVERY_MONTH:
				unit = UNIT_MONTH;
				break;
			case DEFINED_EVERY_YEAR:
				unit = UNIT_YEAR;
				break;
			default:
				unit = UNIT_DAY;
				break;
			}
			interval = Math.max(1, alarm.interval);
			if (alarm.monthMode == MONTH_NTH_WEEKDAY || alarm.monthMode == MONTH_LAST_WEEKDAY) {
				monthMode = alarm.monthMode;
			}
			if (alarm.endTimeMode == END_BY_DATE) {
				endDay = epochDayOf(alarm.endTime);
			} else if (alarm.endTimeMode == END_BY_COUNT) {
				maxCount = alarm.repeatTimes;
			}
			break;
		default:
			// Never repeat: one ring, on the chosen weekdays when there are any.
			unit = mask == 0 ? UNIT_DAY : UNIT_WEEK;
			break;
		}
		return nextByRule(unit, interval, startDay, mask, monthMode, alarm.hour,
				alarm.minutes, endDay, maxCount, after);
	}

	/**
	 * Walks the periods of a rule (period p starts p * interval units after the start) and
	 * returns the first ring later than after, or 0.
	 */
	private static long nextByRule(int unit, int interval, long startDay, int mask,
			int monthMode, int hour, int minute, long endDay, int maxCount, long after) {
		int[] start = ymd(startDay);
		long afterDay = epochDayOf(after);
		long p = 0;
		// Without a count to keep, begin just before the period holding "after".
		if (maxCount < 0 && afterDay > startDay) {
			long units;
			switch (unit) {
			case UNIT_WEEK:
				units = (weekStart(afterDay) - weekStart(startDay)) / 7;
				break;
			case UNIT_MONTH: {
				int[] a = ymd(afterDay);
				units = (a[0] * 12L + a[1]) - (start[0] * 12L + start[1]);
				break;
			}
			case UNIT_YEAR:
				units = ymd(afterDay)[0] - start[0];
				break;
			default:
				units = afterDay - startDay;
				break;
			}
			p = Math.max(0, units / interval - 1);
		}
		int count = 0;
		for (int n = 0; n < MAX_PERIODS; n++, p++) {
			long[] days = daysOfPeriod(unit, interval, p, startDay, start, mask, monthMode);
			for (long d : days) {
				if (d < startDay) {
					continue;
				}
				if (d > endDay) {
					return 0;
				}
				if (maxCount >= 0 && count >= maxCount) {
					return 0;
				}
				count++;
				long time = timeOfDay(d, hour, minute);
				if (time > after) {
					return time;
				}
			}
		}
		return 0;
	}

	/**
	 * The days (epoch days, ascending) on which period p of the rule rings.
	 */
	private static long[] daysOfPeriod(int unit, int interval, long p, long startDay,
			int[] start, int mask, int monthMode) {
		switch (unit) {
		case UNIT_WEEK: {
			long ws = weekStart(startDay) + p * 7 * interval;
			int days = mask == 0 ? (1 << dayOfWeek(startDay)) : mask;
			long[] ret = new long[Integer.bitCount(days)];
			int k = 0;
			for (int i = 0; i < 7; i++) {
				if ((days & (1 << i)) != 0) {
					ret[k++] = ws + i;
				}
			}
			return ret;
		}
		case UNIT_MONTH: {
			long m = start[0] * 12L + start[1] - 1 + p * interval;
			int year = (int) (m / 12);
			int month = (int) (m % 12) + 1;
			int dim = daysInMonth(year, month);
			int dom;
			if (monthMode == MONTH_NTH_WEEKDAY || monthMode == MONTH_LAST_WEEKDAY) {
				int weekday = dayOfWeek(startDay);
				if (monthMode == MONTH_NTH_WEEKDAY) {
					int nth = (start[2] - 1) / 7;
					int first = 1 + Math.floorMod(weekday - dayOfWeek(epochDay(year, month, 1)), 7);
					dom = first + nth * 7;
				} else {
					dom = dim - Math.floorMod(dayOfWeek(epochDay(year, month, dim)) - weekday, 7);
				}
			} else {
				dom = start[2];
			}
			if (dom > dim) {
				return new long[0];
			}
			return new long[] { epochDay(year, month, dom) };
		}
		case UNIT_YEAR: {
			int year = (int) (start[0] + p * interval);
			if (start[2] > daysInMonth(year, start[1])) {
				return new long[0];
			}
			return new long[] { epochDay(year, start[1], start[2]) };
		}
		default:
			return new long[] { startDay + p * interval };
		}
	}

	private static Calendar utc() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		return c;
	}

	/**
	 * Days since 1970-01-01 of a date; month is 1-based.
	 */
	private static long epochDay(int year, int month, int day) {
		Calendar c = utc();
		c.set(year, month - 1, day);
		return Math.floorDiv(c.getTimeInMillis(), DAY_MILLIS);
	}

	/**
	 * The local date of a moment, as an epoch day.
	 */
	private static long epochDayOf(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return epochDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * {year, 1-based month, day} of an epoch day.
	 */
	private static int[] ymd(long epochDay) {
		Calendar c = utc();
		c.setTimeInMillis(epochDay * DAY_MILLIS);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH) };
	}

	/**
	 * 0 is Monday ... 6 Sunday, as the DaysOfWeek bits. 1970-01-01 was a Thursday.
	 */
	private static int dayOfWeek(long epochDay) {
		return (int) Math.floorMod(epochDay + 3, 7L);
	}

	private static long weekStart(long epochDay) {
		return epochDay - dayOfWeek(epochDay);
	}

	private static int daysInMonth(int year, int month) {
		Calendar c = utc();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * hour:minute:00.000 local time on the day.
	 */
	private static long timeOfDay(long epochDay, int hour, int minute) {
		int[] d = ymd(epochDay);
		Calendar c = Calendar.getInstance();
		c.set(d[0], d[1] - 1, d[2], hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * The text of the next time the hour and minute come round on the days.
	 */
	public static String formatTime(final Context context, int hour, int minute,
			Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = calculateAlarm(hour, minute, daysOfWeek);
		return formatTime(context, c, false);
	}

	/**
	 * The time in the app's 12/24 hour form, led by the weekday when showDay is true.
	 */
	public static String formatTime(final Context context, Calendar c, boolean showDay) {
		boolean is24 = get24HourModeInAlarmClock(context);
		String format = showDay ? (is24 ? DM24 : DM12) : (is24 ? M24 : M12);
		return (c == null) ? "" : DateFormat.format(format, c).toString();
	}
}
