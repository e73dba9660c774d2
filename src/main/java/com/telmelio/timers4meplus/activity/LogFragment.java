/*
 * Shows timer log rows in a list, in one of four modes picked by the page position argument: 0, 1,
 * 4 and 5. newInstance stores that position, and onCreate reads the preferences and the lap file
 * path. onCreateView picks the layout for the mode, and onActivityCreated builds a TimerLogAdapter
 * and fills it through cursorToList, which queries the application's database adapter and turns
 * each row into a TimerLogInfo. Row taps open a delete/share context menu. For rows whose id
 * lookup returns -2, they open a lap dialog instead, which passes the lap string through an XML
 * file before parsing it. In modes 0 and 5, pulling the list appends the next ten rows.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.LapInfo;
import com.telmelio.timers4meplus.provider.LogFragmentAdapter;
import com.telmelio.timers4meplus.provider.LogStopWatchItemAdapter;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.provider.SAXLapInfoService;
import com.telmelio.timers4meplus.provider.TimerLogAdapter;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.view.PullToRefreshListView;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class LogFragment extends ListFragment {

	/**
	 * Menu item ids. Items are added with the page position as their group id, so
	 * onContextItemSelected can ignore items that belong to another LogFragment in the same pager.
	 */
	private static final int CONTEXT_MENU_DELETE_ITEM = 0;
	private static final int CONTEXT_MENU_SHARE_ITEM = 1;
	/**
	 * Order code passed to the database queries for modes 0 and 4. Mode 1 uses the saved "Sort by"
	 * preference instead, and mode 5 passes 0.
	 */
	private static final int LOGLIST_ORDER_BY_END_TIME = 4;
	/**
	 * Offset and count as "offset,count": the first ten rows. GetDataTask builds the same form
	 * with the current row count as the offset.
	 */
	private static final String SQL_LIMIT = "0,10";

	private boolean is24HoursFormat = true;

	/**
	 * Set once in onCreate from the arguments. It selects the query, the layout, the refresh
	 * listener and the list field the adapter wraps.
	 */
	private int mPagePosition;
	/**
	 * Value of the "Sort by" preference, passed only to the mode 1 day query. It is re-read on
	 * every reload.
	 */
	private int LogNowListOrder;

	TimerLog timerlog;
	private TimerLogAdapter myAdapter;
	private StopWatch.Adapter stopwatchAdapter;

	private LogStopWatchItemAdapter mLogStopWatchItemAdapter;

	/**
	 * Backing lists, one per mode, handed to the TimerLogAdapter. cursorToList appends to them, so
	 * each is cleared before the first load.
	 */
	private List<TimerLogInfo> logListToday = new ArrayList<TimerLogInfo>();
	private List<TimerLogInfo> logListEarlier = new ArrayList<TimerLogInfo>();
	private List<TimerLogInfo> logListStopWatch = new ArrayList<TimerLogInfo>();
	/**
	 * Laps parsed from the lap file. The same list is shown by the lap dialog and edited through
	 * the edit dialog's adapter, then serialized back with getAllLapString.
	 */
	private List<LapInfo> logListStopWatchLap = new ArrayList<LapInfo>();

	/**
	 * Day whose bounds cursorToList computes. cursorToList overwrites its time fields, the date
	 * picker overwrites its date fields, and onActivityCreated resets it to the current moment.
	 */
	private Calendar calendarCurrentDate;

	private SharedPreferences mSharePreference;

	/**
	 * Set by newInstance to the most recently created fragment for each position.
	 */
	public static LogFragment mLogFragmentToday;
	public static LogFragment mLogFragmentEarlier;
	public static LogFragment mLogFragmentStopWatch;
	public static LogFragment mLogFragmentCategoryShow;
	private Timers4MePlus timers4Me;
	/**
	 * Item id of the row whose context menu was last opened. The menu actions, the share text and
	 * both lap dialogs all act on it.
	 */
	private int selectedTimerLogID;

	/**
	 * Set by setcontext. In mode 5 the value 2 or 3 picks which category query runs.
	 */
	private int mTimerOrAlarmClock;
	private String FILEPATHLOG;

	private String mLapString;
	private String mStopWatchLabel;

	private List<TimerLogInfo> logListCategoryShow = new ArrayList<TimerLogInfo>();
	/**
	 * Category passed to the mode 5 queries. It stays 0 until setcontext is called.
	 */
	private int mCategoryValue = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fragment falls back to position 0.
		mPagePosition = getArguments() != null ? getArguments().getInt(
				"mPagePosition") : 0;

		calendarCurrentDate = Calendar.getInstance();
		mSharePreference = getActivity().getSharedPreferences(
				Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
		timers4Me = (Timers4MePlus) getActivity().getApplicationContext();

		mSharePreference.getInt("Sort by", 0);
		LogNowListOrder = mSharePreference.getInt("Sort by", 0);

		is24HoursFormat = mSharePreference.getBoolean("time_format", true);

		// Lap data is staged in this file inside the app's private files directory.
		FILEPATHLOG = timers4Me.getFilesDir().getPath()
				+ "/stopwatchlapdata.xml";

	}

	/**
	 * Appends rows to logList; it never clears it. It first sets the calendar to 00:00:00 and then
	 * to 23:59:59 of its day, keeping the two Dates as t1 and t2, so afterwards the calendar is
	 * left at 23:59:59. It then runs the query for the current mode and reads every row into a
	 * TimerLogInfo.
	 */
	private void cursorToList(String limit, List<TimerLogInfo> logList,
			int categoryValue) {

		setCalendarCurrentDate(calendarCurrentDate);
		calendarCurrentDate.set(Calendar.HOUR_OF_DAY, 0);
		calendarCurrentDate.set(Calendar.MINUTE, 0);
		calendarCurrentDate.set(Calendar.SECOND, 0);

		Date t1 = calendarCurrentDate.getTime(); // start of day
		calendarCurrentDate.set(Calendar.HOUR_OF_DAY, 23);
		calendarCurrentDate.set(Calendar.MINUTE, 59);
		calendarCurrentDate.set(Calendar.SECOND, 59);
		Date t2 = calendarCurrentDate.getTime(); // end of day

		Cursor cursor = null;

		// Mode 1 asks for rows between both day bounds, in the user's sort order, with no limit.
		if (mPagePosition == 1) {
			cursor = timers4Me.myDataBaseAdapter.getTimerLogInfo(t1, t2,
					LogNowListOrder, null);
		}
		// Mode 0 passes only the end-of-day bound, with end-time order and the caller's limit.
		if (mPagePosition == 0) {

			cursor = timers4Me.myDataBaseAdapter.getTimerLogInfo(t2,
					LOGLIST_ORDER_BY_END_TIME, limit);
		}
		// Mode 4 does not use the day bounds. It passes 19 with end-time order and the limit.
		if (mPagePosition == 4) {
			cursor = timers4Me.myDataBaseAdapter.getTimerStopWatchLogTimerInfo(
					19, LOGLIST_ORDER_BY_END_TIME, limit);

		}
		
		// In mode 5, any value of mTimerOrAlarmClock other than 2 or 3 leaves the cursor null, so
		// nothing is added.
		if(mPagePosition ==  5){
			if(mTimerOrAlarmClock == 2)
				cursor = timers4Me.myDataBaseAdapter.getTimerLogTimerInfo(categoryValue,0,limit);
			if(mTimerOrAlarmClock == 3)
				cursor = timers4Me.myDataBaseAdapter.getTimerLogClockInfo(categoryValue, 0, limit);
		}
			

		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					do {
						int id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						String iconUri = cursor.getString(cursor
								.getColumnIndex("iconuri"));

						int timerID = cursor.getInt(cursor
								.getColumnIndex("timerid"));

						// Columns 3, 6 and 8 are read by position rather than by name, so these
						// reads depend on the column order of the queries above.
						int timer_type = cursor.getInt(3);

						int timerColor = cursor.getInt(cursor
								.getColumnIndex("timercolor"));

						String timerLabel = cursor.getString(cursor
								.getColumnIndex("timerlabel"));

						int finishedStatus = cursor.getInt(6);
						EnumManager.AlarmStatus mAlarmStatus_start = EnumManager.AlarmStatus
								.getAlarmStatusByValue(finishedStatus);

						// One formatter parses both the start and end timestamps. Their strings
						// must match the database timestamp format.
						SimpleDateFormat formatter = MyDataBaseAdapter
								.getDBTimestmpFormat();
						Date startTime = formatter.parse(cursor.getString(cursor
								.getColumnIndex("starttime")));

						finishedStatus = cursor.getInt(8);
						EnumManager.AlarmStatus mAlarmStatus_end = EnumManager.AlarmStatus
								.getAlarmStatusByValue(finishedStatus);

						Date endTime = formatter.parse(cursor.getString(cursor
								.getColumnIndex("endtime")));

						int plannedDuration = cursor.getInt(cursor
								.getColumnIndex("plannedduration"));
						int snoozeDuration = cursor.getInt(cursor
								.getColumnIndex("snoozeduration"));
						int dismissDuration = cursor.getInt(cursor
								.getColumnIndex("dismissduration"));

						// Rows are appended after whatever the list already holds. This is what
						// lets GetDataTask add a page to the end.
						logList.add(new TimerLogInfo(id, iconUri, timerID,
								timer_type, timerColor, timerLabel,
								mAlarmStatus_start, startTime,
								mAlarmStatus_end, endTime, plannedDuration,
								snoozeDuration, dismissDuration));

					} while (cursor.moveToNext());
				}
			}

		} catch (ParseException e) {
			// A timestamp that fails to parse ends the loop at that row. Rows added before it stay
			// in the list.
			e.printStackTrace();
		} finally {
			// The cursor is closed on both the normal path and the parse-failure path.
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Return a new instance of this fragment for the given section number.
	 */
	public static LogFragment newInstance(int pagePosition) {
		// Each supported position also records the new instance in its static field. Any other
		// position returns null.
		switch (pagePosition) {
		case 0:
			mLogFragmentEarlier = new LogFragment();
			Bundle args0 = new Bundle();
			args0.putInt("mPagePosition", pagePosition);
			mLogFragmentEarlier.setArguments(args0);

			return mLogFragmentEarlier;
		case 1:
			mLogFragmentToday = new LogFragment();
			Bundle args1 = new Bundle();
			args1.putInt("mPagePosition", pagePosition);
			mLogFragmentToday.setArguments(args1);

			return mLogFragmentToday;
		case 4:
			mLogFragmentStopWatch = new LogFragment();
			Bundle args4 = new Bundle();
			args4.putInt("mPagePosition", pagePosition);
			mLogFragmentStopWatch.setArguments(args4);

			return mLogFragmentStopWatch;
		case 5:
			mLogFragmentCategoryShow = new LogFragment();
			Bundle args5 = new Bundle();
			args5.putInt("mPagePosition", pagePosition);
			mLogFragmentCategoryShow.setArguments(args5);

			return mLogFragmentCategoryShow;

		default:
			return null;

		}

	}

	/**
	 * Returns the field itself, not a copy, so the date picker's set() changes the day that the
	 * next reload queries.
	 */
	public Calendar getCalendarCurrentDate() {
		return calendarCurrentDate;
	}

	/**
	 * Builds share text for the row in selectedTimerLogID, reading columns 4, 7, 9, 10 and 11 by
	 * position. Returns an empty string when no row is found.
	 */
	public String getLogTextById(int selectedId) {

		StringBuilder content = new StringBuilder();

		Cursor cursor = timers4Me.myDataBaseAdapter
				.getTimerLogInfo(selectedTimerLogID);
		if (cursor != null && cursor.moveToFirst()) {
			SimpleDateFormat formatter = MyDataBaseAdapter
					.getDBTimestmpFormat();

			Date start_time = null;
			Date end_time = null;

			Date todayStart = TimeFormatter.getStartDatetimeOfDay();
			Date todayEnd = TimeFormatter.getEndDatetimeOfDay();

			try {
				// If parsing fails, the dates stay null. A null result from formatWithSecond is
				// then left out of the text.
				start_time = formatter.parse(cursor.getString(7));
				end_time = formatter.parse(cursor.getString(9));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			SharedPreferences mPrefs = getActivity().getSharedPreferences(
					Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
			// Date format preference, passed to formatWithSecond along with today's bounds.
			int dateFormat = mPrefs.getInt("date_format", 0);

			content.append("" + cursor.getString(4));
			content.append("" + getString(R.string.total_time_text));
			content.append(TimeFormatter.getStanardLength(cursor.getInt(10),
					getActivity()) + "\n");
			content.append("" + getString(R.string.running_time));
			String startTime = TimeFormatter.formatWithSecond(is24HoursFormat,
					todayStart, todayEnd, start_time, end_time, dateFormat);
			if (startTime != null) {
				content.append(startTime + "\n");
			}

			// A positive column 11 value is printed as a length. Zero or a negative value prints "
			// -" followed by the length of the negated value: -90 prints " -" and the length for
			// 90.
			if (cursor.getInt(11) > 0) {
				content.append(getString(R.string.snoozed) + ":");
				content.append(TimeFormatter.getStanardLength(cursor.getInt(11),
						getActivity()));
			} else {
				content.append(getString(R.string.snoozed) + ":");
				content.append(" -");
				content.append(TimeFormatter.getStanardLength(-cursor
						.getInt(11), getActivity()));
			}

		}
		if (cursor != null) {
			cursor.close();
		}

		return content.toString();

	}

	/**
	 * Does nothing until onActivityCreated has created the adapter. Otherwise it clears the
	 * adapter's list first, because cursorToList appends. It then re-reads the sort order and
	 * reloads the first page for this fragment's mode and category.
	 */
	public void notifyDataSetChanged() {

		if (myAdapter == null) {
			// do nothing
		} else {
			myAdapter.logInfos.clear();
			mSharePreference.getInt("Sort by", 0);
			LogNowListOrder = mSharePreference.getInt("Sort by", 0);

			cursorToList(SQL_LIMIT, myAdapter.logInfos, mCategoryValue);
			myAdapter.setIs24HoursFormat(mSharePreference.getBoolean(
					"time_format", true));
			myAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Each activity creation starts again from the current day, dropping any day picked
		// earlier.
		calendarCurrentDate = Calendar.getInstance();

		// Set timerlog listview
		if (mPagePosition == 1) {

			// Mode 1 loads the whole day at once, with no limit, and has no pull-to-refresh.
			logListToday.clear();

			myAdapter = new TimerLogAdapter(getActivity(), logListToday,
					mPagePosition);

			cursorToList(null, myAdapter.logInfos,0);
			myAdapter.setIs24HoursFormat(is24HoursFormat);
			setListAdapter(myAdapter);

		}

		// The cast requires this mode's layout to hold a PullToRefreshListView. A pull runs
		// GetDataTask to append the next page.
		if (mPagePosition == 0) {

			((PullToRefreshListView) getListView())
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						public void onRefresh() {
							new GetDataTask().execute();
						}
					});

			logListEarlier.clear();

			myAdapter = new TimerLogAdapter(getActivity(), logListEarlier,
					mPagePosition);
			// Modes 0 and 5 start with the first ten rows, and more are loaded by pulling.
			cursorToList(SQL_LIMIT, myAdapter.logInfos,0);
			myAdapter.setIs24HoursFormat(is24HoursFormat);
			setListAdapter(myAdapter);

		}
		if (mPagePosition == 4) {

			logListStopWatch.clear();

			myAdapter = new TimerLogAdapter(getActivity(), logListStopWatch,
					mPagePosition);
			cursorToList(null, myAdapter.logInfos,0);
			myAdapter.setIs24HoursFormat(is24HoursFormat);
			setListAdapter(myAdapter);

		}
		if (mPagePosition == 5) {

			((PullToRefreshListView) getListView())
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						public void onRefresh() {
							new GetDataTask().execute();
						}
					});

			logListCategoryShow.clear();

			// Mode 5 builds its adapter with position 2 rather than 5.
			myAdapter = new TimerLogAdapter(getActivity(),
					logListCategoryShow, 2);
			cursorToList(SQL_LIMIT, myAdapter.logInfos,mCategoryValue);
			myAdapter.setIs24HoursFormat(is24HoursFormat);
			setListAdapter(myAdapter);

		}

		// Register the ListView for Context menu
		registerForContextMenu(getListView());

	}

	/**
	 * The clicked row's adapter id is treated as the log id. A lookup result of -2 adds no menu
	 * items and opens the lap dialog instead; any other result adds delete and share under this
	 * fragment's group.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedTimerLogID = (int) info.id;

		int logworth = timers4Me.myDataBaseAdapter
				.getTimerLogInfoId(selectedTimerLogID);
		if (logworth != -2) {

			// Showing ContextMenu with list Item
			menu.add(mPagePosition, CONTEXT_MENU_DELETE_ITEM, 0,
					R.string.delete);
			menu.add(mPagePosition, CONTEXT_MENU_SHARE_ITEM, 0,
					R.string.share_log).setIcon(
					android.R.drawable.ic_dialog_email);
		} else {
			showStopWatchLapDialog();
		}

		// The superclass call runs for both branches.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Inflates the layout for the current mode. A position outside 0, 1, 4 and 5 returns a null
	 * view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		if (mPagePosition == 0)
			view = inflater.inflate(R.layout.fragment_pager_earlier_list,
					container, false);
		if (mPagePosition == 1)
			view = inflater.inflate(R.layout.fragment_pager_today_list,
					container, false);
		if (mPagePosition == 4)
			view = inflater.inflate(R.layout.fragment_pager_stopwatch_list,
					container, false);
		if (mPagePosition == 5)
			view = inflater.inflate(R.layout.fragment_pager_category_show_list,
					container, false);

		return view;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = false;
		// Context item callbacks reach every fragment, so only items in this fragment's group are
		// handled and reported as consumed.
		if (item.getGroupId() == mPagePosition) {

			int itemId = item.getItemId();
			switch (itemId) {
			case CONTEXT_MENU_DELETE_ITEM:
				// After deleting, this list reloads and the static TimerLog.mAdapter is told to
				// refresh as well.
				timers4Me.myDataBaseAdapter
						.deleteTimerLogInfo(selectedTimerLogID);
				notifyDataSetChanged();
				TimerLog.mAdapter.notifyDataSetChanged();
				break;

			case CONTEXT_MENU_SHARE_ITEM:
				// Shares the text from getLogTextById with a subject built from the app name and
				// the timer log string.
				PublicFunction.share(
						getActivity().getString(R.string.app_name) + " "
								+ getActivity().getString(R.string.timer_log),
						getLogTextById(selectedTimerLogID), getActivity()
								.getString(R.string.share_log),
						getActivity());
				break;
			}
			flag = true;
		}

		return flag;
	}

	/**
	 * A plain tap opens the same context menu as a long press.
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		v.showContextMenu();
	}

	/**
	 * Waits 500 ms off the main thread. Then, on the main thread, it appends the next page and
	 * ends the pull-to-refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		// Simulates a background job.
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// The current row count is the offset. With 10 rows shown, the request is "10,10", the
			// next ten rows after those already listed.
			int pos = myAdapter.getCount();
			// The category is used only after setcontext has set 2 or 3; otherwise 0 is passed.
			if (mTimerOrAlarmClock == 2 || mTimerOrAlarmClock == 3)
				cursorToList(Integer.toString(pos) + ",10", myAdapter.logInfos,
						mCategoryValue);
			else {
				cursorToList(Integer.toString(pos) + ",10", myAdapter.logInfos,
						0);
			}

			myAdapter.notifyDataSetChanged();

			((PullToRefreshListView) getListView()).onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-reads the 24-hour preference. It takes effect when an adapter next gets its format
		// from this field.
		is24HoursFormat = mSharePreference.getBoolean("time_format", true);
	}

	/**
	 * Loads the lap string for the selected row, writes it to the lap file, then clears the lap
	 * list and parses the file back into it. The write must come before the read because the read
	 * parses only the file. Edit opens the editor, and Delete removes the row and reloads the
	 * list.
	 */
	public void showStopWatchLapDialog() {
		LinearLayout AlertRl = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.timer_log_stopwatch_lap_dialog, null);
		ListView lapdialog = (ListView) AlertRl.findViewById(R.id.lapdialog);

		mLapString = timers4Me.myDataBaseAdapter
				.getTimerLogInfoLap(selectedTimerLogID);

		writeDataStopWatchLap(mLapString);

		logListStopWatchLap.clear();

		readDataStopWatchLap();

		stopwatchAdapter = new StopWatch.Adapter(getActivity(),
				logListStopWatchLap);
		lapdialog.setAdapter(stopwatchAdapter);

		mStopWatchLabel = timers4Me.myDataBaseAdapter
				.getTimerLogInfoLabel(selectedTimerLogID);
		new AlertDialog.Builder(getActivity()).setIcon(null)
				.setTitle(mStopWatchLabel).setView(AlertRl)
				.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showEditLogStopWatchDataDialog();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// back to timerLog
					}
				}).setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						timers4Me.myDataBaseAdapter
								.deleteTimerLogInfo(selectedTimerLogID);
						notifyDataSetChanged();
						TimerLog.mAdapter.notifyDataSetChanged();
					}
				}).create().show();
	}

	/**
	 * The edit adapter wraps the same lap list, so changes made in it are what getAllLapString
	 * serializes on OK. An empty label field keeps the current label. After saving, the list
	 * reloads and the lap dialog reopens.
	 */
	public void showEditLogStopWatchDataDialog() {
		LinearLayout AlertRl = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.timer_log_stopwatch_edit_lap_dialog, null);

		ListView lapdialog = (ListView) AlertRl.findViewById(R.id.lapdialog);
		final EditText editText = (EditText) AlertRl
				.findViewById(R.id.label_edit);
		editText.setHint(mStopWatchLabel);
		mLogStopWatchItemAdapter = new LogStopWatchItemAdapter(getActivity(),
				logListStopWatchLap);

		lapdialog.setAdapter(mLogStopWatchItemAdapter);

		AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = mbuilder
				.setTitle(getResources().getString(R.string.edit))
				.setIcon(null)
				.setView(AlertRl)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {

								mLapString = StopWatch
										.getAllLapString(logListStopWatchLap);

								String inputString = editText.getText().toString();
								if (!(TextUtils.isEmpty(inputString))) {
									mStopWatchLabel = inputString;
								}

								timers4Me.myDataBaseAdapter.updateLogLabelAndLap(
										selectedTimerLogID, mStopWatchLabel, mLapString);

								notifyDataSetChanged();
								showStopWatchLapDialog();

							}

						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {
						// The lap dialog rebuilds the lap list from the database, so cancelling
						// saves nothing.
						showStopWatchLapDialog();

					}
				}).create();
		dialog.show();
	}

	/**
	 * Appends the parsed laps to logListStopWatchLap, so callers clear it first. A missing file
	 * leaves the stream null. Any exception from parsing is swallowed, and nothing is added.
	 */
	public void readDataStopWatchLap() {
		FileInputStream lapData = null;
		try {
			lapData = new FileInputStream(FILEPATHLOG);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			List<LapInfo> laps = SAXLapInfoService.readXml(lapData);

			for (int i = 0; i < laps.size(); i++) {
				LapInfo lap = laps.get(i);
				logListStopWatchLap.add(lap);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * FileOutputStream without append replaces the file's previous contents. The text is written
	 * in the platform default charset, and IO errors are ignored.
	 */
	public void writeDataStopWatchLap(String data) {

		File f = new File(FILEPATHLOG);

		try {
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			FileOutputStream objwritefile = new FileOutputStream(f);
			OutputStreamWriter strwrt = new OutputStreamWriter(objwritefile);
			strwrt.write(data);
			strwrt.close();
			objwritefile.close();

		} catch (IOException e) {
		}
	}

	
	/**
	 * Needs onActivityCreated to have run, since it uses myAdapter directly. It stores the mode 5
	 * category and query kind, then reloads the first page with them.
	 */
	public void setcontext(int tpcategory,int mTimerOrAlarmClock){
		this.mTimerOrAlarmClock = mTimerOrAlarmClock; 
		mCategoryValue = tpcategory;
		myAdapter.setIs24HoursFormat(is24HoursFormat);
		myAdapter.notifyDataSetChanged();
		notifyDataSetChanged();
	}
	
	// --------Set MonthYearDate Picker---------
	public void showDatePickerDialog(final ViewPager mPager, final TitlePageIndicator indicator_today, Context context) {

		// The dialog opens on the calendar's current date. Picking a date changes only the year,
		// month and day, reloads this fragment's list, retitles pager page 1 and switches to it.
		DatePickerDialog dtdpd = new DatePickerDialog(context,
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
	
					getCalendarCurrentDate().set(year, monthOfYear, dayOfMonth);
					
					notifyDataSetChanged();
					
					// Calendar months start at zero, so one is added for display: monthOfYear 0
					// shows as "1".
					LogFragmentAdapter.CONTENT[1] = "" + year + "/"	+ (monthOfYear + 1) + "/" + dayOfMonth;
					indicator_today.notifyDataSetChanged(); // notify pager of change in names
					mPager.setCurrentItem(1);
	
				}
			}, this.getCalendarCurrentDate().get(Calendar.YEAR), this
					.getCalendarCurrentDate().get(Calendar.MONTH), this
					.getCalendarCurrentDate().get(Calendar.DAY_OF_MONTH));
	
		
		dtdpd.show();
		
		// AlertDialog buttons exist only after show(), so the text is set after the dialog is
		// shown.
		dtdpd.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.ok); 
		
	}

	/**
	 * Stores the given calendar itself, not a copy.
	 */
	public void setCalendarCurrentDate(Calendar calendarcurrentdate) {
		this.calendarCurrentDate = calendarcurrentdate;
	}

	/**
	 * Same as notifyDataSetChanged: reloads the first page for the current mode.
	 */
	public void update() {
		notifyDataSetChanged();

	}

}
