/*
 * Builds and posts the app's status-bar notifications, one public method per kind, and removes
 * them again by fixed IDs: 2 for the LED flash, 3 for the alarm, 4 for the stopwatch, 5 for the
 * snooze notice, and 6 shared by the custom and early-ring notices. On API 26 and later, each
 * method first registers its own silent channel and switches to a fresh builder bound to that
 * channel. Below API 26, every method except flashedLed and setAlarmSnoozeNotification reuses the
 * builder made in the constructor, so options set by one call stay on it for the next. The channel
 * ID and name are static fields shared by every instance, and each call overwrites them.
 */
package com.telmelio.timers4meplus.systemmanager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.broadcast.AlarmReceiver;
import com.telmelio.timers4meplus.service.RunningBackgroundService;

/**
 * 統一管理系統訊息，以結構化方式對待
 */
public class MyNotificationManager {

	private static String channelId, channelName;
	/**
	 * This is the importance for every channel except the wear channel, which is created with
	 * IMPORTANCE_HIGH.
	 */
	private static int importance = NotificationManagerCompat.IMPORTANCE_LOW;
	/**
	 * This is read once when the class loads, and each method compares it with 26 to decide
	 * whether channels exist.
	 */
	private static int sdkVersion = android.os.Build.VERSION.SDK_INT;

	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder;
	private Context context;

	public MyNotificationManager(Context c) {
		context = c;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This builder is used as is only below API 26; newer platforms replace it on each call.
		notificationBuilder = new Notification.Builder(context);
	}

