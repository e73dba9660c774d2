/*
 * Application object that owns the database adapter, the notification manager and a static
 * in-memory table of timer status keyed by timer id. onCreate opens the database and fills the
 * table from stored rows; afterwards other components read and change entries through the
 * accessors, and the timing methods compare each entry's start time and remaining seconds with the
 * current clock. It also keeps a list of registered activities for finishAll, builds a category
 * filter string, starts the background service, and schedules a daily notification-update
 * broadcast. The table and the static instance exist only after onCreate, so no accessor may be
 * used earlier.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.broadcast.AlarmReceiver;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.AlarmStatusInfo;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.service.RunningBackgroundService;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class Timers4MePlus extends MultiDexApplication {

    public static final boolean ENABLE_DEBUG = true;

    /**
     * getAllActivity hands out this same list, so callers share it.
     */
    private List<Activity> mainActivity = new ArrayList<>();


    /**
     * Set in onCreate and null until then.
     */
    public static Timers4MePlus timers4meplus = null;

    public static String SECRET_PREFS_NAME = "com.telmelio.timers4meplus_secret";
    public static String BUNDLE_PREFS_NAME = "com.telmelio.timers4meplus_bundle";

    public static String PREFS_NAME = "com.telmelio.timers4meplus";

    public static String PROFILE_NAME = "profile_name";
    public static String CHECKED_PROFILE = "checked_profile";

    public static String THROW_AWAY_ALARM_ID = "throw_away_alarm_id";
    public static String THROW_AWAY_TIMER_ID = "throw_away_timer_id";

    public static String THEME_ID = "themeid";

    public static String PREFS_STOPWATCH = "stopwatch_preference";

    public static String WIDGET_PREFS_NAME = "com.telmelio.timers4meplus_widget";

    public static String[] DB_PROFILR_NAME = {"Timer4MePlus.db", "Timer4MePlus1.db", "Timer4MePlus2.db", "Timer4MePlus3.db", "Timer4MePlus4.db", "Timer4MePlus5.db", "Timer4MePlus6.db"};

    /**
     * Keyed by timer id. It is static but created in onCreate, so any use before then fails with a
     * NullPointerException.
     */
    private static Hashtable<Integer, AlarmStatusInfo> stateTable;
    private int INITIAL_CAPATITY = 8;
    private float LOAORD_FACT = (float) 0.75;

    public MyDataBaseAdapter myDataBaseAdapter;
    public MyNotificationManager myNotificationManager;

    /**
     * MultiDex must be installed here, before onCreate, so that classes in secondary dex files can
     * be loaded on older platforms.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        timers4meplus = this;

        // The table is created before loadAllAlarmInfo, which fills it, and the adapter is opened
        // first because loading reads from it.
        stateTable = new Hashtable<>(INITIAL_CAPATITY, LOAORD_FACT);
        //init notification manager
        myNotificationManager = new MyNotificationManager(this);
        myDataBaseAdapter = new MyDataBaseAdapter(this);
        myDataBaseAdapter.open();
        loadAllAlarmInfo();
    }

    /**
     * Subtracts the time elapsed since the entry's start from its stored remaining seconds and
     * clamps the result at 0: with 300 remaining and 120 elapsed it returns 180, and with 400
     * elapsed it returns 0.
     */
    private int computeReaminSeconds(AlarmStatusInfo alarmInfo) {
        Date alarmStartTime = alarmInfo.getStartTime();
        int startToNow = PublicFunction.longMillSecondToInt(System.currentTimeMillis() - alarmStartTime.getTime());
        int reaminSeconds = alarmInfo.getRemainTotalSeconds() - startToNow;

        if (reaminSeconds > 0) {
            return reaminSeconds;
        } else
            return 0;

    }


    public void addActivity(Activity activity) {
        mainActivity.add(activity);
    }

    /**
     * Skips null entries and activities already finishing. The list is not cleared afterwards.
     */
    public void finishAll() {
        for (Activity ater : mainActivity) {
            if (ater != null && !ater.isFinishing()) {
                ater.finish();
            }

        }
    }

    public List<Activity> getAllActivity() {
        return mainActivity;
    }

    /**
     * Returns null for an id that is not in the table.
     */
    public AlarmStatusInfo getAlarmStatusInfo(int _id) {
        return stateTable.get(_id);
    }

    /**
     * Changes the stored entry in place, and the id must already be in the table. ACTIVE starts a
     * fresh run from now with end = now + remaining. Any other status moves the time elapsed since
     * start out of the remaining seconds, clamped at 0: 600 remaining and 200 elapsed leaves 400.
     */
    public AlarmStatusInfo getAlarmStatusInfo(int _id, EnumManager.AlarmStatus newStatus) {
        AlarmStatusInfo alarmInfo = stateTable.get(_id);
        Date currentTime = new Date(System.currentTimeMillis());
        int remainTotalSeconds = alarmInfo.getRemainTotalSeconds();

        if (newStatus == EnumManager.AlarmStatus.ACTIVE) {
            alarmInfo.setStartTime(currentTime);
            alarmInfo.setEndTime(new Date(currentTime.getTime() + remainTotalSeconds * 1000L));
        } else {
            Date alarmStartTime = alarmInfo.getStartTime();
            int startToNow = PublicFunction.longMillSecondToInt(currentTime.getTime() - alarmStartTime.getTime());
            if (remainTotalSeconds > startToNow)
                alarmInfo.setRemainTotalSeconds(remainTotalSeconds - startToNow);
            else
                alarmInfo.setRemainTotalSeconds(0);
        }

        alarmInfo.setAlarmStatus(newStatus);
        return alarmInfo;
    }

    /**
     * Returns -1 when no active timer exists, otherwise the id in column 0.
     */
    public int getNearsetAlarmId() {
        Cursor activeAlarmCursor = myDataBaseAdapter.getActiveOrderedTimers();
        if (activeAlarmCursor.getCount() == 0) {
            activeAlarmCursor.close();
            return -1;
        }
        int alarmId = activeAlarmCursor.getInt(0);
        activeAlarmCursor.close();
        return alarmId;
    }

    /**
     * Returns null when there are no rows. Otherwise it returns the message (column 5) and the
     * formatted time until the stored end in seconds (column 13): end 1000 and now 940 gives 60
     * seconds. A past end gives a negative value, which is passed on as it is.
     */
    public String[] getFormatedNearestAlarm(boolean printStartInforder) {
        String[] alarmInfo;
        Cursor tentMaxAlarmCursor = myDataBaseAdapter.getOrderedTimers();
        if (tentMaxAlarmCursor.getCount() == 0) {
            tentMaxAlarmCursor.close();
            return null;
        }

        alarmInfo = new String[2];

        long currentSecond = System.currentTimeMillis() / 1000;
        long endSecond = tentMaxAlarmCursor.getLong(13);
        long totalRemainSeconds = endSecond - currentSecond;
        alarmInfo[0] = tentMaxAlarmCursor.getString(5);
        // The cursor is closed once both values are read; formatting needs only the numbers.
        tentMaxAlarmCursor.close();
        alarmInfo[1] = TimeFormatter.getTotalTimeToDHMS(totalRemainSeconds, getApplicationContext());

        return alarmInfo;
    }

    /**
     * Returns true at the first ACTIVE entry found; an empty table gives false.
     */
    public boolean hasActiveAlarm() {
        Enumeration<AlarmStatusInfo> tableElements = stateTable.elements();
        while (tableElements.hasMoreElements()) {
            AlarmStatusInfo aInfo = tableElements.nextElement();
            if (aInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE)
                return true;
        }
        return false;
    }

    /**
     * Gives 0 for an unknown id instead of failing.
     */
    public int getRemainSeconds(int _id) {

        AlarmStatusInfo status = getAlarmStatusInfo(_id);
        if (status != null) {
            return computeReaminSeconds(status);
        } else
            return 0;

    }

    /**
     * Gives the time elapsed since the stored planned end, which is in seconds and is therefore
     * scaled to milliseconds first; it is positive once that end has passed. It returns 0 when no
     * cursor is returned or reading throws.
     */
    public int getSnoozedRemainSeconds(int _id) {
        AlarmStatusInfo alarmInfo = getAlarmStatusInfo(_id);
        int planeSecond = 0;
        Cursor cursor = myDataBaseAdapter.fetchTimerData(_id);
        try {
            if (cursor != null) {
                AlarmInfo timerInfo = new AlarmInfo(this, cursor);
                long planeStartTime = timerInfo.getPlanedEndTime() * 1000L;
                planeSecond = PublicFunction.longMillSecondToInt(System.currentTimeMillis() - planeStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return planeSecond;
    }

    /**
     * A snapshot array of the entries, in no defined order.
     */
    public Object[] getAllAlarmStatusInfo() {
        Object[] table = stateTable.values().toArray();
        return table;
    }

    /**
     * Replaces any entry that already has the same id.
     */
    public void putAlarmStatusInfo(AlarmStatusInfo _info) {
        stateTable.put(_info.getID(), _info);
    }

    public void removeAlarmStatusInfo(int _id) {
        stateTable.remove(_id);
    }

    public void clear() {
        stateTable.clear();
    }

    public void scheduledBackgroundService() {
        Intent service = new Intent(this, RunningBackgroundService.class);
        startService(service);
    }

    public void cancelBackgroundService(Intent service) {
        stopService(service);
    }

    /**
     * Time since the stored start minus the time the timer has actually run (total - remain),
     * which is how long it has not been running. For example, start at 1000 s, total 600, remain
     * 400 and now 1500 s gives 1500 - 1000 - 200 = 300. The id must be in the table; cursor
     * problems give 0.
     */
    public int getPausedSecond(int _id) {
        long remainSecond = this.getAlarmStatusInfo(_id).getRemainTotalSeconds();
        Cursor cursor = myDataBaseAdapter.fetchTimerData(_id);
        int totalSystemSecond = 0;
        try {
            if (cursor != null) {
                AlarmInfo timerInfo = new AlarmInfo(this, cursor);
                long startSeconds = timerInfo.getStartTime();
                long totalSeconds = timerInfo.getTotalTime();

                long currentSystemMillSeconds = System.currentTimeMillis();

                totalSystemSecond = PublicFunction.longMillSecondToInt(currentSystemMillSeconds - (startSeconds * 1000L) - ((totalSeconds - remainSecond) * 1000L));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalSystemSecond;
    }

    public Date getStartTime(int _id) {
        return getAlarmStatusInfo(_id).getStartTime();
    }

    /**
     * The id must already be in the table. Status and message are always copied, but start, end
     * and remaining seconds only when the new status is ACTIVE, so other updates keep the earlier
     * timing.
     */
    public void updateAlarmStatusInfo(AlarmStatusInfo _info) {
        int _id = _info.getID();
        AlarmStatusInfo tt = getAlarmStatusInfo(_id);
        tt.setAlarmStatus(_info.getAlarmStatus());
        if (_info.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
            tt.setStartTime(_info.getStartTime());
            tt.setEndTime(_info.getEndTime());
            tt.setRemainTotalSeconds(_info.getRemainTotalSeconds());
        }
        tt.setMsg(_info.getMsg());
        stateTable.put(_id, tt);
    }

    /**
     * A missing id throws inside the try and is only printed, so the call does nothing in that
     * case.
     */
    public void updateAlarmMessage(int _id, String _message) {
        try {
            AlarmStatusInfo tt = getAlarmStatusInfo(_id);
            tt.setMsg(_message);
            stateTable.put(_id, tt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing id is ignored. Otherwise the entry becomes STOP with the given remaining seconds.
     */
    public void resetAlarmStatusInfo(int _id, int remainTotalSeconds) {
        AlarmStatusInfo tt = getAlarmStatusInfo(_id);
        if (tt != null) {
            tt.setAlarmStatus(EnumManager.AlarmStatus.STOP);
            tt.setRemainTotalSeconds(remainTotalSeconds);
            stateTable.put(_id, tt);
        }
    }

    /**
     * Rebuilds state from every stored row: id in column 0, message 5, category 6, status 10,
     * remaining 7 and end in seconds 13.
     */
    public void loadAlarmInfo(TimerManager _alarmManager, Context _context) {
        Cursor cursor = myDataBaseAdapter.fetchAllData();
        long currentMillliSecond = System.currentTimeMillis();
        if (cursor != null)
        {
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(0);
                int category_id = cursor.getInt(6);
                String _message = cursor.getString(5);
                EnumManager.AlarmStatus alarmStatus = EnumManager.AlarmStatus.getAlarmStatusByValue(cursor.getInt(10));
                // default comes first, but STOP and PAUSE still reach their own labels; every
                // other status, ACTIVE included, takes the default branch.
                switch (alarmStatus) {
                    default:
                        long endTimeSecond = cursor.getLong(13);
                        int startTimeSecond = PublicFunction.longMillSecondToInt(currentMillliSecond);
                        // Seconds left until the stored end: end 1000 and now 940 gives 60, so the
                        // timer is restarted for 60 seconds and that value is saved back.
                        int remainSeconds = (int) endTimeSecond - startTimeSecond;
                        if (remainSeconds > 0) {
                            _alarmManager.startAlarm(_id, remainSeconds);
                            myDataBaseAdapter.update(_id, remainSeconds);
                            AlarmStatusInfo alarmInfo = new AlarmStatusInfo(_id, EnumManager.AlarmStatus.ACTIVE, new Date(currentMillliSecond), remainSeconds, _message);
                            alarmInfo.setEndTime(new Date(currentMillliSecond + remainSeconds * 1000L));
                            this.putAlarmStatusInfo(alarmInfo);
                        } else {
                            remainSeconds = Math.abs(remainSeconds);
                            // Splits the overrun into parts: 90061 seconds gives 1 day, 1 hour (25
                            // - 24), 1 minute and 1 second.
                            int overDay = remainSeconds / (60 * 60 * 24);
                            int overHour = (remainSeconds / 3600) - overDay * 24;
                            int overMin = (remainSeconds / 60) % 60;
                            int overStemp = (remainSeconds) % 60;
                            String overtimer = TimeFormatter.getOverTimeTest(overDay, overHour, overMin, overStemp, _context);

                            AlarmInfo timerInfo = new AlarmInfo(this, cursor);
                            Intent newIntent = new Intent(_context, AlarmList.class);

                            myNotificationManager.wearNotification(newIntent,
                                    timerInfo.getMessage() + " " + this.getString(R.string.time_is_over) + " " + overtimer,
                                    AlarmList.formatTriggerTimerInfo(timerInfo, this), R.drawable.ic_timer_category_default,
                                    _id,
                                    timerInfo.isVibrate(),
                                    true,
                                    "TIMER",
                                    _id);
                            TimerLogInfo logTmerInfo = AlarmList.convertTimerInfoToLogObject(timerInfo);
                            // The log records the timer as having ended while active, and the
                            // database row is then set to STOP.
                            logTmerInfo.setEndStatus(EnumManager.AlarmStatus.ACTIVE);
                            myDataBaseAdapter.insertTimerLogInfo(logTmerInfo);
                            myDataBaseAdapter.setAlarmRemainTimeAndStatus(new AlarmInfo(_id,
                                    category_id,
                                    endTimeSecond,
                                    EnumManager.AlarmStatus.STOP));
                        }
                        break;
                    case STOP:
                        AlarmStatusInfo stopAlarm = new AlarmStatusInfo(_id, EnumManager.AlarmStatus.STOP, new Date(currentMillliSecond), category_id, _message);
                        this.putAlarmStatusInfo(stopAlarm);
                        break;
                    case PAUSE:
                        int pauseRemainSeconds = cursor.getInt(7);
                        // A paused timer keeps its stored remaining seconds and gets a nominal
                        // start now and an end that many seconds later.
                        this.putAlarmStatusInfo(new AlarmStatusInfo(_id, EnumManager.AlarmStatus.PAUSE, currentMillliSecond, currentMillliSecond + pauseRemainSeconds * 1000L, pauseRemainSeconds, _message));
                        break;
                }
            }
            cursor.close();
        }
    }

    /**
     * Adds only ids not already in the table, so calling it again never overwrites live entries.
     */
    public void loadAllAlarmInfo() {
        Cursor cursor = myDataBaseAdapter.fetchAllData();
        if (cursor == null) return;

        while (cursor.moveToNext()) {
            int _id = cursor.getInt(0);
            if (getAlarmStatusInfo(_id) == null) {

                EnumManager.AlarmStatus alarmStatus = EnumManager.AlarmStatus.getAlarmStatusByValue(cursor.getInt(10));
                int remain = 0;
                long currentTime = System.currentTimeMillis();
                int currentSeconds = PublicFunction.longMillSecondToInt(currentTime);
                switch (alarmStatus) {
                    case ACTIVE:
                        // For ACTIVE rows the remaining time is stored end minus now and is not
                        // clamped, so an overdue timer gets a negative value.
                        remain = cursor.getInt(13) - currentSeconds;
                        break;

                    default:
                        remain = cursor.getInt(7);
                        break;
                }
                String _message = cursor.getString(5);
                AlarmStatusInfo infoo = new AlarmStatusInfo(_id, alarmStatus, currentTime, currentTime + remain * 1000L, remain, _message);
                this.putAlarmStatusInfo(infoo);
            }
        }
        cursor.close();

    }

    public void removeAllAlarm() {
        stateTable.clear();
    }

    /**
     * Joins category ids from the checked categories, or from the unchecked ones when none are
     * checked, skipping the ALARM category.
     */
    public String getFilterString() {
        StringBuilder result = new StringBuilder();
        Cursor cursor = myDataBaseAdapter.fecthCategoryChecked();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor != null && cursor.moveToNext()) {
                        int categoryId = cursor.getInt(0);
                        if (categoryId != EnumManager.EnumCategory.ALARM.getValue()) {
                            result.append(" OR category=");
                            result.append(categoryId);
                        }
                    }
                }
            } else {
                if (cursor != null)
                    cursor.close();
                cursor = myDataBaseAdapter.fecthCategoryNoChecked();
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (cursor != null && cursor.moveToNext()) {
                        int categoryId = cursor.getInt(0);
                        if (categoryId != EnumManager.EnumCategory.ALARM.getValue()) {
                            result.append(" OR category=");
                            result.append(categoryId);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (result.toString().length() == 0)
            return result.toString();
        else
            return result.toString().substring(3);
    }

    /**
     * Unknown ids fall back to the TIMER category.
     */
    public Category getCategoryById(int id) {
        Cursor cursor;
        if (myDataBaseAdapter.isCategoryIdExist(id))
            cursor = myDataBaseAdapter.fetchCategoryData(id);
        else
            cursor = myDataBaseAdapter.fetchCategoryData(EnumManager.EnumCategory.TIMER.getValue());
        try {
            return new Category(cursor);
        } finally {
            // The finally block runs after the Category constructor returns, so the cursor is
            // still open while the constructor reads it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isServiceStarted(String clsName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 running services and compares each by class name. On newer
        // Android versions this call lists only the app's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
        for (int i = 0; i < services.size(); i++) {
            ActivityManager.RunningServiceInfo ps = services.get(i);
            if (clsName.equals(ps.service.getClassName()))
                return true;
        }
        return false;
    }

    public void startBackgroundService(Intent intent, boolean fromReceiver) {
        // On API 26 and later, a start coming from a receiver goes through startForegroundService,
        // so the started service must call startForeground soon afterwards.
        if ((Build.VERSION.SDK_INT >= 26) && fromReceiver) {
            ApiModelHelper.startForegroundService(this, intent);
        } else {
            this.startService(intent);
        }
    }

    /**
     * The platform calls onTerminate only in emulated process environments, so on real devices the
     * adapter is not closed here.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (myDataBaseAdapter != null)
            myDataBaseAdapter.close();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    public boolean isAPPOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getPackageName();
        Log.i("TAG", packageName);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Needs a process with this package's name and FOREGROUND importance; other processes
            // of the app do not count.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void updateAlarmNoti() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent("com.telmelio.timers4meplus.UPDATE_NOTIFY");
        intent.setClass(this, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so repeated calls leave a
        // single repeating schedule.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Schedule the alarm!
        Calendar calendar = Calendar.getInstance();
        // The first trigger is 01:00 the next day, keeping the current seconds and milliseconds. A
        // call at 15:30:20 first fires around 01:00:20 tomorrow, then about every 86,400,000 ms,
        // with inexact timing.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);

        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, sender);
    }

}
