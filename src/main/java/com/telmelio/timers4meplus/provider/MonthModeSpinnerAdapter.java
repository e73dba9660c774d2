/*
 * Shows MonthModeInfo choices in a spinner, using the platform's standard layouts for the closed
 * spinner and for its drop-down. Item ids are the choice keys, so the selected id is the month
 * mode value itself.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of the monthly repeat choices; each row shows the choice's text.
 */
public class MonthModeSpinnerAdapter extends BaseAdapter {
    private List<MonthModeInfo> mMonthModeList;
    private LayoutInflater mInflater;

    public MonthModeSpinnerAdapter(Context context, List<MonthModeInfo> monthModeList) {
        // The list is kept by reference, not copied.
        mMonthModeList = monthModeList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMonthModeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMonthModeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // For example, a choice with key 2 at position 1 reports id 2, not 1.
        return mMonthModeList.get(position).getKey();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindText(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindText(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The casts hold because both standard spinner layouts have a TextView as their root. Only the
     * text is set, so a recycled view simply receives new text.
     */
    private View bindText(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = convertView == null
                ? (TextView) mInflater.inflate(layout, parent, false) : (TextView) convertView;
        view.setText(mMonthModeList.get(position).getText());
        return view;
    }
}
