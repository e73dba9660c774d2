/*
 * Keeps home-screen widgets of the provider refreshed from a scheduled job. A static call
 * schedules job 66665 to run about a second later. onStartJob then starts a static Timer that
 * every 15 seconds posts a message to a Handler, which calls updateWidgetView on the Handler's
 * thread and reports the job finished. updateWidgetView reads each widget's category from the
 * widget preferences and sends timer widgets to updateTimerWidget and alarm-clock widgets to
 * updateAlarmWidget. cancelWidgetService stops the same Timer and job, which is why the Timer
 * lives in a static field.
 */
package com.telmelio.timers4meplus.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.appwidgetprovider.WidgetProvider;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetBackgroundJobService extends JobService{

    private static final String TAG = "jobWidget";
    private static final int WIDGET_JOB_ID = 66665;
    /**
     * Static so the static cancelWidgetService can stop the Timer started by a running job
     * instance. At most one Timer is held, because onStartJob cancels any earlier one first.
     */
    private static Timer mTimer= null;
    private Handler mHandler;
    private SharedPreferences mSharedPreferences;

    private MyDataBaseAdapter myDataBaseAdapter;

    public static void cancelWidgetService() {
        Log.d(TAG, "cancelWidgetService: ");
        // Uses the application object as the context, since this method is static and has no
        // service instance.
        JobScheduler jobScheduler = (JobScheduler)Timers4MePlus.timers4meplus.getSystemService(Timers4MePlus.timers4meplus.JOB_SCHEDULER_SERVICE);
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        // The Timer is cancelled first so widget refreshes stop, and then the pending or running
        // job with the shared id is removed from the scheduler.
        jobScheduler.cancel(WIDGET_JOB_ID);
    }

    public static void scheduledWidgetService() {
        Log.d(TAG, "scheduledWidgetService: ");

        JobScheduler jobScheduler = (JobScheduler)Timers4MePlus.timers4meplus.getSystemService(Timers4MePlus.timers4meplus.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(Timers4MePlus.timers4meplus, WidgetBackgroundJobService.class);
        // An equal minimum latency and override deadline of 1000 ms make the job run about one
        // second after scheduling, with no other constraints. setPersisted keeps it across
        // reboots, and scheduling again with the same id replaces a pending job with that id.
        JobInfo jobInfo = new JobInfo.Builder(WIDGET_JOB_ID,componentName).setMinimumLatency(1*1000L).setOverrideDeadline(1*1000L).setPersisted(true).build();
        jobScheduler.schedule(jobInfo);
    }

    private void updateAlarmWidget(AppWidgetManager appWidgetManager, int appWidgetId) {
        // The key is the fixed prefix plus the widget id, so widget 12 reads
        // "widget_selected_alarm_id12". A value of -1 means no alarm was chosen, and the widget is
        // then left as it is.
        int alarmId = mSharedPreferences.getInt("widget_selected_alarm_id" + appWidgetId, -1);
        if (alarmId != -1) {
            // Reopens the adapter created in onCreate, or creates and opens one if the field is
            // null, before the alarm is read.
            if(myDataBaseAdapter != null) {
                Log.d(TAG, "updateAlarmWidget: ");
                myDataBaseAdapter.open();
            }
            if(myDataBaseAdapter == null) {
                Log.d(TAG, "updateTimerWidget: datebase null");
                myDataBaseAdapter = new MyDataBaseAdapter(this);
                myDataBaseAdapter.open();
            }

            Alarm alarm = null;
            try {
                alarm = Alarms.getAlarm(getContentResolver(), alarmId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing alarm, or a lookup that threw, leaves the widget unchanged.
            if (alarm == null) {
                return;
            }

            RemoteViews widgetRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_timer_item);

            int hour = alarm.hour;
            int minutes = alarm.minutes;
            // Only hour and minute are set on today's calendar, so the date plays no part. An
            // alarm at 21:05 shows in 12-hour mode as "9:05", with no AM/PM marker.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minutes);
            String m24 = "kk:mm";
            String m12 = "h:mm";
            widgetRemoteViews.setTextViewText(R.id.txt_widget_timer,
                    DateFormat.format(Alarms.get24HourModeInAlarmClock(getApplicationContext()) ? m24 : m12, c));

            if (alarm.enabled) {
                widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_on);
            } else {
                widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_off);
            }
            appWidgetManager.updateAppWidget(appWidgetId, widgetRemoteViews);
        }
    }

    private void updateTimerWidget(AppWidgetManager appWidgetManager, int appWidgetId) {
        // Uses the same key scheme as the alarm case, with the "widget_selected_timer_id" prefix.
        // A value of -1 skips the widget.
        int timerId = mSharedPreferences.getInt("widget_selected_timer_id" + appWidgetId, -1);
        if (timerId != -1) {

            if(myDataBaseAdapter != null) {
                myDataBaseAdapter.open();
            }
            if(myDataBaseAdapter == null) {
                Log.d(TAG, "updateTimerWidget: datebase null");
                myDataBaseAdapter = new MyDataBaseAdapter(this);
                myDataBaseAdapter.open();
            }
            Cursor timerCursor = null;
            AlarmInfo alarmInfo = null;
            try {
                timerCursor = myDataBaseAdapter.fetchTimerData(timerId);
                alarmInfo = new AlarmInfo(getApplicationContext(), timerCursor);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "updateTimerWidget: alarmInfo:" + (alarmInfo == null));
            // The cursor is closed whether or not AlarmInfo construction succeeded, and before any
            // AlarmInfo value is read.
            if (timerCursor != null) {
                timerCursor.close();
            }

            if (alarmInfo == null) {
                return;
            }

            RemoteViews widgetRemoteViews = new RemoteViews(getPackageName(), R.layout.widget_timer_item);
            long startTime = alarmInfo.getStartTime();
            long remainTime = alarmInfo.getRemainTime();

            // The stored remaining time is shown unchanged for paused and stopped timers.
            String strCurrent = TimeFormatter.getTotalTimeToDHMSForWidget(remainTime, getApplicationContext());
            if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
                // Start and remaining times are in seconds, matching currentTimeMillis divided by
                // 1000. For example, remainTime 300 with a start 100 seconds ago gives 300 - 100 =
                // 200 seconds left. When the result is zero or negative nothing is set, so the
                // views are pushed with the layout's defaults.
                long surplusTime = remainTime - (System.currentTimeMillis() / 1000 - startTime);
                if (surplusTime > 0) {
                    String strSurplusTime = TimeFormatter.getTotalTimeToDHMSForWidget(surplusTime, getApplicationContext());
                    widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_on);
                    widgetRemoteViews.setTextViewText(R.id.txt_widget_timer, strSurplusTime);
                    Log.d(TAG, "updateTimerWidget:active strSurplusTime " + strSurplusTime);
                }
            } else if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.PAUSE) {
                widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_pause);
                widgetRemoteViews.setTextViewText(R.id.txt_widget_timer, strCurrent);
            } else if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.STOP) {
                widgetRemoteViews.setImageViewResource(R.id.imgview_widget_on_or_off, R.drawable.widget_imgview_timer_off);
                widgetRemoteViews.setTextViewText(R.id.txt_widget_timer, strCurrent);
            }
            appWidgetManager.updateAppWidget(appWidgetId, widgetRemoteViews);

        }
    }

    private void updateWidgetView() {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getApplicationContext());
        int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                getApplicationContext(), WidgetProvider.class));
        for (int i = 0; i < appIds.length; i++) {
            // The category key is "getWidgetCategoryById" plus the widget id. A null or empty
            // value, or any value other than "timer" and "alarmclock", leaves that widget alone.
            String category = mSharedPreferences.getString("getWidgetCategoryById" + appIds[i], null);
            if (category == null) continue;
            if (category.equals("")) continue;
            if (category.equals("timer")) {
                updateTimerWidget(appWidgetManager, appIds[i]);
            }else if(category.equals("alarmclock")){
                updateAlarmWidget(appWidgetManager, appIds[i]);
            }
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = getSharedPreferences(Timers4MePlus.WIDGET_PREFS_NAME, 0);
        myDataBaseAdapter = new MyDataBaseAdapter(this);
        myDataBaseAdapter.open();

        // Created in onCreate without a Looper argument, so messages run on the service's main
        // thread. This moves the widget and database work off the Timer thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    updateWidgetView();
                    // msg.obj carries the JobParameters of the job that started the Timer.
                    // jobFinished with false tells the scheduler not to reschedule, and it is
                    // called after each refresh.
                    JobParameters jobParameters = (JobParameters) msg.obj;
                    jobFinished(jobParameters, false);
                }
                return true;
            }
        });

    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy: ");
        if (myDataBaseAdapter != null) {
            myDataBaseAdapter.close();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // If the service is started through startService rather than by the scheduler,
        // START_STICKY asks the system to recreate it after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // A second job start cancels the previous Timer before a new one is scheduled, so only one
        // Timer runs.
        if(mTimer != null){
            Log.d(TAG, "onStartJob: ");
            mTimer.cancel();
            mTimer = null;
        }
        Log.d(TAG, "onStartJob: mTimer == null");
        mTimer = new Timer(false);
        final JobParameters params = jobParameters;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "run: timer schedule");
                Message m = new Message();
                m.what = 1;
                m.obj = params;
                mHandler.sendMessage(m);
            }
        }, 15000, 15000);
        // Returning true tells the scheduler the work goes on after this method returns and ends
        // through jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "onStopJob: ");
        // Returning true asks the scheduler to reschedule the job when the system stops it. The
        // Timer is not cancelled here.
        return true;
    }
}
