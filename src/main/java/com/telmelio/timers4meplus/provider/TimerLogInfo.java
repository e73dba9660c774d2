/*
 * Holds one timer log record: timer id, category, label, colour, icon path, start and end statuses
 * and times, and durations. A record is built from explicit values, from setters, or from a Cursor
 * row read by fixed column index. TimerLogAdapter reads it only through the getters. The cursor
 * path leaves both timestamps null, so a caller has to set them before the adapter draws the row,
 * because getView calls getTime on both.
 */
package com.telmelio.timers4meplus.provider;

import android.database.Cursor;

import com.telmelio.timers4meplus.publicfunction.EnumManager;

import java.util.Date;

public class TimerLogInfo {

	private int id;
	private int categoryId;
	private int labelColor;
	private String iconUri;
	private int timerID;
	private String timerLabel;
	private EnumManager.AlarmStatus startStatus;
	private Date startTimestamp;
	private EnumManager.AlarmStatus endStatus;
	private Date endTimestamp;
	private int plannedDuration ;
	private int snoozeDuration ;
	private int dismissDuration ;
	private int pausedTime;
	private String stopwatchLap;

	/**
	 * Every field keeps its default until a setter is called.
	 */
	public TimerLogInfo(){
		
	}
	/**
	 * Constructor, to initialize against Cursor.
	 */
	public TimerLogInfo(Cursor cursor) {
		super();
		extractCursor(cursor);
	}
	
	/**
	 * Has no id parameter, so id stays 0.
	 */
	public TimerLogInfo(String iconUri, int timerID, int cat_id,int labelColor, String timerName, EnumManager.AlarmStatus alarmState
			, Date actualBeginAlarmTimestamp, EnumManager.AlarmStatus dismiss_state
			, Date actualEndAlarmTimestamp, int intendedDuration, int snoozeDuration, int dismissDuration) {
		setIconUri(iconUri);
		setTimerID(timerID);
		setCategoryId(cat_id);
		setLabelColor(labelColor);
		setTimerLabel(timerName);
		setStartStatus(alarmState);
		setStartTimestamp(actualBeginAlarmTimestamp);
		setEndStatus(dismiss_state);
		setEndTimestamp(actualEndAlarmTimestamp);
		setPlannedDuration(intendedDuration);
		setSnoozeDuration(snoozeDuration);
		setDismissDuration(dismissDuration);
		
		this.pausedTime = pausedTime;
	}
	
	/**
	 * The same as the constructor above, but also sets the id.
	 */
	public TimerLogInfo(int id,String iconUri,int timerID, int cat_id, int labelColor, String timerName, EnumManager.AlarmStatus alarmState
			, Date actualBeginAlarmTimestamp, EnumManager.AlarmStatus dismiss_state
			, Date actualEndAlarmTimestamp, int intendedDuration, int snoozeDuration, int dismissDuration) {
		setId(id);
		setIconUri(iconUri);
		setTimerID(timerID);
		setCategoryId(cat_id);
		setLabelColor(labelColor);
		setTimerLabel(timerName);
		setStartStatus(alarmState);
		setStartTimestamp(actualBeginAlarmTimestamp);
		setEndStatus(dismiss_state);
		setEndTimestamp(actualEndAlarmTimestamp);
		setPlannedDuration(intendedDuration);
		setSnoozeDuration(snoozeDuration);
		setDismissDuration(dismissDuration);
		
		this.pausedTime = pausedTime;
	}
	
	/**
	 * Takes no timestamps, so start and end stay null until setStartTimestamp and setEndTimestamp
	 * are called.
	 */
	public TimerLogInfo(int id,String iconUri,int timerID, int cat_id, int labelColor, String timerName, EnumManager.AlarmStatus alarmState
			, EnumManager.AlarmStatus dismiss_state
			, int intendedDuration, int snoozeDuration, int dismissDuration) {
		setId(id);
		setIconUri(iconUri);
		setTimerID(timerID);
		setCategoryId(cat_id);
		setLabelColor(labelColor);
		setTimerLabel(timerName);
		setStartStatus(alarmState);
		setEndStatus(dismiss_state);
		setPlannedDuration(intendedDuration);
		setSnoozeDuration(snoozeDuration);
		setDismissDuration(dismissDuration);
		
		this.pausedTime = pausedTime;
	}
	

	/**
	 * Extracts the timer log entity encapsulated with the passed Cursor Object.
	 * @param c the cursor positioned on the log row
	 */
	private void extractCursor(Cursor c) {
		// Columns are read by position: 0 id, 1 icon, 2 timer id, 3 category, 4 label, 5 colour, 6
		// and 8 statuses, 10 to 12 durations. Columns 7 and 9 are not read, so the query's column
		// order has to match.
		setId(c.getInt(0));
		setIconUri(c.getString(1));
		setTimerID(c.getInt(2));
		setCategoryId(c.getInt(3));
		setLabelColor(c.getInt(5));
		setTimerLabel(c.getString(4));
		// Stored integers become AlarmStatus values through getAlarmStatusByValue.
		setStartStatus(EnumManager.AlarmStatus.getAlarmStatusByValue(c.getInt(6)));
		setEndStatus(EnumManager.AlarmStatus.getAlarmStatusByValue(c.getInt(8)));
		// The adapter treats these as seconds, except for lap rows, where the planned duration is
		// hundredths.
		setPlannedDuration(c.getInt(10));
		setSnoozeDuration(c.getInt(11));
		setDismissDuration(c.getInt(12));
		
		this.pausedTime = pausedTime;
	}
		
