/*
 * Shows a list of LapInfo entries as stopwatch log rows. A LapInfo with a nonzero id is drawn as a
 * lap row whose name can be edited, and one with id 0 is drawn as a pause marker. Row colors
 * alternate by position and depend on ThemeSettings.themeID. Edits to a lap name are written
 * straight back into the LapInfo object held in the list passed to the constructor.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.activity.StopWatch;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.util.ArrayList;
import java.util.List;

public class LogStopWatchItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	/**
	 * The constructor replaces this empty list with the caller's list, and edits to lap names
	 * change the caller's LapInfo objects.
	 */
	List<LapInfo> lapList = new ArrayList<LapInfo>();
    /**
     * These view fields are overwritten on every getView call and refer only to the most recently
     * built row.
     */
    private LinearLayout lapLayout;
	private EditText lapNumberEditText;
	private TextView lapTimeTextView;
	private Context context;

	public LogStopWatchItemAdapter(Context context, List<LapInfo> lapList) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.lapList = lapList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lapList.size();
	}

	@Override
	public Object getItem(int position) {
		return lapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the lap id, so all pause rows share id 0.
		LapInfo template = (LapInfo) getItem(position);
		return template.getId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final LapInfo lapInfo = (LapInfo) getItem(position);            
		// A fresh row is inflated on every call, and convertView is never reused.
		View layout = mInflater.inflate(
				R.layout.stop_watch_log_list_view_item,
				parent, false);
		lapLayout = (LinearLayout)layout
				.findViewById(R.id.lapLayout);
		lapNumberEditText = (EditText) layout
				.findViewById(R.id.lapnumber);
		       TextWatcher lapNameWatcher = new TextWatcher() {
		            public void beforeTextChanged(CharSequence s, int start, int cout,
		                    int after) {
		            }
		            public void onTextChanged(CharSequence s, int start, int before,
		                    int count) {
		            }
		            public void afterTextChanged(Editable et) {
		                final String tempRingtoneName = et.toString();
		                // Empty text is ignored, so clearing the field keeps the last non-empty
		                // name in the LapInfo instead of resetting it.
		                if (!TextUtils.isEmpty(tempRingtoneName)) {
		                	lapInfo.setLapName(tempRingtoneName);
		                }
		            }
		        };
		        lapNumberEditText.addTextChangedListener(lapNameWatcher);
		lapTimeTextView = (TextView) layout
				.findViewById(R.id.lapTimetext);
		// Even and odd positions get alternating background colors. When themeID is true, the day
		// colors, the theme text color and a lap selector drawable are also applied.
		if (position % 2 == 0) {
			if (ThemeSettings.themeID) {
				lapNumberEditText.setHintTextColor(0xffcccccc);
				layout.setBackgroundResource(R.color.stopwatch_day_item1);
				ThemeSettings.setStopWatchTotalTimeTextColor(lapNumberEditText,context);
				ThemeSettings.setStopWatchTotalTimeTextColor(lapTimeTextView,context);
				lapLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector1);
			} else {
				lapNumberEditText.setHintTextColor(0xff888888);
				layout.setBackgroundResource(R.color.stopwatch_item1);
			}			
		} else {
			if (ThemeSettings.themeID) {
				lapNumberEditText.setHintTextColor(0xffcccccc);
				layout.setBackgroundResource(R.color.stopwatch_day_item2);
				ThemeSettings.setStopWatchTotalTimeTextColor(lapNumberEditText,context);
				ThemeSettings.setStopWatchTotalTimeTextColor(lapTimeTextView,context);
				lapLayout.setBackgroundResource(R.drawable.stopwatch_lap_selector2);
			} else {
				lapNumberEditText.setHintTextColor(0xff888888);
				layout.setBackgroundResource(R.color.stopwatch_item2);
			}				
		}		
		if (lapInfo.getId() != 0) {
			lapNumberEditText.setVisibility(View.VISIBLE);
			// A name stored as the literal text "null" is treated the same as having no name, so
			// the row shows a hint such as "Lap 3" instead.
			if (lapInfo.getLapName() != null
					&& !lapInfo.getLapName().equals("null"))
				lapNumberEditText.setText(lapInfo
						.getLapName());
			else
				lapNumberEditText.setHint(context.getString(
						R.string.lap).toString()
						+ " "
						+ lapInfo.getId()
						);
			lapTimeTextView.setText(StopWatch.getLapString(lapInfo
					.getGapTime().longValue()));
			layout.setId(lapInfo.getId());
			layout.setTag(-1, lapInfo.getId());
		} else {
			lapNumberEditText.setVisibility(View.GONE);
			// A pause row with lapTime 0 shows only the pause label. Otherwise it shows the paused
			// duration formatted by StopWatch.getPausedString.
			if (lapInfo.getLapTime() == 0)
				lapTimeTextView.setText(
						"------"
								+ context.getString(
										R.string.pause)
										.toString() + "-----");
			else {
				lapTimeTextView
						.setText("-----"
								+ context
										.getString(
												R.string.paused)
										.toString()
								+ " : "
								+ StopWatch
										.getPausedString(lapInfo
												.getLapTime()) + "-----");
			}
			layout.setTag(-1, lapInfo.getId());
		}
		return layout;
	}
}
