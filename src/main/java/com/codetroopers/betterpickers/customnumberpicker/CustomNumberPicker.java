package com.codetroopers.betterpickers.customnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telmelio.timers4meplus.R;

/**
 * Keypad picker for a two-digit count (0 to 99), shown in a CustomNumberView. Typed digits shift in
 * from the right: typing 2 then 5 gives 25. A place not typed yet shows "-" and reads as 0. Delete
 * removes the last typed digit and a long press on it clears the entry.
 */
public class CustomNumberPicker extends LinearLayout implements Button.OnClickListener,
        Button.OnLongClickListener {

    private final int mInputSize = 2;
    private final Button[] mNumbers = new Button[10];
    // mInput[0] is the ones digit, mInput[1] the tens digit.
    private final int[] mInput = new int[mInputSize];
    private int mInputPointer = -1;
    private ImageButton mDelete;
    private CustomNumberView mEnteredNumber;

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.custom_number_picker_view, this);

        View v1 = findViewById(R.id.first);
        View v2 = findViewById(R.id.second);
        View v3 = findViewById(R.id.third);
        View v4 = findViewById(R.id.fourth);
        mNumbers[1] = (Button) v1.findViewById(R.id.key_left);
        mNumbers[2] = (Button) v1.findViewById(R.id.key_middle);
        mNumbers[3] = (Button) v1.findViewById(R.id.key_right);
        mNumbers[4] = (Button) v2.findViewById(R.id.key_left);
        mNumbers[5] = (Button) v2.findViewById(R.id.key_middle);
        mNumbers[6] = (Button) v2.findViewById(R.id.key_right);
        mNumbers[7] = (Button) v3.findViewById(R.id.key_left);
        mNumbers[8] = (Button) v3.findViewById(R.id.key_middle);
        mNumbers[9] = (Button) v3.findViewById(R.id.key_right);
        mNumbers[0] = (Button) v4.findViewById(R.id.key_middle);
        // The bottom row has only the 0 key.
        v4.findViewById(R.id.key_left).setEnabled(false);
        v4.findViewById(R.id.key_right).setEnabled(false);
        for (int i = 0; i < 10; i++) {
            mNumbers[i].setOnClickListener(this);
            mNumbers[i].setText(String.format("%d", i));
        }
        mDelete = (ImageButton) findViewById(R.id.delete);
        mDelete.setOnClickListener(this);
        mDelete.setOnLongClickListener(this);
        mEnteredNumber = (CustomNumberView) findViewById(R.id.number_text);
        updateKeypad();
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HAPTIC_FEEDBACK_ENABLED);
        for (int i = 0; i < 10; i++) {
            if (v == mNumbers[i]) {
                addClickedNumber(i);
            }
        }
        if (v == mDelete && mInputPointer >= 0) {
            for (int i = 0; i < mInputPointer; i++) {
                mInput[i] = mInput[i + 1];
            }
            mInput[mInputPointer] = 0;
            mInputPointer--;
        }
        updateKeypad();
    }

    @Override
    public boolean onLongClick(View v) {
        v.performHapticFeedback(HAPTIC_FEEDBACK_ENABLED);
        if (v == mDelete) {
            for (int i = 0; i < mInputSize; i++) {
                mInput[i] = 0;
            }
            mInputPointer = -1;
            updateKeypad();
            return true;
        }
        return false;
    }

    private void addClickedNumber(int val) {
        if (mInputPointer < mInputSize - 1) {
            for (int i = mInputPointer; i >= 0; i--) {
                mInput[i + 1] = mInput[i];
            }
            mInputPointer++;
            mInput[0] = val;
        }
    }

    private void updateKeypad() {
        // -1 makes CustomNumberView show an empty place as "-".
        mEnteredNumber.setNumber(mInputPointer >= 1 ? mInput[1] : -1,
                mInputPointer >= 0 ? mInput[0] : -1);
        mDelete.setEnabled(mInputPointer != -1);
        boolean full = mInputPointer >= mInputSize - 1;
        for (Button b : mNumbers) {
            b.setEnabled(!full);
        }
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
