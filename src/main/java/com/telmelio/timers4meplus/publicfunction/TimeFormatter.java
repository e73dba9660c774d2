/*
 * Turns dates, date ranges and second counts into display text for the app's timers, using a 12-
 * or 24-hour clock and one of three date orders chosen by an integer pattern. Date methods build a
 * SimpleDateFormat pattern on each call, taking the date part from getDateFormat or
 * getDateFormatWithoutYear and appending a time part. Range and relative methods pick a shorter
 * form when parts of the date match today or each other. Duration methods split a second count
 * into days, hours, minutes and seconds by integer division and join them with unit strings from
 * the app's resources. Several pattern fields are static and are rewritten by the methods that use
 * them, so all calls share that state.
 */
package com.telmelio.timers4meplus.publicfunction;

import android.content.Context;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {
	
	/**
	 * Day-only pattern used by formatWithoutTime as a key to tell whether two dates share a
	 * calendar day.
	 */
	private final static String datetimeWithoutTime = "yyyy/MM/dd";
	/**
	 * Static and non-final: formatWithoutYear overwrites these two with the pattern it builds
	 * before reading them, so these initial values hold only until the first such call.
	 */
	private static String datetimeWithoutYear24 = "MM/dd HH:mm:ss";
	private static String datetimeWithoutYear12 = "MM/dd h:mm:ss a";
	/**
	 * Overwritten the same way by formatWithoutMonth.
	 */
	private static String datetimeWithoutMonth24 = "MM/dd HH:mm:ss";
	private static String datetimeWithoutMonth12 = "MM/dd h:mm:ss a";
	/**
	 * Overwritten by format(boolean, Date, int) on every call with the chosen date order plus a
	 * time part.
	 */
	private static String datetimeFormat = "yy/MM/dd h:mm:ss a"; 
	private static String datetimeFormat24Hours = "yy/MM/dd HH:mm:ss"; 
	private final static String timeFormat24Hours = "HH:mm:ss";
	private final static String timeFormat = "h:mm:ss a";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, one day; formatWithoutSecond compares it
	 * against millisecond differences.
	 */
	private final static Long oneDay = Long.parseLong("86400000");
	/**
	 * Seven days: 7 × 86,400,000 = 604,800,000 milliseconds.
	 */
	private final static Long sevenDay = Long.parseLong("604800000");
	
	/**
	 * Full date and time with seconds, with the date part in the order set by datePattern. For
	 * example, 2 gives "dd-MM-yyyy HH:mm:ss" in 24-hour mode and "dd-MM-yyyy h:mm:ss a" otherwise.
	 */
	public static String format(boolean isTwentyFourHourModeOn, Date date,  int datePattern)
	{
		String dateFormat = getDateFormat(datePattern, false);
		
		// The static fields are rebuilt here and read right after, so the pattern used is the one
		// for this call's datePattern.
		datetimeFormat24Hours = dateFormat + " HH:mm:ss";
		datetimeFormat = dateFormat + " h:mm:ss a";
		
		SimpleDateFormat smf24hrs = new SimpleDateFormat(datetimeFormat24Hours);
		SimpleDateFormat smf12hrs = new SimpleDateFormat(datetimeFormat);
		
		if(isTwentyFourHourModeOn)
		{
			return smf24hrs.format(date);
		}
		else
		{
			return smf12hrs.format(date);
		}
	}
	
	/**
	 * Drops the leading parts the date shares with the current moment. Another year gives the full
	 * form, the same year but another month drops the year, the same month but another day goes to
	 * formatWithoutMonth, and the same day gives the time alone. The deprecated Date getters used
	 * here work in the default time zone.
	 */
	public static String format(boolean isTwentyFourHourModeOn, Date today, Date twoDayAgo, Date date,  int datePattern)
	{
		Date current = new Date(System.currentTimeMillis());
		
		if(date.getYear() != current.getYear())
		{
			return format(isTwentyFourHourModeOn, date, datePattern);
		}
		else
		{
			if(date.getMonth() != current.getMonth())
			{
				return formatWithoutYear(isTwentyFourHourModeOn, date,datePattern);
			}
			else
			{
				// getDate is the day of the month, so this branch is reached only for another day
				// within the current month.
				if(date.getDate() != current.getDate())
				{
					return formatWithoutMonth(isTwentyFourHourModeOn, date,datePattern);
				}
				else
				{
					return formatWithoutDate(isTwentyFourHourModeOn, date);
				}
			}
		}
	}

	/**
	 * Renders a start–end range without seconds. If formatWithoutTime gives equal day keys, the
	 * result is two bare times; otherwise the start gets its full date with seconds and the end
	 * only its time. Both arms of the min/max test pick the form by this same day check.
	 */
	public static String format(boolean isTwentyFourHourModeOn, Date min,
			Date max, Date startDatetime, Date endDatetime, int datePattern) 
	{
		
		// A reversed range prints the stack trace of a locally thrown exception and returns an
		// empty string instead of throwing to the caller.
		if(startDatetime.after(endDatetime))
		{
			try {
				throw new Exception("start datetime is later than end datetime!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return "";
		}
		else
		{
			if(startDatetime.before(min) && endDatetime.before(max))
			{
				// Example in 24-hour mode: 09:00 to 17:30 on the same day gives "09:00 - 17:30".
				if(formatWithoutTime(startDatetime).equals(formatWithoutTime(endDatetime)))
				{
					return formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, startDatetime) + " - " +formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, endDatetime);
				}
				else
				{
					return format(isTwentyFourHourModeOn, startDatetime, datePattern) + " - " +formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, endDatetime);
				}
			}
			else
			{
				if(formatWithoutTime(startDatetime).equals(formatWithoutTime(endDatetime)))
				{
					return formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, startDatetime) + " - " +formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, endDatetime);
				}
				else
				{
					return format(isTwentyFourHourModeOn, startDatetime, datePattern) + " - " +formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, endDatetime);

				}
			}
		}
	}
	
	/**
	 * Follows the same range rules as the method above, but every time part keeps its seconds
	 * through formatWithoutDate.
	 */
	public static String formatWithSecond(boolean isTwentyFourHourModeOn, Date min,
			Date max, Date startDatetime, Date endDatetime, int datePattern) 
	{
		
		if(startDatetime.after(endDatetime))
		{
			try {
				throw new Exception("start datetime is later than end datetime!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return "";
		}
		else
		{
			if(startDatetime.before(min) && endDatetime.before(max))
			{
				if(formatWithoutTime(startDatetime).equals(formatWithoutTime(endDatetime)))
				{
					return formatWithoutDate(isTwentyFourHourModeOn, startDatetime) + " - " +formatWithoutDate(isTwentyFourHourModeOn, endDatetime);
				}
				else
				{
					return format(isTwentyFourHourModeOn, startDatetime, datePattern) + " - " +formatWithoutDate(isTwentyFourHourModeOn, endDatetime);
				}
			}
			else
			{
				if(formatWithoutTime(startDatetime).equals(formatWithoutTime(endDatetime)))
				{
					return formatWithoutDate(isTwentyFourHourModeOn, startDatetime) + " - " +formatWithoutDate(isTwentyFourHourModeOn, endDatetime);
				}
				else
				{
					return format(isTwentyFourHourModeOn, startDatetime, datePattern) + " - " +formatWithoutDate(isTwentyFourHourModeOn, endDatetime);

				}
			}
		}
	}
	
	/**
	 * Time of day only, as "HH:mm:ss" or "h:mm:ss a"; this is also the same-day result of the
	 * relative format above.
	 */
	public static String formatWithoutDate(boolean isTwentyFourHourModeOn, Date date)
	{
		SimpleDateFormat s24Hours = new SimpleDateFormat(timeFormat24Hours);
		SimpleDateFormat s12hours = new SimpleDateFormat(timeFormat);
		
		if(isTwentyFourHourModeOn)
		{
			return s24Hours.format(date);
		}
		else
		{
			return s12hours.format(date);
		}
	}

	/**
	 * Time without seconds: 13:05 gives "13:05" in 24-hour mode and "1:05" plus the default
	 * locale's afternoon marker in 12-hour mode.
	 */
	public static String formatWithoutDateWithoutSecond(
			boolean isTwentyFourHourModeOn, Date date) 
	{
		SimpleDateFormat s24Hours = new SimpleDateFormat("HH:mm");
		SimpleDateFormat s12hours = new SimpleDateFormat("h:mm aa");
		
		if(isTwentyFourHourModeOn)
		{
			return s24Hours.format(date);
		}
		else
		{
			return s12hours.format(date);
		}
	}

	/**
	 * The pattern keeps month and day: getDateFormatWithoutYear supplies "dd/MM" or "MM/dd", and
	 * this method adds the time with seconds.
	 */
	public static String formatWithoutMonth(boolean isTwentyFourHourModeOn,
			Date date, int datePattern) 
	{
		String ymdString = getDateFormatWithoutYear(datePattern);
		
		// Rewrites the shared static fields before the formatters are built from them.
		datetimeWithoutMonth24 = ymdString + " HH:mm:ss";
		datetimeWithoutMonth12 = ymdString + " h:mm:ss a";
		
		SimpleDateFormat smf24hours = new SimpleDateFormat(datetimeWithoutMonth24);
		SimpleDateFormat smf12hours = new SimpleDateFormat(datetimeWithoutMonth12);
		
		if(isTwentyFourHourModeOn)
		{
			return smf24hours.format(date);
		}
		else
		{
			return smf12hours.format(date);
		}
	}
	
	/**
	 * Same as formatWithoutMonth but the time ends at minutes, and no static field is written.
	 */
	public static String formatWithoutMonthWithoutSecond(boolean isTwentyFourHourModeOn,
			Date date, int datePattern) 
	{
		String ymdString = getDateFormatWithoutYear(datePattern);
		
		SimpleDateFormat smf24hours = new SimpleDateFormat(ymdString + " HH:mm");
		SimpleDateFormat smf12hours = new SimpleDateFormat(ymdString + " h:mm a");
		
		if(isTwentyFourHourModeOn)
		{
			return smf24hours.format(date);
		}
		else
		{
			return smf12hours.format(date);
		}
	}

	// Formats a date relative to now: beyond a week as month/day, beyond a day as weekday, otherwise today/tomorrow
	public static String formatWithoutSecond(Date date, Context context)
	{
		// now is sampled once, so every threshold below is measured from the same instant.
		long now = System.currentTimeMillis();
		Date current = new Date(now);
		
		// Preferences are read on each call: "date_format" defaults to 0 (year-first dates) and
		// "time_format" defaults to true (24-hour clock).
		int datePattern = context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).getInt("date_format", 0);
		boolean isTwentyFourHourModeOn = context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).getBoolean("time_format", true);
		
		String tomorrow = context.getResources().getString(R.string.tomorrow);
		String today = context.getResources().getString(R.string.today);
		
		// The difference is signed milliseconds, so a past date passes neither threshold and falls
		// through to the weekday check.
		if(date.getTime() - now > sevenDay)
		{
			return formatWithoutMonthWithoutSecond(isTwentyFourHourModeOn, date, datePattern);
		}
		else if(date.getTime() - now > oneDay)
		{
			// Between one and seven days ahead, the full weekday name in the default locale
			// replaces the date, for example "Friday, 18:30".
			return new SimpleDateFormat("EEEE").format(date) + ", " + formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, date);
		}
		else if(date.getDay() == current.getDay())
		{
			// getDay is the weekday, with 0 for Sunday. For a date less than a day ahead, the same
			// weekday as now means the same calendar day, which is labelled today; a different
			// weekday is labelled tomorrow.
			return today + ", " + formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, date);
		}
		else
		{
			return tomorrow + ", " + formatWithoutDateWithoutSecond(isTwentyFourHourModeOn, date);
		}
	}

	/**
	 * Month and day in the preferred order plus the time with seconds, through the shared
	 * datetimeWithoutYear fields, which are rewritten first.
	 */
	public static String formatWithoutYear(boolean isTwentyFourHourModeOn,
			Date date,  int datePattern) 
	{
		String mdString =getDateFormatWithoutYear(datePattern);
		
		datetimeWithoutYear24 = mdString + " HH:mm:ss";
		datetimeWithoutYear12 = mdString + " h:mm:ss a";
		
		SimpleDateFormat smt24hours = new SimpleDateFormat(datetimeWithoutYear24);
		SimpleDateFormat smt12hours = new SimpleDateFormat(datetimeWithoutYear12);
		
		if(isTwentyFourHourModeOn)
		{
			return smt24hours.format(date);
		}
		else
		{
			return smt12hours.format(date);
		}
	}
	
	/**
	 * Same as formatWithoutYear but ending at minutes, and no shared field is written.
	 */
	public static String formatWithoutYearWithoutSecond(boolean isTwentyFourHourModeOn,
			Date date,  int datePattern) 
	{
		String mdString =getDateFormatWithoutYear(datePattern);
		
		SimpleDateFormat smt24hours = new SimpleDateFormat(mdString + " HH:mm");
		SimpleDateFormat smt12hours = new SimpleDateFormat(mdString + " h:mm a");
		
		if(isTwentyFourHourModeOn)
		{
			return smt24hours.format(date);
		}
		else
		{
			return smt12hours.format(date);
		}
	}
	
	/**
	 * Midnight at the start of the current day in the default time zone. The millisecond field is
	 * not set, so it keeps the current instant's milliseconds.
	 */
	public static Date getStartDatetimeOfDay()
	{
		Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
		
		return cal.getTime();
	}
	
	/**
	 * 23:59:59 of the current day; the milliseconds again come from the current instant.
	 */
	public static Date getEndDatetimeOfDay()
	{
		Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
		
		return cal.getTime();
	}

	/**
	 * An instance method, unlike the rest. For example, 1, 5 and 30 give " : 01H 05M 30S".
	 */
	public String getTotalTime(int hour, int min, int sec) 
	{
		return " : " + getDoubleTime(hour) + "H " + getDoubleTime(min) + "M " + getDoubleTime(sec) + "S";
	}
	
	/**
	 * Zero-pads to two digits: 7 gives "07" and 12 stays "12".
	 */
	public static String getDoubleTime(int time)
	{
		if(time < 10)
		{
			return "0" + time;
		}
		return String.valueOf(time);
	}
	
	public static String getSingleTime(int time)
	{
		return String.valueOf(time);
	}

	/**
	 * Shows only the largest nonzero unit. For example, 0 days, 2 hours and 15 minutes gives "2"
	 * plus the h_n string, and if every part is zero the seconds branch shows 0. Only the day form
	 * has a leading space.
	 */
	public static String getOverTimeTest(int day, int hour, int min, int sec, Context context) 
	{
		
		if(day != 0)
		{
			return " " + getSingleTime(day) + context.getString(R.string.d_n) ;
		}
		else
		{
			if(hour != 0)
			{
				return getSingleTime(hour) + context.getString(R.string.h_n) ;
			}
			else
			{
				if(min != 0)
				{
					return getSingleTime(min) + context.getString(R.string.m_n);
				}
				else
				{
					return getSingleTime(sec) + context.getString(R.string.s_n);
				}
			}
		}
	}

	/**
	 * Every unit below the largest nonzero one is shown even when it is zero: 3600 seconds prints
	 * hours 1, minutes 0 and seconds 0, each with its unit string.
	 */
	public static String getStanardLength(long totalSeconds, Context context) 
	{
		// Example with 90061 seconds: days = 1, hours = 90061/3600 = 25 minus 24 = 1, minutes =
		// 1501 % 60 = 1, seconds = 1.
		final int days = (int) (totalSeconds / 24 / 60 / 60);
		final int hours = (int) (totalSeconds / 60 / 60 - (days * 24));
		final int mins = (int) (totalSeconds / 60 % 60);
		final int secs = (int) (totalSeconds % 60);

		if (totalSeconds >= 24 * 60 * 60)
			return days + context.getString(R.string.day) + " " + hours + context.getString(R.string.hour) + " " + mins + context.getString(R.string.minute) + " " + secs + context.getString(R.string.second);
		
		if (totalSeconds >= 60 * 60)
			return hours + context.getString(R.string.hour) + " " + mins + context.getString(R.string.minute) + " "
					+ secs + context.getString(R.string.second);

	    if (totalSeconds >= 60)
			return mins + context.getString(R.string.minute) + " " + secs + context.getString(R.string.second);

		return secs + context.getString(R.string.second);
	}
	
	/**
	 * Starts at the largest nonzero unit and shows every smaller one with the short unit strings;
	 * the day form has a leading space.
	 */
	public static String getTotalTimeTest(int day, int hour, int min, int sec, Context context) 
	{
		
		if(day != 0)
		{
			return " " + getSingleTime(day) + context.getString(R.string.d) + " " + getSingleTime(hour) + context.getString(R.string.h) + " " + getSingleTime(min) + context.getString(R.string.m)  + " " + getSingleTime(sec) + context.getString(R.string.s);
		}
		else
		{
			if(hour != 0)
			{
				return getSingleTime(hour) + context.getString(R.string.h) + " " + getSingleTime(min) + context.getString(R.string.m) + " " + getSingleTime(sec) + context.getString(R.string.s);
			}
			else
			{
				if(min != 0)
				{
					return getSingleTime(min) + context.getString(R.string.m) + " " + getSingleTime(sec) + context.getString(R.string.s);
				}
				else
				{
					return getSingleTime(sec) + context.getString(R.string.s);
				}
			}
		}
	}
	
	/**
	 * Splits seconds the same way as getStanardLength and passes the parts to getTotalTimeTest.
	 */
	public static String getTotalTimeToDHMS(long totalSeconds, Context context)
	{
		final int days = (int) (totalSeconds / 24 / 60 / 60);
		final int hours = (int) (totalSeconds / 60 / 60 - (days * 24));
		final int mins = (int) (totalSeconds / 60 % 60);
		final int secs = (int) (totalSeconds % 60);

		return getTotalTimeTest(days, hours, mins, secs, context);
	}
	
	/**
	 * Same split, passed to the widget form, which shows at most two units.
	 */
	public static String getTotalTimeToDHMSForWidget(long totalSeconds, Context context)
	{
		final int days = (int) (totalSeconds / 24 / 60 / 60);
		final int hours = (int) (totalSeconds / 60 / 60 - (days * 24));
		final int mins = (int) (totalSeconds / 60 % 60);
		final int secs = (int) (totalSeconds % 60);

		return getTotalTimeTestForWidget(days, hours, mins, secs, context);
	}
	
	/**
	 * Shows two adjacent units with no space between them. For example, 1 day and 3 hours shows
	 * days and hours only; minutes and seconds are dropped once a day is present.
	 */
	public static String getTotalTimeTestForWidget(int day, int hour, int min, int sec, Context context) 
	{
		
		if(day != 0)
		{
			return getSingleTime(day) + context.getString(R.string.d) + getSingleTime(hour) + context.getString(R.string.h);
		}
		else
		{
			if(hour != 0)
			{
				return getSingleTime(hour) + context.getString(R.string.h) + getSingleTime(min) + context.getString(R.string.m);
			}
			else
			{
				if(min != 0)
				{
					return getSingleTime(min) + context.getString(R.string.m) + getSingleTime(sec) + context.getString(R.string.s);
				}
				else
				{
					return getSingleTime(sec) + context.getString(R.string.s);
				}
			}
		}
	}
	
	
	/**
	* 返回dd HH:mm:ss的時間格式
	* 
	* @param totalSeconds
	*/

	public static String getDoubleFormatedTimePeriod(long totalSeconds) 
	{
		// Hours are the remainder after whole days, so they stay below 24 and need at most two
		// digits.
		long days = totalSeconds / 24 / 60 / 60;
		long hours = totalSeconds / 60 / 60 - (days * 24);
		long mins = totalSeconds / 60 % 60;
		long secs = totalSeconds % 60;

		String period;
		
		// The day part is added only when it is nonzero: 90061 gives "01 01:01:01" and 3725 gives
		// "01:02:05". A day count of 100 or more prints with all its digits.
		if(days!=0){
			if(days<10){
				period="0"+days+" ";
			}else{
				period=days+" ";
			}
			
		}else{
			period="";
		}
		
		if (hours < 10){
			period=period+"0"+hours;
		}else{
			period=period+hours;
		}
		
		if (mins < 10) 
			period = period + ":" + "0" + mins;
		else
			period = period + ":" + mins;

		if (secs < 10) 
			period = period + ":" + "0" + secs;
		else
			period = period + ":" + secs;
		
	    return period;
	}

	/**
	 * The millisecond difference divided by 1000 truncates any partial second; an end before the
	 * start gives a negative count.
	 */
	public static String getDoubleFormatedTimePeriod(Date startDate, Date endDate) 
	{
		long totalSeconds = (endDate.getTime() - startDate.getTime()) / 1000;
		return getDoubleFormatedTimePeriod(totalSeconds);
		
	}
	
	/**
	 * Trims leading zero fields. Traced: 125 seconds formats as "00:02:05"; its first two
	 * characters are "00" and characters 3–4 are "02", so the result is "02:05". 5 seconds becomes
	 * "5", 15 seconds becomes "15", and 3725 stays "01:02:05".
	 */
	public static String getShortDoubleFormatedTimePeriod(long totalSeconds)
	{
		String tempPeriod = getDoubleFormatedTimePeriod(totalSeconds);
		
		// With no day part the string is "HH:mm:ss", so these slices are hours, minutes and
		// seconds. With a day part, dd holds the day digits, which the day prefix never writes as
		// "00", so nothing is trimmed.
		String dd = tempPeriod.substring(0, 2);
		String HH = tempPeriod.substring(3, 5);
		String mm = tempPeriod.substring(6);
		
		if(dd.equals("00")) 
		{
			if(!HH.equals("00"))
				tempPeriod = tempPeriod.substring(3);
			else
			{
				if(mm.substring(0, 1).equals("0"))
					tempPeriod = tempPeriod.substring(7);
				else
					tempPeriod = tempPeriod.substring(6);
			}
		}
		
		return tempPeriod;
	}
	
	/**
	 * Only pattern 2 puts the day first ("dd/MM"); 1, 0 and any other value give "MM/dd". Slashes
	 * are used here, while getDateFormat uses dashes.
	 */
	public static String getDateFormatWithoutYear(int datePattern)
	{		
		String ymdString; 
		if(datePattern == 2) //dd-MM-yyyy
		{
			ymdString  = "dd/MM"; 
		}
		else
		{
			ymdString  = "MM/dd"; 
		}
		
		return ymdString;
	}
	
	/**
	 * 2 is day-month-year, 1 is month-day-year, and any other value, including the default 0, is
	 * year-month-day. With isExample set, a fixed sample date in that order is returned instead of
	 * a pattern.
	 */
	public static String getDateFormat(int datePattern, boolean isExample)
	{		
		String ymdString; 
		if(datePattern == 2) //dd-MM-yyyy
		{
			if(isExample)
				ymdString  = "28-05-2013"; 
			else
				ymdString  = "dd-MM-yyyy"; 
		}
		else if(datePattern == 1) //MM-dd-yyyy
		{
			if(isExample)
				ymdString  = "05-28-2013";
			else
				ymdString  = "MM-dd-yyyy";
		}
		else
		{
			if(isExample)
				ymdString  = "2013-05-28"; 
			else
				ymdString  = "yyyy-MM-dd"; 
		}
		
		return ymdString;
	}
	
	/**
	 * Builds a new formatter on each call. Its yyyy/MM/dd output is compared as text, so two dates
	 * match exactly when they fall on the same local calendar day.
	 */
	public static String formatWithoutTime(Date date)
	{	
		SimpleDateFormat sdf = new SimpleDateFormat(datetimeWithoutTime);
		
		return sdf.format(date);
	}
	
	/**
	 * Unlike getStanardLength, every unit is printed even when it is zero: 65 seconds gives 0, 0,
	 * 1 and 5, each with its short unit string.
	 */
	public static String getStanardLengthForTimer(long totalSeconds, Context context) 
	{
		final int days = (int) (totalSeconds / 24 / 60 / 60);
		final int hours = (int) (totalSeconds / 60 / 60 - (days * 24));
		final int mins = (int) (totalSeconds / 60 % 60);
		final int secs = (int) (totalSeconds % 60);

		return days + context.getString(R.string.d) + " " + hours + context.getString(R.string.h) + " " + mins + context.getString(R.string.m) + " " + secs + context.getString(R.string.s);
	}
	
}
