/*
 * Shows a list of timers that the caller fills with addItem and clearItems. Neither method tells
 * the RecyclerView, so the caller must notify it after changing the list. The font, clock format
 * and display mode are read only when a row is bound, so changing them needs a rebind to show. A
 * full bind draws every part of a row. A bind with the partial payload reads the timer from the
 * database, puts the fresh AlarmInfo back into mItems, and redraws only the time part. Taps, long
 * presses and both swipe buttons go to the ItemClickListener with the row's position at the moment
 * it fires.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.view.SwipeMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the timer list, in the order they were added. Each row shows the timer's icon, label,
 * time, a status line and a progress bar, and slides open to the swipe_start and swipe_delete
 * buttons. The item id is the timer's database id. A bind with the payload "refreshPartial" reads
 * the timer again and redraws only its time, status line and progress.
 */
public class TimerRecyclerAdapter extends RecyclerView.Adapter<TimerRecyclerAdapter.ViewHolder> {

    /**
     * Callers send this through notifyItemChanged(position, payload). A bind with no payload, or
     * with any other payload, falls back to a full bind.
     */
    private static final String REFRESH_PARTIAL = "refreshPartial";

    private final Context mContext;
    private final Timers4MePlus mTimers4MePlus;
    /**
     * Rows are kept in the order addItem was called. getItemId uses each timer's ID, and stable
     * ids need that ID to be unique within the list.
     */
    private final List<AlarmInfo> mItems = new ArrayList<>();
    private Typeface mTypeface = Typeface.DEFAULT;
    private boolean mIs24HoursFormat = true;
    private EnumManager.DisplayMode mDisplayMode = EnumManager.DisplayMode.REMAINTIME;
    private ItemClickListener mItemClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout swipe;
        View content;
        ImageView icon;
        TextView label;
        TextView round;
        TextView time;
        TextView info;
        ProgressBar progress;
        Button start;
        Button delete;
        /**
         * The ID of the timer this row last showed. It stays -1 until the first bind, so the first
         * bind closes the menu unless a timer's ID is itself -1.
         */
        int boundId = -1;