	/**
	 * Sound is cleared on the channel itself, so on API 26 and later no notification posted to it
	 * plays a sound, whatever defaults the builder sets. Calling this again with an existing ID
	 * does not create a duplicate; the platform keeps the channel already registered.
	 */
	private void createNotificationChannel(String channelID, String channelName, int importance) {
		NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, importance);
		notificationChannel.setSound(null, null);
		notificationManager.createNotificationChannel(notificationChannel);
	}

	private static int flashesLedRequestCode = 2;

	/**
	 * Removes the background service's ongoing notification and whatever currently holds ID 6,
	 * which is the last custom or early-ring notice.
	 */
	public void cancel() {

		// Cancelling an ID that has nothing posted does nothing, so these methods can be called in
		// any order.
		if (notificationManager != null) {
			notificationManager.cancel(RunningBackgroundService.NOTIFICATION_REQUEST_CODE);
			notificationManager.cancel(6);
		}
	}

	public void cancelAlarmNotification() {

		if (notificationManager != null) {
			notificationManager.cancel(alarmRequestCode);
		}
	}

	public void cancelAlarmSnooze() {

		if (notificationManager != null) {
			notificationManager.cancel(snoozeAlertRequestCode);
		}
	}

	public void cancelStopWatchNotification() {

		if (notificationManager != null) {
				notificationManager.cancel(stopWatchRequestCode);
		}
	}

	/**
	 * @param intent
	 *            intent opened from the notification
	 * @param ledNormal
	 *            small icon
	 * @param pendingFlag
	 *            flags of the PendingIntent
	 * @param settingsTitle
	 *            notification title
	 */
	@SuppressWarnings("deprecation")
	public void flashedLed(Intent intent, int ledNormal, int ledOff, int pendingFlag, int LEDColor, String settingsTitle) {

		// The builder is local, so this notice never inherits settings left on the shared builder.
		Notification.Builder my = new Notification.Builder(context);
		if (sdkVersion >= 26) {
			createNotificationChannel("flashedLed", "flashedLedNotification", importance);
			my = new Notification.Builder(context, "flashedLed");
		}
		my.setSmallIcon(ledNormal);
		// The LED blinks in the caller's colour, 200 ms on and 100 ms off. Only devices below API
		// 26 use these builder values; newer ones use the channel's light settings.
		my.setLights(LEDColor, 200, 100);
		my.setWhen(System.currentTimeMillis());
		// Code 2 is also the notification ID, so a later call replaces the earlier flash notice.
		PendingIntent contentIntent = PendingIntent.getActivity(context, flashesLedRequestCode, intent,
				pendingFlag);
		my.setContentTitle(settingsTitle);
		my.setContentIntent(contentIntent);
		notificationManager.notify(flashesLedRequestCode, my.build());
	}

	public void ledFlashesCancel() {

		if (notificationManager != null) {
			notificationManager.cancel(flashesLedRequestCode);
		}
	}

	private static int alarmRequestCode = 3;

	@SuppressWarnings({ "deprecation" })
	public void setAlarmNotification(Intent intent, int pendingRequestCode, String label, int iterationno,
			int pendingFlag, int default_setting, String start_msg, String notification_msg) {

		// Request code 3 is the same number as this notice's ID. The caller's flags decide how an
		// existing PendingIntent with that code is treated.
		PendingIntent contentIntent = PendingIntent.getActivity(context, alarmRequestCode, intent, pendingFlag);

		if (sdkVersion >= 26) {
			channelId = "setAlarm";
			channelName = "setAlarmNotification";
			createNotificationChannel(channelId, channelName, importance);
			notificationBuilder = new Notification.Builder(context, channelId);
		}

		// The pendingRequestCode argument is used as the small-icon resource. setOngoing keeps the
		// notice until cancelAlarmNotification removes it.
		notificationBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(pendingRequestCode)
				.setDefaults(default_setting).setContentTitle(start_msg).setContentText(notification_msg).setOngoing(true)
				.setContentIntent(contentIntent);
		notificationManager.notify(alarmRequestCode, notificationBuilder.build());
	}

	private static int snoozeAlertRequestCode = 5;

	// Tapping the notification cancels the snooze
	@SuppressWarnings("deprecation")
	public void setAlarmSnoozeNotification(Context applicationContext, String message, String title) {

		// Tapping sends the cancel_snooze action to AlarmReceiver instead of opening a screen.
		// FLAG_IMMUTABLE stops holders of the PendingIntent from filling in extras.
		Intent cancel = new Intent(applicationContext, AlarmReceiver.class);
		cancel.setAction("cancel_snooze");
		PendingIntent snoozed = PendingIntent.getBroadcast(applicationContext, 0, cancel,
				PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = new Notification.Builder(applicationContext);
		if (sdkVersion >= 26) {
			createNotificationChannel("setAlarmSnooze", "setAlarmSnoozeNotification", importance);
			builder = new Notification.Builder(applicationContext, "setAlarmSnooze");
		}
		// The message argument becomes the title and the title argument becomes the body text.
		// Auto-cancel removes the notice once it is tapped, even though it is ongoing.
		Notification notification = builder.setSmallIcon(R.drawable.ic_timer_category_alarm).setAutoCancel(true).setOngoing(true).setContentTitle(message)
				.setContentText(title).setContentIntent(snoozed).build();

		notificationManager.notify(snoozeAlertRequestCode, notification);
	}

	@SuppressWarnings("deprecation")
	public void setCustomNotifi(Intent intent_for_pendingintent, Uri imageUri, String title, String info, String msg,
			int requestCode) {

		// The notice body is a custom layout whose image, text and title views are filled from
		// imageUri, msg and title.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_earlyring);
		remoteViews.setImageViewUri(R.id.notifi_image, imageUri);
		remoteViews.setTextViewText(R.id.notifi_text, msg);
		remoteViews.setTextViewText(R.id.notifi_title, title);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent_for_pendingintent,
				PendingIntent.FLAG_IMMUTABLE);

		if (sdkVersion >= 26) {
			channelId = "setCustom";
			channelName = "setCustomNotification";
			createNotificationChannel(channelId, channelName, importance);
			notificationBuilder = new Notification.Builder(context, channelId);
		}

		// The notice is ongoing and not auto-cancelled, so it stays until cancel() clears ID 6.
		// The ticker is a localized string followed by the title.
		notificationBuilder.setSmallIcon(R.drawable.ic_timer_category_alarm).setAutoCancel(false).setOngoing(true)
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContent(remoteViews)
				.setTicker(context.getString(R.string.earlyring_of_the) + title).setContentIntent(contentIntent);

		// This shares ID 6 with setTimerEarlyRingNotifi, so whichever posts last replaces the
		// other.
		notificationManager.notify(6, notificationBuilder.build());
	}

	private static int stopWatchRequestCode = 4;

	@SuppressWarnings("deprecation")
	public void setStopWatchNotification(Intent intent, int pendingRequestCode, int pendingFlag, int no_using_and_random,
										 int default_setting, String start_msg, String notification_msg) {

		// FLAG_IMMUTABLE is OR-ed onto whatever flags the caller passes.
		PendingIntent contentIntent = PendingIntent.getActivity(context, alarmRequestCode, intent,
				pendingFlag | PendingIntent.FLAG_IMMUTABLE);

		if (sdkVersion >= 26) {
			channelId = "setStop";
			channelName = "setStopWatchNotification";
			createNotificationChannel(channelId, channelName, importance);
			notificationBuilder = new Notification.Builder(context, channelId);
		}

		// As in setAlarmNotification, pendingRequestCode is used as the small-icon resource.
		notificationBuilder.setSmallIcon(pendingRequestCode).setWhen(System.currentTimeMillis())
				.setDefaults(default_setting).setContentTitle(start_msg).setContentText(notification_msg)
				.setContentIntent(contentIntent).setOngoing(true);

		notificationManager.notify(stopWatchRequestCode, notificationBuilder.build());
	}

	@SuppressWarnings("deprecation")
	public void setTimerEarlyRingNotifi(Intent intent_for_pendingintent, int icon, String title, String info, String msg, int PendingFlag) {

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent_for_pendingintent, PendingFlag);

		if (sdkVersion >= 26) {
			channelId = "setTimer";
			channelName = "setTimerEarlyRingNotification";
			createNotificationChannel(channelId, channelName, importance);
			notificationBuilder = new Notification.Builder(context, channelId);
		}

		// The info text serves as both the ticker and the body.
		notificationBuilder.setSmallIcon(icon)
				.setTicker(info).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setAutoCancel(false).setOngoing(true).setContentTitle(title).setContentText(info)
				.setContentIntent(contentIntent);

		notificationManager.notify(6, notificationBuilder.build());
	}

	@SuppressWarnings("deprecation")
	public void updateIconStatus(int pendingRequestCode, Intent intent, int iconRsResource, String ticker, int pendingFlag, int small_icon,
			int default_setting, String title, String information, int NotificationPriority) {

		PendingIntent resultPendingIntent = null;

		// Launching an activity from a context that is not an Activity, such as a service, needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Here pendingRequestCode is both the PendingIntent request code and, at the end, the
		// notification ID.
		resultPendingIntent = PendingIntent.getActivity(context, pendingRequestCode, intent, pendingFlag);

		if (sdkVersion >= 26) {
			channelId = "update";
			channelName = "updateIconStatus";
			createNotificationChannel(channelId, channelName, importance);
			notificationBuilder = new Notification.Builder(context, channelId);
		}

		notificationBuilder.setSmallIcon(small_icon)
				.setContentTitle(title).setContentText(information)
				.setContentIntent(resultPendingIntent).setAutoCancel(false).setWhen(System.currentTimeMillis())
				.setDefaults(default_setting).setOngoing(true);

		// A null ticker leaves any ticker already on the builder, which below API 26 can be one
		// set by an earlier call.
		if (ticker != null) {
			notificationBuilder.setTicker(ticker);
		}

		SharedPreferences prefs = context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);

		// This decides whether to post or clear the notice. If show_icon is off, the notice is
		// cleared. If show_icon is on (the default) but no timer is active, it is cleared unless
		// timer_hide_icon_after_all_finished is true. For example, show_icon true, no active timer
		// and the second flag at its default false lead to cancel(), which also removes ID 6. The
		// channel and PendingIntent above are created even when the notice ends up cleared.
		if (prefs.getBoolean("show_icon", true)) {

			Timers4MePlus t4m = (Timers4MePlus) context.getApplicationContext();

			if (!t4m.myDataBaseAdapter.haveActiveTimer()) {

				if (!prefs.getBoolean("timer_hide_icon_after_all_finished", false)) {

					cancel();
					return;
				}
			}
		} else {
			cancel();
			return;
		}

		notificationManager.notify(pendingRequestCode, notificationBuilder.build());
	}

	private NotificationManagerCompat wearNotificationManager;

	@SuppressWarnings({ "deprecation" })
	public void wearNotification(Intent intent, String title, String message, int icon, int wearNotificationId, boolean isDismissAble,
								 boolean soundEnabled, String notificationManagerCompatName, int importance) {

		if (sdkVersion >= 26) {
			channelId = "wear";
			channelName = "wearNotification";
			// This is the only channel created with IMPORTANCE_HIGH.
			createNotificationChannel(channelId, channelName, NotificationManagerCompat.IMPORTANCE_HIGH);
			notificationBuilder = new Notification.Builder(context, channelId);
		}

		notificationBuilder.setSmallIcon(icon).setContentTitle(title).setContentText(message).setAutoCancel(true);

		// A null intent leaves the notice without a tap action.
		if (intent != null) {
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
			notificationBuilder.setContentIntent(resultPendingIntent);
		}

		// Dismissable notices get vibration and lights; all other notices get lights only.
		if (isDismissAble) {
			notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		} else {
			notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		}

		// The notice is posted through NotificationManagerCompat under the caller's ID, so it
		// replaces any notice from this app already posted with that ID.
		wearNotificationManager = NotificationManagerCompat.from(context);
		// Build the notification and issues it with notification manager.
		wearNotificationManager.notify(wearNotificationId, notificationBuilder.build());
	}
}
