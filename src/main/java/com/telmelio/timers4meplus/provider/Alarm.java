/*
 * Holds one alarm's settings as public fields and moves them between three forms: a row of the
 * alarms table read through a cursor projected with ALARM_QUERY_COLUMNS, a Parcel, and an object
 * built with defaults. Columns names the table's uri, sort order and the fixed column positions
 * that Alarm(Cursor) reads by, so the projection array and the index constants must change
 * together. DaysOfWeek packs the chosen weekdays into the daysofweek int and turns them into text.
 * The Parcel constructor and writeToParcel walk the same field order, including silent, which
 * travels only by parcel.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

import java.text.DateFormatSymbols;

/**
 * One alarm clock, a row of the alarms table. Read from a Cursor projected with
 * Columns.ALARM_QUERY_COLUMNS (by index, in that order) or from a Parcel.
 */
public class Alarm implements Parcelable {

	/**
	 * The alarms table behind AlarmProvider.
	 */
	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AlarmProvider.AUTHORITY + "/alarm");

		static final String HOUR = "hour";
		static final String MINUTES = "minutes";
		static final String DAYS_OF_WEEK = "daysofweek";
		static final String ALARM_TIME = "alarmtime";
		static final String ENABLED = "enabled";
		static final String VIBRATE = "vibrate";
		static final String MESSAGE = "message";
		static final String ALERT = "alert";
		static final String CATEGORY = "category";
		static final String ICONURI = "iconuri";
		static final String PHOTOREALPATH = "photorealpath";
		static final String MESSAGECOLOR = "messagecolor";
		static final String ALARMDESCRIPTION = "alarmdescription";
		static final String OTHER1 = "other1";
		static final String OTHER2 = "other2";
		static final String TRIGGERMODE = "triggermode";
		static final String TRIGGERTIMER = "triggertimer";
		static final String VOLUME = "volume";
		static final String EARLYRING = "earlyring";
		static final String SNOOZECOUNT = "snoozecount";
		static final String RINGDURATION = "ringduration";
		static final String RINGINSILENT = "ringinsilent";
		static final String RINGINPHONECALL = "ringinphonecall";
		static final String RINGTTS = "ringtts";
		static final String RINGFADEIN = "ringfadein";
		static final String RINGLED = "ringled";
		static final String SNOOZEDURATION = "snoozeduration";
		static final String YEAR = "year";
		static final String MONTH = "month";
		static final String DAY = "day";
		static final String REPEATMODE = "repeatmode";
		static final String DEFINEDMODE = "definedMode";
		static final String INTERVAL = "interval";
		static final String MONTHMODE = "monthmode";
		static final String ENDTIMEMODE = "endtimemode";
		static final String ENDTIME = "endtime";
		static final String REPEATTIME = "repeattime";

		/**
		 * List order: by time of day, then by id.
		 */
		static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + ", " + _ID + " ASC";

		/**
		 * Selection for enabled alarms only; the flag is stored as 1 or 0, and Alarm(Cursor)
		 * likewise reads only 1 as true.
		 */
		static final String WHERE_ENABLED = ENABLED + "=1";

		/**
		 * The table's own column order. Alarm(Cursor) reads by these indexes.
		 */
		public static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES,
				DAYS_OF_WEEK, ALARM_TIME, ENABLED, VIBRATE, MESSAGE, ALERT,
				CATEGORY, ICONURI, PHOTOREALPATH, MESSAGECOLOR,
				ALARMDESCRIPTION, OTHER1, OTHER2, TRIGGERMODE, TRIGGERTIMER,
				VOLUME, EARLYRING, SNOOZECOUNT, RINGDURATION, RINGINSILENT,
				RINGINPHONECALL, RINGTTS, RINGFADEIN, RINGLED, SNOOZEDURATION,
				YEAR, MONTH, DAY, REPEATMODE, DEFINEDMODE, INTERVAL, MONTHMODE,
				ENDTIMEMODE, ENDTIME, REPEATTIME };

		/**
		 * Each constant is the position of its column in ALARM_QUERY_COLUMNS, e.g. _ID first at 0
		 * and HOUR at 1; reordering that array without renumbering here makes Alarm(Cursor) read
		 * the wrong columns.
		 */
		static final int ID_INDEX = 0;
		static final int HOUR_INDEX = 1;
		static final int MINUTES_INDEX = 2;
		static final int DAYS_OF_WEEK_INDEX = 3;
		static final int ALARM_TIME_INDEX = 4;
		static final int ENABLED_INDEX = 5;
		static final int VIBRATE_INDEX = 6;
		static final int MESSAGE_INDEX = 7;
		static final int ALERT_INDEX = 8;
		static final int CATEGORY_INDEX = 9;
		static final int ICONURI_INDEX = 10;
		static final int PHOTOREALPATH_INDEX = 11;
		static final int MESSAGECOLOR_INDEX = 12;
		/**
		 * Positions 13 to 15 (ALARMDESCRIPTION, OTHER1, OTHER2) have no constant, so TRIGGERMODE
		 * sits at 16 and those three columns are not read into Alarm.
		 */
		static final int TRIGGERMODE_INDEX = 16;
		static final int TRIGGERTIMER_INDEX = 17;
		static final int VOLUME_INDEX = 18;
		static final int EARLYRING_INDEX = 19;
		static final int SNOOZECOUNT_INDEX = 20;
		static final int RINGDURATION_INDEX = 21;
		static final int RINGINSILENT_INDEX = 22;
		static final int RINGINPHONECALL_INDEX = 23;
		static final int RINGTTS_INDEX = 24;
		static final int RINGFADEIN_INDEX = 25;
		static final int RINGLED_INDEX = 26;
		static final int SNOOZEDURATION_INDEX = 27;
		static final int YEAR_INDEX = 28;
		static final int MONTH_INDEX = 29;
		static final int DAY_INDEX = 30;
		static final int REPEATMODE_INDEX = 31;
		static final int DEFINEDMODE_INDEX = 32;
		static final int INTERVAL_INDEX = 33;
		static final int MONTHMODE_INDEX = 34;
		static final int ENDTIMEMODE_INDEX = 35;
		static final int ENDTIME_INDEX = 36;
		static final int REPEATTIME_INDEX = 37;
	}

	/**
	 * Weekdays packed into an int: bit 0 is Monday ... bit 5 Saturday, bit 6 Sunday.
	 */
	public static final class DaysOfWeek {
		// Calendar.DAY_OF_WEEK values in the order of the bits: Monday .. Sunday.
		private static final int[] WEEKDAYS = { 2, 3, 4, 5, 6, 7, 1 };

		/**
		 * Bits 0 to 6 are the days; the value is kept exactly as stored in the daysofweek column.
		 */
		private int mDays;

		public DaysOfWeek(int days) {
			// Takes the bits unchanged; 0 means no day is chosen.
			mDays = days;
		}

		/**
		 * day 0 is Monday, 6 is Sunday.
		 */
		public void set(int day, boolean set) {
			if (set) {
				// Example: set(2, true) on 0 ORs in 1 << 2 = 4, choosing Wednesday; set(2, false)
				// then clears that bit with the inverted mask.
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		public int getCoded() {
			return mDays;
		}

		/**
		 * Seven entries, Monday first.
		 */
		public boolean[] getBooleanArray() {
			// Index i follows bit i, so index 0 is Monday.
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = isSet(i);
			}
			return ret;
		}

		public boolean isRepeatSet() {
			// True when any bit is set, including bits above Sunday.
			return mDays != 0;
		}

		boolean isSet(int day) {
			// Example: mDays = 5 (binary 101) gives true for days 0 and 2, Monday and Wednesday,
			// and false for day 1.
			return ((mDays & (1 << day)) > 0);
		}

		/**
		 * The seven day names, Monday first, short (e.g. "Mon") or full.
		 */
		static String[] getDayNames(boolean isShort) {
			// DateFormatSymbols uses the default locale; its weekday arrays are indexed by the
			// Calendar day constants starting at 1, so WEEKDAYS maps bit order onto them.
			DateFormatSymbols symbols = new DateFormatSymbols();
			String[] names = isShort ? symbols.getShortWeekdays() : symbols.getWeekdays();
			String[] result = new String[7];
			for (int i = 0; i < 7; i++) {
				// Example: i = 6 takes WEEKDAYS[6] = 1, Calendar.SUNDAY, so Sunday ends the list.
				result[i] = names[WEEKDAYS[i]];
			}
			return result;
		}

		/**
		 * "" for no day, the every-day text for all seven, else the short day names, e.g. "Mon, Wed".
		 */
		public String toString(Context context) {
			// Only the low seven bits are tested, so any value with all of them set gives the
			// every-day text.
			if ((mDays & 0x7f) == 0x7f) {
				return context.getString(R.string.every_day);
			}
			String[] names = getDayNames(true);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (isSet(i)) {
					// The separator goes before every name but the first.
					if (text.length() > 0) {
						text.append(", ");
					}
					text.append(names[i]);
				}
			}
			return text.toString();
		}
	}

	/**
	 * Lets Android rebuild an Alarm from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	/** alarmtime, ms; 0 means none is saved (skip once / use once write it). */
	public long time;
	public boolean vibrate;
	public String label;
	/** "Default" and "Silent" are marker values; null when the row has none. */
	public Uri alert;
	/** Set per intent only, never stored. */
	public boolean silent;
	public int categoryId;
	public String iconUriString;
	public String photoRealpathString;
	public int labelcolor;
	public int triggerMode;
	public int triggerTimer;
	public int volume;
	public long earlyRing;
	public int snoozeCount;
	public long ringDuration;
	public boolean ringInSilent;
	public boolean ringInPhoneCall;
	public boolean ringTTs;
	public boolean ringFadein;
	public boolean ringLed;
	public long snoozeDuration;
	/** Start date; month is 1-based. */
	public int year;
	public int month;
	public int day;
	public int repeatMode;
	public int definedMode;
	public int interval;
	public int monthMode;
	public int endTimeMode;
	public long endTime;
	public int repeatTimes;

	public Alarm() {
		// -1 instead of any id the table assigns; labelcolor -1 and the ALARM category are the
		// other defaults, and every other field keeps Java's zero, false or null, so time 0 means
		// no stored ring time.
		id = -1;
		daysOfWeek = new DaysOfWeek(0);
		labelcolor = -1;
		categoryId = EnumManager.EnumCategory.ALARM.getValue();
	}

	/**
	 * Reads the cursor's current row; the cursor is not moved.
	 */
	public Alarm(Cursor c) {
		// Columns are read by the fixed positions in Columns, not by name, so the cursor must
		// carry the full ALARM_QUERY_COLUMNS projection; silent is not a column and stays false.
		id = c.getInt(Columns.ID_INDEX);
		hour = c.getInt(Columns.HOUR_INDEX);
		minutes = c.getInt(Columns.MINUTES_INDEX);
		daysOfWeek = new DaysOfWeek(c.getInt(Columns.DAYS_OF_WEEK_INDEX));
		time = c.getLong(Columns.ALARM_TIME_INDEX);
		// Only a stored 1 counts as true; 0 or any other number is false.
		enabled = c.getInt(Columns.ENABLED_INDEX) == 1;
		vibrate = c.getInt(Columns.VIBRATE_INDEX) == 1;
		label = c.getString(Columns.MESSAGE_INDEX);
		String alertString = c.getString(Columns.ALERT_INDEX);
		// A null or empty alert column leaves alert null.
		if (alertString != null && alertString.length() != 0) {
			alert = Uri.parse(alertString);
		}
		categoryId = c.getInt(Columns.CATEGORY_INDEX);
		iconUriString = c.getString(Columns.ICONURI_INDEX);
		photoRealpathString = c.getString(Columns.PHOTOREALPATH_INDEX);
		labelcolor = c.getInt(Columns.MESSAGECOLOR_INDEX);
		triggerMode = c.getInt(Columns.TRIGGERMODE_INDEX);
		triggerTimer = c.getInt(Columns.TRIGGERTIMER_INDEX);
		volume = c.getInt(Columns.VOLUME_INDEX);
		earlyRing = c.getLong(Columns.EARLYRING_INDEX);
		snoozeCount = c.getInt(Columns.SNOOZECOUNT_INDEX);
		ringDuration = c.getLong(Columns.RINGDURATION_INDEX);
		ringInSilent = c.getInt(Columns.RINGINSILENT_INDEX) == 1;
		ringInPhoneCall = c.getInt(Columns.RINGINPHONECALL_INDEX) == 1;
		ringTTs = c.getInt(Columns.RINGTTS_INDEX) == 1;
		ringFadein = c.getInt(Columns.RINGFADEIN_INDEX) == 1;
		ringLed = c.getInt(Columns.RINGLED_INDEX) == 1;
		snoozeDuration = c.getLong(Columns.SNOOZEDURATION_INDEX);
		year = c.getInt(Columns.YEAR_INDEX);
		month = c.getInt(Columns.MONTH_INDEX);
		day = c.getInt(Columns.DAY_INDEX);
		repeatMode = c.getInt(Columns.REPEATMODE_INDEX);
		definedMode = c.getInt(Columns.DEFINEDMODE_INDEX);
		interval = c.getInt(Columns.INTERVAL_INDEX);
		monthMode = c.getInt(Columns.MONTHMODE_INDEX);
		endTimeMode = c.getInt(Columns.ENDTIMEMODE_INDEX);
		endTime = c.getLong(Columns.ENDTIME_INDEX);
		repeatTimes = c.getInt(Columns.REPEATTIME_INDEX);
	}

	public Alarm(Parcel p) {
		// Reads in exactly the order writeToParcel writes; a new field has to go in at the same
		// place in both.
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		time = p.readLong();
		vibrate = p.readInt() == 1;
		label = p.readString();
		String alertString = p.readString();
		// A null string written for a missing alert comes back as a null alert.
		alert = alertString == null ? null : Uri.parse(alertString);
		// silent crosses the parcel although the table has no column for it.
		silent = p.readInt() == 1;
		categoryId = p.readInt();
		iconUriString = p.readString();
		photoRealpathString = p.readString();
		labelcolor = p.readInt();
		triggerMode = p.readInt();
		triggerTimer = p.readInt();
		volume = p.readInt();
		earlyRing = p.readLong();
		snoozeCount = p.readInt();
		ringDuration = p.readLong();
		ringInSilent = p.readInt() == 1;
		ringInPhoneCall = p.readInt() == 1;
		ringTTs = p.readInt() == 1;
		ringFadein = p.readInt() == 1;
		ringLed = p.readInt() == 1;
		snoozeDuration = p.readLong();
		year = p.readInt();
		month = p.readInt();
		day = p.readInt();
		repeatMode = p.readInt();
		definedMode = p.readInt();
		interval = p.readInt();
		monthMode = p.readInt();
		endTimeMode = p.readInt();
		endTime = p.readLong();
		repeatTimes = p.readInt();
	}

	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags.
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		// A null daysOfWeek is written as 0, so the reader always builds a DaysOfWeek.
		p.writeInt(daysOfWeek == null ? 0 : daysOfWeek.getCoded());
		p.writeLong(time);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(label);
		p.writeString(alert == null ? null : alert.toString());
		p.writeInt(silent ? 1 : 0);
		p.writeInt(categoryId);
		p.writeString(iconUriString);
		p.writeString(photoRealpathString);
		p.writeInt(labelcolor);
		p.writeInt(triggerMode);
		p.writeInt(triggerTimer);
		p.writeInt(volume);
		p.writeLong(earlyRing);
		p.writeInt(snoozeCount);
		p.writeLong(ringDuration);
		p.writeInt(ringInSilent ? 1 : 0);
		p.writeInt(ringInPhoneCall ? 1 : 0);
		p.writeInt(ringTTs ? 1 : 0);
		p.writeInt(ringFadein ? 1 : 0);
		p.writeInt(ringLed ? 1 : 0);
		p.writeLong(snoozeDuration);
		p.writeInt(year);
		p.writeInt(month);
		p.writeInt(day);
		p.writeInt(repeatMode);
		p.writeInt(definedMode);
		p.writeInt(interval);
		p.writeInt(monthMode);
		p.writeInt(endTimeMode);
		p.writeLong(endTime);
		p.writeInt(repeatTimes);
	}

	/**
	 * The label, or the local name of the alarm's category when the label is empty.
	 */
	public String getLabelOrDefault(Context context) {
		// Null and empty both fall back to the category name, looked up by categoryId.
		if (label == null || label.length() == 0) {
			return EnumManager.EnumCategory.getCategoryByValue(categoryId)
					.getLocalCategoryName(context);
		}
		return label;
	}

	public int getId() {
		return id;
	}

	public boolean isEnable() {
		return enabled;
	}

	public int getHour() {
		return hour;
	}

	public int getMinutes() {
		return minutes;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The stored form of alert: its string, or null.
	 */
	public String getAlert() {
		// The same string form Alarm(Cursor) parses back into a Uri.
		return alert == null ? null : alert.toString();
	}

	public int getTriggerMode() {
		return triggerMode;
	}

	public void setTriggerMode(int triggerMode) {
		this.triggerMode = triggerMode;
	}

	public int getTriggerTimer() {
		return triggerTimer;
	}

	public void setTriggerTimer(int triggerTimer) {
		this.triggerTimer = triggerTimer;
	}

	/**
	 * Returns the alarmtime value; 0 when none is stored.
	 */
	public long getNextAlarmTime() {
		return time;
	}

	public void setNextAlarmTime(long time) {
		this.time = time;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public int getDefinedMode() {
		return definedMode;
	}

	public int getInterval() {
		return interval;
	}

	public int getMonthMode() {
		return monthMode;
	}

	public int getEndTimeMode() {
		return endTimeMode;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getRepeatTimes() {
		return repeatTimes;
	}
}
