/*
 * A mutable stopwatch lap record holding an id, total and gap times, and an optional user-given
 * name.
 */
package com.telmelio.timers4meplus.provider;

public class LapInfo {
	private int id;
	private long lapTime;
	private long gapTime;
	/**
	 * Stays null until setLapName is called, because neither constructor sets it.
	 */
	private String lapName;
	public LapInfo() {
	}
	public LapInfo(int id, long lapTime, long gapTime) {
		super();
		this.id = id;
		this.lapTime = lapTime;
		this.gapTime = gapTime;
	}
	 
	/**
	 * The long field is autoboxed into a Long on each call.
	 */
	public Long getGapTime() {
		return gapTime;
	}
	public int getId() {
		return id;
	}
	public String getLapName() {
		return lapName;
	}
	public Long getLapTime() {
		return lapTime;
	}
	public void setGapTime(Long gapTime) {
		this.gapTime = gapTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLapName(String lapName) {
		this.lapName = lapName;
	}
	public void setLapTime(long lapTime) {
		this.lapTime = lapTime;
	}
	
}