	/**
	 * @return the categoryID
	 */
	public int getCategoryId() {
		return categoryId;
	}

	/**
	 * @return the dismissDuration
	 */
	public int getDismissDuration() {
		return dismissDuration;
	}

	/**
	 * The adapter shows the snooze value as overtime when this status's value is 1.
	 */
	public EnumManager.AlarmStatus getEndStatus() {
		return endStatus;
	}

	/**
	 * @return the endTimestamp
	 */
	public Date getEndTimestamp() {
		return endTimestamp;
	}

	/**
	 * @return the iconUri
	 */
	public String getIconUri() {
		return iconUri;
	}

	/**
	 * Used by the adapter as the list item id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the labelColor
	 */
	public int getLabelColor() {
		return labelColor;
	}

	/**
	 * @return the pausedTime
	 */
	public int getPausedTime() {
		// Only setPausedTime gives this a value other than its default 0.
		return pausedTime;
	}
	
	/**
	 * @return the plannedDuration
	 */
	public int getPlannedDuration() {
		return plannedDuration;
	}

	/**
	 * Holds the snooze seconds, or the lap number for lap rows. A zero or negative value is shown
	 * in green with a minus sign.
	 */
	public int getSnoozeDuration() {
		return snoozeDuration;
	}
	
	/**
	 * @return the startStatus
	 */
	public EnumManager.AlarmStatus getStartStatus() {
		return startStatus;
	}
	
	/**
	 * @return the startTimestamp
	 */
	public Date getStartTimestamp() {
		return startTimestamp;
	}
	
	/**
	 * @return the stopwatchLap
	 */
	public String getStopwatchLap() {
		// No constructor or cursor read sets this, only setStopwatchLap.
		return stopwatchLap;
	}

	/**
	 * @return the timerID
	 */
	public int getTimerID() {
		return timerID;
	}

	/**
	 * @return the timerLabel
	 */
	public String getTimerLable() {
		// Returns timerLabel.
		return timerLabel;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @param dismissDuration the dismissDuration to set
	 */
	public void setDismissDuration(int dismissDuration) {
		this.dismissDuration = dismissDuration;
	}

	public void setEndStatus(EnumManager.AlarmStatus endStatus) {
		this.endStatus = endStatus;
	}


	/**
	 * @param endTimestamp the endTimestamp to set
	 */
	public void setEndTimestamp(Date endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	/**
	 * @param iconUri the iconUri to set
	 */
	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param labelColor the labelColor to set
	 */
	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * @param pausedTime the pausedTime to set
	 */
	public void setPausedTime(int pausedTime) {
		this.pausedTime = pausedTime;
	}

	/**
	 * @param plannedDuration the plannedDuration to set
	 */
	public void setPlannedDuration(int plannedDuration) {
		this.plannedDuration = plannedDuration;
	}
	
	public void setSnoozeDuration(int snoozeDuration) {
		this.snoozeDuration = snoozeDuration;
	}

	public void setStartStatus(EnumManager.AlarmStatus startStatus) {
		this.startStatus = startStatus;
	}

	/**
	 * @param startTimestamp the startTimestamp to set
	 */
	public void setStartTimestamp(Date startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	/**
	 * @param stopwatchLap the stopwatchLap to set
	 */
	public void setStopwatchLap(String stopwatchLap) {
		this.stopwatchLap = stopwatchLap;
	}

	/**
	 * @param timerID the timerID to set
	 */
	public void setTimerID(int timerID) {
		this.timerID = timerID;
	}

	/**
	 * @param timerLabel the timerLabel to set
	 */
	public void setTimerLabel(String timerLabel) {
		this.timerLabel = timerLabel;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Dates print through Date.toString, and null fields print as "null".
		return "TimerLogInfo{" +
				"id=" + id +
				", categoryId=" + categoryId +
				", labelColor=" + labelColor +
				", iconUri='" + iconUri + '\'' +
				", timerID=" + timerID +
				", timerLabel='" + timerLabel + '\'' +
				", startStatus=" + startStatus +
				", startTimestamp=" + startTimestamp +
				", endStatus=" + endStatus +
				", endTimestamp=" + endTimestamp +
				", plannedDuration=" + plannedDuration +
				", snoozeDuration=" + snoozeDuration +
				", dismissDuration=" + dismissDuration +
				", pausedTime=" + pausedTime +
				", stopwatchLap='" + stopwatchLap + '\'' +
				'}';
	}

}
