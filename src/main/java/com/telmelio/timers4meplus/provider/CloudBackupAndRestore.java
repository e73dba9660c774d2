/*
 * Backs up the app's database and settings file to an S3 bucket under a per-account prefix, and
 * restores them from it. isExistInCloud records the account, chooses backup or restore and starts
 * GetFileListTask. On its background thread the task lists the account's objects and then calls
 * uploadFile or downloadFile for the database (index 0) and then the settings file (index 1).
 * Downloads go through saveFile into staging files that BackAndRestoreData restores. All state is
 * static and shared between instances, and every step reports through a toast, a notification and
 * CloudBackupAndRestoreActivity.logS.
 */
package com.telmelio.timers4meplus.provider;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.CloudBackupAndRestoreActivity;
import com.telmelio.timers4meplus.activity.CognitoClientManager;
import com.telmelio.timers4meplus.activity.StartPage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class CloudBackupAndRestore {
	private static Context mContext;
	private static AmazonS3Client s3;
	private static boolean isUpdateFile;
	private static String userEmail;
	private static Activity activity;
	/**
	 * Downloads are staged in a "down_" file and then restored as the local restore does. An
	 * exception while writing the staged file stops before the restore.
	 */
	private final static String pathDB = Timers4MePlus.timers4meplus.getApplicationInfo().dataDir
			+ "/databases/down_";
	/**
	 * Staged copy of a downloaded settings file, kept beside the live settings file under a
	 * separate "_down" name so writing it does not replace the live file directly.
	 */
	private final static String pathXml = Timers4MePlus.timers4meplus.getApplicationInfo().dataDir
			+ "/shared_prefs/com.telmelio.timers4meplus_down.xml";
	/**
	 * Object keys found by the last listing: index 0 for the database and index 1 for the settings
	 * file, or null when not found.
	 */
	private static final String[] cloudFileKey = new String[2];
	/**
	 * File names shown in download messages, indexed as in cloudFileKey.
	 */
	private static final String[] downFile = new String[] { "Timer4MePlus.db",
			"Timer4MePlus.xml" };
	/**
	 * Set by the listing; a restore goes ahead only when both are true.
	 */
	private static boolean isDatabaseExist = false;
	private static boolean isSettingsExist = false;

	/**
	 * Every call uses the same notification id 11, so each new message replaces the previous one.
	 * Tapping it opens StartPage in a new task and dismisses the notification.
	 */
	public static void addCloudNotification(String message, Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_backup_restore);
		builder.setAutoCancel(true);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(message);
		builder.setWhen(System.currentTimeMillis());
		Intent intent = new Intent(context, StartPage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(context, 11, intent,
				PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pIntent);
		Notification notification = builder.build();
		manager.notify(11, notification);
	}

	/**
	 * The context is stored in a static field shared by all instances; isExistInCloud later uses
	 * it to get the credentials and the S3 client.
	 */
	public CloudBackupAndRestore(Context CurContext) {
		mContext = CurContext;
	}

	private void downloadFile(int downFileIndex, Activity activity) {
		Log.d("TAG", "开始下载");
		// getObject is inside the try, so a failure here produces a "fail" message.
		boolean isSuccess = false;
		String errorString = "";
		try {
			S3Object object = s3.getObject("timer4meplus-userdata", cloudFileKey[downFileIndex]);
			Log.d("TAGkey", "开始下载" + cloudFileKey[downFileIndex]);
			saveFile(object.getObjectContent(), downFileIndex, activity);
			isSuccess = true;
		} catch (Exception e) {
			String errorStringTemp = e.toString();
			String[] error_arr = errorStringTemp.split(":");
			// The error text is whatever follows the first colon of the exception's toString, so
			// "java.io.IOException: disk full" yields " disk full.".
			errorString = error_arr[1] + ".";
			isSuccess = false;
			Log.d("TAG", cloudFileKey[downFileIndex] + "下载失败" + errorString);
		}
		String newString = "";
		if (isSuccess)
			newString = "Download " + downFile[downFileIndex] + " success";
		else
			newString = "Download " + downFile[downFileIndex] + " fail:" + errorString;
		toastDisplay(newString, activity);
		Log.d("TAG", newString);
		// logS is overwritten rather than appended, and only the settings download (index 1) adds
		// "end", marking the final entry of a restore.
		if (downFileIndex == 0) {
			CloudBackupAndRestoreActivity.logS = newString;
		} else {
			CloudBackupAndRestoreActivity.logS = newString + "\n" + "end";
		}
		// A success here raises restore_finish. Because the database is downloaded first, the
		// settings result replaces it on screen.
		if (newString.contains("success")) {
			addCloudNotification(activity.getString(R.string.restore_finish), activity);
		} else {
			addCloudNotification(activity.getString(R.string.download_fail), activity);
		}
	}

	/**
	 * Index 0 restores the database and any other index the settings XML. Exceptions are
	 * logged; a database failure is rethrown to the caller, a settings failure is swallowed.
	 */
	public static void saveFile(InputStream is, int downFileIndex, Context mContext) {
		if (downFileIndex == 0) {
			try {
				// 取得文件
				File fileDB = new File(pathDB);
				// Try-with-resources flushes and closes both streams before restoreDatabase reads
				// the staged file, so the restore sees the whole download.
				try (BufferedInputStream bis = new BufferedInputStream(is);
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileDB))) {

					int i;
					while ((i = bis.read()) != -1) {
						bos.write(i);
					}
					bos.flush();
				}
				new BackAndRestoreData(mContext).restoreDatabase(fileDB);
				Log.d("TAG", "save db success!");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("TAG", "save db failed!");
				throw new RuntimeException(e);
			}
		} else {
			try {
				// The streams are closed here before restoreSettings reads the staged XML, so its
				// bytes are on disk first.
				BufferedInputStream bis = new BufferedInputStream(is);
				// 取得文件
				File fileXml = new File(pathXml);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(fileXml));

				int i;
				while ((i = bis.read()) != -1) {
					bos.write(i);
				}
				bos.flush();
				bos.close();
				bis.close();
				new BackAndRestoreData(mContext).restoreSettings(fileXml);
				Log.d("TAG", "save xml success!");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("TAG", "save xml failed!");
			}
		}
	}

	/**
	 * Toast needs a Looper on the calling thread, so the toast is posted to the main Looper.
	 */
	private static void toastDisplay(final String newString, final Context mContext) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Log.i("log", "run");
			Toast toast = Toast.makeText(mContext, newString, Toast.LENGTH_SHORT);
			toast.show();
		});
	}

	/**
	 * Runs on GetFileListTask's background thread. Index 0 uploads the open database as
	 * "<userEmail>/Timer4MePlus.db", and any other index uploads the live settings as
	 * "<userEmail>/com.telmelio.timers4meplus.xml". These are the suffixes the listing matches on
	 * a later restore.
	 */
	public static void uploadFile(int upFileIndex, Activity activity) {
		boolean isSuccess = false;
		String errorString = "";
		if (upFileIndex == 0) {
			Log.d("TAG", "开始上传数据库");
			try {
				PutObjectResult result = s3.putObject("timer4meplus-userdata", userEmail
						+ "/Timer4MePlus.db", DataCenter.getDBInData());
				Log.d("TAG", "数据库版本为：" + result.getVersionId());
				isSuccess = true;
			} catch (Exception e) {
				String errorStringTemp = e.toString();
				String[] error_arr = errorStringTemp.split(":");
				errorString = error_arr[1] + ".";
				isSuccess = false;
				Log.d("TAG", "数据库上传失败" + errorString);
			}
			String newString = "";
			if (isSuccess)
				newString = "Upload Timer4MePlus.db success";
			else
				newString = "Upload Timer4MePlus.db fail:" + errorString;
			CloudBackupAndRestoreActivity.logS = "start uploading the database" + "\n" + newString;
			final String toastString = newString;
			/*
			 * 保存上次备份: written at once, before the settings file's upload starts, so the
			 * uploaded settings hold it and the file is not rewritten while it is being uploaded.
			 */
			long mSecond = System.currentTimeMillis();
			// The backup time is stored as the device's locale-formatted date text, not as a
			// number.
			String mDate = new Date(mSecond).toLocaleString();
			SharedPreferences.Editor editor = CloudBackupAndRestoreActivity.getSharedPreferences().edit();
			editor.putString("LastBackupTime", mDate);
			editor.commit();
			// The toast and a backup_finish notification go to the UI thread; a failed database
			// upload gets the toast only.
			activity.runOnUiThread(() -> {
                toastDisplay(toastString, activity);
                if (toastString.contains("success")) {
                    addCloudNotification(activity.getString(R.string.backup_finish), activity);
                }
            });
		} else {
			Log.d("TAG", "开始上传XML");
			try {
				PutObjectResult result = s3.putObject("timer4meplus-userdata", userEmail
						+ "/com.telmelio.timers4meplus.xml", DataCenter.getSettingConfigDataInData());
				Log.d("TAG", "XML版本为：" + result.getVersionId());
				isSuccess = true;
			} catch (Exception e) {
				String errorStringTemp = e.toString();
				String[] error_arr = errorStringTemp.split(":");
				errorString = error_arr[1] + ".";
				isSuccess = false;
				Log.d("TAG", "XML上传失败" + e.getMessage());
			}
			String newString = "";
			if (isSuccess)
				newString = "Upload timer4meplus.xml success";
			else
				newString = "Upload timer4meplus.xml fail:" + errorString;
			// The "end---" marker closes the log of a backup run, since the settings file is
			// uploaded last.
			CloudBackupAndRestoreActivity.logS = "Start uploading XML" + "\n" + newString + "\n"
					+ "end" + "---";
			final String toastString = newString;
			// LastBackupTime is written a second time here, after the settings upload, so the
			// local value ends up as the later time even though the uploaded copy holds the
			// earlier one.
			activity.runOnUiThread(() -> {
                /*
                 * 保存上次备份
                 */
                long mSecond = System.currentTimeMillis();
                String mDate = new Date(mSecond).toLocaleString();
                SharedPreferences.Editor editor = CloudBackupAndRestoreActivity.getSharedPreferences().edit();
                editor.putString("LastBackupTime", mDate);
                editor.apply();
                toastDisplay(toastString, activity);
                if (toastString.contains("success")) {
                    addCloudNotification(activity.getString(R.string.backup_finish), activity);
                }
            });
		}
	}

	/**
	 * A non-null email is saved under "live_account" when isLiveSignIn is true and under
	 * "facebook_account" otherwise. A null email skips saving but still becomes userEmail.
	 * isUpdate true means back up and false means restore. The constructor must have run first so
	 * that mContext is set.
	 */
	public void isExistInCloud(String mUserEmail, boolean isUpdate, Activity activity, boolean isLiveSignIn) {
		if (mUserEmail != null) {
			SharedPreferences.Editor editor = CloudBackupAndRestoreActivity.getSharedPreferences()
					.edit();
			if (!isLiveSignIn) {
				editor.putString("facebook_account", mUserEmail);
			} else {
				editor.putString("live_account", mUserEmail);
			}
			editor.apply();
		}
		CloudBackupAndRestore.isUpdateFile = isUpdate;
		userEmail = mUserEmail;
		CloudBackupAndRestore.activity = activity;
		// For a live sign-in the credentials provider is obtained before the S3 client is created
		// from the same context.
		if (isLiveSignIn) {
			CognitoClientManager.getCredProvider(mContext);
		}
		s3 = CognitoClientManager.getS3Client(mContext);
		new GetFileListTask().execute();
	}

	/**
	 * An inner task, so it reads and writes the outer class's static state directly.
	 */
	private class GetFileListTask extends AsyncTask<Void, Void, Void> {
		private List<S3ObjectSummary> s3ObjList = null;
		/**
		 * Both paths are resolved when the task object is created, on the calling thread, so the
		 * database path is the one open when the backup or restore starts.
		 */
		final File currentDB = DataCenter.getDBInData();
		final File currentXml = DataCenter.getSettingConfigDataInData();

		@Override
		protected Void doInBackground(Void... inputs) {
			// Flags and keys are cleared before each listing, so only this account's files are found.
			isDatabaseExist = false;
			cloudFileKey[0] = null;
			isSettingsExist = false;
			cloudFileKey[1] = null;
			try {
				// Listing is limited to the "<userEmail>/" prefix. On failure the text after the
				// first colon is logged and toasted, and the run stops.
				s3ObjList = s3.listObjects("timer4meplus-userdata", userEmail + "/")
						.getObjectSummaries();
			} catch (Exception e) {
				Log.d("TAG", e.toString());

				String error = e.toString();
				String[] error_arr = error.split(":");
				String error_content = error_arr[1];
				CloudBackupAndRestoreActivity.logS = "List files fail:" + error_content + "\n" + "end";
				toastDisplay("List files fail:" + error_content, activity);
				return null;
			}
			if (s3ObjList != null) {
				// If several keys end with the same file name, the last one listed is kept.
				for (S3ObjectSummary summary : s3ObjList) {
					// Keys are matched by their file name, the one the upload gives them.
					if (summary.getKey().endsWith("/Timer4MePlus.db")) {
						Log.d("TAG", "数据库" + summary.getETag());
						isDatabaseExist = true;
						cloudFileKey[0] = summary.getKey();
						Log.d("TAG key", cloudFileKey[0]);
					}
					if (summary.getKey().endsWith("/com.telmelio.timers4meplus.xml")) {
						Log.d("TAG", "配置信息" + summary.getETag());
						isSettingsExist = true;
						cloudFileKey[1] = summary.getKey();
						Log.d("TAG key", cloudFileKey[1]);
					}
				}
			}
			// A backup ignores what the listing found and uploads each local file that exists, the
			// database first and then the settings.
			if (isUpdateFile) {
				activity.runOnUiThread(()->addCloudNotification(activity.getString(R.string.start_backup),
						activity));
				if (currentDB.exists()) {
					uploadFile(0, activity);
				}
				if (currentXml.exists()) {
					uploadFile(1, activity);
				}
			} else {
				// A restore needs both files in the cloud; if either is missing, nothing is
				// downloaded and the log ends with "end".
				if (!(isDatabaseExist && isSettingsExist)) {
					activity.runOnUiThread(()->addCloudNotification(activity.getString(R.string.no_file_exist),
							activity));
					toastDisplay(activity.getString(R.string.no_file_exist), activity);
					CloudBackupAndRestoreActivity.logS = "the select file not exist" + "\n" + "end";
					return null;
				}
				// Notifications are posted through runOnUiThread, while toastDisplay posts to the
				// main Looper by itself and can be called from here directly.
				activity.runOnUiThread( ()->addCloudNotification(activity.getString(R.string.start_restore),
						activity));
				if (isDatabaseExist) {
					downloadFile(0, activity);
				}
				if (isSettingsExist) {
					downloadFile(1, activity);
				}
			}

			return null;
		}

	}

}
