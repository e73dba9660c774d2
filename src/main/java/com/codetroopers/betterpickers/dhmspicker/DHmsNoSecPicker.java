package com.codetroopers.betterpickers.dhmspicker;

import android.content.Context;
import android.util.AttributeSet;

import com.telmelio.timers4meplus.R;

/**
 * Keypad picker for a timer length in days, hours and minutes (dd:hh:mm), shown in a DHmsView
 * whose layout has no seconds views. Typed digits shift in from the right: typing 1, 3, 0 gives
 * 00:01:30. Delete removes the last typed digit and a long press on it clears the entry.
 */
public class DHmsNoSecPicker extends DHmsPicker {

    public DHmsNoSecPicker(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.dhms_nosec_picker_view, 0);
    }

    /**
     * Fills the entry digit by digit, as if those digits had been typed.
     */
    public void setDateTime(int daysTens, int daysOnes, int hoursTens, int hoursOnes,
                            int minutesTens, int minutesOnes) {
        setDigits(daysTens, daysOnes, hoursTens, hoursOnes, minutesTens, minutesOnes);
    }
}
