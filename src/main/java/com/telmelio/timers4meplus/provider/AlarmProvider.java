/*
 * Exposes the alarms table through a content provider with two uri shapes, the whole list and one
 * alarm by id, both resolved by sURLMatcher. Each query, insert, update and delete first picks a
 * database through getDatabase, which prefers the application's open connection and falls back to
 * an adapter this provider opens itself. Item uris become an "_id=?" clause joined to the caller's
 * selection, with the id put first among the arguments. Queries register their uri for
 * notifications and each completed write calls notifyChange, so cursors handed out here hear about
 * later changes.
 */
package com.telmelio.timers4meplus.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.telmelio.timers4meplus.Timers4MePlus;

/**
 * Serves Alarm.Columns.CONTENT_URI from the alarms table of MyDataBaseAdapter's database:
 * content://AUTHORITY/alarm for the list and content://AUTHORITY/alarm/# for one alarm.
 */
public class AlarmProvider extends ContentProvider {

	static final String AUTHORITY = "com.telmelio.timers4meplus.alarmprovider";

	private static final String TABLE = "alarms";
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	/**
	 * NO_MATCH makes match() return -1 for any other uri, so each method falls to its default
	 * branch.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI(AUTHORITY, "alarm", ALARMS);
		sURLMatcher.addURI(AUTHORITY, "alarm/#", ALARMS_ID);
	}

	/**
	 * Used only when the application's adapter is not open yet (onCreate of a provider runs
	 * before Application.onCreate).
	 */
	private MyDataBaseAdapter mOwnAdapter;

	@Override
	public boolean onCreate() {
		// Opens nothing here; the database is reached on first use in getDatabase.
		return true;
	}

	/**
	 * The application's open connection when there is one, so that both ways into the table
	 * share it; otherwise an adapter of this provider's own, opened on first use.
	 */
	private SQLiteDatabase getDatabase() {
		Context app = getContext().getApplicationContext();
		if (app instanceof Timers4MePlus) {
			MyDataBaseAdapter adapter = ((Timers4MePlus) app).myDataBaseAdapter;
			if (adapter != null && adapter.isOpen()) {
				return adapter.getAlarmWriteableDatabase();
			}
		}
		// Created once and kept; later calls reuse the same adapter.
		if (mOwnAdapter == null) {
			mOwnAdapter = new MyDataBaseAdapter(getContext());
		}
		return mOwnAdapter.getSQLiteDatabase();
	}

	/**
	 * Adds "_id = ?" for an item uri to the caller's selection.
	 */
	private static String whereWithId(Uri url, String where) {
		// Example: item uri .../alarm/5 with where "enabled=1" gives "_id=? AND (enabled=1)"; the
		// parentheses keep an OR in the caller's clause from applying outside the id test.
		String idWhere = Alarm.Columns._ID + "=?";
		if (TextUtils.isEmpty(where)) {
			return idWhere;
		}
		return idWhere + " AND (" + where + ")";
	}

	private static String[] argsWithId(Uri url, String[] whereArgs) {
		// The path segments of .../alarm/5 are "alarm" and "5", so get(1) is the id; it goes first
		// to match the leading "?" from whereWithId.
		String id = url.getPathSegments().get(1);
		if (whereArgs == null) {
			return new String[] { id };
		}
		String[] args = new String[whereArgs.length + 1];
		args[0] = id;
		System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
		return args;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sort) {
		SQLiteDatabase db = getDatabase();
		Cursor ret;
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			// A null or empty sort falls back to time of day, then id; item queries pass sort
			// through as given.
			ret = db.query(TABLE, projectionIn, selection, selectionArgs, null,
					null, TextUtils.isEmpty(sort) ? Alarm.Columns.DEFAULT_SORT_ORDER : sort);
			break;
		case ALARMS_ID:
			ret = db.query(TABLE, projectionIn, whereWithId(url, selection),
					argsWithId(url, selectionArgs), null, null, sort);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		if (ret != null) {
			// Ties the cursor to its uri, so a notifyChange on that uri or one below it reaches
			// the cursor's observers.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	@Override
	public String getType(Uri url) {
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			return "vnd.android.cursor.dir/alarms";
		case ALARMS_ID:
			return "vnd.android.cursor.item/alarms";
		default:
			// Only the two matched uri shapes have a type.
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (sURLMatcher.match(url) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		// Works on a copy, so the caller's ContentValues keeps any _ID it had.
		ContentValues values = initialValues == null ? new ContentValues()
				: new ContentValues(initialValues);
		// The id is always assigned by the table.
		values.remove(Alarm.Columns._ID);
		long rowId = getDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure rather than throwing, so this turns it into
		// an exception.
		if (rowId < 0) {
			throw new android.database.SQLException("Failed to insert row into " + url);
		}
		Uri newUrl = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
		// List cursors registered on .../alarm hear this item uri too, since cursor notification
		// covers uris below the registered one.
		getContext().getContentResolver().notifyChange(newUrl, null);
		return newUrl;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		int count;
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			// With a null where, SQLite updates every row.
			count = getDatabase().update(TABLE, values, where, whereArgs);
			break;
		case ALARMS_ID:
			count = getDatabase().update(TABLE, values, whereWithId(url, where),
					argsWithId(url, whereArgs));
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		// Sent even when no row changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int count;
		switch (sURLMatcher.match(url)) {
		case ALARMS:
			// With a null where, every row is deleted.
			count = getDatabase().delete(TABLE, where, whereArgs);
			break;
		case ALARMS_ID:
			count = getDatabase().delete(TABLE, whereWithId(url, where),
					argsWithId(url, whereArgs));
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
