/*
 * Binds one grid cell per row map. The row's category id is looked up through the application
 * object's getCategoryById, and that category's label and picture drive the cell's name and icon.
 * The count and the average snooze come straight from the map. refresh swaps in a whole new list
 * and redraws it. The page position chooses the fallback icon for categories that have no built-in
 * one.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of the log counts per category on the timer page (2) and the alarm clock page (3). Each row
 * map holds "COUNT" (Integer), "CATEGORY" (Integer, the category id) and "SNOOZE" (Long, the
 * average snooze in seconds); a cell shows the category's icon and name, the count and the average.
 */
public class CategoryLogFragmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * The value 3 selects the alarm clock icon as the fallback, and any other value selects the
     * timer icon.
     */
    private int mPagePosition;
    private ArrayList<HashMap<String, Object>> mRows;
    private LayoutInflater mInflater;
    /**
     * The cast requires the application class to be Timers4MePlus, otherwise construction throws
     * ClassCastException.
     */
    private Timers4MePlus timers4MePlus;

    public CategoryLogFragmentAdapter(Context context, int pagePosition, ArrayList<HashMap<String, Object>> rows) {
        this.context = context;
        mPagePosition = pagePosition;
        mRows = rows;
        mInflater = LayoutInflater.from(context);
        timers4MePlus = (Timers4MePlus) context.getApplicationContext();
    }

    /**
     * The list is held as given, not copied, so later edits to it appear on the next redraw.
     */
    public void refresh(ArrayList<HashMap<String, Object>> rows) {
        mRows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unboxes the Integer, so a row without "CATEGORY" throws a NullPointerException here.
        return (Integer) mRows.get(position).get("CATEGORY");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.category_log_grid_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.category_log_item_icon);
        TextView label = (TextView) view.findViewById(R.id.category_log_item_label);
        TextView count = (TextView) view.findViewById(R.id.category_log_item_count);
        TextView snooze = (TextView) view.findViewById(R.id.category_log_item_snooze);

        HashMap<String, Object> row = mRows.get(position);
        int categoryId = (Integer) row.get("CATEGORY");
        // The category is read live from the application object, so the cell shows the category's
        // current label and picture rather than values saved in the row.
        Category category = timers4MePlus.getCategoryById(categoryId);

        String name = category.getLabel();
        if (name == null || name.length() == 0) {
            name = EnumManager.EnumCategory.getCategoryByValue(categoryId).getLocalCategoryName(context);
        }
        label.setText(name);
        // String.valueOf turns a missing count into the text "null" instead of throwing.
        count.setText(String.valueOf(row.get("COUNT")));
        // The value must be a Long, and an Integer here throws ClassCastException. The formatter
        // always receives a non-negative value with the minus sign added in front: -90 is shown as
        // "-" plus the format of 90.
        long averageSnooze = (Long) row.get("SNOOZE");
        snooze.setText(context.getString(R.string.snoozed) + ": "
                + (averageSnooze < 0 ? "-" + TimeFormatter.getDoubleFormatedTimePeriod(-averageSnooze)
                : TimeFormatter.getDoubleFormatedTimePeriod(averageSnooze)));
        // Colours are set on every bind because cells are recycled and the theme flag may have
        // changed.
        ThemeSettings.setTextMessageColor(label, ThemeSettings.themeID, context);
        ThemeSettings.setTextMessageColor(count, ThemeSettings.themeID, context);

        // Icon order as in the log list: the category's own picture, then the built-in icon of ids
        // below 20, else the page's kind (timer or alarm clock).
        icon.clearColorFilter();
        String smallIconUri = category.getSmallIconUri();
        Drawable drawable;
        if (smallIconUri != null && new File(smallIconUri).exists()) {
            drawable = Category.getCategorySmallDrawable(smallIconUri);
        } else {
            int iconId = categoryId;
            // For example, id 5 keeps icon 5, while id 23 shows ALARM on page 3 and TIMER on any
            // other page.
            if (categoryId >= 20) {
                iconId = mPagePosition == 3 ? EnumManager.EnumCategory.ALARM.getValue()
                        : EnumManager.EnumCategory.TIMER.getValue();
            }
            drawable = EnumManager.EnumCategory.getCategoryIcon(context, iconId);
            // The filter is set on the ImageView itself, so it applies to the drawable set below
            // even though that drawable is assigned afterwards.
            if (ThemeSettings.themeID) {
                ThemeSettings.setImageColor(icon, 3, context);
            }
        }
        icon.setImageDrawable(drawable);
        return view;
    }
}
