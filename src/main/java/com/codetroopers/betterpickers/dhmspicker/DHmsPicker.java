package com.codetroopers.betterpickers.dhmspicker;

import android.content.Context;
import android.util.AttributeSet;

import com.codetroopers.betterpickers.KeypadPicker;
import com.telmelio.timers4meplus.R;

/**
 * Keypad picker for a timer length in days, hours, minutes and seconds (dd:hh:mm:ss), shown in a
 * DHmsView. Typed digits shift in from the right: typing 1, 3, 0 gives 00:00:01:30. Delete removes
 * the last typed digit and a long press on it clears the entry.
 */
public class DHmsPicker extends KeypadPicker {

    // 2 when the entry has seconds, 0 when it ends at the minutes (DHmsNoSecPicker).
    private final int mSecondDigits;
    // mInput[0] is the last digit (seconds or minutes ones), mInput[mInputSize - 1] the days tens.
    private DHmsView mEnteredDHms;

    public DHmsPicker(Context context) {
        this(context, null);
    }

    public DHmsPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.dhms_picker_view, 2);
    }

    protected DHmsPicker(Context context, AttributeSet attrs, int layout, int secondDigits) {
        super(context, attrs, layout, 6 + secondDigits, true);
        mSecondDigits = secondDigits;
        mEnteredDHms = (DHmsView) findViewById(R.id.dhms_text);
        updateKeypad();
    }

    @Override
    protected void updateKeypad() {
        if (mSecondDigits == 0) {
            mEnteredDHms.setTime(mInput[5], mInput[4], mInput[3], mInput[2], mInput[1], mInput[0]);
        } else {
            mEnteredDHms.setTime(mInput[7], mInput[6], mInput[5], mInput[4], mInput[3], mInput[2],
                    mInput[1], mInput[0]);
        }
        enableKeysUntilFull();
    }

    public int getDays() {
        return mInput[mSecondDigits + 5] * 10 + mInput[mSecondDigits + 4];
    }

    public int getHours() {
        return mInput[mSecondDigits + 3] * 10 + mInput[mSecondDigits + 2];
    }

    public int getMinutes() {
        return mInput[mSecondDigits + 1] * 10 + mInput[mSecondDigits];
    }

    public int getSeconds() {
        return mSecondDigits == 0 ? 0 : mInput[1] * 10 + mInput[0];
    }

    /**
     * The total length in seconds.
     */
    public int getTime() {
        return getDays() * 86400 + getHours() * 3600 + getMinutes() * 60 + getSeconds();
    }

    /**
     * Fills the entry digit by digit, as if those digits had been typed.
     */
    public void setDateTime(int daysTens, int daysOnes, int hoursTens, int hoursOnes,
                            int minutesTens, int minutesOnes, int secondsTens, int secondsOnes) {
        setDigits(daysTens, daysOnes, hoursTens, hoursOnes, minutesTens, minutesOnes, secondsTens,
                secondsOnes);
    }

    /**
     * Fills the entry from its first digit (days tens) to its last, as if they had been typed.
     */
    protected void setDigits(int... digits) {
        for (int i = 0; i < mInputSize; i++) {
            mInput[mInputSize - 1 - i] = digits[i];
        }
        mInputPointer = -1;
        for (int i = mInputSize - 1; i >= 0; i--) {
            if (mInput[i] != 0) {
                mInputPointer = i;
                break;
            }
        }
        updateKeypad();
    }
}
