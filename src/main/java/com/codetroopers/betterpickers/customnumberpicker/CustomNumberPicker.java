package com.codetroopers.betterpickers.customnumberpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.codetroopers.betterpickers.KeypadPicker;
import com.telmelio.timers4meplus.R;

/**
 * Keypad picker for a two-digit count (0 to 99), shown in a CustomNumberView. Typed digits shift in
 * from the right: typing 2 then 5 gives 25. A place not typed yet shows "-" and reads as 0. Delete
 * removes the last typed digit and a long press on it clears the entry.
 */
public class CustomNumberPicker extends KeypadPicker {

    // mInput[0] is the ones digit, mInput[1] the tens digit.
    private CustomNumberView mEnteredNumber;

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.custom_number_picker_view, 2, false);
        mEnteredNumber = (CustomNumberView) findViewById(R.id.number_text);
        updateKeypad();
    }

    @Override
    protected void updateKeypad() {
        // -1 makes CustomNumberView show an empty place as "-".
        mEnteredNumber.setNumber(mInputPointer >= 1 ? mInput[1] : -1,
                mInputPointer >= 0 ? mInput[0] : -1);
        enableKeysUntilFull();
    }

    public int getNumberTens() {
        return mInput[1];
    }

    public int getNumberOnes() {
        return mInput[0];
    }

    /**
     * Fills both places, as if the two digits had been typed.
     */
    public void setNumber(int tens, int ones) {
        mInput[1] = tens;
        mInput[0] = ones;
        mInputPointer = mInputSize - 1;
        updateKeypad();
    }
}
