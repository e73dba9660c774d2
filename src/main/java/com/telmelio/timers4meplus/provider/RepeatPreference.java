package com.telmelio.timers4meplus.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * The weekly repeat row of the repeat screen: a dialog of the seven weekdays, Monday first, in the
 * bit order of Alarm.DaysOfWeek (day 0 is Monday, day 6 Sunday). The summary lists the chosen days.
 */
public class RepeatPreference extends DialogPreference {

    private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
    // The ticks of the open dialog; they become the days only when OK is pressed.
    private boolean[] mChecked;

    public RepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A copy is kept, so later changes to the caller's object don't reach this row.
     */
    public void setDaysOfWeek(Alarm.DaysOfWeek daysOfWeek) {
        mDaysOfWeek = new Alarm.DaysOfWeek(daysOfWeek.getCoded());
        setSummary(mDaysOfWeek.toString(getContext()));
    }

    /**
     * A coded value of 0 means that no day is picked.
     */
    public Alarm.DaysOfWeek getDaysOfWeek() {
        return mDaysOfWeek;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        mChecked = mDaysOfWeek.getBooleanArray();
        builder.setMultiChoiceItems(Alarm.DaysOfWeek.getDayNames(false), mChecked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mChecked[which] = isChecked;
                    }
                });
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult || mChecked == null) {
            return;
        }
        Alarm.DaysOfWeek days = new Alarm.DaysOfWeek(0);
        for (int i = 0; i < 7; i++) {
            days.set(i, mChecked[i]);
        }
        // The choice is applied first: the repeat screen's change listener refuses every change
        // and only reads the days back when it saves.
        mDaysOfWeek = days;
        setSummary(mDaysOfWeek.toString(getContext()));
        callChangeListener(new Alarm.DaysOfWeek(days.getCoded()));
    }
}
