/*
 * Holds a timer's status at a point in time: id, status, start and end as java.util.Date,
 * remaining seconds and a message, all mutable through plain setters. Three constructors cover
 * millisecond longs, a start date without an end, and both dates.
 */
package com.telmelio.timers4meplus.provider;

import com.telmelio.timers4meplus.publicfunction.EnumManager;

import java.util.Date;

public class AlarmStatusInfo {
    /**
     * Each long is wrapped in new Date and read as milliseconds since the epoch, so 60000 becomes
     * one minute after it; the remainTotalSection argument is stored as remainTotalSeconds.
     */
    public AlarmStatusInfo(int id, EnumManager.AlarmStatus alarmStatus, long startTime,
                           long endTime, int remainTotalSection, String msg) {
        this.setID(id);
        this.setAlarmStatus(alarmStatus);
        this.setRemainTotalSeconds(remainTotalSection);
        this.setStartTime(new Date(startTime));
        this.setEndTime(new Date(endTime));
        this.setMsg(msg);
    }

    /**
     * endTime stays null here, so callers of getEndTime must handle null.
     */
    public AlarmStatusInfo(int id, EnumManager.AlarmStatus alarmStatus, Date startTime,
                           int remainTotalSeconds, String msg) {
        this.setID(id);
        this.setAlarmStatus(alarmStatus);
        this.setStartTime(startTime);
        this.setRemainTotalSeconds(remainTotalSeconds);
        this.setMsg(msg);
    }

    /**
     * Stores the caller's Date objects by reference, and the getters return those same objects, so
     * mutating one from outside changes this object's times.
     */
    public AlarmStatusInfo(int id, EnumManager.AlarmStatus alarmStatus, Date startTime,
                           Date endTime, int remainTotalSeconds, String msg) {
        this.id = id;
        this.alarmStatus = alarmStatus;
        this.startTime = startTime;
        this.endTime = endTime;
        this.remainTotalSeconds = remainTotalSeconds;
        this.msg = msg;
    }

    public EnumManager.AlarmStatus getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(EnumManager.AlarmStatus alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRemainTotalSeconds() {
        return remainTotalSeconds;
    }

    public void setRemainTotalSeconds(int remainTotalSeconds) {
        this.remainTotalSeconds = remainTotalSeconds;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    private int id;
    private EnumManager.AlarmStatus alarmStatus;
    private Date startTime;
    private Date endTime;
    private int remainTotalSeconds;
    private String msg;
}
