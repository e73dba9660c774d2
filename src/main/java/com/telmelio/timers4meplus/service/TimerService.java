/*
 * Runs as a foreground service with a fixed notification whose tap opens this app's system
 * settings page, and hands countdown loading to the application object. onCreate builds a
 * TimerManager and, if the static flag is clear, posts the foreground notification. The first
 * onStartCommand sets the flag, posts the notification again and calls loadAlarmInfo; later starts
 * return at once. onDestroy removes the notification and clears the flag.
 */
package com.telmelio.timers4meplus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;

/**
 * This class handles the background service. It publishes a status bar notification
 */
public class TimerService extends Service
{

	/**
	 * Static, so it persists across service instances in the process. It keeps alarm info from
	 * being reloaded on repeated starts.
	 */
	public static boolean IS_SERVICE_RUNNING = false;
	
	private Timers4MePlus timers4Me;
	private TimerManager timeManager;
	/**
	 * The channel is created only when this id is absent, so editing the name or importance has no
	 * effect where the channel already exists.
	 */
	private static final String CHANNEL_ID = "11111";
	private static final String CHANNEL_NAME = "TimerForegroundServiceChannel";

	/**
	 * Changes IS_SERVICE_RUNNING between true and false in a
	 * synchronized manner.
	 * 
	 * @param enable
	 */
	public synchronized void changedRunningServiceState(boolean enable)
	{
		IS_SERVICE_RUNNING = enable;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		timers4Me = (Timers4MePlus) getApplicationContext();
		timeManager = new TimerManager(this);
		// Posts the foreground notification early; onStartCommand posts it again on the first
		// start.
		if (!IS_SERVICE_RUNNING) {
			// 建立通知频道
			createNotificationChannel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止前景服务
		stopForeground(true);

		// Clearing the flag lets the next start reload alarm info.
		changedRunningServiceState(false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (IS_SERVICE_RUNNING) {
			// 服务正在运行
			return super.onStartCommand(intent, flags, startId);
		}
		// 修改服务开启状态代码
		changedRunningServiceState(true);
		// 建立通知频道
		createNotificationChannel();
		// 加载倒计时信息
		timers4Me.loadAlarmInfo(timeManager, this);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @函数说明 创建通知频道
	 */
	private void createNotificationChannel() {
		// 点击通知消息跳转到APP设置界面
		Intent intent = new Intent();
		// Targets this app's details page in system settings.
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		// Request code 0 with FLAG_IMMUTABLE, so the wrapped intent can't be modified by whoever
		// fires it.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				0, intent, PendingIntent.FLAG_IMMUTABLE);

		// 获取状态栏通知管理器
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 建立通知
		Notification notification;

		// API 版本高于 Android 8.0 进行版本兼容处理
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creates the high-importance channel only once; later calls reuse it.
			if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
				// 创建通知频道
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(channel);
			}

			// 制作通知
			notification = new Notification.Builder(this, CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_timer4me_notification)
					.setContentTitle(getString(R.string.app_name) + getString(R.string.timer4me_notification_title))
					.setContentText(getString(R.string.timer4me_notification_text))
					.setContentIntent(pendingIntent)
					.build();
		} else {
			// Before Android 8.0 there are no channels, so the builder is used without a channel
			// id. Both branches post with foreground id 1.
			notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_timer4me_notification)
					.setContentTitle(getString(R.string.app_name) + " " + getString(R.string.timer4me_notification_title))
					.setContentText(getString(R.string.timer4me_notification_text))
					.setContentIntent(pendingIntent)
					.build();
		}

		// 开启前景服务
		startForeground(1, notification);
	}
}
