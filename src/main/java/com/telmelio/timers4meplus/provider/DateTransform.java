/*
 * Converts between a 7-bit weekday mask, Calendar DAY_OF_WEEK numbers and a Sunday-first boolean
 * array, and builds the date, weekday and monthly-repeat label strings. In the mask, bit 6 is
 * Sunday and bits 0 to 5 are Monday to Saturday, so the valid range is 0 to 127. The label methods
 * take a 1-based month and subtract one before calling Calendar.set. Weekday and ordinal names
 * come from the Context's string resources.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.util.Log;

import com.telmelio.timers4meplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTransform {
	/**
	 * Walks the mask from bit 6 down to bit 0, subtracting each set bit, and stops once nothing is
	 * left, so the list comes out Sunday first and then Saturday down to Monday. For example, 65
	 * gives bit 6 (adds 1) and then bit 0 (adds 2), so the result is [1, 2].
	 */
	public static List<Integer> getAlarmWeekList(int weeks) {
		List<Integer> weekList = new ArrayList<Integer>();
		for (int i = 6; i >= 0; i--) {
			// 第6位为星期日，其余位依次为星期一到星期六
			int weekNum = (int) Math.pow(2, i);
			// Bit i maps to Calendar day i + 2, so bit 0 becomes MONDAY (2), while bit 6 maps to
			// SUNDAY (1).
			if (weeks >= weekNum) {
				// 要减去的
				if (i == 6) {
					weekList.add(1);
				} else {
					weekList.add(i + 2);
				}
				weeks -= weekNum;
			}
			if (weeks <= 0) {
				break;
			}
		}
		return weekList;
	}

	// 获取星期几
	public static int getCurrentWeek(Calendar calendar) {
		// Returns Calendar's 1-based value, where SUNDAY is 1 and SATURDAY is 7.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		return weekDay;
	}

	public static String getDateAndWeekString(int year, int month,
			int mDayOfMonth, Context context) {
		// Shows the month exactly as passed in, in 1-based form, with no zero padding.
		String dateString = year + "/" + month + "/" + mDayOfMonth;
		String weekString = getWeek(year, month, mDayOfMonth, context);
		dateString += " " + weekString;
		return dateString;
	}

	/**
	 * Index 0 of the array is Sunday and becomes bit 6, and index i becomes bit i - 1, so {true,
	 * true, false, ...} (Sunday and Monday) gives 64 + 1 = 65. This is the inverse of
	 * getWeekBooleanArr.
	 */
	public static int getDayOfWeek(boolean[] repeatWeek) {
		int weeks = 0;
		for (int i = 0; i < repeatWeek.length; i++) {
			if (repeatWeek[i] == true) {
				if (i == 0) {
					// 星期日
					weeks += (int) Math.pow(2, 6);
				} else {
					weeks += (int) Math.pow(2, i - 1);
				}
			}
		}
		return weeks;
	}

	public static List<MonthModeInfo> getMonthMode(int year, int month,
			int mDayOfMonth, Context context) {
		List<MonthModeInfo> modeList = new ArrayList<MonthModeInfo>();
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, mDayOfMonth);
		// Mode 1 is always offered, for example "21st " followed by the of_each_month text.
		String mode1 = getTheOrdinal(mDayOfMonth)
				+ context.getString(R.string.of_each_month);
		modeList.add(new MonthModeInfo(1,
				mode1));
		int weekNumOfMonth = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		// Mode 2 ("Nth weekday") is offered only for the first to fourth occurrence of the
		// weekday. Day 29 is always the fifth occurrence, since ceil(29/7) = 5, so it never gets
		// mode 2.
		if (weekNumOfMonth <= 4) {
			// 小于4才有这个选项 5的话就是最后一周
			String mode2 = getWeekMonthNum(weekNumOfMonth, context) + " "
					+ getWeek(year, month, mDayOfMonth, context);
			modeList.add(new MonthModeInfo(
					2, mode2));

		}
		// 下一个月
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DATE, 0); // 下个月第1天 - 1，即为本月最后一天
		// Mode 3 is offered when the day falls within the last seven days of its month. For day 29
		// of a 31-day month, 31 - 29 = 2 < 7.
		if ((calendar.get(Calendar.DATE) - mDayOfMonth) < 7) {
			// 接近月底 小于7天
			String mode3 = "每月的最后一个" + getWeek(year, month, mDayOfMonth, context);
			modeList.add(new MonthModeInfo(
					3, mode3));
		}

		return modeList;
	}
	public static String getTheOrdinal(int day) {
		int n = day % 10;
		// The 11 to 13 check runs before the last-digit rule, so 12 gives "12th " while 22 gives
		// "22nd ". Every result ends with a trailing space.
		if (day % 100 >= 11 && day % 100 <= 13) {
			return day + "th ";
		}
		return n == 1 ? day + "st "
				: n == 2 ? day + "nd " : n == 3 ? day + "rd " : day + "th ";
	}
	
	public static String getWeek(int year, int month, int dayOfMonth,
			Context context) {
		// Stays null only if DAY_OF_WEEK falls outside SUNDAY..SATURDAY.
		String week = null;
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, dayOfMonth);
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			week = context.getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			week = context.getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			week = context.getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			week = context.getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			week = context.getString(R.string.Thursday);
			break;
		case Calendar.FRIDAY:
			week = context.getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			week = context.getString(R.string.saturday);
			break;
		default:
			break;
		}
		return week;
	}
	public static boolean[] getWeekBooleanArr(int weekNum) {
		Log.d("week", weekNum + "");
		boolean[] weekArr = new boolean[7];
		// Handles i = 7 as bit 6 into index 0 (Sunday), and each i from 6 down to 1 as bit i - 1
		// into index i. Going high to low lets each subtraction leave only the lower bits, so 65
		// sets index 0 and index 1.
		for (int i = 7; i >= 1; i--) {
			if (i == 7) {
				// 周日
				if ((int) Math.pow(2, 6) > weekNum) {
					weekArr[0] = false;
				} else {
					weekArr[0] = true;
					weekNum -= (int) Math.pow(2, 6);
				}
			} else if ((int) Math.pow(2, i - 1) > weekNum) {
				weekArr[i] = false;
			} else {
				weekArr[i] = true;
				weekNum -= (int) Math.pow(2, i - 1);
			}
		}
		for (int j = 0; j < 7; j++) {
			Log.d("cqxcqx", weekArr[j] + " " + j);
		}
		return weekArr;
	}

	public static String getWeekMonthNum(int weekNumOfMonth, Context context) {
		String text = "";
		// Any value outside 1 to 4 falls through and returns the empty string.
		switch (weekNumOfMonth) {
		case 1:
			text = context.getString(R.string.the_first);
			break;
		case 2:
			text = context.getString(R.string.the_sec);
			break;
		case 3:
			text = context.getString(R.string.the_third);
			break;
		case 4:
			text = context.getString(R.string.the_fourth);
			break;
		}
		return text;
	}

	public static boolean isInWeekListAndTodayAlarm(Calendar calendar,
			List<Integer> weekList) {
		int todayWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (weekList.contains(todayWeek)) {
			return true;
		}
		return false;
	}
	public static boolean isLeapYear(Calendar calendar) {
		// Returns true only when the calendar's current month has exactly 29 days, which means
		// February of a leap year; in any other month it is false.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 29;
	}
}
