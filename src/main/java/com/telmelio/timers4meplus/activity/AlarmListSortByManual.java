/*
 * Lets the user drag saved timers into a new order and saves that order. onCreate reads every row
 * from the database adapter into parallel arrays through cursorToList, turns them into EventItem
 * objects and shows them with EventAdapter in a DragSortListView. A drop only moves the item
 * inside the adapter; nothing is written until OK runs saveSortList, which stores each timer's new
 * position. OK, Cancel and the back key all finish this screen and start AlarmList.
 */
package com.telmelio.timers4meplus.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlarmListSortByManual extends ListActivity {

    private Cursor cursor;
    private Button button_cancle, button_ok;
    private int timerListNum;
    private List<AlarmInfo> alarmInfos = new ArrayList<AlarmInfo>();
    private Context mContext;
    private String iconuri;
    private int id;
    private String message;
    private long totaltime;
    private int labelcolor;
    private Timers4MePlus timers4MePlus;
    private int categoryValue;
    private int count;
    private ArrayList<EventItem> mEventItem;
    private EventAdapter adapter;
    private int[] mEventItemIcon;
    private String[] mEventItemMessage;
    private long[] mEventItemTotaltime;
    private int[] mEventItemId;
    private String[] mEventItemIconUri;
    private int[] mEventItemLabelColor;

    /**
     * Moves the dragged item by removing it and inserting it at the target index. For example,
     * with A,B,C, drop(0,2) removes A to give B,C, then inserts it at 2 to give B,C,A. Only the
     * adapter's list changes; mEventItemId keeps the original order, and saveSortList relies on
     * that.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            EventItem item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
        }
    };

    /**
     * Copies each row into slot count of the arrays that onCreate sized from cursor.getCount(). It
     * depends on count starting at zero, and afterwards count equals the number of rows read. The
     * cursor is closed here, so it can't be read again later.
     */
    private void cursorToList() {
        try {

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        iconuri = cursor.getString(cursor.getColumnIndex("iconuri"));
                        categoryValue = cursor.getInt(cursor.getColumnIndex("category"));
                        labelcolor = cursor.getInt(cursor.getColumnIndex("labelcolor"));
                        totaltime = cursor.getLong(cursor.getColumnIndex("totaltime"));
                        message = cursor.getString(cursor.getColumnIndex("message"));
                        // The row stores a category value, which is turned into a drawable
                        // resource id used when no image file exists.
                        int icon = EnumManager.EnumCategory.getIconId(categoryValue);
                        mEventItemIcon[count] = icon;
                        mEventItemMessage[count] = message;
                        mEventItemTotaltime[count] = totaltime;
                        mEventItemId[count] = id;
                        mEventItemIconUri[count] = iconuri;
                        mEventItemLabelColor[count] = labelcolor;
                        count++;

                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // Runs even if reading a column throws, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private void findViews() {
        button_cancle = (Button) findViewById(R.id.sort_cancel);
        button_ok = (Button) findViewById(R.id.sort_ok);

    }

    // Stores each timer's new 1-based position in the list
    private void saveSortList() {
        // For each original id, scans the adapter to find where that id sits now and writes j + 1.
        // For example, original ids 7,3,9 reordered to 9,7,3 give 7 position 2, 3 position 3 and 9
        // position 1.
        int num = mEventItem.size();
        for (int i = 0; i < num; i++) {
            for (int j = 0; j < num; j++) {
                // Stops at the first match, so each id is written once, assuming ids are unique.
                if (((EventItem) adapter.getItem(j)).mId == mEventItemId[i]) {
                    timers4MePlus.myDataBaseAdapter.updateSortByManual(mEventItemId[i], (j + 1));
                    break;
                }
            }

        }

    }

    private void setListener() {

        /**
         * cancelボタンリスナー
         */
        button_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without saving, so drags made on this screen are dropped.
                onBackPressed();
            }
        });

        /**
         * okボタンリスナー
         */
        button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves before leaving, because onBackPressed finishes the activity.
                saveSortList();
                onBackPressed();

            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; AlarmList is then started again as a
        // new screen.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(this, AlarmList.class);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView so the layout is inflated with the chosen theme.
        setTheme(ThemeSettings.getTheme());
        setContentView(R.layout.alarmlist_sortby_activity);

        // Set the status bar color to match our theme color
        if (ThemeSettings.themeID) {
            StatusBarCompat.setStatusBarColor(this, this.getResources()
                    .getColor(R.color.actionbar), false);
        } else {
            StatusBarCompat.setStatusBarColor(this, this.getResources()
                    .getColor(R.color.actionbar_night), false);
        }

        mContext = this;

        timers4MePlus = (Timers4MePlus) this.getApplicationContext();

        cursor = null;

        // The order of the returned rows becomes the starting order of the list.
        cursor = timers4MePlus.myDataBaseAdapter.fetchAllDataByManual();

        timerListNum = cursor.getCount();

        // Cast works only if the layout declares a DragSortListView as the list view.
        DragSortListView listView = (DragSortListView) this.getListView();

        listView.setDropListener(onDrop);
        findViews();
        setListener();


        mEventItem = new ArrayList<EventItem>();

        // Each array holds one slot per row, so cursorToList can't write past the row count.
        mEventItemIcon = new int[timerListNum];
        mEventItemMessage = new String[timerListNum];
        mEventItemTotaltime = new long[timerListNum];
        mEventItemId = new int[timerListNum];
        mEventItemIconUri = new String[timerListNum];
        mEventItemLabelColor = new int[timerListNum];

        cursorToList();

        // Uses count, the number of rows actually read, rather than the array length.
        for (int i = 0; i < count; i++) {
            EventItem item = new EventItem();
            item.mIconid = mEventItemIcon[i];
            item.mMessage = mEventItemMessage[i];
            item.mTotalTime = mEventItemTotaltime[i];
            item.mId = mEventItemId[i];
            item.mIconUri = mEventItemIconUri[i];
            item.mLabelColor = mEventItemLabelColor[i];
            mEventItem.add(item);
        }
        // The adapter is built on mEventItem itself, so drops change that list. This is why
        // saveSortList takes its size from mEventItem.
        adapter = new EventAdapter(mEventItem);

        setListAdapter(adapter);

    }

    public class ViewHolder {

        public ImageView imageView;

        public ImageView imageViews;

        public TextView textViewLabel;
        public TextView textViewTime;
    }

    /**
     * toString returns the message because ArrayAdapter puts toString() into the text view given
     * to its constructor.
     */
    private class EventItem {
        private int mIconid;
        private String mMessage;
        private long mTotalTime;
        private int mId;
        private String mIconUri;
        private int mLabelColor;

        @Override
        public String toString() {
            return mMessage;
        }
    }

    private class EventAdapter extends ArrayAdapter<EventItem> {


        /**
         * The layout and text view id let super.getView inflate rows and fill txt_item_label. When
         * themeID is true, it inflates one row and applies a SRC_IN filter with default_start_day
         * to its drag handle's background drawable.
         */
        public EventAdapter(List<EventItem> item) {
            super(AlarmListSortByManual.this,
                    R.layout.alarm_list_sortby_maunal_item, R.id.txt_item_label,
                    item);
            if (ThemeSettings.themeID) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(
                        R.layout.alarm_list_sortby_maunal_item, null);
                ImageView handle = (ImageView) layout.findViewById(R.id.drag_handle);
                Drawable background = handle.getBackground();
                background.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.default_start_day), PorterDuff.Mode.SRC_IN);
                handle.setBackgroundDrawable(background);
            }
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            // The base adapter either inflates a new row or reuses convertview, and it fills the
            // label from toString.
            View v = super.getView(position, convertview, parent);
            // A new holder is needed only for a freshly inflated row; a reused row still carries
            // its holder in the tag.
            if (v != null && v != convertview) {

                ViewHolder holder = new ViewHolder();
                holder.imageView = (ImageView) v
                        .findViewById(R.id.imgview_category_icon);

                holder.textViewLabel = (TextView) v
                        .findViewById(R.id.txt_item_label);
                holder.textViewTime = (TextView) v
                        .findViewById(R.id.txt_item_time);

                v.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) v.getTag();
            String str = ((EventItem) getItem(position)).mMessage;
            int icon = ((EventItem) getItem(position)).mIconid;
            String iconUri = ((EventItem) getItem(position)).mIconUri;
            long totalTime = ((EventItem) getItem(position)).mTotalTime;
            int labelColor = ((EventItem) getItem(position)).mLabelColor;

            // An image file saved for the timer takes priority over the category icon, but only if
            // the file still exists.
            if (iconUri != null && new File(iconUri).exists()) {


                // Clears any tint a reused row got from the category-icon branch, so the photo
                // shows in its own colors.
                holder.imageView.setColorFilter(null);

                int degree = PublicFunction.getBitmapDegree(new File(iconUri).getAbsolutePath());

                // The decoded file gets rounded corners and is then turned by the degree read from
                // that file.
                Bitmap bitmap = PublicFunction.rotateBitmapByDegree(PublicFunction.getRoundedCornerBitmap(BitmapFactory.decodeFile(iconUri)), degree);

                holder.imageView.setImageBitmap(bitmap);
            } else {
                // Falls back to the category icon, tinted only in the theme where themeID is true.
                holder.imageView.setImageResource(icon);
                if (ThemeSettings.themeID) {

                    ThemeSettings.setImageColor(holder.imageView, 3, mContext);

                }

            }

            holder.textViewLabel.setText(str);
            // -1 means no custom label color, so the theme's default start color is used instead.
            if (labelColor == -1) {

                ThemeSettings.setLabelTextMessageColorStart(holder.textViewLabel, ThemeSettings.themeID, mContext);
            } else {
                holder.textViewLabel.setTextColor(labelColor);

            }

            // The stored total time is formatted as days, hours, minutes and seconds for the row.
            holder.textViewTime.setText(TimeFormatter.getTotalTimeToDHMS(
                    totalTime, mContext));

            return v;
        }


    }
}
