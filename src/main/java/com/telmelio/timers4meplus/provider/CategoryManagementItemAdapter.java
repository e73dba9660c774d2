/*
 * Builds the rows of a category list, one per stored Category, each with an icon, a label and an
 * edit button. Callers fill the adapter through addItem, clearItems and clearOneItem, and the list
 * view then asks getView for each row by position. getView prefers the category's small icon image
 * file, then a built-in icon chosen by id, and tints only built-in icons under the theme. Tapping
 * a row's edit button opens CategoryEdit with that category's id.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.CategoryEdit;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryManagementItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Row order is list order: a position indexes straight into this list.
     */
    private List<Category> mListCategory = new ArrayList<Category>();
    private LayoutInflater mInflater;
    private Timers4MePlus timers4MePlus;

    public CategoryManagementItemAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires the context's application object to be a Timers4MePlus, or the
        // constructor throws ClassCastException.
        timers4MePlus = (Timers4MePlus) context.getApplicationContext();
    }

    static class ViewHolder {
        TextView txtLabel;
        ImageView imageIcon;
        ImageView imageEdit;
        LinearLayout categoryImageAndLabel;
        boolean isCustom;
    }

    /**
     * None of the mutators call notifyDataSetChanged, so the caller must do so for the list to
     * redraw after adding or removing rows.
     */
    public void addItem(Category category) {
        mListCategory.add(category);
    }

    public void clearItems() {
        mListCategory.clear();
    }

    /**
     * Removing shifts every later category up one position; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void clearOneItem(int index) {
        mListCategory.remove(index);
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
        // The row id is the category's own id, not its position, so it stays with the category
        // when earlier rows are removed.
        return mListCategory.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        Category category = (Category) getItem(position);
        View view;

        // The row view is inflated afresh on each call, and the holder only gathers its child
        // views while the row is being set up.
        view = mInflater.inflate(R.layout.category_management_item, null);

        holder = new ViewHolder();

        holder.imageIcon = (ImageView) view.findViewById(R.id.image_category_icon);
        holder.txtLabel = (TextView) view.findViewById(R.id.txt_category_label);
        ThemeSettings.setLabelTextMessageColorStart(holder.txtLabel, ThemeSettings.themeID, context);
        holder.imageEdit = (ImageView) view.findViewById(R.id.image_category_item_edit);
        ThemeSettings.setImageColor(holder.imageEdit, 3, context);
        ThemeSettings.setCategoryImageViewBackGround(holder.imageEdit, context);
        final int categoryId = category.getId();
        String smallIconUri = category.getSmallIconUri();
        String largeIconUri = category.getLargeIconUri();
        String label = category.getLabel();
        boolean isUsedSmallIcon = false;
        // The small icon is used only when a path is set and that file exists on disk; otherwise
        // isUsedSmallIcon stays false and a built-in icon is chosen below.
        if (smallIconUri != null && new File(smallIconUri).exists()) {
            Bitmap bitmapSmall = BitmapFactory.decodeFile(smallIconUri);
            File file = new File(smallIconUri);
            // The image is rounded first and then rotated by the degree PublicFunction reports for
            // the file's absolute path.
            int degree = PublicFunction.getBitmapDegree(file.getAbsolutePath());
            bitmapSmall = PublicFunction.rotateBitmapByDegree(PublicFunction.getRoundedCornerBitmap(bitmapSmall),
                    degree);
            holder.imageIcon.setImageBitmap(bitmapSmall);
            holder.imageIcon.setPadding(5, 5, 5, 5);
            isUsedSmallIcon = true;
        }
        if (!isUsedSmallIcon) {
            // Ids up to 19 get their own enum icon; any higher id falls back to the TIMER icon, so
            // a category with id 25 and no icon file shows the TIMER image.
            if (categoryId <= 19) {
                holder.imageIcon.setBackgroundResource(R.drawable.background_null);
                holder.imageIcon.setPadding(0, 0, 0, 0);
                holder.imageIcon.setImageDrawable(EnumManager.EnumCategory.getCategoryIcon(context, categoryId));
            } else {
                holder.imageIcon.setPadding(0, 0, 0, 0);
                holder.imageIcon.setBackgroundResource(R.drawable.background_null);
                holder.imageIcon.setImageDrawable(EnumManager.EnumCategory.getCategoryIcon(context,
                        EnumManager.EnumCategory.TIMER.getValue()));
            }
        }

        // Only built-in icons are tinted, and only when ThemeSettings.themeID is true; a user's
        // image keeps its own colours.
        if (!isUsedSmallIcon && ThemeSettings.themeID) {
            ThemeSettings.setImageColor(holder.imageIcon, 3, context);
        }

        // A non-empty stored label wins. Otherwise ids up to 19 show the enum's localized name,
        // and a higher id with no label keeps whatever text the layout gives the label view.
        if (label != null && !label.equals("")) {
            holder.txtLabel.setText(label);
        } else if (categoryId <= 19) {
            holder.txtLabel.setText(EnumManager.EnumCategory.getCategoryByValue(categoryId)
                    .getLocalCategoryName(context));
        }

        // categoryId is final so the listener can capture it, and each row's button therefore
        // opens CategoryEdit for its own category.
        holder.imageEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CategoryEdit.class);
                intent.putExtra("categoryId", categoryId);
                context.startActivity(intent);
            }
        });

        return view;
    }

}
