package com.codetroopers.betterpickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telmelio.timers4meplus.R;

/**
 * The keypad the app's pickers share: digit keys in the rows first to fourth (0 alone in the middle
 * of the bottom row) and a delete key. Typed digits shift in from the right, so mInput[0] is the
 * last typed digit. Delete removes the last typed digit and a long press on it clears the entry.
 * Subclasses look up their display after this constructor and then call updateKeypad.
 */
public abstract class KeypadPicker extends LinearLayout implements Button.OnClickListener,
        Button.OnLongClickListener {

    protected final int mInputSize;
    protected final int[] mInput;
    protected int mInputPointer = -1;
    protected final Button[] mNumbers = new Button[10];
    protected final ImageButton mDelete;
    // Whether a first 0 takes no place, as it changes nothing on the display.
    private final boolean mSkipLeadingZero;

    protected KeypadPicker(Context context, AttributeSet attrs, int layout, int inputSize,
                           boolean skipLeadingZero) {
        super(context, attrs);
        mInputSize = inputSize;
        mInput = new int[inputSize];
        mSkipLeadingZero = skipLeadingZero;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layout, this);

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
        // The bottom row's side keys are unused unless a subclass takes them.
        v4.findViewById(R.id.key_left).setEnabled(false);
        v4.findViewById(R.id.key_right).setEnabled(false);
        for (int i = 0; i < 10; i++) {
            mNumbers[i].setOnClickListener(this);
            mNumbers[i].setText(String.format("%d", i));
        }
        mDelete = (ImageButton) findViewById(R.id.delete);
        mDelete.setOnClickListener(this);
        mDelete.setOnLongClickListener(this);
    }

    /**
     * Shows the entry and enables the keys that can still be used.
     */
    protected abstract void updateKeypad();

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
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
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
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
        if (mSkipLeadingZero && mInputPointer == -1 && val == 0) {
            return;
        }
        if (mInputPointer < mInputSize - 1) {
            for (int i = mInputPointer; i >= 0; i--) {
                mInput[i + 1] = mInput[i];
            }
            mInputPointer++;
            mInput[0] = val;
        }
    }

    /**
     * Enables the delete key while anything is entered, and the digit keys until the entry is full.
     */
    protected void enableKeysUntilFull() {
        mDelete.setEnabled(mInputPointer != -1);
        boolean full = mInputPointer >= mInputSize - 1;
        for (Button b : mNumbers) {
            b.setEnabled(!full);
        }
    }
}
