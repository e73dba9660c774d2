package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.AlarmClockEdit;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

import java.io.File;
import java.util.Calendar;

/**
 * The alarm clock list: one row per row of the alarm cursor (Alarm.Columns.ALARM_QUERY_COLUMNS),
 * showing the time, the label, the repeat, the next ring and an on/off switch. A row slides open
 * on the swipe_start and swipe_delete buttons. A null cursor is an empty list; item ids are the
 * alarm ids.
 */
public class AlarmClockAdapter extends RecyclerView.Adapter<AlarmClockAdapter.ViewHolder> {

    private Context mContext;
    private Cursor mCursor;
    private ThrowAwayAlarm mThrowAwayAlarm;
    private ItemClickListener mItemClickListener;
    private Timers4MePlus timers4MePlus;
    private SharedPreferences mSharedPreferences;
    // Reads the alarms again when a row changes behind the list (the context menu's actions write
    // the provider without redrawing), so a row never carries stale values into the next action.
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (mCursor != null) {
                updateLayout();
            }
        }
    };

    /**
     * flags is kept for the CursorAdapter-style call and has no use here.
     */
    public AlarmClockAdapter(Context context, Cursor cursor, int flags) {
        mContext = context;
        mCursor = cursor;
        if (cursor != null) {
            cursor.registerContentObserver(mObserver);
        }
        timers4MePlus = (Timers4MePlus) context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        setHasStableIds(true);
    }

    /**
     * The list's layouts can't name a layout manager: the first commit's androidx/recyclerview/R
     * carries attribute ids that the linked resources don't have. A vertical list is set here.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View content;
        ImageView icon;
        TextView time;
        TextView label;
        TextView repeat;
        TextView next;
        CompoundButton onOff;
        Button swipeStart;
        Button swipeDelete;

        ViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.alarm_item_content);
            icon = (ImageView) view.findViewById(R.id.alarm_item_icon);
            time = (TextView) view.findViewById(R.id.alarm_item_time);
            label = (TextView) view.findViewById(R.id.alarm_item_label);
            repeat = (TextView) view.findViewById(R.id.alarm_item_repeat);
            next = (TextView) view.findViewById(R.id.alarm_item_next);
            onOff = (CompoundButton) view.findViewById(R.id.alarm_item_switch);
            swipeStart = (Button) view.findViewById(R.id.swipe_start);
            swipeDelete = (Button) view.findViewById(R.id.swipe_delete);
        }
    }

    public void setThrowAwayAlarm(ThrowAwayAlarm throwAwayAlarm) {
        mThrowAwayAlarm = throwAwayAlarm;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Takes the new cursor and closes the old one; callers then notify the list.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        if (cursor != null) {
            cursor.registerContentObserver(mObserver);
        }
        if (old != null) {
            old.unregisterContentObserver(mObserver);
            old.close();
        }
    }

    /**
     * Reads the alarms again and redraws the list.
     */
    public void updateLayout() {
        changeCursor(Alarms.getAlarmsCursor(mContext.getContentResolver()));
        notifyDataSetChanged();
    }

    /**
     * The cursor moved to the row, or null when there is no such row.
     */
    public Object getItem(int position) {
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position)) {
            return null;
        }
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return RecyclerView.NO_ID;
        }
        return cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }

    @Override
    public int getItemCount() {
        if (mCursor == null || mCursor.isClosed()) {
            return 0;
        }
        return mCursor.getCount();
    }

    /**
     * Deletes the alarm (and its one-time mark), reads the list again and removes the row.
     */
    public void deleteItem(int alarmId, int position) {
        Alarms.deleteAlarm(mContext, alarmId);
        changeCursor(Alarms.getAlarmsCursor(mContext.getContentResolver()));
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.alarm_clock_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClicked(position, v);
                }
            }
        });
        // Returning false lets the long press go on to the list's context menu.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    return mItemClickListener.onItemLongClicked(position, v);
                }
                return false;
            }
        });
        View.OnClickListener swipeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemSlideLeft(position, v);
                }
            }
        };
        holder.swipeStart.setOnClickListener(swipeListener);
        holder.swipeDelete.setOnClickListener(swipeListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return;
        }
        final Alarm alarm = new Alarm(cursor);
        boolean is24Hours = mSharedPreferences.getBoolean("time_format", true);

        Calendar ringTime = Calendar.getInstance();
        ringTime.set(Calendar.HOUR_OF_DAY, alarm.hour);
        ringTime.set(Calendar.MINUTE, alarm.minutes);
        holder.time.setText(TimeFormatter.formatWithoutDateWithoutSecond(is24Hours, ringTime.getTime()));
        holder.label.setText(alarm.getLabelOrDefault(mContext));
        holder.repeat.setText(getRepeatString(alarm));
        if (alarm.enabled) {
            holder.next.setText(TimeFormatter.formatWithoutSecond(getNextRing(alarm).getTime(), mContext));
        } else {
            holder.next.setText(R.string.off);
        }

        ThemeSettings.setTextValueColor(holder.time, ThemeSettings.themeID, mContext);
        ThemeSettings.setTextMessageColor(holder.label, ThemeSettings.themeID, mContext);
        ThemeSettings.setImageViewBackGround(holder.content, mContext);
        holder.content.setAlpha(alarm.enabled ? 1f : 0.5f);
        setIcon(holder.icon, alarm);

        // The listener is dropped while the state is set, so binding doesn't switch the alarm.
        holder.onOff.setOnCheckedChangeListener(null);
        holder.onOff.setChecked(alarm.enabled);
        holder.onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Alarms.enableAlarm(mContext, alarm.id, isChecked);
                if (isChecked) {
                    AlarmClockEdit.popAlarmSetToast(mContext, alarm, mSharedPreferences);
                }
                updateLayout();
            }
        });
    }

    /**
     * A stored time (skip once, use once) wins; otherwise the next ring follows the repeat
     * settings.
     */
    private Calendar getNextRing(Alarm alarm) {
        if (alarm.time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.time);
            return calendar;
        }
        return ToolTransform.getTimeByRepeatMode(alarm, Calendar.getInstance(), mSharedPreferences);
    }

    /**
     * Repeat modes: 0 never, 1 every day, 2 every month, 3 every year, 4 user defined, 5 the chosen
     * weekdays. A one-time alarm rings once whatever its mode.
     */
    private String getRepeatString(Alarm alarm) {
        if (mThrowAwayAlarm != null && mThrowAwayAlarm.isThrowAwayAlarm(alarm.id, mThrowAwayAlarm.getThrowAwayAlarmList())) {
            return mContext.getString(R.string.once);
        }
        switch (alarm.repeatMode) {
            case 0:
                return mContext.getString(R.string.no_repeat);
            case 1:
                return mContext.getString(R.string.every_day);
            case 2:
                return mContext.getString(R.string.every_month);
            case 3:
                return mContext.getString(R.string.every_year);
            case 4:
                return mContext.getString(R.string.defined);
            case 5:
                return getDaysString(alarm.daysOfWeek);
        }
        return mContext.getString(R.string.never);
    }

    private String getDaysString(Alarm.DaysOfWeek daysOfWeek) {
        String days = daysOfWeek.toString(mContext);
        return days.length() == 0 ? mContext.getString(R.string.no_repeat) : days;
    }

    /**
     * The alarm's own icon file, then the category's small icon file, then the built-in category
     * icon (the TIMER icon for user categories), tinted grey in the day theme.
     */
    private void setIcon(ImageView icon, Alarm alarm) {
        icon.clearColorFilter();
        String userIcon = alarm.iconUriString;
        String categoryIcon = timers4MePlus.getCategoryById(alarm.categoryId).getSmallIconUri();
        Drawable drawable;
        if (userIcon != null && new File(userIcon).exists()) {
            drawable = Category.getCategorySmallDrawable(userIcon);
        } else if (categoryIcon != null && new File(categoryIcon).exists()) {
            drawable = Category.getCategorySmallDrawable(categoryIcon);
        } else {
            drawable = EnumManager.EnumCategory.getCategoryIcon(mContext,
                    alarm.categoryId <= 19 ? alarm.categoryId : EnumManager.EnumCategory.TIMER.getValue());
            if (ThemeSettings.themeID) {
                ThemeSettings.setImageColor(icon, 3, mContext);
            }
        }
        icon.setImageDrawable(drawable);
    }
}
