/*
 * Converts times of day and day offsets into millisecond counts, and compares two millisecond
 * values.
 */
package com.telmelio.timers4meplus.provider;

import java.util.Calendar;

public class TimeTransform {
	
	public static long getGivenMillis( int hour, int minute) {
	      long rtn = 0;
	      // The sum is computed in int and then widened, so 1 hour 30 minutes gives 5400 seconds,
	      // which becomes 5,400,000 ms after the multiplication by 1000.
	      rtn =  hour*3600+minute*60;
	      rtn *= 1000;
	      return rtn;
	}

	public static long getLaterMillis( int day, int hour, int minute) {
	      long rtn = 0;
	      // For example, day 1, hour 2, minute 0 gives (24 + 2) * 3600 = 93,600 seconds, which is
	      // 93,600,000 ms.
	      rtn = (day*24+hour)*3600+minute*60;
	      rtn *= 1000;
	      return rtn;
	}
	
	// 使用当前时间计算今天已过去的毫秒数，参数未被使用
	public static long getTodayMillis( Calendar inCal) {
	      Calendar now = Calendar.getInstance();
	      long rtn = 0;
	      rtn = (now.get(Calendar.HOUR_OF_DAY)*3600) +(now.get(Calendar.MINUTE)*60) +  now.get(Calendar.SECOND);
	      // Milliseconds are added after scaling, so 00:00:01.250 gives 1 * 1000 + 250 = 1250.
	      rtn =  rtn * 1000 +now.get(Calendar.MILLISECOND);
	      return rtn;
	}
	
	public static boolean millisCompare(long timer, long now) {
		// Returns true only when timer is strictly later than now, so equal values return false.
		return timer > now;
	}
}
