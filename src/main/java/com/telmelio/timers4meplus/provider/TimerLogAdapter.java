/*
 * Turns a list of timer log records into list rows, one row per record. Both constructors read the
 * stored date format and work out today's start and end once, and getView uses these for every
 * row. For each record, getView writes the label, the elapsed, paused and snooze texts, picks an
 * icon and shows a date separator where the day changes from the row above. ViewHolder keeps a
 * row's views so that a recycled row skips the findViewById lookups. getView reads is24HoursFormat
 * each time, so a change made with the setter shows only on rows bound after it.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimerLogAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Stays null after the one-argument constructor, and getCount, getItem and getView all read
	 * it, so it has to be assigned before the adapter is attached to a list.
	 */
	public List<TimerLogInfo> logInfos = null;
	private LayoutInflater mInflater;
	private boolean is24HoursFormat = false;
	/**
	 * Page 1 skips the date separator logic in getView. The one-argument constructor leaves this
	 * at 0, so separators are shown.
	 */
	private int mPagePosition;
	private Timers4MePlus timers4MePlus;

	public TimerLogAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		timers4MePlus = (Timers4MePlus) context.getApplicationContext();
		MyDataBaseAdapter.getDBTimestmpFormat();

		// Today's bounds are fixed here and passed to TimeFormatter for every row, together with
		// that row's own start and end.
		startDatetimeOfToday = TimeFormatter.getStartDatetimeOfDay();
		endDatetimeOfToday = TimeFormatter.getEndDatetimeOfDay();

		SharedPreferences settings = this.context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		// The stored date_format index (0 when unset) picks the pattern. formatDateFormat then
		// gives the day strings that getView compares and shows in separators, and format keeps
		// the raw index for TimeFormatter.
		formatDate = TimeFormatter.getDateFormat(settings.getInt("date_format", 0), false);
		formatDateFormat = new SimpleDateFormat(formatDate);
		SharedPreferences settings2 = this.context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		format = settings2.getInt("date_format", 0);
	}

	public TimerLogAdapter(Context context, List<TimerLogInfo> logInfos, int position) {
		this.context = context;
		timers4MePlus = (Timers4MePlus) context.getApplicationContext();
		this.mInflater = LayoutInflater.from(this.context);
		MyDataBaseAdapter.getDBTimestmpFormat();

		startDatetimeOfToday = TimeFormatter.getStartDatetimeOfDay();
		endDatetimeOfToday = TimeFormatter.getEndDatetimeOfDay();
		
		this.logInfos = logInfos;
		mPagePosition = position;
		SharedPreferences settings = this.context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		formatDate = TimeFormatter.getDateFormat(settings.getInt("date_format", 0), false);
		formatDateFormat = new SimpleDateFormat(formatDate);
		SharedPreferences settings2 = this.context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
		format = settings2.getInt("date_format", 0);
	}

	static class ViewHolder {
		public TextView separator;
		public ImageView imageView;
		public TextView textViewTimerLabel;
		public TextView textViewSnoozeDuration;
		public TextView textViewDismissDuration;
		public TextView textViewPausedDuration;
	}

	private final Date startDatetimeOfToday;
	private final Date endDatetimeOfToday;
	private String formatDate;
	private SimpleDateFormat formatDateFormat;
	private int format;

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount() */
	@Override
	public int getCount() {
		return logInfos.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int) */
	@Override
	public Object getItem(int position) {
		return logInfos.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int) */
	@Override
	public long getItemId(int position) {
		// The row id is the record's id, which the cursor constructor fills from column 0.
		return logInfos.get(position).getId();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup) */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		TimerLogInfo timeLogInfo = logInfos.get(position);
		// A new row is inflated only when no recycled view is supplied, and theme colours are
		// applied only at that point. Colours that depend on the record are set again further down
		// on every bind.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.timer_log_list_item, parent, false);
			holder = new ViewHolder();
			holder.separator = (TextView) view.findViewById(R.id.separator);
			holder.imageView = (ImageView) view.findViewById(R.id.imageViewIcon);

			holder.textViewTimerLabel = (TextView) view.findViewById(R.id.textViewTimerLabel);
			ThemeSettings.setTextMessageColor(holder.textViewTimerLabel, ThemeSettings.themeID, context);

			holder.textViewDismissDuration = (TextView) view.findViewById(R.id.textViewDismissDuration);
			ThemeSettings.setTextValueColorStart(holder.textViewDismissDuration, ThemeSettings.themeID, context);

			holder.textViewSnoozeDuration = (TextView) view.findViewById(R.id.textViewSnoozeDuration);
			ThemeSettings.setTextValueColorStart(holder.textViewSnoozeDuration, ThemeSettings.themeID, context);

			holder.textViewPausedDuration = (TextView) view.findViewById(R.id.textViewPauseDuration);
			if (ThemeSettings.themeID) {
				holder.textViewPausedDuration.setTextColor(context.getResources().getColor(R.color.pause_start_day));
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Date startTime = timeLogInfo.getStartTimestamp();
		Date endTime = timeLogInfo.getEndTimestamp();
		// A zero-length span is shown as an alarm that went off: only the time it fired appears,
		// and the elapsed-time view is hidden.
		if (endTime.getTime() - startTime.getTime() == 0) {
			holder.textViewTimerLabel.setText(context.getString(R.string.alarmed_at) + ": " + TimeFormatter.formatWithoutDateWithoutSecond(is24HoursFormat, startTime));
			holder.textViewPausedDuration.setText("");

			holder.textViewDismissDuration.setVisibility(View.GONE);

		} else {
			holder.textViewTimerLabel.setText(timeLogInfo.getTimerLable() + " - "
					+ TimeFormatter.getTotalTimeToDHMS(timeLogInfo.getPlannedDuration(), context));
			holder.textViewDismissDuration.setVisibility(View.VISIBLE);
			holder.textViewPausedDuration.setVisibility(View.VISIBLE);

			// Elapsed time in whole seconds, for example 10:00:00 to 10:05:30 gives 330.
			long duration = (endTime.getTime() - startTime.getTime()) / 1000;
			String dismissDurString = TimeFormatter.getDoubleFormatedTimePeriod(duration);
			// Category 2 formats its start and end with TimeFormatter.format, and every other
			// category uses formatWithSecond.
			if (timeLogInfo.getCategoryId() == 2) {
				holder.textViewDismissDuration.setText(dismissDurString + "  "
						+ TimeFormatter.format((is24HoursFormat), startDatetimeOfToday, endDatetimeOfToday, startTime, endTime, format));
			} else {
				holder.textViewDismissDuration.setText(dismissDurString + "  "
						+ TimeFormatter.formatWithSecond((is24HoursFormat), startDatetimeOfToday, endDatetimeOfToday, startTime, endTime, format));
			}
			
			// Paused time is elapsed time minus planned time minus snooze. For example, 400 − 300
			// − 60 gives 40, shown as paused. Zero or a negative result clears the text.
			int stopDuaration = ((int) ((endTime.getTime() - startTime.getTime()) / 1000)) - timeLogInfo.getPlannedDuration() - timeLogInfo.getSnoozeDuration();
			if (stopDuaration > 0) {
				holder.textViewPausedDuration.setText(context.getString(R.string.paused) + ": " + TimeFormatter.getDoubleFormatedTimePeriod(stopDuaration));
			} else {
				holder.textViewPausedDuration.setText("");
			}
		}

		int category_id = timeLogInfo.getCategoryId();
		int timerID = timeLogInfo.getTimerID();
		// Category 19 with timer id -2 is drawn as a lap and overrides the label set above.
		// Planned duration is read as hundredths, so 12345 becomes the short period of 123
		// followed by ".45". The snooze field holds the lap number.
		if ((category_id == 19) && (timerID == -2)) {
			holder.textViewTimerLabel.setText(timeLogInfo.getTimerLable() + " - "
					+ TimeFormatter.getShortDoubleFormatedTimePeriod(timeLogInfo.getPlannedDuration() / 100) + "."
					+ String.format("%02d", timeLogInfo.getPlannedDuration() % 100));
			holder.textViewDismissDuration.setVisibility(View.GONE);
			holder.textViewPausedDuration.setVisibility(View.GONE);
			holder.textViewSnoozeDuration.setText(context.getString(R.string.lap) + ": " + timeLogInfo.getSnoozeDuration() + "   "
					+ TimeFormatter.formatWithSecond((is24HoursFormat), startDatetimeOfToday, endDatetimeOfToday, startTime, endTime, format));
			if (ThemeSettings.themeID) {
				holder.textViewSnoozeDuration.setTextColor(context.getResources().getColor(R.color.snooze_start_day));
			} else {
				holder.textViewSnoozeDuration.setTextColor(Color.argb(0xff, 0xff, 0xbf, 0));// 黃
			}
		}

		Drawable draw = null;

		String iconUri = timeLogInfo.getIconUri();
		// The result is used without a null check, so every category id in the list needs a
		// matching category.
		Category cat = timers4MePlus.getCategoryById(category_id);
		String catImageUri = cat.getSmallIconUri();

		// Icon order: the record's own image file, then the category's image file, then a built-in
		// icon for ids below 20. Otherwise a generic alarm or timer icon is chosen from whether
		// the span is zero. File images get 5 px padding and built-in icons get none.
		if ((iconUri != null) && (new File(iconUri).exists())) {
			draw = Category.getCategorySmallDrawable(iconUri);
			holder.imageView.setPadding(5, 5, 5, 5);
		} else if ((catImageUri != null) && (new File(catImageUri).exists())) {
			draw = Category.getCategorySmallDrawable(catImageUri);
			holder.imageView.setPadding(5, 5, 5, 5);
		} else if (category_id < 20) {
			draw = EnumManager.EnumCategory.getCategoryIcon(context, category_id);
			holder.imageView.setPadding(0, 0, 0, 0);
			if (ThemeSettings.themeID) {
				ThemeSettings.setImageColor(holder.imageView, 3, context);
			}
		} else {
			if (endTime.getTime() - startTime.getTime() == 0) {
				draw = EnumManager.EnumCategory.getCategoryIcon(context, EnumManager.EnumCategory.ALARM.getValue());
				if (ThemeSettings.themeID) {
					ThemeSettings.setImageColor(holder.imageView, 3, context);
				}
			} else {
				draw = EnumManager.EnumCategory.getCategoryIcon(context, EnumManager.EnumCategory.TIMER.getValue());
				if (ThemeSettings.themeID) {
					ThemeSettings.setImageColor(holder.imageView, 3, context);
				}
			}
			holder.imageView.setPadding(0, 0, 0, 0);
		}
		holder.imageView.setImageDrawable(draw);

		int labelColor = timeLogInfo.getLabelColor();
		// -1 means no custom colour. The theme colour has to be set again here, because a recycled
		// row may still carry the previous record's custom colour.
		if (labelColor == -1) {
			ThemeSettings.setTextMessageColor(holder.textViewTimerLabel, ThemeSettings.themeID, context);
		} else {
			holder.textViewTimerLabel.setTextColor(labelColor);
		}

		// A separator appears on the first row, and on any row whose end day, as formatted,
		// differs from the row above. On page 1 the separator is left as the layout or a recycled
		// row set it.
		if (mPagePosition != 1) {// 只有第一個分頁(mPagePosition為1)時不用顯示日期
			if (position != 0) {
				TimerLogInfo timeLogInfoTemp = logInfos.get(position - 1);
				if (formatDateFormat.format(timeLogInfoTemp.getEndTimestamp()).equals(formatDateFormat.format(endTime))) {
					holder.separator.setVisibility(View.GONE);
				} else {
					holder.separator.setText(formatDateFormat.format(endTime));
					holder.separator.setVisibility(View.VISIBLE);
				}
			} else {
				holder.separator.setText(formatDateFormat.format(endTime));
				holder.separator.setVisibility(View.VISIBLE);
			}
		}

		int timersSnoozeDuringT = timeLogInfo.getSnoozeDuration();
		EnumManager.AlarmStatus endstatus = timeLogInfo.getEndStatus();
		int endStatusVal = endstatus.getValue();

		// Lap rows are skipped here because they set their own snooze text above. An end status of
		// 1 labels the time as overtime instead of snoozed.
		if (timerID != -2) {
			if (timersSnoozeDuringT > 0) {
				if (ThemeSettings.themeID) {
					holder.textViewSnoozeDuration.setTextColor(context.getResources().getColor(R.color.snooze_start_day));
				} else {
					holder.textViewSnoozeDuration.setTextColor(Color.argb(0xff, 0xff, 0xbf, 0));// 黃
				}
				if (endStatusVal == 1) {
					holder.textViewSnoozeDuration.setText(context.getString(R.string.over_time) + ": "
							+ TimeFormatter.getDoubleFormatedTimePeriod(timersSnoozeDuringT));
				} else {
					holder.textViewSnoozeDuration.setText(context.getString(R.string.snoozed) + ": "
							+ TimeFormatter.getDoubleFormatedTimePeriod(timersSnoozeDuringT));
				}
			} else {
				// Zero or negative snooze is shown in green with a minus sign before the negated
				// amount, for example -30 becomes "-" plus the formatted 30.
				holder.textViewSnoozeDuration.setTextColor(Color.argb(0xff, 0x26, 0xd3, 0));// 綠色
				holder.textViewSnoozeDuration.setText(context.getString(R.string.snoozed) + ":  -"
						+ TimeFormatter.getDoubleFormatedTimePeriod(-timersSnoozeDuringT));
			}
		}
		return view;
	}

	/**
	 * Rows already on screen keep their old format until they are bound again.
	 */
	public void setIs24HoursFormat(boolean is24HoursFormat) {
		this.is24HoursFormat = is24HoursFormat;
	}
}
