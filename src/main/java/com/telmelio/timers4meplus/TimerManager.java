package com.telmelio.timers4meplus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.telmelio.timers4meplus.activity.Preferences;
import com.telmelio.timers4meplus.broadcast.MyBroadcastReceiver;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.AlarmStatusInfo;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter.TaskTimersColumns;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter.TimersColumns;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The timer engine. It moves timers between STOP, ACTIVE and PAUSE in the timer table and the
 * application's state table, and schedules the end of each running timer with AlarmManager.
 *
 * The end of a timer is the broadcast TRIGGER_ALARM to MyBroadcastReceiver with the extras "id"
 * and "isTask"; its early ring is the broadcast "earlyring". The request code of both is the
 * timer id. Repeat rounds (rows of TaskAlarmInfos) are scheduled under their position, which is
 * taken from a counter that starts at TASK_POSITION_BASE, so a round never shares a request code
 * with a timer and cancelAlarm(int) can serve both.
 */
public class TimerManager {

    private static final String ACTION_TRIGGER_ALARM = "com.telmelio.timers4meplus.TRIGGER_ALARM";
    private static final String ACTION_EARLY_RING = "com.telmelio.timers4meplus.earlyring";
    private static final String TABLE_TASK_TIMER = "TaskAlarmInfos";
    /**
     * First position handed to a repeat round. Timer ids stay far below it.
     */
    private static final int TASK_POSITION_BASE = 100000;

    private final Context mContext;
    private final AlarmManager mAlarmManager;

    public TimerManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private Timers4MePlus app() {
        return (Timers4MePlus) mContext.getApplicationContext();
    }

    private MyDataBaseAdapter db() {
        return app().myDataBaseAdapter;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
    }

    // ============================== scheduling ==============================

