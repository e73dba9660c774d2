package com.telmelio.timers4meplus.timerpicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * An hour and minute picker for intervals: hours run from 0 to 23 and minutes from 0 to 59,
 * with no AM/PM, so 0 hours is a valid choice.
 */
public class TimePicker extends FrameLayout {
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;

	public TimePicker(Context context) {
		super(context);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		hourPicker = new NumberPicker(context);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minutePicker = new NumberPicker(context);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		row.addView(hourPicker);
		row.addView(minutePicker);
		addView(row, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	void setCurrentHour(int hour) {
		hourPicker.setValue(hour);
	}

	void setCurrentMinute(int minute) {
		minutePicker.setValue(minute);
	}

	int getCurrentHour() {
		return hourPicker.getValue();
	}

	int getCurrentMinute() {
		return minutePicker.getValue();
	}
}