        ViewHolder(View itemView) {
            super(itemView);
            swipe = (SwipeMenuLayout) itemView;
            content = itemView.findViewById(R.id.timer_item_content);
            icon = itemView.findViewById(R.id.timer_item_icon);
            label = itemView.findViewById(R.id.timer_item_label);
            round = itemView.findViewById(R.id.timer_item_round);
            time = itemView.findViewById(R.id.timer_item_time);
            info = itemView.findViewById(R.id.timer_item_info);
            progress = itemView.findViewById(R.id.timer_item_progress);
            start = itemView.findViewById(R.id.swipe_start);
            delete = itemView.findViewById(R.id.swipe_delete);
        }
    }

    public TimerRecyclerAdapter(Context context) {
        mContext = context;
        mTimers4MePlus = (Timers4MePlus) context.getApplicationContext();
        // Stable ids keep an open swipe menu on its own timer across whole-list refreshes.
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

    /**
     * Does not notify the RecyclerView; the caller does that after adding a batch of rows.
     */
    public void addItem(AlarmInfo info) {
        mItems.add(info);
    }

    public void clearItems() {
        mItems.clear();
    }

    /**
     * 0 is the system typeface; any other value the Transist font of the assets.
     */
    public void setTypeFace(int fonts) {
        if (fonts == 0) {
            mTypeface = Typeface.DEFAULT;
        } else {
            // Each call loads the font from the assets again.
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Transist.ttf");
        }
    }

    public void setIs24HoursFormat(boolean is24HoursFormat) {
        mIs24HoursFormat = is24HoursFormat;
    }

    public void setDisplayMode(EnumManager.DisplayMode displayMode) {
        mDisplayMode = displayMode;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * The position of the timer with that id, or 0 when it is not in the list.
     */
    public int getItemById(int timerId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getID() == timerId) {
                return i;
            }
        }
        // A caller can't tell a missing ID from the first row. On an empty list, 0 is not a valid
        // position either.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getID();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.timer_recycler_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.content.setOnClickListener(v -> {
            // The listeners are set once per holder, and the position is read when they fire, so a
            // reused holder reports its current row. NO_POSITION means the row is being removed or
            // is not laid out yet, and the tap is dropped.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mItemClickListener != null) {
                mItemClickListener.onItemClicked(position, v);
            }
        });
        holder.content.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mItemClickListener != null) {
                mItemClickListener.onItemLongClicked(position, v);
            }
            // The press is used up here: a long press left unhandled would also fire a tap on
            // release.
            return true;
        });
        // The start and delete buttons share this listener; the receiver tells them apart by the
        // view's ID.
        View.OnClickListener menuListener = v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mItemClickListener != null) {
                mItemClickListener.onItemSlideLeft(position, v);
            }
            // The delete button's dialog closes the row itself when cancelled.
            if (v.getId() == R.id.swipe_start) {
                holder.swipe.smoothClose();
            }
        };
        holder.start.setOnClickListener(menuListener);
        holder.delete.setOnClickListener(menuListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlarmInfo info = mItems.get(position);
        // A row reused for another timer must not show the other timer's open menu.
        if (holder.boundId != info.getID()) {
            holder.swipe.quickClose();
        }
        holder.boundId = info.getID();

        holder.label.setText(info.getMessage());
        // A label color of -1 means the timer has no color of its own, so the theme's message
        // color is used.
        if (info.getLabelColor() == -1) {
            ThemeSettings.setTextMessageColor(holder.label, ThemeSettings.themeID, mContext);
        } else {
            holder.label.setTextColor(info.getLabelColor());
        }
        // The round counter shows only for a task timer that repeats more than once. For example,
        // round 2 of 5 reads "2/5".
        if (info.getTaskTimer() == 1 && info.getRepeatTimes() > 1) {
            holder.round.setVisibility(View.VISIBLE);
            holder.round.setText(info.getCurrentBound() + "/" + info.getRepeatTimes());
            ThemeSettings.setRepeateNumberColor(holder.round, mContext);
        } else {
            holder.round.setVisibility(View.GONE);
        }
        // Only the time text takes the chosen font.
        holder.time.setTypeface(mTypeface);
        bindIcon(holder.icon, info);
        bindTime(holder, info);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView may merge several payloads into this list, so contains is used. An empty
        // list means a full bind was asked for.
        if (!payloads.contains(REFRESH_PARTIAL)) {
            onBindViewHolder(holder, position);
            return;
        }
        // The status may have changed since the list was built, so the row is read again.
        AlarmInfo info = mItems.get(position);
        // When the cursor is empty, for example because the timer was deleted, the old AlarmInfo
        // stays and the time is drawn from it.
        Cursor cursor = mTimers4MePlus.myDataBaseAdapter.fetchTimerData(info.getID());
        try {
            if (cursor != null && cursor.getCount() > 0) {
                info = new AlarmInfo(mContext, cursor);
                mItems.set(position, info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        bindTime(holder, info);
    }

    /**
     * The timer's own picture, else its category's picture, else the built-in category icon.
     */
    private void bindIcon(ImageView icon, AlarmInfo info) {
        Category category = info.getCategory();
        int categoryId = category.getId();
        String iconUri = info.getIconUri();
        String categoryIconUri = category.getSmallIconUri();
        // A reused row may still carry the tint of a built-in icon, so it is cleared before a
        // picture is set.
        icon.clearColorFilter();
        // A stored path whose file is gone falls through to the next choice.
        if (iconUri != null && new File(iconUri).exists()) {
            icon.setPadding(5, 5, 5, 5);
            icon.setImageDrawable(Category.getCategorySmallDrawable(iconUri));
        } else if (categoryIconUri != null && new File(categoryIconUri).exists()) {
            icon.setPadding(5, 5, 5, 5);
            icon.setImageDrawable(Category.getCategorySmallDrawable(categoryIconUri));
        } else {
            icon.setPadding(0, 0, 0, 0);
            // Category IDs above 19 use the TIMER category's built-in icon.
            int id = categoryId <= 19 ? categoryId : EnumManager.EnumCategory.TIMER.getValue();
            icon.setImageDrawable(EnumManager.EnumCategory.getCategoryIcon(mContext, id));
            // Only the built-in icons are tinted; the user's pictures keep their own colors.
            ThemeSettings.setImageColor(icon, 3, mContext);
        }
    }

    private void bindTime(ViewHolder holder, AlarmInfo info) {
        int total = info.getTotalTime();
        long now = System.currentTimeMillis() / 1000;
        boolean day = ThemeSettings.themeID;
        AlarmStatus status = info.getAlarmStatus();
        // Keeps the maximum at 1 or more, so a timer with a total of 0 still has a usable bar.
        holder.progress.setMax(Math.max(total, 1));
        switch (status) {
            case ACTIVE: {
                int remain = remainSeconds(info, now);
                // Elapsed is total minus remaining. For example, with a total of 600 and 150 left,
                // 450 is shown and the bar stands at 450/600. In remaining mode, the number and
                // the bar count down instead.
                int shown = mDisplayMode == EnumManager.DisplayMode.ELAPSEDTIME ? total - remain : remain;
                holder.time.setText(TimeFormatter.getDoubleFormatedTimePeriod(shown));
                holder.progress.setProgress(shown);
                // The predicted end is stored in seconds, so it is multiplied by 1000 to make
                // milliseconds for Date.
                holder.info.setText(">>" + TimeFormatter.format(mIs24HoursFormat,
                        TimeFormatter.getStartDatetimeOfDay(), TimeFormatter.getEndDatetimeOfDay(),
                        new Date(info.getPredictEndTime() * 1000L), dateFormat()));
                ThemeSettings.setTextValueColorStart(holder.time, day, mContext);
                ThemeSettings.setProgressBarColorPlay(holder.progress, day, mContext);
                break;
            }
            case PAUSE: {
                // A negative stored remaining time is shown as 0.
                int remain = Math.max(info.getRemainTime(), 0);
                int shown = mDisplayMode == EnumManager.DisplayMode.ELAPSEDTIME ? total - remain : remain;
                holder.time.setText(TimeFormatter.getDoubleFormatedTimePeriod(shown));
                holder.progress.setProgress(shown);
                holder.info.setText(mContext.getString(R.string.paused));
                ThemeSettings.setTextValueColorStop(holder.time, day, mContext);
                ThemeSettings.setProgressBarColorPause(holder.progress, day, mContext);
                break;
            }
            case SNOOZE: {
                // Past its end: the time shows how long ago it ended.
                long over = Math.max(now - info.getPlanedEndTime(), 0);
                // For example, with a planned end 100 seconds ago, the time shows "+" and the
                // formatted 100 seconds. A planned end still in the future shows zero.
                holder.time.setText("+" + TimeFormatter.getDoubleFormatedTimePeriod(over));
                // A timer that has run out shows a full bar in elapsed mode and an empty one in
                // remaining mode.
                holder.progress.setProgress(mDisplayMode == EnumManager.DisplayMode.ELAPSEDTIME ? total : 0);
                holder.info.setText(mContext.getString(R.string.time_is_up));
                ThemeSettings.setTextValueColorSnooze(holder.time, day, mContext);
                ThemeSettings.setProgressBarColorStop(holder.progress, day, mContext);
                break;
            }
            default: {
                holder.time.setText(TimeFormatter.getDoubleFormatedTimePeriod(total));
                // An idle timer shows its full length. The bar is empty in elapsed mode and full
                // in remaining mode, matching how a run would begin.
                holder.progress.setProgress(mDisplayMode == EnumManager.DisplayMode.ELAPSEDTIME ? 0 : total);
                String note = info.getTimerDescriptionString();
                holder.info.setText(note == null ? "" : note);
                ThemeSettings.setTextValueColorStop(holder.time, day, mContext);
                ThemeSettings.setProgressBarColorStop(holder.progress, day, mContext);
                break;
            }
        }
        // The status line's color is set after the switch, so it applies to every status.
        ThemeSettings.setTextMessageColor(holder.info, day, mContext);
    }

    /**
     * Seconds left of a running timer: from the in-memory countdown when it has one, else from the
     * stored predicted end.
     */
    private int remainSeconds(AlarmInfo info, long now) {
        // A non-null status entry means the app holds a live countdown for this timer, which is
        // taken over the stored end.
        if (mTimers4MePlus.getAlarmStatusInfo(info.getID()) != null) {
            return mTimers4MePlus.getRemainSeconds(info.getID());
        }
        // The value is clamped before the cast, so an end already passed gives 0. For example, an
        // end at 1000 with now at 940 gives 60.
        return (int) Math.max(info.getPredictEndTime() - now, 0);
    }

    private int dateFormat() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = mContext.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        // When the key was never saved, format 0 is used.
        return prefs.getInt("date_format", 0);
    }
}
