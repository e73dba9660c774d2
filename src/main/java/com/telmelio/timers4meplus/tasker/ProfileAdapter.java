/*
 * Lists profile names in a RecyclerView and marks one of them with a visible, checked box: the one
 * whose position is saved in shared preferences under CHECKED_PROFILE. Each bind reads that saved
 * position into map. Checking a box clears map, records the new position, saves it and redraws
 * every row, so only rows in map keep their box shown. The onBind flag stops that redraw from
 * being requested while a bind is itself setting a box. Row taps are passed on by adapter position
 * to the listener given through setOnItemClickListener, which must be set before any row is
 * tapped.
 */
package com.telmelio.timers4meplus.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Provide views to RecyclerView with data from mDataSet.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {
    private static final String TAG = "CustomAdapter";

    /**
     * Static, so one editor is shared by every instance and replaced on each bind.
     */
    private static SharedPreferences.Editor mEditor;

    private ArrayList<String> mDataSet;
    public Context mContext;
    private static int selected;
    private static int clickPosition;

    /**
     * Positions whose check box is shown and checked; every value put here is true.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    /**
     * True only while onBindViewHolder calls setChecked, so the listener that call may fire skips
     * notifyDataSetChanged.
     */
    private boolean onBind;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ProfileAdapter(ArrayList<String> dataSet, Context context) {
        mDataSet = dataSet;
        mContext = context;
    }

    public void addItem(String item) {
        mDataSet.add(item);
        notifyItemInserted(getItemCount());
        notifyDataSetChanged();
    }

    /**
     * The position must lie inside the list, or ArrayList.remove throws.
     */
    public void deleteItem(int position) {
        mDataSet.remove(position);

        notifyItemRemoved(position);
        notifyDataSetChanged();
    }



    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView profileName;
        private final LinearLayout divider;
        private final CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            // Define click listener for the ViewHolder's View.
            profileName = (TextView) view.findViewById(R.id.profile_name);
            divider = (LinearLayout) view.findViewById(R.id.profile_divider);
            checkBox = (CheckBox) view.findViewById(R.id.check_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION when the row is no
                    // longer tied to an item.
                    mOnItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.profile_row_item, viewGroup, false);

        return new ViewHolder(view);
    }



    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Log.d(TAG, "Element " + position + " set.");

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        viewHolder.profileName.setText(mDataSet.get(position));


        SharedPreferences preferences = mContext.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = preferences.edit();
        // With nothing saved, the first profile, position 0, counts as selected.
        selected = preferences.getInt(Timers4MePlus.CHECKED_PROFILE, 0);

        // Every bind adds the saved position back, so after a restart the saved profile shows
        // checked.
        map.put(selected, true);

        ThemeSettings.setListViewDivider(viewHolder.divider,mContext);
        ThemeSettings.setTextFormatColorStart(viewHolder.profileName, ThemeSettings.themeID, mContext);


        //set onCheckChangedListener
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    // Clearing first leaves this position as the only entry, so the redraw hides
                    // every other box.
                    map.clear();
                    map.put(position, true);

                    mEditor.putInt(Timers4MePlus.CHECKED_PROFILE, position);
                    mEditor.apply();

                } else {
                    map.remove(position);
                }

                if (!onBind) {
                    notifyDataSetChanged();
                }
            }
        });

        onBind = true;


        if (map != null && map.containsKey(position)) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        onBind = false;

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this. mOnItemClickListener = mOnItemClickListener;
    }


}
