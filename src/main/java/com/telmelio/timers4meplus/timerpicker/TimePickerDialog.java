package com.telmelio.timers4meplus.timerpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog holding a TimePicker. OK hands the chosen hour and minute to the listener; Cancel
 * closes it without a call.
 */
public class TimePickerDialog extends AlertDialog {

	/**
	 * Told the hour and minute when the user presses OK.
	 */
	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	private final TimePicker timePicker;

	/**
	 * is24HourView is taken for the framework's signature; the picker always counts hours from 0
	 * to 23, because it picks an interval.
	 */
	public TimePickerDialog(Context context, final OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context);
		timePicker = new TimePicker(context);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
		setView(timePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					callBack.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}
}
