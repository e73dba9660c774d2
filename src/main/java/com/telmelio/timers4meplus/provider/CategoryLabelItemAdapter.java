/*
 * Turns a list of Category rows into grid cells that each show a name and an icon. Callers append
 * rows with addItem, and getCount, getItem and getItemId read that same list by position. getView
 * binds each cell from its row, falling back to the EnumManager name and icon when the row has no
 * label or no readable picture. Theme colours come from ThemeSettings.themeID, which is read again
 * on every bind.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the categories to choose from (icon and name), over an in-memory list filled
 * with addItem; the grid redraws after notifyDataSetChanged. Item ids are the category ids.
 */
public class CategoryLabelItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Nothing here removes entries, and duplicates are kept, so a category added twice shows as
     * two cells.
     */
    private List<Category> mListCategory = new ArrayList<Category>();
    private LayoutInflater mInflater;

    public CategoryLabelItemAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only appends and asks for no redraw, so after a batch of calls the caller must notify the
     * grid itself.
     */
    public void addItem(Category category) {
        mListCategory.add(category);
    }

    @Override
    public int getCount() {
        return mListCategory.size();
    }

    @Override
    public Object getItem(int position) {
        return mListCategory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The int category id is widened to long, so an item click's id tells which category was
        // tapped, independent of its position.
        return mListCategory.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still carries the previous row's text, icon and tint, so every view
        // below is set on each call rather than only on first inflate.
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.category_label_grid_item, parent, false);
        LinearLayout item = (LinearLayout) view.findViewById(R.id.category_label_item);
        ImageView icon = (ImageView) view.findViewById(R.id.category_label_item_icon);
        TextView text = (TextView) view.findViewById(R.id.category_label_item_text);
        ThemeSettings.setCategoryLabelSelctor(item, context);
        ThemeSettings.setTextMessageColor(text, ThemeSettings.themeID, context);

        Category category = mListCategory.get(position);
        int categoryId = category.getId();
        String label = category.getLabel();
        // A null and an empty label are treated alike, and both show the built-in name for this
        // id.
        if (label == null || label.length() == 0) {
            label = EnumManager.EnumCategory.getCategoryByValue(categoryId).getLocalCategoryName(context);
        }
        text.setText(label);

        // The category's own picture first; otherwise the built-in icon (the TIMER icon for user
        // categories), tinted in the day theme.
        icon.clearColorFilter();
        String smallIconUri = category.getSmallIconUri();
        // A stored path whose file no longer exists falls back to the built-in icon instead of
        // showing a blank picture.
        if (smallIconUri != null && new File(smallIconUri).exists()) {
            icon.setImageDrawable(Category.getCategorySmallDrawable(smallIconUri));
        } else {
            icon.setImageDrawable(EnumManager.EnumCategory.getCategoryIcon(context,
                    categoryId <= 19 ? categoryId : EnumManager.EnumCategory.TIMER.getValue()));
            // Only built-in icons get the day-theme tint, and a custom picture stays untinted
            // because the filter was cleared above.
            if (ThemeSettings.themeID) {
                ThemeSettings.setImageColor(icon, 3, context);
            }
        }
        return view;
    }
}
