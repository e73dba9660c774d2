package com.telmelio.timers4meplus.provider;

/**
 * One choice of the monthly repeat: key 1 is the same day of the month, 2 the Nth weekday and 3
 * the last such weekday of the month. The key is what alarms.monthmode stores.
 */
public class MonthModeInfo {
	private int key;
	private String text;

	public MonthModeInfo(int key, String text) {
		this.key = key;
		this.text = text;
	}

	public int getKey() {
		return key;
	}

	public String getText() {
		return text;
	}
}
