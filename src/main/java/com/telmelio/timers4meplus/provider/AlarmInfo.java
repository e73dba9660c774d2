/*
 * Holds one timer's values as a plain mutable object, filled either by positional constructors or
 * from a database Cursor whose columns are read by fixed index. The two Context-taking
 * constructors go through extractCursor, which also resolves the category through the application
 * object and reads the ring settings. The Category-taking cursor paths take the Category from the
 * caller and skip the ring settings. Three constructors delegate to fuller ones with repeatTimes
 * and currentBound fixed at 1; the rest assign fields directly and leave the others at Java
 * defaults (0, false, null).
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.database.Cursor;

import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

public class AlarmInfo {

    /**
     * Application object cast from the Context; only extractCursor sets it, so it stays null for
     * every other constructor, and toString prints it.
     */
    private Timers4MePlus timers4MePlus;

    /**
     * Row id from column 0; stays 0 after the id-less constructors until setID is called.
     */
    private int id;
    private Category category;
    private int position;
    private String iconUri;
    private int labelColor;
    private String msg;
    private int totalTime;
    private int remainTime;
    private String ringtoneUri;
    private boolean isVibrate;
    /**
     * Decoded from the integer in column 10 through getAlarmStatusByValue on the cursor paths.
     */
    private EnumManager.AlarmStatus alarmStatus;
    private long startTime;
    private long lastUsedTime;
    private long predictEndTime;
    private long planedEndTime;
    /**
     * Constructors take repeatTimes and currentBound as byte, so values passed there are limited
     * to -128..127; the cursor paths and setters accept the full int range.
     */
    private int repeatTimes;
    private int currentBound;
    private String photoRealPath;
    private String timerDescriptionString;
    /**
     * Filled from the cursor only in the non-force layout (column 25), or by the constructor that
     * takes it last, or setTaskTimer.
     */
    private int taskTimer;
    private int triggerMode;
    private int triggerTimerId;
    /**
     * parentId and sortTask come from the cursor only when force is true (columns 25 and 26);
     * otherwise they stay 0.
     */
    private int parentId;
    private int sortTask;
    private int volume;
    private int snoozeCount;
    private long earlyRing;
    private int ringDuration;
    private long snoozeDuration;
    /**
     * The five ring flags and target are stored as integers in the cursor and read as true for any
     * value above 0.
     */
    private boolean ringInSilent;
    private boolean ringInPhoneCall;
    private boolean readLableInRing;
    private boolean ringFadeIn;
    private boolean ringLed;
    private boolean target;

    /**
     * Public, static and not final: one value shared by all instances that any code can reassign,
     * and every reader then sees the change.
     */
    public static int SNOOZE_COUNT = 10000;

    /**
     * Leaves every field at its Java default; callers fill it through setters or getAlarmInfo.
     */
    public AlarmInfo() {

    }

    /**
     * The only constructor that assigns startTime together with the descriptive fields and
     * explicit repeat and bound values; volume, snooze count and ring settings stay at defaults.
     */
    public AlarmInfo(int id, Category category, int position, int labelColor,
                     String iconUri, String msg, int totalTime, int remainTime,
                     String ringtoneUri, boolean isVibrate,
                     EnumManager.AlarmStatus alarmStatus, long startTime, long lastUsedTime, long predictEndTime,
                     long planedEndTime, String photoRealPath,
                     String timerDescriptionString, byte repeatTimes, byte currentBound, int triggerMode, int triggerTimerId) {
        this.id = id;
        this.category = category;
        this.position = position;
        this.labelColor = labelColor;
        this.iconUri = iconUri;
        this.msg = msg;
        this.totalTime = totalTime;
        this.remainTime = remainTime;
        this.ringtoneUri = ringtoneUri;
        this.isVibrate = isVibrate;
        this.alarmStatus = alarmStatus;
        this.startTime = startTime;
        this.lastUsedTime = lastUsedTime;
        this.predictEndTime = predictEndTime;
        this.planedEndTime = planedEndTime;
        this.repeatTimes = repeatTimes;
        this.currentBound = currentBound;
        this.photoRealPath = photoRealPath;
        this.timerDescriptionString = timerDescriptionString;
        this.triggerMode = triggerMode;
        this.triggerTimerId = triggerTimerId;
    }

    public AlarmInfo(int id, Category category, int position, int labelColor,
                     String iconUri, String msg, int totalTime, int remainTime,
                     String ringtoneUri, boolean isVibrate,
                     EnumManager.AlarmStatus alarmStatus, long lastUsedTime, long predictEndTime,
                     long planedEndTime, String photoRealPath,
                     String timerDescriptionString, int triggerMode, int triggerTimerId) {
        // Delegates to the variant without startTime, so startTime stays 0, and passes repeatTimes
        // 1 and currentBound 1.
        this(id, category, position, labelColor, iconUri, msg, totalTime, remainTime, ringtoneUri, isVibrate, alarmStatus, lastUsedTime, predictEndTime, planedEndTime, photoRealPath, timerDescriptionString, (byte) 1, (byte) 1, triggerMode, triggerTimerId);
    }

    /**
     * Same assignments as the startTime-taking form except startTime, which stays 0.
     */
    public AlarmInfo(int id, Category category, int position, int labelColor,
                     String iconUri, String msg, int totalTime, int remainTime,
                     String ringtoneUri, boolean isVibrate,
                     EnumManager.AlarmStatus alarmStatus, long lastUsedTime, long predictEndTime,
                     long planedEndTime, String photoRealPath,
                     String timerDescriptionString, byte repeatTimes, byte currentBound, int triggerMode, int triggerTimerId) {
        this.id = id;
        this.category = category;
        this.position = position;
        this.labelColor = labelColor;
        this.iconUri = iconUri;
        this.msg = msg;
        this.totalTime = totalTime;
        this.remainTime = remainTime;
        this.ringtoneUri = ringtoneUri;
        this.isVibrate = isVibrate;
        this.alarmStatus = alarmStatus;
        this.lastUsedTime = lastUsedTime;
        this.predictEndTime = predictEndTime;
        this.planedEndTime = planedEndTime;
        this.repeatTimes = repeatTimes;
        this.currentBound = currentBound;
        this.photoRealPath = photoRealPath;
        this.timerDescriptionString = timerDescriptionString;
        this.triggerMode = triggerMode;
        this.triggerTimerId = triggerTimerId;
    }

    // taskTimer is not used; the trigger mode is always 0
    public AlarmInfo(int id, Category category, int position, int labelColor,
                     String iconUri, String msg, int totalTime, int remainTime,
                     String ringtoneUri, boolean isVibrate,
                     EnumManager.AlarmStatus alarmStatus, long startTime, long lastUsedTime, long predictEndTime,
                     long planedEndTime, String photoRealPath,
                     String timerDescriptionString, int taskTimer, int triggerTimerId) {
        // Lands in the startTime-taking constructor, so startTime is kept, with repeatTimes and
        // currentBound both 1; the triggerTimerId argument is still stored.
        this(id, category, position, labelColor, iconUri, msg, totalTime, remainTime, ringtoneUri, isVibrate, alarmStatus, startTime, lastUsedTime, predictEndTime, planedEndTime, photoRealPath, timerDescriptionString, (byte) 1, (byte) 1, 0, triggerTimerId);
    }

    /**
     * Has no id parameter, so id stays 0 until setID; it is the only positional constructor that
     * assigns volume itself.
     */
    public AlarmInfo(Category category, int position, int labelColor,
                     String iconUri, String msg, int totalTime, int remainTime,
                     String ringtoneUri, boolean isVibrate,
                     EnumManager.AlarmStatus alarmStatus, long lastUsedTime,
                     long predictEndTime,
                     long planedEndTime, String photoRealPath,
                     String timerDescriptionString, byte repeatTimes, byte currentBound, int triggerMode,
                     int triggerTimerId, int volume) {
        this.category = category;
        this.position = position;
        this.labelColor = labelColor;
        this.iconUri = iconUri;
        this.msg = msg;
        this.totalTime = totalTime;
        this.remainTime = remainTime;
        this.ringtoneUri = ringtoneUri;
        this.isVibrate = isVibrate;
        this.alarmStatus = alarmStatus;
        this.lastUsedTime = lastUsedTime;
        this.predictEndTime = predictEndTime;
        this.planedEndTime = planedEndTime;
        this.repeatTimes = repeatTimes;
        this.currentBound = currentBound;
        this.photoRealPath = photoRealPath;
        this.timerDescriptionString = timerDescriptionString;
        this.triggerMode = triggerMode;
        this.triggerTimerId = triggerTimerId;
        this.volume = volume;
    }

    // taskTimer is not used; the trigger mode is always 0
    public AlarmInfo(Category category, int position, int labelColor,
                     String iconUri, String msg, int totalTime, int remainTime,
                     String ringtoneUri, boolean isVibrate,
                     EnumManager.AlarmStatus alarmStatus, long lastUsedTime,
                     long predictEndTime,
                     long planedEndTime, String photoRealPath,
                     String timerDescriptionString, int taskTimer, int triggerTimerId, int volume) {
        // Routes into the id-less form with repeat and bound fixed at 1, so volume is kept while
        // id and startTime stay 0.
        this(category, position, labelColor, iconUri, msg, totalTime, remainTime, ringtoneUri, isVibrate, alarmStatus, lastUsedTime, predictEndTime, planedEndTime, photoRealPath, timerDescriptionString, (byte) 1, (byte) 1, 0, triggerTimerId, volume);
    }

    /**
     * Assigns taskTimer, while triggerMode, triggerTimerId, startTime and volume stay 0.
     */
    public AlarmInfo(int id, Category category, int position, int labelColor,
                     String iconUri, String msg, int totalTime, int remainTime,
                     String ringtoneUri, boolean isVibrate,
                     EnumManager.AlarmStatus alarmStatus, long lastUsedTime, long predictEndTime,
                     long planedEndTime, String photoRealPath,
                     String timerDescriptionString, byte repeatTimes, byte currentBound, int taskTimer) {
        this.id = id;
        this.category = category;
        this.position = position;
        this.labelColor = labelColor;
        this.iconUri = iconUri;
        this.msg = msg;
        this.totalTime = totalTime;
        this.remainTime = remainTime;
        this.ringtoneUri = ringtoneUri;
        this.isVibrate = isVibrate;
        this.alarmStatus = alarmStatus;
        this.lastUsedTime = lastUsedTime;
        this.predictEndTime = predictEndTime;
        this.planedEndTime = planedEndTime;
        this.repeatTimes = repeatTimes;
        this.currentBound = currentBound;
        this.photoRealPath = photoRealPath;
        this.timerDescriptionString = timerDescriptionString;
        this.taskTimer = taskTimer;
    }

    /**
     * Status snapshot: only id, status and the three time values are set; category, message and
     * the remaining fields stay null, 0 or false.
     */
    public AlarmInfo(int id, EnumManager.AlarmStatus alarmStatus,
                     long lastUsedTime, long predictEndTime, long planedEndTime) {
        this.id = id;
        this.alarmStatus = alarmStatus;
        this.lastUsedTime = lastUsedTime;
        this.predictEndTime = predictEndTime;
        this.planedEndTime = planedEndTime;
    }

    /**
     * The same snapshot as the previous constructor plus startTime.
     */
    public AlarmInfo(int id, EnumManager.AlarmStatus alarmStatus,
                     long lastUsedTime, long predictEndTime, long planedEndTime, long startTime) {
        this.id = id;
        this.alarmStatus = alarmStatus;
        this.lastUsedTime = lastUsedTime;
        this.predictEndTime = predictEndTime;
        this.planedEndTime = planedEndTime;
        this.startTime = startTime;
    }

    /**
     * Reads the shorter column layout (force false), so taskTimer is filled and parentId and
     * sortTask stay 0.
     */
    public AlarmInfo(Context context, Cursor cursor) {
        extractCursor(context, cursor, false);
    }

    /**
     * With force true the layout has parentId and sortTask at 25 and 26, which moves every ring
     * setting three columns later.
     */
    public AlarmInfo(Context context, Cursor cursor, boolean force) {
        extractCursor(context, cursor, force);
    }

    /**
     * Minimal snapshot: id, remaining time, last-used time and status; everything else keeps its
     * default.
     */
    public AlarmInfo(int id, int remainTime, long lastUsedTime, EnumManager.AlarmStatus alarmStatus) {
        this.id = id;
        this.remainTime = remainTime;
        this.lastUsedTime = lastUsedTime;
        this.alarmStatus = alarmStatus;
    }

    /**
     * Takes the caller's Category instead of resolving column 1 and reads the same indices as
     * extractCursor for the fields it covers; startTime (column 11), volume, snooze count and all
     * ring settings are not read and stay at defaults.
     */
    public AlarmInfo(Cursor cursor, Category searchCategory) {

        this.id = cursor.getInt(0);
        this.category = searchCategory;
        this.position = cursor.getInt(2);
        this.labelColor = cursor.getInt(4);
        this.iconUri = cursor.getString(3);
        this.msg = cursor.getString(5);
        this.totalTime = cursor.getInt(6);
        this.remainTime = cursor.getInt(7);
        this.ringtoneUri = cursor.getString(8);
        // Only text equal to "1" counts as true and any other text as false; a null returned by
        // getString makes equals throw NullPointerException.
        this.isVibrate = cursor.getString(9).equals("1");
        this.alarmStatus = EnumManager.AlarmStatus.getAlarmStatusByValue(cursor.getInt(10));

        // Column 11 is skipped on this path, so startTime stays 0; repeatTimes and currentBound
        // come from columns 16 and 17.
        this.lastUsedTime = cursor.getLong(12);
        this.repeatTimes = cursor.getInt(16);
        this.currentBound = cursor.getInt(17);
        this.predictEndTime = cursor.getLong(13);
        this.planedEndTime = cursor.getLong(14);
        this.photoRealPath = cursor.getString(23);
        this.timerDescriptionString = cursor.getString(24);

        this.triggerMode = cursor.getInt(18);
        this.triggerTimerId = cursor.getInt(19);
    }

    // force selects the column layout that carries parent id and sort order
    private void extractCursor(Context context, Cursor cursor, boolean force) {
        // The cast requires the application object to be Timers4MePlus, otherwise
        // ClassCastException ends construction; the reference is kept in the field and printed by
        // toString.
        timers4MePlus = (Timers4MePlus) context.getApplicationContext();
        id = cursor.getInt(0);
        // Column 1 holds a category id, turned into a Category by the application object.
        category = timers4MePlus.getCategoryById(cursor.getInt(1));
        position = cursor.getInt(2);
        labelColor = cursor.getInt(4);
        // Column 3 is the icon and column 4 the label color; the assignments do not follow column
        // order, so keep the indices when reordering lines.
        iconUri = cursor.getString(3);
        msg = cursor.getString(5);
        totalTime = cursor.getInt(6);
        remainTime = cursor.getInt(7);
        ringtoneUri = cursor.getString(8);
        isVibrate = cursor.getString(9).equals("1");
        alarmStatus = EnumManager.AlarmStatus.getAlarmStatusByValue(cursor.getInt(10));
        startTime = cursor.getLong(11);
        lastUsedTime = cursor.getLong(12);
        predictEndTime = cursor.getLong(13);
        planedEndTime = cursor.getLong(14);
        // Columns 15 and 22 are never read by this method.
        repeatTimes = cursor.getInt(16);
        currentBound = cursor.getInt(17);
        photoRealPath = cursor.getString(23);
        timerDescriptionString = cursor.getString(24);
        triggerMode = cursor.getInt(18);
        triggerTimerId = cursor.getInt(19);
        volume = cursor.getInt(20);
        snoozeCount = cursor.getInt(21);
        // Worked mapping: ringDuration is column 29 here but 26 in the other branch, earlyRing 31
        // against 28, and target 37 against 34. That three-column shift matches parentId and
        // sortTask at 25 and 26 plus the columns 27 and 28, which are not read.
        if (force) {
            parentId = cursor.getInt(25);
            sortTask = cursor.getInt(26);
            // Any positive integer counts as true; 0 and negative values read as false.
            target = cursor.getInt(37) > 0;
            earlyRing = cursor.getLong(31);
            ringDuration = cursor.getInt(29);
            snoozeDuration = cursor.getLong(30);
            ringInSilent = cursor.getInt(32) > 0;
            ringInPhoneCall = cursor.getInt(33) > 0;
            readLableInRing = cursor.getInt(34) > 0;
            ringFadeIn = cursor.getInt(35) > 0;
            ringLed = cursor.getInt(36) > 0;
        } else {
            // Column 25 holds taskTimer in this layout but parentId in the force layout, so the
            // caller's force flag must match the cursor it passes.
            taskTimer = cursor.getInt(25);
            target = cursor.getInt(34) > 0;
            earlyRing = cursor.getLong(28);
            ringDuration = cursor.getInt(26);
            snoozeDuration = cursor.getLong(27);
            ringInSilent = cursor.getInt(29) > 0;
            ringInPhoneCall = cursor.getInt(30) > 0;
            readLableInRing = cursor.getInt(31) > 0;
            ringFadeIn = cursor.getInt(32) > 0;
            ringLed = cursor.getInt(33) > 0;
        }
    }

    /**
     * Refills this object in place with the caller's Category. Unlike the Category-taking
     * constructor it leaves repeatTimes and currentBound untouched. Like that constructor it skips
     * startTime, volume, snooze count and the ring settings. Those fields keep whatever the object
     * held before, so a reused object can mix values from two rows.
     */
    public void getAlarmInfo(Cursor cursor, Category alarmCategory) {

        this.id = cursor.getInt(0);
        this.category = alarmCategory;
        this.position = cursor.getInt(2);
        this.labelColor = cursor.getInt(4);
        this.iconUri = cursor.getString(3);
        this.msg = cursor.getString(5);
        this.totalTime = cursor.getInt(6);
        this.remainTime = cursor.getInt(7);
        this.ringtoneUri = cursor.getString(8);
        this.isVibrate = cursor.getString(9).equals("1");
        this.alarmStatus = EnumManager.AlarmStatus.getAlarmStatusByValue(cursor.getInt(10));
        this.lastUsedTime = cursor.getLong(12);
        this.predictEndTime = cursor.getLong(13);
        this.planedEndTime = cursor.getLong(14);
        this.photoRealPath = cursor.getString(23);
        this.timerDescriptionString = cursor.getString(24);
        this.triggerMode = cursor.getInt(18);
        this.triggerTimerId = cursor.getInt(19);

    }

    public EnumManager.AlarmStatus getAlarmStatus() {
        return this.alarmStatus;
    }

    /**
     * Null after the no-arg and snapshot constructors unless setCategory was called.
     */
    public Category getCategory() {
        return this.category;
    }

    public int getCurrentBound() {
        return currentBound;
    }

    public long getEarlyRing() {
        return earlyRing;
    }

    public int getID() {
        return this.id;
    }

    public String getIconUri() {
        return this.iconUri;
    }

    public int getLabelColor() {
        return this.labelColor;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public String getMessage() {
        return this.msg;
    }

    /**
     * 0 unless the force cursor layout or setParentId supplied a value.
     */
    public int getParentId() {
        return parentId;
    }

    public String getPhotoRealPath() {
        return photoRealPath;
    }

    public long getPlanedEndTime() {
        return this.planedEndTime;
    }

    public int getPosition() {
        return position;
    }

    public long getPredictEndTime() {
        return this.predictEndTime;
    }

    public int getRemainTime() {
        return this.remainTime;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public int getRingDuration() {
        return ringDuration;
    }

    public String getRingtoneUri() {
        return this.ringtoneUri;
    }

    /**
     * Read from column 21 only by extractCursor; 0 after every other constructor.
     */
    public int getSnoozeCount() {
        return snoozeCount;
    }

    public long getSnoozeDuration() {
        return snoozeDuration;
    }

    public int getSortTask() {
        return sortTask;
    }

    /**
     * Stays 0 unless set by extractCursor, a constructor with a startTime parameter, or
     * setStartTime.
     */
    public long getStartTime() {
        return this.startTime;
    }

    /**
     * 0 after a force-layout read, since that branch never reads it.
     */
    public int getTaskTimer() {
        return taskTimer;
    }

    public String getTimerDescriptionString() {
        return timerDescriptionString;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public int getTriggerMode() {
        return triggerMode;
    }

    public int getTriggerTimerId() {
        return triggerTimerId;
    }

    /**
     * Filled from column 20 by extractCursor, by the id-less constructors or by setVolume; 0
     * otherwise.
     */
    public int getVolume() {
        return volume;
    }

    public boolean isReadLableInRing() {
        return readLableInRing;
    }

    public boolean isRingFadeIn() {
        return ringFadeIn;
    }

    public boolean isRingInPhoneCall() {
        return ringInPhoneCall;
    }

    public boolean isRingInSilent() {
        return ringInSilent;
    }

    public boolean isRingLed() {
        return ringLed;
    }

    public boolean isTarget() {
        return target;
    }

    public boolean isVibrate() {
        return this.isVibrate;
    }

    /**
     * Like every setter here it assigns without any check; only this in-memory object changes.
     */
    public void setAlarmStatus(EnumManager.AlarmStatus alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCurrentBound(int currentBound) {
        this.currentBound = currentBound;
    }

    public void setEarlyRing(long earlyRing) {
        this.earlyRing = earlyRing;
    }

    /**
     * Needed for objects built by the id-less constructors, whose id is 0.
     */
    public void setID(int id) {
        this.id = id;
    }

    public void setIconUri(String IconUri) {
        this.iconUri = IconUri;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPhotoRealPath(String photoRealPath) {
        this.photoRealPath = photoRealPath;
    }

    public void setPlanedEndTime(long planedEndTime) {
        this.planedEndTime = planedEndTime;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPredictEndTime(long predictEndTime) {
        this.predictEndTime = predictEndTime;
    }

    public void setReadLableInRing(boolean readLableInRing) {
        this.readLableInRing = readLableInRing;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    /**
     * Takes an int, so unlike the byte constructor parameters it accepts values above 127.
     */
    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public void setRingDuration(int ringDuration) {
        this.ringDuration = ringDuration;
    }

    public void setRingFadeIn(boolean ringFadeIn) {
        this.ringFadeIn = ringFadeIn;
    }

    public void setRingInPhoneCall(boolean ringInPhoneCall) {
        this.ringInPhoneCall = ringInPhoneCall;
    }

    public void setRingInSilent(boolean ringInSilent) {
        this.ringInSilent = ringInSilent;
    }

    public void setRingLed(boolean ringLed) {
        this.ringLed = ringLed;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public void setSnoozeCount(int snoozeCount) {
        this.snoozeCount = snoozeCount;
    }

    public void setSnoozeDuration(long snoozeDuration) {
        this.snoozeDuration = snoozeDuration;
    }

    public void setSortTask(int sortTask) {
        this.sortTask = sortTask;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }

    public void setTaskTimer(int taskTimer) {
        this.taskTimer = taskTimer;
    }

    public void setTimerDescriptionString(String timerDescriptionString) {
        this.timerDescriptionString = timerDescriptionString;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setTriggerMode(int triggerMode) {
        this.triggerMode = triggerMode;
    }

    public void setTriggerTimerId(int triggerTimerId) {
        this.triggerTimerId = triggerTimerId;
    }

    public void setVibrate(boolean isVibrate) {
        this.isVibrate = isVibrate;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Lists every instance field, including the application object's own toString, with string
     * fields in single quotes; a null string prints as the text null, so iconUri='null' means a
     * null value.
     */
    @Override
    public String toString() {
        return "AlarmInfo{" +
                "timers4MePlus=" + timers4MePlus +
                ", id=" + id +
                ", category=" + category +
                ", position=" + position +
                ", iconUri='" + iconUri + '\'' +
                ", labelColor=" + labelColor +
                ", msg='" + msg + '\'' +
                ", totalTime=" + totalTime +
                ", remainTime=" + remainTime +
                ", ringtoneUri='" + ringtoneUri + '\'' +
                ", isVibrate=" + isVibrate +
                ", alarmStatus=" + alarmStatus +
                ", startTime=" + startTime +
                ", lastUsedTime=" + lastUsedTime +
                ", predictEndTime=" + predictEndTime +
                ", planedEndTime=" + planedEndTime +
                ", repeatTimes=" + repeatTimes +
                ", currentBound=" + currentBound +
                ", photoRealPath='" + photoRealPath + '\'' +
                ", timerDescriptionString='" + timerDescriptionString + '\'' +
                ", taskTimer=" + taskTimer +
                ", triggerMode=" + triggerMode +
                ", triggerTimerId=" + triggerTimerId +
                ", parentId=" + parentId +
                ", sortTask=" + sortTask +
                ", volume=" + volume +
                ", snoozeCount=" + snoozeCount +
                ", earlyRing=" + earlyRing +
                ", ringDuration=" + ringDuration +
                ", snoozeDuration=" + snoozeDuration +
                ", ringInSilent=" + ringInSilent +
                ", ringInPhoneCall=" + ringInPhoneCall +
                ", readLableInRing=" + readLableInRing +
                ", ringFadeIn=" + ringFadeIn +
                ", ringLed=" + ringLed +
                ", target=" + target +
                '}';
    }
}