    private PendingIntent triggerIntent(int requestId, boolean isTask) {
        Intent intent = new Intent(ACTION_TRIGGER_ALARM);
        intent.setClass(mContext, MyBroadcastReceiver.class);
        intent.putExtra("id", requestId);
        intent.putExtra("isTask", isTask);
        return PendingIntent.getBroadcast(mContext, requestId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void setExactAlarm(long triggerAtMillis, PendingIntent operation) {
        // Without the exact-alarm grant (API 31+) an exact alarm throws, so the alarm is set
        // inexact instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !mAlarmManager.canScheduleExactAlarms()) {
            mAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        } else {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }

    private void cancelBroadcast(String action, int requestId) {
        Intent intent = new Intent(action);
        intent.setClass(mContext, MyBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, requestId, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            mAlarmManager.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * Schedules the end of timer timerId in seconds from now, and its early ring when the timer
     * has one shorter than that. The database and state table are left to the caller.
     */
    public void startAlarm(int timerId, int seconds) {
        long triggerAt = System.currentTimeMillis() + seconds * 1000L;
        setExactAlarm(triggerAt, triggerIntent(timerId, false));

        cancelBroadcast(ACTION_EARLY_RING, timerId);
        AlarmInfo info = getAlarmInfo(timerId);
        // A snoozed timer gets no early ring.
        if (info == null || info.getAlarmStatus() == AlarmStatus.SNOOZE) {
            return;
        }
        // Volume -1 means the timer follows the global settings.
        long earlyRing = info.getVolume() == -1
                ? prefs().getLong("timer_clock_early_ring", 0)
                : info.getEarlyRing();
        if (earlyRing > 0 && earlyRing < seconds) {
            Intent intent = new Intent(ACTION_EARLY_RING);
            intent.setClass(mContext, MyBroadcastReceiver.class);
            intent.putExtra("label", info.getMessage());
            intent.putExtra("category", info.getCategory().getId());
            String iconUri = info.getIconUri();
            intent.putExtra("iconuri", iconUri == null || iconUri.length() == 0 ? null : iconUri);
            intent.putExtra("earlyring", earlyRing);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, timerId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            setExactAlarm(triggerAt - earlyRing * 1000L, pi);
        }
    }

    /**
     * Schedules a repeat round, found by its position, to ring in seconds from now.
     */
    public void startTaskAlarm(int position, boolean isSnooze, int seconds) {
        setExactAlarm(System.currentTimeMillis() + seconds * 1000L, triggerIntent(position, true));
    }

    /**
     * Cancels the end and the early ring scheduled under requestId (a timer id or a round's
     * position).
     */
    public void cancelAlarm(int requestId) {
        cancelBroadcast(ACTION_TRIGGER_ALARM, requestId);
        cancelBroadcast(ACTION_EARLY_RING, requestId);
    }

    // ============================== timer state ==============================

    /**
     * Returns the timer row, or null when there is none.
     */
    public AlarmInfo getAlarmInfo(int id) {
        Cursor cursor = db().fetchTimerData(id);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            return new AlarmInfo(mContext, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * As getAlarmInfo; the result carries start, predicted end and last used time.
     */
    public AlarmInfo getAlarmInfoHaveStartTime(int id) {
        return getAlarmInfo(id);
    }

    /**
     * Starts the timer from its full length (a paused timer is resumed instead). Does nothing
     * when there is no timer with this id.
     */
    public void startTimer(int id) {
        AlarmInfo info = getAlarmInfo(id);
        if (info == null) {
            return;
        }
        if (info.getAlarmStatus() == AlarmStatus.PAUSE) {
            resumeTimer(id);
            return;
        }
        int remain = info.getTotalTime();
        long now = System.currentTimeMillis();
        long nowSecond = now / 1000;
        // lastused, predicted end, planned end, start
        db().setTimerStatusAndStartTime(new AlarmInfo(id, AlarmStatus.ACTIVE, nowSecond,
                nowSecond + remain, nowSecond + remain, nowSecond));
        db().update(id, remain);
        app().putAlarmStatusInfo(new AlarmStatusInfo(id, AlarmStatus.ACTIVE, now,
                now + remain * 1000L, remain, info.getMessage()));
        startAlarm(id, remain);
    }

    /**
     * Cancels the alarm of a running or snoozed timer and keeps the time left.
     */
    public void pauseTimer(int id) {
        AlarmInfo info = getAlarmInfo(id);
        if (info == null
                || (info.getAlarmStatus() != AlarmStatus.ACTIVE && info.getAlarmStatus() != AlarmStatus.SNOOZE)) {
            return;
        }
        cancelAlarm(id);
        long now = System.currentTimeMillis();
        long nowSecond = now / 1000;
        int remain = (int) Math.max(0, info.getPredictEndTime() - nowSecond);
        AlarmStatusInfo status = app().getAlarmStatusInfo(id);
        if (status != null) {
            status.setAlarmStatus(AlarmStatus.PAUSE);
            status.setRemainTotalSeconds(remain);
            status.setStartTime(new java.util.Date(now));
            status.setEndTime(new java.util.Date(now + remain * 1000L));
            app().putAlarmStatusInfo(status);
        } else {
            app().putAlarmStatusInfo(new AlarmStatusInfo(id, AlarmStatus.PAUSE, now,
                    now + remain * 1000L, remain, info.getMessage()));
        }
        db().setAlarmRemainTimeAndStatus(new AlarmInfo(id, remain, nowSecond, AlarmStatus.PAUSE));
    }

    /**
     * Runs a paused timer on with the time it had left. Start and planned end are kept, so the
     * paused time stays readable as predicted end - start - total.
     */
    public void resumeTimer(int id) {
        AlarmInfo info = getAlarmInfo(id);
        if (info == null || info.getAlarmStatus() != AlarmStatus.PAUSE) {
            return;
        }
        int remain = info.getRemainTime();
        long now = System.currentTimeMillis();
        long nowSecond = now / 1000;
        db().setAlarmStatus(new AlarmInfo(id, AlarmStatus.ACTIVE, nowSecond, nowSecond + remain,
                info.getPlanedEndTime()));
        app().putAlarmStatusInfo(new AlarmStatusInfo(id, AlarmStatus.ACTIVE, now,
                now + remain * 1000L, remain, info.getMessage()));
        startAlarm(id, remain);
    }

    /**
     * Stops the timer and rewinds it to totalSeconds.
     */
    public void resetAlarm(int id, int totalSeconds) {
        cancelAlarm(id);
        app().resetAlarmStatusInfo(id, totalSeconds);
        db().setAlarmRemainTimeAndStatus(new AlarmInfo(id, totalSeconds,
                System.currentTimeMillis() / 1000, AlarmStatus.STOP));
    }

    /**
     * Writes the timer's current round.
     */
    public void resetAlarmCurrentTimes(int id, int bound) {
        db().setAlarmCurrentTimes(id, bound);
    }

    /**
     * Inserts a filled-in timer and, when it is ACTIVE, starts its countdown. The new id is set
     * on alarmInfo.
     */
    public void qucikAddAlarm(AlarmInfo alarmInfo) {
        long rowId = db().insertData(alarmInfo);
        if (rowId <= 0) {
            throw new IllegalStateException("Timer not inserted");
        }
        int id = (int) rowId;
        alarmInfo.setID(id);
        long now = System.currentTimeMillis();
        if (alarmInfo.getAlarmStatus() == AlarmStatus.ACTIVE) {
            int remain = alarmInfo.getRemainTime() > 0 ? alarmInfo.getRemainTime() : alarmInfo.getTotalTime();
            app().putAlarmStatusInfo(new AlarmStatusInfo(id, AlarmStatus.ACTIVE, now,
                    now + remain * 1000L, remain, alarmInfo.getMessage()));
            startAlarm(id, remain);
        } else {
            app().putAlarmStatusInfo(new AlarmStatusInfo(id, alarmInfo.getAlarmStatus(), now,
                    now + alarmInfo.getTotalTime() * 1000L, alarmInfo.getTotalTime(), alarmInfo.getMessage()));
        }
    }

    /**
     * Cancels the timer's alarm and removes its row, its state and its one-shot mark.
     */
    public void deleteData(int id) {
        cancelAlarm(id);
        db().deleteData(id);
        app().removeAlarmStatusInfo(id);
        // A later timer may get the same id, so it must not inherit the one-shot mark.
        ThrowAwayAlarm throwAway = new ThrowAwayAlarm(prefs(), 1);
        throwAway.deleteThrowAwayAlarm(id, throwAway.getThrowAwayAlarmList());
    }

    /**
     * Cancels the rounds' alarms and removes the rounds of parentId.
     */
    public void deleteTaskTimerData(int parentId) {
        for (int[] row : taskRows(parentId)) {
            cancelAlarm(row[1]);
        }
        db().deleteTaskTimerData(parentId);
    }

    /**
     * Removes every timer and round, with their alarms.
     */
    public void deleteAll() {
        disenableAllAlarm();
        db().deleteAllData();
        db().deleteAllTaskData();
        app().removeAllAlarm();
        prefs().edit().remove(Timers4MePlus.THROW_AWAY_TIMER_ID).apply();
    }

    /**
     * Cancels every scheduled timer and round alarm; the rows keep their state, so the next start
     * of the app (Timers4MePlus.loadAlarmInfo) schedules them again.
     */
    public void disenableAllAlarm() {
        Cursor cursor = db().fetchAllData();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    cancelAlarm(cursor.getInt(TimersColumns._ID_INDEX));
                }
            } finally {
                cursor.close();
            }
        }
        for (int[] row : taskRows(-1)) {
            cancelAlarm(row[1]);
        }
    }

    // ============================== repeat rounds ==============================

    /**
     * {tasksort, position, _id} of the rounds of parentId, or of every round when parentId is
     * negative.
     */
    private List<int[]> taskRows(int parentId) {
        List<int[]> rows = new ArrayList<>();
        SQLiteDatabase database = db().getAlarmReadableDatabase();
        String[] columns = {TaskTimersColumns.TASKSORT, TimersColumns.POSITION, TimersColumns._ID};
        Cursor cursor;
        if (parentId < 0) {
            cursor = database.query(TABLE_TASK_TIMER, columns, null, null, null, null, null);
        } else {
            cursor = database.query(TABLE_TASK_TIMER, columns, TaskTimersColumns.PARENTID + "=?",
                    new String[]{String.valueOf(parentId)}, null, null, TaskTimersColumns.TASKSORT + " asc");
        }
        try {
            while (cursor.moveToNext()) {
                rows.add(new int[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)});
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private AlarmInfo readTaskRow(int parentId, int sort) {
        Cursor cursor = db().getTaskTimerByCurrent(parentId, sort);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            return new AlarmInfo(mContext, cursor, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private int nextTaskPosition(SharedPreferences prefs) {
        int next = Math.max(prefs.getInt(Preferences.TASK_TIMER_INDEX, TASK_POSITION_BASE), TASK_POSITION_BASE);
        Cursor cursor = db().getAlarmReadableDatabase().rawQuery(
                "select max(" + TimersColumns.POSITION + ") from " + TABLE_TASK_TIMER, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                next = Math.max(next, cursor.getInt(0) + 1);
            }
        } finally {
            cursor.close();
        }
        prefs.edit().putInt(Preferences.TASK_TIMER_INDEX, next + 1).apply();
        return next;
    }

    /**
     * Copies what a round shares with its timer.
     */
    private static void copyShared(AlarmInfo parent, AlarmInfo row) {
        row.setCategory(parent.getCategory());
        row.setIconUri(parent.getIconUri());
        row.setLabelColor(parent.getLabelColor());
        row.setMessage(parent.getMessage());
        row.setTotalTime(parent.getTotalTime());
        row.setRingtoneUri(parent.getRingtoneUri());
        row.setVibrate(parent.isVibrate());
        row.setRepeatTimes(parent.getRepeatTimes());
        row.setTriggerMode(parent.getTriggerMode());
        row.setTriggerTimerId(parent.getTriggerTimerId());
        row.setPhotoRealPath(parent.getPhotoRealPath());
        row.setTimerDescriptionString(parent.getTimerDescriptionString());
        row.setVolume(parent.getVolume());
        row.setSnoozeCount(parent.getSnoozeCount());
        row.setRingDuration(parent.getRingDuration());
        row.setSnoozeDuration(parent.getSnoozeDuration());
        row.setEarlyRing(parent.getEarlyRing());
        row.setRingInSilent(parent.isRingInSilent());
        row.setRingInPhoneCall(parent.isRingInPhoneCall());
        row.setReadLableInRing(parent.isReadLableInRing());
        row.setRingFadeIn(parent.isRingFadeIn());
        row.setRingLed(parent.isRingLed());
        row.setTarget(parent.isTarget());
    }

    /**
     * The ring settings of a round, which updateTaskTimerData leaves alone.
     */
    private void writeRingSettings(int taskId, AlarmInfo parent) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.VOLUME, parent.getVolume());
        values.put(TimersColumns.SNOOZE, parent.getSnoozeCount());
        values.put(TimersColumns.RINGDURATION, parent.getRingDuration());
        values.put(TimersColumns.SNOOZEDURATION, parent.getSnoozeDuration());
        values.put(TimersColumns.EARLYRING, parent.getEarlyRing());
        values.put(TimersColumns.RINGINSILENT, parent.isRingInSilent());
        values.put(TimersColumns.RINGINPHONECALL, parent.isRingInPhoneCall());
        values.put(TimersColumns.RINGTTS, parent.isReadLableInRing());
        values.put(TimersColumns.RINGFADEIN, parent.isRingFadeIn());
        values.put(TimersColumns.RINGLED, parent.isRingLed());
        values.put(TimersColumns.TARGETTIMER, parent.isTarget());
        db().getAlarmWriteableDatabase().update(TABLE_TASK_TIMER, values, TimersColumns._ID + "=?",
                new String[]{String.valueOf(taskId)});
    }

    /**
     * Brings the rounds of a timer in line with it: shared fields are copied, rounds not yet
     * reached (and all rounds of a stopped timer) go back to STOP with their alarms cancelled,
     * rounds already rung keep their state (a snoozed round keeps ringing). Does nothing for a
     * timer without rounds.
     */
    public void updateTaskTimerByParentId(int parentId) {
        AlarmInfo parent = getAlarmInfo(parentId);
        if (parent == null || parent.getTaskTimer() != 1) {
            return;
        }
        for (int[] sortPosition : taskRows(parentId)) {
            int sort = sortPosition[0];
            AlarmInfo row = readTaskRow(parentId, sort);
            if (row == null) {
                continue;
            }
            copyShared(parent, row);
            if (parent.getAlarmStatus() == AlarmStatus.STOP || sort >= parent.getCurrentBound()) {
                cancelAlarm(row.getPosition());
                row.setAlarmStatus(AlarmStatus.STOP);
                row.setRemainTime(row.getTotalTime());
                row.setLastUsedTime(parent.getLastUsedTime());
                row.setPredictEndTime(parent.getPredictEndTime());
                row.setPlanedEndTime(parent.getPlanedEndTime());
            }
            db().updateTaskTimerData(row);
            writeRingSettings(row.getID(), parent);
        }
    }

    /**
     * Creates the rounds of a timer (1..repeatCount) and marks it as a repeating timer at round 1.
     * A count of 0 or 1 leaves the timer without rounds.
     */
    public void insertTaskTimer(AlarmInfo parent, int repeatCount, SharedPreferences prefs) {
        syncTaskTimers(parent, repeatCount, prefs, true);
    }

    /**
     * Grows or shrinks the rounds of a timer to repeatCount; the current round is kept when it
     * still exists.
     */
    public void updateTaskTimerByAlarmInfo(AlarmInfo parent, int repeatCount, SharedPreferences prefs) {
        syncTaskTimers(parent, repeatCount, prefs, false);
    }

    private void syncTaskTimers(AlarmInfo parent, int repeatCount, SharedPreferences prefs, boolean restart) {
        int parentId = parent.getID();
        String[] parentColumns = {TimersColumns.REPEATTIMES, TimersColumns.ISTASKTIMER, TimersColumns.CURRENTBOUND};
        if (repeatCount <= 1) {
            deleteTaskTimerData(parentId);
            int repeat = Math.max(repeatCount, 1);
            db().updateIntColumns(parentId, parentColumns, new int[]{repeat, 0, 1});
            parent.setRepeatTimes(repeat);
            parent.setTaskTimer(0);
            parent.setCurrentBound(1);
            return;
        }
        int bound = restart ? 1 : Math.min(Math.max(parent.getCurrentBound(), 1), repeatCount);
        db().updateIntColumns(parentId, parentColumns, new int[]{repeatCount, 1, bound});
        parent.setRepeatTimes(repeatCount);
        parent.setTaskTimer(1);
        parent.setCurrentBound(bound);

        List<Integer> existing = new ArrayList<>();
        for (int[] row : taskRows(parentId)) {
            int sort = row[0];
            if (sort < 1 || sort > repeatCount || existing.contains(sort)) {
                cancelAlarm(row[1]);
                db().getAlarmWriteableDatabase().delete(TABLE_TASK_TIMER, TimersColumns._ID + "=?",
                        new String[]{String.valueOf(row[2])});
            } else {
                existing.add(sort);
            }
        }
        for (int sort = 1; sort <= repeatCount; sort++) {
            if (existing.contains(sort)) {
                AlarmInfo row = readTaskRow(parentId, sort);
                if (row == null) {
                    continue;
                }
                copyShared(parent, row);
                db().updateTaskTimerData(row);
                writeRingSettings(row.getID(), parent);
            } else {
                AlarmInfo row = new AlarmInfo();
                copyShared(parent, row);
                row.setParentId(parentId);
                row.setSortTask(sort);
                row.setPosition(nextTaskPosition(prefs));
                row.setAlarmStatus(AlarmStatus.STOP);
                row.setRemainTime(parent.getTotalTime());
                row.setCurrentBound(sort);
                row.setStartTime(parent.getStartTime());
                row.setLastUsedTime(parent.getLastUsedTime());
                row.setPredictEndTime(parent.getPredictEndTime());
                row.setPlanedEndTime(parent.getPlanedEndTime());
                db().insertTaskTimerData(row);
            }
        }
    }
}
