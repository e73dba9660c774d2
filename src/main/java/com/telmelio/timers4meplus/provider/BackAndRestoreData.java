package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Local backup and restore into a folder picked with the system folder picker (a tree Uri). A
 * backup holds two files, named as in the cloud backup: the database "Timer4MePlus.db", a byte
 * for byte copy of the database in use (the checked profile's), and the settings
 * "com.telmelio.timers4meplus.xml", the PREFS_NAME preferences in
 * the SharedPreferences XML format.
 */
public class BackAndRestoreData {
	private static final String TAG = "BackAndRestoreData";
	private static final String SETTINGS_FILE = Timers4MePlus.PREFS_NAME + ".xml";
	private static final String LAST_LOCAL_BACKUP_TIME = "last_local_backup_time";
	private static final String BACKUP_LOCATION_URI = "backup_location_uri";
	private static final String MIME = "application/octet-stream";

	/**
	 * Called after a backup has been written and its time stored.
	 */
	public interface BackupCallback {
		void onBackupComplete();
	}

	private final Context mContext;

	public BackAndRestoreData(Context context) {
		mContext = context;
	}

	/**
	 * Shows a backup time, e.g. "2024-05-28 13:05".
	 */
	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Writes both files into the folder, replacing an earlier backup there. On success the time is
	 * stored under "last_local_backup_time" as a string of epoch milliseconds; the settings file
	 * holds it too, so a restore of this backup keeps it; then the callback runs.
	 */
	public void backupData(Uri treeUri, BackupCallback callback) {
		SharedPreferences prefs = mContext.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
		try {
			DocumentFile dir = DocumentFile.fromTreeUri(mContext, treeUri);
			File db = DataCenter.getDBInData();
			try (InputStream is = new FileInputStream(db);
				 OutputStream os = openForWrite(dir, MyDataBaseAdapter.DB_NAME)) {
				copy(is, os);
			}
			String now = String.valueOf(System.currentTimeMillis());
			Map<String, Object> values = new java.util.HashMap<>(prefs.getAll());
			values.put(LAST_LOCAL_BACKUP_TIME, now);
			try (OutputStream os = openForWrite(dir, SETTINGS_FILE)) {
				writePreferences(values, os);
			}
			prefs.edit().putString(LAST_LOCAL_BACKUP_TIME, now).commit();
		} catch (Exception e) {
			Log.e(TAG, "backup failed", e);
			Toast.makeText(mContext, R.string.local_backup_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(mContext, R.string.backup_finish, Toast.LENGTH_SHORT).show();
		if (callback != null) {
			callback.onBackupComplete();
		}
	}

	/**
	 * Copies the database back over the app's own and reopens it, replaces the settings with the
	 * stored ones (keeping where and when the local backup was made), then reloads the timers and
	 * schedules the alarm clocks again. Returns false, with a toast, when the folder holds no
	 * backup or a copy fails.
	 */
	public boolean restoreData(Uri treeUri) {
		DocumentFile dir = DocumentFile.fromTreeUri(mContext, treeUri);
		DocumentFile dbBackup = dir == null ? null : dir.findFile(MyDataBaseAdapter.DB_NAME);
		DocumentFile settingsBackup = dir == null ? null : dir.findFile(SETTINGS_FILE);
		if (dbBackup == null || settingsBackup == null) {
			Toast.makeText(mContext, R.string.no_file_exist, Toast.LENGTH_SHORT).show();
			return false;
		}
		try {
			// The settings are read first, so a broken file leaves everything as it was.
			Map<String, Object> settings;
			try (InputStream is = mContext.getContentResolver().openInputStream(settingsBackup.getUri())) {
				settings = readPreferences(is);
			}
			try (InputStream is = mContext.getContentResolver().openInputStream(dbBackup.getUri())) {
				copyDatabase(is);
			}
			applySettings(settings);
		} catch (Exception e) {
			Log.e(TAG, "restore failed", e);
			Toast.makeText(mContext, R.string.local_restore_failed, Toast.LENGTH_SHORT).show();
			return false;
		}
		reload();
		Toast.makeText(mContext, R.string.restore_finish, Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * The database step of restoreData, for a copy already on this device (the cloud restore's
	 * download).
	 */
	public void restoreDatabase(File file) throws Exception {
		try (InputStream is = new FileInputStream(file)) {
			copyDatabase(is);
		}
		reload();
	}

	/**
	 * The settings step of restoreData, for a settings file already on this device (the cloud
	 * restore's download).
	 */
	public void restoreSettings(File file) throws Exception {
		try (InputStream is = new FileInputStream(file)) {
			applySettings(readPreferences(is));
		}
		reload();
	}

	/**
	 * Cancels the current timers' alarms, then copies the database back over the app's own, with
	 * the app's connection closed, and reopens it.
	 */
	private void copyDatabase(InputStream is) throws Exception {
		Timers4MePlus app = (Timers4MePlus) mContext.getApplicationContext();
		File db = DataCenter.getDBInData();
		new TimerManager(mContext).disenableAllAlarm();
		app.myDataBaseAdapter.close();
		try (OutputStream os = new FileOutputStream(db)) {
			copy(is, os);
		} finally {
			new File(db.getPath() + "-journal").delete();
			new File(db.getPath() + "-wal").delete();
			new File(db.getPath() + "-shm").delete();
			app.myDataBaseAdapter.open();
		}
	}

	/**
	 * Replaces the settings with the stored ones, keeping where and when the local backup was made.
	 */
	private void applySettings(Map<String, Object> settings) {
		SharedPreferences prefs = mContext.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
		String location = prefs.getString(BACKUP_LOCATION_URI, null);
		String lastBackup = prefs.getString(LAST_LOCAL_BACKUP_TIME, null);
		SharedPreferences.Editor editor = prefs.edit().clear();
		for (Map.Entry<String, Object> entry : settings.entrySet()) {
			Object v = entry.getValue();
			if (v instanceof String) editor.putString(entry.getKey(), (String) v);
			else if (v instanceof Integer) editor.putInt(entry.getKey(), (Integer) v);
			else if (v instanceof Long) editor.putLong(entry.getKey(), (Long) v);
			else if (v instanceof Float) editor.putFloat(entry.getKey(), (Float) v);
			else if (v instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) v);
			else if (v instanceof Set) editor.putStringSet(entry.getKey(), castSet(v));
		}
		if (location != null) editor.putString(BACKUP_LOCATION_URI, location);
		if (lastBackup != null) editor.putString(LAST_LOCAL_BACKUP_TIME, lastBackup);
		editor.commit();
	}

	/**
	 * Reloads the theme and the timers, arming the running ones as the app's start does, and the
	 * alarm clock schedule from the restored data.
	 */
	private void reload() {
		Timers4MePlus app = (Timers4MePlus) mContext.getApplicationContext();
		ThemeSettings.themeID = mContext.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0)
				.getBoolean(Timers4MePlus.THEME_ID, false);
		app.clear();
		app.loadAlarmInfo(new TimerManager(mContext), mContext);
		Alarms.setNextAlert(mContext);
	}

	@SuppressWarnings("unchecked")
	private static Set<String> castSet(Object v) {
		return (Set<String>) v;
	}

	/**
	 * An existing file of that name is overwritten; otherwise the file is created.
	 */
	private OutputStream openForWrite(DocumentFile dir, String name) throws Exception {
		DocumentFile file = dir.findFile(name);
		if (file == null) {
			file = dir.createFile(MIME, name);
		}
		if (file == null) {
			throw new Exception("cannot create " + name);
		}
		return mContext.getContentResolver().openOutputStream(file.getUri(), "wt");
	}

	private static void copy(InputStream is, OutputStream os) throws Exception {
		byte[] buffer = new byte[8192];
		for (int len; (len = is.read(buffer)) > 0; ) {
			os.write(buffer, 0, len);
		}
		os.flush();
	}

	/**
	 * Writes the map as Android writes a SharedPreferences file: a map element with one typed
	 * element per key.
	 */
	private static void writePreferences(Map<String, ?> values, OutputStream os) throws Exception {
		XmlSerializer out = Xml.newSerializer();
		out.setOutput(os, "utf-8");
		out.startDocument("utf-8", true);
		out.startTag(null, "map");
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			Object v = entry.getValue();
			if (v == null) continue;
			if (v instanceof String) {
				out.startTag(null, "string").attribute(null, "name", entry.getKey()).text((String) v).endTag(null, "string");
			} else if (v instanceof Set) {
				out.startTag(null, "set").attribute(null, "name", entry.getKey());
				for (String s : castSet(v)) {
					out.startTag(null, "string").text(s).endTag(null, "string");
				}
				out.endTag(null, "set");
			} else {
				String tag = v instanceof Integer ? "int" : v instanceof Long ? "long"
						: v instanceof Float ? "float" : "boolean";
				out.startTag(null, tag).attribute(null, "name", entry.getKey())
						.attribute(null, "value", String.valueOf(v)).endTag(null, tag);
			}
		}
		out.endTag(null, "map");
		out.endDocument();
		out.flush();
	}

	private static Map<String, Object> readPreferences(InputStream is) throws Exception {
		Map<String, Object> values = new java.util.HashMap<>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		Set<String> set = null;
		String setName = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				String name = parser.getAttributeValue(null, "name");
				String value = parser.getAttributeValue(null, "value");
				if (tag.equals("set")) {
					set = new HashSet<>();
					setName = name;
				} else if (tag.equals("string")) {
					String text = parser.nextText();
					if (set != null) set.add(text);
					else values.put(name, text);
				} else if (tag.equals("int")) {
					values.put(name, Integer.parseInt(value));
				} else if (tag.equals("long")) {
					values.put(name, Long.parseLong(value));
				} else if (tag.equals("float")) {
					values.put(name, Float.parseFloat(value));
				} else if (tag.equals("boolean")) {
					values.put(name, Boolean.parseBoolean(value));
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("set")) {
				values.put(setName, set);
				set = null;
			}
		}
		return values;
	}
}
